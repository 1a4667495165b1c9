/*
 * Scans a QR code with the camera, decides from its text which product family it belongs to, and
 * either continues setup or sends the user to another app's store page. The BarcodeView decodes
 * one code per decodeSingle call. barcodeResult stores the text under "barcode" in the arguments
 * and hands it to buildSleeptrackerSsid, which either re-arms scanning, calls saveNextScreen, or
 * shows the incompatible-product dialog. saveNextScreen parses the stored text and puts the parsed
 * serial under "sleepZSerial". codeAccepted and pendingPackage let the no-code button reshow that
 * dialog.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.smartbed.flan.BarcodeParserSleepZ;
import com.telnonex.smartbed.flan.BarcodeParserTMonitor;
import com.telnonex.smartbed.flan.dao.Station;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.Arrays;
import java.util.List;
import com.telnonex.applications.serenity.ModeFlags;

public class ScanBarcodeCapture extends ScreenWizardBase implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, BarcodeCallback {

	/**
	 * Null when the device has no camera; every use below checks for that.
	 */
	private BarcodeView barcodeView;
	/**
	 * Set once a scanned code has been routed to another app; while true, the no-code button
	 * reshows that dialog instead of skipping the scan.
	 */
	private boolean codeAccepted;
	private String pendingPackage;

	public ScanBarcodeCapture() {
		super(WizardScreen.SCAN_BARCODE_CAPTURE);
	}

	// - ScreenWizardBase -------------------------------------------------------------------------------------

	@Override
	public View onCreateView(LayoutInflater LI, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(LI, container, savedInstanceState);
		View v = inflateScreen(LI, container, AppResources.Layouts.scan_barcode_capture);
		// Without a camera, the scanner, instructions and torch controls are hidden, and only the
		// no-camera message and the no-code button remain. barcodeView stays null.
		if (!getHostActivity().hasCamera())
		{
			v.findViewById(AppResources.Ids.barcode_view).setVisibility(View.GONE);
			v.findViewById(AppResources.Ids.scan_instructions).setVisibility(View.GONE);
			v.findViewById(AppResources.Ids.no_camera_message).setVisibility(View.VISIBLE);
			v.findViewById(AppResources.Ids.torch_switch).setVisibility(View.GONE);
			v.findViewById(AppResources.Ids.torch_label).setVisibility(View.GONE);
			v.findViewById(AppResources.Ids.no_code_button).setOnClickListener(this);
		}
		else
		{
			barcodeView = (BarcodeView) v.findViewById(AppResources.Ids.barcode_view);
			// Only QR codes are decoded.
			barcodeView.setDecoderFactory(new DefaultDecoderFactory(Arrays.asList(BarcodeFormat.QR_CODE)));
			View btn = v.findViewById(AppResources.Ids.no_code_button);
			if (btn != null)
				btn.setOnClickListener(this);

			CompoundButton torch = (CompoundButton) v.findViewById(AppResources.Ids.torch_switch);
			if (torch != null)
				torch.setOnCheckedChangeListener(this);
		}
		// Reset on each view creation, so a rebuilt screen starts with no accepted code.
		codeAccepted = false;
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (barcodeView != null) {
			barcodeView.resume();
			// decodeSingle delivers at most one result, so scanning must be re-armed after each
			// code. It is re-armed here on every resume, and in buildSleeptrackerSsid when a code
			// matches no product.
			barcodeView.decodeSingle(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (barcodeView != null)
			barcodeView.pause();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getId() == AppResources.Ids.torch_switch && barcodeView != null)
			barcodeView.setTorch(isChecked);
	}

	// - View.OnClickListener -------------------------------------------------------------------------------------

	@Override
	public void onClick(View v) {
		if (v.getId() == AppResources.Ids.no_code_button)
		{
			// The replacement-bed flag is checked before codeAccepted. Its brand ID is set
			// to the Unknown ordinal before the flow action runs.
			if (getArguments().getBoolean("sleepZReplacementBed", false)) {
				getOrCreateStation().setBrandID(Station.Manufacturer.Unknown.ordinal());
				wizardState.handleAction(IntroScreenFlow.FlowAction.NO_CODE_REPLACEMENT_BED);
				advanceScreen();
			}
			else if (!codeAccepted)
			{
				wizardState.handleAction(IntroScreenFlow.FlowAction.NO_CODE);
				advanceScreen();
			}
			else
				showIncompatibleDialog(pendingPackage);
		}
		else
			super.onClick(v);
	}

	@Override
	public void saveNextScreen()
	{
		// Reads the text stored by barcodeResult. The TMonitor parser is tried first. Any
		// exception from its block, including one from the toast or the flow calls, falls through
		// to the SleepZ parser.
		String barcode = getArguments().getString("barcode");
		try
		{
			BarcodeParserTMonitor barcodeTMonitor = BarcodeParserTMonitor.parse(barcode);
			Toast.makeText(getHostActivity(), AppResources.Strings.barcode_accepted, Toast.LENGTH_SHORT).show();
			getArguments().putParcelable("sleepZSerial", barcodeTMonitor);
			wizardState.handleAction(IntroScreenFlow.FlowAction.NEXT);
			advanceScreen();
		}
		catch (Exception e)
		{
				try
				{
					BarcodeParserSleepZ barcodeSleepZ = BarcodeParserSleepZ.parse(barcode);
					Toast.makeText(getHostActivity(), AppResources.Strings.barcode_accepted, Toast.LENGTH_SHORT).show();
					getArguments().putParcelable("sleepZSerial", barcodeSleepZ);
					wizardState.handleAction(IntroScreenFlow.FlowAction.NEXT);
					advanceScreen();

				}
				catch (Exception e1)
				{
					// Neither parser accepted the code. The screen pops and the method returns
					// before super.saveNextScreen.
					createDialogBuilder()
						.setTitle(AppResources.Strings.invalid_barcode_title)
						.setMessage(SetupScreen.INVALID_BARCODE_SCANNED.formatMessage(getString(AppResources.Strings.invalid_barcode_message)))
						.setNegativeButton(AppResources.Strings.invalid_barcode_dismiss, null)
						.show();
					popScreen();
					return;
				}

		}

		super.saveNextScreen();
	}

	// Routes a scanned code by product type; codes meant for another app show the incompatible-product dialog.
	public void buildSleeptrackerSsid(String barcode) {
		// Results that arrive while the fragment is not resumed are dropped without re-arming the
		// scanner.
		if (!isResumed()) {
			return;
		}
			String autoConnectPackage = null;
			boolean sen40 = false;
			boolean sz = false;
		
			// The checks run on the upper-cased text in this order, and each match overwrites the
			// package, so a later product code wins. For example, "ab-sts40-1" becomes
			// "AB-STS40-1" and maps to the serenity package with sen40 true.
			if (barcode.toUpperCase().contains("STS20")) {
				autoConnectPackage = "com.telnonex.applications.sleepz";
				sz = true;
			}

			if (barcode.toUpperCase().contains("STS40")) {
				autoConnectPackage = "com.telnonex.applications.serenity";
				sen40 = true;
			}
			
			if (barcode.toUpperCase().contains("STS60")) {
				autoConnectPackage = "com.telnonex.applications.horizon";
			}
		
			// No known product code, so scanning is re-armed and the user can try another code.
			if (autoConnectPackage == null) {
				if (barcodeView != null)
					barcodeView.decodeSingle(this);
				return;
			}
		
			// STS40 codes continue only with SKIP_ACTIVATION, and STS20 codes only with
			// SKIP_WELCOME. Any other match, such as an STS60-only code, ends in the
			// incompatible-product dialog.
			if ((sen40 && AppConfig.SKIP_ACTIVATION) || (sz && AppConfig.SKIP_WELCOME))
				saveNextScreen();
			else {
				pendingPackage = autoConnectPackage;
				codeAccepted = true;
				showIncompatibleDialog(autoConnectPackage);
			}
	}

	private void showIncompatibleDialog(String autoConnectPackage) {
		final String pkg = autoConnectPackage;
		// The dialog cannot be cancelled, so its single button is the only way out; that button
		// calls openPlayStore with the routed package.
		createDialogBuilder()
			.setTitle(AppResources.Strings.incompatible_product_title)
			.setMessage(SetupScreen.INCOMPATIBLE_PRODUCT_TYPE.formatMessage(getString(AppResources.Strings.incompatible_product_message)))
			.setNegativeButton(
				AppResources.Strings.incompatible_product_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openPlayStore(pkg);	
					}
				})
			.setCancelable(false)
			.show();
	}

	@Override
	public void barcodeResult(BarcodeResult result)
	{
		// When ModeFlags.isAllowed is false, the code is not routed; its format and raw text are
		// shown in a dialog and the screen is popped.
		if(ModeFlags.isAllowed())
		{
		    getArguments().putString("barcode", result.getText());
		    buildSleeptrackerSsid(result.getText());
		}
		else
		{
		    createDialogBuilder()
			    .setTitle("Barcode Scanned")
			    .setMessage("FORMAT: " + result.getBarcodeFormat() + "\n\n" + result.getText())
			    .setNegativeButton("Ok", null)
			    .show();
		    popScreen();
		}
	}

	@Override
	public void possibleResultPoints(List<ResultPoint> resultPoints)
	{
	}
}
