/*
 * Shows how the bed station is connected: a title with an ok or problem indicator, a signal icon
 * and reading, last-seen times and a summary of the sensors. onCreateView caches the views and
 * draws a first state from BedManager. onResume redraws, asks BedManager for a refresh and calls
 * scheduleTimer. BedManager change callbacks reach onChanged, which posts refreshTask to the UI
 * thread; that task runs getSetupStatusTimeoutSeconds, which guards and then calls
 * getDaysBackForSleepLogCoaching for the full redraw. The listener is added in onStart and removed
 * in onStop, and the fields signalStrength and wasDisconnected carry state from one redraw to the
 * next.
 */
package com.telnonex.applications.serenity.screens;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.AppUtils;
import com.telnonex.applications.serenity.BedManager;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.ThemedWizardActivity;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.smartbed.flan.dao.Sensor;
import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.widget.ViewPicker;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

/**
 * Serves as the click handler for its own buttons and as a BedManager connection listener, so it
 * receives change callbacks only between onStart and onStop.
 */
public class ConnectionStatus extends ScreenFragment implements View.OnClickListener, BedManager.ConnectionListener {
    private TextView titleView;
    private TextView lastUpdatedView;
    private TextView timestampView;
    private View loadingView;
    private View problemIndicator;
    private View okIndicator;
    private ViewPicker sensorPicker;
    private TextView infoView;
    private View helpButton;
    private View sensorReviewButton;
    private TextView signalText;
    private ImageView signalIcon;
    private View signalLayout;
    private TextView statusText;
    private View connectingLayout;
    private View connectedSection;
    private View updateNotice;
    private View disconnectedSection;
    private View firstDetailRow;
    private View thirdDetailRow;
    private View secondDetailRow;
    /**
     * Read once in onCreateView; a null station makes every later redraw return early in
     * getSetupStatusTimeoutSeconds.
     */
    private Station station;
    /**
     * Holds the result of BedManager.currentStatusCode(), not an RSSI; -1 stands for a failed read
     * and selects the disconnected section.
     */
    private int signalStrength;
    /**
     * Runs the redraw through the guard method; posting it with runOnUiThread keeps view updates
     * on the UI thread whatever thread delivers the BedManager callback.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            getSetupStatusTimeoutSeconds();
        }
    };
    /**
     * True after a redraw that saw no RSSI (-100). On the next miss the redraw shows the loading
     * view instead of the 'signal unavailable' text, so one miss shows that text and a second one
     * in a row switches to loading.
     */
    private boolean wasDisconnected = false;
    private final int weakSignalThreshold = -85;
    private final int strongSignalThreshold = -67;
    /**
     * Localized medium date with short time in the default locale; every caller converts epoch
     * millis with the system time zone before formatting.
     */
    private static final DateTimeFormatter dateFormatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM,
            FormatStyle.SHORT);

    public ConnectionStatus() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view reference is cached here because the redraw methods touch them on every
        // refresh without looking them up again.
        View v = this.inflateScreen(inflater, container, AppResources.Layouts.connection_status);
        this.titleView = v.findViewById(AppResources.Ids.status_title);
        this.timestampView = v.findViewById(AppResources.Ids.timestamp_text);
        this.loadingView = v.findViewById(AppResources.Ids.loading_view);
        this.problemIndicator = v.findViewById(AppResources.Ids.problem_indicator);
        this.okIndicator = v.findViewById(AppResources.Ids.ok_indicator);
        this.sensorPicker = v.findViewById(AppResources.Ids.sensor_picker);
        this.infoView = v.findViewById(AppResources.Ids.sensor_info_text);
        this.helpButton = v.findViewById(AppResources.Ids.help_button);
        this.sensorReviewButton = v.findViewById(AppResources.Ids.sensor_review_button);
        this.signalText = v.findViewById(AppResources.Ids.signal_text);
        this.signalIcon = v.findViewById(AppResources.Ids.signal_icon);
        this.signalLayout = v.findViewById(AppResources.Ids.signal_layout);
        this.statusText = v.findViewById(AppResources.Ids.status_text);
        this.connectingLayout = v.findViewById(AppResources.Ids.connecting_layout);
        this.connectedSection = v.findViewById(AppResources.Ids.connected_section);
        this.updateNotice = v.findViewById(AppResources.Ids.update_notice);
        this.firstDetailRow = v.findViewById(AppResources.Ids.detail_row_first);
        this.thirdDetailRow = v.findViewById(AppResources.Ids.detail_row_third);
        this.secondDetailRow = v.findViewById(AppResources.Ids.detail_row_second);
        this.disconnectedSection = v.findViewById(AppResources.Ids.disconnected_section);
        this.lastUpdatedView = v.findViewById(AppResources.Ids.last_updated_text);
        // When recordingInProgress is true the help header, divider and troubleshooting button are
        // hidden, and none of the three buttons gets this fragment as its click listener.
        if (this.getArguments() != null && this.getArguments().getBoolean("recordingInProgress", false)) {
            v.findViewById(AppResources.Ids.help_header).setVisibility(View.GONE);
            v.findViewById(AppResources.Ids.help_divider).setVisibility(View.GONE);
            v.findViewById(AppResources.Ids.troubleshooting_button).setVisibility(View.GONE);
        } else {
            this.helpButton.setOnClickListener(this);
            this.sensorReviewButton.setOnClickListener(this);
            v.findViewById(AppResources.Ids.troubleshooting_button).setOnClickListener(this);
        }

        // The initial draw below reads the station's own RSSI; later redraws read
        // BedManager.currentRssi() instead.
        this.station = BedManager.getStation();

        // -100 means no signal reading is available
        int rssi;
        // Each read falls back to a value instead of aborting view creation: -100 for RSSI (a null
        // station also throws here), the 'not available' text for the message, and -1 for the
        // status code.
        try {
            rssi = this.station.getRssi();
        } catch (Exception ex) {
            rssi = -100;
        }

        String statusMsg;
        try {
            statusMsg = BedManager.getStatusMessage();
        } catch (Exception ex) {
            statusMsg = this.getString(AppResources.Strings.not_available);
        }

        try {
            this.signalStrength = BedManager.currentStatusCode();
        } catch (Exception ex) {
            this.signalStrength = -1;
        }

        // A status code of -1 shows the disconnected section with the last-connected time; any
        // other code shows the connected section, and the RSSI then chooses between 'signal
        // unavailable' and a graded reading.
        if (this.signalStrength != -1) {
            this.setConnectedState(true);
            if (rssi == -100) {
                // Marks the first miss, so the next refresh that still has no RSSI shows the
                // loading view.
                this.wasDisconnected = true;
                this.connectingLayout.setVisibility(View.VISIBLE);
                this.loadingView.setVisibility(View.GONE);
                this.sensorPicker.setVisibility(View.INVISIBLE);
                this.infoView.setVisibility(View.INVISIBLE);
                String offline = this.getResources().getString(AppResources.Strings.signal_unavailable);
                this.showDisconnected(offline);
                // The fallback message is compared by its localized text; when it matches, the
                // signal-unavailable string is shown instead of 'not available'.
                if (statusMsg.equals(this.getString(AppResources.Strings.not_available))) {
                    this.statusText.setText(AppResources.Strings.signal_unavailable);
                } else {
                    this.statusText.setText(statusMsg);
                }
            } else {
                // A real RSSI clears the miss flag, so a later miss starts again from the 'signal
                // unavailable' text.
                this.wasDisconnected = false;
                this.connectingLayout.setVisibility(View.VISIBLE);
                this.loadingView.setVisibility(View.GONE);
                this.statusText.setText(statusMsg);
                this.showSignal(rssi);
            }
        } else {
            this.setConnectedState(false);
        }

        return v;
    }

    /**
     * Used when there is no RSSI: puts the given text where the number would be and hides the
     * icon, yet keeps the OK title and the ok indicator, so a missing reading alone is not shown
     * as a problem.
     */
    private void showDisconnected(String signalString) {
        this.signalLayout.setVisibility(View.VISIBLE);
        this.signalText.setText(signalString);
        this.signalIcon.setVisibility(View.INVISIBLE);
        this.titleView.setText(AppResources.Strings.status_ok);
        this.okIndicator.setVisibility(View.VISIBLE);
        this.problemIndicator.setVisibility(View.GONE);
    }

    /**
     * Grades the reading against -85 and -67. For example, -90 gives the weak icon, the
     * weak-signal title and the problem indicator; -70 gives the medium icon with OK; -67 is not
     * below -67, so it gets the strong icon.
     */
    private void showSignal(int rssi) {
        this.signalLayout.setVisibility(View.VISIBLE);
        this.signalText.setText(String.valueOf(rssi));
        this.signalIcon.setVisibility(View.VISIBLE);
        // The three theme attributes are resolved against the host activity in the order weak,
        // medium, strong, which is what indices 0, 1 and 2 below depend on.
        TypedArray typed =
                this.getHostActivity().obtainStyledAttributes(new int[]{AppResources.Attributes2.signal_weak_icon, AppResources.Attributes2.signal_medium_icon, AppResources.Attributes2.signal_strong_icon});
        if (rssi < -85) {
            this.signalIcon.setImageDrawable(typed.getDrawable(0));
            this.titleView.setText(AppResources.Strings.status_weak_signal);
            this.okIndicator.setVisibility(View.GONE);
            this.problemIndicator.setVisibility(View.VISIBLE);
        } else if (rssi < -67) {
            this.signalIcon.setImageDrawable(typed.getDrawable(1));
            this.titleView.setText(AppResources.Strings.status_ok);
            this.okIndicator.setVisibility(View.VISIBLE);
            this.problemIndicator.setVisibility(View.GONE);
        } else {
            this.signalIcon.setImageDrawable(typed.getDrawable(2));
            this.titleView.setText(AppResources.Strings.status_ok);
            this.okIndicator.setVisibility(View.VISIBLE);
            this.problemIndicator.setVisibility(View.GONE);
        }

        // TypedArray must be recycled after use; it is done after all three branches so none of
        // them leaks it.
        typed.recycle();
    }

    /**
     * Swaps the connected and disconnected sections. Only the disconnected path reads
     * getSlotMillis: a value of 1262304000001 is formatted into the last-connected string, while 0
     * or any value at or below the cutoff shows 'not available'.
     */
    private void setConnectedState(boolean connected) {
        String s;
        long lastUpdated;
        if (connected) {
            this.disconnectedSection.setVisibility(View.GONE);
            this.connectedSection.setVisibility(View.VISIBLE);
        } else {
            lastUpdated = BedManager.getSlotMillis();
            // times before 2010-01-01 are treated as never updated
            if (lastUpdated > 1262304000000L) {
                s =
                        this.getResources().getString(AppResources.Strings.last_connected_format,
                                dateFormatter.format(ZonedDateTime.ofInstant(Instant.ofEpochMilli(lastUpdated),
                                        ZoneId.systemDefault())));
            } else {
                s = this.getResources().getString(AppResources.Strings.not_available);
            }

            this.lastUpdatedView.setText(s);
            this.disconnectedSection.setVisibility(View.VISIBLE);
            this.connectedSection.setVisibility(View.GONE);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with removeListener in onStop so a stopped fragment is not called back.
        BedManager.addListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean signalActive = false;
        // The link counts as active only if BedManager reports connected and the last status read
        // succeeded; signalStrength here still holds the value from onCreateView or from the
        // previous refresh.
        if (BedManager.isConnected() && this.signalStrength != -1) {
            signalActive = true;
        }

        if (signalActive) {
            this.setConnectedState(true);
        } else {
            this.setConnectedState(false);
        }

        // Redraws at once from the data BedManager already has instead of waiting for the refresh
        // to arrive.
        BedManager.requestRefresh();
        this.getSetupStatusTimeoutSeconds();
        // The interval comes from the config when ModeFlags allows it and is 120 seconds
        // otherwise; it is converted to milliseconds before being passed on, so 120 becomes
        // 120000.
        int refreshInterval = ModeFlags.isAllowed()
                ? ConfigManager.getWifiCheckIntervalSeconds()
                : 120;
        this.scheduleTimer(1000, refreshInterval * 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        BedManager.removeListener(this);
    }

    @Override
    protected int getInitialIndex() {
        return AppResources.Strings.connection_status_title;
    }

    /**
     * Only asks BedManager for a refresh; it redraws nothing itself.
     */
    @Override
    public void isRecordingEnabled() {
        BedManager.requestRefresh();
    }

    /**
     * Returns when the fragment is detached, because the redraw calls getString and getResources,
     * which need an attached context. It also returns when the station is null, because the redraw
     * reads the station's insert time and firmware.
     */
    private void getSetupStatusTimeoutSeconds() {
        if (this.getActivity() == null) {
            return;
        }

        if (this.station != null) {
            this.getDaysBackForSleepLogCoaching();
        }

    }

    /**
     * Re-reads the status code first; -1 shows the disconnected section and skips everything else.
     * Otherwise: when BedManager is not available both buttons are hidden; when it is connected
     * the signal, timestamp and sensors are drawn; when it is not connected the screen shows
     * offline with a last-seen time.
     */
    private void getDaysBackForSleepLogCoaching() {
        try {
            this.signalStrength = BedManager.currentStatusCode();
        } catch (Exception ex) {
            this.signalStrength = -1;
        }

        if (this.signalStrength != -1) {
            this.setConnectedState(true);
            if (!BedManager.isAvailable()) {
                this.helpButton.setVisibility(View.GONE);
                this.sensorReviewButton.setVisibility(View.GONE);
            } else {
                // Read once and used both for the connected timestamp and for the offline
                // last-seen text.
                long lastUpdateFromBLE = BedManager.getSlotMillis();
                if (BedManager.isConnected()) {
                    this.sensorReviewButton.setVisibility(View.VISIBLE);
                    this.helpButton.setVisibility(View.VISIBLE);
                    // Hidden first and shown again only when a usable time follows below, so a
                    // stale time never stays on screen.
                    this.timestampView.setVisibility(View.GONE);

                    int rssi;
                    try {
                        rssi = BedManager.currentRssi();
                    } catch (Exception ex) {
                        rssi = -100;
                    }

                    String statusMsg;
                    try {
                        statusMsg = BedManager.getStatusMessage();
                    } catch (Exception ex) {
                        statusMsg = this.getString(AppResources.Strings.not_available);
                    }

                    // A miss right after another miss hides both the signal and connecting layouts
                    // and shows loading, while the title stays OK.
                    if (rssi == -100) {
                        if (this.wasDisconnected) {
                            this.signalLayout.setVisibility(View.GONE);
                            this.connectingLayout.setVisibility(View.GONE);
                            this.loadingView.setVisibility(View.VISIBLE);
                            this.titleView.setText(AppResources.Strings.status_ok);
                            this.okIndicator.setVisibility(View.VISIBLE);
                            this.problemIndicator.setVisibility(View.GONE);
                        } else {
                            this.wasDisconnected = true;
                            this.connectingLayout.setVisibility(View.VISIBLE);
                            this.loadingView.setVisibility(View.GONE);
                            this.sensorPicker.setVisibility(View.INVISIBLE);
                            this.infoView.setVisibility(View.INVISIBLE);
                            String offline = this.getResources().getString(AppResources.Strings.signal_unavailable);
                            this.showDisconnected(offline);
                            if (statusMsg.equals(this.getString(AppResources.Strings.not_available))) {
                                this.statusText.setText(AppResources.Strings.signal_unavailable);
                            } else {
                                this.statusText.setText(statusMsg);
                            }
                        }
                    } else {
                        this.wasDisconnected = false;
                        this.connectingLayout.setVisibility(View.VISIBLE);
                        this.loadingView.setVisibility(View.GONE);
                        this.showSignal(rssi);
                        this.statusText.setText(statusMsg);
                    }

                    // Times at or below the cutoff leave the timestamp hidden from the step above.
                    if (lastUpdateFromBLE > 1262304000000L) {
                        this.timestampView.setVisibility(View.VISIBLE);
                        String s =
                                dateFormatter.format(ZonedDateTime.ofInstant(Instant.ofEpochMilli(lastUpdateFromBLE),
                                        ZoneId.systemDefault()));
                        this.timestampView.setText(s);
                    }

                    // currentData must return a Sensor array or null; any other type makes this
                    // cast throw, and nothing here catches it.
                    Sensor[] sensorsFromBLE = (Sensor[]) BedManager.currentData();

                    // With no sensor data, the update notice replaces the connected section if the
                    // station's insert time lies within the initial-setup window on either side of
                    // now (abs), or if compareVersions ranks its firmware below 2.2.75. For
                    // example, an insert 600 s ago with a 900 s window gives 600000 <= 900000, so
                    // the notice shows. Otherwise the sensor views keep what they showed before.
                    if (sensorsFromBLE == null) {
                        long delta = Math.abs(1000L * this.station.getInsertTimeGMTSecs() - System.currentTimeMillis());
                        if (delta <= ConfigManager.getInitialSetupSeconds() * 1000 ||
                                AppUtils.compareVersions(this.station.getFirmwareVersion(), "2.2.75") < 0) {
                            this.updateNotice.setVisibility(View.VISIBLE);
                            this.connectedSection.setVisibility(View.GONE);
                        }
                    } else {
                        String sensorMessage;
                        this.setConnectedState(true);
                        this.connectedSection.setVisibility(View.VISIBLE);
                        this.updateNotice.setVisibility(View.GONE);
                        // Counts every sensor whose status is anything other than NOT_AVAILABLE,
                        // UNKNOWN and WRONG_PORT included; the left-active branch below depends on
                        // this count.
                        int numAvailableLocations = 0;
                        for (Sensor sensor : sensorsFromBLE) {
                            if (sensor.getStatusEnum() != Sensor.SensorStatus.NOT_AVAILABLE) {
                                ++numAvailableLocations;
                            }
                        }

                        // Both sides start as UNKNOWN so a side with no sensor falls through to
                        // the later branches; if several sensors report the same side, the last
                        // one in the array wins.
                        Sensor.SensorStatus StatusOnLeft = Sensor.SensorStatus.UNKNOWN;
                        Sensor.SensorStatus StatusOnRight = Sensor.SensorStatus.UNKNOWN;
                        sensorMessage = "";
                        String nameOnLeft = "";
                        String nameOnRight = "";

                        for (Sensor sensor : sensorsFromBLE) {
                            if (sensor.getPositionEnum() == Sensor.SensorLocation.LOC_LEFT) {
                                StatusOnLeft = sensor.getStatusEnum();
                                nameOnLeft = sensor.getDisplayName();
                            } else if (sensor.getPositionEnum() == Sensor.SensorLocation.LOC_RIGHT) {
                                StatusOnRight = sensor.getStatusEnum();
                                nameOnRight = sensor.getDisplayName();
                            }
                        }

                        // The null checks also cover a sensor whose display name is null. When
                        // both sides are named, the right name goes first in the format.
                        if (nameOnLeft != null && nameOnLeft.length() != 0) {
                            if (nameOnRight != null && nameOnRight.length() != 0) {
                                sensorMessage =
                                        this.getString(AppResources.Strings.sensors_both_named, nameOnRight,
                                                nameOnLeft);
                            } else {
                                sensorMessage = this.getString(AppResources.Strings.sensor_left_named, nameOnLeft);
                            }
                        } else if (nameOnRight != null && nameOnRight.length() != 0) {
                            sensorMessage = this.getString(AppResources.Strings.sensor_right_named, nameOnRight);
                        }

                        int reviewViewId;
                        String title;
                        // The order of checks decides the result: a right sensor on the wrong port
                        // comes before everything else, then both active, then left active, then
                        // right active, then right missing, and anything else counts as inactive.
                        if (StatusOnRight == Sensor.SensorStatus.WRONG_PORT) {
                            reviewViewId = AppResources.Ids.sensor_right_wrong_port;
                            title = this.getString(AppResources.Strings.sensor_wrong_port);
                        } else if (StatusOnLeft == Sensor.SensorStatus.ACTIVE && StatusOnRight == Sensor.SensorStatus.ACTIVE) {
                            reviewViewId = AppResources.Ids.sensors_both_active;
                            title = this.getString(AppResources.Strings.sensors_both_active);
                        } else if (StatusOnLeft == Sensor.SensorStatus.ACTIVE) {
                            // For example, left ACTIVE with no right sensor gives a count of 1 and
                            // the left-only view; left ACTIVE with a right sensor reported UNKNOWN
                            // gives a count of 2 and the right-inactive view.
                            if (StatusOnRight != Sensor.SensorStatus.NOT_AVAILABLE && numAvailableLocations != 1) {
                                reviewViewId = AppResources.Ids.sensor_left_active_right_inactive;
                                title = this.getString(AppResources.Strings.sensor_right_inactive);
                            } else {
                                reviewViewId = AppResources.Ids.sensor_left_only;
                                title = this.getString(AppResources.Strings.sensor_left_active);
                            }
                        } else if (StatusOnRight == Sensor.SensorStatus.ACTIVE) {
                            reviewViewId = AppResources.Ids.sensor_right_active;
                            title = this.getString(AppResources.Strings.sensor_right_active);
                        } else if (StatusOnRight == Sensor.SensorStatus.NOT_AVAILABLE) {
                            reviewViewId = AppResources.Ids.sensor_right_not_available;
                            title = this.getString(AppResources.Strings.sensor_right_missing);
                        } else {
                            reviewViewId = AppResources.Ids.sensors_inactive;
                            title = this.getString(AppResources.Strings.sensors_inactive);
                        }

                        // Names are added through a format string only when at least one side had
                        // a non-empty name.
                        if (sensorMessage.length() != 0) {
                            title = this.getString(AppResources.Strings.sensor_status_with_names, title,
                                    sensorMessage);
                        }

                        this.sensorPicker.setVisibility(View.VISIBLE);
                        // The picker is given the id of the child view to show for this sensor
                        // combination.
                        this.sensorPicker.setDisplayViewId(reviewViewId);
                        this.infoView.setVisibility(View.VISIBLE);
                        this.infoView.setText(title);
                    }
                } else {
                    // Offline path: the last-seen time falls back to 'not available' when the time
                    // is at or below the cutoff, and the title switches to offline with the
                    // problem indicator.
                    this.timestampView.setVisibility(View.VISIBLE);
                    String offline = this.getString(AppResources.Strings.not_available);
                    String s;
                    if (lastUpdateFromBLE <= 1262304000000L) {
                        s = this.getString(AppResources.Strings.last_seen_format, offline);
                        this.timestampView.setText(s);
                    } else {
                        String lastSeen = dateFormatter.format(ZonedDateTime.ofInstant(Instant.ofEpochMilli(lastUpdateFromBLE),
                                ZoneId.systemDefault()));
                        s = this.getString(AppResources.Strings.last_seen_format, lastSeen);
                        this.timestampView.setText(s);
                    }

                    this.titleView.setText(AppResources.Strings.status_offline);
                    this.okIndicator.setVisibility(View.GONE);
                    this.problemIndicator.setVisibility(View.VISIBLE);
                    this.helpButton.setVisibility(View.VISIBLE);
                    this.sensorReviewButton.setVisibility(View.GONE);
                }
            }
        } else {
            this.setConnectedState(false);
        }

    }

    @Override
    public void onClick(View v) {
        // Help opens the web guide only for SLEEPZ, TMONITOR and TMONITOR_BLE stations; for any
        // other type the tap does nothing.
        if (v.getId() == AppResources.Ids.help_button) {
            if (this.getStation().getType() == Station.StationType.SLEEPZ || this.getStation().getType() == Station.StationType.TMONITOR ||
                    this.getStation().getType() == Station.StationType.TMONITOR_BLE) {
                Bundle args = new Bundle();
                // The web screen receives a one-element strings array holding the guide value from
                // the config, and titleresource 0.
                args.putStringArray("strings", new String[]{ConfigManager.getConnectionStatusGuide()});
                args.putInt("titleresource", 0);
                this.openScreenWithArgs(new Webview(), args);
            }
        } else if (v.getId() == AppResources.Ids.sensor_review_button) {
            // Starts the sensor review wizard with the current station in the SOB flow mode.
            ThemedWizardActivity.startWithStation(this.getHostActivity(), WizardScreen.SENSOR_REVIEW, this.getStation(),
                    IntroScreenFlow.FlowMode.SOB);
        } else if (v.getId() == AppResources.Ids.troubleshooting_button) {
            this.openScreen(new MySmartBedTroubleshooting());
        } else {
            // Ids not handled here go to ScreenFragment's own click handling.
            super.onClick(v);
        }

    }

    @Override
    public void onChanged() {
        // runOnUiThread runs the task at once when called on the UI thread and posts it otherwise,
        // so the redraw always touches views on that thread.
        this.getHostActivity().runOnUiThread(this.refreshTask);
    }

    @Override
    public int getContainerId() {
        return AppResources.Ids.nav_connection_status;
    }

    @Override
    public boolean getConnectionStatusGuideIsTrue() {
        return false;
    }
}
