/*
 * Connects the action buttons of an analysis row to the owning SleepAnalysis fragment. The
 * constructor registers this holder as click listener for the remote buttons only when remote
 * features are enabled, and for the single-record buttons only in the DAY period, hiding them
 * otherwise. onClick routes each button id to a fragment call, a dialog or a FetchAccount task.
 * Messages reaching the handler are passed to a FragmentMessageHandler built around this holder,
 * and onMessage turns code 2028 into a timed confirmation or a failure dialog.
 */
package com.telnonex.applications.serenity.screens.analysis.views;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telnonex.analytics.Analytics;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.NetworkMonitor;
import com.telnonex.applications.serenity.R;
import com.telnonex.applications.serenity.RemoteFeatures;
import com.telnonex.applications.serenity.screens.EditDeleteSleepRecording;
import com.telnonex.applications.serenity.screens.analysis.AnalysisAdapter;
import com.telnonex.applications.serenity.screens.analysis.SleepAnalysis;
import com.telnonex.applications.serenity.tasks.FetchAccount;
import com.telnonex.smartbed.flan.dao.SleepData;
import com.telnonex.smartbed.flan.dao.SummaryPeriod;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The {@link SleepActionHolder} class implements the view holder for the action buttons of {@link SleepAnalysis}.
 */
public class SleepActionHolder extends RecyclerView.ViewHolder implements View.OnClickListener, FragmentMessageHandler.MessageListener {
	private SleepAnalysis analysis;
	/**
	 * Messages handled here go to a FragmentMessageHandler that wraps this holder, so a task given
	 * this handler can report back to onMessage.
	 */
	private Handler handler = new Handler(new FragmentMessageHandler(this));
	
	/**
	 * The {@link SummaryPeriod} of this holder.
	 */
	private SummaryPeriod period;

	/**
	 * The sleep data handed to the edit screen.
	 */
	private SleepData sleepData;
	
	/**
	 * Period and sleep data are read once here, so a holder reflects the fragment and adapter
	 * state at creation time.
	 */
	public SleepActionHolder(View view, SleepAnalysis analysis, AnalysisAdapter adapter) {
		super(view);
		
		this.analysis = analysis;
		period = analysis.period;
		sleepData = adapter.sleepData;
		
		// remote actions are only wired up when enabled
		if (RemoteFeatures.isEnabled()) {
			view.findViewById(R.id.wake_up_action).setOnClickListener(this);
			view.findViewById(R.id.send_report).setOnClickListener(this);
		}

		// single sleep record options
		if (period == SummaryPeriod.DAY) {
			view.findViewById(R.id.edit_delete_action).setOnClickListener(this);
			view.findViewById(R.id.get_coaching).setOnClickListener(this);
			view.findViewById(R.id.plan_sleep).setOnClickListener(this);

		} else {
			// multiple sleep record options
			view.findViewById(R.id.edit_delete_action).setVisibility(View.GONE);
			view.findViewById(R.id.get_coaching).setVisibility(View.GONE);
			view.findViewById(R.id.plan_sleep).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View view) {
		String action;
		int id = view.getId();
		
		if (id == R.id.wake_up_action) {
			// fetch the account when the network is connected
			if (NetworkMonitor.getInstance().isConnected()) {
				Analytics.trackActivity(analysis.getString(R.string.event_wake_up_action));
				// The task gets this holder's handler, so its outcome comes back as a message with
				// code 2028; prepare() is called on the task before execute.
				new FetchAccount(analysis.getHostActivity(), handler).prepare().execute(new String[0]);
			} else {
				analysis.createDialogBuilder()
					.setMessage(R.string.wake_up_requires_connection)
						.setNegativeButton(R.string.dismiss, null)
							.show();
			}
			
		} else if (id == R.id.send_report) {
			// Stays null for DAY and any other period not matched below, and openEmailReport
			// receives that null.
			action = null;
			
			if (period == SummaryPeriod.WEEK) {
				action = "show_week";
			} else if (period == SummaryPeriod.MONTH) {
				action = "show_month";
			} else if (period == SummaryPeriod.YEAR) {
				action = "show_year";
			}

			analysis.openEmailReport(analysis.getArguments(), action);
		
		} else if (id == R.id.edit_delete_action) {
			if (NetworkMonitor.getInstance().isConnected()) {
				Bundle mArgs = new Bundle();
				mArgs.putParcelable("editDeleteSleepData", sleepData);
				
				boolean enableReanalyze = false;
				
				// reanalysis is only offered for the most recent recordings, if the feature is enabled
				if (ConfigManager.isRecordingRefreshEnabled()) {
					// Counts back from the last summary: with 10 summaries and summaryPosition 9
					// the position is 0, so a limit of 1 allows reanalysis only there.
					int position = analysis.sleepSummaries.getCount() - 1 - analysis.summaryPosition;
					enableReanalyze = position < ConfigManager.getRecordingRefreshLimit();
				}
				
				mArgs.putBoolean("reanalyzeSleepData", enableReanalyze);
				// Tells the edit screen not to go back to the menu once the edit is done.
				mArgs.putBoolean("popToMenuAfterEdit", false);
				
				// launch the edit sleep data fragment
				analysis.openScreenWithArgs(new EditDeleteSleepRecording(), mArgs);
			} else {
				analysis.createDialogBuilder()
					.setMessage(R.string.edit_requires_connection)
						.setNegativeButton(R.string.dismiss, null)
							.show();
			}
			
		} else if (id == R.id.get_coaching) {
			analysis.getDaysBackForSleepLogCoaching();

		} else if (id == R.id.plan_sleep) {
			analysis.openAlarmPlanner();

		} else {
			analysis.onClick(view);
		}
	}
	
	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		// Only code 2028 is handled; any other code, or an arg1 other than 222 or 111, does
		// nothing.
		case 2028:
			if (msg.arg1 == 222) {
				final AlertDialog dialog = analysis.createDialogBuilder()
						.setMessage(R.string.wake_up_sent).create();

				dialog.show();
				// The timer runs the task once, 4000 ms after scheduling, and the task cancels the
				// timer so that no further tasks run on it.
				final Timer timer = new Timer();

				// dismiss the confirmation after a few seconds
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}

						timer.cancel();
					}
				};

				timer.schedule(task, 4000);

			} else if (msg.arg1 == 111) {
				analysis.createDialogBuilder()
					.setMessage(R.string.wake_up_failed)
						.setNegativeButton(R.string.dismiss, null)
							.show();
			}
			break;
		}
	}
}
