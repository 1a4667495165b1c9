/*
 * Shows one sleep session's date and total sleep time above a list of actions: reanalyze it (when
 * allowed by an argument), edit one of its recordings, or delete one. onCreateView reads the
 * session and the reanalyze flag from the fragment arguments into fields that the click handlers
 * use later. A tapped row is routed by its string resource id to one of three methods. The edit
 * and delete paths both refresh the session's recordings and, when there are several, let the user
 * pick one through a shared chooser dialog. A specific handler message queues a sleep download and
 * moves to the Dashboard.
 */
package com.telnonex.applications.serenity.screens;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnonex.actrack.ActrackClientBase;
import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.ChoiceAdapter;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.ServerSync;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.tasks.ErrorDialogTask;
import com.telnonex.applications.serenity.tasks.SessionDataTask;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.SleepData;
import com.telnonex.smartbed.flan.dao.SleepRecording;
import com.telnonex.support.TimeTextFormatter;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.SSLException;

public class EditDeleteSleepRecording extends ScreenFragment implements AdapterView.OnItemClickListener, FragmentMessageHandler.MessageListener {

    /**
     * Holds the string resource ids of the actions, in display order, so a list position maps back
     * to an action id in onItemClick.
     */
    private ChoiceAdapter adapter;
    /**
     * Taken from the "editDeleteSleepData" argument; the click handlers dereference it directly.
     */
    private SleepData sleepData;
    /**
     * From the "reanalyzeSleepData" argument, defaulting to false; decides whether addMenuItems
     * puts the reanalyze row first.
     */
    private boolean reanalyzeSleep;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        initScreen();

        final Bundle arguments = getArguments();
        // getArguments() is dereferenced without a check, so the screen has to be opened with an
        // arguments bundle.
        sleepData = arguments.getParcelable("editDeleteSleepData");
        reanalyzeSleep = arguments.getBoolean("reanalyzeSleepData", false);

        View view = inflateScreen(inflater, container, Layouts.edit_delete_sleep_recording);
        final TextView dateView = view.findViewById(Ids.sleep_date);
        final TextView durationView = view.findViewById(Ids.sleep_duration);
        final ListView list = view.findViewById(Ids.action_list);

        if (sleepData != null) {
            long msSec = sleepData.getEndTime();
            // End time is in milliseconds and is cut to whole seconds before conversion, e.g.
            // 90,500 ms becomes 90 s; the label is the day the session ended in the device's time
            // zone.
            LocalDate localDate = Instant.ofEpochSecond(msSec / 1000).atZone(ZoneId.systemDefault()).toLocalDate();

            dateView.setText(formatDayLabel(localDate, 1, 1));
            durationView.setText(TimeTextFormatter.formatHoursMinutes(sleepData.getSleepTotal()));
        }

        //  Possible actions
        List<int[]> actions = new ArrayList<int[]>();
        // Each entry is {string id, 0}; only index 0 is read below, and the order given here is
        // the order of the rows.
        addMenuItems(actions);

        final ArrayList<Integer> integers = new ArrayList<Integer>();
        // One zero entry per action, so the styled-attribute array has the same length as the id
        // list handed to the adapter.
        final int[] testedFlags = new int[actions.size()];
        for (int i = 0; i < actions.size(); i++) {
            integers.add(new Integer(actions.get(i)[0]));
            testedFlags[i] = 0;
        }

        TypedArray testedArray = getHostActivity().obtainStyledAttributes(testedFlags);
        adapter = new ChoiceAdapter(getHostActivity(), integers, testedArray);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied on every resume, so the screen is held in portrait even when returning from
        // another screen.
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void addMenuItems(List<int[]> actions) {
        if (reanalyzeSleep) {
            // When present, reanalyze is always the first row; edit and delete follow in that
            // order.
            actions.add(new int[]{Strings.reanalyze_sleep, 0});
        }
        actions.add(new int[]{Strings.edit_sleep, 0});
        actions.add(new int[]{Strings.delete_sleep, 0});
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter item is a string resource id, so comparing it to the Strings constants picks
        // the action regardless of the row's position.
        int action = adapter.getItem(position).intValue();
        if (action == Strings.reanalyze_sleep) {
            // Reanalysis is requested only for a session that has a server session id; otherwise
            // the tap does nothing.
            if (sleepData.getSessionId() != null) {
                getEmailReportUrl();
            }
        } else if (action == Strings.edit_sleep) {
            getSetupStatusTimeoutSeconds();
        } else if (action == Strings.delete_sleep) {
            getWhatWeCollectUrl();
        }
    }

