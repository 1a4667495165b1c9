/*
 * Asks the server, through sayHello with the version, station id and processor id, whether the
 * left and right sensors are connected, and moves to pendingScreen once both are.
 * isRecordingEnabled() runs a request built with suppressDialog() that acts only when both sides
 * are connected and otherwise does nothing. saveNextScreen() runs the same request and, when the
 * sensors are not both connected, says why in a toast. Both requests store their reply in the
 * shared helloResponse field.
 */
package com.telnonex.applications.serenity.screens.sensor_check_screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.telnonex.analytics.Analytics;
import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.applications.serenity.tasks.ErrorDialogTask;
import com.telnonex.support.JsonDict;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

import javax.net.ssl.SSLException;

public class ConnectBothSensors extends ScreenWizardBase implements View.OnClickListener
{
    /**
     * Overwritten by every request from either task, so it holds whichever reply arrived last; it
     * starts as an empty JsonDict rather than null.
     */
    public JsonDict helloResponse = new JsonDict();
    
    
    public ConnectBothSensors() {
        super(WizardScreen.SOB_BOTH_SENSORS_CONNECT);
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        super.onCreateView(inflater, container, savedInstanceState);
        
        View v = inflateScreen(inflater, container, Layouts.connect_both_sensors);
        
        v.findViewById(Ids.action_button).setOnClickListener(this);
        
        return v;
    }
    
    
    @Override
    public void onClick(View view) {
        
        // The action button skips the sensor check entirely: it logs the event and finishes the
        // wizard without looking at helloResponse.
        if (view.getId() == Ids.action_button) {
            
            HashMap<String, String> data = new HashMap<String, String>();
            data.put(getString(Strings.analytics_param_name), getString(Strings.analytics_param_value));
            Analytics.trackEventWithData(getString(Strings.analytics_event_name), data);
            
            finishWizard();
            
        } else {
            
            super.onClick(view);
        }
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Re-armed on every resume, since onResume runs each time the fragment returns to the
        // foreground.
        this.scheduleTimer(2000, 2000);
    }
    
    
    @Override
    public void isRecordingEnabled() {
        super.isRecordingEnabled();
        
        // Reports under the tag read from this.screen, whereas the task in saveNextScreen uses
        // SetupScreen.SOB_BOTH_SENSORS.
        new ErrorDialogTask<Void>(this, this.screen.eventTag) {
            
            String leftStatus;
            String rightStatus;
            
            
            @Override
            protected Object doWork(Void... params) throws EOFException,
                    UnsupportedEncodingException, MalformedURLException,
                    SocketException, SocketTimeoutException,
                    UnknownHostException, SSLException {
                // Uses getOrCreateStation(), while saveNextScreen uses getOrCreateStation(). The task returns the
                // response's statusCode, or -1 when that key is absent.
                helloResponse = getServerClient().sayHello(Version.getVersionForServer(),
                        ConnectBothSensors.this.getOrCreateStation().getStationId(),
                        ConnectBothSensors.this.getOrCreateStation().getSleeptrackerProcessorID());
                
                JsonDict dHelloData = helloResponse.getDict("helloData");
                
                JsonDict dLeft = dHelloData.getDict("leftSensor");
                // A side with no status key counts as disconnected, and the comparisons that
                // follow ignore case.
                this.leftStatus = dLeft.getString("status", "disconnected");
                
                JsonDict dRight = dHelloData.getDict("rightSensor");
                this.rightStatus = dRight.getString("status", "disconnected");
                
                return helloResponse.getInt("statusCode", -1);
            }
            
            
            @Override
            public void onSuccess() {
                
                // Only the fully connected case acts here; any other combination leaves the screen
                // as it is.
                if (this.leftStatus.equalsIgnoreCase("connected") && this.rightStatus.equalsIgnoreCase("connected")) {
                    // The flow action is recorded before replaceWizardScreen reads pendingScreen.
                    ConnectBothSensors.this.wizardState.handleAction(IntroScreenFlow.FlowAction.BOTH_SENSORS_PLUGGED_IN);
                    ConnectBothSensors.this.getOrCreateStation();
                    ConnectBothSensors.this.replaceWizardScreen(ConnectBothSensors.this.pendingScreen);
                }
            }
            
        }.suppressDialog().execute();
    }
    
    
    @Override
    public void saveNextScreen() {
        
        // Unlike the task in isRecordingEnabled, this one runs without suppressDialog() and
        // reports under SetupScreen.SOB_BOTH_SENSORS.
        new ErrorDialogTask<Void>(this, SetupScreen.SOB_BOTH_SENSORS) {
            
            String leftStatus;
            String rightStatus;
            
            
            @Override
            protected Object doWork(Void... v) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException {
                
                helloResponse = getServerClient().sayHello(Version.getVersionForServer(),
                        ConnectBothSensors.this.getOrCreateStation().getStationId(),
                        ConnectBothSensors.this.getOrCreateStation().getSleeptrackerProcessorID());
                
                JsonDict dHelloData = helloResponse.getDict("helloData");
                
                JsonDict dLeft = dHelloData.getDict("leftSensor");
                this.leftStatus = dLeft.getString("status", "disconnected");
                
                JsonDict dRight = dHelloData.getDict("rightSensor");
                this.rightStatus = dRight.getString("status", "disconnected");
                
                // onSuccess below never reads this return value; only the two status strings
                // decide the outcome.
                return helloResponse.getInt("statusCode", -1);
            }
            
            
            @Override
            public void onSuccess() {
                
                // Worked cases: left "Connected" with right "connected" advances; left "connected"
                // with right "DISCONNECTED" hits the third branch and shows one_sensor_connected;
                // left "connected" with right "unknown" matches neither one-sided test and falls
                // through to no_sensor_connected.
                if (this.leftStatus.equalsIgnoreCase("connected") && this.rightStatus.equalsIgnoreCase("connected")) {
                    
                    ConnectBothSensors.this.wizardState.handleAction(IntroScreenFlow.FlowAction.BOTH_SENSORS_PLUGGED_IN);
                    ConnectBothSensors.this.replaceWizardScreen(ConnectBothSensors.this.pendingScreen);
                    
                } else if (this.rightStatus.equalsIgnoreCase("connected") && this.leftStatus.equalsIgnoreCase("disconnected")) {
                    // Both one-sided cases show the same one_sensor_connected message, so the
                    // toast does not say which side is missing.
                    Toast.makeText(getActivity(), Strings.one_sensor_connected, Toast.LENGTH_SHORT).show();
                    
                } else if (this.rightStatus.equalsIgnoreCase("disconnected") && this.leftStatus.equalsIgnoreCase("connected")) {
                    Toast.makeText(getActivity(), Strings.one_sensor_connected, Toast.LENGTH_SHORT).show();
                    
                } else {
                    Toast.makeText(getActivity(), Strings.no_sensor_connected, Toast.LENGTH_SHORT).show();
                    
                }
            }
            
        }.execute();
    }
    
}
