/*
 * Asks the user to unplug the sensor on their own side, then checks the result with the server to
 * choose the next flow step. The diagram button sends VIEW_SENSOR_DIAGRAM and advances.
 * saveNextScreen runs a hello request in an ErrorDialogTask. In doWork, the station's sensor kind
 * is compared with the reported left and right statuses to set correctSideUnplugged, and the
 * connected sensors are counted into plugState. onSuccess maps that pair to one of four flow
 * actions before showing pendingScreen.
 */
package com.telnonex.applications.serenity.screens.sensor_check_screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.analytics.Analytics;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.applications.serenity.tasks.ErrorDialogTask;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class UnplugYourSide extends ScreenWizardBase implements View.OnClickListener {
    public UnplugYourSide() {
        super(WizardScreen.SOB_UNPLUG_YOUR_SIDE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflateScreen(inflater, container, AppResources.Layouts.sob_unplug_your_side);
        View diagramLink = rootView.findViewById(AppResources.Ids.sensor_diagram_button);
        diagramLink.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Only sensor_diagram_button is handled here; every other view falls through to
        // super.onClick.
        if (view.getId() == AppResources.Ids.sensor_diagram_button) {
            wizardState.handleAction(IntroScreenFlow.FlowAction.VIEW_SENSOR_DIAGRAM);
            advanceScreen();
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void saveNextScreen() {
        (new ErrorDialogTask<Void>(this, screen.eventTag) {
            // This flag is set only when the side named by the station's sensor kind reports
            // "disconnected". Any kind other than LOC_LEFT or LOC_RIGHT leaves it false.
            boolean correctSideUnplugged = false;
            // 0: none connected, 1: exactly one connected, 2: both connected
            int plugState = 0;

            @Override
            protected Object doWork(Void... params) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException {
                helloResponse = getServerClient().sayHello(Version.getVersionForServer(), getStation().getDeviceId(), getStation().getSleeptrackerProcessorID());

                // A status key missing from the reply reads as "disconnected", which counts as
                // unplugged in both checks below.
                String leftSensorStatus = helloResponse.getDict("helloData").getDict("leftSensor").getString("status", "disconnected");
                String rightSensorStatus = helloResponse.getDict("helloData").getDict("rightSensor").getString("status", "disconnected");

                switch (getOrCreateStation().getSensorKind()) {
                    case LOC_LEFT:
                        if (leftSensorStatus.equalsIgnoreCase("disconnected")) {
                            correctSideUnplugged = true;
                        }
                        break;
                    case LOC_RIGHT:
                        if (rightSensorStatus.equalsIgnoreCase("disconnected")) {
                            correctSideUnplugged = true;
                        }
                        break;
                    default:
                        break;
                }

                // plugState is computed only while the screen is resumed; otherwise it stays 0.
                // Values other than "connected" or "disconnected" also leave it at 0, and every
                // comparison ignores case.
                if (isResumed())
                    if (rightSensorStatus.equalsIgnoreCase("connected") && leftSensorStatus.equalsIgnoreCase("disconnected")) {
                        plugState = 1;
                    } else if (rightSensorStatus.equalsIgnoreCase("disconnected") && leftSensorStatus.equalsIgnoreCase("connected")) {
                        plugState = 1;
                    } else if (rightSensorStatus.equalsIgnoreCase("connected") && leftSensorStatus.equalsIgnoreCase("connected")) {
                        plugState = 2;
                    }

                return helloResponse.getInt("statusCode", -1);
            }

            @Override
            public void onSuccess() {
                // Example: kind LOC_LEFT with left "disconnected" and right "connected" gives true
                // and 1, so CORRECT_SENSOR_UNPLUGGED is sent. Kind LOC_LEFT with left "connected"
                // and right "disconnected" gives false and 1, which falls through to the last
                // branch.
                if (correctSideUnplugged && plugState == 1) {
                    Analytics.trackScreen(getString(AppResources.Strings.analytics_screen_correct_sensor_unplugged));
                    wizardState.handleAction(IntroScreenFlow.FlowAction.CORRECT_SENSOR_UNPLUGGED);
                    replaceWizardScreen(pendingScreen);
                } else if (plugState == 2) {
                    wizardState.handleAction(IntroScreenFlow.FlowAction.BOTH_SENSORS_PLUGGED_IN);
                    replaceWizardScreen(pendingScreen);
                } else if (plugState == 0) {
                    wizardState.handleAction(IntroScreenFlow.FlowAction.BOTH_SENSORS_NOT_PLUGGED_IN);
                    replaceWizardScreen(pendingScreen);
                } else {
                    // This branch is reached only with plugState 1 and the other side unplugged.
                    // setSensorsSwitched(true) records the switch before SENSORS_SWAPPED is sent.
                    setSensorsSwitched(true);
                    wizardState.handleAction(IntroScreenFlow.FlowAction.SENSORS_SWAPPED);
                    replaceWizardScreen(pendingScreen);
                }
            }
        }).execute();
    }
}
