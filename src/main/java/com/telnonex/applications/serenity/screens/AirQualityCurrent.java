/*
 * Shows the latest room readings from four sensors (volatile organic compounds, CO2, humidity and
 * temperature) as color-rated rows, and links to the last-night, history and info screens.
 * onCreateView binds the rows and sends clicks to onClick. onResume then starts a task that
 * fetches the active station's latest environment data. The task copies the readings into the
 * fragment's fields and restyles each row by its status and its age. Tab clicks are posted to a
 * Handler, so the history tab can check the network first and re-check the current tab when
 * offline. Each sensor button opens one dialog, built from the fields left by the most recent
 * fetch.
 */
package com.telnonex.applications.serenity.screens;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.NetworkMonitor;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.chart.EnvironmentalRatings;
import com.telnonex.applications.serenity.tasks.ErrorDialogTask;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.support.JsonDict;

/**
 * Air quality current fragment.
 *
 */

public class AirQualityCurrent extends ScreenFragment implements View.OnClickListener {

    /**
     * Readings handed to the sensor dialog. Integer.MIN_VALUE means there is no usable reading,
     * both before the first fetch and after any fetch where that sensor's status was not "valid".
     */
    private int temperatureCelsius = Integer.MIN_VALUE;
    private int temperatureFahrenheit = Integer.MIN_VALUE;
    private int humidityValue = Integer.MIN_VALUE;
    private int vocValue = Integer.MIN_VALUE;
    private int co2Value = Integer.MIN_VALUE;
    /**
     * Newest lastUpdatedGMTSecs among the four sensors, in seconds. updateStatusViews measures
     * each sensor's age against it, so it must be set before those calls run.
     */
    private Long latestUpdate;

    /**
     * Type codes passed to AirQualityDialog.configure to choose which sensor the dialog describes.
     */
    private static final int CHEMICAL = 1;
    private static final int CO2 = 2;
    private static final int HUMIDITY = 3;
    private static final int TEMPERATURE = 4;

    /**
     * The per-button dialog types that onClick reads; each starts as the matching constant above.
     */
    private int chemicalDialogType = CHEMICAL;
    private int co2DialogType = CO2;
    private int humidityDialogType = HUMIDITY;
    private int temperatureDialogType = TEMPERATURE;

    /**
     * Created in onCreateView. It receives tab clicks from onClick, with the clicked tab's view id
     * in arg1.
     */
    private Handler messageHandler;

	private RadioButton currentTabRadio;
	private RadioButton lastNightTabRadio;
	private RadioButton historyTabRadio;

	private TextView updatedText;
    private LinearLayout chemicalLayout;
    private LinearLayout co2Layout;
    private LinearLayout humidityLayout;
    private LinearLayout temperatureLayout;
    private TextView chemicalLabel;
    private View chemicalCalibratingView;
    private TextView co2Label;
    private View co2CalibratingView;
    private TextView humidityLabel;
    private View humidityCalibratingView;
    private TextView temperatureLabel;
    private View temperatureCalibratingView;
    private ProgressBar chemicalProgress;
    private ProgressBar co2Progress;
    private ProgressBar humidityProgress;
    private ProgressBar temperatureProgress;
    private ImageView chemicalIcon;
    private ImageView co2Icon;
    private ImageView humidityIcon;
    private ImageView temperatureIcon;

  
    /**
     * Set after each fetch from the sensor's status and passed to the dialog. Each is true only
     * when the status is exactly "calibrating".
     */
    private boolean isCo2Calibrating;
    private boolean isHumidityCalibrating;
    private boolean isTemperatureCalibrating;
    private boolean isChemicalCalibrating;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View superView = inflateScreen(inflater, container, AppResources.Layouts.fragment_air_quality_current);
        ///////////////////////////////////////////////////////////////////////////////
        // init buttons
        View chemicalView =  superView.findViewById(AppResources.Ids.chemical_button);
        // All four sensor buttons send their clicks to onClick, which maps each button id to a
        // dialog type.
        chemicalView.setOnClickListener(this);
        View co2View = superView.findViewById(AppResources.Ids.co2_button);
        co2View.setOnClickListener(this);
        View humidityView = superView.findViewById(AppResources.Ids.humidity_button);
        humidityView.setOnClickListener(this);
        View temperatureView = superView.findViewById(AppResources.Ids.temperature_button);
        temperatureView.setOnClickListener(this);
        ////////////////////////////////////////////////////////////////////////////////
        // init tabs
		currentTabRadio = superView.findViewById(AppResources.Ids.tab_current);
		lastNightTabRadio = superView.findViewById(AppResources.Ids.tab_last_night);
        historyTabRadio = superView.findViewById(AppResources.Ids.tab_history);
        // Styles the current tab as selected and the other two as unselected. Only the other two
        // get listeners, because the current tab is already this screen.
        CommonUtils.styleRadioButtons(new RadioButton[]{currentTabRadio}, new RadioButton[]{lastNightTabRadio, historyTabRadio});
        lastNightTabRadio.setOnClickListener(this);
        historyTabRadio.setOnClickListener(this);

