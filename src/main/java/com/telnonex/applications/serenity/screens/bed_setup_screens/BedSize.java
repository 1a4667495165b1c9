/*
 * Wizard screen where the user picks a bed size on a NumberPicker, with the picture and
 * description updated as the value changes. Bed details come from the aybInfo argument. If that
 * argument is absent but AppPrefs holds saved info, they come from AppPrefs instead, with isPostAp
 * forced on. foundationSize 1 together with an adjustable base switches the picker to the split
 * king size list. saveNextScreen writes the chosen size into the bed info and reports a branch to
 * the wizard state; when a split king bed is set to anything but king, it first shows a dialog
 * whose buttons come back through onClick.
 */
package com.telnonex.applications.serenity.screens.bed_setup_screens;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.intro_screens.BedConfigType;
import com.telnonex.applications.serenity.screens.intro_screens.MattressSize;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.support.JsonDict;

public
class BedSize extends ScreenWizardBase implements DialogInterface.OnClickListener, NumberPicker.OnValueChangeListener {

    private ImageView     image;
    private TextView      label;
    private NumberPicker  picker;
    private boolean       adjustableBase;
    /**
     * Set from isPostAp. It switches the title and routes the flow to the post-verify summary.
     */
    private boolean       postAp;
    private boolean       splitKing;
    /**
     * Parsed bed details. saveNextScreen updates them and, in the split king case, writes them
     * back to the aybInfo argument itself.
     */
    private JsonDict      bedInfo;

    // picker positions of the size options
    public  int           kingIndex     = 3;
    /**
     * queenIndex is the starting picker position for non-split beds and the oldVal passed when
     * presets are applied.
     */
    public  int           queenIndex    = 2;
    public  int           oneBaseIndex  = 1;
    /**
     * Selecting minIndex switches to the small bed images. In split king mode kingIndex becomes 1
     * to match the shorter list.
     */
    public  int           minIndex      = 0;

    public BedSize() { super(WizardScreen.BED_SIZE); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        String[] sizes;

        View v = inflateScreen(inflater, container, AppResources.Layouts.bed_size);

        this.image = v.findViewById(AppResources.Ids.bed_size_image);
        this.label = v.findViewById(AppResources.Ids.bed_size_description);
        this.picker = v.findViewById(AppResources.Ids.bed_size_picker);

        // see if we were supplied partial args entered from a previous screen
        if (AppPrefs.hasAybInfo() && getArguments().getString("aybInfo") == null) {
            // Saved info is used only when no aybInfo argument is given. isPostAp is then forced
            // true, so the post-AP title and summary path apply.
            bedInfo = JsonDict.parse(AppPrefs.getAybInfo());
            bedInfo.put("isPostAp", true);
        }
        else bedInfo = JsonDict.parse(getArguments().getString("aybInfo"));

        // populate the object with settings, either from the args, or from previous entries.
        int foundationSize = bedInfo.getInt("foundationSize", 3);
        // When the keys are missing, foundation size defaults to 3 here, while adjustable base and
        // post-AP default to false.
        this.adjustableBase = bedInfo.getBoolean("isAdjustableBase", false);
        this.postAp = bedInfo.getBoolean("isPostAp", false);

        // splitKing is set only here and never cleared. For example, foundationSize 1 with
        // isAdjustableBase true gives the split king picker.
        if (foundationSize == 1 && adjustableBase) {
            splitKing = true;
        }

        sizes = getResources().getStringArray(AppResources.ArrayIds.bed_sizes);

        if (splitKing) {
            // The split king list replaces the standard one, and kingIndex is set to 1 to match
            // it.
            sizes = getResources().getStringArray(AppResources.ArrayIds.split_king_bed_sizes);
            this.minIndex = 0;
            this.kingIndex = 1;
        }

        this.picker.setDisplayedValues(sizes);
        // The maximum is the last array index; the minimum stays at the picker's default of 0.
        this.picker.setMaxValue(sizes.length - 1);
        this.picker.setWrapSelectorWheel(false);
        if (splitKing)  this.picker.setValue(kingIndex);
        else            this.picker.setValue(queenIndex);
        this.picker.setOnValueChangedListener(this);

        if (postAp) {
            TextView tv = (TextView)v.findViewById(AppResources.Ids.bed_size_title);
            tv.setText(AppResources.Strings.post_ap_title);
        }

        if (this.adjustableBase) {
            if (splitKing)  this.image.setImageResource(AppResources.DrawableRes.adjustable_split_king_bed);
            else            this.image.setImageResource(AppResources.DrawableRes.adjustable_bed);
        }
        else {
            this.image.setImageResource(AppResources.DrawableRes.fixed_bed);
        }

        if (this.splitKing) {
            // setValue does not fire the change listener, so onValueChange is called by hand to
            // draw the image and label. onValueChange does not read the oldVal argument.
            this.onValueChange(this.picker, this.queenIndex, kingIndex);
        }
        else if (this.getMode() == IntroScreenFlow.FlowMode.HARDWARE_CHECK || foundationSize != 0) {
            // Presets apply in hardware check mode or when the size is nonzero. With the default
            // of 3, this means queen is selected unless a size of 0 was stored.
            selectPreset(foundationSize);
        }

        return v;
    }

