/*
 * Collects a bed name and two yes/no answers about sharing the bed with someone and with a pet,
 * and keeps them on a bedtime routine object. onPause saves the station, the name and the routine
 * into the fragment arguments, and onResume restores them, so a routine is fetched with FetchTask
 * only when none was saved. The fetch result arrives in onMessage. Saving validates the fields and
 * starts IoTRoutineSetup with the shared message handler. Outside the wizard, onStop saves
 * automatically whenever the fields are valid.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.telnonex.actrack.ActrackClientBase;
import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.tasks.FetchTask;
import com.telnonex.applications.serenity.tasks.IoTRoutineSetup;
import com.telnonex.reminder.ChangeType;
import com.telnonex.smartbed.flan.FLANManager;
import com.telnonex.smartbed.flan.dao.Sensor;
import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.support.JsonDict;

public class BedTypeAndProfile extends ScreenWizardBase implements RadioGroup.OnCheckedChangeListener, FragmentMessageHandler.MessageListener
{
	private EditText nameInput;
	private RadioGroup someoneRadios;
	private RadioGroup petRadios;

	private ActrackClientBase.IoTRoutine routine;
	private Station station;

	/**
	 * These start empty and at -1, and are passed as they stand to IoTRoutineSetup in
	 * onSetupComplete.
	 */
	private ActrackClientBase.IoTMattressBrand[] brands = new ActrackClientBase.IoTMattressBrand[0];
	private int selectedBrand = -1;
	private int selectedSize = -1;

	public BedTypeAndProfile()
	{
		super( WizardScreen.BED_TYPE_AND_PROFILE );
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		super.onCreateView( inflater, container, savedInstanceState );
		View view = inflateScreen( inflater, container, AppResources.Layouts.bed_type_and_profile );
		nameInput = view.findViewById( AppResources.Ids.bed_name_input );
		someoneRadios = view.findViewById( AppResources.Ids.share_with_someone_group );
		someoneRadios.setOnCheckedChangeListener( this );
		petRadios = view.findViewById( AppResources.Ids.share_with_pet_group );
		petRadios.setOnCheckedChangeListener( this );

		// Runs on every view creation, before any field has been filled.
		AppPrefs.setAccountNormal( true );
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		getActivity().setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
		// A station saved by onPause takes priority; otherwise getOrCreateStation supplies one.
		if( (station = getArguments().getParcelable( "station" )) == null ) {
			station = getOrCreateStation();
		}
		// A routine saved by onPause avoids a second fetch; the FetchTask result comes back
		// through onMessage.
		JsonDict json = getArguments().getParcelable( "routineJson" );
		if( json != null ) {
			routine = new ActrackClientBase.IoTRoutine( json );
			showLogDialog();
		}
		else {
			FetchTask task = new FetchTask( this, SetupScreen.GET_BEDTIME_ROUTINE, getMessageHandler() );
			task.execute();
		}
		// The name comes from the text saved by onPause first, then from a non-blank station name,
		// then from the default string.
		if( getArguments().getString( "bedName" ) != null ) {
			nameInput.setText( getArguments().getString( "bedName" ) );
		} else if( !CommonUtils.isBlank( station.getName() ) ) {
			nameInput.setText( station.getName() );
		} else {
			nameInput.setText( AppResources.Strings.default_bed_name );
		}
	}

	/**
	 * A null answer leaves its radio group unchanged. RadioGroup.check notifies onCheckedChanged
	 * when the selection changes, so restoring values can set routine.action to UPDATE.
	 */
	private void showLogDialog()
	{
		if( routine.shareWithSomeone != null )
		{
			if( routine.shareWithSomeone ) {
				someoneRadios.check( AppResources.Ids.share_with_someone_yes );
			} else {
				someoneRadios.check( AppResources.Ids.share_with_someone_no );
			}
		}
		if( routine.shareWithPet != null )
		{
			if( routine.shareWithPet ) {
				petRadios.check( AppResources.Ids.share_with_pet_yes );
			} else {
				petRadios.check( AppResources.Ids.share_with_pet_no );
			}
		}
	}

	@Override
	public void onPause()
	{
		getArguments().putParcelable( "station", station );
		getArguments().putString( "bedName", nameInput.getText().toString() );
		// The routine is saved only once it has been loaded; before that, onResume fetches again.
		if( routine != null ) {
			getArguments().putParcelable( "routineJson", routine.toDict() );
		}
		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Outside the wizard, leaving the screen with valid fields saves without a button press.
		boolean complete = unregisterWifiReceiver();
		if( complete && !isInWizard() ) {
			onSetupComplete();
		}
		if( !isInWizard() && complete ) {
			// This branch is reached only when complete is true, so the flag is recorded as not
			// empty.
			AppPrefs.setBedNameEmpty( !complete );
		}
	}

	@Override
	public boolean isComplete()
	{
		if( super.isComplete() ) {
			return true;
		}
		// getInt returns 0 for a missing key, so the screen counts as complete unless
		// sensorsDetected is exactly 2.
		return getArguments().getInt( "sensorsDetected" ) != 2;
	}

	/**
	 * Validation: in the wizard, the trimmed name must be non-empty and both groups answered;
	 * outside it, only the name counts, so a name of "  " fails in both cases.
	 */
	private boolean unregisterWifiReceiver()
	{
		if( isInWizard() ) {
			return nameInput.getText().toString().trim().length() != 0 &&
				someoneRadios.getCheckedRadioButtonId() != -1 && petRadios.getCheckedRadioButtonId() != -1;
		}
		else return nameInput.getText().toString().trim().length() != 0;
	}

	private void onSetupComplete()
	{
		// When the mode flags refuse, nothing is sent and the screen does not advance.
		if( !ModeFlags.isAllowed() ) {
			return;
		}

		String name = nameInput.getText().toString().trim();
		new IoTRoutineSetup( this,
			station,
			SetupScreen.PROCESSOR_SET_NAME_AND_SIZE,
			selectedSize,
			selectedBrand, brands,
			name,
			routine,
			getMessageHandler() ).execute();
	}

	@Override
	public void onCheckedChanged( RadioGroup group, int checkedId )
	{
		// Choices made before the routine arrives are ignored here, but onMessage replays them
		// once it arrives.
		if( routine == null ) {
			return;
		}
		if( group.getId() == AppResources.Ids.share_with_someone_group )
		{
			if( checkedId == AppResources.Ids.share_with_someone_yes ) {
				routine.shareWithSomeone = true;
				routine.action = ChangeType.UPDATE;
			}
			else if( checkedId == AppResources.Ids.share_with_someone_no ) {
				routine.shareWithSomeone = false;
				routine.action = ChangeType.UPDATE;
			}
		}
		else if( (group).getId() == AppResources.Ids.share_with_pet_group )
		{
			if( checkedId == AppResources.Ids.share_with_pet_yes ) {
				routine.shareWithPet = true;
				routine.action = ChangeType.UPDATE;
			}
			else if( checkedId == AppResources.Ids.share_with_pet_no ) {
				routine.shareWithPet = false;
				routine.action = ChangeType.UPDATE;
			}
		}
	}

	private void checkSensorsAndContinue()
	{
		FLANManager.FSPInformation info = getArguments().getParcelable( "fspinfo" );
		if( info != null && info.getNumConnectedSensors() == 2 )
		{
			// && binds tighter than ||, so this reads hasBothSidesNamed() || (!SKIP_ACTIVATION &&
			// !SKIP_WELCOME). Only with two sensors connected and neither condition true does the
			// wizard get ONE_USER_EXISTS before advancing.
			if( hasBothSidesNamed() || !AppConfig.SKIP_ACTIVATION && !AppConfig.SKIP_WELCOME ) {
				advanceScreen();
				return;
			}
			wizardState.handleAction( IntroScreenFlow.FlowAction.ONE_USER_EXISTS );
			advanceScreen();
		}
		else advanceScreen();
	}

	private boolean hasBothSidesNamed()
	{
		// If several sensors share a side, the last one in the list wins. Both sides must exist
		// and have non-blank display names.
		Sensor left = null, right = null;
		Station station = getOrCreateStation();
		for( Sensor sensor : station.getSensorList() ) {
			if( sensor.getPositionEnum() == Sensor.SensorLocation.LOC_RIGHT ) {
				right = sensor;
			}
			if( sensor.getPositionEnum() == Sensor.SensorLocation.LOC_LEFT ) {
				left = sensor;
			}
		}
		boolean rightNamed = right != null && !CommonUtils.isBlank( right.getDisplayName() );
		boolean leftNamed = left != null && !CommonUtils.isBlank( left.getDisplayName() );
		return rightNamed && leftNamed;
	}

	@Override
	public void saveNextScreen()
	{
		if( nameInput.getText().toString().trim().length() == 0 && isInWizard() ) {
			// The field error is set only in the wizard, but the toast below is shown for any
			// invalid input.
			nameInput.setError( getString( AppResources.Strings.bed_name_required ) );
		}
		if( !unregisterWifiReceiver() ) {
			Toast.makeText( getHostActivity(), AppResources.Strings.complete_all_fields, Toast.LENGTH_SHORT ).show();
		}
		else {
			onSetupComplete();
		}
	}

	@Override
	public void onMessage( Message msg )
	{
		// Only messages with arg1 222 are handled; all others are ignored.
		if( msg.arg1 == 222 )
		{
			switch( msg.what )
			{
				case 2016:
					// Only the first routine in the array is used.
					routine = ((ActrackClientBase.IoTRoutine[]) msg.obj)[0];
					// Any answers the user gave before the fetch are copied onto the routine
					// first. Groups still unanswered pass -1 and change nothing, so showLogDialog
					// then fills them from the fetched values.
					onCheckedChanged( someoneRadios, someoneRadios.getCheckedRadioButtonId() );
					onCheckedChanged( petRadios, petRadios.getCheckedRadioButtonId() );
					showLogDialog();
					break;
				case 2046:
					// Message 2046 leads on only inside the wizard; outside it, nothing happens.
					if( isInWizard() ) {
						checkSensorsAndContinue();
					}
					break;
			}
		}
	}
}
