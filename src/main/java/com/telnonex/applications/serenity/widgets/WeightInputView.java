/*
 * Builds a weight entry view with a pounds/kilograms radio group and a text field, and keeps a
 * kilograms value and its pounds equivalent in step. The constructor loads the stored profile
 * weight and checks the unit saved in AppPrefs. Checking a button runs selectPounds or
 * selectKilograms, which persist the unit and write the rounded value into the field. That text
 * change runs afterTextChanged, which parses the field under the current unit and recomputes both
 * values. getKilograms exposes the result.
 */
package com.telnonex.applications.serenity.widgets;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.smartbed.flan.FSPDatabase;

public class WeightInputView implements TextWatcher {
    private final View rootView;
    private final RadioGroup unitGroup;
    private RadioButton poundsButton;
    private RadioButton kilogramsButton;
    private EditText weightInput;
    private double kilograms = 0.0D;
    private double pounds = 0.0D;

    public WeightInputView(Activity parent) {
        rootView = View.inflate(parent, Layouts.weight_input, null);
        unitGroup = rootView.findViewById(Ids.weight_unit_group);
        poundsButton = rootView.findViewById(Ids.weight_pounds);
        kilogramsButton = rootView.findViewById(Ids.weight_kilograms);
        weightInput = rootView.findViewById(Ids.weight_value);

        weightInput.addTextChangedListener(this);
        unitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == Ids.weight_pounds) {
                    selectPounds();
                } else if (checkedId == Ids.weight_kilograms) {
                    selectKilograms();
                }

            }
        });
        FSPDatabase db = FSPDatabase.getInstance();
        this.kilograms = db.getUserAccount().getUserProfile().getWeightKg();
        // A stored -1 or 0 both mean no weight; the select methods skip a zero value, so the field
        // stays empty when the unit is checked below.
        if (this.kilograms == -1 || this.kilograms == 0.0D) {
            this.kilograms = 0.0D;
        }

        // kilograms to pounds
        this.pounds = this.kilograms * 2.204629898071289D;
        if (AppPrefs.isMetricWeight()) {
            checkKilogramsButton();
        } else {
            checkPoundsButton();
        }
    }

    protected final void selectPounds() {
        // The preference is saved before setText, so the afterTextChanged call that setText causes
        // parses the field as pounds. For example, 70 kg gives 154.32 lb, shown as 154.3, which
        // afterTextChanged turns back into about 69.99 kg.
        AppPrefs.setMetricWeight(false);
        if (this.pounds != 0.0D) {
            this.kilograms = (double) Math.round(this.kilograms * 10.0D) / 10.0D;
            this.pounds = (double) Math.round(this.pounds * 10.0D) / 10.0D;
            this.weightInput.setText(Double.toString(this.pounds));
        }

    }

    protected final void selectKilograms() {
        AppPrefs.setMetricWeight(true);
        if (this.kilograms != 0.0D) {
            this.kilograms = (double) Math.round(this.kilograms * 10.0D) / 10.0D;
            this.pounds = (double) Math.round(this.pounds * 10.0D) / 10.0D;
            this.weightInput.setText(Double.toString(this.kilograms));
        }

    }

    public final void afterTextChanged(Editable editable) {
        double actualWeight = 0.0D;

        try {
            actualWeight = Double.parseDouble(editable.toString());
        } catch (NumberFormatException e) {
            // strip separators and any minus sign that is not leading
            for (int rounded = editable.length() - 1; rounded >= 0; --rounded) {
                char result = editable.charAt(rounded);
                if (result == 44 || result == 32) {
                    editable.delete(rounded, rounded + 1);
                    return;
                }

                if (result == 45 && rounded != 0) {
                    editable.delete(rounded, rounded + 1);
                    return;
                }
            }
        }

        // Rounds to one decimal, so 72.46 becomes 72.5, then derives the other unit from it.
        double roundedWeight = (double) Math.round(actualWeight * 10.0D) / 10.0D;
        if (AppPrefs.isMetricWeight()) {
            this.kilograms = roundedWeight;
            this.pounds = this.kilograms * 2.204629898071289D;
        } else {
            this.pounds = roundedWeight;
            this.kilograms = 0.4535920023918152D * this.pounds;
        }

        // upper limit of the weight in kilograms
        if (this.kilograms > 727.0D) {
            editable.delete(editable.length() - 1, editable.length());
        }

    }

    private synchronized void checkPoundsButton() {
        // clearCheck first makes the following check a real change, so the group's listener fires
        // and the field is filled even when this button was already checked.
        this.unitGroup.clearCheck();
        this.unitGroup.check(Ids.weight_pounds);
    }

    private synchronized void checkKilogramsButton() {
        this.unitGroup.clearCheck();
        this.unitGroup.check(Ids.weight_kilograms);
    }


    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public final float getKilograms() {
        // Returns the last value computed from the field or the profile, narrowed to float; it is
        // 0 when nothing valid was entered.
        return (float) kilograms;
    }

    public final View getRootView() {
        return rootView;
    }

    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
