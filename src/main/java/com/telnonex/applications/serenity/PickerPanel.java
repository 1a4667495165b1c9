/*
 * Builds a panel from the picker_panel layout, holding three NumberPickers and a two-button radio
 * group, and relays their changes. Every picker value change first recomputes a set of protected
 * transition flags from the old and new values, then passes all three current values to the
 * ValueListener, so code reading the flags during that callback sees the flags for this change.
 * Button selections go to onModeFirstSelected and onModeSecondSelected, and text goes through
 * formatFirst, formatSecond and formatThird, all of which subclasses can override.
 */
package com.telnonex.applications.serenity;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Encapsulates three number pickers plus two mode buttons.
 */
public class PickerPanel implements NumberPicker.OnValueChangeListener {
    private final Activity activity;
    /**
     * Set by onValueChange when the first or second picker leaves 0, or when the second goes from
     * 29 to 30.
     */
    protected boolean primaryWrapped = false;
    /**
     * Receives updates when any selector changes.
     */
    public static interface ValueListener {

        /**
         * Handles updated picker values.
         *
         * @param firstValue value from the first picker
         * @param secondValue value from the second picker
         * @param thirdValue value from the third picker
         */
        void onValuesChanged(int firstValue, int secondValue, int thirdValue);
    }

    private final View rootView;
    private final RadioGroup modeGroup;
    protected final NumberPicker firstPicker;
    protected final NumberPicker secondPicker;
    protected final NumberPicker thirdPicker;
    protected RadioButton firstButton;
    protected RadioButton secondButton;
    protected ValueListener listener;
    /**
     * These transition flags describe only the most recent value change; onValueChange clears them
     * all before setting any.
     */
    protected boolean tertiaryCleared;
    protected boolean primaryCleared;
    protected boolean secondaryCleared;
    protected boolean tertiaryStarted;
    protected boolean tertiaryReachedLimit;
    protected boolean extraFlag;
    public PickerPanel(Activity activity) {
        this(activity, true);
    }

