/*
 * Runs a full firmware update from a recovery image bundled in the app's assets, showing a
 * four-minute countdown and a progress bar meanwhile. Building the view starts the update at once,
 * and the first progress callback from the task starts the countdown. The completion view appears
 * only when both the countdown has ended and the task has reported success, whichever comes last.
 * An error offers a retry that starts the update again, leaving the view cancels the timer, and
 * Next restores the wizard mode that was in place before.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.tasks.FirmwareUpdateTask;
import com.telnonex.smartbed.flan.FLANManager;

import java.io.File;

public class PackagedFirmwareUpdateProgress extends ScreenWizardBase
{
	private LinearLayout progressContainer;
	private LinearLayout completeContainer;
	private TextView statusText;
	private Button button;
	private TextView logText;
	private ScrollView logScroll;
	private TextView timerText;
	/**
	 * Ensures the countdown starts only once per view; it is cleared in onDestroyView.
	 */
	private boolean timerStarted;
	private ProgressBar progressBar;
	private CountDownTimer timer;
	/**
	 * This and countdownFinished are the two conditions that must both hold before showComplete;
	 * whichever is set second triggers it.
	 */
	private boolean updateSucceeded;
	private boolean countdownFinished;
	
	public PackagedFirmwareUpdateProgress()
	{
		super(WizardScreen.PACKAGED_FIRMWARE_UPDATE_PROGRESS);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflateScreen(inflater, container, AppResources.Layouts.packagedFirmwareUpdateProgress);
		
		timerText = (TextView) rootView.findViewById(AppResources.Ids.timerText);
		progressContainer = (LinearLayout) rootView.findViewById(AppResources.Ids.progressContainer);
		completeContainer = (LinearLayout) rootView.findViewById(AppResources.Ids.completeContainer);
		statusText = (TextView) rootView.findViewById(AppResources.Ids.statusText);
		button = (Button) rootView.findViewById(AppResources.Ids.button);
		logScroll = (ScrollView) rootView.findViewById(AppResources.Ids.logScroll);
		logText = (TextView) rootView.findViewById(AppResources.Ids.logText);
		
		button.setText(AppResources.Strings.firmwareUpdateButton);
		completeContainer.setVisibility(View.GONE);
		statusText.setText(AppResources.Strings.firmwareUpdatePreparing);
		timerText.setVisibility(View.INVISIBLE);
		progressBar = (ProgressBar) rootView.findViewById(AppResources.Ids.progressBar);
		progressBar.setProgress(0);
		progressBar.setScaleY(3);
		//Now we start the firmware update
		startFirmwareUpdate();
		
		return rootView;
	}
	
	private void startFirmwareUpdate()
	{
		String filePath = null;
		FLANManager.FSPInformation fsp = getArguments().getParcelable("fspinfo");
		try
		{
			// Only the sts40 model has bundled images; any other model, or a null fsp that throws
			// here, goes to the error dialog.
			if("sts40".equalsIgnoreCase(fsp.productModel))
			{
				//Now we have to process the asset folder to find the recovery image
	            AssetManager assets = getHostActivity().getAssets();
	            String[] fileList = assets.list("firmware_sts40");
	            // If several files match "Firmware*.stb", the last one in the listed order wins.
	            for (String f : fileList)
	            {
	                if (f.startsWith("Firmware") && f.endsWith(".stb"))
	                {
	                    filePath = "firmware_sts40" + File.separator + f;
	                }
	            }
				if (AppConfig.DEBUG)
					Toast.makeText(getHostActivity(), "DEBUG:"+filePath, Toast.LENGTH_LONG).show();
			}
			else throw(new Exception("FAILED TO FIND ANY RECOVERY STB FILES"));
		}
		catch (Exception e1)
		{
			//Show a dialog
			createDialogBuilder().setTitle("FATAL ERROR")
				.setMessage("UNABLE TO LIST ASSETS\n" + e1.getMessage())
				.setNegativeButton("OK", new DialogInterface.OnClickListener()
				{
					@Override public void onClick(DialogInterface dialogInterface, int i)
					{
						goBack();
					}
				}).show();
			// Returning here starts no task, so the dialog's back button is the only way off.
			return;
		}
		
		// The task's own dialog is suppressed, and its progress, error and success callbacks are
		// redirected to this screen.
		new FirmwareUpdateTask(this, null, FLANManager.FirmwareType.FULL)
		{
			
			@Override
			protected void updateDialog(String message, int step, int totalSteps)
			{
				updateProgress(message, step, totalSteps);
			}
			
			@Override
			public void showError(Exception e)
			{
				// Exception text goes into the message only in debug builds; otherwise an empty
				// string is formatted in.
				String message = AppConfig.DEBUG ? e.getMessage() : "";
				createDialogBuilder()
						   .setTitle(AppResources.Strings.firmwareUpdateErrorTitle)
						   .setMessage(getString(AppResources.Strings.firmwareUpdateErrorMessage, message))
						   .setPositiveButton(AppResources.Strings.retry, new DialogInterface.OnClickListener()
                           {
                               @Override public void onClick(DialogInterface dialogInterface, int i)
                               {
								   // Retry runs startFirmwareUpdate again, which lists the assets
								   // again and creates a new task; the countdown is not restarted
								   // because timerStarted is still set.
								   startFirmwareUpdate();
                               }
                           }).show();
			}
			
			@Override
			protected void onSuccess()
			{
				updateSucceeded = true;
				if (countdownFinished)
					showComplete();
			}
		}.suppressDialog().execute(filePath, "0");
	}
	
	private void updateProgress(String message, int step, int totalSteps)
	{
		// The countdown starts on the first progress callback only. timerStarted is reset only
		// when the view is destroyed, so a retry does not restart it.
		if (!timerStarted)
		{
			startCountdown();
			timerStarted = true;
		}
		
		// Step 0 or lower switches the status text to in-progress and shows the timer. Later steps
		// change nothing here, because the bar follows the countdown rather than step counts.
		if (step <= 0)
		{
			statusText.setText(AppResources.Strings.firmwareUpdateInProgress);
			timerText.setVisibility(View.VISIBLE);
		}
	}
	
	private void startCountdown()
	{
		// Counts down 240000 ms in ticks of 1 s.
		timer = new CountDownTimer(4 * 60 * 1000, 1000)
		{
			
			@Override
			public void onTick(long l)
			{
				// Formats the remaining time as minutes and seconds; for example, 125000 ms gives
				// " 2:05".
				String time = String.format("%2d:%02d", (l / 60000) % 60, (l / 1000) % 60);
				timerText.setText(time);
				// Progress is the elapsed share of 240000 ms; with 60000 ms left it is
				// 100*180000/240000 = 75.
				int p = (int) ((100 * (240000 - l)) / 240000);
				progressBar.setProgress(p);
			}
			
			@Override
			public void onFinish()
			{
				// The completion view appears once both the countdown has ended and the task
				// has succeeded.
				countdownFinished = true;
				if (updateSucceeded)
					showComplete();
			}
		};
		timer.start();
	}
	
	private void showComplete()
	{
		progressContainer.setVisibility(View.GONE);
		logScroll.setVisibility(View.GONE);
		logText.setVisibility(View.GONE);
		completeContainer.setVisibility(View.VISIBLE);
		// Forces the bar to 100, because the last tick leaves it at 99 or below.
		progressBar.setProgress(100);
	}
	
	@Override
	public void onDestroyView()
	{
		// Cancelling stops pending ticks from touching views that are being destroyed, and
		// clearing timerStarted lets a rebuilt view start a fresh countdown.
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		timerStarted = false;
		super.onDestroyView();
	}
	
	@Override
	public void saveNextScreen()
	{
		//Set the mode back to whatever it was originally and go to the next page
		setMode(getPreviousMode());
		getArguments().putBoolean("intentionalManualConnect", true);
		wizardState.handleAction(IntroScreenFlow.FlowAction.FIRMWARE_UPDATE_COMPLETE);
		
		advanceScreen();
	}
	
	@Override
	public boolean isComplete()
	{
		return true;
	}
}
