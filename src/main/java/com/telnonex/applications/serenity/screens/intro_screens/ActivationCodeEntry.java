/*
 * Runs the activation-code step of the intro wizard, where a button opens a modal dialog whose
 * text field is copied into `code` on every keystroke. Pressing OK hides the keyboard and closes
 * the dialog, then submitCode sends the code to the server client through an ErrorDialogTask.
 * Error codes 3 and 4 reopen nothing but show an invalid-code notice, and the user can press the
 * button again to retry. On success the returned namespace is stored in AppPrefs, and
 * saveNextScreen moves the wizard on with NEXT.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.Version;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.tasks.ErrorDialogTask;
import com.telnonex.support.JsonDict;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

public class ActivationCodeEntry extends ScreenWizardBase
{
	private ProgressBar progressBar;
	private EditText codeInput;
	/**
	 * Stays null until the user types, and keeps the last typed value if the dialog is opened
	 * again and left untouched.
	 */
	private String code;

	/**
	 * Both are written in doWork; response is read again in onSuccess, so it must be set before
	 * that callback runs.
	 */
	private JsonDict response;
	private int statusCode;

	public ActivationCodeEntry()
	{
		super( WizardScreen.ACTIVATION_CODE_ENTRY );
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		super.onCreateView( inflater, container, savedInstanceState );
		View view = inflateScreen( inflater, container, AppResources.Layouts.activation_code_entry );
		view.findViewById( AppResources.Ids.enter_code_button ).setOnClickListener( this );
		this.progressBar = (ProgressBar) view.findViewById( AppResources.Ids.progress_bar );
		return view;
	}

	/**
	 * Always true, so this screen never holds the wizard back on its own.
	 */
	@Override
	public boolean isComplete()
	{
		return true;
	}

	@Override
	public void onClick( View v )
	{
		if( v.getId() == AppResources.Ids.enter_code_button )
		{
			showLogDialog();
		}
		else super.onClick( v );
	}

	private void showLogDialog()
	{
		// The layout is inflated with a null parent because the dialog supplies its own container.
		View layout = getLayoutInflater().inflate( AppResources.Layouts.dialog_activation_code, null );
		this.codeInput = (EditText) layout.findViewById( AppResources.Ids.activation_code_input );
		this.codeInput.addTextChangedListener( new TextWatcher() {
			public void afterTextChanged( Editable s ){}
			public void beforeTextChanged( CharSequence s, int start, int count, int after ){}
			public void onTextChanged( CharSequence s, int start, int before, int count ){
				code = s.toString();
			}
		} );

		createDialogBuilder()
			.setView( layout )
			.setNegativeButton( AppResources.Strings.cancel, new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int which ) {
					// Cancel only hides the keyboard, so the wizard stays on this screen.
					onSetupComplete();
				}
			} )
			.setPositiveButton( AppResources.Strings.ok, new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int which ) {
					// The keyboard is hidden before dismiss because onSetupComplete uses
					// codeInput's window token, which belongs to the dialog's window.
					onSetupComplete();
					dialog.dismiss();
					submitCode();
				}
			} )
			.setTitle( AppResources.Strings.activation_code_title )
			.setCancelable( false )
			.show();

		this.codeInput.requestFocus();

		// After focus moves to the field, this toggles the soft keyboard so it opens with the
		// dialog.
		unregisterWifiReceiver();
	}

	private void unregisterWifiReceiver()
	{
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
		// SHOW_FORCED opens the keyboard when it is hidden; as a toggle, it would close a keyboard
		// that is already showing.
		imm.toggleSoftInput( InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY );
	}

	private void onSetupComplete()
	{
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService( Context.INPUT_METHOD_SERVICE );
		imm.hideSoftInputFromWindow( this.codeInput.getWindowToken(), 0 );
	}

	private void submitCode()
	{
		ErrorDialogTask<Void> task = new ErrorDialogTask<Void>( this ) {
			@Override
			protected Object doWork( Void... params ) throws EOFException, UnsupportedEncodingException, MalformedURLException, SocketException, SocketTimeoutException, UnknownHostException, SSLException {
				response = getServerClient().validateActivationCode( Version.getVersionForServer(), code );
				// A null response, or one without a statusCode key, gives -1, and that value is
				// returned as the task result.
				statusCode = (response != null) ? response.getInt( "statusCode", -1 ) : -1;
				return statusCode;
			}

			@Override
			protected void showError( String errorTitle, int errorCode, String errorMessage )
			{
				// Codes 3 and 4 get the invalid-code dialog instead of the generic error handling
				// of the base class.
				if( errorCode == 3 || errorCode == 4 ) {
					showInvalidCodeDialog();
				} else {
					super.showError( errorTitle, errorCode, errorMessage );
				}
			}

			@Override
			public void onSuccess() {
				// If the key is absent, an empty string is stored as the namespace.
				String namespace = response.getString( "namespace", "" );
				saveActivationNamespace( namespace );
			}
		};
		task.execute();
	}

	private void showInvalidCodeDialog()
	{
		createDialogBuilder()
			.setMessage( AppResources.Strings.invalid_code_message )
			.setNegativeButton( AppResources.Strings.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick( DialogInterface dialog, int which ) {
				}
			} )
			.setTitle( AppResources.Strings.invalid_code_title )
			.show();
	}

	private void saveActivationNamespace( String namespace )
	{
		AppPrefs.setActivationNamespace( namespace );
		saveNextScreen();
	}

	@Override
	public void saveNextScreen()
	{
		// The NEXT action is recorded before isSnoreReliefOptIn is called.
		wizardState.handleAction( IntroScreenFlow.FlowAction.NEXT );
		isSnoreReliefOptIn();
	}
}
