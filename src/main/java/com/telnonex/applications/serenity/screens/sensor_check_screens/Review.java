/*
 * Shows a list that reviews sensor status and, on continue, routes the setup flow by a server
 * check of both sensors. onCreateView starts a SOB-mode flow at this screen, then builds a
 * RecyclerView. Its adapter gets a layout chosen by whether the station's right sensor has a
 * problem, and its rows come from a resource array. onClick opens a help document in a Webview,
 * either from a bundled asset or from a configured URL. saveNextScreen matches the network-gated
 * server check in NoProcessorFoundNoNetwork, but returns at once when ModeFlags does not allow it.
 */
package com.telnonex.applications.serenity.screens.sensor_check_screens;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.NetworkMonitor;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenFlowManager;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.Webview;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.applications.serenity.tasks.ErrorDialogTask;
import com.telnonex.applications.serenity.widgets.holder.ListAdapter;
import com.telnonex.smartbed.flan.dao.Sensor;
import com.telnonex.smartbed.flan.dao.Station;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class Review extends ScreenWizardBase implements View.OnClickListener {
    public Review() {
        super(WizardScreen.SENSOR_REVIEW);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // wizardState is replaced with the SOB flow from ScreenFlowManager and started at this
        // screen before the view is built. The handleAction calls in saveNextScreen later go to
        // this instance.
        wizardState = ScreenFlowManager.getInstance(IntroScreenFlow.FlowMode.SOB, true);
        wizardState.start(this, screen);

        View rootView = inflateScreen(inflater, container, AppResources.Layouts.sensor_review);
        RecyclerView recyclerView = rootView.findViewById(AppResources.Ids.sensor_review_list);

        recyclerView.setHasFixedSize(true);

        // Example: if the right sensor reports WRONG_PORT, the adapter gets
        // sensor_review_right_problem; with no right sensor, or with any other status, it gets
        // sensor_review_default. getStation() must be non-null here, because hasRightSensorProblem
        // reads its sensor list.
        int resourceId = hasRightSensorProblem(getStation()) ? AppResources.Layouts.sensor_review_right_problem : AppResources.Layouts.sensor_review_default;
        ListAdapter recyclerAdapter = new ListAdapter(false, resourceId, this, this);
        recyclerAdapter.setItemLayoutId(AppResources.Layouts.sensor_review_item);
        // The TypedArray is needed only while loadItems reads it. It is recycled straight after
        // and must not be used once recycled.
        TypedArray ta = getResources().obtainTypedArray(AppResources.ArrayIds.sensor_review_items);
        recyclerAdapter.loadItems(ta);

        ta.recycle();

        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.Ids.status_help_button) {
            // With SKIP_WELCOME set, the help opens the bundled status-help.pdf asset. Otherwise
            // the guide URL from ConfigManager is passed as a one-element array under the
            // "strings" bundle key.
            if (AppConfig.SKIP_WELCOME) {
                openScreenWithStrings(new Webview(), new String[] {getAssetUrl("status-help.pdf")});
            } else {
                String url = ConfigManager.getConnectionStatusGuide();
                Bundle bundle = new Bundle();
                bundle.putStringArray("strings", new String[]{url});
                openScreenWithArgs(new Webview(), bundle);
            }
        } else {
            // Clicks on any view other than status_help_button go to the base handler.
            super.onClick(v);
        }
    }

    /**
     * Scans every sensor and keeps the last one at LOC_RIGHT. It reports a problem only for
     * NOT_AVAILABLE or WRONG_PORT, and a station with no right sensor returns false. station must
     * be non-null.
     */
    public boolean hasRightSensorProblem(Station station) {

        Sensor rightSensor = null;
        for (Sensor sensor : station.getSensorList()) {
            if (sensor.getPositionEnum() == Sensor.SensorLocation.LOC_RIGHT) {
                rightSensor = sensor;
            }
        }

        return rightSensor != null && (rightSensor.getStatusEnum() == Sensor.SensorStatus.NOT_AVAILABLE || rightSensor.getStatusEnum() == Sensor.SensorStatus.WRONG_PORT);
    }

    @Override
    public void saveNextScreen() {

        // When ModeFlags disallows it, the method returns without sending a flow action or
        // replacing the screen.
        if (!ModeFlags.isAllowed()) return;

        // This is the same offline test as in NoProcessorFoundNoNetwork. A null station, a blank
        // IP or no connection short-circuits to NO_NETWORK without contacting the server.
        if (getStation() == null ||
                CommonUtils.isBlank(getStation().getIp()) ||
                !NetworkMonitor.getInstance().isConnected()) {
            wizardState.handleAction(IntroScreenFlow.FlowAction.NO_NETWORK);
            replaceWizardScreen(pendingScreen);
        } else {
            (new ErrorDialogTask<Void>(this, screen.eventTag) {
                String leftSensorStatus;
                String rightSensorStatus;

                @Override
                protected Object doWork(Void... params) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException {
                    helloResponse = getServerClient().sayHello(Version.getVersionForServer(), getOrCreateStation().getDeviceId(), getStation().getSleeptrackerProcessorID());
                    leftSensorStatus = helloResponse.getDict("helloData").getDict("leftSensor").getString("status", "disconnected");
                    rightSensorStatus = helloResponse.getDict("helloData").getDict("rightSensor").getString("status", "disconnected");

                    return helloResponse.getInt("statusCode", -1);
                }

                @Override
                public void onSuccess() {
                    // Both statuses, which default to "disconnected" for a missing key, must equal
                    // "connected", ignoring case, to give BOTH_SENSORS_PLUGGED_IN. Any other pair
                    // selects BOTH_SENSORS_NOT_PLUGGED_IN.
                    if (leftSensorStatus.equalsIgnoreCase("connected") && rightSensorStatus.equalsIgnoreCase("connected")) {
                        wizardState.handleAction(IntroScreenFlow.FlowAction.BOTH_SENSORS_PLUGGED_IN);
                        replaceWizardScreen(pendingScreen);
                    } else {
                        wizardState.handleAction(IntroScreenFlow.FlowAction.BOTH_SENSORS_NOT_PLUGGED_IN);
                        replaceWizardScreen(pendingScreen);
                    }
                }
            }).execute();
        }
    }

}
