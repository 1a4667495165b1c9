/*
 * Shows the sensor placement images for the bed described by the "aybInfo" argument JSON, then
 * either advances the wizard or, in hardware-check mode, completes setup. The foundation size,
 * adjustable-base flag and unsync flag are turned into a BedType, which picks the typed-array
 * resource the list adapter loads. In hardware-check mode, continue opens a dialog that cannot be
 * cancelled. Its button stores aybInfo in AppPrefs, starts a StationUploadTask from that stored
 * copy, starts a StationStatus task and finishes the wizard. Messages with code 2039 reaching
 * onMessage either clear the stored bed info or finish the wizard.
 */
package com.telnonex.applications.serenity.screens.bed_setup_screens;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.FragmentMessageHandler.MessageListener;
import com.telnonex.applications.serenity.screens.ScreenFragment.BedType;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.IntroScreenFlow.FlowAction;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.intro_screens.MattressSize;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.applications.serenity.tasks.StationStatus;
import com.telnonex.applications.serenity.tasks.StationUploadTask;
import com.telnonex.applications.serenity.widgets.holder.ListAdapter;
import com.telnonex.smartbed.flan.BarcodeParserSleepZ;
import com.telnonex.smartbed.flan.BarcodeParserTMonitor;
import com.telnonex.smartbed.flan.FLANManager;
import com.telnonex.support.JsonDict;

public class SensorPlacementCheck extends ScreenWizardBase implements MessageListener
{
	public SensorPlacementCheck()
	{
		super(WizardScreen.SENSOR_PLACEMENT_CHECK);
	}

	@Override
	public View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container,
			android.os.Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View layout = inflateScreen(inflater, container, AppResources.Layouts.screen_sensor_placement_check);

		RecyclerView recyclerView = (RecyclerView) layout.findViewById(AppResources.Ids.recycler_view);
		// The list's size does not change with its content, so RecyclerView can skip relayout when
		// items change.
		recyclerView.setHasFixedSize(true);

		// aybInfo must be present. Missing keys fall back to size code 3, a fixed base and a
		// synced layout.
		JsonDict args = JsonDict.parse(getArguments().getString("aybInfo"));
		int foundationSize = args.getInt("foundationSize", 3);
		boolean isAdjustableBase = args.getBoolean("isAdjustableBase", false);
		boolean isUnsync = args.getBoolean("isUnsync", false);

		ListAdapter listAdapter = new ListAdapter(false, AppResources.Layouts.sensor_placement_item, this,
				this);
		// MattressSize.fromCode turns the numeric size into an enum, and mapBedType combines it
		// with the two flags into the BedType that getBedImages switches on.
		TypedArray images = getBedImages(mapBedType(MattressSize.fromCode(foundationSize),
				isAdjustableBase, isUnsync));
		listAdapter.loadItems(images);
		// A TypedArray must be recycled once read and cannot be used afterwards, so loadItems has
		// to take everything it needs from it before this line.
		images.recycle();