		View whatIsIt = superView.findViewById(AppResources.Ids.what_is_it);
		whatIsIt.setOnClickListener(this);

		updatedText = superView.findViewById(AppResources.Ids.updated_text);
		chemicalLayout = superView.findViewById(AppResources.Ids.chemical_layout);
        co2Layout = superView.findViewById(AppResources.Ids.co2_layout);
        humidityLayout = superView.findViewById(AppResources.Ids.humidity_layout);
        temperatureLayout = superView.findViewById(AppResources.Ids.temperature_layout);
        chemicalLabel = superView.findViewById(AppResources.Ids.chemical_label);
        chemicalCalibratingView = superView.findViewById(AppResources.Ids.chemical_calibrating);
        co2Label = superView.findViewById(AppResources.Ids.co2_label);
        co2CalibratingView = superView.findViewById(AppResources.Ids.co2_calibrating);
        humidityLabel = superView.findViewById(AppResources.Ids.humidity_label);
        humidityCalibratingView = superView.findViewById(AppResources.Ids.humidity_calibrating);
        temperatureLabel = superView.findViewById(AppResources.Ids.temperature_label);
        temperatureCalibratingView = superView.findViewById(AppResources.Ids.temperature_calibrating);
        chemicalProgress = superView.findViewById(AppResources.Ids.chemical_progress);
        co2Progress = superView.findViewById(AppResources.Ids.co2_progress);
        humidityProgress = superView.findViewById(AppResources.Ids.humidity_progress);
        temperatureProgress = superView.findViewById(AppResources.Ids.temperature_progress);
        chemicalIcon = superView.findViewById(AppResources.Ids.chemical_icon);
        co2Icon = superView.findViewById(AppResources.Ids.co2_icon);
        humidityIcon = superView.findViewById(AppResources.Ids.humidity_icon);
        temperatureIcon = superView.findViewById(AppResources.Ids.temperature_icon);
        // The Handler is created with no explicit looper, so it uses the looper of the thread
        // running onCreateView, the UI thread. Tab actions therefore run on a later message rather
        // than inside the click callback.
        messageHandler = new Handler(
                new Handler.Callback(){
                    public boolean handleMessage(Message msg) {
                        boolean retValue = false;
                        // arg1 holds the clicked tab's view id. Returning true marks the message
                        // handled; any other id returns false.
                        if (msg.arg1 == AppResources.Ids.tab_last_night) {
                            retValue = true;
                            pushScreen(new AirQualityLastNight());
                        }
                        else if (msg.arg1 == AppResources.Ids.tab_history) {
                            retValue = true;
                            // The seven-day history needs a connection. When offline, a dialog
                            // says so and the current tab is checked again, so the selection
                            // matches the screen still showing.
                            if(NetworkMonitor.getInstance().isConnected()) {
                                openAirQuality7Day();
                            } else {
                                createDialogBuilder()
                                        .setMessage(AppResources.Strings.no_network_message)
                                        .setNegativeButton(AppResources.Strings.ok, null)
                                        .show();
                                currentTabRadio.setChecked(true);
                            }
                        }

                        return retValue;
                    }
                });
		return superView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu offers the opposite of the current mode: "live data" while the secondary flag
        // is set, "offline recording" while it is not.
        if(ModeFlags.isSecondaryActive()) {
            menu.add(Menu.NONE, 0x1C00, Menu.NONE, AppResources.Strings.menu_live_data);
        } else {
            menu.add(Menu.NONE,0x1C01,Menu.NONE,AppResources.Strings.menu_offline_recording);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items are acted on only in DEBUG builds, and only when the superclass did not consume
        // them. Each item id set in onCreateContextMenu switches the secondary flag to the mode
        // its label names.
        boolean result = super.onContextItemSelected(item);
        int controlCode = item.getItemId();
        if(AppConfig.DEBUG) {
            if (!result) {
                if (controlCode == 0x1C00) {
                    ModeFlags.setSecondaryFlag(false);result = true;
                } else if (controlCode == 0x1C01) {
                    ModeFlags.setSecondaryFlag(true);result = true;
                }
            }
        }
        return result;
    }

