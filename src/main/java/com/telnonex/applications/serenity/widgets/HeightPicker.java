/*
 * Lets the user pick a height either in feet and inches or in centimeters, keeping both forms in
 * step. The constructor loads the stored profile height, derives feet, inches and centimeters, and
 * fills the three pickers' label arrays. The unit shown comes from the saved metric preference,
 * and each mode switch writes that preference back. onValuesChanged, registered through
 * setListener, recomputes the other unit from whichever pickers are in use. getCentimeters then
 * gives the result, with 28 marking a height below the smallest entry.
 */
package com.telnonex.applications.serenity.widgets;

import android.app.Activity;
import android.view.View;

import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.PickerPanel;
import com.telnonex.smartbed.flan.FSPDatabase;

public class HeightPicker extends PickerPanel implements PickerPanel.ValueListener
{
	int							feetValue, cmValue, inchesValue, lastValue= -1;
	String[]					cmLabels	= new String[242];
	String[]					feetLabels	= new String[8];
	String[]					inchLabels	= new String[13];

	/**
	 * Last nonzero feet and inch picker values, restored onto a picker when the panel reports a
	 * wrap or a start on the other one.
	 */
	int							savedFeet, savedInches;

	public HeightPicker(Activity hostActivity)
	{
		super(hostActivity);
		setListener(this);
		setButtonLabels(AppResources.Strings.feetInchesButtonLabel, AppResources.Strings.centimetersLabel);

		// get the height in centimeters
		float heightMeters= (float) (FSPDatabase.getInstance().getUserAccount().getUserProfile().getHeightMeters() * 100.0);

		// Despite its name this variable holds centimeters; anything under 30 cm is pinned to 28
		// as the no-height value.
		if (heightMeters < 30)
		{
			heightMeters= 28;
		}

		// Example: 175 cm gives round(68.9) = 69 inches, so 5 feet and picker index 10 (9 in). At
		// the 28 cm floor, 11 inches becomes -1; integer division then gives feet 0 and index 0,
		// both the "--" entries.
		inchesValue= Math.round(0.393701f * heightMeters);
		if (heightMeters < 30 && inchesValue <= 12)
		{ // below the smallest height, show the empty values
			inchesValue= -1;
		}

		feetValue= inchesValue / 12;

		inchesValue-= (feetValue) * 12;
		inchesValue+= 1; // the inch picker's first entry is the empty value

		cmValue= Math.round(heightMeters);

		cmLabels[0]= "--";
		for (int i= 1; i < cmLabels.length; i++)
		{
			// Entry i reads i + 29 cm, so entry 1 is 30 cm.
			cmLabels[i]= Integer.toString(i + 29) + " cm";
		}
		feetLabels[0]= "--";
		for (int i= 1; i < feetLabels.length; i++)
		{
			feetLabels[i]= Integer.toString(i) + " ft";
		}
		inchLabels[0]= "--";
		for (int i= 1; i < inchLabels.length; i++)
		{
			// Entry i reads i - 1 inches, so entries 1 to 12 cover 0 to 11 in.
			inchLabels[i]= Integer.toString(i - 1) + " in";
		}

		setFirstRange(0, 7, feetValue, feetLabels);
		setSecondRange(29, 241, cmValue, cmLabels);
		setThirdRange(0, 12, inchesValue, inchLabels);

		setWrapping(false);
		if (!AppPrefs.isMetricHeight())
		{
			selectFirstButton();
		} else selectSecondButton();
	}

	@Override
	protected void onModeFirstSelected(PickerPanel panel)
	{
		// Shows the feet and inch pickers, removes the centimeter one, and restores the last
		// computed imperial values.
		setVisibilities(View.VISIBLE, View.GONE, View.VISIBLE);
		getFirstPicker().setValue(feetValue);
		getThirdPicker().setValue(inchesValue);
		AppPrefs.setMetricHeight(false);
	}

	@Override
	protected void onModeSecondSelected(PickerPanel panel)
	{
		// INVISIBLE keeps the feet and inch pickers' space in the layout while hiding them.
		setVisibilities(View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
		getSecondPicker().setValue(cmValue);
		AppPrefs.setMetricHeight(true);
	}

	@Override
	protected String formatFirst(int value)
	{
		return String.format("%d %s", value, getActivity().getResources().getString(AppResources.Strings.feetLabel));
	}

	@Override
	protected String formatSecond(int newValue)
	{
		return String.format("%d %s", newValue, getActivity().getResources().getString(AppResources.Strings.centimetersLabel));
	}

	@Override
	protected String formatThird(int newValue)
	{
		return String.format("%d %s", newValue, getActivity().getResources().getString(AppResources.Strings.inchesLabel));
	}

	@Override
	public void onValuesChanged(int feet, int centimeters, int inches)
	{
		if (AppPrefs.isMetricHeight())
		{
			cmValue= centimeters;
			// When the panel reports a wrap, the centimeter picker jumps to 173.
			if (primaryWrapped)
			{
				getSecondPicker().setValue(173);
			}
			// Under 30 cm the height falls to the 28 floor and both imperial pickers go to their
			// "--" entries.
			if (cmValue < 30)
			{
				cmValue= 28;
				feetValue= 0;
				inchesValue= 0;
			} else if (cmValue >= 30)
			{
				inchesValue= Math.round(cmValue * 0.393701f);
				feetValue= inchesValue / 12;
				inchesValue-= feetValue * 12;
				inchesValue+= 1; // the inch picker's first entry is the empty value
			}
		} else
		{
			// Inch index 1 is the 0 in entry, used when no inch value was saved yet.
			if (primaryWrapped)
			{
				if (savedInches > 0)
				{
					getThirdPicker().setValue(savedInches);
				} else
				{
					getThirdPicker().setValue(1);
				}
			}
			if (tertiaryStarted)
			{
				if (savedFeet > 0)
				{
					getFirstPicker().setValue(savedFeet);
				} else
				{
					getFirstPicker().setValue(1);
				}
			}
			if (feet != 0)
			{
				savedFeet= feet;
			}
			if (inches != 0)
			{
				savedInches= inches;
			}
			// Example: 5 ft with inch index 10 gives (60 + 9) × 2.54 = 175.26, stored as 175; feet
			// 0 gives the 28 floor.
			if (getFirstPicker().getValue() == 0)
			{
				cmValue= 28;
			} else if (getFirstPicker().getValue() > 0)
			{
				// inch picker values are offset by one because of the empty entry
				cmValue= Math.round((getFirstPicker().getValue() * 12 + (getThirdPicker().getValue() - 1)) * 2.54f);
			}
			if (primaryCleared)
			{
				getThirdPicker().setValue(0);
			}
			// A cleared third picker empties both imperial pickers and resets the height to the
			// floor.
			if (tertiaryCleared)
			{
				getFirstPicker().setValue(0);
				getThirdPicker().setValue(0);
				cmValue= 28;
			}
		}
	}

	/**
	 * Returns 28 when no valid height has been picked.
	 */
	public double getCentimeters()
	{
		return cmValue;
	}
}
