/*
 * Runs a setup-wizard screen that checks the hardware found on the bed against the bed type chosen
 * earlier. On resume it asks the server to detect controllers, then sends a hello request whether
 * detection succeeded or failed; the hello response supplies the sensor statuses and motor
 * metadata. These are reduced to a sensor count, a smart-cable flag and a control-box count,
 * mapped to a ControllerConfig, and looked up with the chosen bed type in a fixed table to give a
 * SensorSetupCode. A GREEN result with no wrong-port flag reports success to the wizard state and
 * advances; any other result reports missing info. Failed hello calls are retried, then the user
 * is prompted, then the check gives up as cannot-verify.
 */
package com.telnonex.applications.serenity.screens.bed_setup_screens;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.NetworkMonitor;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.intro_screens.BedConfigType;
import com.telnonex.applications.serenity.screens.intro_screens.ControllerConfig;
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

/**
 * Fields such as helloResponse and wizardState and calls such as getServerClient and advanceScreen
 * are not declared in this class, so they come from ScreenWizardBase or its ancestors.
 */
public class CheckingBedType extends ScreenWizardBase {
    /**
     * Hint text that stays invisible until the delayed reveal posted in onResume fires.
     */
    private TextView delayedView;
    /**
     * Failed hello calls since the last prompt; read and updated only in the hello task's
     * showError.
     */
    private int errorCount;
    /**
     * How many times the cannot-verify prompt has been shown; once it exceeds 1, the next failure
     * gives up instead of retrying.
     */
    private int cannotVerifyCount;
    /**
     * Set to true by countSensorsDetected and never cleared in this class, so once set it forces
     * the missing-info path for the life of this instance.
     */
    private boolean wrongPortDetected;
    /**
     * Taken from helloData.motorMeta on each successful hello; null until then, which makes the
     * smart-cable and control-box checks report nothing.
     */
    private JsonDict motorMetaData;
    private JsonDict bedInfo;
    /**
     * The bed type chosen earlier in the wizard; one half of the key used to search the
     * configurations table.
     */
    private BedConfigType selectedBedType;
    /**
     * The ControllerConfig derived from the hello response; the other half of the table key.
     */
    private ControllerConfig selectedEquipment;