    // moves the picker to the stored foundation size
    private void selectPreset(int size) {
        // Maps size codes 1 to 4 onto minIndex, oneBaseIndex, queenIndex and kingIndex; any other
        // code leaves the picker where it is. For example, code 4 sets the picker to 3 and shows
        // the king label.
        switch(size) {
            case 1:
                this.picker.setValue(minIndex);
                this.onValueChange(this.picker, queenIndex, minIndex);
                break;
            case 2:
                this.picker.setValue(oneBaseIndex);
                this.onValueChange(this.picker, queenIndex, oneBaseIndex);
                break;
            case 3:
                this.picker.setValue(queenIndex);
                this.onValueChange(this.picker, queenIndex, queenIndex);
                break;
            case 4:
                this.picker.setValue(kingIndex);
                this.onValueChange(this.picker, queenIndex, kingIndex);
                break;
        }
    }

    @Override
    public void saveNextScreen() {

        // In split king mode with king picked, foundationSize, bedType and mattressConfig 0 are
        // written and the arguments are updated here. Otherwise the picker position plus one
        // becomes the size code passed to fillBedInfo; for example, position 2 gives 3.
        if (splitKing && picker.getValue() == kingIndex) {
            bedInfo.put("foundationSize", MattressSize.KING_TWO_BASES.getCode());
            bedInfo.put("bedType", BedConfigType.KING_DUAL_BASE_ADJ.name());
            bedInfo.put("mattressConfig", 0);
            getArguments().putString("aybInfo", bedInfo.toString());
        }
        else {
            fillBedInfo(this.picker.getValue() + 1, this.adjustableBase, bedInfo);
        }

        if (this.splitKing) {
            // A non-king choice on a split king bed shows the dialog and returns without
            // advancing, and the dialog's onClick continues the flow.
            if (this.picker.getValue() != this.kingIndex ) {  // two bases need the king size, so ask
                this.getHostActivity().createAlertBuilder()
                .setTitle(AppResources.Strings.split_king_dialog_title)
                .setMessage(AppResources.Strings.split_king_dialog_message)
                .setNegativeButton(AppResources.Strings.split_king_dialog_negative, this)
                .setNeutralButton(AppResources.Strings.split_king_dialog_neutral, this)
                .setPositiveButton(AppResources.Strings.dialog_positive, this).show();
                return;
            }
            else this.wizardState.handleAction(IntroScreenFlow.FlowAction.HAS_ADJUSTABLE_SPLIT_KING);
        }
        else if (this.adjustableBase && (this.picker.getValue() == this.kingIndex)) {
            // An adjustable bed that is not split and is set to king goes on to ask how many bases
            // it has.
            this.wizardState.handleAction(IntroScreenFlow.FlowAction.HAS_ADJUSTABLE_KING_NEEDS_BASE_COUNT);
        }
        // simple adjustable or fixed bed
        else if (this.postAp || this.getMode() == IntroScreenFlow.FlowMode.HARDWARE_CHECK) {
            this.wizardState.handleAction(IntroScreenFlow.FlowAction.POST_VERIFY_SUMMARY);
        }
        else this.wizardState.handleAction(IntroScreenFlow.FlowAction.PRE_AP_SUMMARY);

        // Every path except the dialog branch reaches advanceScreen after exactly one handleAction
        // call.
        this.advanceScreen();
    }

    @Override
    public void onValueChange(NumberPicker p, int oldVal, int newVal) {
        // The image comes from adjustableBase and splitKing, and the label from newVal. A position
        // that matches no index leaves the label unchanged.
        if (newVal == this.minIndex) {
            if (this.adjustableBase) this.image.setImageResource(AppResources.DrawableRes.adjustable_bed_small);
            else this.image.setImageResource(AppResources.DrawableRes.fixed_bed_small);
            this.label.setText(AppResources.Strings.bed_size_smallest);
        }
        else {
            if (this.adjustableBase) {
                if (this.splitKing) this.image.setImageResource(AppResources.DrawableRes.adjustable_split_king_bed);
                else this.image.setImageResource(AppResources.DrawableRes.adjustable_bed);
            }
            else this.image.setImageResource(AppResources.DrawableRes.fixed_bed);

            if (newVal  == this.kingIndex) {
                // In split king mode, position 1 matches kingIndex first, so the split king label
                // wins over the one base label.
                if (this.splitKing == true) this.label.setText(AppResources.Strings.bed_size_split_king);
                else this.label.setText(AppResources.Strings.bed_size_king);
            }
            else if (newVal == this.queenIndex) {
                this.label.setText(AppResources.Strings.bed_size_queen);
            }
            else if (newVal == this.oneBaseIndex) {
                this.label.setText(AppResources.Strings.bed_size_one_base);
            }

        }
    }

    @Override
    public boolean isComplete() {
        // The screen is complete if the base class says so or if any bed info is saved in
        // AppPrefs.
        if (super.isComplete()) return true;
        return AppPrefs.hasAybInfo();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The positive button moves to king and saves again. The negative button skips to the
        // matching summary. Other buttons are ignored.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // With the picker on king, this second saveNextScreen call takes the split king
                // branch and skips the dialog.
                this.picker.setValue(this.kingIndex);
                this.saveNextScreen();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                if (this.postAp || this.getMode() == IntroScreenFlow.FlowMode.HARDWARE_CHECK) {
                    this.wizardState.handleAction(IntroScreenFlow.FlowAction.POST_VERIFY_SUMMARY);
                }
                else this.wizardState.handleAction(IntroScreenFlow.FlowAction.PRE_AP_SUMMARY);
                this.advanceScreen();
                break;
        }
    }
}