		recyclerView.setAdapter(listAdapter);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		return layout;
	}

	@Override
	public void onClick(View view)
	{
		if (view.getId() == AppResources.Ids.continue_button)
		{
			// Hardware-check mode ends the wizard through the dialog instead of moving to another
			// screen.
			if (getMode() == IntroScreenFlow.FlowMode.HARDWARE_CHECK)
			{
				showLogDialog();
			}
			else
			{
				// As on every screen here, the action goes to wizardState before advanceScreen so
				// the flow moves on from the updated state.
				wizardState.handleAction(FlowAction.CONTINUE_VERIFIED);
				advanceScreen();
			}
		}
		else
			super.onClick(view);
	}

	/**
	 * Each BedType case loads its own image array resource, and the caller must recycle the
	 * returned TypedArray.
	 */
	private TypedArray getBedImages(BedType bedType)
	{
		Resources r = getResources();

		switch (bedType)
		{
			case FIXED_TWIN:
				return r.obtainTypedArray(AppResources.ArrayIds.fixed_twin_images);
			case FIXED_FULL:
				return r.obtainTypedArray(AppResources.ArrayIds.fixed_full_images);
			case FIXED_QUEEN:
				return r.obtainTypedArray(AppResources.ArrayIds.fixed_queen_images);
			case FIXED_KING:
				return r.obtainTypedArray(AppResources.ArrayIds.fixed_king_images);
			case ADJUSTABLE_TWIN:
				return r.obtainTypedArray(AppResources.ArrayIds.adjustable_twin_images);
			case ADJUSTABLE_FULL:
				return r.obtainTypedArray(AppResources.ArrayIds.adjustable_full_images);
			case ADJUSTABLE_QUEEN:
				return r.obtainTypedArray(AppResources.ArrayIds.adjustable_queen_images);
			case ADJUSTABLE_KING_1_BASE:
				return r.obtainTypedArray(AppResources.ArrayIds.adjustable_king_one_base_images);
			case ADJUSTABLE_KING_2_BASE_SYNC:
				return r.obtainTypedArray(AppResources.ArrayIds.adjustable_king_two_base_sync_images);
			case ADJUSTABLE_KING_2_BASE_UNSYNC:
				return r.obtainTypedArray(AppResources.ArrayIds.adjustable_king_two_base_unsync_images);
		}

		// Any BedType that matches no case above falls back to the adjustable queen images, so a
		// TypedArray is returned for every input.
		return r.obtainTypedArray(AppResources.ArrayIds.adjustable_queen_images);
	}

	private void showLogDialog()
	{

		// Because the dialog cannot be cancelled, its single button is the only way out, and
		// pressing it runs the whole completion sequence.
		createDialogBuilder().setTitle(AppResources.Strings.sensor_check_dialog_title).setMessage(AppResources.Strings.sensor_check_dialog_message)
				.setNegativeButton(AppResources.Strings.sensor_check_dialog_button,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int id)
							{
								unregisterWifiReceiver();
							}
						}).setCancelable(false).show();

	}

	private void unregisterWifiReceiver()
	{
		// Here a missing foundation size defaults to 0, not the 3 used in onCreateView, so a
		// missing key never matches the size-5 branch below.
		JsonDict args = JsonDict.parse(getArguments().getString("aybInfo"));
		int bedSize = args.getInt("foundationSize", 0);
		// Must run before onSetupComplete, which reads the bed settings back from AppPrefs rather
		// than from the fragment arguments.
		AppPrefs.setAybInfo(getArguments().getString("aybInfo"));
		onSetupComplete();

		// Only a foundation size of 5 passes the stored unsync flag on
		if (bedSize == 5) {
			// For example, foundationSize 5 with isUnsync true passes true, while foundationSize 3
			// with isUnsync true still passes false.
			new StationStatus(this, getOrCreateStation(), screen.eventTag,
					args.getBoolean("isUnsync", false))
					.prepare()
					.execute();
		}
		else {
			new StationStatus(this, getOrCreateStation(), screen.eventTag, false).prepare()
					.execute();
		}

		// The wizard is finished straight after the status task is started, without waiting for it
		// or for the upload task.
		finishWizard();
	}

	private void onSetupComplete()
	{
		if (getArguments().getString("aybInfo") != null)
		{
			restoreStationSettings();
		}

		// The "fspinfo" parcelable is optional, so fspMac stays null when it is absent.
		FLANManager.FSPInformation fspInfo = getArguments().getParcelable("fspinfo");
		String fspMac = fspInfo!=null ? fspInfo.macAddress : null;
		String fspSerial = getArguments().getString("barcode");

		String tmonitorSerialNumberOrBarcode = "";

		// An exception from the TMonitor parser switches to the SleepZ parser. A null TMonitor
		// parser leaves the serial as the empty string without trying SleepZ. If neither parser
		// yields a value, the upload gets "".
		try
		{
			BarcodeParserTMonitor genericDeprecated = getTMonitorParser();
			if(genericDeprecated!=null)
				tmonitorSerialNumberOrBarcode = genericDeprecated.skuSerial;
		}
		catch(Exception ex)
		{
			BarcodeParserSleepZ sleepZParser = getSleepZParser();
			if(sleepZParser != null)
				tmonitorSerialNumberOrBarcode = sleepZParser.skuSerial;
		}

		// Reads the copy unregisterWifiReceiver just saved. Each missing key defaults to false, 0
		// or "" before being passed to the upload task.
		JsonDict args = JsonDict.parse(AppPrefs.getAybInfo());
		boolean isAdjustableBase = args.getBoolean("isAdjustableBase", false);
		boolean isUnsync = args.getBoolean("isUnsync", false);
		boolean isTandemRight = args.getBoolean("hasMotorsReversed", false);
		int mattressConfig = args.getInt("mattressConfig", 0);
		int  bedSize= args.getInt("foundationSize", 0);
		String remoteControl = args.getString("remoteSerialNumber", "");

		new StationUploadTask(this, getOrCreateStation(), getOrCreateStation().getName(), tmonitorSerialNumberOrBarcode, fspMac, fspSerial,
				isAdjustableBase, isUnsync, isTandemRight, mattressConfig, bedSize, remoteControl, getMessageHandler())
		{
			// When the user presses the upload task's dialog button, the wizard finishes.
			@Override
			protected DialogInterface.OnClickListener getDialogListener()
			{
				return new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						finishWizard();
					}
				};
			}
		}.execute();
	}

	@Override
	public void onMessage(Message msg)
	{
		if(msg.what == 2039)
		{
			// For arg1 222, the bed info is dropped from both AppPrefs and the arguments, and
			// msg.obj is kept as "sleepZUpdate". The cast requires msg.obj to be a JsonDict.
			if(msg.arg1 == 222)
			{
				AppPrefs.setAybInfo(null);
				getArguments().remove("aybInfo");
				getArguments().putParcelable("sleepZUpdate", (JsonDict)msg.obj);
			}
			else if (msg.arg1 == 444)
			{
				finishWizard();
			}
		}
	}

	@Override
	public boolean isComplete()
	{
		// The screen has no input to validate, so it always reports itself complete.
		return true;
	}
}
