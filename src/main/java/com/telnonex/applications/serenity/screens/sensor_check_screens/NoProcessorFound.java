/*
 * Sends a sayHello request about the station and its sensors, then turns the reply into one or two
 * wizard flow actions. The reply's statusCode picks an optional review or no-network action. The
 * left and right sensor status then pick plugged-in or not-plugged-in. Connection errors appear
 * only when checkWifiRequirements allows it, under a no-connection title. Saving this step goes
 * back rather than forward.
 */
package com.telnonex.applications.serenity.screens.sensor_check_screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

import javax.net.ssl.SSLException;

public class NoProcessorFound extends ScreenWizardBase implements View.OnClickListener
{
    /**
     * Private here and replaced by each reply; nothing in this class reads it once the task has
     * parsed it.
     */
    private JsonDict helloResponse = new JsonDict();
    
    
    public NoProcessorFound() {
        super(WizardScreen.SOB_NET_CONNECT);
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        super.onCreateView(inflater, container, savedInstanceState);
        
        View v = inflateScreen(inflater, container, Layouts.no_processor_found);
        
        return v;
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Same 2000, 2000 schedule as ConnectBothSensors, re-armed on each resume.
        this.scheduleTimer(2000, 2000);
    }
    
    
    @Override
    public void isRecordingEnabled() {
        super.isRecordingEnabled();
        
        // Skips the server call unless the fragment is resumed and getOrCreateStation() is non-null. Note that
        // doWork then reads getOrCreateStation().
        if (this.isResumed() && this.getOrCreateStation() != null) {
            this.getSetupWifiStillConnectingDelaySeconds();
            
            new ErrorDialogTask<Void>(this, SetupScreen.SENSOR_CHECK_SERVER_ERROR) {
                
                // Starts at 0 and doWork overwrites it with the reply's code, or -1 if absent;
                // neither 0 nor -1 triggers a status action in onSuccess.
                int statusCode = 0;
                String leftStatus;
                String rightStatus;
                
                
                @Override
                protected Object doWork(Void... params) throws EOFException,
                        UnsupportedEncodingException, MalformedURLException,
                        SocketException, SocketTimeoutException,
                        UnknownHostException, SSLException {
                    
                    helloResponse = getServerClient().sayHello(Version.getVersionForServer(),
                            NoProcessorFound.this.getOrCreateStation().getStationId(),
                            NoProcessorFound.this.getOrCreateStation().getSleeptrackerProcessorID());
                    
                    JsonDict dHelloData = helloResponse.getDict("helloData");
                    
                    JsonDict dLeft = dHelloData.getDict("leftSensor");
                    this.leftStatus = dLeft.getString("status", "disconnected");
                    
                    JsonDict dRight = dHelloData.getDict("rightSensor");
                    this.rightStatus = dRight.getString("status", "disconnected");
                    
                    this.statusCode = helloResponse.getInt("statusCode", -1);
                    
                    return this.statusCode;
                }
                
                
                @Override
                public void onSuccess() {
                    
                    // Code 1250 adds REVIEW_SENSOR_SETUP and 1251 adds NO_NETWORK; any other code
                    // adds nothing here.
                    if (this.statusCode == 1250) {
                        NoProcessorFound.this.wizardState.handleAction(IntroScreenFlow.FlowAction.REVIEW_SENSOR_SETUP);
                        
                    } else if (this.statusCode == 1251) {
                        NoProcessorFound.this.wizardState.handleAction(IntroScreenFlow.FlowAction.NO_NETWORK);
                    }
                    
                    // This test runs whatever the status code was, so a 1250 reply with both sides
                    // connected sends REVIEW_SENSOR_SETUP and then BOTH_SENSORS_PLUGGED_IN, in
                    // that order; one side "connected" and the other missing sends
                    // BOTH_SENSORS_NOT_PLUGGED_IN.
                    if (this.leftStatus.equalsIgnoreCase("connected") && this.rightStatus.equalsIgnoreCase("connected")) {
                        NoProcessorFound.this.wizardState.handleAction(IntroScreenFlow.FlowAction.BOTH_SENSORS_PLUGGED_IN);
                        
                    } else {
                        NoProcessorFound.this.wizardState.handleAction(IntroScreenFlow.FlowAction.BOTH_SENSORS_NOT_PLUGGED_IN);
                    }
                    
                    NoProcessorFound.this.getOrCreateStation();
                }
                
                
                @Override
                public void showError(String errorTitle, int statusCode, String errorDetail) {
                    
                    // When checkWifiRequirements returns false, this override shows no dialog;
                    // when it returns true, the base dialog is shown with the no-connection title
                    // in place of errorTitle, keeping the given status code and detail.
                    if (NoProcessorFound.this.checkWifiRequirements(SetupScreen.SENSOR_CHECK_NO_CONNECTION)) {
                        super.showError(NoProcessorFound.this.getString(Strings.no_connection_error_title), statusCode, errorDetail);
                    }
                }
                
            }.execute();
        }
    }
    
    
    @Override
    public void saveNextScreen() {
        // Saving this step returns to the previous screen instead of advancing.
        this.goBack();
    }
    
    
    @Override
    protected int isNotCustomBuild() {
        
        return 3;
    }
    
}
