/*
 * Lets the user continue from the screen shown when no processor is found and the network is down,
 * choosing the next wizard step from a fresh sensor check. saveNextScreen first checks locally for
 * a station, an IP address and a live connection. Only when all three hold does it ask the server
 * for sensor status in an ErrorDialogTask, whose doWork fills two status fields that onSuccess
 * then reads to pick a flow action. Every branch passes an action to wizardState and then calls
 * replaceWizardScreen(pendingScreen).
 */
package com.telnonex.applications.serenity.screens.sensor_check_screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.NetworkMonitor;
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

public class NoProcessorFoundNoNetwork extends ScreenWizardBase {
    public NoProcessorFoundNoNetwork() {
        super(WizardScreen.SOB_NET_DISCONNECTED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflateScreen(inflater, container, AppResources.Layouts.sob_no_network);
    }

    @Override
    public void saveNextScreen() {
        // The || chain short-circuits, so getStation().getIp() is reached only once the station is
        // known to be non-null. A blank IP or a lost connection takes the NO_NETWORK path without
        // any server call.
        if (getStation() == null ||
                CommonUtils.isBlank(getStation().getIp()) ||
                !NetworkMonitor.getInstance().isConnected()) {
            wizardState.handleAction(IntroScreenFlow.FlowAction.NO_NETWORK);
            replaceWizardScreen(pendingScreen);
        } else {
            (new ErrorDialogTask<Void>(this, screen.eventTag) {
                // These fields carry the statuses from doWork to onSuccess, since both methods
                // belong to the same task instance.
                String leftSensorStatus;
                String rightSensorStatus;

                @Override
                protected Object doWork(Void... params) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException {
                    helloResponse = getServerClient().sayHello(Version.getVersionForServer(), getOrCreateStation().getDeviceId(), getStation().getSleeptrackerProcessorID());
                    // A status key absent from leftSensor or rightSensor reads as "disconnected",
                    // which steers onSuccess to the not-plugged-in branch; a missing statusCode
                    // returns -1.
                    leftSensorStatus = helloResponse.getDict("helloData").getDict("leftSensor").getString("status", "disconnected");
                    rightSensorStatus = helloResponse.getDict("helloData").getDict("rightSensor").getString("status", "disconnected");

                    return helloResponse.getInt("statusCode", -1);
                }

                @Override
                public void onSuccess() {
                    // Both statuses must equal "connected", ignoring case; for example, left
                    // "Connected" with right "disconnected" gives BOTH_SENSORS_NOT_PLUGGED_IN.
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
