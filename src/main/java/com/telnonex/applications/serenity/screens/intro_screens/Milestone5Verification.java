/*
 * Shows stage 5 of the setup wizard. When the user moves on, it saves the bed-base info from the
 * arguments, uploads the station record and starts a background status check, then picks the next
 * screen by sensor count. onCreateView must run before saveNextScreen, because it reads
 * sensorsDetected and parses aybInfo from the fragment arguments. uploadStation gathers serials
 * and the base settings, and it reads those settings back from AppPrefs after saveNextScreen has
 * stored them. onMessage reacts to messages from the handler by clearing the stored info or
 * stepping back.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.chart.StageHighlighter;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.tasks.StationStatus;
import com.telnonex.applications.serenity.tasks.StationUploadTask;
import com.telnonex.smartbed.flan.BarcodeParserSleepZ;
import com.telnonex.smartbed.flan.BarcodeParserTMonitor;
import com.telnonex.smartbed.flan.FLANManager;
import com.telnonex.support.JsonDict;

/**
 *<p><b>Description:</b> Screen for the 5th stage of the intro/setup flows
 *</p>
 *<p><b>Extends:</b> {@link com.telnonex.applications.serenity.screens.ScreenWizardBase}</p>
 */
public class Milestone5Verification extends ScreenWizardBase implements
                                                          FragmentMessageHandler.MessageListener
{
	private int sensorsDetected;
	private int foundationSize;
	private JsonDict aybInfo;

	/**
	 * Highlights stage 5 of the progress chart; it is created in onCreateView, so onPause and
	 * onStop rely on the view having been built first.
	 */
	private StageHighlighter highlighter;

	public Milestone5Verification()
	{
		super(WizardScreen.MILESTONE_5_VERIFICATION);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		final View rootView = inflateScreen(inflater, container, AppResources.Layouts.milestone5Verification);
		highlighter = new StageHighlighter(getHostActivity(), rootView, 5);
		highlighter.refresh();

		sensorsDetected = getArguments().getInt("sensorsDetected");
		aybInfo = JsonDict.parse(getArguments().getString("aybInfo"));
		// The size defaults to 0 when the key is missing, so the later check for 5 then fails.
		foundationSize = aybInfo.getInt("foundationSize", 0);

		return rootView;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		highlighter.cancelAnimation();
	}
	

	@Override
	public void onStop()
	{
		super.onStop();
		highlighter.cancelPendingAnimation();
	}

	@Override
	public void saveNextScreen()
	{
		// AYB Data
		AppPrefs.setAybInfo(getArguments().getString("aybInfo"));
		// This must follow the AppPrefs save above, because uploadStation reads the base settings
		// back from AppPrefs rather than from the arguments.
		uploadStation();

		// unsync flag from the AYB info
		boolean unsync = aybInfo.getBoolean("isUnsync", false);
		
		// Only a foundation size of exactly 5 passes the stored unsync flag to the status check;
		// any other size, including the default 0, passes false.
		boolean ayb = foundationSize == 5;
		if (ayb)
		{
			new StationStatus(this, getOrCreateStation(), screen.eventTag,
							  unsync, getMessageHandler()).suppressDialog().runInBackground().execute();
		}
		else
		{
			new StationStatus(this, getOrCreateStation(), screen.eventTag,
							  false, getMessageHandler()).suppressDialog().runInBackground().execute();
		}
		
		// Exactly two sensors leads to the choose-side path; any other count, including 0 or 1,
		// goes straight to bed type.
		if (sensorsDetected == 2)
		{
			// Two sensors
			wizardState.handleAction(IntroScreenFlow.FlowAction.TWO_SENSORS_CHOOSE_SIDE);
			
			advanceScreen();
		}
		else
		{
			// One sensor
			wizardState.handleAction(IntroScreenFlow.FlowAction.ONE_SENSOR_STRAIGHT_TO_BED_TYPE);
			
			advanceScreen();
		}
	}

	@Override
	protected void fillAnalyticsParams()
	{
		super.fillAnalyticsParams();
		analyticsParams.put(getString(AppResources.Strings.analyticsScreenKey),
							getString(AppResources.Strings.milestone5ScreenName));
	}

	private void uploadStation()
	{
		// Station settings are restored only when base info was passed in the arguments; onMessage
		// can remove that key.
		if(getArguments().getString("aybInfo") != null)
			restoreStationSettings();	
		
		// This stays empty outside hardware-check mode, so only that mode sends the station
		// barcode as the upper serial.
		String upperSerial = "";
		
		// upper serial is only used during the hardware check
		if(getMode() == IntroScreenFlow.FlowMode.HARDWARE_CHECK)
			upperSerial = getOrCreateStation().getBarcode();
		
		FLANManager.FSPInformation info = getArguments().getParcelable("fspinfo");
		// lowerSerial is null, not empty, when no FSP info was passed.
		String lowerSerial = info == null ? null : info.macAddress;
		String barcode     = getArguments().getString("barcode");

		String remoteSerial = "";
		
		// The SleepZ parser is tried only if getting the TMonitor parser throws; a null TMonitor
		// parser leaves remoteSerial empty without trying SleepZ.
		try
		{
			BarcodeParserTMonitor parser = getTMonitorParser();
			if(parser != null) remoteSerial = parser.skuSerial;
		}
		catch (Exception e)
		{
			BarcodeParserSleepZ zParser = getSleepZParser();
			if(zParser != null) remoteSerial = zParser.skuSerial;
		}
		
		// The flags are read back from the prefs just saved; each missing key falls back to false
		// or 0, and the remote serial falls back to an empty string.
		JsonDict info2 = JsonDict.parse(AppPrefs.getAybInfo());

		boolean isAdjustableBase = info2.getBoolean("isAdjustableBase", false);
		boolean isUnsync		   = info2.getBoolean("isUnsync", false);
		boolean hasMotorsReversed  = info2.getBoolean("hasMotorsReversed", false);
		
		int mattressConfig = info2.getInt("mattressConfig", 0);
		int foundationSize = info2.getInt("foundationSize", 0);
		String remoteSerialNumber = info2.getString("remoteSerialNumber", "");

		// An anonymous subclass makes the task's dialog button send the user back one screen.
		new StationUploadTask(this, getOrCreateStation(), upperSerial, remoteSerial,
							  lowerSerial, barcode, isAdjustableBase, isUnsync, hasMotorsReversed,
							  mattressConfig, foundationSize, remoteSerialNumber, getMessageHandler())
		{
			@Override
			protected DialogInterface.OnClickListener getDialogListener()
			{
				return new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						goBack();
					}
				};
			}
		}.execute();
	}


	@Override
	public void onMessage(Message m)
	{
		// Only code 2039 with arg1 222 or 444 is handled; everything else is ignored. For 222 the
		// saved base info is cleared from both prefs and arguments, and the message object is kept
		// under "sleepZUpdate"; for 444 the screen steps back.
		if (m.what == 2039)
		{
			if (m.arg1 == 222)
			{
				AppPrefs.setAybInfo(null);
				getArguments().remove("aybInfo");
				getArguments().putParcelable("sleepZUpdate", (JsonDict) m.obj);
			}
			else if (m.arg1 == 444)
			{
				goBack();
			}
		}
	}
	

	@Override
	public boolean isComplete()
	{
		return true;
	}
}
