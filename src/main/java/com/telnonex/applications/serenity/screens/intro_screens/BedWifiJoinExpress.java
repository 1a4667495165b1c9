/*
 * Runs one setup-wizard step that joins the phone to the bed's own Wi-Fi access point, whose name
 * is built from the last four hex digits of the bed's MAC address. On view creation it shows that
 * name and starts a registration or upload task from the fragment arguments. Tapping the yes
 * button enables Wi-Fi, offers the built name (or filtered scan results) as choices, then connects
 * through the shared WifiConnector while a 20-second timer fills the progress bar. A connection
 * triggers a system-info fetch; errors retry the fetch, then the connection, then fall back to
 * manual connect, and saveNextScreen picks the next wizard action from the fetched info and flow
 * mode.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.ScoredItem;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.tasks.ActiveSleeptrackerTask;
import com.telnonex.applications.serenity.tasks.StationRegistration;
import com.telnonex.applications.serenity.tasks.StationUploadTask;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.smartbed.flan.BarcodeParserSleepZ;
import com.telnonex.smartbed.flan.BarcodeParserTMonitor;
import com.telnonex.smartbed.flan.FLANManager;
import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.support.JsonDict;
import com.telnonex.wifi.WifiConnector;
import com.telnonex.wifi.WifiScanner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * Express WiFi join screen: finds the bed's Sleeptracker access point and connects to it.
 */

public class BedWifiJoinExpress extends ScreenWizardBase implements View.OnClickListener, FragmentMessageHandler.MessageListener, WifiScanner.ScanListener {	
	/**
	 * Counts calls to buildSleeptrackerSsid; onError stops retrying the connection once it exceeds
	 * 3, so the error path allows four connects in all (0 to 1, 2, 3, 4).
	 */
	public int connectAttempts = 0;
	/**
	 * SSID built by unregisterWifiReceiver at the start of each showLogDialog run; when null,
	 * onScanResults filters on the fixed prefix instead.
	 */
	private String sleepTrackerSsid;
	/**
	 * SSID the user last confirmed or picked; onError reuses it when it retries the connection.
	 */
	private String selectedSsid;
	private WifiConnector connectionManager;
	/**
	 * True between setConnecting(true) and setConnecting(false); onStop keeps the connector alive
	 * while it is set, and isComplete reports it.
	 */
	private boolean busy;
	private TextView manualConnectView;
	private Button yesButton;
	/**
	 * Non-null while a countdown is running, so repeated connect attempts share one 20-second
	 * window instead of restarting it.
	 */
	private CountDownTimer connectTimer;
	private TextView skipView;
	private ProgressBar progressBar;
	private ProgressBar scanProgressBar;
	private WifiScanner wifiScanner;
	/**
	 * Accumulates filtered scan hits across onScanResults calls; showLogDialog clears it before
	 * each new scan.
	 */
	private List<ScoredItem> scanResults = new ArrayList<ScoredItem>();

	public BedWifiJoinExpress() {
		super(WizardScreen.BED_WIFI_JOIN_EXPRESS);
	}

	@Override
 	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Views are looked up and wired here, so every later method assumes onCreateView has run
		// and these fields are non-null.
		View v = inflateScreen(inflater, container, AppResources.Layouts.bed_wifi_join_express);
		
		manualConnectView = (TextView) v.findViewById(AppResources.Ids.manual_connect);
		manualConnectView.setOnClickListener(this);
		
		skipView = (TextView) v.findViewById(AppResources.Ids.skip);
		skipView.setOnClickListener(this);
		
		progressBar = (ProgressBar) v.findViewById(AppResources.Ids.connect_progress);
		// The connect bar stays hidden until buildSleeptrackerSsid shows it; setScaleY only
		// thickens it visually.
		progressBar.setVisibility(View.GONE);
		progressBar.setProgress(0);
		progressBar.setScaleY(3f);

