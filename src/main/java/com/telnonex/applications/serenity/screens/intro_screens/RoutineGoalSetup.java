/*
 * Runs a setup-wizard step where the user sets the bedtime and rise time of the sleep routine, the
 * sleep goal and the bedtime reminder, and then moves the wizard on. onResume restores the routine
 * and reminder from the fragment arguments. Anything still missing is fetched or created on the
 * server in a background task before showLogDialog renders the values. The ring drag callbacks,
 * the time-picker dialogs and the reminder switch edit the shared routine and reminder fields and
 * mark changeState. onPause stores both objects back into the arguments, and onStop uploads the
 * routine, plus the reminder when changeState says it is NEW or UPDATE.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.telnonex.actrack.ActrackClientBase;
import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppUtils;
import com.telnonex.applications.serenity.BedtimeReminderManager;
import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.NetworkMonitor;
import com.telnonex.applications.serenity.R;
import com.telnonex.applications.serenity.ServerSync;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.tasks.ErrorDialogTask;
import com.telnonex.applications.serenity.widgets.TimeRangeRing;
import com.telnonex.reminder.ChangeType;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.BedtimeReminder;
import com.telnonex.smartbed.flan.dao.UserProfile;
import com.telnonex.support.JsonDict;
import com.telnonex.support.MathUtils;
import com.telnonex.support.TimeTextFormatter;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * This screen sets the routine and sleep goal for each user
 */