    public void getEmailReportUrl() {
        // Both bounds are truncated to whole seconds; the polling loop below compares records
        // against startSec * 1000, not the raw start time.
        final long startSec = sleepData.getStartTime() / 1000;
        final long endSec = sleepData.getEndTime() / 1000;

        new ErrorDialogTask<Void>(this) {

            @Override
            public void onSuccess() {
            }

            @Override
            protected Object doWork(Void... params) throws EOFException,
                    UnsupportedEncodingException, MalformedURLException, SocketException,
                    SocketTimeoutException, UnknownHostException, SSLException {
                ActrackClientBase.ReanalyzeSleepResult result = getServerClient().reanalyzeSleep(Version.getVersionForServer(), sleepData.getSource());
                // A null result or a Failure status skips the switch and returns -1. The codes -1,
                // -2 and -3 returned here match the cases handled in showError.
                if (result != null && result.status != ActrackClientBase.ReanalyzeSleepStatus.Failure) {
                    switch (result.status) {
                        case Recordings_Are_Ergo:
                        case Same_Sleep_Engine:
                            // These two statuses count as success with no polling.
                            return new Integer(200);
                        case Success:
                            // Queues a download of sleep data so the reanalyzed session can reach
                            // the local database, which the loop then watches.
                            ServerSync.enqueueDownloadSleep(false);

                            // Wait until the reanalyzed sleep shows up as active locally, for at most 45 seconds
                            boolean activeSessionFound;
                            final Date start = new Date(startSec * 1000);
                            final Date end = new Date(endSec * 1000);
                            final long msSec = startSec * 1000;
                            final long initialTime = System.currentTimeMillis();
                            // Sleeps one second before each query, then looks for a session in
                            // [start, end] whose start equals msSec and whose status is "Active".
                            // The loop ends on a match or once 45,000 ms have passed, so it runs
                            // about 45 queries at most.
                            do {
                                SystemClock.sleep(1000);
                                List<SleepData> sleeps = FSPDatabase.getInstance().getSleepDataBetween(start, end);
                                activeSessionFound = false;
                                for (SleepData sleep : sleeps) {
                                    String notes = sleep.getStatus();
                                    // notes.equals is called on the stored status, so a row in
                                    // range whose status is null would throw here.
                                    if (sleep.getStartTime() == msSec && notes.equals("Active")) {
                                        activeSessionFound = true;
                                        break;
                                    }
                                }
                                long currentTime = System.currentTimeMillis();
                                if (currentTime - initialTime >= 1000 * 45) {
                                    break;
                                }
                            } while (!activeSessionFound);
                            // 200 when the active session appeared in time, otherwise -3 for the
                            // timeout message.
                            return (activeSessionFound ? new Integer(200) : new Integer(-3));
                        default:
                            return new Integer(-2);
                    }
                }
                return new Integer(-1);
            }

            @Override
            protected void showError(String message, int errorCode, String errorTitle) {
                boolean shown = false;
                if (!isDialogSuppressed()) {
                    shown = true;
                    // Code 5 is dropped with no dialog. -1, -2 and -3 show a reanalyze dialog with
                    // their own message. Any other code, or any code while dialogs are suppressed,
                    // falls through to the base handler.
                    switch (errorCode) {
                        case 5:
                            return;
                        case -1:
                            message = activity.getString(Strings.reanalyze_failed);
                            break;
                        case -2:
                            message = activity.getString(Strings.reanalyze_error);
                            break;
                        case -3:
                            message = activity.getString(Strings.reanalyze_timeout);
                            break;
                        default:
                            shown = false;
                    }
                    if (shown) {
                        createDialogBuilder().setTitle(Strings.reanalyze_error_title).setMessage(message).setNegativeButton(Strings.ok, null).show();
                    }
                }
                if (!shown) {
                    super.showError(message, errorCode, errorTitle);
                }
            }
        }.execute();
    }

    private void getSetupStatusTimeoutSeconds() {
        // The recordings are reset before the count is checked, so the single/multiple decision
        // uses the refreshed list.
        sleepData.resetRecordings();
        // With no session id or no recordings, nothing happens.
        if (sleepData.getSessionId() != null && !sleepData.getRecordings().isEmpty()) {
            if (sleepData.getRecordings().size() == 1) {
                final SleepRecording recording = sleepData.getRecordings().get(0);
                Bundle args;
                // Reuses this screen's own argument bundle when there is one, so EditSleep
                // receives the original session arguments plus the added "recording" entry.
                if (getArguments() != null) {
                    args = getArguments();
                } else {
                    args = new Bundle();
                }
                // A recording without an id opens nothing.
                if (recording.getId() != null) {
                    args.putParcelable("recording", recording);
                    openScreenWithArgs(new EditSleep(), args);
                }
            } else {
                chooseRecording(sleepData, new RecordingChooser() {
                    @Override
                    public void onRecordingChosen(SleepRecording recording) {
                        Bundle args;
                        if (getArguments() != null) {
                            args = getArguments();
                        } else {
                            args = new Bundle();
                        }
                        if (recording.getId() != null) {
                            args.putParcelable("recording", recording);
                            openScreenWithArgs(new EditSleep(), args);
                        }
                    }
                });
            }
        }
    }

