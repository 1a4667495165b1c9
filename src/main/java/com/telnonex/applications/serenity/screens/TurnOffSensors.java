/*
 * Offers a switch, on by default, for pausing the station's sensors. Turning it off opens a
 * confirmation dialog that cannot be cancelled. Confirming asks the server to enable a data pause
 * for the station's processor. Cancelling, or a failed request, sets the switch back on; a
 * successful request opens the wizard at WizardScreen.DATA_PAUSE_DASH for the same station. The
 * sensorSwitch field is shared by the listener, the dialog buttons and the task, so each of them
 * can reset it.
 */
package com.telnonex.applications.serenity.screens;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.ThemedWizardActivity;
import com.telnonex.applications.serenity.Version;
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

public class TurnOffSensors extends ScreenFragment implements CompoundButton.OnCheckedChangeListener {
	private Switch sensorSwitch;
	public TurnOffSensors() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflateScreen(inflater, container, AppResources.Layouts.turnOffSensors);
		sensorSwitch = layout.findViewById(AppResources.Ids.sensorsSwitch);
		sensorSwitch.setOnCheckedChangeListener(this);
		// Whether or not this fires the listener, onCheckedChanged ignores a true value, so no
		// dialog opens when the view is created.
		sensorSwitch.setChecked(true);
		return layout;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		if (id != AppResources.Ids.sensorsSwitch) {
			return;
		}
		// Only a switch to off does anything. Turning it back on, including the resets done by the
		// dialog and the task, triggers nothing.
		if (!isChecked) {
			showConfirmDialog();
		}
	}

	private void showConfirmDialog() {
		View view = getLayoutInflater().inflate(AppResources.Layouts.dialogMessage, null);
		TextView textView = view.findViewById(AppResources.Ids.dialogMessageText);
		textView.setText(AppResources.Strings.turnOffSensorsMessage);
		// The dialog is built with setCancelable(false), so it closes only through one of its two
		// buttons.
		createDialogBuilder().setView(view)
				.setPositiveButton(AppResources.Strings.turnOffSensorsConfirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Confirming does not touch the switch; it stays off here and is set back
						// on only in showError.
						pauseSensors();
					}
				})
				.setNegativeButton(AppResources.Strings.dialogNegativeButton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Cancelled: turn the switch back on
						sensorSwitch.setChecked(true);
					}
				})
				.setCancelable(false)
				.show();
	}

	private void pauseSensors() {
		// When ModeFlags.isAllowed() is false, no request is sent and the switch keeps its current
		// state.
		if (!ModeFlags.isAllowed()) {
			return;
		}
		ErrorDialogTask<Void> errorDialogTask = new ErrorDialogTask<Void>(this) {
			JsonDict result;

			@Override
			protected Object doWork(Void... params) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException,
					SocketTimeoutException, UnknownHostException, SSLException {
				// The station's processor id is unboxed with longValue(), so it must be non-null.
				// The final true argument requests enabling the pause.
				result = getServerClient().setEnableDataPause(Version.getVersionForServer(), TurnOffSensors.this.getStation().getSleeptrackerProcessorID().longValue(), true);
				// The task's result is the reply's statusCode, or -1 when the reply is null or has
				// no statusCode.
				return result != null ? result.getInt("statusCode", Integer.valueOf(-1)).intValue() : -1;
			}

			@Override
			protected void showError(String result, int flags, String action) {
				// After the base class shows the error, the switch is set back on because the
				// pause request failed.
				super.showError(result, flags, action);
				sensorSwitch.setChecked(true);
				TurnOffSensors.this.log.error("AMXServiceTask failed: " + result);
			}

			@Override
			public void onSuccess() {
				// The wizard is started for the same station, with null as the last argument.
				ThemedWizardActivity.startWithStation(getContext(), WizardScreen.DATA_PAUSE_DASH, TurnOffSensors.this.getStation(), null);
			}
		};
		errorDialogTask.execute();
	}

	@Override
	protected int getInitialIndex() { return AppResources.Strings.turnOffSensorsTitle; }
}