public class RoutineGoalSetup extends ScreenWizardBase
        implements CompoundButton.OnCheckedChangeListener,
                   TimeRangeRing.OnTimeChangedListener
{
    // ---------------------------------------------------------------------------------------------
    // Constructor
    // ---------------------------------------------------------------------------------------------

    public RoutineGoalSetup()
    {
        // Identifies this screen to the wizard base class as the routine and goal setup step.
        super(WizardScreen.ROUTINE_GOAL_SETUP);
    } // RoutineGoalSetup

    // ---------------------------------------------------------------------------------------------
    // Instance Variables
    // ---------------------------------------------------------------------------------------------

    private ActrackClientBase.IoTRoutine routine;
    /**
     * The reminder shown and edited here; onSetupComplete aside, most handlers check it or routine
     * for null before touching either.
     */
    private BedtimeReminder             reminder;
    /**
     * Records whether the reminder differs from the server copy; onStop only uploads the reminder
     * and reschedules its alarm when this is NEW or UPDATE.
     */
    private ChangeType   changeState  = ChangeType.NO_CHANGE;
    /**
     * Switch that enables or disables the reminder; its changes arrive in onCheckedChanged.
     */
    private CompoundButton              reminderSwitch;
    private TextView                    reminderStatusText;
    private TextView                    reminderDetailText;
    private TextView                    bedtimeText;

    private TextView                    riseTimeText;
    private TextView                    sleepGoalText;
    private TextView                    routineLengthText;
    private TimeRangeRing               timeRangeRing;
    private Vibrator                    vibrator;
    /**
     * Captured once per onResume; onClick consults only this snapshot, so connectivity changes
     * while resumed are not seen until the next resume.
     */
    private boolean                     hasNetwork;

    /**
     * The picker most recently built by showTimePicker; the dialogs' OK listeners read the chosen
     * hour and minute from it.
     */
    private TimePicker                  timePicker;
    /**
     * Minute granularity that minuteSnapListener and hourMinuteClampListener snap to; onClick sets
     * it to 10 for the time pickers and 15 for the sleep goal picker before showing the dialog.
     */
    private int                         minuteStep   = 1;

    // ---------------------------------------------------------------------------------------------
    // Abstract Methods
    // ---------------------------------------------------------------------------------------------
    @Override protected boolean isDrawSunrise()                                     { return true; }
    /**
     * These fixed answers configure how the wizard base class treats this screen: sunrise drawing
     * on and back handling off.
     */
    @Override public boolean canHandleBack()                              { return false; }

    // ---------------------------------------------------------------------------------------------
    // Implemented Methods
    // ---------------------------------------------------------------------------------------------

    @Override
    public boolean isComplete()
    {
        // The screen reports itself complete unconditionally; whether the user may leave is
        // decided in onClick for the main launcher button.
        return true;
    } // isComplete

    @Override
    protected boolean getConnectionStatusMaxUploadAgeSecondsIsTrue()
    {
        return true;
    } // getConnectionStatusMaxUploadAgeSecondsIsTrue

    @Override
    protected int getInitialIndex()
    {
        // Returns -1 as this screen's initial index for the base class.
        return -1;
    } // getInitialIndex

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Lets the base class do its setup first; the returned view is then built by inflateScreen
        // rather than taken from super.
        super.onCreateView(inflater, container, savedInstanceState);
        View  view;

        view = inflateScreen(inflater, container, R.layout.f_routine_goal_setup);

        // The four buttons route to this class's onClick, which dispatches on the view id.
        view.findViewById(R.id.bedtime_time_button).setOnClickListener(this);
        view.findViewById(R.id.rise_time_button).setOnClickListener(this);
        view.findViewById(R.id.goal_button).setOnClickListener(this);
        view.findViewById(R.id.reminder_edit_btn).setOnClickListener(this);

        this.reminderSwitch     = (CompoundButton)view.findViewById(R.id.reminder_switch);
        this.reminderDetailText = (TextView)view.findViewById(R.id.reminder_detail_textview);
        this.reminderStatusText = (TextView)view.findViewById(R.id.reminder_status_textview);
        this.sleepGoalText      = (TextView)view.findViewById(R.id.sleep_goal_textview);
        this.routineLengthText  = (TextView)view.findViewById(R.id.routine_length_textview);
        this.bedtimeText        = (TextView)view.findViewById(R.id.bed_time_textview);
        this.riseTimeText       = (TextView)view.findViewById(R.id.rise_time_textview);
        this.timeRangeRing      = (TimeRangeRing)view.findViewById(R.id.routine_time_view);

        // Switch toggles and ring drags come back to this class through onCheckedChanged,
        // onStartChanged and onEndChanged.
        this.reminderSwitch.setOnCheckedChangeListener(this);
        this.timeRangeRing.setOnTimeChangedListener(this);
        // Used to give a 5 ms tick whenever a dragged or picked time lands exactly on the hour.
        this.vibrator = (Vibrator)getHostActivity().getSystemService(Context.VIBRATOR_SERVICE);

        // When either config flag is set, the activation namespace preference is set to an empty
        // string.
        if (AppConfig.SKIP_ACTIVATION || AppConfig.SKIP_WELCOME)
            { AppPrefs.setActivationNamespace(""); }

        return(view);
    } // onCreateView

    @Override
    public void onResume()
    {
        super.onResume();
        // Locks the activity to portrait each time the screen becomes visible.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        this.hasNetwork = NetworkMonitor.getInstance().isConnected();

        if (getArguments() != null)
        {
            JsonDict    jsonDict;

            // routineJson is written by onPause, so after a pause and resume the routine is
            // rebuilt from the saved dictionary rather than fetched again.
            jsonDict = getArguments().getParcelable("routineJson");

            if (jsonDict != null)
                { this.routine = new ActrackClientBase.IoTRoutine(jsonDict); }

            // reminderJson is written by onPause and by the reminder edit button before the wizard
            // advances, so it may hold an edited reminder coming back from another screen.
            jsonDict = getArguments().getParcelable("reminderJson");

            if (jsonDict != null)
            {
                BedtimeReminder old;

                old       = (this.reminder == null) ? null : this.reminder;
                this.reminder = new BedtimeReminder(jsonDict);
                // A reminder that differs from the one held before is a change: an id below 1
                // marks it NEW and otherwise UPDATE, so onStop knows to upload it.
                if (!this.reminder.equals(old))
                {
                    if (this.reminder.getReminderId() < 1)
                        { this.changeState = ChangeType.NEW; }
                    else
                        { this.changeState = ChangeType.UPDATE; }
                } // if reminder doesn't match the previous one
                else
                    { this.changeState = ChangeType.NO_CHANGE; }

                // Removing the key means a later resume with no fresh reminder takes the else
                // branch and reloads from the database.
                getArguments().remove("reminderJson");
            } // if an update to the reminder was sent back
            else
            {
                // Without a returned reminder the first stored reminder is used and considered
                // unchanged; it may be null, which sends control to the background task below.
                this.reminder      = FSPDatabase.getInstance().getFirstBedtimeReminder();
                this.changeState = ChangeType.NO_CHANGE;
            }
        } // if arguments

        // When both objects are already available the screen is filled immediately; otherwise the
        // task below fills the gaps and renders on success.
        if ((this.reminder != null) && (this.routine != null))
            { showLogDialog(); }
        else
        {
            new ErrorDialogTask<Void>(this, SetupScreen.SET_ROUTINE_AND_GOAL)
            {
                @Override
                protected Object doWork(Void... voids)
                        throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException
                {
                    // When ModeFlags disallows it, no server calls are made and the task still
                    // reports success, so showLogDialog runs with whatever is set.
                    if(ModeFlags.isAllowed() == false) return( 200 );

                    if (RoutineGoalSetup.this.routine == null)
                    {
                        ActrackClientBase.IoTRoutine routines[];

                        routines = getServerClient().fetchRoutines( Version.getVersionForServer());

                        // With no routine on the server, a single default routine built from the
                        // configured default bedtime and rise time is uploaded and the list
                        // fetched again, so the routine held afterwards is the server's copy.
                        if ((routines == null) || (routines.length == 0))
                        {
                            routines    = new ActrackClientBase.IoTRoutine[1];
                            routines[0] = new ActrackClientBase.IoTRoutine("Primary", ConfigManager.getDefaultBedtimeMinutes(), 0, ConfigManager.getDefaultRisetimeMinutes(), 0, 127, null, null, true);

                            getServerClient().setIoTRoutines( Version.getVersionForServer(), routines );

                            routines = getServerClient().fetchRoutines( Version.getVersionForServer());
                        }

                        // Only the first routine is used; it starts as NO_CHANGE because it
                        // matches the server.
                        RoutineGoalSetup.this.routine         = routines[0];
                        RoutineGoalSetup.this.routine.action = ChangeType.NO_CHANGE;
                    }

                    if(RoutineGoalSetup.this.reminder == null)
                    {
                        // A missing reminder is created at the default bedtime, uploaded, fetched
                        // back and its alarm scheduled, then replaced by whatever FSPDatabase now
                        // returns.
                        RoutineGoalSetup.this.reminder = new BedtimeReminder().createPrimary(ConfigManager.getDefaultBedtimeMinutes());
                        RoutineGoalSetup.this.changeState    = ChangeType.NEW;
                        getServerClient().setBedtimeReminders( Version.getVersionForServer(), new BedtimeReminder[]{ RoutineGoalSetup.this.reminder } );

                        getServerClient().getBedtimeReminders( Version.getVersionForServer());
                        BedtimeReminderManager.scheduleAlarm( getActivity().getApplicationContext() );

                        RoutineGoalSetup.this.reminder = FSPDatabase.getInstance().getFirstBedtimeReminder();
                        // Back to NO_CHANGE because the new reminder has already been uploaded
                        // here.
                        RoutineGoalSetup.this.changeState    = ChangeType.NO_CHANGE;
                    }

                    // A bedtime of -1 is replaced by the configured default; changeState is also
                    // set to UPDATE, so onStop uploads the reminder as well.
                    if (RoutineGoalSetup.this.routine.sleepRoutineBedtimeMinPastMidnight == -1)
                    {
                        RoutineGoalSetup.this.routine.sleepRoutineBedtimeMinPastMidnight  = ConfigManager.getDefaultBedtimeMinutes();
                        RoutineGoalSetup.this.routine.action                        = ChangeType.UPDATE;
                        RoutineGoalSetup.this.changeState                             = ChangeType.UPDATE;
                    }

                    // A rise time of -1 is also replaced by its default, but only the routine is
                    // marked changed; the reminder state is untouched.
                    if (RoutineGoalSetup.this.routine.sleepRoutineRisetimeMinPastMidnight == -1)
                    {
                        RoutineGoalSetup.this.routine.sleepRoutineRisetimeMinPastMidnight = ConfigManager.getDefaultRisetimeMinutes();
                        RoutineGoalSetup.this.routine.action                           = ChangeType.UPDATE;
                    }

                    return( 200 );
                } // doWork

                @Override
                public void onSuccess()
                {
                    // Renders the now-complete routine and reminder on the UI side once the
                    // background work succeeds.
                    RoutineGoalSetup.this.showLogDialog();
                } // onSuccess
            }.execute();
        }
    } // onResume

    @Override public void onPause()
    {
        Bundle  args;

        // Saving into the arguments before super.onPause lets onResume rebuild the same routine
        // and reminder, including unsaved edits, when the screen returns.
        args = getArguments();

        if (args != null)
        {
            if (this.reminder != null)
                { args.putParcelable("reminderJson", this.reminder.toDict()); }

            if (this.routine != null)
                { args.putParcelable("routineJson", this.routine.toDict()); }
        }

        super.onPause();
    } // onPause

    @Override public void onStop()
    {
        super.onStop();

        // When ModeFlags disallows it, nothing is uploaded on stop.
        if (ModeFlags.isAllowed() == false)
            { return; }

        // Built with the host activity so the task does not depend on this fragment's view.
        new ErrorDialogTask<Void>(getHostActivity(), SetupScreen.SET_BEDTIME_REMINDER)
        {
            @Override
            protected Object doWork(Void... voids) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException
            {
                // The routine is sent unconditionally on every stop, whether or not it was edited.
                getServerClient().setIoTRoutines( Version.getVersionForServer(), new ActrackClientBase.IoTRoutine[]{ RoutineGoalSetup.this.routine });

                if (   (RoutineGoalSetup.this.changeState == ChangeType.NEW)
                    || (RoutineGoalSetup.this.changeState == ChangeType.UPDATE))
                {
                    // The reminder is sent only when it was created or edited; it is then fetched
                    // back and the alarm rescheduled so the alarm follows the new time.
                    getServerClient().setBedtimeReminders( Version.getVersionForServer(), new BedtimeReminder[]{ RoutineGoalSetup.this.reminder } );

                    getServerClient().getBedtimeReminders( Version.getVersionForServer());
                    BedtimeReminderManager.scheduleAlarm( getActivity().getApplicationContext() );
                } // if changes were made

                return( 200 );
            }

            @Override
            public void onSuccess()
            {
                // After a successful upload the final bedtime and rise time are also written to
                // both preference slots.
                AppPrefs.setRoutineTimes(RoutineGoalSetup.this.routine.sleepRoutineBedtimeMinPastMidnight, RoutineGoalSetup.this.routine.sleepRoutineRisetimeMinPastMidnight);
                AppPrefs.setSimpleRoutineTimes(RoutineGoalSetup.this.routine.sleepRoutineBedtimeMinPastMidnight, RoutineGoalSetup.this.routine.sleepRoutineRisetimeMinPastMidnight);

            } // onSuccess
        }.suppressDialog().execute();
    } // onStop

    // ---------------------------------------------------------------------------------------------
    // Instance Methods
    // ---------------------------------------------------------------------------------------------

    private void showLogDialog()
    {
        // Fills every display field from routine, reminder and the stored sleep goal; all edit
        // handlers call it after changing a value, and it does nothing until both objects exist.
        if ((this.routine != null) && (this.reminder != null))
        {
            String time;

            // Minutes past midnight are multiplied by 60 before being passed to
            // AppUtils.formatTime.
            time = AppUtils.formatTime(this.routine.sleepRoutineBedtimeMinPastMidnight*60, getHostActivity());
            TimeTextFormatter.setScaledText(this.bedtimeText, time, false);
            // The ring shows the same bedtime and rise time as the labels; invalidate then redraws
            // it.
            this.timeRangeRing.setMinsPastMidnightStart(this.routine.sleepRoutineBedtimeMinPastMidnight);

            time = AppUtils.formatTime(this.routine.sleepRoutineRisetimeMinPastMidnight*60, getHostActivity());
            TimeTextFormatter.setScaledText(this.riseTimeText, time, false);
            this.timeRangeRing.setMinsPastMidnightEnd(this.routine.sleepRoutineRisetimeMinPastMidnight);

            this.timeRangeRing.invalidate();

            this.reminderSwitch.setChecked(this.reminder.getEnabled());
            this.reminderStatusText.setText( (this.reminder.getEnabled()) ? R.string.enabled : R.string.disabled );
            StringBuffer reminderDetails = new StringBuffer();
            // The reminder fires minutesBefore ahead of its time, e.g. a time of 1380 with
            // minutesBefore 30 shows 1350 minutes, that is 22:30, followed by the repeat-days
            // text.
            reminderDetails.append(AppUtils.formatTime((this.reminder.getTimeMinPastMidnight()-this.reminder.getMinutesBefore())*60, getHostActivity()));
            reminderDetails.append(CommonUtils.getRepeatDaysText(getHostActivity(), this.reminder.getRepeatDays(), true));
            TimeTextFormatter.setScaledText(this.reminderDetailText, reminderDetails.toString(), false);

            // Routine length wraps over midnight, e.g. bedtime 1380 to rise 420 gives 480 minutes,
            // so 8 whole hours takes the hours-only branch, while 450 minutes would show 7 hr 30
            // min.
            int routineLength = unregisterWifiReceiver();
            int routineHours = routineLength/60;
            int left = routineLength - (routineHours*60);
            if(left == 0)
            {
                String hours = routineHours+" "+getResources().getString(R.string.hours);
                TimeTextFormatter.scaleSpans(this.routineLengthText, hours, getResources().getString(R.string.hours), null);
            }
            else
            {
                String hrAndMin = routineHours+" "+getResources().getString(R.string.hr)+" "+left+" "+getResources().getString(R.string.min);
                TimeTextFormatter.scaleSpans(this.routineLengthText, hrAndMin, getResources().getString(R.string.hr), getResources().getString(R.string.min));
            }

            // The sleep goal is stored in seconds; e.g. 27000 s becomes 450 minutes, displayed as
            // 7 hr 30 min, and 28800 s as 8 hours.
            int sleepTarget = (FSPDatabase.getInstance().getUserAccount().getUserProfile().getSleepGoalSecs()/60);
            int sleepTargetHours = sleepTarget/60;
            int sleepTargetLeft = sleepTarget - (sleepTargetHours*60);
            if(sleepTargetLeft == 0)
            {
                String hours = sleepTargetHours+" "+getResources().getString(R.string.hours);
                TimeTextFormatter.scaleSpans(this.sleepGoalText, hours, getResources().getString(R.string.hours), null);
            }
            else
            {
                String hrAndMin = sleepTargetHours+" "+getResources().getString(R.string.hr)+" "+sleepTargetLeft+" "+getResources().getString(R.string.min);
                TimeTextFormatter.scaleSpans(this.sleepGoalText, hrAndMin, getResources().getString(R.string.hr), getResources().getString(R.string.min));
            }
        } // if data is available
    } // showLogDialog

    private int unregisterWifiReceiver()
    {
        // Returns the routine's length in minutes from bedtime to rise time, wrapping over
        // midnight.
        return( minutesBetween(this.routine.sleepRoutineBedtimeMinPastMidnight, this.routine.sleepRoutineRisetimeMinPastMidnight) );
    } // unregisterWifiReceiver

    private void onSetupComplete()
    {
            // Shown by onClick for every button press while hasNetwork is false; OK only
            // dismisses, and Retry asks the host activity to retry the connection.
            createDialogBuilder().setTitle(R.string.sleep_title)
               .setMessage(SetupScreen.SET_GOAL_NO_NETWORK.formatMessage(getString(R.string.network_access)))
               .setNegativeButton(R.string.ok, null)
               .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton) { RoutineGoalSetup.this.getHostActivity().retryConnection(); }
                }).show();
    } // onSetupComplete

    // ---------------------------------------------------------------------------------------------
    // Callback Handling
    // ---------------------------------------------------------------------------------------------

    /**
     * Keeps the routine between 2 and 20 hours long when the bedtime is dragged
     */
    @Override
    public void onStartChanged(int mins)
    {
        // Bedtime drag handler: a drag that would make the routine shorter than 2 hours pins
        // bedtime 2 hours before the rise time, and one longer than 20 hours pins it 20 hours
        // before; resetDrag is called on the ring in both cases.
        if (this.routine != null)
        {
            if (this.routine.sleepRoutineBedtimeMinPastMidnight != mins)
            {
                int         routineLength = minutesBetween(mins, this.routine.sleepRoutineRisetimeMinPastMidnight);

                if (routineLength < 120)
                {
                    // Adding 22 hours modulo a day is 2 hours earlier, e.g. rise 420 and a drag to
                    // 360 (length 60) give (420 + 1320) % 1440 = 300, that is 05:00.
                    mins = ((this.routine.sleepRoutineRisetimeMinPastMidnight + 22*60) % (24*60));
                    this.timeRangeRing.resetDrag();
                } // if the length between is shorter than 2 hours
                else if (routineLength > 20*60)
                {
                    // Adding 4 hours modulo a day is 20 hours earlier, e.g. rise 420 and a drag to
                    // 480 (length 1380) give 660, leaving exactly 1200 minutes.
                    mins = ((this.routine.sleepRoutineRisetimeMinPastMidnight + 4*60) % (24*60));
                    this.timeRangeRing.resetDrag();
                }

                if ((mins%60) == 0)
                    { this.vibrator.vibrate(5); }

                this.routine.sleepRoutineBedtimeMinPastMidnight = mins;
                this.routine.action                       = ChangeType.UPDATE;
                this.changeState                            = ChangeType.UPDATE;
                this.timeRangeRing.setMinsPastMidnightStart(this.routine.sleepRoutineBedtimeMinPastMidnight);
                // The reminder follows the bedtime, which is why changeState becomes UPDATE and
                // onStop will upload it.
                this.reminder.setTimeMinPastMidnight(this.routine.sleepRoutineBedtimeMinPastMidnight);

                showLogDialog();
            }
        } // if can save
    } // onStartChanged

    /**
     * Keeps the routine between 2 and 20 hours long when the rise time is dragged
     */
    @Override
    public void onEndChanged(int mins)
    {
        // Rise-time drag handler: too short pins the rise time 2 hours after bedtime, too long
        // pins it 20 hours after, e.g. bedtime 1380 gives (1380 + 120) % 1440 = 60 or (1380 +
        // 1200) % 1440 = 1140.
        if (this.routine != null)
        {
            if (this.routine.sleepRoutineRisetimeMinPastMidnight != mins)
            {
                int         routineLength = minutesBetween(this.routine.sleepRoutineBedtimeMinPastMidnight, mins);

                if (routineLength < 120)
                {
                    mins = ((this.routine.sleepRoutineBedtimeMinPastMidnight + 2*60) % (24*60));
                    this.timeRangeRing.resetDrag();
                } // if the length between is shorter than 2 hours
                else if (routineLength > 20*60)
                {
                    mins = ((this.routine.sleepRoutineBedtimeMinPastMidnight + 20*60) % (24*60));
                    this.timeRangeRing.resetDrag();
                }

                if ((mins%60) == 0)
                    { this.vibrator.vibrate(5); }

                // The reminder is tied to bedtime only, so this handler leaves reminder and
                // changeState as they are.
                this.routine.sleepRoutineRisetimeMinPastMidnight       = mins;
                this.routine.action = ChangeType.UPDATE;
                this.timeRangeRing.setMinsPastMidnightEnd(this.routine.sleepRoutineRisetimeMinPastMidnight);

                showLogDialog();
            }
        }
    } // onEndChanged

    /**
     * Applies a bedtime picked in the dialog; unlike the drag handler it keeps the chosen bedtime
     * and moves the rise time instead to stay within 2 to 20 hours.
     */
    public void setBedtime(int mins)
    {
        if (this.routine != null)
        {
            if (this.routine.sleepRoutineBedtimeMinPastMidnight != mins)
            {
                int         routineLength = minutesBetween(mins, this.routine.sleepRoutineRisetimeMinPastMidnight);

                if (routineLength < 120)
                {
                    // 26 hours modulo a day is 2 hours later, e.g. bedtime 1380 with rise 30
                    // (length 90) gives (1380 + 1560) % 1440 = 60, that is 01:00.
                    this.routine.sleepRoutineRisetimeMinPastMidnight = (mins + 26*60) % (24*60);
                    this.timeRangeRing.resetDrag();

                } // if the length between is shorter than 2 hours
                else if (routineLength > 20*60)
                {
                    // 44 hours modulo a day is 20 hours later, e.g. bedtime 60 gives (60 + 2640) %
                    // 1440 = 1260, that is 21:00.
                    this.routine.sleepRoutineRisetimeMinPastMidnight = (mins + 44*60) % (24*60);
                    this.timeRangeRing.resetDrag();
                }

                if ((mins%60) == 0)
                    { this.vibrator.vibrate(5); }

                this.routine.sleepRoutineBedtimeMinPastMidnight = mins;

                this.routine.action                       = ChangeType.UPDATE;
                this.reminder.setTimeMinPastMidnight(this.routine.sleepRoutineBedtimeMinPastMidnight);
                this.changeState                            = ChangeType.UPDATE;
                this.timeRangeRing.setMinsPastMidnightStart(this.routine.sleepRoutineBedtimeMinPastMidnight);
                // Both ring ends are set because the rise time may have moved too.
                this.timeRangeRing.setMinsPastMidnightEnd(this.routine.sleepRoutineRisetimeMinPastMidnight);

                showLogDialog();
            }
        } // if can save
    } // setBedtime

    /**
     * Applies a rise time picked in the dialog; the chosen rise time is kept and the bedtime is
     * moved to 2 or 20 hours earlier, and since the reminder follows bedtime it is updated and
     * marked changed only in those branches.
     */
    public void setRiseTime(int mins)
    {
        if (this.routine != null)
        {
            if (this.routine.sleepRoutineRisetimeMinPastMidnight != mins)
            {
                int         routineLength = minutesBetween(this.routine.sleepRoutineBedtimeMinPastMidnight, mins);

                if (routineLength < 120)
                {
                    this.routine.sleepRoutineBedtimeMinPastMidnight = ((mins + 22*60) % (24*60));
                    this.timeRangeRing.resetDrag();
                    this.reminder.setTimeMinPastMidnight(this.routine.sleepRoutineBedtimeMinPastMidnight);
                    this.changeState = ChangeType.UPDATE;
                } // if the length between is shorter than 2 hours
                else if (routineLength > 20*60)
                {
                    this.routine.sleepRoutineBedtimeMinPastMidnight = ((mins + 4*60) % (24*60));
                    this.timeRangeRing.resetDrag();
                    this.reminder.setTimeMinPastMidnight(this.routine.sleepRoutineBedtimeMinPastMidnight);
                    this.changeState = ChangeType.UPDATE;
                }

                if ((mins%60) == 0)
                    { this.vibrator.vibrate(5); }

                this.routine.sleepRoutineRisetimeMinPastMidnight       = mins;
                this.routine.action = ChangeType.UPDATE;
                // Both ring ends are set because bedtime may have moved as well.
                this.timeRangeRing.setMinsPastMidnightStart(this.routine.sleepRoutineBedtimeMinPastMidnight);
                this.timeRangeRing.setMinsPastMidnightEnd(this.routine.sleepRoutineRisetimeMinPastMidnight);

                showLogDialog();
            }
        }
    } // setRiseTime

    /**
     * Dispatches every button on the screen by view id; with no network at the last resume every
     * press shows the no-network dialog instead.
     */
    @Override public void onClick( View targetView )
    {
        if( this.hasNetwork)
        {
            if (targetView.getId() == R.id.bedtime_time_button)
            {
                int     hour;
                int     min;

                if ((this.routine != null) && (this.routine.sleepRoutineBedtimeMinPastMidnight >= 0))
                {
                    // The stored bedtime is reduced modulo a day before being split, so the picker
                    // never gets an hour of 24 or more.
                    this.routine.sleepRoutineBedtimeMinPastMidnight %= (24*60);
                    hour                                                = this.routine.sleepRoutineBedtimeMinPastMidnight/60;
                    min                                                 = this.routine.sleepRoutineBedtimeMinPastMidnight%60;
                }
                else
                {
                    int     mins;

                    mins = ConfigManager.getDefaultBedtimeMinutes();
                    hour = mins/60;
                    min  = mins%60;
                }

                // The time pickers snap to 10-minute steps through minuteSnapListener, which reads
                // this field.
                this.minuteStep = 10;

                showTimePicker(hour, min, R.string.bedtime_title, this.minuteSnapListener,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        int     time;

                                        // Picker values are turned back into minutes past
                                        // midnight, e.g. 22:30 becomes 1350, and applied through
                                        // setBedtime with its 2 to 20 hour rule.
                                        time = RoutineGoalSetup.this.timePicker.getHour()*60 + RoutineGoalSetup.this.timePicker.getMinute();
                                        setBedtime(time);
                                        RoutineGoalSetup.this.timeRangeRing.invalidate();
                                    }
                                });
            }
            else if (targetView.getId() == R.id.rise_time_button)
            {
                int    hour;
                int     min;

                if ((this.routine != null) && (this.routine.sleepRoutineRisetimeMinPastMidnight >= 0))
                {
                    // Same normalisation as for bedtime, falling back to the configured default
                    // rise time when none is set.
                    this.routine.sleepRoutineRisetimeMinPastMidnight %= (24*60);
                    hour                                                 = this.routine.sleepRoutineRisetimeMinPastMidnight/60;
                    min                                                  = this.routine.sleepRoutineRisetimeMinPastMidnight%60;
                }
                else
                {
                    int     mins;

                    mins = ConfigManager.getDefaultRisetimeMinutes();
                    hour = mins/60;
                    min  = mins%60;
                } // if no previous time

                this.minuteStep = 10;

                showTimePicker(hour, min, R.string.rise_time_title, this.minuteSnapListener,
                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        int     time;

                                        time = RoutineGoalSetup.this.timePicker.getHour()*60 + RoutineGoalSetup.this.timePicker.getMinute();
                                        setRiseTime(time);
                                        RoutineGoalSetup.this.timeRangeRing.invalidate();
                                    }
                                });
            }
            else if (targetView.getId() == R.id.goal_button)
            {
                int    hour;
                int     min;
                int     goalMins;

                // The stored goal is in seconds and is converted to minutes for the picker.
                goalMins = (FSPDatabase.getInstance().getUserAccount().getUserProfile().getSleepGoalSecs() / 60);

                // fall back to 7:30 when the goal is outside 2 to 20 hours
                if ((goalMins < 120) || (goalMins > 1200))
                    { goalMins = 450; }

                hour = goalMins/60;
                min  = goalMins%60;

                // The goal picker snaps to 15 minutes and is forced into 24-hour view, so the
                // duration is shown without AM/PM.
                this.minuteStep = 15;

                showTimePicker(hour, min, true, R.string.define_sleep_goal, this.hourMinuteClampListener,
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        int               time;
                                        UserProfile         profile;

                                        // Converted back to seconds, e.g. 7:30 gives 27000; the
                                        // profile is then saved locally, pushed with
                                        // ServerSync.saveUserRemote and the label refreshed.
                                        time    = ((RoutineGoalSetup.this.timePicker.getHour()*60) + RoutineGoalSetup.this.timePicker.getMinute())*60;
                                        profile = FSPDatabase.getInstance().getUserAccount().getUserProfile();

                                        profile.setSleepGoalSecs(time);

                                        FSPDatabase.getInstance().saveUserProfile( profile);
                                        ServerSync.saveUserRemote();

                                        showLogDialog();
                                    } // onClick
                                });
            }
            else if (targetView.getId() == R.id.reminder_edit_btn)
            {
                // With no reminder loaded yet, the edit button does nothing.
                if (this.reminder == null)
                    { return; }

                // Uses the reminderJson key that onResume reads, so the reminder travels in the
                // arguments when the wizard advances for SET_BEDTIME_REMINDER.
                getArguments().putParcelable("reminderJson", this.reminder.toDict());
                this.wizardState.handleAction(IntroScreenFlow.FlowAction.SET_BEDTIME_REMINDER);
                advanceScreen();
            }
            else if (targetView.getId() == R.id.mainLauncher)
            {
                // Leaving the screen needs both times to be non-negative; otherwise a short toast
                // is shown and the screen stays.
                if ((this.routine != null) && (this.routine.sleepRoutineBedtimeMinPastMidnight >= 0) && (this.routine.sleepRoutineRisetimeMinPastMidnight >= 0))
                    { saveNextScreen(); }
                else
                {
                    Toast tst;

                    tst = Toast.makeText(getHostActivity(), R.string.routine_must_be_set, Toast.LENGTH_SHORT);
                    tst.show();
                }
            } // if time is set
            else
                { super.onClick(targetView); }
        } // if network available
        else
        {
            onSetupComplete();
        }
    } // onClick

    /**
     * Time picker with the default AM/PM vs 24 hour view
     */
    private void showTimePicker(int hour, int min, int titleId, TimePicker.OnTimeChangedListener listener, DialogInterface.OnClickListener okListener)
    {
        // Uses the 24-hour view only when the base class's is24HourFormat says so.
        showTimePicker(hour, min, false, titleId, listener, okListener);
    } // showTimePicker

    /**
     * Time picker with options to force 24 hour view
     */
    private void showTimePicker(int hour, int min, boolean force24Hr, int titleId, TimePicker.OnTimeChangedListener listener, DialogInterface.OnClickListener okListener)
    {
        // A new picker is built for every dialog and kept in the field so the OK listener can read
        // the values it holds; Cancel just closes the dialog.
        this.timePicker = new TimePicker(getHostActivity());
        this.timePicker.setHour(hour);
        this.timePicker.setMinute(min);
        this.timePicker.setIs24HourView((force24Hr || is24HourFormat()));
        this.timePicker.setOnTimeChangedListener(listener);

        createDialogBuilder().setTitle(titleId)
           .setView(this.timePicker)
           .setNegativeButton(R.string.activation_cancel_button, null)
           .setPositiveButton(R.string.ok, okListener)
           .show();
    } // showTimePicker

    /**
     * Switch handler: turning the reminder on while its repeat days are 0 also sets repeat days to
     * 127, otherwise only the enabled flag changes.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if ((this.reminder != null) && (buttonView.getId() == R.id.reminder_switch))
        {
            if (isChecked && (this.reminder.getRepeatDays() == 0))
            {
                this.reminder.setEnabled(true);
                this.reminder.setRepeatDays(127);
            } // if reminder is being enabled and no days of the week have been set
            else
                { this.reminder.setEnabled(isChecked); }

            // A NEW reminder stays NEW so it is still created by onStop; only NO_CHANGE is raised
            // to UPDATE.
            if (this.changeState == ChangeType.NO_CHANGE)
                { this.changeState = ChangeType.UPDATE; }

            showLogDialog();
        } // if reminder is enabled/disabled
    } // onCheckedChanged

    // ---------------------------------------------------------------------------------------------
    // ScreenWizardBase Methods
    // ---------------------------------------------------------------------------------------------
    @Override
    public void saveNextScreen()
    {
        // With a redeemed invite token the flow goes through finishWizard, and only while the screen is
        // resumed.
        if (getArguments().getString("inviteTokenRedeemed") != null)
        {
            if (this.isResumed() == true)
                { finishWizard(); }
        } // let's use the invite token
        else
        {
            // Without an invite token the flow records that bed permissions are needed first; if
            // scan permissions are still needed the wizard advances with only that action,
            // otherwise a resumed screen also records PERMISSIONS_COMPLETE before advancing.
            this.wizardState.handleAction(IntroScreenFlow.FlowAction.NEW_BED_PERMISSIONS_NEEDED);

            if (needsScanPermissions() == true)
                { advanceScreen(); }
            else if (this.isResumed() == true)
            {
                this.wizardState.handleAction(IntroScreenFlow.FlowAction.PERMISSIONS_COMPLETE);
                advanceScreen();
            }
        }
    } // saveNextScreen

    // ---------------------------------------------------------------------------------------------
    // Private Methods
    // ---------------------------------------------------------------------------------------------

    private int minutesBetween( int startMin, int endMin )
    {
        // Minutes from start to end going forward around the clock, e.g. 1380 to 420 gives 1440 -
        // 1380 + 420 = 480; equal values give 0, which every caller treats as shorter than 2
        // hours.
        return( (startMin > endMin) ? ((24*60) - startMin + endMin) : (endMin - startMin));
    } // minutesBetween

    private final TimePicker.OnTimeChangedListener minuteSnapListener = new TimePicker.OnTimeChangedListener()
    {
        @Override
        public void onTimeChanged(TimePicker view, int hour, int minute)
        {
            // With a step of 1 or less minutes are left as chosen.
            if (RoutineGoalSetup.this.minuteStep <= 1)
                { return; }

            // Rounds to the nearest step, e.g. with step 10, 37 becomes 40 and 54 becomes 50,
            // while 56 rounds to 60 and is written as 0 with the hour left unchanged.
            int remainder = minute % RoutineGoalSetup.this.minuteStep;
            int min       = (remainder < (RoutineGoalSetup.this.minuteStep / 2))
                              ? (minute - remainder)
                              :
                              (minute + (RoutineGoalSetup.this.minuteStep - remainder) == 60)
                              ? 0
                              : (minute + (RoutineGoalSetup.this.minuteStep - remainder));

            // The listener is detached during setMinute so the programmatic change does not
            // re-enter this callback.
            view.setOnTimeChangedListener(null);
            view.setMinute(min);
            view.setOnTimeChangedListener(this);
        } // onTimeChanged
    };

    private final TimePicker.OnTimeChangedListener hourMinuteClampListener = new TimePicker.OnTimeChangedListener()
    {
        @Override
        public void onTimeChanged(TimePicker view, int hour, int min)
        {
            int     clampedHour;
            int     clampedMin;

            // Snaps minutes to minuteStep the same way as minuteSnapListener, e.g. with step 15,
            // 10 becomes 15 and 5 becomes 0.
            if (RoutineGoalSetup.this.minuteStep > 1)
            {
                int remainder = min % RoutineGoalSetup.this.minuteStep;

                min = (remainder < (RoutineGoalSetup.this.minuteStep / 2))
                        ? (min - remainder)
                        :
                        (min + (RoutineGoalSetup.this.minuteStep - remainder) == 60)
                        ? 0
                        : (min + (RoutineGoalSetup.this.minuteStep - remainder));
            }

            // keep the sleep goal between 2 and 20 hours
            clampedMin = (hour * 60) + min;
            // The total minutes are passed to MathUtils.clamp with bounds 120 and 1200, then split
            // back into hour and minute for the picker.
            clampedMin = MathUtils.clamp(clampedMin, 120, 1200);
            clampedHour = clampedMin / 60;
            clampedMin  = clampedMin % 60;
            // Detaching the listener while setting hour and minute keeps these programmatic
            // changes from calling this clamp again.
            view.setOnTimeChangedListener(null);
            view.setHour(clampedHour);
            view.setMinute(clampedMin);
            view.setOnTimeChangedListener(this);
        } // onTimeChanged
    };

} // class RoutineGoalSetup

/*EOF*/
