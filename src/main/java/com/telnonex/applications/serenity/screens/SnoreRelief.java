package com.telnonex.applications.serenity.screens;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.AppResources.Styles;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.tasks.ErrorDialogTask;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Snore relief settings screen.
 */
public class SnoreRelief extends ScreenFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Taken from the station's adjustable-base flag. A null value is treated the same as none.
	 */
	Boolean snoreReliefEnabled; 
	private Switch alexaSwitch;
	private Switch tvSwitch;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflateScreen(inflater, container, Layouts.snore_relief);

		alexaSwitch = (Switch) view.findViewById(Ids.snore_relief_switch);
		tvSwitch = (Switch) view.findViewById(Ids.snore_pulse_switch);
	
		if (getStation() != null) {
			snoreReliefEnabled = getStation().getIsAdjustableBase();
			// The switches are interactive only when the station has an adjustable base. Without a
			// station or without one, they are disabled and a notice is shown instead.
			if (snoreReliefEnabled != null && snoreReliefEnabled) {
				boolean alexaEnabled = getArguments().getBoolean("snoreRelief", false);
				alexaSwitch.setChecked(alexaEnabled);
				// The listener is attached after setChecked, so restoring the saved state does not
				// open the confirm dialog.
				alexaSwitch.setOnCheckedChangeListener(this);
				boolean tvSwitchEnabled = getArguments().getBoolean("snorePulse", false);
				// tvSwitch gets no listener, so changing it never asks for confirmation.
				tvSwitch.setChecked(tvSwitchEnabled);
				
				//Add learn more link.
				view.findViewById(Ids.learn_more_link).setOnClickListener(this);

				// Only "snoreRelief" is removed. If the view is rebuilt from the same arguments,
				// the Alexa switch shows off, while "snorePulse" is read again.
				getArguments().remove("snoreRelief");
			} else {
				alexaSwitch.setEnabled(false);
				tvSwitch.setEnabled(false);
				showStationNotArmed(view);
			}
		} else {
			alexaSwitch.setEnabled(false);
			tvSwitch.setEnabled(false);
			showNoStation(view);
		}

		return view;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// No upload happens when ModeFlags does not allow it.
		if (!ModeFlags.isAllowed()) return;
		// Every stop with an adjustable base sends both switch states to the server, even if nothing changed.
		if (snoreReliefEnabled != null && snoreReliefEnabled) {
			//Update user's value.
			new ErrorDialogTask<Void>(this) {

				@Override
				protected Object doWork(Void... v) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException,
						SocketTimeoutException, UnknownHostException, SSLException {
					boolean connected = SnoreRelief.this.alexaSwitch.isChecked();
					boolean snorePulse = SnoreRelief.this.tvSwitch.isChecked();
					ErrorDialogTask.getServerClient().setSnoreRelief(Version.getVersionForServer(), connected, snorePulse);
					// onSuccess is empty, so this return value has no effect on the screen.
					return 200;
				}

				@Override
				public void onSuccess() {
				}
			}.execute();
		}
	}


	// ********************************* CompoundButton.OnCheckedChangeListener interface *********************************

	@Override
	public void onCheckedChanged(CompoundButton v, boolean checked) {
		// Only switching on asks for confirmation; switching off takes effect without a dialog.
		if (checked) {
			showEnableConfirmDialog();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == Ids.learn_more_link) { //Learn more link.
			Bundle args = new Bundle();
			args.putInt("titleresource", Strings.snore_relief);
			// The learn-more URL comes from config and is passed as a one-element array.
			args.putStringArray("strings", new String[] {ConfigManager.getSnoreBedControlLearnMoreUrl()});
			openScreenWithArgs(new Webview(), args);
		} else {
			super.onClick(v);
		}
	}

	private void showEnableConfirmDialog() {

		View dialogView = View.inflate(getHostActivity(), Layouts.snore_relief_dialog, null);
		// The dialog is not cancelable, so it closes only through the cancel or continue buttons.
		final Dialog dialog = getHostActivity().createAlertBuilder(Styles.alert_dialog)
				.setCancelable(false)
				.setView(dialogView).show();
		dialogView.findViewById(Ids.dialog_cancel_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// the user has decided not to enable the feature
						alexaSwitch.setChecked(false);
						dialog.dismiss();
					}
				});

		View v = dialogView.findViewById(Ids.dialog_continue_button);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// dismiss once the checkbox is ticked; otherwise show an explanation.
				final CheckBox downline = (CheckBox)dialogView
						.findViewById(Ids.dialog_confirm_checkbox);
				// Continue closes the dialog only once the checkbox is ticked. Otherwise a second,
				// dismissible alert opens on top and the first dialog stays open.
				if (downline.isChecked())
					dialog.dismiss();
				else {
					getHostActivity().createAlertBuilder()
							.setTitle(Strings.snore_relief_confirm_title)
							.setMessage(Strings.snore_relief_confirm_message)
							.setCancelable(true)
							.setNegativeButton(Strings.button_dismiss,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									}).show();
				}
			}
		});
	}

	/** The notice shown in place of the switches when the station has no adjustable base. */
	private void showStationNotArmed(View view) {
		TextView notice = (TextView) view.findViewById(Ids.snore_relief_notice);
		notice.setText(Strings.snore_relief_not_armed);
		notice.setVisibility(View.VISIBLE);
	}

	/** The notice shown in place of the switches when there is no station. */
	private void showNoStation(View view) {
		TextView notice = (TextView) view.findViewById(Ids.snore_relief_notice);
		notice.setText(Strings.snore_relief_no_station);
		notice.setVisibility(View.VISIBLE);
	}

	@Override
	protected int getInitialIndex() {
		return Strings.snore_relief;
	}

}
