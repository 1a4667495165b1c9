/*
 * Home screen used when no sleep data exists. It shows one of several states: a connection-problem
 * message, an empty layout when no stations are stored, a processing layout, or an autosleep
 * on/off message. onResume registers bed, recording and preference listeners, which onPause
 * removes. It may redirect to a recording screen, queues server sleep downloads when needed, then
 * shows the status and any server-reported sleep failures. Listener callbacks either refresh the
 * status or replace this screen with RecordingInProgress or Dashboard. failureDialogShown keeps
 * repeated resumes from stacking failure dialogs.
 */
package com.telnonex.applications.serenity.screens;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnonex.actrack.ActrackClientBase.SleepFailure;
import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.BedManager;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.RecordingManager;
import com.telnonex.applications.serenity.ServerSync;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.chart.StageHighlighter;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.CurrentRecording;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.List;

public class FakeDashNoData extends ScreenFragment implements View.OnClickListener, BedManager.ConnectionListener,
        RecordingManager.RecordingListener, AppPrefs.PrefListener {

    /**
     * Protected so FakeSleepAnalysisNoData can overwrite the status text after this class's
     * onResume has set it.
     */
    protected TextView messageView;
    private TextView noDataText;
    private StageHighlighter statusPanel;
    private boolean setupComplete;
    private LinearLayout mainLayout;
    private RelativeLayout processingLayout;
    private LinearLayout emptyLayout;
    /**
     * True from the moment a failure dialog is shown until its retry or clear button dismisses it;
     * while true, showFailures returns early.
     */
    private boolean failureDialogShown;

    /**
     * Private and static, so it is shared by every instance. The shown code only ever lowers it:
     * through the FirstTime argument, and unconditionally after the status is first shown in
     * onResume.
     */
    private static boolean firstTime = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflated = inflateScreen(inflater, container, Layouts.fake_dash_no_data);
        inflated.findViewById(Ids.action_button).setOnClickListener(this);
        messageView = (TextView) inflated.findViewById(Ids.status_message);
        noDataText = (TextView) inflated.findViewById(Ids.no_data_text);
        mainLayout = (LinearLayout) inflated.findViewById(Ids.main_layout);
        processingLayout = (RelativeLayout) inflated.findViewById(Ids.processing_layout);
        emptyLayout = (LinearLayout) inflated.findViewById(Ids.empty_layout);
        inflated.findViewById(Ids.reprovision_button).setOnClickListener(this);
        statusPanel = new StageHighlighter(getHostActivity(), inflated, 1);
        // The intro flag is used once. The first view after the intro refreshes the status panel
        // and resets the flag, so later views show the no-data hint instead.
        if ((setupComplete = AppPrefs.isFakeDashFromIntro())) {
            statusPanel.refresh();
            AppPrefs.setFakeDashFromIntro(false);
        } else {
            inflated.findViewById(Ids.no_data_hint).setVisibility(View.VISIBLE);   
        }
        return inflated;
    }
    
    public void onClick(View v) {
        int id = v.getId();
        if (id == Ids.action_button) {
            isDrawManualTiltEvents();
        } else if (id == Ids.reprovision_button) {
            Bundle extras = new Bundle();
            extras.putBoolean("setup was abandoned for early out", true);
            openScreenWithArgs(new SettingsReprovision(), extras);
        } else {
            super.onClick(v);
        }
    }

	@Override
    protected boolean getPrivacyNoticeUrl() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Locks the activity to portrait while this screen is resumed.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AppPrefs.addChangeListener(AppPrefs.PrefKey.OPTIN_AUTOSLEEP_ENABLED, this);
        BedManager.addListener(this);
        if (getArguments() != null) {
            // The argument is ANDed into the shared flag and then removed, so a false value clears
            // firstTime for all instances, and the bundle affects it only once.
            firstTime &= getArguments().getBoolean("FirstTime", true);
            getArguments().remove("FirstTime");
        }
        if (getArguments() != null && getArguments().getBoolean("OPEN_START_RECORDING", false)) {
            openScreen(getHostActivity().createRecordingScreen());
            // Removing the key makes the redirect happen once. The preference and bed listeners
            // are already registered at this point; onPause removes them.
            getArguments().remove("OPEN_START_RECORDING");
            return;
        }
        if (AppPrefs.isDbIntegrityCheckNeeded()) {
            ServerSync.enqueueDownloadSleep(true);
        }
        // With a pending recording and ModeFlags ready, the screen is swapped out before the
        // status, the failures or the recording listener are touched.
        if (RecordingManager.checkPending() && ModeFlags.isReady()) {
            replaceScreen(new RecordingInProgress());
        } else {
            if (RecordingManager.getRecordingState() == CurrentRecording.RecordingState.Processing
                    || RecordingManager.getRecordingState() == CurrentRecording.RecordingState.Recovering) {
                // Applies only while processing or recovering. For example, 360000 ms since the
                // last summary passes true, and 120000 ms passes false.
                long lastTime = AppPrefs.getLastServerSummaryTimeMs();
                // more than five minutes since the last summary
                ServerSync.enqueueDownloadSleep((System.currentTimeMillis() - lastTime) > 300000L);
            }
            scheduleRetry();
            showStatus();
            firstTime = false;
            showFailures();
            RecordingManager.addListener(this);
        }
    }

    private void showStatus() {
        // The station list is re-read from the database on every call.
        boolean isEmpty = FSPDatabase.getInstance().getAllStations().isEmpty();
        // Checks run in priority order: connection problem, no stations, processing, autosleep
        // off, otherwise autosleep on. So a problem state with no stations shows the connection
        // message, not the empty layout.
        if (BedManager.getConnectionState() == BedManager.ConnectionState.PROBLEM) {
        	hideEmptyViews();
        	// This must follow hideEmptyViews, which makes noDataText visible; called in this
        	// order, the problem state ends with it hidden.
        	hideNoDataViews();
        	messageView.setText(Strings.connection_problem_message);
        } else if (isEmpty) {
            showEmptyLayout();
        } else if (RecordingManager.getRecordingState() == CurrentRecording.RecordingState.Processing) {
            showProcessingLayout();
        } else if (AppPrefs.isOptinAutosleepEnabled() == false) {
        	hideEmptyViews();
            messageView.setText(Strings.autosleep_disabled_message);
        }
        else {
        	hideEmptyViews();
            messageView.setText(Strings.autosleep_enabled_message);
        }
    }
    
    private void hideEmptyViews() {
    	mainLayout.setVisibility(View.VISIBLE);
        processingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        noDataText.setVisibility(View.VISIBLE);
    }

    /**
     * Neither this nor showEmptyLayout changes noDataText's visibility.
     */
    private void showProcessingLayout() {
        mainLayout.setVisibility(View.GONE);
        processingLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    private void showEmptyLayout() {
        mainLayout.setVisibility(View.GONE);
        processingLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Uses getView(), so it must run only while the view exists; the subclass calls it from
     * onResume.
     */
    protected void hideNoDataViews() {
        View v = getView();
        noDataText.setVisibility(View.GONE);
        v.findViewById(Ids.no_data_details).setVisibility(View.GONE);
        v.findViewById(Ids.no_data_hint).setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppPrefs.removeChangeListener(AppPrefs.PrefKey.OPTIN_AUTOSLEEP_ENABLED, this);
        RecordingManager.removeListener(this);
        BedManager.removeListener(this);
        // Animations are cancelled on pause, and pending ones again on stop.
        statusPanel.cancelAnimation();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        statusPanel.cancelPendingAnimation();
    }

    @Override
    public void isRecordingEnabled() {
        // A pending recording takes precedence over recorded data. If neither applies, the screen
        // stays and the failure list is re-checked.
        if (RecordingManager.checkPending() && ModeFlags.isReady()) {
            replaceScreen(new RecordingInProgress());
        } else if (SleepzApplication.hasRecordedData()) {
            replaceScreen(new Dashboard());
        } else {
            showFailures();
        }
    }
    
    @Override
    public void onStateChanged(boolean processing) {
        // Only the status refresh is posted to the UI thread; the screen replacement runs on
        // whichever thread delivered the callback.
        if (processing && ModeFlags.isReady()) {
            replaceScreen(new RecordingInProgress());
        } else {
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showStatus();
                }
            });
        }
    }
    
    
    @Override
    public boolean canHandleBack() {
        // Returns true here; FakeSleepAnalysisNoData overrides this to return false.
        return true;
    }

    @Override
    public int getContainerId() {
        return Ids.nav_home;
    }

    private void showFailures() {
        // Returns early when there are no failures or when a dialog is already open.
        final List<SleepFailure> failures = ServerSync.getSleepFailures();
        if (failures == null || failures.size() == 0) {
            return;
        }
        if (failureDialogShown) {
            return;
        }
        StringBuilder message = new StringBuilder();
        DateTimeFormatter formatter = DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT, FormatStyle.SHORT);
        for (SleepFailure failure : failures) {
            int entryStart = message.length();
            // Each entry is a header with a short localized date and time, a description and a
            // footer, followed by a blank line. Multiplying by 1000L makes the product a long, so
            // epoch seconds near 1.7e9 do not overflow int arithmetic.
            message.append(getString(Strings.sleep_failure_header, formatter.format(ZonedDateTime.ofInstant(Instant.ofEpochMilli(failure.startTimeSecs * 1000L), ZoneId.systemDefault())), " "));
            // The no-data and all-same cases accept both an upper-case code and an "error..."
            // form; every other code has a single spelling.
            switch (failure.description) {
            case "NO_DATA":
            case "errorNoData":
            	message.append(getString(Strings.sleep_failure_no_data));
            	break;
            case "ALL_THE_SAME":
            case "errorAllSame":
            	message.append(getString(Strings.sleep_failure_all_same));
            	break;
            case "MISSING_DATA":
            	message.append(getString(Strings.sleep_failure_missing_data));
            	break;
            case "NO_ON_BED":
            	message.append(getString(Strings.sleep_failure_not_on_bed));
            	break;
            case "errorTooShort":
            	message.append(getString(Strings.sleep_failure_too_short));
            	break;
            case "errorOverlap":
            	message.append(getString(Strings.sleep_failure_overlap));
            	break;
        	default:
            	// An unrecognized description replaces this failure's header, keeping earlier
            	// failures, and uses the generic text for this failure.
            	message.setLength(entryStart);
                message.append(getString(Strings.sleep_failure_unknown, formatter.format(ZonedDateTime.ofInstant(Instant.ofEpochMilli(failure.startTimeSecs * 1000L), ZoneId.systemDefault()))));
                if (AppConfig.DEBUG) {
                	message.append(" (Unknown error \"" + failure.description + "\")");
                }
                break;
            }
            message.append(getString(Strings.sleep_failure_footer));
            message.append("\n\n");
        }
        // At least one entry was appended, so the trailing "\n\n" is always there to drop. For two
        // failures this leaves "entry1\n\nentry2".
        message.setLength(message.length() - 2);
        // The dialog is not cancelable, so only the retry or clear button dismisses it, and both
        // reset failureDialogShown.
        final Dialog dialog = createDialogBuilder().setView(Layouts.sleep_failure_dialog).setCancelable(false).show();
        TextView messageView = (TextView) dialog.findViewById(Ids.failure_message);
        messageView.setText(message.toString());
        // The text is capped at 17 visible lines and scrolls for longer lists.
        messageView.setMaxLines(17);
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        messageView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        dialog.findViewById(Ids.failure_retry_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Retries the failures captured when the dialog was built, not a fresh list.
                for (SleepFailure failure : failures) {
                    ServerSync.retrySleepFailure(failure.failureId);
                }
                failureDialogShown = false;
                dialog.dismiss();
            }
        });
        dialog.findViewById(Ids.failure_clear_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ServerSync.clearSleepFailures();
                failureDialogShown = false;
                dialog.dismiss();
            }
        });
        // Set only after the dialog is shown and both buttons are wired.
        failureDialogShown = true;
    }

    @Override
    public void onPrefChanged(AppPrefs.PrefKey key) {
        // Only the autosleep preference refreshes the status, and showStatus runs on the thread
        // that delivered the change.
        if (AppPrefs.PrefKey.OPTIN_AUTOSLEEP_ENABLED.equals(key)) {
            showStatus();
        }
    }

    @Override
    public void onChanged() {
        getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A change posted before onPause removed the listener may run after the view is
                // gone; onResume shows the status again.
                if (isResumed()) showStatus();
            }
        });
    }

    @Override
    protected int getMarketplacePdfViewerUrl() {
        return 0;
    }

}
