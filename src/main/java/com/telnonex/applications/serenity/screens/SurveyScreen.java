/*
 * Shows survey questions as toggles, lets the user change the answers, and submits them to the
 * server. onCreateView wires the submit button and starts the load. onMessage receives the loaded
 * Survey, keeps it in the survey field and inflates one toggle row per question; each toggle
 * writes its state back into its Question. Submit works only once survey is set: submitSurvey
 * sends the current answers through an ErrorDialogTask, updates AppPrefs, and on success marks the
 * survey version and goes back.
 */
package com.telnonex.applications.serenity.screens;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.Toast;

import com.telnonex.actrack.ActrackClientBase;
import com.telnonex.actrack.Debrief;
import com.telnonex.actrack.Survey;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.FragmentMessageHandler.MessageListener;
import com.telnonex.applications.serenity.tasks.ErrorDialogTask;
import com.telnonex.applications.serenity.tasks.ResetTask;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class SurveyScreen extends ScreenFragment implements MessageListener {
	/**
	 * Null until onMessage stores a loaded survey, and onClick checks it to decide whether to
	 * submit. The toggles change its questions in place, so the JSON sent on submit reflects the
	 * toggles as they are at that moment.
	 */
	private Survey survey;

	public SurveyScreen() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initScreen();
		View layout = inflateScreen(inflater, container, AppResources.Layouts.surveyScreen);
		layout.findViewById(AppResources.Ids.surveySubmitButton).setOnClickListener(this);
		// Loads the survey; the result arrives in onMessage
		ResetTask task = new ResetTask(this, getMessageHandler());
		task.execute();
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on each resume, so the lock is reapplied every time the screen is shown again.
		// The lock is set on the host activity, so it lasts after this screen until something
		// changes it.
		getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected int getInitialIndex() {
		return AppResources.Strings.surveyTitle;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == AppResources.Ids.surveySubmitButton) {
			// Before the load message arrives, or after loading failed, survey is still null, so
			// the user gets a toast instead.
			if (survey != null) {
				submitSurvey();
			} else {
				Context activity = getHostActivity();
				Toast.makeText(activity, AppResources.Strings.surveyNotLoaded, Toast.LENGTH_LONG).show();
			}
		}
	}

	private void submitSurvey() {
		new ErrorDialogTask<Void>(this) {
			@Override
			protected void onTaskStarted() {
				setProgressMessage(getContext().getString(AppResources.Strings.surveySubmitting), 0, 0);
			}

			@Override
			protected Object doWork(Void... params) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException {
				// toJsonList is called when the task runs, so every toggle change made before
				// submit is included. The declared network exceptions propagate out of doWork to
				// the task.
				ActrackClientBase.Result result = getServerClient().submitSurvey(SurveyScreen.this.survey.toJsonList());
				// The survey was submitted: flag the change and clear the latest debrief.
				AppPrefs.setSurveyChanged(true);
				// The cast gives the null argument an explicit parameter type.
				AppPrefs.setLatestDebrief((Debrief)null);
				return result;
			}

			@Override
			public void onSuccess() {
				Context context = getContext();
				Toast.makeText(context, AppResources.Strings.surveySubmitted, Toast.LENGTH_LONG).show();
				// This runs only on success; the flags in doWork are set as soon as submitSurvey
				// returns without throwing.
				AppPrefs.markSurveyVersion();
				SurveyScreen.this.goBack();
			}
		}.execute();
	}

	@Override
	public void onMessage(Message msg) {
		// Messages with any other what code are ignored by this listener.
		if (msg.what != 2005) {
			return;
		}
		// 222: survey loaded, 444: loading failed
		if (msg.arg1 == 222) {
			// The layout is fetched again through getView because this runs later, when the task's
			// message arrives.
			View fragmentLayout = getView();
			survey = (Survey) msg.obj;
			ViewGroup surveyContainer = fragmentLayout.findViewById(AppResources.Ids.surveyQuestionContainer);
			ScrollView sv = fragmentLayout.findViewById(AppResources.Ids.surveyScrollView);
			Activity activity = getHostActivity();
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Rows are appended to the container in the order getQuestions returns them. The
			// container is not cleared first.
			for (Survey.Question question : survey.getQuestions()) {
				View questionLayout = inflater.inflate(AppResources.Layouts.surveyQuestionRow, surveyContainer, false);
				CompoundButton btn = questionLayout.findViewById(AppResources.Ids.surveyQuestionToggle);
				btn.setText(question.getQuestionText());
				boolean toggled = question.getUserResponse();
				// The checked state is set before the listener is attached, so the starting value
				// does not call setUserResponse.
				btn.setChecked(toggled);
				// The listener reads the Question back from the button's tag, so each toggle
				// updates the Question it is tagged with.
				btn.setTag(question);
				btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						Survey.Question q = (Survey.Question) buttonView.getTag();
						if (q != null) {
							q.setUserResponse(isChecked);
						}
					}
				});
				surveyContainer.addView(questionLayout);
			}
		} else if (msg.arg1 == 444) {
			// After a failed load the screen is closed rather than left without questions.
			goBack();
		}
	}
}
