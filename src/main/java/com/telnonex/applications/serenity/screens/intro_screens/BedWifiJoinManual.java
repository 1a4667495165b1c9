/*
 * Drives the wizard step where the phone joins the bed's Wi-Fi by hand and checks that the bed it
 * reached is the expected one. When the view is created, loadBedInfo reads a serial suffix from a
 * scanned barcode or the station MAC and shows it. It then starts a registration or upload task,
 * depending on the token responses held in the fragment arguments. Task results come back through
 * onMessage, which stores responses in those same arguments for the next pass. On resume, a
 * connected phone triggers an FSP info fetch, and the result goes through handleFspInformation to
 * saveNextScreen, which picks the next flow action. The "intentionalManualConnect" argument lets
 * that fetch be skipped exactly once.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.screens.IntroScreenFlow.FlowAction;
import com.telnonex.applications.serenity.screens.IntroScreenFlow.FlowMode;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.tasks.ActiveSleeptrackerTask;
import com.telnonex.applications.serenity.tasks.StationRegistration;
import com.telnonex.applications.serenity.tasks.StationUploadTask;
import com.telnonex.smartbed.flan.BarcodeParserSleepZ;
import com.telnonex.smartbed.flan.BarcodeParserTMonitor;
import com.telnonex.smartbed.flan.FLANManager.FSPInformation;
import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.support.JsonDict;
import com.telnonex.wifi.WifiConnector;

import java.util.Locale;

public class BedWifiJoinManual extends ScreenWizardBase implements View.OnClickListener, FragmentMessageHandler.MessageListener
{
    /**
     * Expected bed suffix, from a barcode's skuSerial or the last five MAC characters. It is reset
     * on each loadBedInfo call and stays null when neither source gives one.
     */
    private String serialSuffix;

    public BedWifiJoinManual()
    {
        super(WizardScreen.BED_WIFI_JOIN_MANUAL);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflateScreen(inflater, container, AppResources.Layouts.bed_wifi_join_manual );

        View clickShowWifiList = view.findViewById( AppResources.Ids.show_wifi_list );
        clickShowWifiList.setOnClickListener( this );
        
        View rebootBox = view.findViewById( AppResources.Ids.reboot_box );
        rebootBox.setOnClickListener( this );

        TextView bedInfo = (TextView) view.findViewById( AppResources.Ids.bed_info );

        // In update-network mode the first onResume after creation skips the info fetch, because
        // this flag is set before onResume reads it.
        if ( getMode() == FlowMode.UPDATE_NETWORK )
            getArguments().putBoolean( "intentionalManualConnect", true );

        // Passing null as the serial means StationRegistration, if it runs, gets no serial number.
        loadBedInfo( bedInfo, null );

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        boolean connected = WifiConnector.getInstance().isConnected();

        // A missing arguments bundle counts as not just connected, so a connected phone still
        // fetches info.
        boolean justConnected = getArguments() != null && getArguments().getBoolean( "intentionalManualConnect" );

        // After an intentional manual connect, skip the system info fetch once.

        if ( justConnected )
            getArguments().putBoolean( "intentionalManualConnect", false );
        else if ( connected )
            fetchFspInfo(getOrCreateStation(), SetupScreen.WIFI_CHECK_HELLO_GET_SYS_INFO, false );
    }

    @Override
    protected void handleFspInformation( Station station, FSPInformation fspInfo )
    {
        // Builds the display name from the last four serial characters, e.g. serial "AB12cd34"
        // gives "CD34" and then "Sleeptracker-CD-34". A serial shorter than four characters gives
        // null, which turns off the mismatch check.
        String target = fspInfo.serial.length() >= 4 ? fspInfo.serial.substring( fspInfo.serial.length() - 4 ).toUpperCase( Locale.ROOT ) : null;
        if ( target != null )
            target = "Sleeptracker-" + target.substring( 0, 2 ) + "-" + target.substring( 2 );

        String nfcTarget = null;

        if ( serialSuffix != null )
            nfcTarget = "Sleeptracker-" + serialSuffix;

        // The mismatch check runs only when a suffix and a full serial are known, and it ignores case.
        if ( nfcTarget != null && target != null && !target.equalsIgnoreCase( nfcTarget ) )
        {
            createDialogBuilder()
                    .setMessage( getString( AppResources.Strings.serial_mismatch, target, nfcTarget ) )
                    .setNegativeButton( AppResources.Strings.dialog_close, null )
                    .show();
        }
        else if ( fspInfo.serial.equals( "???" ) )
        {
            createDialogBuilder()
                    .setMessage( getString( AppResources.Strings.manual_connect_failed ) )
                    .setNegativeButton( AppResources.Strings.dialog_close, null )
                    .show();
        }
        else
            super.handleFspInformation( station, fspInfo );
    }

    @Override
	public void onClick(View view) 
    {
        // Both ids are tested in sequence rather than with else-if, so a reboot_box click records
        // PROCESSOR_NOT_FOUND, opens the pending screen, and then reaches the final else branch
        // too.
        if ( view.getId() == AppResources.Ids.reboot_box )
        {
            wizardState.handleAction( FlowAction.PROCESSOR_NOT_FOUND );
            openWizardScreen( pendingScreen );
        }
                
    	if ( view.getId() == AppResources.Ids.show_wifi_list )
        {
    	    WifiConnector.getInstance().startManualConnect();
    	}
        else
            super.onClick(view);
	}

    @Override
    public boolean isComplete()
    {
        // Read before the super check so the fallback can use it.
        FlowMode flowMode = getPreviousMode();

        if (!super.isComplete())
        {
            // If the base class says the step is incomplete, it still counts as complete when
            // there is no previous mode or the previous mode was FIRMWARE_UPDATE.
            return flowMode == null || flowMode == FlowMode.FIRMWARE_UPDATE;
        }

        return true;
    }

    private void loadBedInfo( TextView textView, String serialNumber )
    {
        BarcodeParserTMonitor tParser;
        BarcodeParserSleepZ sParser;

        serialSuffix = null;
        String pairingCode = null;
        
        // Fall back to the SleepZ barcode parser when the T-Monitor one fails
        
        try
        {
            // The SleepZ parser is consulted only when getTMonitorParser throws. If it returns
            // null, neither parser supplies a suffix or pairing code.
            if ( ( tParser = getTMonitorParser() ) != null )
            {
                serialSuffix = tParser.skuSerial;
                pairingCode = tParser.barcode;
            }
        }
        catch ( Exception ignored )
        {
            if ( ( sParser = getSleepZParser() ) != null )
            {
                serialSuffix = sParser.skuSerial;
                pairingCode = sParser.barcode;
            }
        }

        // The MAC fallback applies only in update-network mode and only when no barcode gave a
        // suffix. A MAC with fewer than five characters leaves the suffix null.
        if ( serialSuffix == null && getMode().equals( FlowMode.UPDATE_NETWORK ) )
        {
            if ( getStation() != null )
            {
                String stationMac = getStation().getMacAddress();

                if ( stationMac != null && stationMac.length() >= 5 )
                    serialSuffix = stationMac.substring( stationMac.length() - 5 ).toUpperCase();
            }
        }

        if ( serialSuffix != null )
        {
            String bedInfo = getString( AppResources.Strings.bed_serial, serialSuffix );

            // The instructions text is set only when a suffix is known, and a null view just skips
            // the display.
            if ( textView != null )
                textView.setText( getString( AppResources.Strings.join_bed_instructions, bedInfo ) );
        }

        // The MAC address sent to the tasks comes from a previously stored "fspinfo" parcel and
        // stays null when none is stored.
        FSPInformation fspInfo = getArguments().getParcelable( "fspinfo" );
        String macAddress = null;

        if ( fspInfo != null )
            macAddress = fspInfo.macAddress;

        JsonDict sleepZCreateResponse = getArguments().getParcelable( "sleepZCreate" );
        JsonDict sleepZUpdateResponse = getArguments().getParcelable( "sleepZUpdate" );

        if ( sleepZCreateResponse != null )
        {
            // A missing tokenExpiration reads as 0, which keeps the stored create response.
            Long expiry = sleepZCreateResponse.getLong( "tokenExpiration", 0L );

            if ( expiry > System.currentTimeMillis() )
                sleepZCreateResponse = null;
        }

        boolean replacementBed = getArguments().getBoolean( "sleepZReplacementBed" );
        final String barcodePairingCode = getArguments().getString( "barcode" );

        // With no create response left, the station is registered. Its dialog button ends the
        // whole wizard.
        if (sleepZCreateResponse == null)
        {
            new StationRegistration( BedWifiJoinManual.this, getOrCreateStation(), SetupScreen.REGISTER_SLEEPZ, "", pairingCode,
                    macAddress, barcodePairingCode, serialNumber, getMessageHandler())
            {
                @Override
                protected DialogInterface.OnClickListener getDialogListener()
                {
                    return new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick( DialogInterface dialogInterface, int i )
                        {
                            BedWifiJoinManual.this.finishWizard();
                        }
                    };
                }
            }.execute();
        }
        else if (replacementBed && sleepZUpdateResponse == null)
        {
            persistStation();

            final String aybInfo = getArguments().getString( "aybInfo" );
            // The base settings come from the "aybInfo" JSON string in the arguments. Each missing
            // key falls back to false, 0 or an empty string.
            JsonDict aybInfoJD = JsonDict.parse( aybInfo );
            boolean isAdjustableBase = aybInfoJD.getBoolean( "isAdjustableBase", false );
            boolean isUnsynchronized = aybInfoJD.getBoolean( "isUnsync", false );
            boolean hasMotorsReversed = aybInfoJD.getBoolean( "hasMotorsReversed", false );
            int mattressConfig = aybInfoJD.getInt( "mattressConfig", 0 );
            int foundationSize = aybInfoJD.getInt( "foundationSize", 0 );
            String remoteSerialNumber = aybInfoJD.getString( "remoteSerialNumber", "" );

            // The active-sleeptracker task and the upload task are started back to back, without
            // waiting for each other.
            new ActiveSleeptrackerTask( BedWifiJoinManual.this, getMessageHandler() ).execute();

            new StationUploadTask( BedWifiJoinManual.this, getOrCreateStation(), "", pairingCode, macAddress,
                    barcodePairingCode, isAdjustableBase, isUnsynchronized, hasMotorsReversed, mattressConfig, foundationSize,
                    remoteSerialNumber, getMessageHandler() )
            {
                @Override
                protected DialogInterface.OnClickListener getDialogListener()
                {
                    return new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick( DialogInterface dialogInterface, int i )
                        {
                            BedWifiJoinManual.this.finishWizard();
                        }
                    };
                }
            }.execute();
        }
    }

    @Override
    public void onError( SetupScreen nextScreen, Exception exception )
    {
        // No dialog is built while the host activity is shutting down.
        if ( getHostActivity().isFinishing() )
            return;

        createDialogBuilder()
            .setTitle( AppResources.Strings.dialog_title )
            .setMessage( SetupScreen.MANUAL_CONNECT_FAILURE.formatMessage( getString( AppResources.Strings.manual_connect_failed ) ) )
            .setNegativeButton( AppResources.Strings.dialog_close, new DialogInterface.OnClickListener()
            {
				@Override
				public void onClick(DialogInterface dialog, int which) 
                {
                    dialog.dismiss();
				}
			} )
            .setCancelable(false)
			.show();	
    }

	/**
	 * Disconnects and tells the user that the product type is incompatible.
	 */
	@Override
    public void onSetupSkipped()
    {
        // Runs only while the screen is resumed.
        if (!isResumed())
            return;

		// Disconnects from the bed before warning, and sets the flag so the next onResume does not
		// fetch info from it again.
		WifiConnector.getInstance().disconnect();

        getArguments().putBoolean( "intentionalManualConnect", true );

        createDialogBuilder()
                .setTitle( AppResources.Strings.dialog_title )
                .setMessage( SetupScreen.INCOMPATIBLE_PRODUCT_TYPE.formatMessage( getString( AppResources.Strings.incompatible_product ) ) )
                .setNegativeButton( AppResources.Strings.get_app,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // open the other app's store page
                                Intent marketIntent = new Intent( Intent.ACTION_VIEW );

                                marketIntent.setData(Uri.parse("market://details?id=com.example.sleepcompanion"));
                                // Pinning the package sends the view intent to the Play Store app
                                // alone. startActivity throws ActivityNotFoundException if that
                                // app is absent.
                                marketIntent.setPackage("com.android.vending");
                                startActivity( marketIntent );
                            }
                        }
                ).setCancelable( false )
                .show();
    }

    @Override
    public void saveNextScreen()
    {
        if (!isResumed())
            return;

        // Uses the "fspinfo" parcel stored earlier in the arguments.
        FSPInformation bedInfo = getArguments().getParcelable( "fspinfo" );

        // isBusy records whether the bed firmware is below the configured minimum, and only the
        // packaged-update branch uses it.
        isBusy = isFirmwareUpgradeNeeded( bedInfo, ConfigManager.getMinFirmwareVersion() );

        // The checks run in priority order and the first match wins. Failsafe mode overrides
        // everything, then update-network mode, then the invite dialog when the bed reports server
        // connectivity and a non-blank config URL. The invite branch is the only one that does not
        // advance a screen.
        if ( bedInfo.failSafeMode )
        {
            wizardState.handleAction( FlowAction.FAILSAFE_RESTORE_NEEDED );
            advanceScreen();
        }
        else if ( getMode() == FlowMode.UPDATE_NETWORK )
        {
            wizardState.handleAction( FlowAction.UPDATE_NETWORK );
            advanceScreen();
        }
        else if ( bedInfo.serverConnectivity && !CommonUtils.isBlank( bedInfo.serverConfigUrl ) )
        {
            showInviteDialog();
        }
        else if ( getMode() == FlowMode.FIRMWARE_UPDATE )
        {
            wizardState.handleAction( FlowAction.FIRMWARE_UPDATE );
            advanceScreen();
        }
        else if ( isBusy && ConfigManager.isTrue() && !getArguments().getBoolean( "sleepZReplacementBed" ) )
        {
            wizardState.handleAction( FlowAction.PACKAGED_FIRMWARE_UPDATE_AVAILABLE );
            advanceScreen();
        }
        else
        {
            wizardState.handleAction( FlowAction.NEXT );
            advanceScreen();
        }
    }

	@Override
	public void onMessage(Message message) {
		// arg1 222 carries the result in obj; 444 sends the user home
		switch (message.what) {
        case 2008:
            if (message.arg1 == 222) {
                JsonDict baseInfo = (JsonDict) message.obj;
                // Stores the base's unsynchronized state under "isSplitKing". A missing key counts
                // as false.
                boolean baseboardUnsynchronized = baseInfo.getBoolean(
                        "baseUnsynchronized", false);
                getArguments().putBoolean("isSplitKing",
                        baseboardUnsynchronized);
            }
            break;
		case 2023:
			if (message.arg1 == 222) {
				JsonDict token = (JsonDict) message.obj;
				// The create token stored here is what loadBedInfo later reads under
				// "sleepZCreate".
				getArguments().putParcelable(
						"sleepZCreate", token);
			}
			else {
				// Results other than 222 and 444 are ignored, leaving the arguments unchanged.
				if (message.arg1 == 444)
					finishWizard();
			}
			break;
		case 2039:
			if (message.arg1 == 222) {
				JsonDict token = (JsonDict) message.obj;
				// Once a replacement bed has an update response stored, loadBedInfo skips the
				// upload branch.
				getArguments().putParcelable(
						"sleepZUpdate", token);
			}
			else {
				if (message.arg1 == 444)
					finishWizard();
			}
			break;
		}
	}
}