    public CheckingBedType() {
        super(WizardScreen.CHECKING_BED_TYPE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflateScreen(inflater, container, AppResources.Layouts.checking_bed_type);
        delayedView = (TextView) view.findViewById(AppResources.Ids.still_checking_text);
        delayedView.setVisibility(View.INVISIBLE);

        // The bed information arrives as a JSON string in the arguments under "aybInfo", so this
        // screen must be created with an arguments Bundle holding that key.
        bedInfo = JsonDict.parse(getArguments().getString("aybInfo"));

        if (getMode() != IntroScreenFlow.FlowMode.HARDWARE_CHECK) {
            ((TextView) view.findViewById(AppResources.Ids.header_text)).setText(AppResources.Strings.bed_type_header);
        }

        // With no "bedType" entry this falls back to UNKNOWN, which appears in no row of the
        // configurations table, so resolveSetupResult will return null and the check ends on the
        // missing-info path.
        selectedBedType = BedConfigType.fromName(bedInfo.getString("bedType", BedConfigType.UNKNOWN.name()));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The server calls run only when the device reports a connection; otherwise only the
        // no-connection state is shown and no check starts.
        if(NetworkMonitor.getInstance().isConnected()){
            showLogDialog();
        } else {
            showNoConnection();
        }

        // This reveals the still-checking text later. The delay is the configured seconds times
        // 1000 ms, so 5 gives 5000 ms. The isResumed check skips it if the screen was left in the
        // meantime. Each resume posts another one.
        delayedView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isResumed()) {
                    delayedView.setVisibility(View.VISIBLE);
                }
            }
        }, ConfigManager.getSetupWifiStillConnectingDelaySeconds() * 1000);

        // The retry counters start from zero on every resume, so the retry-then-prompt sequence in
        // the hello task's showError begins afresh each time the screen is shown.
        errorCount = 0;
        cannotVerifyCount = 0;
    }

    /**
     * Starts the check: the task sends the server version and processor ID to detectControllers,
     * and both of its outcomes go on to the hello request in unregisterWifiReceiver.
     */
    public void showLogDialog() {
        (new ErrorDialogTask<Void>(this, screen.eventTag) {
            @Override
            protected Object doWork(Void... voids) throws EOFException, UnsupportedEncodingException,
                    MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException,
                    SSLException {
                getServerClient().detectControllers(Version.getVersionForServer(), getOrCreateStation().getSleeptrackerProcessorID());
                return null;
            }

            @Override
            protected void showError(String message, int httpStatus, String tag) {
                // A detection failure does not stop the check; the hello request still runs.
                unregisterWifiReceiver();
            }

            @Override
            public void onSuccess() {
                unregisterWifiReceiver();
            }
        }.prepare())
        .execute();
    }


    /**
     * Despite its name, this sends the hello request and decides the screen's result from the
     * reply; the delayed retry in onSetupComplete calls it again.
     */
    public void unregisterWifiReceiver() {
        (new ErrorDialogTask<Void>(this, SetupScreen.BED_TYPE_CHECK_HELLO) {
            @Override
            protected Object doWork(Void... voids) throws EOFException, UnsupportedEncodingException,
                    MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException,
                    SSLException {
                helloResponse = getServerClient().sayHello(Version.getVersionForServer(),
                        getOrCreateStation().getStationId(), getOrCreateStation().getSleeptrackerProcessorID());
                // The task's value is the response's statusCode, or -1 when there is no response
                // or no such field.
                return helloResponse!=null?helloResponse.getInt("statusCode", -1):-1;
            }

            @Override
            public void onSuccess() {
                // motorMetaData must be set before resolveSetupResult runs, because the
                // smart-cable and control-box checks read it.
                motorMetaData = helloResponse.getDict("helloData").getDict("motorMeta");

                SensorSetupCode setupResult = resolveSetupResult();

                // Only a GREEN result counts as success, and even GREEN is overruled by a
                // wrong-port flag. For example, TWIN_FLAT with SEVENTH gives GREEN and advances,
                // while TWIN_FLAT with FOURTH gives AA and takes this branch.
                if (setupResult == null ||
                        setupResult != SensorSetupCode.GREEN ||
                        wrongPortDetected) {
                    wizardState.handleAction(IntroScreenFlow.FlowAction.BED_TYPE_MISSING_INFO);
                    isSnoreReliefOptIn();
                } else {
                    wizardState.handleAction(IntroScreenFlow.FlowAction.BED_TYPE_SETUP_SUCCESS);
                    advanceScreen();
                }
            }

            @Override
            protected void showError(String message, int httpStatus, String tag) {
                // Trace from zeroed counters: failures 1 and 2 retry automatically, failure 3
                // shows the prompt, failure 4 retries automatically, failure 5 shows the prompt
                // again and raises cannotVerifyCount to 2, and failure 6 takes this branch and
                // gives up.
                if (cannotVerifyCount > 1) {
                    wizardState.handleAction(IntroScreenFlow.FlowAction.CANNOT_VERIFY);
                    advanceScreen();
                } else if (errorCount > 1) {
                    createDialogBuilder().setTitle(AppResources.Strings.cannot_verify_title)
                            .setMessage(formatter.formatMessage(getString(AppResources.Strings.cannot_verify_message)))
                            .setPositiveButton(AppResources.Strings.retry, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Retry schedules another hello request after the delay; the
                                    // counters are left as they stand.
                                    onSetupComplete();
                                }
                            })
                            .setNegativeButton(AppResources.Strings.skip, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Skip leaves the check unverified and moves on at once.
                                    dialog.dismiss();
                                    wizardState.handleAction(IntroScreenFlow.FlowAction.CANNOT_VERIFY);
                                    advanceScreen();
                                }
                            })
                            .show();

                    // errorCount is reset here but incremented below, so it leaves this branch at
                    // 1 and only one automatic retry comes before the next prompt.
                    errorCount = 0;
                    cannotVerifyCount++;
                } else {
                    onSetupComplete();
                }

                // This runs on every branch, including the give-up branch and the branch that
                // shows the prompt.
                errorCount++;
            }
        }.prepare())
        .execute();
    }

    // Retries the bed type check after a short delay
    private void onSetupComplete() {
        // The delay is a fixed 5000 ms and is not taken from ConfigManager.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                unregisterWifiReceiver();
            }
        }, 5000);
    }

    /**
     * Reports a smart cable only when motor metadata exists, adjustable bases are supported, and
     * the status is online, plugged or dfu in any case. A missing status becomes "???", which
     * matches none of these.
     */
    private boolean isSmartCableConnected() {
        boolean value = false;

        if (motorMetaData != null && ConfigManager.isSupportsAdjustableBase()) {
            String connectionStatus = motorMetaData.getString("connectionStatus", "???");

            if (connectionStatus.equalsIgnoreCase("online") || connectionStatus.equalsIgnoreCase("plugged")
                    || connectionStatus.equalsIgnoreCase("dfu")) {
                value = true;
            }
        }

        return value;
    }

    /**
     * Counts one control box per entry in the "capabilities" list; the count is 0 without
     * metadata, without that key, or without adjustable-base support.
     */
    private int countControlBoxes() {
        int numBoxes = 0;

        if (motorMetaData != null && motorMetaData.containsKey("capabilities") &&
                ConfigManager.isSupportsAdjustableBase()) {
            numBoxes += motorMetaData.getDictList("capabilities").size();
        }

        return numBoxes;
    }

    /**
     * A missing status becomes "???", which matches neither value checked below.
     */
    private int countSensorsDetected() {
        String ls = helloResponse.getDict("helloData").getDict("leftSensor").getString("status", "???");
        String rs = helloResponse.getDict("helloData").getDict("rightSensor").getString("status", "???");

        String port = "wrong_port";
        int count = 0;

        // The right sensor counts when it is connected or plugged into the wrong port; the left
        // sensor counts only when it is connected.
        if (rs.equalsIgnoreCase("connected") || rs.equalsIgnoreCase(port)) {
            count++;
        }

        if (ls.equalsIgnoreCase("connected")) {
            count++;
        }

        // The flag is set only when the right sensor is the single one counted. Left "connected"
        // with right "wrong_port" gives 2 and leaves the flag alone; left "???" with right
        // "wrong_port" gives 1 and sets it.
        if (count == 1 && rs.equalsIgnoreCase(port)) {
            wrongPortDetected = true;
        }

        return count;
    }

    /**
     * Finds the setup code for the selected bed type and detected equipment, and records the
     * detection results and missing counts in the arguments Bundle. It returns null when no table
     * row matches.
     */
    private SensorSetupCode resolveSetupResult() {
        Bundle args = getArguments();
        int missingSensors;
        int missingControlBoxes;
        boolean missingSmartCable;

        // Without a hello response the detection step is skipped and selectedEquipment keeps its
        // earlier value, which starts out null.
        if (helloResponse != null) {
            int sensorsDetected = countSensorsDetected();
            boolean smartCableConnected = isSmartCableConnected();
            int controlBoxesDetected = countControlBoxes();
            // ControllerConfig.find turns the three detected values into the equipment key that is
            // matched against the table rows below.
            selectedEquipment = ControllerConfig.find(sensorsDetected, smartCableConnected, controlBoxesDetected);
            args.putInt("sensorsDetected", sensorsDetected);
            args.putBoolean("wrongPortBoolean", wrongPortDetected);
            args.putInt("controlBoxesDetected", controlBoxesDetected);
            args.putBoolean("smartCableDetected", smartCableConnected);
        }

        // The first row matching both keys decides the result, so if two rows had the same pair,
        // the later one would never be used.
        for (ConfigEntry config : configurations) {
            if (config.bedType == selectedBedType && config.equipment == selectedEquipment) {
                missingControlBoxes = config.setupResult.missingControlBoxes;
                missingSensors = config.setupResult.missingSensors;
                missingSmartCable = config.setupResult.missingSmartCable;

                args.putInt("missingControlBoxes", missingControlBoxes);
                args.putInt("missingSensors", missingSensors);
                args.putBoolean("missingSmartCable", missingSmartCable);

                // AA also stores the invalid-configuration text in the arguments, and it is
                // returned as is, so it always takes the missing-info path.
                if (config.setupResult == SensorSetupCode.AA) {
                    args.putString("invalidConfigurationText", getResources()
                            .getString(AppResources.Strings.invalid_configuration_text));
                    return config.setupResult;
                } else if (config.setupResult == SensorSetupCode.CC) {
                    return SensorSetupCode.GREEN;
                }

                return config.setupResult;
            }
        }

        // A bed type and equipment pair found in no row, including any pair with UNKNOWN or a null
        // equipment, is flagged as impossible and returns null.
        args.putBoolean("impossibleConfiguration", true);
        return null;
    }

    /**
     * This screen always reports itself complete, whatever the result of the check.
     */
    @Override
    public boolean isComplete() {
        return true;
    }


    /**
     * One row of the lookup table, pairing an equipment combination and a bed type with the setup
     * code to report.
     */
    private class ConfigEntry {

        ControllerConfig equipment;
        BedConfigType bedType;
        SensorSetupCode setupResult;

        public ConfigEntry(ControllerConfig equipment, BedConfigType bedType, SensorSetupCode setupResult) {
            this.equipment = equipment;
            this.bedType = bedType;
            this.setupResult = setupResult;
        }


        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();

            builder.append("Equipment: ")
                    .append(equipment.toString())
                    .append("\nBed Type: ")
                    .append(bedType.toString())
                    .append("\nSetup Result: ")
                    .append(setupResult.toString());

            return builder.toString();
        }
    }

    /**
     * Holds 72 rows: 12 ControllerConfig values, each paired with the 6 bed types. Every flat-bed
     * row is AA except in the FIRST, SEVENTH and THIRTEENTH groups, so most equipment combinations
     * fail on a flat bed.
     */
    final ConfigEntry configurations[] = new ConfigEntry[]{
            new ConfigEntry(ControllerConfig.FIRST, BedConfigType.TWIN_ADJ, SensorSetupCode.ONE_ONE),
            new ConfigEntry(ControllerConfig.FIRST, BedConfigType.FULL_QUEEN_KING_ADJ, SensorSetupCode.ONE_TWO),
            new ConfigEntry(ControllerConfig.FIRST, BedConfigType.KING_DUAL_BASE_ADJ, SensorSetupCode.ONE_THREE),
            new ConfigEntry(ControllerConfig.FIRST, BedConfigType.TWIN_FLAT, SensorSetupCode.ONE_FOUR),
            new ConfigEntry(ControllerConfig.FIRST, BedConfigType.FULL_QUEEN_KING_FLAT, SensorSetupCode.ONE_FIVE),
            new ConfigEntry(ControllerConfig.FIRST, BedConfigType.KING_DUAL_BASE_FLAT, SensorSetupCode.ONE_SIX),

            new ConfigEntry(ControllerConfig.FOURTH, BedConfigType.TWIN_ADJ, SensorSetupCode.FOUR_ONE),
            new ConfigEntry(ControllerConfig.FOURTH, BedConfigType.FULL_QUEEN_KING_ADJ, SensorSetupCode.FOUR_TWO),
            new ConfigEntry(ControllerConfig.FOURTH, BedConfigType.KING_DUAL_BASE_ADJ, SensorSetupCode.FOUR_THREE),
            new ConfigEntry(ControllerConfig.FOURTH, BedConfigType.TWIN_FLAT, SensorSetupCode.AA),
            new ConfigEntry(ControllerConfig.FOURTH, BedConfigType.FULL_QUEEN_KING_FLAT, SensorSetupCode.AA),
            new ConfigEntry(ControllerConfig.FOURTH, BedConfigType.KING_DUAL_BASE_FLAT, SensorSetupCode.AA),

            new ConfigEntry(ControllerConfig.FIFTH, BedConfigType.TWIN_ADJ, SensorSetupCode.FIVE_ONE),
            new ConfigEntry(ControllerConfig.FIFTH, BedConfigType.FULL_QUEEN_KING_ADJ, SensorSetupCode.FIVE_TWO),
            new ConfigEntry(ControllerConfig.FIFTH, BedConfigType.KING_DUAL_BASE_ADJ, SensorSetupCode.FIVE_THREE),
            new ConfigEntry(ControllerConfig.FIFTH, BedConfigType.TWIN_FLAT, SensorSetupCode.AA),
            new ConfigEntry(ControllerConfig.FIFTH, BedConfigType.FULL_QUEEN_KING_FLAT, SensorSetupCode.AA),
            new ConfigEntry(ControllerConfig.FIFTH, BedConfigType.KING_DUAL_BASE_FLAT, SensorSetupCode.AA),

            new ConfigEntry(ControllerConfig.SIXTH, BedConfigType.TWIN_ADJ, SensorSetupCode.CC),
            new ConfigEntry(ControllerConfig.SIXTH, BedConfigType.FULL_QUEEN_KING_ADJ, SensorSetupCode.CC),
            new ConfigEntry(ControllerConfig.SIXTH, BedConfigType.KING_DUAL_BASE_ADJ, SensorSetupCode.SIX_THREE),
            new ConfigEntry(ControllerConfig.SIXTH, BedConfigType.TWIN_FLAT, SensorSetupCode.AA),
            new ConfigEntry(ControllerConfig.SIXTH, BedConfigType.FULL_QUEEN_KING_FLAT, SensorSetupCode.AA),
            new ConfigEntry(ControllerConfig.SIXTH, BedConfigType.KING_DUAL_BASE_FLAT, SensorSetupCode.AA),

            new ConfigEntry(ControllerConfig.SEVENTH, BedConfigType.TWIN_ADJ, SensorSetupCode.SEVEN_ONE),
            new ConfigEntry(ControllerConfig.SEVENTH, BedConfigType.FULL_QUEEN_KING_ADJ, SensorSetupCode.SEVEN_TWO),
            new ConfigEntry(ControllerConfig.SEVENTH, BedConfigType.KING_DUAL_BASE_ADJ, SensorSetupCode.SEVEN_THREE),
            new ConfigEntry(ControllerConfig.SEVENTH, BedConfigType.TWIN_FLAT, SensorSetupCode.GREEN),
            new ConfigEntry(ControllerConfig.SEVENTH, BedConfigType.FULL_QUEEN_KING_FLAT, SensorSetupCode.SEVEN_FIVE),
            new ConfigEntry(ControllerConfig.SEVENTH, BedConfigType.KING_DUAL_BASE_FLAT, SensorSetupCode.SEVEN_SIX),

            new ConfigEntry(ControllerConfig.TENTH, BedConfigType.TWIN_ADJ, SensorSetupCode.TEN_ONE),
            new ConfigEntry(ControllerConfig.TENTH, BedConfigType.FULL_QUEEN_KING_ADJ, SensorSetupCode.TEN_TWO),
            new ConfigEntry(ControllerConfig.TENTH, BedConfigType.KING_DUAL_BASE_ADJ, SensorSetupCode.TEN_THREE),
            new ConfigEntry(ControllerConfig.TENTH, BedConfigType.TWIN_FLAT, SensorSetupCode.AA),
            new ConfigEntry(ControllerConfig.TENTH, BedConfigType.FULL_QUEEN_KING_FLAT, SensorSetupCode.AA),
            new ConfigEntry(ControllerConfig.TENTH, BedConfigType.KING_DUAL_BASE_FLAT, SensorSetupCode.AA),

            new ConfigEntry(ControllerConfig.ELEVENTH, BedConfigType.TWIN_ADJ, SensorSetupCode.GREEN),
            new ConfigEntry(ControllerConfig.ELEVENTH, BedConfigType.FULL_QUEEN_KING_ADJ, SensorSetupCode.ELEVEN_TWO),
            new ConfigEntry(ControllerConfig.ELEVENTH, BedConfigType.KING_DUAL_BASE_ADJ, SensorSetupCode.ELEVEN_THREE),
            new ConfigEntry(ControllerConfig.ELEVENTH, BedConfigType.TWIN_FLAT, SensorSetupCode.AA),
            new ConfigEntry(ControllerConfig.ELEVENTH, BedConfigType.FULL_QUEEN_KING_FLAT, SensorSetupCode.AA),
            new ConfigEntry(ControllerConfig.ELEVENTH, BedConfigType.KING_DUAL_BASE_FLAT, SensorSetupCode.AA),

            new ConfigEntry(ControllerConfig.TWELFTH, BedConfigType.TWIN_ADJ, SensorSetupCode.CC),
            new ConfigEntry(ControllerConfig.TWELFTH, BedConfigType.FULL_QUEEN_KING_ADJ, SensorSetupCode.CC),
            new ConfigEntry(ControllerConfig.TWELFTH, BedConfigType.KING_DUAL_BASE_ADJ, SensorSetupCode.TWELVE_THREE),
            new ConfigEntry(ControllerConfig.TWELFTH, BedConfigType.TWIN_FLAT, SensorSetupCode.AA),
            new ConfigEntry(ControllerConfig.TWELFTH, BedConfigType.FULL_QUEEN_KING_FLAT, SensorSetupCode.AA),
            new ConfigEntry(ControllerConfig.TWELFTH, BedConfigType.KING_DUAL_BASE_FLAT, SensorSetupCode.AA),

            new ConfigEntry(ControllerConfig.THIRTEENTH, BedConfigType.TWIN_ADJ, SensorSetupCode.THIRTEEN_ONE),
            new ConfigEntry(ControllerConfig.THIRTEENTH, BedConfigType.FULL_QUEEN_KING_ADJ, SensorSetupCode.THIRTEEN_TWO),
            new ConfigEntry(ControllerConfig.THIRTEENTH, BedConfigType.KING_DUAL_BASE_ADJ, SensorSetupCode.THIRTEEN_THREE),
            new ConfigEntry(ControllerConfig.THIRTEENTH, BedConfigType.TWIN_FLAT, SensorSetupCode.GREEN),
            new ConfigEntry(ControllerConfig.THIRTEENTH, BedConfigType.FULL_QUEEN_KING_FLAT, SensorSetupCode.GREEN),
            new ConfigEntry(ControllerConfig.THIRTEENTH, BedConfigType.KING_DUAL_BASE_FLAT, SensorSetupCode.GREEN),

            new ConfigEntry(ControllerConfig.SIXTEENTH, BedConfigType.TWIN_ADJ, SensorSetupCode.SIXTEEN_ONE),
            new ConfigEntry(ControllerConfig.SIXTEENTH, BedConfigType.FULL_QUEEN_KING_ADJ, SensorSetupCode.SIXTEEN_TWO),
            new ConfigEntry(ControllerConfig.SIXTEENTH, BedConfigType.KING_DUAL_BASE_ADJ, SensorSetupCode.SIXTEEN_THREE),
            new ConfigEntry(ControllerConfig.SIXTEENTH, BedConfigType.TWIN_FLAT, SensorSetupCode.AA),
            new ConfigEntry(ControllerConfig.SIXTEENTH, BedConfigType.FULL_QUEEN_KING_FLAT, SensorSetupCode.AA),
            new ConfigEntry(ControllerConfig.SIXTEENTH, BedConfigType.KING_DUAL_BASE_FLAT, SensorSetupCode.AA),

            new ConfigEntry(ControllerConfig.SEVENTEENTH, BedConfigType.TWIN_ADJ, SensorSetupCode.GREEN),
            new ConfigEntry(ControllerConfig.SEVENTEENTH, BedConfigType.FULL_QUEEN_KING_ADJ, SensorSetupCode.GREEN),
            new ConfigEntry(ControllerConfig.SEVENTEENTH, BedConfigType.KING_DUAL_BASE_ADJ, SensorSetupCode.SEVENTEEN_THREE),
            new ConfigEntry(ControllerConfig.SEVENTEENTH, BedConfigType.TWIN_FLAT, SensorSetupCode.AA),
            new ConfigEntry(ControllerConfig.SEVENTEENTH, BedConfigType.FULL_QUEEN_KING_FLAT, SensorSetupCode.AA),
            new ConfigEntry(ControllerConfig.SEVENTEENTH, BedConfigType.KING_DUAL_BASE_FLAT, SensorSetupCode.AA),

            new ConfigEntry(ControllerConfig.EIGHTEENTH, BedConfigType.TWIN_ADJ, SensorSetupCode.CC),
            new ConfigEntry(ControllerConfig.EIGHTEENTH, BedConfigType.FULL_QUEEN_KING_ADJ, SensorSetupCode.CC),
            new ConfigEntry(ControllerConfig.EIGHTEENTH, BedConfigType.KING_DUAL_BASE_ADJ, SensorSetupCode.GREEN),
            new ConfigEntry(ControllerConfig.EIGHTEENTH, BedConfigType.TWIN_FLAT, SensorSetupCode.AA),
            new ConfigEntry(ControllerConfig.EIGHTEENTH, BedConfigType.FULL_QUEEN_KING_FLAT, SensorSetupCode.AA),
            new ConfigEntry(ControllerConfig.EIGHTEENTH, BedConfigType.KING_DUAL_BASE_FLAT, SensorSetupCode.AA)
    };
}