    /**
     * Opens at most one sensor dialog. If a fragment tagged DialogIAQ is already in the parent
     * manager, the method returns, so repeated taps do not stack dialogs.
     */
    private void showAirQualityDialog(int type) {
        FragmentManager fm = getParentFragmentManager();
        Fragment prev = fm.findFragmentByTag("DialogIAQ");
        if (prev != null) return;
        com.telnonex.applications.serenity.screens.AirQualityDialog dialog = new com.telnonex.applications.serenity.screens.AirQualityDialog();
        // Passes every reading and calibrating flag as they stand now, and the dialog picks what
        // to show by type. Temperature goes in both units, but after a valid fetch only the unit
        // for the current country setting is refreshed.
        dialog.configure(getHostActivity(), this, type, vocValue, co2Value, humidityValue, temperatureFahrenheit, temperatureCelsius,
                isChemicalCalibrating, isCo2Calibrating, isHumidityCalibrating, isTemperatureCalibrating);
        dialog.setStyle(1, AppResources.Styles.air_quality_dialog);
        dialog.show(fm, "DialogIAQ");
    }

    @Override
    public void onClick(View view) {
        // Each of the four sensor ids maps to its dialog type; the info link and the two tab ids
        // take the other branches.
        int id = view.getId();
        if (id ==  AppResources.Ids.chemical_button) {
            showAirQualityDialog(chemicalDialogType);
        } else if (id ==  AppResources.Ids.co2_button) {
            showAirQualityDialog(co2DialogType);
        } else if (id ==  AppResources.Ids.humidity_button) {
            showAirQualityDialog(humidityDialogType);
        } else if (id ==  AppResources.Ids.temperature_button) {
            showAirQualityDialog(temperatureDialogType);
        } else if (id ==  AppResources.Ids.what_is_it) {//show web
            Bundle args = new Bundle();
            args.putInt("titleresource", AppResources.Strings.sleep_environment_title);
            args.putStringArray("strings", new String[]{ConfigManager.getSleepEnvironmentUrl()});
            openScreenWithArgs(new Webview(), args);
        } else if (id ==  AppResources.Ids.tab_last_night) {
            //last night
            Message msg = new Message();
            // Both tab branches post the same kind of message, so the network check and the screen
            // push happen in messageHandler.
            msg.arg1 = view.getId();
            messageHandler.sendMessage(msg);
        } else if (id ==  AppResources.Ids.tab_history) {
            Message msg = new Message();
            msg.arg1 = view.getId();
            messageHandler.sendMessage(msg);
        }
	}