    /**
     * With formatingEnabled false, no formatter is installed and the pickers show their raw
     * numbers or displayed values; value and mode callbacks are attached either way.
     */
    public PickerPanel(final Activity activity, final boolean formatingEnabled) {
        super();
        this.primaryWrapped = false;
        this.tertiaryCleared = false;
        this.primaryCleared = false;
        this.secondaryCleared = false;
        this.tertiaryStarted = false;
        this.tertiaryReachedLimit = false;
        this.extraFlag = false;
        this.activity = activity;
        this.rootView = View.inflate(activity, AppResources.Layouts.picker_panel, null);
        this.modeGroup = (RadioGroup)this.rootView.findViewById(AppResources.Ids.mode_group);
        this.firstPicker = (NumberPicker)this.rootView.findViewById(AppResources.Ids.first_picker);
        this.secondPicker = (NumberPicker)this.rootView.findViewById(AppResources.Ids.second_picker);
        this.thirdPicker = (NumberPicker)this.rootView.findViewById(AppResources.Ids.third_picker);
        if (formatingEnabled) {
            // Formatters call back into the overridable format methods, so a subclass changes the
            // shown text without touching the pickers.
            this.firstPicker.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(final int n) {
                    return PickerPanel.this.formatFirst(n);
                }
            });
        }
        this.firstPicker.setOnValueChangedListener(this);
        if (formatingEnabled) {
            this.secondPicker.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(final int n) {
                    return PickerPanel.this.formatSecond(n);
                }
            });
        }
        this.secondPicker.setOnValueChangedListener(this);
        if (formatingEnabled) {
            this.thirdPicker.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(final int n) {
                    return PickerPanel.this.formatThird(n);
                }
            });
        }
        this.thirdPicker.setOnValueChangedListener(this);
        this.firstButton = (RadioButton)this.rootView.findViewById(AppResources.Ids.first_button);
        this.secondButton = (RadioButton)this.rootView.findViewById(AppResources.Ids.second_button);
        this.modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup radioGroup, final int n) {
                // clearCheck also fires this listener with -1, which matches neither button and is
                // ignored.
                if (n == AppResources.Ids.first_button) {
                    PickerPanel.this.onModeFirstSelected(PickerPanel.this);
                }
                else if (n == AppResources.Ids.second_button) {
                    PickerPanel.this.onModeSecondSelected(PickerPanel.this);
                }
            }
        });
    }

    protected String formatFirst(final int n) {
        return formatValue(n);
    }

    protected String formatSecond(final int n) {
        return formatValue(n);
    }

    protected String formatThird(final int n) {
        return formatValue(n);
    }

    /**
     * Shared default for all three pickers: the plain decimal value, so 7 shows as "7".
     */
    protected String formatValue(final int n) {
        return String.valueOf(n);
    }

    public final synchronized void selectFirstButton() {
        // Clearing first makes the following check fire onCheckedChanged even if the first button
        // was already selected, because RadioGroup.check does nothing for the id that is already
        // checked.
        this.modeGroup.clearCheck();
        this.modeGroup.check(AppResources.Ids.first_button);
    }

    public final synchronized void selectSecondButton() {
        this.modeGroup.clearCheck();
        this.modeGroup.check(AppResources.Ids.second_button);
    }

    /**
     * Min and max are set before the value so the value falls within the new range;
     * displayedValues, when not null, needs at least maxValue - minValue + 1 entries.
     */
    public final void setFirstRange(final int minValue, final int maxValue, final int value, final String[] displayedValues) {
        this.firstPicker.setMinValue(minValue);
        this.firstPicker.setMaxValue(maxValue);
        this.firstPicker.setValue(value);
        this.firstPicker.setDisplayedValues(displayedValues);
    }

    public final void setSecondRange(final int minValue, final int maxValue, final int value, final String[] displayedValues) {
        this.secondPicker.setMinValue(minValue);
        this.secondPicker.setMaxValue(maxValue);
        this.secondPicker.setValue(value);
        this.secondPicker.setDisplayedValues(displayedValues);
    }

    /**
     * onValueChange compares the third picker against 1917, so a range that excludes it never sets
     * tertiaryReachedLimit.
     */
    public final void setThirdRange(final int minValue, final int maxValue, final int value, final String[] displayedValues) {
        this.thirdPicker.setMinValue(minValue);
        this.thirdPicker.setMaxValue(maxValue);
        this.thirdPicker.setValue(value);
        this.thirdPicker.setDisplayedValues(displayedValues);
    }

    /**
     * Both arguments are string resource ids passed to setText(int), not literal text.
     */
    public final void setButtonLabels(final int text, final int text2) {
        this.firstButton.setText(text);
        this.secondButton.setText(text2);
    }

    public final synchronized void setListener(final ValueListener listener) {
        this.listener = listener;
    }

    public final void setWrapping(final boolean wrapSelectorWheel) {
        this.firstPicker.setWrapSelectorWheel(wrapSelectorWheel);
        this.secondPicker.setWrapSelectorWheel(wrapSelectorWheel);
        this.thirdPicker.setWrapSelectorWheel(wrapSelectorWheel);
    }

    /**
     * The arguments are View visibility constants such as View.GONE; each picker's value is
     * written back right after its visibility changes.
     */
    public final void setVisibilities(final int visibility, final int visibility2, final int visibility3) {
        this.firstPicker.setVisibility(visibility);
        this.firstPicker.setValue(this.firstPicker.getValue());
        this.secondPicker.setVisibility(visibility2);
        this.secondPicker.setValue(this.secondPicker.getValue());
        this.thirdPicker.setVisibility(visibility3);
        this.thirdPicker.setValue(this.thirdPicker.getValue());
    }

    @Override
    public synchronized void onValueChange(final NumberPicker numberPicker, final int n, final int n2) {
        this.primaryWrapped = false;
        this.tertiaryCleared = false;
        this.primaryCleared = false;
        this.secondaryCleared = false;
        this.tertiaryStarted = false;
        this.tertiaryReachedLimit = false;
        this.extraFlag = false;
        // n is the old value and n2 the new one. Trace: the second picker going from 0 to 5 sets
        // primaryWrapped, while going from 5 to 0 sets secondaryCleared instead.
        if ((numberPicker == this.firstPicker || numberPicker == this.secondPicker) && n == 0 && n2 != 0) {
            this.primaryWrapped = true;
        }
        if (numberPicker == this.secondPicker && n == 29 && n2 == 30) {
            this.primaryWrapped = true;
        }
        if (numberPicker == this.thirdPicker && n == 0 && n2 != 0) {
            this.tertiaryStarted = true;
        }
        if (numberPicker == this.thirdPicker && n != 0 && n2 == 0) {
            this.tertiaryCleared = true;
        }
        // Set only on arriving at 1917 from another value; staying at or leaving 1917 does not set
        // it.
        if (numberPicker == this.thirdPicker && n != 1917 && n2 == 1917) {
            this.tertiaryReachedLimit = true;
        }
        if (numberPicker == this.firstPicker && n != 0 && n2 == 0) {
            this.primaryCleared = true;
        }
        if (numberPicker == this.secondPicker && n != 0 && n2 == 0) {
            this.secondaryCleared = true;
        }
        // The listener gets the current values of all three pickers, not just the one that
        // changed, and runs while this panel's lock is held.
        if (this.listener != null) {
            this.listener.onValuesChanged(this.firstPicker.getValue(), this.secondPicker.getValue(), this.thirdPicker.getValue());
        }
        if (this.listener != null) {
            this.listener.onValuesChanged(this.firstPicker.getValue(), this.secondPicker.getValue(), this.thirdPicker.getValue());
        }
    }

    protected final Activity getActivity() {
        return this.activity;
    }

    /**
     * Empty hook; it receives this panel when the first button becomes checked.
     */
    protected void onModeFirstSelected(final PickerPanel pickerPanel) {
    }

    public final View getRootView() {
        return this.rootView;
    }

    /**
     * Empty hook; it receives this panel when the second button becomes checked.
     */
    protected void onModeSecondSelected(final PickerPanel pickerPanel) {
    }

    public final NumberPicker getFirstPicker() {
        return this.firstPicker;
    }

    public final NumberPicker getSecondPicker() {
        return this.secondPicker;
    }

    public final NumberPicker getThirdPicker() {
        return this.thirdPicker;
    }
}
