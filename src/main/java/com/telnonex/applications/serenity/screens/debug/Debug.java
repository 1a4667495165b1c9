/*
 * Builds the debug menu on top of SettingsScreen. buildItems lists string resource IDs, and
 * onItemSelected matches the chosen ID to open a sub-screen, start an activity, change a
 * preference or show a dialog. Many entries chain AlertDialogs whose Back buttons call the method
 * that built the previous dialog, so moving back rebuilds that dialog from current data. Server
 * calls run in ErrorDialogTask subclasses, where doWork makes the request and onSuccess acts on
 * it. The send-files menu copies or zips local data into the cache directory and hands it to
 * CommonUtils.sendEmail, and onMessage turns messages carrying specific codes into dialogs.
 */
package com.telnonex.applications.serenity.screens.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.telnonex.actrack.ActrackClientBase;
import com.telnonex.actrack.CloudApiClient;
import com.telnonex.actrack.QIconCache;
import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.AppUtils;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.ForegroundServiceManager;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.Main;
import com.telnonex.applications.serenity.ThemedWizardActivity;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.WizardActivity;
import com.telnonex.applications.serenity.chart.ZoneHelper;
import com.telnonex.applications.serenity.connectedapps.HealthConnectSync;
import com.telnonex.applications.serenity.screens.AssetEaselScreen;
import com.telnonex.applications.serenity.screens.MilestonesDebug;
import com.telnonex.applications.serenity.screens.RecordingSummary;
import com.telnonex.applications.serenity.screens.SettingsScreen;
import com.telnonex.applications.serenity.screens.ThemePicker;
import com.telnonex.applications.serenity.screens.VectorEaselScreen;
import com.telnonex.applications.serenity.screens.Webview;
import com.telnonex.applications.serenity.screens.debug.graphs.DebugGraphOptions;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.applications.serenity.tasks.AlarmRingtoneTask;
import com.telnonex.applications.serenity.tasks.ErrorDialogTask;
import com.telnonex.permission.AppPermission;
import com.telnonex.smartbed.flan.FPABedValidation;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Alarm;
import com.telnonex.smartbed.flan.file.storage.FileStorage;

import java.io.EOFException;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLException;

public class Debug extends SettingsScreen implements View.OnClickListener, FragmentMessageHandler.MessageListener {

	/**
	 * Each entry is {string resource ID, 0}, and that ID is also the moduleID that onItemSelected
	 * receives, so a new entry needs a matching branch there. Some entries depend on state read at
	 * build time: the fitness entry appears only when HealthConnectSync.needsInstallPrompt is
	 * true, and the bug-me-not and firmware entries show the enable or disable label according to
	 * the current preference.
	 */
	@Override
	protected void buildItems( List<int[]> list )
	{
		if ( HealthConnectSync.needsInstallPrompt( this.getActivity().getApplicationContext() )) {
			list.add( new int [] { AppResources.Strings.debug_fitness_app, 0 });
		}

		list.add( new int[] { AppResources.Strings.debug_graph_options, 0 } );
        list.add( new int []{ AppResources.Strings.debug_milestones, 0 } );
		list.add( new int[] { AppResources.Strings.debug_jsoniter_test, 0 } );
		list.add( new int[] { AppResources.Strings.debug_coaching_challenges, 0 } );
        list.add( new int[] { AppResources.Strings.debug_wizard, 0 });
		list.add( new int[] { AppResources.Strings.debug_theme_picker, 0 } );
		list.add( new int[] { AppResources.Strings.debug_theming, 0 });
		list.add( new int[] { AppResources.Strings.debug_easel_wizard, 0 } );
        list.add( new int[] { AppResources.Strings.debug_easel_secondary, 0 } );
        list.add( new int[] { AppResources.Strings.debug_easel_primary, 0 } );
        list.add( new int[] { AppResources.Strings.debug_vector_easel, 0 } );
		list.add( new int[] { AppResources.Strings.debug_asset_easel, 0 });
		list.add( new int[] { AppResources.Strings.debug_scan_barcode, 0 });

		list.add( new int[] { AppResources.Strings.debug_send_files, 0 });
		if ( AppPrefs.isBugMeNot() ){
			list.add( new int[] { AppResources.Strings.debug_disable_bug_me_not, 0 });
		} else {
			list.add( new int[] { AppResources.Strings.debug_enable_bug_me_not, 0 });
		}
		list.add( new int[] { AppResources.Strings.debug_recording_summary, 0 } );
		list.add( new int[] { AppResources.Strings.debug_set_locale, 0 } );
		// Listed only when at least one of the two AppConfig flags is set. Selecting it casts the
		// host activity to Main.
		if ( AppConfig.SKIP_ACTIVATION || AppConfig.SKIP_WELCOME )
			list.add( new int[] { AppResources.Strings.debug_request_review, 0 } );
		list.add( new int[] { AppResources.Strings.debug_strict_mode, 0 } );
		list.add( new int[] { AppResources.Strings.debug_notification_channels, 0 } );

		if (!AppPrefs.isFirmwareTestMode()) {
			list.add(new int[]{AppResources.Strings.debug_enable_firmware_test_mode, 0});
		}
		else if (AppPrefs.isFirmwareTestMode()) {
			list.add(new int[]{AppResources.Strings.debug_disable_firmware_test_mode, 0});
		}

		list.add( new int[] { AppResources.Strings.debug_reset_quick_tips, 0 } );

        list.add( new int[] { AppResources.Strings.debug_dump_time_zone_churn, 0 } );

	}

