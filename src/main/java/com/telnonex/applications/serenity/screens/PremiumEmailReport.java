/*
 * Lets the user request a premium email, open an email report and toggle the premium email opt-in.
 * The checkbox only updates premiumChecked. onStop compares that value with initialPremium and, if
 * they differ, logs analytics, sends the opt-in to the server on a background thread and stores it
 * in AppPrefs. The send button runs FetchAccount when the network is up. onMessage handles code
 * 2028: arg1 222 shows a success dialog that closes itself after four seconds, and 111 shows an
 * error dialog.
 */
package com.telnonex.applications.serenity.screens;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.telnonex.actrack.ActrackClientBase;
import com.telnonex.analytics.Analytics;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.NetworkMonitor;
import com.telnonex.applications.serenity.tasks.FetchAccount;
import com.telnonex.applications.serenity.tasks.MessageTask;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class PremiumEmailReport extends ScreenFragment implements FragmentMessageHandler.MessageListener
{
    /**
     * The current checkbox state, updated on each click of the checkbox.
     */
    private boolean premiumChecked;
    /**
     * Loaded from AppPrefs when the view is created. onStop saves only when premiumChecked ends up
     * different from this value.
     */
    private boolean initialPremium;

    // ====================================================
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        CheckBox btnPremium;

        initScreen();
        View rootView = inflateScreen( inflater, container, Layouts.premiumEmailReport );

        // Without ModeFlags permission neither button nor the checkbox gets a listener, so
        // premiumChecked keeps its loaded value.
        if (ModeFlags.isAllowed())
        {
            rootView.findViewById(Ids.buttonSendPremium).setOnClickListener(this);
            rootView.findViewById(Ids.buttonEmailReport).setOnClickListener(this);
        }

        btnPremium = (CheckBox)rootView.findViewById( Ids.checkPremium );

        if( ModeFlags.isAllowed() )
            btnPremium.setOnClickListener(this);

        premiumChecked = AppPrefs.isOptinEmailSendPremium();

        initialPremium = premiumChecked;
        btnPremium.setChecked( premiumChecked );
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Example: if the stored value is true and the user toggles off and back on, both values
        // are true and nothing is sent. Ending on false sends and stores false.
        if (premiumChecked != initialPremium) {
            HashMap<String, String> dimensions = new HashMap<>();
            dimensions.put(getString(Strings.analyticsPremiumEmailKey), getString(premiumChecked ? Strings.analyticsValueOn : Strings.analyticsValueOff));
            Analytics.trackActivityWithData(getString(Strings.analyticsPremiumEmailChanged), dimensions);

            // The server call runs off the main thread and any exception is dropped. The
            // preference below is set at once, regardless of the server result.
            new Thread() {
                @Override
                public void run() {
                    try {
                        ActrackClientBase.UserOptIns info = new ActrackClientBase.UserOptIns();
                        info.sendPremium = premiumChecked;
                        MessageTask.getServerClient().setUserOptIns(info);
                    }
                    catch (Exception e) {
                        // ignore
                    }
                }
            }.start();

            AppPrefs.setOptinEmailSendPremium(premiumChecked);
        }
    }

    @Override
    protected int getInitialIndex() {
        return Strings.premiumEmailReportTitle;
    }

    // ====================================================
    @Override
    public void onClick(View v)
    {
        if( v.getId() == Ids.buttonSendPremium )
        {
            NetworkMonitor monitor = NetworkMonitor.getInstance();
            // With no connection, only the OK dialog appears and no analytics event is logged.
            if (monitor.isConnected())
            {
                Analytics.trackActivity(getString(Strings.analyticsPremiumEmailRequested));
                FetchAccount task = new FetchAccount(PremiumEmailReport.this, getMessageHandler());
                task.prepare().execute();
            }
            else
            {
                createDialogBuilder()
                        .setMessage(Strings.noNetworkMessage)
                        .setNegativeButton(Strings.buttonOk, null)
                        .show();
            }
        }
        else if( v.getId() == Ids.checkPremium )
            premiumChecked = ((CheckBox)v).isChecked();

        else if( v.getId() == Ids.buttonEmailReport )
            openEmailReport(new Bundle(), null);

        else
            super.onClick(v);
    }

    // ====================================================
    @Override // FragmentMessageHandler.MessageListener
    public void onMessage(Message msg)
    {
        if( msg.what == 2028 )
        {
            if( msg.arg1 == 222 )
            {
                // The dialog is built with create so the TimerTask can check and dismiss this same
                // instance.
                final AlertDialog dialog = createDialogBuilder()
                        .setMessage( Strings.premiumEmailSuccessMessage )
                        .create();
                dialog.show();

                Timer timer = new Timer();
                // After 4000 ms, the timer thread dismisses the dialog if it is still showing and
                // then cancels the timer, which ends that thread.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if( dialog.isShowing() )
                            dialog.dismiss();
                        timer.cancel();
                    }
                }, 4000);
            }
            else if( msg.arg1 == 111 )
            {
                createDialogBuilder()
                        .setMessage( Strings.premiumEmailErrorMessage )
                        .setNegativeButton(Strings.buttonOk, null)
                        .show();
            }
        }
    }
}