		scanProgressBar = (ProgressBar) v.findViewById(AppResources.Ids.scan_progress);

		yesButton = (Button) v.findViewById(AppResources.Ids.yes_button);
		yesButton.setOnClickListener(this);
		yesButton.setEnabled(true);
		yesButton.setPressed(false);
		
		final TextView rebootBox = (TextView) v.findViewById(AppResources.Ids.ssid_prompt);
		// Falls back to a placeholder name when no MAC address can be found, so the prompt always
		// has text.
		final String sleeptrackerSSID = onSetupComplete();
		rebootBox.setText(getString(AppResources.Strings.connect_to_ssid, sleeptrackerSSID));
		
		// With a null view the serial label is computed but not displayed, and a null firmware
		// version is passed to the registration or upload task.
		registerSleepZ(null, null);
		
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		// reset the connect progress
		if (connectTimer != null) {
			connectTimer.cancel();
			connectTimer = null;
			progressBar.setProgress(0);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The connector is fetched again on each start because onStop nulls it when no connection
		// is in progress.
		this.connectionManager = WifiConnector.getInstance();
	}

	@Override
	public void onStop() {
		super.onStop();
		// While connecting, the connector and its listener are kept so a connection that finishes
		// in the background still reaches this screen.
		if (!busy) {
			this.connectionManager.reset();
			this.connectionManager = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == AppResources.Ids.manual_connect) {
			// launch the manual wifi connect dialogs
			getArguments().putBoolean("intentionalManualConnect", true);
			wizardState.handleAction(IntroScreenFlow.FlowAction.USE_MANUAL_WIFI_CONNECT);
			advanceScreen();
		} else if (v.getId() == AppResources.Ids.yes_button) {
			// use the scanner approach to find 'Sleeptracker' network
			setConnecting(true);
			scanProgressBar.setVisibility(View.VISIBLE);
			showLogDialog();
		}
		// Separate from the first chain on purpose: manual_connect and yes_button also fall
		// through to super.onClick, while skip replaces it with saveNextScreen.
		if (v.getId() == AppResources.Ids.skip) {
			// skip out here
			saveNextScreen();
		} else {
			super.onClick(v);
		}
	}

