/*
 * Shows the wizard screen for a failed verification. onCreateView reads the fragment arguments
 * (missing sensor and control box counts, smart cable and wrong-port flags, server configuration
 * text or error, and a JSON bed description), reveals the matching rows, draws the bed image and
 * picks which string array of options to offer. setupOptionsPopup builds a popup list from that
 * array, anchored to the more-options button. onClick toggles the popup, onItemClick maps the
 * tapped option's text to a flow action and advances the wizard, and onDismiss resets the toggle
 * state. onStop drops the server configuration arguments, so a recreated view no longer shows
 * them.
 */
package com.telnonex.applications.serenity.screens.bed_setup_screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.R;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.support.JsonDict;

public class VerificationFailed extends ScreenWizardBase
    implements AdapterView.OnItemClickListener,
    PopupWindow.OnDismissListener
{
    /**
     * Created at the end of onCreateView, so onClick, onItemClick and onDismiss depend on the view
     * having been built first.
     */
    private ListPopupWindow optionsPopup;
    /**
     * Drives the button toggle. onDismiss also clears it, because the modal popup can close
     * without a button press, for example on a touch outside it.
     */
    private boolean optionsPopupShowing;
    private Button moreOptionsButton;

    public VerificationFailed() {
        super( WizardScreen.VERIFICATION_FAILED );
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        super.onCreateView( inflater, container, savedInstanceState );

        View view = inflateScreen( inflater, container, R.layout.screen_verification_failed );

        // Only flows other than hardware check replace the header text. The hardware check flow
        // keeps the header the layout already holds.
        boolean failureWasDuringHardwareCheckFlow = getMode() == IntroScreenFlow.FlowMode.HARDWARE_CHECK;

        if( !failureWasDuringHardwareCheckFlow )
        {
            // The header is different if the failure was during some other flow
            TextView vfHeader = (TextView)view.findViewById( R.id.textViewVFHeader );
            vfHeader.setText( R.string.appearsHardwareWorkingCorrectly );
        }

        moreOptionsButton = (Button)view.findViewById(R.id.moreOptionsButton);
        moreOptionsButton.setOnClickListener(this);

        Bundle args = getArguments();
        // The arguments bundle must be set. Absent keys read as 0, false or null, so a missing key
        // shows no row for that item.
        int missingSensors = args.getInt("missingSensors");
        int missingControlBoxes = args.getInt("missingControlBoxes");
        boolean missingSmartCable = args.getBoolean("missingSmartCable");
        boolean impossibleConfigurationErrorFromServer = args.getBoolean("impossibleConfiguration");
        String invalidConfigurationText = args.getString("invalidConfigurationText");

        TextView missingSensorTextView = (TextView) view.findViewById(R.id.missingSensorTextView);
        TextView missingControlBoxTextView = (TextView) view.findViewById(R.id.missingControlBoxTextView );
        TextView invalidConfigurationTextView = (TextView) view.findViewById(R.id.invalidConfigurationTextView);

        LinearLayout missingSensorLinearLayout = (LinearLayout) view.findViewById(R.id.missingSensorLinearLayout);
        LinearLayout missingSmartCableLinearLayout = (LinearLayout) view.findViewById(R.id.missingSmartCableLinearLayout);
        LinearLayout missingControlBoxLinearLayout = (LinearLayout) view.findViewById(R.id.missingControlBoxLinearLayout);
        LinearLayout wrongPortLinearLayout = (LinearLayout)view.findViewById(R.id.wrongPortLinearLayout);

        TextView wrongPortTextView = (TextView)view.findViewById(R.id.wrongPortTextView);

        boolean invalidConfigTextFromServer = false;
        // Final menu precedence: a wrong port overrides everything, then server text or the
        // impossible-configuration flag select invalidConfigurationOptions, otherwise
        // verificationFailedOptions. For example, server text with wrongPortBoolean true ends as
        // wrongPortInvalidConfigurationOptions.
        int menuLayout = R.array.verificationFailedOptions;
        // Non-empty server text takes priority. The impossible-configuration branch runs only when
        // the text is null or empty, and it then shows a generic message.
        if (invalidConfigurationText != null && invalidConfigurationText.length() > 0) {
            invalidConfigurationTextView.setVisibility(View.VISIBLE);
            invalidConfigurationTextView.setText(invalidConfigurationText);
            invalidConfigTextFromServer = true;
        } else if (impossibleConfigurationErrorFromServer) {
            invalidConfigurationTextView.setVisibility(View.VISIBLE);
            invalidConfigurationTextView.setText(R.string.thereIsAnUnknownIssue);
            menuLayout = R.array.invalidConfigurationOptions;

            // Debug builds also show a long toast for this branch.
            if (AppConfig.DEBUG) {
                Toast.makeText(getHostActivity(), "If you see this, update your bed configuration. If you update your bed configuration and see this message a second time, FILE A BUG IMMEDIATELY as this is an impossible case :)", Toast.LENGTH_LONG).show();
            }
        } else {
            menuLayout = R.array.verificationFailedOptions;
        }

        // Invalid configuration text from the server selects the alternate options menu.
        if (invalidConfigTextFromServer) {
            menuLayout = R.array.invalidConfigurationOptions;
        }

        if (missingSensors != 0) {
            // Only the counts 1 and 2 set specific text. Any other nonzero count still reveals the
            // row, with whatever text the view already holds.
            if (missingSensors == 1) {
                missingSensorTextView.setText(R.string.numberOfSensorRequired1);
            } else if (missingSensors == 2) {
                missingSensorTextView.setText(R.string.numberOfSensorRequired2);
            }
            missingSensorLinearLayout.setVisibility(View.VISIBLE);
        }

        boolean wrongPort = args.getBoolean("wrongPortBoolean");
        if (wrongPort)
        {
            wrongPortLinearLayout.setVisibility(View.VISIBLE);
            wrongPortTextView.setVisibility(View.VISIBLE);

            // Either server signal switches the wrong-port menu to its invalid-configuration
            // variant.
            if (invalidConfigTextFromServer || impossibleConfigurationErrorFromServer) {
                menuLayout = R.array.wrongPortInvalidConfigurationOptions;
            } else {
                menuLayout = R.array.wrongPortOptions;
            }
        }

        if (missingControlBoxes != 0) {
            if (missingControlBoxes == 1) {
                missingControlBoxTextView.setText(R.string.numberOfPieceBoxRequired1);
            } else if (missingControlBoxes == 2) {
                missingControlBoxTextView.setText(R.string.numberOfPieceBoxRequired2);
            }
            missingControlBoxLinearLayout.setVisibility(View.VISIBLE);
        }

        if (missingSmartCable) {
            missingSmartCableLinearLayout.setVisibility(View.VISIBLE);
        }

        // Bed Selection And Bed Diagram
        TextView AdjBaseTextView = (TextView) view.findViewById(R.id.AdjBaseTextView);
        ImageView bedSelection = (ImageView) view.findViewById(R.id.bedSelection);
        TextView bedSelectionTextView = (TextView) view.findViewById(R.id.bedSelectionTextView);

        // Absent JSON keys fall back to false and 0. setBedImage sets the image view, and its
        // result becomes the label text.
        String aybInfo = getArguments().getString("aybInfo");
        JsonDict aybJsonDict = JsonDict.parse( aybInfo );
        boolean isAdjustableBase = aybJsonDict.getBoolean( "isAdjustableBase", Boolean.valueOf( false ) );
        boolean isUnsync = aybJsonDict.getBoolean( "isUnsync", Boolean.valueOf( false ) );
        int foundationSize = aybJsonDict.getInt( "foundationSize", Integer.valueOf( 0 ) ).intValue();
        bedSelectionTextView.setText( setBedImage( bedSelection, foundationSize, isAdjustableBase, isUnsync ) );

        // if the hardware supports adjustable base then the "switch base" row will be visible
        if( com.telnonex.applications.serenity.ConfigManager.isSupportsAdjustableBase() )
        {
            // The label tells the user which way the switch goes, depending on whether the current
            // selection is an adjustable base. Hardware without that support hides the whole row.
            if( isAdjustableBase )
                AdjBaseTextView.setText(R.string.clickToSwitchBase);
            else
                AdjBaseTextView.setText(R.string.clickToSwitchBackBase);
        }
        else
        {
            view.findViewById( R.id.AdjBaseLinearLayout ).setVisibility( View.GONE );
        }

        // Runs last, after every branch has settled menuLayout and after moreOptionsButton, which
        // the popup uses as its anchor, has been assigned.
        setupOptionsPopup( menuLayout );

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing these keys means a later onCreateView reads null and false for them, so the
        // server message and its menu choice are shown for only one view lifetime. The other
        // arguments stay.
        Bundle args = getArguments();
        args.remove("invalidConfigurationText");
        args.remove("impossibleConfiguration");
    }

    @Override
    public void onClick(View v) {
        // Only the more-options button is handled here; every other view is passed to the base
        // class.
        int vId = v.getId();
        if (vId == R.id.moreOptionsButton) {
            // Dismissing here also fires onDismiss. The flag and label are set again directly,
            // with the same values.
            if (optionsPopupShowing) {
                optionsPopup.dismiss();
                optionsPopupShowing = false;
                moreOptionsButton.setText(R.string.moreOptions);
            } else {
                optionsPopup.show();
                optionsPopupShowing = true;
                moreOptionsButton.setText(R.string.hideOptions);
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Options are matched by their visible text against the localized strings, so a menu entry
        // that matches none of them only closes the popup.
        if (view instanceof TextView) {
            CharSequence optionTitle = ((TextView) view).getText();
            Context context = view.getContext();
            if (context.getString(R.string.retryVerification).equals(optionTitle)) {
                wizardState.handleAction(IntroScreenFlow.FlowAction.RETRY_VERIFICATION);
                advanceScreen();
            } else if (context.getString(R.string.returnToWelcome).equals(optionTitle)) {
                // With SKIP_WELCOME the tutorial activity is started directly, with no flow action
                // and no advanceScreen call.
                if (AppConfig.SKIP_WELCOME) {
                    try {
                        // The activity class is looked up by name at runtime.
                        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing
                        // instance of it in the task.
                        Class contentActivityCls = Class.forName("com.telnonex.applications.serenity.TutorialActivity");
                        Intent intent = new Intent(getHostActivity(), contentActivityCls);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        // noop ... if we cannot find the activity this won't do anything
                    }
                } else {
                    wizardState.handleAction(IntroScreenFlow.FlowAction.REVIEW_BED_SETUP_INSTRUCTIONS);
                    advanceScreen();
                }
            } else if (context.getString(R.string.verifyYourPurchase).equals(optionTitle)) {
                wizardState.handleAction(IntroScreenFlow.FlowAction.START_RETAIL_PACKAGE_SETUP);
                advanceScreen();
            } else if (context.getString(R.string.reviewSetupInstructions).equals(optionTitle)) {
                wizardState.handleAction(IntroScreenFlow.FlowAction.REVIEW_SENSOR_SETUP);
                advanceScreen();
            } else if (context.getString(R.string.continueText).equals(optionTitle)) {
                wizardState.handleAction(IntroScreenFlow.FlowAction.INVALID_SETUP_WARN_USER);
                advanceScreen();
            }
        }
        // Runs for every tap, including unmatched ones. The dismiss listener then resets the
        // toggle flag and the button label.
        optionsPopup.dismiss();
    }

    @Override
    public void onDismiss() {
        // Called for any way the popup closes, which keeps the flag and label in step with the
        // popup's real state.
        optionsPopupShowing = false;
        moreOptionsButton.setText(R.string.moreOptions);
    }

    private void setupOptionsPopup(int menuLayout) {
        optionsPopup = new ListPopupWindow(getHostActivity());
        optionsPopup.setAnchorView(moreOptionsButton);
        // A modal popup takes touch input while it is open, and a touch outside it dismisses it.
        optionsPopup.setModal(true);
        optionsPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        optionsPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The adapter turns each entry of the chosen string array into a row built from
        // R.layout.listItem. Its rows are the TextViews whose text onItemClick compares.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
            getHostActivity(),
            menuLayout,
            R.layout.listItem);
        optionsPopup.setAdapter(adapter);
        optionsPopup.setOnItemClickListener(this);
        optionsPopup.setOnDismissListener(this);
    }
}
