/*
 * Wizard screen with continue, back, help and support link buttons that holds the parsed aybInfo
 * argument. In hardware check mode, continue empties the remote serial for a non-adjustable base,
 * saves the bed info to the arguments and AppPrefs, starts a StationUploadTask and finishes the
 * wizard. In other modes, continue just reports NEXT and advances. Back reports
 * BACK_FROM_INVALID_SETUP. Messages with what 2039 either replace the saved bed info with an
 * update carried in the message or go back a screen.
 */
package com.telnonex.applications.serenity.screens.bed_setup_screens;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.Webview;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.applications.serenity.tasks.StationUploadTask;
import com.telnonex.smartbed.flan.BarcodeParserSleepZ;
import com.telnonex.smartbed.flan.BarcodeParserTMonitor;
import com.telnonex.smartbed.flan.FLANManager;
import com.telnonex.support.JsonDict;

public
class FixLater extends ScreenWizardBase implements FragmentMessageHandler.MessageListener {

    /**
     * Parsed in onCreateView. onClick reads and edits it, so clicks assume the view was created.
     */
    private JsonDict infoDict;

    public FixLater() {
        super(WizardScreen.FIX_LATER);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflateScreen(inflater, container, AppResources.Layouts.fix_later);

        v.findViewById(AppResources.Ids.fix_later_continue).setOnClickListener(this);
        v.findViewById(AppResources.Ids.fix_later_back).setOnClickListener(this);
        v.findViewById(AppResources.Ids.fix_later_help).setOnClickListener(this);
        v.findViewById(AppResources.Ids.fix_later_support_link).setOnClickListener(this);

        // see if we were supplied partial args entered from a previous screen
        this.infoDict = JsonDict.parse(this.getArguments().getString("aybInfo"));
        return v;
    }

    @Override
    public void onClick(View sender) {
        int id = sender.getId();
        IntroScreenFlow.FlowAction action;

        if (id == AppResources.Ids.fix_later_continue) {
            if (this.getMode() == IntroScreenFlow.FlowMode.HARDWARE_CHECK) {
                // Only a non-adjustable base has its remote serial number emptied before saving.
                if (!infoDict.getBoolean("isAdjustableBase", false))
                    infoDict.put("remoteSerialNumber", "");
                // The updated dict is written to the arguments and then read back, so the same
                // string is stored in AppPrefs.
                this.getArguments().putString("aybInfo", infoDict.toString());
                String ayb = this.getArguments().getString("aybInfo");
                AppPrefs.setAybInfo(ayb);
                // This must run after AppPrefs is updated, because showLogDialog reads the bed
                // flags from there.
                this.showLogDialog();
                finishWizard();
            }
            else {
                action = IntroScreenFlow.FlowAction.NEXT;
                this.wizardState.handleAction(action);
                this.advanceScreen();
            }

        }
        else if (id == AppResources.Ids.fix_later_back) {
            action = IntroScreenFlow.FlowAction.BACK_FROM_INVALID_SETUP;
            this.wizardState.handleAction(action);
            isSnoreReliefOptIn();
        }
        else if (id == AppResources.Ids.fix_later_help) {
            this.showHelp();
        }
        else if (id == AppResources.Ids.fix_later_support_link) {
            Bundle args = new Bundle();
            // The support page address is passed to the Webview screen as a one-element strings
            // array.
            String[] url = {"https://help.example/support?brand=partner"};
            args.putStringArray("strings", url);
            ScreenFragment screen = new Webview();
            this.openScreenWithArgs(screen, args);
        }
        else {
            super.onClick(sender);
        }
    }

    // uploads the stored bed setup for the station
    private void showLogDialog(){

        // Station settings are restored only when aybInfo is present in the arguments.
        if (this.getArguments().getString("aybInfo") != null) {
            this.restoreStationSettings();
        }


        // Only hardware check mode sends the station name. partNumber is the fspinfo parcel's
        // macAddress, or null when there is no parcel.
        String stationName = this.getMode() == IntroScreenFlow.FlowMode.HARDWARE_CHECK ? this.getOrCreateStation().getName() : "";
        FLANManager.FSPInformation fsInfo = this.getArguments().getParcelable("fspinfo");
        String partNumber = fsInfo!=null ? fsInfo.macAddress : null;
        String barcode = this.getArguments().getString("barcode");

        String serial = "";
        // The serial comes from the TMonitor parser. The SleepZ parser is tried only if that
        // attempt throws, and the serial stays empty if neither yields a parser.
        try {
            BarcodeParserTMonitor parser = this.getTMonitorParser();

            if (parser != null) {
                serial = parser.skuSerial;
            }
        } catch (Exception e) {
            BarcodeParserSleepZ parserZ = this.getSleepZParser();

            if (parserZ != null) {
                serial = parserZ.skuSerial;
            }
        }

        // The flags are read from AppPrefs, not from the field, with false and 0 defaults. This
        // local variable shadows the infoDict field.
        JsonDict infoDict = JsonDict.parse(AppPrefs.getAybInfo());
        boolean isAdjustableBase = infoDict.getBoolean("isAdjustableBase",false);
        boolean isUnsync = infoDict.getBoolean("isUnsync",false);
        boolean hasMotorsReversed = infoDict.getBoolean("hasMotorsReversed",false);
        int mattressConfig = infoDict.getInt("mattressConfig",0);
        int foundationSize = infoDict.getInt("foundationSize",0);
        String remoteSerialNumber = infoDict.getString("remoteSerialNumber", "");

        // The anonymous subclass supplies a dialog listener that goes back a screen on any button.
        // The task also receives this screen's message handler.
        new StationUploadTask(this, this.getOrCreateStation(), stationName, serial, partNumber, barcode, isAdjustableBase, isUnsync, hasMotorsReversed, mattressConfig, foundationSize, remoteSerialNumber, this.getMessageHandler()){
            @Override
            protected DialogInterface.OnClickListener getDialogListener() {

                return new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FixLater.this.goBack();
                    }
                };
            }
        }.execute();
    }


    @Override
    public void onMessage(Message msg) {
        // Only what 2039 is handled. arg1 222 clears the saved and argument bed info and stores
        // the message's JsonDict as the sleepZUpdate parcelable; arg1 444 goes back; other values
        // are ignored.
        if (msg.what == 2039) {
            JsonDict data;

            if (msg.arg1 == 222) {
                AppPrefs.setAybInfo(null);
                getArguments().remove("aybInfo");
                data = (JsonDict)msg.obj;
                getArguments().putParcelable("sleepZUpdate", data);
            } else if (msg.arg1 == 444) {
                this.goBack();
            }
        }
    }

}
