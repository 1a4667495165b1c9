package com.telnonex.applications.serenity.screens;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.ThemedWizardActivity;
import com.telnonex.applications.serenity.tasks.StationStatusTask;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.smartbed.flan.BarcodeParserSleepZ;
import com.telnonex.smartbed.flan.BarcodeParserTMonitor;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.smartbed.flan.dao.Station.StationType;
import com.telnonex.support.JsonDict;

import java.util.List;

/**
 * Lets the user pick an existing bed to reprovision, or start a new bed setup.
 */
public class SettingsReprovision extends ScreenFragment implements FragmentMessageHandler.MessageListener {
	/**
	 * Children are the layout's new-bed button, the optional redeem-invitation button, then one button per station;
	 * onClick tells them apart by tag.
	 */
	private RadioGroup radioGroup;
	
	//Kept so onMessage() can get the selected station.
	private StationStatusTask reprovisionTask;
	private boolean earlyOut; //true if setup was abandoned for early out.

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initScreen();

		View rootView = inflateScreen(inflater, container, Layouts.settings_reprovision);
		View view = rootView.findViewById(Ids.next_button);
		radioGroup = (RadioGroup)rootView.findViewById(Ids.station_radio_group);
		TextView status = (TextView)rootView.findViewById(Ids.status_text);
		
		// getArguments() must be non-null here. The key is matched literally, and it defaults to
		// false when absent.
		earlyOut = getArguments().getBoolean("setup was abandoned for early out", false);
		
		//Offer the 'redeem invitation' option.
		if (AppConfig.SKIP_ACTIVATION || AppConfig.SKIP_WELCOME) {
			// This is added before the stations, after the layout's new-bed button (child 0, checked by
			// default). The "secondUser" tag is what onClick matches on.
			RadioButton rb = (RadioButton)View.inflate(getHostActivity(), Layouts.reprovision_radio_button, null);
			radioGroup.addView(rb);
			rb.setText(getString(Strings.redeem_invitation));
			rb.setTag("secondUser");
		}
		
		// get the list of devices
		List<Station> stations = FSPDatabase.getInstance().getStationsByType(StationType.SLEEPZ);
		// SleepZ stations are listed before TMonitor stations.
		stations.addAll(FSPDatabase.getInstance().getStationsByType(StationType.TMONITOR));
		if (stations.size() > 0)
			status.setText(getString(Strings.reprovision_choose_bed));
		else
			status.setText(getString(Strings.reprovision_no_beds));

		// list the devices with suitable labels
		for (Station station : stations) {
			RadioButton rb = (RadioButton)View.inflate(getHostActivity(), Layouts.reprovision_radio_button, null);
			radioGroup.addView(rb);
			rb.setText("\"" + station.getName() + "\"");
			// The Station itself is the tag; onClick casts it back and hands it to
			// StationStatusTask.
			rb.setTag(station);
		}
		
		// check the top item
		((RadioButton)radioGroup.getChildAt(0)).setChecked(true);
		
		view.setEnabled(true);
		view.setOnClickListener(this);

		// The flow is reset each time this view is created.
		ScreenFlowManager.reset();

		return rootView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == Ids.next_button) {
			// was a device selected
			RadioButton checked = null;
			// Only RadioButton children count. If more than one reports checked, the last one
			// wins.
			for (int index = 0; index < radioGroup.getChildCount(); index++) {
				View button = radioGroup.getChildAt(index);
				if (button instanceof RadioButton && ((RadioButton)button).isChecked())
					checked = (RadioButton)button;
			}
			// Tag order matters: the "secondUser" string first, then a Station. Any other tag, a
			// null tag or no selection at all falls through to new bed setup.
			if (checked != null && "secondUser".equals(checked.getTag())) {
				//Redeem an invitation.
				ThemedWizardActivity.startWithArgs(getHostActivity(), WizardScreen.REDEEM_INVITE, null);				
			} else if (checked != null && checked.getTag() != null && checked.getTag() instanceof Station) {
				// reprovision the selected station
				reprovisionTask = new StationStatusTask(this, (Station)checked.getTag(), getMessageHandler());
				// The task keeps the station; onMessage reads it back through
				// reprovisionTask.getStation().
				reprovisionTask.execute();
			} else {				
				// new bed setup
				AppPrefs.setAybInfo(null);
				// SKIP_ACTIVATION takes precedence over SKIP_WELCOME. With neither flag set,
				// earlyOut is ignored and setup always starts at BED_SIZE.
				if (AppConfig.SKIP_ACTIVATION) {
					WizardScreen screen = earlyOut ? WizardScreen.EARLY_OUT : WizardScreen.NEW_BED_PERMISSIONS_OVERVIEW;
					Bundle args = new Bundle();
					// startingNewBedSetup is set only on the normal path, never when going to
					// EARLY_OUT.
					if (!earlyOut)
						args.putBoolean("startingNewBedSetup", true);
					ThemedWizardActivity.startWithArgs(getHostActivity(), screen, args);
				} else if (AppConfig.SKIP_WELCOME) {
					WizardScreen screen = earlyOut ? WizardScreen.EARLY_OUT : WizardScreen.BED_SIZE;
					ThemedWizardActivity.startWithArgs(getHostActivity(), screen, null);
				} else {
					ThemedWizardActivity.startWithArgs(getHostActivity(), WizardScreen.BED_SIZE, null);
				}
			}
		}
		else
			super.onClick(v);
	}
	
	@Override
	protected int getInitialIndex() {
		return Strings.reprovision_title;
	}
	
	// =========================== MessageListener interface ==========================
	@Override
	public void onMessage(Message msg) {
		// Only this what/arg1 pair is handled and all others are ignored. It relies on onClick
		// having created reprovisionTask, and msg.obj must be a JsonDict.
		if (msg.what == 2012 && msg.arg1 == 222) {
			JsonDict sleepzCreateResponse = (JsonDict)msg.obj;
			Bundle args = new Bundle();
			Station station = reprovisionTask.getStation();
			args.putParcelable("station", station);
			args.putParcelable("sleepZCreate", sleepzCreateResponse);
			args.putBoolean("sleepZReplacementBed", true);

			// This runs before any of the three launches below, including the barcode-scanner one.
			requestScanPermissions();
			
			//Work out from the serial number whether it's a TMonitor or a SleepZ.
			String serial = station.getBarcode();
			// The TMonitor parser is tried first and the SleepZ parser second; any exception moves
			// on to the next option. If both fail, the scanner gets the same args but without
			// "sleepZSerial".
			try {
				args.putParcelable("sleepZSerial", BarcodeParserTMonitor.parse(serial));
				ThemedWizardActivity.startWithArgs(getHostActivity(), WizardScreen.BED_INSTALL_OVERVIEW_ANDROID, args);
			} catch (Exception mae) {
				try {
					args.putParcelable("sleepZSerial", BarcodeParserSleepZ.parse(serial));
					ThemedWizardActivity.startWithArgs(getHostActivity(), WizardScreen.BED_INSTALL_OVERVIEW_ANDROID, args);
				} catch (Exception ex) {
					//Can't tell what it is from serial, so launch barcode scanner.
					ThemedWizardActivity.startWithArgs(getHostActivity(), WizardScreen.SCAN_BARCODE_PREPARE, args);
				}
			}
		}
	}
}