    @Override
    protected int getInitialIndex() {
        return -111;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Locks the host activity to portrait each time the screen resumes.
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // doWork parses the server response into this task's own fields, and onSuccess then copies
        // them into the fragment and updates the views.
        new ErrorDialogTask<Void>(this){

            // The defaults below stand whenever a sensor block or key is missing: MIN_VALUE
            // readings, update time 0 and status "invalid". An "invalid" status makes that row
            // show its error icon.
            final String INVALID = "invalid";
            JsonDict response;
            // celsius stays 0 when the temperature block is absent; it becomes Float.MIN_VALUE
            // only when the block exists but has no value.
            float celsius;
            int humidityRead = Integer.MIN_VALUE;
            int co2Read = Integer.MIN_VALUE;
            int vocRead = Integer.MIN_VALUE;
            Long chemicalUpdated = 0L;
            Long co2Updated = 0L;
            Long humidityUpdated= 0L;
            Long temperatureUpdated= 0L;
            String chemicalStatus = INVALID;
            String co2Status = INVALID;
            String humidityStatus = INVALID;
            String temperatureStatus = INVALID;

            @Override
            protected Object doWork(Void... params) {
                try {
                    // Requests the latest readings for the active station's processor. A null
                    // response leaves every default in place.
                    response = getServerClient().getLatestEnvironmentData(Version.getVersionForServer(), FSPDatabase.getInstance().getActiveStation().getSleeptrackerProcessorID());
                    if (response != null) {

                        // Each sensor is a sub-dictionary with "value", "lastUpdatedGMTSecs" and
                        // "status" keys. When a sub-dictionary is null, that sensor keeps all of
                        // its defaults.
                        JsonDict temp = response.getDict("degreesCelsius");
                        JsonDict humidity = response.getDict("humidityPercentage");
                        JsonDict co2 = response.getDict("co2Ppm");
                        JsonDict chemical = response.getDict("vocPpb");
                        if (temp != null) {
                            // Float.MIN_VALUE is the no-value marker that onSuccess checks
                            // together with the status.
                            celsius = temp.getFloat("value", Float.MIN_VALUE);
                        }
                        if (humidity != null) {
                            // These write fields of the task; onSuccess copies them to the fragment.
                            humidityRead = humidity.getInt("value", Integer.MIN_VALUE);
                        }
                        if (co2 != null) {
                            co2Read = co2.getInt("value", Integer.MIN_VALUE);
                        }
                        if (chemical != null) {
                            vocRead = chemical.getInt("value", Integer.MIN_VALUE);
                        }
                        if(chemical != null) chemicalUpdated = chemical.getLong("lastUpdatedGMTSecs", 0L);
                        if(co2 != null) co2Updated = co2.getLong("lastUpdatedGMTSecs", 0L);
                        if(humidity != null) humidityUpdated = humidity.getLong("lastUpdatedGMTSecs", 0L);
                        if(temp != null) temperatureUpdated = temp.getLong("lastUpdatedGMTSecs", 0L);

                        if(chemical != null) chemicalStatus = chemical.getString("status", INVALID);
                        if(co2 != null) co2Status = co2.getString("status", INVALID);
                        if(humidity != null) humidityStatus = humidity.getString("status", INVALID);
                        if(temp != null) temperatureStatus = temp.getString("status", INVALID);
                      }
                } catch (Exception ex) {
                }
                return 200;
            }

            @Override
            public void onSuccess() {
                // With no response, no row is restyled; the else branch only swaps the spinners
                // for error icons.
                if (response != null) {
                    humidityValue = humidityRead;
                    co2Value = co2Read;
                    vocValue = vocRead;
                    // The array order is chemical, CO2, humidity, temperature. The loop keeps the
                    // largest value, so times 1000, 4600, 0 and 5000 give a latestUpdate of 5000,
                    // whatever the starting element.
                    Long[] updatedLongs = new Long[]{chemicalUpdated, co2Updated, humidityUpdated, temperatureUpdated};
                    latestUpdate = updatedLongs[1];
                    for(int i = 0; i < 4; i++){
                        if(latestUpdate < updatedLongs[i]) {
                            latestUpdate = updatedLongs[i];
                        }
                    }
                    // Converts seconds to milliseconds for formatRelativeTime; for example, 5000
                    // becomes 5000000.
                    updatedText.setText(formatRelativeTime(latestUpdate*1000));

                    // A status other than "valid" clears the reading, so the dialog receives
                    // MIN_VALUE instead of the parsed number.
                    if(!chemicalStatus.equals("valid")) {
                        vocValue = Integer.MIN_VALUE;
                    }
                    isChemicalCalibrating = (chemicalStatus.equals("calibrating"));
                    // updateStatusViews sets which view is visible; updateMetricRow then colors
                    // and labels the row, but only for a valid status.
                    updateStatusViews(chemicalStatus, chemicalUpdated, chemicalProgress, chemicalIcon, chemicalLabel, chemicalCalibratingView);
                    updateMetricRow(chemicalStatus, EnvironmentalRatings.SensorType.CHEMICAL, vocValue, chemicalLayout, chemicalLabel);

                    if(!co2Status.equals("valid")) {
                        co2Value = Integer.MIN_VALUE;
                    }
                    // Calibrating status is kept separately from the cleared value, so the dialog
                    // can tell calibrating apart from missing.
                    isCo2Calibrating = (co2Status.equals("calibrating"));
                    updateStatusViews(co2Status, co2Updated, co2Progress, co2Icon, co2Label, co2CalibratingView);
                    updateMetricRow(co2Status, EnvironmentalRatings.SensorType.CO2, co2Value, co2Layout, co2Label);

                    if(!humidityStatus.equals("valid")) {
                        humidityValue = Integer.MIN_VALUE;
                    }
                    isHumidityCalibrating = (humidityStatus.equals("calibrating"));
                    updateStatusViews(humidityStatus, humidityUpdated, humidityProgress, humidityIcon, humidityLabel, humidityCalibratingView);
                    updateMetricRow(humidityStatus, EnvironmentalRatings.SensorType.HUMIDITY, humidityValue, humidityLayout, humidityLabel);

                    // Temperature is also unusable when the value key was absent
                    // (Float.MIN_VALUE), even if the status is "valid".
                    if(!temperatureStatus.equals("valid") || celsius == Float.MIN_VALUE) {
                        temperatureFahrenheit = Integer.MIN_VALUE;
                        temperatureCelsius = Integer.MIN_VALUE;
                    }
                    isTemperatureCalibrating = (temperatureStatus.equals("calibrating"));
                    updateStatusViews(temperatureStatus, temperatureUpdated, temperatureProgress, temperatureIcon, temperatureLabel, temperatureCalibratingView);

                    //temp is units agnostic so it can not be in updateMetric that is unit dependent
                    boolean isMetric = EnvironmentalRatings.isMetricCountry();
                    // Chooses the Celsius or Fahrenheit rating scale from the country setting.
                    EnvironmentalRatings.SensorType temperatureType = isMetric
                            ? EnvironmentalRatings.SensorType.TEMPERATURE_C
                            : EnvironmentalRatings.SensorType.TEMPERATURE_F;
                    updateMetricRow(temperatureStatus, temperatureType, temperatureCelsius, temperatureLayout, temperatureLabel);
                    // For a valid status, the float reading is truncated to an int in the unit in
                    // use; for example, 21.7 °C becomes 21. Only that unit's field changes, and
                    // the other keeps its earlier value.
                    if(temperatureStatus.equals("valid")) {

                        if(isMetric) {
                            temperatureCelsius = (int) celsius;
                        } else {
                            temperatureFahrenheit = (int) EnvironmentalRatings.celsiusToFahrenheit(celsius);
                        }
                        EnvironmentalRatings.SensorType sensorType = isMetric
                                ? EnvironmentalRatings.SensorType.TEMPERATURE_C
                                : EnvironmentalRatings.SensorType.TEMPERATURE_F;
                        int value = isMetric ? temperatureCelsius : temperatureFahrenheit;
                        // The rating supplies the row's background, its text color and its label
                        // text, as in applyLevelStyle.
                        EnvironmentalRatings.Rating rating = EnvironmentalRatings.getRating(sensorType, value);

                        applyLevelStyle(rating.getColor(), temperatureLayout, temperatureLabel);
                        temperatureLabel.setText(rating.getText());
                    }

                } else {
                    // With no response, spinners give way to error icons, while labels and
                    // calibrating views keep their current visibility.
                    temperatureProgress.setVisibility(View.GONE);
                    temperatureIcon.setVisibility(View.VISIBLE);
                    co2Progress.setVisibility(View.GONE);
                    co2Icon.setVisibility(View.VISIBLE);
                    humidityProgress.setVisibility(View.GONE);
                    humidityIcon.setVisibility(View.VISIBLE);
                    chemicalProgress.setVisibility(View.GONE);
                    chemicalIcon.setVisibility(View.VISIBLE);
                }
            }
        }.suppressDialog().execute();
    }

