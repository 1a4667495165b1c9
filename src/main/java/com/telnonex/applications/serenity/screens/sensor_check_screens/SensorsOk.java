/*
 * Final screen of the sensor check. Each resume schedules a repeating timer with
 * scheduleTimer(2000, 2000) and registers for ServerSync triggers. isRecordingEnabled runs a
 * server hello executed with suppressDialog(). onTrigger reacts to SENSOR_STATUS_CHANGED by
 * running a SensorConfigTask for the station. The sensorsSwitched argument is reported to
 * analytics only on the trigger path.
 */
package com.telnonex.applications.serenity.screens.sensor_check_screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.analytics.Analytics;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.ServerSync;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.applications.serenity.tasks.ErrorDialogTask;
import com.telnonex.applications.serenity.tasks.SensorConfigTask;
import com.telnonex.smartbed.flan.FLANManager;
import com.telnonex.support.JsonDict;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

import javax.net.ssl.SSLException;

/**
 * Confirmation screen that watches sensor state two ways, by polling the server and by
 * status-change triggers. Either path calls finishWizard once both sensors are connected.
 */
public class SensorsOk extends ScreenWizardBase implements View.OnClickListener, ServerSync.TriggerListener {
    /**
     * Holds the latest hello reply. It starts as an empty JsonDict and is overwritten by each
     * isRecordingEnabled check.
     */
    private JsonDict response = new JsonDict();

    public SensorsOk() {
        super(WizardScreen.SOB_OK);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflateScreen(inflater, container, AppResources.Layouts.sob_sensors_ok);
    }

    @Override
    public void onResume() {
        super.onResume();
        scheduleTimer(2000, 2000);
        // This registration is paired with the removal in onPause, so triggers reach this screen
        // only between resume and pause.
        ServerSync.addTriggerListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ServerSync.removeTriggerListener(this);
    }

    @Override
    public void isRecordingEnabled() {

        // After the base behaviour runs, the server is queried with the station's device and
        // processor IDs. A missing status reads as "disconnected", so onSuccess finishes only when
        // both sides report "connected", ignoring case; otherwise it does nothing.
        super.isRecordingEnabled();

        (new ErrorDialogTask<Void>(this, screen.eventTag) {

            String leftSensorStatus;
            String rightSensorStatus;

            @Override
            protected Object doWork(Void... params) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException {
                response = getServerClient().sayHello(Version.getVersionForServer(), getOrCreateStation().getDeviceId(), getOrCreateStation().getSleeptrackerProcessorID());
                leftSensorStatus = response.getDict("helloData").getDict("leftSensor").getString("status", "disconnected");
                rightSensorStatus = response.getDict("helloData").getDict("rightSensor").getString("status", "disconnected");

                return response.getInt("statusCode", -1);
            }

            @Override
            public void onSuccess() {
                if (leftSensorStatus.equalsIgnoreCase("connected") && rightSensorStatus.equalsIgnoreCase("connected")) {
                    SensorsOk.this.finishWizard();
                }
            }
        }).suppressDialog().execute();
    }

    @Override
    public void onTrigger(ServerSync.TriggerType triggertype, String... aString) {
        // Other trigger types are ignored. The SensorConfigTask is built and executed on the UI
        // thread through runOnUiThread, with the station and the
        // SENSOR_CHECK_STATUS_CHANGED_SYS_INFO request.
        if (triggertype == ServerSync.TriggerType.SENSOR_STATUS_CHANGED) {
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    new SensorConfigTask(SensorsOk.this, getOrCreateStation(), SetupScreen.SENSOR_CHECK_STATUS_CHANGED_SYS_INFO) {
                        @Override
                        protected void onSuccess() {
                            // isResumed() is checked first, so a result that arrives after the
                            // screen has paused neither logs nor finishes. The result is cast to
                            // FLANManager.FSPInformation and must report exactly 2 connected
                            // sensors.
                            if (SensorsOk.this.isResumed() && ((FLANManager.FSPInformation) getResult()).getNumConnectedSensors() == 2) {
                                HashMap<String, String> eventParams = new HashMap<String, String>();
                                // Example: sensorsSwitched = 1 records analytics_value_switched
                                // under the sensor-order key, while 0 or an absent key records
                                // analytics_value_not_switched.
                                String message = showLogDialog() ? getString(AppResources.Strings.analytics_value_switched) : getString(AppResources.Strings.analytics_value_not_switched);
                                eventParams.put(getString(AppResources.Strings.analytics_key_sensor_order), message);
                                Analytics.trackEventWithData(getString(AppResources.Strings.analytics_event_sensor_check_ok), eventParams);
                                SensorsOk.this.finishWizard();
                            }
                        }
                    }.execute();
                }
            });
        }
    }

    /**
     * True when the "sensorsSwitched" argument is nonzero. Bundle.getInt returns 0 for a missing
     * key, so an unset flag counts as not switched.
     */
    public boolean showLogDialog() {
        return getArguments().getInt("sensorsSwitched") != (0);
    }
}