	/**
	 * Decides from the fragment arguments whether to create a new bed record or, for a replacement
	 * bed, upload the existing one; if a create result exists and it is not a replacement awaiting
	 * an update, nothing is started. Both tasks report through the message handler to onMessage.
	 */
	private void registerSleepZ(TextView serialNumberTextView, String fwVersion) {
		String sleepTrackerSerialNumber = null;
		String sleepTrackerBarcode = null;
		// If reading the TMonitor barcode throws, the SleepZ barcode parser is tried instead; both
		// leave the serial and barcode null when their parser is absent.
		try {
			BarcodeParserTMonitor btm = getTMonitorParser();
			if (btm != null) {
				sleepTrackerSerialNumber = btm.skuSerial;
				sleepTrackerBarcode = btm.barcode;
			}
		} catch (Exception e) {
			BarcodeParserSleepZ bsz = getSleepZParser();
			if (bsz != null) {
				sleepTrackerSerialNumber = bsz.skuSerial;
				sleepTrackerBarcode = bsz.barcode;
			}
		}
		
		if (sleepTrackerSerialNumber != null) {
			final String label;
			label = getString(AppResources.Strings.serial_number_label, sleepTrackerSerialNumber);
			if (serialNumberTextView != null) {
				serialNumberTextView.setText(getString(AppResources.Strings.serial_number_text, label));
			}
		}
		/*
		 * Get the fspinfo object as well, and pass along the mac address
		 */
		FLANManager.FSPInformation sysInfo = getArguments().getParcelable("fspinfo");
		String macAddress = null;
		if (sysInfo != null) {
			macAddress = sysInfo.macAddress;
		}
		final String acctMacAddress;
		acctMacAddress = macAddress;
		JsonDict asz = getArguments().getParcelable("sleepZCreate");
		JsonDict usz = getArguments().getParcelable("sleepZUpdate");
		
		final JsonDict createSleepZ;
		if (asz != null) {
			// A missing expiration reads as 0, which is never in the future, so such a create
			// result is kept.
			final long tokenExpiration = asz.getLong("tokenExpiration", Long.valueOf(0));
			if (tokenExpiration > System.currentTimeMillis()) {
				// a create result whose token has not expired yet is dropped
				asz = null;
			}
		}
		createSleepZ = asz;
		
		final boolean sleepZReplacementBed = getArguments().getBoolean("sleepZReplacementBed");
		
		final String sleepZFirmware = getArguments().getString("barcode");
		// Reached when no create result is stored or its token is still valid; the stored result
		// is then ignored and a fresh registration runs.
		if (createSleepZ == null) {
			// we need to CREATE a new SZ
			StationRegistration registrationTask = new StationRegistration(this, getOrCreateStation(), SetupScreen.REGISTER_SLEEPZ, "", sleepTrackerBarcode, acctMacAddress, sleepZFirmware, fwVersion, getMessageHandler()) {
				@Override
				protected DialogInterface.OnClickListener getDialogListener() {
					// If the task shows an error dialog, its button moves on with saveNextScreen
					// instead of leaving the user stuck here.
					return new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// go to next screen anyway
							saveNextScreen();
						}
					};
				}
			};
			registrationTask.execute();
		} else if (sleepZReplacementBed && usz == null) {
			// replacement bed: persist the station, then refresh and upload it
			persistStation();
			// Reads base settings from a JSON string argument; each getter supplies a default
			// (false, 0 or empty) for missing keys.
			JsonDict aybInfo = JsonDict.parse(getArguments().getString("aybInfo"));
			
			boolean isAdjustableBase = aybInfo.getBoolean("isAdjustableBase", false);
			boolean isUnsync = aybInfo.getBoolean("isUnsync", false);
			boolean hasMotorsReversed = aybInfo.getBoolean("hasMotorsReversed", false);
			int mattressConfig = aybInfo.getInt("mattressConfig", 0);
			int foundationSize = aybInfo.getInt("foundationSize", 0);
			String remoteSerialNumber = aybInfo.getString("remoteSerialNumber", "");
			
			// The refresh and upload tasks are started one after the other without waiting on each
			// other; both report through the same message handler.
			ActiveSleeptrackerTask refreshTask = new ActiveSleeptrackerTask(this, getMessageHandler());
			refreshTask.execute();

			StationUploadTask uploadTask;
			uploadTask = new StationUploadTask(this, getOrCreateStation(), "", sleepTrackerBarcode, acctMacAddress, sleepZFirmware, isAdjustableBase, isUnsync, hasMotorsReversed, mattressConfig, foundationSize, remoteSerialNumber, getMessageHandler()) {
				@Override
				protected DialogInterface.OnClickListener getDialogListener() {
					return new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// go to next screen anyway
							saveNextScreen();
						}
					};
				}
			};
			uploadTask.execute();
		}
	}

	/**
	 * Entry point of the connect flow, used both by the yes button and by the picker's Refresh
	 * button.
	 */
	private void showLogDialog() {
		// make sure the wifi is enabled. if there is no connection info, only
		// show an alert.
		WifiManager wifiManager = (WifiManager) getHostActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			// Turns Wi-Fi on if it is off, so the later scan and connection can run.
			if (wifiManager.isWifiEnabled() == false) {
				wifiManager.setWifiEnabled(true);
			}
		}
			
		if (wifiManager.getConnectionInfo() == null) {
			scanProgressBar.setVisibility(View.INVISIBLE);

			final AlertDialog.Builder builder = getHostActivity().createAlertBuilder();
			builder.setMessage(SetupScreen.SCAN_AND_SORT_PROCESSOR_WIFI.formatMessage(getString(AppResources.Strings.wifi_not_connected)));
			builder.setPositiveButton(getString(AppResources.Strings.ok), null);
			builder.show();
			return;
		}

		// Recomputed on each run so Refresh picks up any MAC address stored in the arguments since
		// the last attempt.
		sleepTrackerSsid = unregisterWifiReceiver();
		// do the scan and sort
		scanResults.clear();
		wifiScanner = new WifiScanner(getHostActivity().getApplicationContext(), wifiManager);
		// without a known SSID fall back to the manual connect flow
		if (sleepTrackerSsid == null) {
			wizardState.handleAction(IntroScreenFlow.FlowAction.USE_MANUAL_WIFI_CONNECT_AFTER_ERROR);
			advanceScreen();
		} else {
			List<ScoredItem> apList = new ArrayList<ScoredItem>();
			// The built name is offered directly as the only choice with score 100, without
			// waiting for scan results.
			apList.add(new ScoredItem(sleepTrackerSsid, 100));
			showNetworkChoices(apList);
		}
		wifiScanner.setListener(this);
	}

	@Override
	public void onScanResults(List<ScanResult> scanResults) {
		wifiScanner.stop();
		if (!isResumed()) {
			return;
		}

		for (int i = 0; i < scanResults.size(); i++) {
			String ssid = scanResults.get(i).SSID;
			int score = scanResults.get(i).level;
			if (sleepTrackerSsid != null) {
				// Substring match, so an SSID with extra text around the built name still counts;
				// the signal level (dBm) becomes the score.
				if (ssid.contains(sleepTrackerSsid)) {
					this.scanResults.add(new ScoredItem(ssid, score));
				}
			} else {
				if (ssid.startsWith("Sleeptracker")) {
					this.scanResults.add(new ScoredItem(ssid, score));
				}
			}
		}
		showNetworkChoices(this.scanResults);
	}

	/**
	 * Sorts with SCORE_DESCENDING, so for scan results the order follows signal level, e.g. -40
	 * before -70; zero matches offer only the option to finish the wizard, one match asks for
	 * confirmation, more open the picker.
	 */
	private void showNetworkChoices(List<ScoredItem> sleepTrackerSsids) {
		if (!isResumed()) {
			// ignore results once the screen is no longer resumed
			return;
		}
		Collections.sort(sleepTrackerSsids, ScoredItem.SCORE_DESCENDING);
		int n = sleepTrackerSsids.size();
		scanProgressBar.setVisibility(View.INVISIBLE);
		if (n == 0) {
			progressBar.setVisibility(View.GONE);
			AlertDialog.Builder fail = createDialogBuilder();
			fail.setCancelable(false);
			fail.setTitle(AppResources.Strings.no_network_title)
					.setMessage(getString(AppResources.Strings.no_network_message, onSetupComplete()))
					.setNegativeButton(AppResources.Strings.no_network_button, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							setConnecting(false);
							finishWizard();
						}
					}).setCancelable(false).show();
			return;
		}
		if (n == 1) {
			progressBar.setVisibility(View.GONE);
			selectedSsid = sleepTrackerSsids.get(0).getName();
			AlertDialog.Builder fail = getHostActivity().createAlertBuilder();
			
			fail.setMessage(getString(AppResources.Strings.connect_to_ssid, sleepTrackerSsids.get(0).getName()));
			fail.setPositiveButton(getResources().getString(AppResources.Strings.connect), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Reads the field rather than the list, so a later selection before the click
					// would be used instead.
					buildSleeptrackerSsid(selectedSsid);
				}
			});

			fail.setNegativeButton(getString(AppResources.Strings.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					setConnecting(false);
				}
			});
			fail.setCancelable(false);
			final AlertDialog d = fail.create();
			d.show();
		} else {
			// let them choose an ssid in the case where there are more than 1.
			showNetworkPicker(sleepTrackerSsids);
		}
	}

	/**
	 * Set only inside the builder's show(); the list and show-more handlers dismiss through it.
	 */
	private AlertDialog networkListDialog = null;
	/**
	 * Returns a builder whose setNegativeButton does not add a dialog button but binds the
	 * listener to the layout's show-more button. That button dismisses the dialog, calls the
	 * listener with which = 0, then clears the connecting state.
	 */
	public final AlertDialog.Builder createNetworkListDialog(final List<ScoredItem> sleepTrackerSsids) {
		View dialogView = View.inflate(getHostActivity(), AppResources.Layouts.network_list_dialog, null);

		ListView networkChoices = (ListView) dialogView.findViewById(AppResources.Ids.network_list);
		final Button showMoreButton = (Button) dialogView.findViewById(AppResources.Ids.show_more);

		// Names are copied in list order, so an adapter position indexes the same ScoredItem in
		// sleepTrackerSsids.
		List<String> ssids = new ArrayList<String>();
		for (int i = 0; i < sleepTrackerSsids.size(); i++) {
			ssids.add(sleepTrackerSsids.get(i).getName());
		}

		networkChoices.setAdapter(new ArrayAdapter<String>(getHostActivity(), android.R.layout.simple_list_item_1, ssids));

		networkChoices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedSsid = sleepTrackerSsids.get(position).getName();
				networkListDialog.dismiss();
				buildSleeptrackerSsid(selectedSsid);
			}
		});

		return new AlertDialog.Builder(getHostActivity(), AppResources.Styles.network_list_dialog_theme) {
			@Override
			public AlertDialog show() {
				setView(dialogView);
				// networkListDialog is assigned only here. The item-click and show-more handlers dereference
				// it, so they depend on show() having run first.
				networkListDialog = super.show();
				networkListDialog.setCanceledOnTouchOutside(false);
				return networkListDialog;
			}

			@Override
			public AlertDialog.Builder setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
				showMoreButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						networkListDialog.dismiss();
						listener.onClick(networkListDialog, 0);
						setConnecting(false);
					}
				});
				return this;
			}
		};
	}

	private void showNetworkPicker(List<ScoredItem> sleepTrackerSsids) {

		// Closes any progress dialog first so the picker is not stacked under it.
		if (isProgressShown()) {
			dismissDialogs();
		}
		progressBar.setVisibility(View.GONE);

		createNetworkListDialog(sleepTrackerSsids).setNegativeButton(AppResources.Strings.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setConnecting(false);
				dialog.dismiss();
			}
		}).setPositiveButton("Refresh", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setConnecting(true);
				showLogDialog();
			}
		}).setCancelable(false).show();

	}

	/**
	 * Starts one connection attempt to the given SSID; ignored unless the screen is resumed, and
	 * counts toward the retry limit checked in onError.
	 */
	private void buildSleeptrackerSsid(String ssid) {
		if (!isResumed()) {
			return;
		}
		connectAttempts++;
		progressBar.setVisibility(View.VISIBLE);
		progressBar.bringToFront();
		if (connectTimer == null)
			startConnectTimer();
		// The listener is replaced on each attempt, so only the latest attempt's callbacks reach
		// this screen.
		connectionManager.setListener(new WifiConnector.ConnectionListener() {
			@Override
			public void onDisconnected(String ssid) {

			}
			@Override
			public void onConnected(String ssid) {
				// A connection is followed by a system-info fetch; its failures come back through
				// onError.
				fetchFspInfo(getOrCreateStation(), SetupScreen.WIFI_CHECK_HELLO_GET_SYS_INFO, true);
			}

			@Override
			public void onReconnecting() {
			}

			@Override
			public void onResult(boolean status) {
				// onResult may arrive off the main thread, so the UI reset is posted to it.
				getHostActivity().runOnUiThread(new Runnable() {
					public void run() {
						setConnecting(false);
					}
				});
			}
		});
		// The target SSID must be set before connectToSsid, which connects to whatever was set
		// last.
		connectionManager.setSsid2(ssid);
		connectionManager.connectToSsid();
	}

	/**
	 * Builds the access-point name from the bed MAC address: the scanned barcode first, else the
	 * stored station with dashes removed. Example: 001122AABBCC (len 12) gives substring(8, 10) =
	 * BB and substring(10) = CC, so the name ends in -BB-CC. Returns null when no MAC is found.
	 */
	private String unregisterWifiReceiver() {

		String sleepZSerial = "";

		try {
			// The same argument key can hold either parser type; a ClassCastException means it is
			// the SleepZ one.
			BarcodeParserTMonitor tMonitor = (BarcodeParserTMonitor) getArguments().getParcelable("sleepZSerial");
			sleepZSerial = tMonitor != null ? tMonitor.macAddress : "";
		} catch (ClassCastException e) {
			BarcodeParserSleepZ sleepZ = (BarcodeParserSleepZ) getArguments().getParcelable("sleepZSerial");
			sleepZSerial = sleepZ != null ? sleepZ.macAddress : "";
		}

		if (sleepZSerial.length() == 0) {
			Station station = (Station) getArguments().get("station");
			sleepZSerial = station != null && station.getMacAddress() != null ? station.getMacAddress().replace("-", "") : "";
		}
		int len = sleepZSerial.length();
		String sleepTrackerSsid = null;
		if (len != 0) {
			sleepTrackerSsid = "Sleeptracker-" + sleepZSerial.substring(len - 4, len - 2) + "-" + sleepZSerial.substring(len - 2);
		}

		return sleepTrackerSsid;
	}

	/**
	 * Computes the name twice when one is found; returns the placeholder otherwise, so callers
	 * never get null.
	 */
	private String onSetupComplete() {
		String sleepTrackerSsid;
		if ( unregisterWifiReceiver()!=null) {
			sleepTrackerSsid =unregisterWifiReceiver();
		} else {
			sleepTrackerSsid = "Sleeptracker-XX-XX";
		}

		return sleepTrackerSsid;
	}

	/**
	 * Blocks the three actions during a connect so the user cannot start a second flow; the yes
	 * button is also shown pressed.
	 */
	private void setConnecting(boolean connecting) {
		yesButton.setEnabled(!connecting);
		yesButton.setPressed(connecting);
		manualConnectView.setEnabled(!connecting);
		skipView.setEnabled(!connecting);
		busy = connecting;
		// The progress bar is only hidden here, not shown; buildSleeptrackerSsid shows it.
		if (!busy) {
			progressBar.setVisibility(View.GONE);
		}
	}

	private void startConnectTimer() {
		// Runs 20 s with 1 s ticks. Example: 15000 ms left gives (5000 * 100) / 20000 = 25
		// percent; the product fits an int, since the largest is 2,000,000.
		connectTimer = new CountDownTimer(20000, 1000) {
			public void onTick(long millisUntilFinished) {
				// show the elapsed time as a percentage
				int progress = (int) ((20000 - millisUntilFinished) * 100) / 20000;
				progressBar.setProgress(progress);
			}

			public void onFinish() {
				// If the screen is no longer resumed when time runs out, nothing happens and the
				// connector is left as is.
				if (isResumed()) {
					progressBar.setProgress(100);
					connectionManager.disconnect();
					wizardState.handleAction(IntroScreenFlow.FlowAction.USE_MANUAL_WIFI_CONNECT_AFTER_ERROR);
					advanceScreen();
				}
			}
		}.start();
	}

	@Override
	public void onError(SetupScreen nextStep, Exception se) {
		if (pendingRequests <= 3) {
			synchronized (this) {
				try {
					// Blocks the calling thread for up to a second before the fetch is retried.
					wait(1000);
				} catch (Exception ignore) {
				}
			}

			fetchFspInfo(getOrCreateStation(), nextStep, true);
		} else {
			if (connectAttempts <= 3) {
				buildSleeptrackerSsid(selectedSsid);
			} else {
				wizardState.handleAction(IntroScreenFlow.FlowAction.USE_MANUAL_WIFI_CONNECT_AFTER_ERROR);
				advanceScreen();
			}
		}
	}

	@Override
    public void saveNextScreen() {
		if (!isResumed()) {
			return;
		}
		if (connectTimer != null)
			connectTimer.cancel();

		progressBar.setProgress(100, true);
		
		final Bundle args = getArguments();
		
		final FLANManager.FSPInformation fspInfo;
		
		fspInfo = args.getParcelable("fspinfo");

		String minimumVersion = ConfigManager.getMinFirmwareVersion();
		// Sets the inherited isBusy flag, which differs from the busy field, from the firmware
		// check against the configured minimum version.
		isBusy = fspInfo != null && isFirmwareUpgradeNeeded(fspInfo, minimumVersion);

		// fspInfo may be absent from the arguments. Failsafe is checked first, so it overrides
		// update-network and firmware modes.
		if (fspInfo != null && (fspInfo.failSafeMode || "Failsafe".equalsIgnoreCase(fspInfo.operatingMode))) {
			wizardState.handleAction(IntroScreenFlow.FlowAction.FAILSAFE_RESTORE_NEEDED);
			advanceScreen();
		} else if (getMode() == IntroScreenFlow.FlowMode.UPDATE_NETWORK) {
			/*
			 * we're updating the bed wifi info -- just go
			 */
			wizardState.handleAction(IntroScreenFlow.FlowAction.UPDATE_NETWORK);
			advanceScreen();
		} else if (fspInfo != null && fspInfo.serverConnectivity && !CommonUtils.isBlank(fspInfo.serverConfigUrl)) {
			showInviteDialog();
		} else if (getMode() == IntroScreenFlow.FlowMode.FIRMWARE_UPDATE) {
			wizardState.handleAction(IntroScreenFlow.FlowAction.FIRMWARE_UPDATE);
			advanceScreen();
		} else if (isBusy /* it's time for an update based on minimumVersion */
				&& ConfigManager.isTrue() && !getArguments().getBoolean("sleepZReplacementBed")) {
			wizardState.handleAction(IntroScreenFlow.FlowAction.PACKAGED_FIRMWARE_UPDATE_AVAILABLE);
			advanceScreen();
		} else {
			wizardState.handleAction(IntroScreenFlow.FlowAction.NEXT);
			advanceScreen();
		}
	}

	@Override
	public void onMessage(Message msg) {
		Bundle args;
		JsonDict data;
		switch (msg.what) {
		// Stores a flag under the isSplitKing key for later screens.
		case 2008:
			if (msg.arg1 == 222) {
				data = (JsonDict) msg.obj;
				final boolean baseUnsynchronized = data.getBoolean("baseUnsynchronized", false);    
				args = getArguments();
				args.putBoolean("isSplitKing", baseUnsynchronized);
			}

			break;
		case 2023:
			if (msg.arg1 == 222) {
				data = (JsonDict) msg.obj;
				args = getArguments();
				// store for later -- either persist immediately or wait
				args.putParcelable("sleepZCreate", data);
			} else if (msg.arg1 == 444) {
				// Code 444 moves on to the next screen just as the task error dialogs do.
				saveNextScreen();
			}
			break;

		case 2039:
			if (msg.arg1 == 222) {
				data = (JsonDict) msg.obj;
				args = getArguments();
				// store for later -- either persist immediately or wait
				args.putParcelable("sleepZUpdate", data);
			} else if (msg.arg1 == 444) {
				saveNextScreen();
			}
			break;
		}

	}
	
	@Override
	public boolean isComplete() {
		// Reports true only while a connection attempt is in progress.
		return busy;
 	}


}