    /**
     * Chooses between the error icon, the calibrating view and the value label for one sensor. The
     * error icon shows when the status is "invalid" or the reading is more than 3600 seconds
     * behind latestUpdate; for example, 5000 − 1000 = 4000 is too old. Only "calibrating" or a
     * fresh "valid" status avoids the error branch.
     */
    private void updateStatusViews(String status, Long updated, ProgressBar progressBar, ImageView errorView, TextView valueLabel, View calibratingView) {
        if(status.equals("invalid") || latestUpdate - updated > 3600) {
            progressBar.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            valueLabel.setVisibility(View.GONE);
        } else {
            if(status.equals("calibrating")) {
                progressBar.setVisibility(View.GONE);
                calibratingView.setVisibility(View.VISIBLE);
            } else if(status.equals("valid") && latestUpdate - updated <= 3600) {
                progressBar.setVisibility(View.GONE);
                errorView.setVisibility(View.GONE);
                calibratingView.setVisibility(View.GONE);
                valueLabel.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                valueLabel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The background and the text color both come from the same rating color, so the row and its
     * label stay matched.
     */
    private void applyLevelStyle(EnvironmentalRatings.RatingColor color, LinearLayout layout, TextView label) {
        layout.setBackgroundResource(EnvironmentalRatings.getBackgroundResource(color));
        label.setTextColor(EnvironmentalRatings.getTextColor(color));
    }

    /**
     * A row whose status is not "valid" keeps its existing height, colors and text.
     */
    private void updateMetricRow(String status, EnvironmentalRatings.SensorType type, int value, LinearLayout layout, TextView label) {
        if(status.equals("valid")) {
            // Sets the row's minimum height before styling it from the rating for this sensor type
            // and value.
            layout.setMinimumHeight(AppResources.Dimens.air_quality_row_min_height);
            EnvironmentalRatings.Rating rating = EnvironmentalRatings.getRating(type, value);
            applyLevelStyle(rating.getColor(), layout, label);
            label.setText(rating.getText());
        }
    }

    @Override
    public int getContainerId() {
        // Both air quality screens place themselves under the same bottom-bar item id.
        return FragmentBottom.getAirQualityItemId();
    }

}
