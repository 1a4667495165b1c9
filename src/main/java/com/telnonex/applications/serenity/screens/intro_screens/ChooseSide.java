/*
 * A wizard screen that lets the user pick which side of the bed, the left or right sensor of a
 * station, belongs to them. onResume finds the station, saves it and calls loadSensors.
 * loadSensors fills sensorsByLocation from the station's sensor list, or starts
 * StationRegisterTask first if the list is empty; onMessage then reloads without registering. Two
 * radio groups mirror each other. onCheckedChanged keeps them in step, swaps users between the
 * sensors and stores the bed position, and unregisterWifiReceiver redraws the sensor text. The
 * choice is sent by SensorAssignTask from the continue button, or in change-sides mode through
 * isBusy and onFinishRequested.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.tasks.SensorAssignTask;
import com.telnonex.applications.serenity.tasks.StationRegisterTask;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Sensor;
import com.telnonex.smartbed.flan.dao.Station;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseSide extends ScreenWizardBase implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, FragmentMessageHandler.MessageListener {

    /**
     * Set on each resume and shared with the register and assign tasks; onCheckedChanged writes
     * the chosen bed position into it.
     */
    private Station station;
    private RadioGroup leftGroup, rightGroup;
    private TextView leftSensorStatus, rightSensorStatus;
    private TextView leftSensorTitle, rightSensorTitle;
    private TextView leftSensorDetail, rightSensorDetail;
    private TextView hintText;
    /**
     * Holds one sensor per location, so a later sensor with the same position replaces an earlier
     * one; it is rebuilt on every loadSensors, and its values are what SensorAssignTask sends.
     */
    private final Map<Sensor.SensorLocation, Sensor> sensorsByLocation = new HashMap<>();
    /**
     * Starts as OTHER and is compared against each sensor's position in getSensorStatusRes;
     * loadSensors may set it to null when the station has no sensor kind.
     */
    private Sensor.SensorLocation selectedLocation = Sensor.SensorLocation.OTHER;
    private boolean userChangedSide;
    private boolean changeSidesMode;
    /**
     * Reset on each resume so unregisterWifiReceiver retries a sensor reload at most once per
     * resume.
     */
    private boolean sensorReloadTried;

    public ChooseSide() {
        super(WizardScreen.CHOOSE_SIDE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View view = inflateScreen(inflater, container, AppResources.Layouts.screen_choose_side);

        leftSensorTitle = (TextView) view.findViewById(AppResources.Ids.left_sensor_title);
        rightSensorTitle = (TextView) view.findViewById(AppResources.Ids.right_sensor_title);

        leftSensorStatus = (TextView) view.findViewById(AppResources.Ids.left_sensor_status);
        rightSensorStatus = (TextView) view.findViewById(AppResources.Ids.right_sensor_status);

        leftSensorDetail = (TextView) view.findViewById(AppResources.Ids.left_sensor_detail);
        rightSensorDetail = (TextView) view.findViewById(AppResources.Ids.right_sensor_detail);

        hintText = (TextView) view.findViewById(AppResources.Ids.choose_side_hint);

        View navigation = view.findViewById(AppResources.Ids.choose_side_continue);
        // In change-sides mode the screen returns its result through isBusy() instead of a
        // continue button, so the button is hidden and gets no listener.
        if (getMode() == IntroScreenFlow.FlowMode.CHANGE_SIDES) {
            navigation.setVisibility(View.GONE);
        } else {
            navigation.setVisibility(View.VISIBLE);
            navigation.setOnClickListener(this);
        }


        // Title views get the status name and display name in bindSensor; INVISIBLE keeps their
        // space in the layout in release builds.
        if (AppConfig.DEBUG) {
            leftSensorTitle.setVisibility(View.VISIBLE);
            rightSensorTitle.setVisibility(View.VISIBLE);
        } else {
            leftSensorTitle.setVisibility(View.INVISIBLE);
            rightSensorTitle.setVisibility(View.INVISIBLE);
        }

        leftGroup = (RadioGroup) view.findViewById(AppResources.Ids.left_side_group);
        rightGroup = (RadioGroup) view.findViewById(AppResources.Ids.right_side_group);

        // Change-sides mode swaps the intro text for a back button, which onClick sends to the
        // host activity.
        if (getMode() == IntroScreenFlow.FlowMode.CHANGE_SIDES) {
            view.findViewById(AppResources.Ids.choose_side_hint).setVisibility(View.GONE);
            view.findViewById(AppResources.Ids.choose_side_intro_section).setVisibility(View.GONE);
            view.findViewById(AppResources.Ids.choose_side_back).setVisibility(View.VISIBLE);
            view.findViewById(AppResources.Ids.choose_side_back).setOnClickListener(this);
        }

        // The hint stays visible only when the config skips activation or welcome.
        if(!AppConfig.SKIP_ACTIVATION && !AppConfig.SKIP_WELCOME) {
            view.findViewById(AppResources.Ids.choose_side_hint).setVisibility(View.GONE);
        }

        // Any mode other than INITIAL_INTRO_FLOW, including a missing mode argument, posts a
        // redraw of the sensor views to run after this method returns. changeSidesMode is taken
        // from this argument string, not from getMode().
        if (!"INITIAL_INTRO_FLOW".equals(getArguments().getString("mode"))) {
            if (IntroScreenFlow.FlowMode.CHANGE_SIDES.name().equals(getArguments().getString("mode"))) {
                this.changeSidesMode = true;
            }
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    unregisterWifiReceiver();
                }
            });
        }

        // Runs on every view creation, whatever the mode.
        AppPrefs.setAccountNormal(true);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // A station passed in the arguments wins; getOrCreateStation is only the fallback.
        station = getArguments().getParcelable("station");
        if (station == null) {
            station = getOrCreateStation();
        }

        // Without a station the screen leaves at once and no sensors are loaded.
        if (station == null) {
            goBack();
        } else {
            FSPDatabase.getInstance().saveStation(station);
            sensorReloadTried = false;
            loadSensors(true);
        }
    }

    @Override
    public boolean isBusy() {
        // provide sensor data for change-sides mode
        if (getMode() == IntroScreenFlow.FlowMode.CHANGE_SIDES) {
            Intent data = new Intent();
            ArrayList<Sensor> sensorArrayList = new ArrayList<>(sensorsByLocation.values());
            data.putParcelableArrayListExtra("SENSORS_ARRAY", sensorArrayList);
            // Result code 1 carries every sensor in the map. Returning false means this screen
            // never reports itself busy in this mode.
            getHostActivity().setResult(1, data);
            return false;
        }
        return super.isBusy();
    }

    @Override
    public boolean getConnectionStatusGuide() {
        return showLogDialog();
    }

    @Override
    public void onFinishRequested() {
        // The assignment is sent only if the user flipped sides in change-sides mode. Success and
        // dismissing the task's dialog both end with finishWizard(); otherwise the default finish
        // applies.
        if (showLogDialog()) {
            new SensorAssignTask(this, station, SetupScreen.SET_SENSORS_SLEEPZ) {
                @Override
                public void onSuccess() {
                    finishWizard();
                }

                @Override
                protected DialogInterface.OnClickListener getDialogListener() {
                    return new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishWizard();
                        }
                    };
                }
            }.execute(sensorsByLocation.values().toArray(new Sensor[sensorsByLocation.size()]));
        } else {
            super.onFinishRequested();
        }
    }


    private void loadSensors(boolean loadSensorsIfMissing) {
        final View view = getView();

        // Listeners are detached so the check() calls below do not run onCheckedChanged and swap
        // users; the groups stay disabled until the end of the else branch.
        leftGroup.setEnabled(false);
        rightGroup.setEnabled(false);
        leftGroup.setOnCheckedChangeListener(null);
        rightGroup.setOnCheckedChangeListener(null);

        sensorsByLocation.clear();
        // The sensor list is reset before it is read, so each load reflects the station's current
        // data.
        station.resetSensorList();

        List<Sensor> sensors = station.getSensorList();
        // Only the first load of a resume registers when the list is empty. The rest of the method
        // is skipped, leaving both groups disabled until onMessage calls loadSensors(false).
        if (loadSensorsIfMissing && sensors.size() == 0) {
            new StationRegisterTask(this, station, SetupScreen.GET_SENSOR_MAP_SLEEPZ, getMessageHandler()).execute(new String[0]);
        } else {
            Sensor right = null;

            for (Sensor sensor : sensors) {
                sensorsByLocation.put(sensor.getPositionEnum(), sensor);
                if (sensor.getPositionEnum() == Sensor.SensorLocation.LOC_RIGHT) {
                    right = sensor;
                }
            }


            // A right sensor that is NOT_AVAILABLE or WRONG_PORT marks a single-user bed. Recovery
            // mode then skips ahead; other modes show a dialog whose OK goes back. Either way the
            // method continues and still selects a side.
            if (right != null && (right.getStatusEnum() == Sensor.SensorStatus.NOT_AVAILABLE || right.getStatusEnum() == Sensor.SensorStatus.WRONG_PORT)) {
                if (getMode() == IntroScreenFlow.FlowMode.RECOVER_MISSING_BEDNAME) {
                    saveNextScreen();
                } else {

                    createDialogBuilder()
                            .setTitle(AppResources.Strings.choose_side_single_user_title)
                            .setMessage(SetupScreen.CHOOSE_SIDE_SINGLE_USER.formatMessage(getString(AppResources.Strings.choose_side_single_user_detail)))
                            .setNegativeButton(AppResources.Strings.dialog_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    goBack();
                                }
                            })
                            .show();

                }

            }


            // The station's sensor kind decides the side. If it is null or OTHER, the first sensor
            // with a userId above 0 decides instead; if there is none, the null or OTHER value
            // matches no case below and nothing is checked.
            selectedLocation = station.getSensorKind();
            if (selectedLocation == null || selectedLocation == Sensor.SensorLocation.OTHER) {
                for (Sensor sensor : sensors) {
                    if (sensor.getUserId() > 0) {
                        selectedLocation = sensor.getPositionEnum();
                        break;
                    }
                }
            }


            if (selectedLocation != null) {
                // Each side checks a matching pair, one option in each group, so both groups show
                // the same choice.
                switch (selectedLocation) {
                    case LOC_LEFT:
                        leftGroup.check(AppResources.Ids.left_side_option);
                        rightGroup.check(AppResources.Ids.left_sensor_status);
                        break;
                    case LOC_RIGHT:
                        leftGroup.check((AppResources.Ids.right_side_option));
                        rightGroup.check(AppResources.Ids.right_sensor_status);
                        break;
                }
            }


            // The groups are fetched again from the current view before the listeners are
            // reattached, so user taps from here on reach onCheckedChanged.
            leftGroup.setEnabled(true);
            rightGroup.setEnabled(true);
            leftGroup = (RadioGroup) view.findViewById(AppResources.Ids.left_side_group);
            leftGroup.setOnCheckedChangeListener(this);
            rightGroup = (RadioGroup) view.findViewById(AppResources.Ids.right_side_group);
            rightGroup.setOnCheckedChangeListener(this);


            // Redraws the sensor text for the side just selected.
            unregisterWifiReceiver();
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.Ids.choose_side_continue) {
            // All sensors are sent; only a successful assignment moves the wizard on.
            new SensorAssignTask(this, station, SetupScreen.SET_SENSORS_SLEEPZ) {
                @Override
                public void onSuccess() {
                    saveNextScreen();
                }
            }.execute(sensorsByLocation.values().toArray(new Sensor[sensorsByLocation.size()]));
        } else if (v.getId() == AppResources.Ids.choose_side_back) {
            // The back button exists only in change-sides mode and delegates to the host activity.
            getHostActivity().onBackPressed();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any check change counts, so in change-sides mode showLogDialog becomes true even if the
        // user ends on the original side.
        userChangedSide = true;
        // Listeners are detached so the mirroring check() below does not call this method again.
        leftGroup.setOnCheckedChangeListener(null);
        rightGroup.setOnCheckedChangeListener(null);

        // A tap in one group checks its counterpart in the other. For example, left_sensor_status
        // checked in the right group checks left_side_option in the left group.
        if (checkedId == AppResources.Ids.left_sensor_status) {
            leftGroup.check(AppResources.Ids.left_side_option);
        } else if (checkedId == AppResources.Ids.right_sensor_status) {
            leftGroup.check(AppResources.Ids.right_side_option);
        } else if (checkedId == AppResources.Ids.left_side_option) {
            rightGroup.check(AppResources.Ids.left_sensor_status);
        } else if (checkedId == AppResources.Ids.right_side_option) {
            rightGroup.check(AppResources.Ids.right_sensor_status);
        }

        // The selected side follows the checked option. The station stores the side by enum
        // ordinal.
        Sensor.SensorLocation previousLocation = selectedLocation;
        // Only the two left ids give LOC_LEFT; every other id, including -1 from a cleared group,
        // gives LOC_RIGHT.
        if (checkedId == AppResources.Ids.left_sensor_status || checkedId == AppResources.Ids.left_side_option) {
            selectedLocation = Sensor.SensorLocation.LOC_LEFT;
        } else {
            selectedLocation = Sensor.SensorLocation.LOC_RIGHT;
        }

        // Moving from one chosen side to the other swaps user and name between the left and right
        // sensors, so two toggles restore the original assignment.
        if ((previousLocation == Sensor.SensorLocation.LOC_LEFT || previousLocation == Sensor.SensorLocation.LOC_RIGHT)
                && previousLocation != selectedLocation) {
            // Assumes both the LOC_LEFT and LOC_RIGHT sensors are in the map when the side flips.
            Sensor leftSensor = sensorsByLocation.get(Sensor.SensorLocation.LOC_LEFT);
            Sensor rightSensor = sensorsByLocation.get(Sensor.SensorLocation.LOC_RIGHT);
            leftSensor.swapUserAndName(rightSensor);
        }
        station.setBedPosition(selectedLocation.ordinal());
        // Redraws the sensors so the "selected" text follows the new side.
        unregisterWifiReceiver();
        leftGroup.setOnCheckedChangeListener(this);
        rightGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Returns a string resource for the selected side, -1 for another side that has a user, or 0
     * for an empty side. A null sensor throws a NullPointerException here, which
     * unregisterWifiReceiver catches.
     */
    private int getSensorStatusRes(Sensor sensor) {
        if (this.selectedLocation == sensor.getPositionEnum()) {
            return AppResources.Strings.sensor_selected;
        } else if (sensor.getUserId() > 0) {
            return -1;
        } else {
            return 0;
        }
    }


    /**
     * Despite its name, this method binds both sensors to their views. A missing sensor ends the
     * binding with a caught NullPointerException; if a sensor is missing and no retry has been
     * made this resume, it reloads once with registering allowed.
     */
    private void unregisterWifiReceiver() {
        Sensor left = sensorsByLocation.get(Sensor.SensorLocation.LOC_LEFT);
        Sensor right = sensorsByLocation.get(Sensor.SensorLocation.LOC_RIGHT);

        try {
            bindSensor(left, leftSensorTitle, leftSensorStatus, leftSensorDetail, getSensorStatusRes(left));
            bindSensor(right, rightSensorTitle, rightSensorStatus, rightSensorDetail, getSensorStatusRes(right));

            int promptResLeft = getSensorStatusRes(left);
            int promptResRight = getSensorStatusRes(right);
            // The hint is hidden only when neither side is selected and both sides already have a
            // user.
            if (promptResLeft == -1 && promptResRight == -1) {
                hintText.setVisibility(View.INVISIBLE);
            }
        } catch (NullPointerException e) {
            if (AppConfig.DEBUG) {
                Toast.makeText(getContext(), "Sensors resolving...", Toast.LENGTH_SHORT).show();
            }
            if ((left == null || right == null) && !sensorReloadTried) {
                // The flag is set before loadSensors because loadSensors calls this method again;
                // this stops an endless loop.
                sensorReloadTried = true;

                loadSensors(true);
            }
        }
    }


    /**
     * The title shows status name and display name on two lines. A code of 0 clears status and
     * detail; any other code shows the display name in both.
     */
    private void bindSensor(Sensor sensor, TextView titleView, TextView statusView, TextView detailView, int statusStrRes) {
        titleView.setText(sensor.getStatusEnum().name() + '\n' + sensor.getDisplayName());
        if (statusStrRes == 0) {
            statusView.setText("");
            detailView.setText("");
        } else if(statusStrRes == -1){
            statusView.setText(sensor.getDisplayName());
            detailView.setText(sensor.getDisplayName());
        } else {
            statusView.setText(sensor.getDisplayName());
            detailView.setText(sensor.getDisplayName());
        }
    }

    @Override
    public void saveNextScreen() {
        // The NEXT action is recorded in wizardState before advanceScreen moves on.
        wizardState.handleAction(IntroScreenFlow.FlowAction.NEXT);
        advanceScreen();
    }

    @Override
    public void onMessage(Message msg) {
        // Message 2014 with arg1 222 reloads with registering turned off, so a list that is still
        // empty does not start another StationRegisterTask.
        if (msg.what == 2014 && msg.arg1 == 222) {
            loadSensors(false);
        }
    }

    /**
     * True only when the screen was opened in change-sides mode and the user touched either radio
     * group.
     */
    private boolean showLogDialog() {
        return changeSidesMode && userChangedSide;
    }

    @Override
    public boolean canHandleBack() {
        return false;
    }

    @Override
    protected int getInitialIndex() {
        return -1;
    }

}