	/**
	 * initScreen and showArrows are set before super.onCreateView builds the view, and the debug
	 * indicator can only be shown once that view exists.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initScreen();
		showArrows = true;
		View view = super.onCreateView(inflater, container, savedInstanceState);
		view.findViewById( AppResources.Ids.debug_indicator ).setVisibility( View.VISIBLE );
		return view;
	};
	
	/**
	 * Dispatches on the resource ID chosen in buildItems. Any ID that matches no branch, including
	 * the base screen's own items, falls through to SettingsScreen.onItemSelected at the end.
	 */
	@Override
	public void onItemSelected( int moduleID )
	{
        if ( moduleID == AppResources.Strings.debug_milestones ) {
            openScreen( new MilestonesDebug() );
		} else if ( moduleID == AppResources.Strings.debug_jsoniter_test ) {
			openScreen( new DebugJsoniterTest() );
        } else if ( moduleID == AppResources.Strings.debug_fitness_app ) {
            openScreen( new DebugFitnessApp() );
        } else if ( moduleID == AppResources.Strings.debug_graph_options ) {
            openScreen( new DebugGraphOptions() );
		}
		else if ( moduleID == AppResources.Strings.debug_coaching_challenges ) {

			// Runs in two stages. The first task fetches the challenge list and stores it with
			// storeResult; onSuccess reads it back. After a pick and a confirm, a second task starts
			// the chosen challenge.
			new ErrorDialogTask<Object>( this ) {
                @Override
				protected Object doWork(Object... args) throws EOFException, UnsupportedEncodingException,
						MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException {
                    List<CloudApiClient.ChallengeInfo> list = getServerClient().getCoachingChallenges( Version.getVersionForServer() );
                    storeResult( list );
					return 200;
				}

				@Override
				public void onSuccess()
				{
					final var challenges = (List<CloudApiClient.ChallengeInfo>) getResult();
					// Labels are built as "challengeID:challengeMessageType" in list order, so the
					// index 'which' from the dialog indexes challenges directly.
					var challengeIds = new String [ challenges.size() ];
					int i = 0;
					for ( var challengeInfo : challenges ) {
						challengeIds[i] = challengeInfo.challengeID + ":" + challengeInfo.challengeMessageType;
						i++;
					}
					Debug.this.createDialogBuilder().setTitle( "CoachingView Challenges" )
					   .setItems( challengeIds, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// A second dialog asks for confirmation before anything is
									// sent to the server. Cancel only closes it.
									Debug.this.createDialogBuilder().setTitle( "Confirm" )
									   .setMessage( "Start challenge\n" + challenges.get( which ).challengeID + "?" )
									   .setNegativeButton("Cancel", null )
									   .setPositiveButton("Start", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int button)
												{
													// The chosen challenge ID is passed to execute and
													// arrives in doWork as strings[0].
													new ErrorDialogTask<String>( Debug.this ) {
														@Override
														protected Object doWork( String... strings ) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException
														{
															getServerClient().startChallenge( Version.getVersionForServer(),  strings[0], AppPrefs.getMyDeviceId() );
															return 200;
														}

														@Override
														public void onSuccess()
														{
															Toast.makeText( Debug.this.getContext(), "Challenge Started", Toast.LENGTH_LONG ).show();
														}
												}.execute( challenges.get( which ).challengeID );
											}
										} ).show();
								}
							} )
					   .setNegativeButton( "Cancel", null )
					   .show();

				}

		}.execute();
        } else if ( moduleID == AppResources.Strings.debug_wizard ) {
			startActivity( new Intent( this.getActivity(), WizardActivity.class ) )        ;
        } else if ( moduleID == AppResources.Strings.debug_theme_picker ) {
			openScreen( new ThemePicker() );
		} else if ( moduleID == AppResources.Strings.debug_theming ) {
			// Writes the debug theme picker preference as true or false. Dismissing the dialog
			// without pressing a button leaves the preference unchanged.
			createDialogBuilder().setTitle( "Debug Theming" )
					.setMessage( "This will turn off certain behavior to allow Debug->Theme picker to be more sticky" )
					.setNegativeButton( "Disable",new DialogInterface.OnClickListener() {
						@Override
						public void onClick( DialogInterface dialogInterface, final int i ) {
							AppPrefs.setUseDebugThemePicker( false );
						}
					} ).setPositiveButton( "Enable",new DialogInterface.OnClickListener() {
						@Override
						public void onClick( DialogInterface dialogInterface, final int i ) {
							AppPrefs.setUseDebugThemePicker( true );
						}
					} )
					.show();
		} else if ( moduleID == AppResources.Strings.debug_easel_secondary ) {
			openScreen( new EaselScreen( 4693 ) );
		} else if ( moduleID == AppResources.Strings.debug_easel_wizard ) {
			ThemedWizardActivity.startWithArgs((Context) this.getActivity(), WizardScreen.EASEL, (Bundle) null);
		} else if ( moduleID == AppResources.Strings.debug_easel_primary ) {
            openScreen( new EaselScreen( 4692 ) );
        } else if ( moduleID == AppResources.Strings.debug_vector_easel ) {
            openScreen( new VectorEaselScreen() );
        } else if ( moduleID == AppResources.Strings.debug_asset_easel ) {
            openScreen( new AssetEaselScreen() );
        } else if ( moduleID == AppResources.Strings.debug_scan_barcode ) {
            // The barcode capture screen is opened only when the host activity reports a camera.
            // Otherwise a toast is shown and nothing opens.
            if ( getHostActivity().hasCamera() ) {
                openScreen( WizardScreen.SCAN_BARCODE_CAPTURE.createScreen() );
            } else {
                Toast.makeText( this.getActivity(), "No scanning camera available", Toast.LENGTH_SHORT ).show();
            }
        } else if ( moduleID == AppResources.Strings.debug_send_files ) {
                // This may request the storage permission instead of showing the file menu (see
                // isSnoreReliefOptIn).
                isSnoreReliefOptIn();
        } else if ( moduleID == AppResources.Strings.debug_disable_bug_me_not ) {
            AppPrefs.setBugMeNot ( false );
			// buildItems picks the enable or disable label from this preference, so the list is
			// refreshed after the preference changes.
			refreshOptionalItems();
        } else if ( moduleID == AppResources.Strings.debug_enable_bug_me_not ) {
            AppPrefs.setBugMeNot ( true );
			refreshOptionalItems();
		} else if ( moduleID == AppResources.Strings.debug_recording_summary ) {
			// Opens the summary over a range from epoch 0 to the current time, with the debug flag
			// set.
			Bundle args = new Bundle();
			args.putLong("RECORDING_START", 0L);
			args.putLong("RECORDING_END", System.currentTimeMillis());
			args.putBoolean("RECORDING_DEBUG", true);
			openScreenWithArgs(new RecordingSummary(), args);
		} else if ( moduleID == AppResources.Strings.debug_set_locale ) {
			// The field starts with the saved locale. Nothing is applied until Ok is pressed.
			final EditText input = new EditText(this.getActivity());
			input.setHint("Locale");
			input.setText(AppPrefs.getSavedLocale());
			createDialogBuilder().setView(input)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									try{
										String newLocale = input.getText().toString();
										// Splits on space, comma or underscore. For example,
										// "en_US" gives ["en","US"] and then Locale("en","US"),
										// and "fr" gives Locale("fr").
										String[] per_element = newLocale.split("[ ,_]");
										Locale loc;
										if (per_element.length == 1) {
											loc = new Locale(per_element[0]);
										} else if (per_element.length == 2) {
											loc = new Locale(per_element[0], per_element[1]);
										} else {
											// Three or more parts reach this branch. Only the
											// first three are used, so "a_b_c_d" drops "d".
											loc = new Locale(per_element[0], per_element[1], per_element[2]);
										}
										// The locale is set both as the JVM default and in the
										// activity's resource configuration. recreate() then
										// rebuilds the activity so its views load strings for the
										// new locale.
										Locale.setDefault(loc);
										Configuration config = Debug.this.getActivity().getResources().getConfiguration();
										config.locale = loc;
										Debug.this.getActivity().getResources().updateConfiguration(config, Debug.this.getActivity().getResources().getDisplayMetrics());
										Debug.this.getActivity().recreate();
									}catch (Exception e ){
										createDialogBuilder().setTitle("Error").setMessage("Unable to set locale: " +e.getMessage() ).setNegativeButton("ok", null).show();
									}
								}
							}
					).setNegativeButton("Cancel", null)
					.show();
		} else if ( moduleID == AppResources.Strings.debug_request_review ) {
			((Main)getActivity()).requestReview();
		} else if ( moduleID == AppResources.Strings.debug_strict_mode ) {
			// The title shows the value read when the dialog opened, not a value read live.
			final boolean enabled = AppPrefs.isStrictModeEnabled();
			createDialogBuilder().setTitle("Strict Mode (".concat((enabled ? "On)" : "Off)")))
					.setMessage("Strict mode will kill the app if it detects leaks. Disabling strict mode will cause app to restart.")
					.setPositiveButton("Enabled", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							AppPrefs.setStrictModeEnabled(true);
						}
					} ).setNegativeButton( "Disable", new DialogInterface.OnClickListener() {
						@Override
						public void onClick( DialogInterface dialogInterface, final int i ) {
							// Disabling acts only if strict mode is currently on. Only then does
							// it clear the preference and recreate the activity. Enabling just
							// stores the preference.
							if (AppPrefs.isStrictModeEnabled()) {
								AppPrefs.setStrictModeEnabled(false);
								Debug.this.getActivity().recreate();
							}
						}
					}).setNeutralButton( "Cancel", null )
					.show();
		} else if ( moduleID == AppResources.Strings.debug_notification_channels ) {
			// Options 0 and 1 open the system settings screen for the channel ID given, so those
			// strings must equal the IDs the channels were created with. Option 2 deletes the
			// channels through ForegroundServiceManager.
			String[] options = { "Edit Quiet Channel","Edit Noisy Channel","Delete all channels" };
			createDialogBuilder().setTitle("O Notifications")
			   .setItems( options, new DialogInterface.OnClickListener() {
						@Override
						public void onClick( DialogInterface dialog, int option )
						{
							switch ( option ) {
								case 0: {
									Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
									intent.putExtra(Settings.EXTRA_CHANNEL_ID, "Sleeptracker Channel");
									intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
									startActivity(intent);
								} break;
								case 1: {
									Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
									intent.putExtra(Settings.EXTRA_CHANNEL_ID, "Slleptracker Noisy Channel");
									intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
									startActivity(intent);
								} break;
								case 2: {
									ForegroundServiceManager.getInstance().deleteChannels();
                                } break;
							}
						}
			} ).setNegativeButton( "Cancel", null  )
			.show();

		} else if ( moduleID == AppResources.Strings.debug_alarms ) {
			// Starts AlarmRingtoneTask (see getDaysBackForSleepLogCoaching).
			getDaysBackForSleepLogCoaching();
		} else if ( moduleID == AppResources.Strings.debug_enable_firmware_test_mode ) {
			AppPrefs.setFirmwareTestMode(true);
			refreshOptionalItems();
		} else if ( moduleID == AppResources.Strings.debug_disable_firmware_test_mode ) {
			AppPrefs.setFirmwareTestMode(false);
			refreshOptionalItems();
		} else if ( moduleID == AppResources.Strings.debug_reset_quick_tips ) {
			// Sets the quick-tips seen flag to false and refreshes the list.
			AppPrefs.setHasSeenQuickTips(false);
			refreshOptionalItems();
		} else if ( moduleID == AppResources.Strings.debug_dump_time_zone_churn) {
            Toast.makeText( this.getActivity(), "Dumping time zone churn, check your logs", Toast.LENGTH_SHORT  ).show();
            // ZoneHelper.dumpTimeZoneChurn runs on a new thread, so the UI thread is not held
            // while it runs. The toast is shown first, on the UI thread.
            new Thread() {
				@Override
				public void run()
				{
                    ZoneHelper.dumpTimeZoneChurn();
				}
			}.start();
        }
		else {
			// IDs not handled on this screen go to the base SettingsScreen.
			super.onItemSelected( moduleID );
		}
	}

	/**
	 * Lists the user account's alarms from FSPDatabase, labelled "tag (alarmId)". The tapped index
	 * is looked up in the same alarms list, so the labels must stay in list order.
	 */
	private void getSetupStatusTimeoutSeconds(){
		final List<Alarm> alarms = FSPDatabase.getInstance().getUserAccount().getAlarms();
		final String[] items = CommonUtils.mapToStrings(new CommonUtils.Stringifier<Alarm>() {
			@Override
			public String asString(Alarm test) {
				return test.getTag() + " (" + test.getAlarmId() + ")";
			}
		}, alarms );
		createDialogBuilder().setTitle( "Alarms" )
		   .setItems( items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialog, final int option )
					{
						// Opens the per-alarm menu for the tapped alarm, then closes this list.
						showAlarmOptions( alarms.get( option ) );
						dialog.dismiss();
					}
		} ).setNegativeButton( "Cancel", null ).show();

	}

	/**
	 * Shows a per-alarm menu. Show Details opens a details dialog whose Back button returns here,
	 * and Delete removes the alarm on the server. The outer Back button rebuilds the alarm list
	 * from the database.
	 */
	private void showAlarmOptions( final Alarm alarm )
	{
		final String[] options = { "Show Details","Delete","Edit" };
		createDialogBuilder().setTitle( alarm.getTag() )
		   .setItems( options, new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialog, final int option )
					{
						switch ( option ) {
							case 0: {
								// Volume is printed with two decimals, for example 0.5 as "0.50".
								// The window is shown in whole minutes by integer division, for
								// example 150 seconds becomes "2 mins".
								final String message = String.format( "Tag:           %s\n" +
																	  "Fire Time:     %s\n" +
																	  "Enabled:       %s\n" +
																	  "Days:          %s\n" +
																	  "Snooze Alert:  %s\n" +
																	  "Snooze:        %s\n" +
																	  "Sound:         %s\n" +
																	  "Volume:        %1.2f\n" +
																	  "Window:        %d mins",
									alarm.getTag(),
									AppUtils.formatTime( alarm.getTimeSinceMidnightSecs(), getHostActivity() ),
									alarm.isEnabled() ? "Yes" : "No",
									CommonUtils.getRepeatDaysText( getHostActivity(), alarm.getDaysMask(), false ),
									alarm.getSnoozeAlert(),
									CommonUtils.formatDuration( (double) alarm.getSnoozeSecs() ),
									alarm.getSound(),
									alarm.getVolume(),
									alarm.getWindowSecs() / 60
		 						);
								createDialogBuilder().setTitle( "Alarm details" )
								   .setMessage( message )
								   .setNegativeButton( "Cancel", null )
								   .setPositiveButton( "Back", new DialogInterface.OnClickListener() {
											@Override
											public void onClick( DialogInterface dialog, int i )
											{
												// Back rebuilds this options menu for the same
												// alarm.
												showAlarmOptions( alarm );

											}
								} ). show();
							} break;

							case 1: {
								// Sends a delete for just this alarm to the server.
								new ErrorDialogTask<Alarm>( Debug.this ) {
									@Override
									protected Object doWork( Alarm... alarms ) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException
									{
										getServerClient().deleteAlarms( Version.getVersionForServer(), new Alarm[]{ alarm }  );
										return 200;
									}

									@Override
									public void onSuccess()
									{
										// After a successful delete, AlarmRingtoneTask is started
										// again.
										getDaysBackForSleepLogCoaching();
									}
								}.execute( alarm );
							} break;
						}
						// Runs after any option, so the options menu always closes once an item is
						// tapped.
						dialog.dismiss();
					}
				} ).setNegativeButton( "Cancel", null ).setPositiveButton( "Back", new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialogInterface, final int i )
					{
						// Back re-reads the alarms from the database, so the list reflects the
						// current state.
						getSetupStatusTimeoutSeconds();

					}
		} )
		.show();
}

	/**
	 * Starts AlarmRingtoneTask and hands it this screen's message handler. The name is used as it
	 * stands.
	 */
	private void getDaysBackForSleepLogCoaching() {
		new AlarmRingtoneTask( this, getMessageHandler() ).execute();
	}



	/**
	 * Opens the send-files menu. Below API 33 it first checks the write-storage permission.
	 */
	private void isSnoreReliefOptIn(){
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ) {
			if ( AppPermission.WRITE_STORAGE.isDenied() ) {
				// Request code 300 is passed to the activity. The method returns without showing
				// the menu, so the user must pick the entry again after granting.
				ActivityCompat.requestPermissions( this.getActivity(), AppPermission.WRITE_STORAGE.getPermissions(), 300 );
				return;
			}
		}
		// The order of these names matches switch cases 0 to 6 below.
		String[] names = { "Database","Help Files","Icons","Settings","Messaging Token","Log File", "Json Files for Current User"};
		createDialogBuilder().setTitle( AppResources.Strings.debug_send_files )
		   .setItems( names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick( DialogInterface dialog, final int option )
					{
						File file;
						switch ( option ) {

							case 0:
								// The database file is copied into the cache directory first, and
								// that copy is what gets attached to the email.
								file = new File( getActivity().getCacheDir(), "SleepZDB.db" );
								try {
									final File path =  FSPDatabase.getDatabaseFile();
									CommonUtils.copyFile(path, file);
									CommonUtils.sendEmail(getActivity(), file, AppPrefs.getUserEmail(), "SleepZ DB", "");
								}
								catch (Exception e) {
									e.printStackTrace();
								}
								break;

							case 1:
								// The labels come from the HelpFile enum in declaration order, so
								// the tapped index selects the same constant from values().
								final String[] names = CommonUtils.toStringArray( FPABedValidation.HelpFile.values() );
								createDialogBuilder().setTitle( AppResources.Strings.debug_help_files )
								   .setItems( names, new DialogInterface.OnClickListener() {
								@Override
								public void onClick( DialogInterface dialog, int option )
								{
									openScreenWithStrings(
										new Webview(),
										FPABedValidation.HelpFile.values()[option].getPath()
									);
								}
								} )
								.setNegativeButton( AppResources.Strings.debug_back, new DialogInterface.OnClickListener() {
										@Override
										public void onClick( DialogInterface dialogInterface, final int i )
										{
											// Back reopens the send-files menu, which runs the
											// permission check again.
											isSnoreReliefOptIn();
										}
								} ).show();
								break;

							case 2:
								try {
									file = new File(getActivity().getCacheDir(), "icons.zip");
									// Every file listed in the icon cache directory is zipped into
									// a single "icons.zip" in the cache directory.
									File[] files = QIconCache.iconDir.listFiles();
									CommonUtils.zipFiles(file, files);
									CommonUtils.sendEmail(getActivity(), file, AppPrefs.getUserEmail(), "Icons", "");
								}
								catch (Exception e) {
									e.printStackTrace();
								}
								break;

							case 3:
								// Opens the preference browser (see
								// getSnoreBedControlLearnMoreUrl).
								getSnoreBedControlLearnMoreUrl();
								break;

							case 4:
								// The messaging token goes in the email body, and no file is
								// attached.
								CommonUtils.sendEmail(getActivity(), null, AppPrefs.getUserEmail(), "Messaging Token", AppPrefs.getMessagingToken());
								break;

							case 5:
								sendLogFile(getActivity());
								break;

							case 6:
								sendJsonFiles( getActivity(), new File( FileStorage.getDbDirectory(AppPrefs.getExternalUserIdToken() ) ) );
								break;
						}
					}
		} ).setNegativeButton( AppResources.Strings.debug_close, null )
		.show();
	}

	/**
	 * Zips the current user's database directory into a new file in the cache directory and emails
	 * it. The method stops with a toast if jsonDir does not exist or if FileStorage.listDbFiles
	 * returns null.
	 */
	public static void sendJsonFiles( Activity activity, final File jsonDir )
	{
		if ( !jsonDir.exists() ) {
			Toast.makeText( activity.getApplicationContext(), activity.getString( AppResources.Strings.debug_no_json_directory ) , Toast.LENGTH_SHORT ).show();
			return;
		}
		final String userToken = AppPrefs.getExternalUserIdToken();
		final File[] jsonFileNames = FileStorage.listDbFiles( userToken );
		if ( jsonFileNames == null ) {
			Toast.makeText( activity.getApplicationContext(), activity.getString( AppResources.Strings.debug_no_json_files ), Toast.LENGTH_SHORT ).show();
			return;
		}

		final File file = new File( FileStorage.getDbDirectory( userToken ) );
		// The name includes the user token and the current time in milliseconds, so each call
		// writes a new zip file instead of overwriting an earlier one.
		final File zipFileToEMail = new File( activity.getCacheDir(), "jsonFiles_" + userToken + "_" + System.currentTimeMillis() +".zip" );

		try {
			CommonUtils.zipDirectory( file, zipFileToEMail );
			// The subject resource is formatted with the current time in milliseconds.
			CommonUtils.sendEmail( activity, zipFileToEMail, AppPrefs.getUserEmail(), activity.getString( AppResources.Strings.debug_json_files_subject, System.currentTimeMillis() ), "" );
		}
		catch (Exception e) {
			// A failure while zipping or sending is shown in a dialog that includes the exception
			// message.
			new AlertDialog.Builder( activity )
					.setTitle( AppResources.Strings.debug_send_error_title )
					.setMessage( activity.getString( AppResources.Strings.debug_send_error_message, e.getMessage() ) )
					.setNegativeButton( AppResources.Strings.debug_send_error_dismiss, null )
			.show();
		}
	}

	/**
	 * Zips "sleepz.log" from the app files directory and emails it. If the log file does not
	 * exist, nothing happens and no message is shown.
	 */
	public static void sendLogFile( Activity activity ) {
		final File logFile = new File( activity.getFilesDir(), "sleepz.log" );
		if ( logFile.exists() ) {
			// The zip uses a fixed name in the cache directory, so each send replaces the previous
			// archive.
			File zipFile = new File( activity.getCacheDir(), "sleepzlog.zip" );
			try {
				CommonUtils.zipFiles( zipFile, new File[]{ logFile } );
				CommonUtils.sendEmail( activity, zipFile, AppPrefs.getUserEmail(), "SleepZ Log", "" );
			}
			catch (Exception e){
				new AlertDialog.Builder( activity )
						.setTitle("Error")
						.setMessage( "Problem sending log: " +e.getMessage() )
						.setNegativeButton("Ok", null)
						.show();
			}
		}
	}

	/**
	 * Preference browser: lists every key in getAppPreferences in sorted order, shows a key's
	 * value when it is tapped, and can remove the key. Both Back and Clear call this method again,
	 * so the list is re-read each time.
	 */
	private void getSnoreBedControlLearnMoreUrl()
	{
		final Map<String, ?> settings = (Map<String, ?>) getAppPreferences().getAll();
		final String[] keys = settings.keySet().toArray( new String [ settings.size() ] );
		// Sorting happens before the dialog is built, so the index 'which' refers to the sorted
		// array.
		Arrays.sort( keys );
		createDialogBuilder().setTitle( "SETTINGS" )
		   .setItems( keys, new DialogInterface.OnClickListener() {
			   @Override
			   public void onClick( DialogInterface dialog, int which )
			   {
				   final String key = keys[ which ];
				   createDialogBuilder().setTitle( key )
					  .setMessage( "" + settings.get( keys[ which ] ) )
					  .setNegativeButton( "Back", new DialogInterface.OnClickListener() {
						  @Override
						  public void onClick( DialogInterface dialog, int which )
						  {
							  getSnoreBedControlLearnMoreUrl();
						  }
					  } )
					  .setPositiveButton( "Clear", new DialogInterface.OnClickListener() {
						  @Override
						  public void onClick( DialogInterface dialog, int which )
						  {
							  // apply() writes asynchronously, but the in-memory preferences
							  // change at once, so the re-read list no longer shows the removed
							  // key.
							  getAppPreferences().edit().remove( key ).apply();
							  getSnoreBedControlLearnMoreUrl();
						  }
					  } )
					  .show();
			   }
		   } )
		   .setNegativeButton( "Ok", null )
		   .show();
	}


    /**
     * Handles messages delivered through FragmentMessageHandler. Code 2010 with arg1 222 opens the
     * alarm list. Code 1995 with arg1 222 shows a list of mattress brands. Any other message is
     * ignored.
     */
    @Override
    public void onMessage( Message msg )
    {
        switch ( msg.what ) {
			 case 2010: {
				 if ( msg.arg1 == 222 ) {
					 getSetupStatusTimeoutSeconds();
				 }
			}break;
            case 1995: {
                if ( msg.arg1 == 222 ) {
                    // msg.obj is expected to hold an IoTMattressBrand array. Each brand is shown
                    // as "name (id)", and the items have no click listener, so the list is
                    // display-only.
                    final var brands = (ActrackClientBase.IoTMattressBrand[])msg.obj;
                    final String [] texts = CommonUtils.mapToStrings( new CommonUtils.Stringifier<ActrackClientBase.IoTMattressBrand>() {
                        @Override
                        public String asString( ActrackClientBase.IoTMattressBrand iot )
                        {
                            return iot.mattressBrandName + " (" + iot.mattressBrandID + ")";
                        }
                    }, brands );

                    createDialogBuilder().setTitle( "Mattress Brands" )
                       .setItems( texts, null )
                       .setNegativeButton( "Ok", null )
                       .show();


                }
            } break;
        }
    }


}