    public void getWhatWeCollectUrl() {
        sleepData.resetRecordings();
        if (sleepData.getSessionId() != null && !sleepData.getRecordings().isEmpty()) {
            if (sleepData.getRecordings().size() == 1) {
                // A single recording is confirmed with the generic title; only the
                // several-recordings path below adds the time range to the title.
                createDialogBuilder()
                        .setTitle(Strings.delete_recording_title)
                        .setMessage(Strings.delete_recording_message)
                        .setNegativeButton(Strings.cancel, null)
                        .setPositiveButton(Strings.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                sendRecording(sleepData.getRecordings().get(0));
                            }
                        })
                        .show();
            } else {
                chooseRecording(sleepData, new RecordingChooser() {
                    @Override
                    public void onRecordingChosen(final SleepRecording recording) {
                        final DateFormat format = getTimeFormat();

                        // Start and stop are stored in seconds and are multiplied by 1000 for
                        // Date, e.g. 3600 becomes 3,600,000 ms.
                        final String start = format.format(new Date(recording.getStartSecs() * 1000));
                        final String end = format.format(new Date(recording.getStopSecs() * 1000));
                        String title = getString(Strings.delete_recording_title);
                        // The title becomes the delete title followed by "start - end" in the time
                        // format, matching the rows in the chooser.
                        title += " " + start + " - " + end;

                        createDialogBuilder()
                                .setTitle(title)
                                .setMessage(Strings.delete_recording_message)
                                .setNegativeButton(Strings.cancel, null)
                                .setPositiveButton(Strings.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        sendRecording(recording);
                                    }
                                })
                                .show();
                    }
                });
            }
        }
    }

    /**
     * The sleepData parameter shadows the field. Title i is built from recording i, so the tapped
     * index `which` picks the matching entry from the same list.
     */
    private void chooseRecording(SleepData sleepData, final RecordingChooser chooser) {
        // An empty list shows no dialog and never calls the chooser.
        if (sleepData.getRecordings().isEmpty()) {
            return;
        }

        final DateFormat format = getTimeFormat();

        final List<SleepRecording> sessions = sleepData.getRecordings();
        final int numSessions = sessions.size();
        final CharSequence[] sessionTitles = new CharSequence[numSessions];
        for (int i = 0; i < numSessions; ++i) {
            SleepRecording s = sessions.get(i);
            sessionTitles[i] = format.format(new Date(s.getStartSecs() * 1000)) + " - " + format.format(new Date(s.getStopSecs() * 1000));
        }

        createDialogBuilder()
                .setTitle(Strings.choose_recording_title)
                .setItems(sessionTitles, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final SleepRecording recording = sleepData.getRecordings().get(which);
                        chooser.onRecordingChosen(recording);
                    }
                })
                .setNegativeButton(Strings.close, null)
                .show();
    }

    /**
     * Callback that receives the recording picked in chooseRecording's dialog; the edit and delete
     * paths each supply their own.
     */
    private interface RecordingChooser {
        void onRecordingChosen(SleepRecording recording);
    }

    private void sendRecording(final SleepRecording recording) {
        // The task is started only when ModeFlags.isAllowed() is true; otherwise confirming the
        // dialog has no effect. It receives the recording's source, device id and start/stop
        // seconds, along with this screen's message handler.
        if (ModeFlags.isAllowed()) {
            new SessionDataTask(this, recording.getSource(), recording.getDeviceId(), recording.getStartSecs(), recording.getStopSecs(), getMessageHandler()).execute();
        }
    }

    @Override
    public int getInitialIndex() {
        // Returns the title string id for this screen.
        return Strings.edit_delete_sleep_title;
    }

    @Override
    public void onMessage(Message msg) {
        // Acts only on a message whose what is 2000 and whose arg1 is 222; all other messages are
        // ignored.
        if (msg.what == 2000 && msg.arg1 == 222) {
            // Queues a sleep download before the Dashboard is pushed.
            ServerSync.enqueueDownloadSleep(true);
            pushScreenStacked(new Dashboard());
        }
    }
}
