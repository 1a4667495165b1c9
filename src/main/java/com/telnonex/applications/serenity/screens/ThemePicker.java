/*
 * Applies a theme chosen by clicking a view whose tag holds the theme name as a String. onClick
 * reads the tag, and applyTheme stores it in AppPrefs, then refreshes the current fragment and
 * recreates the host activity. A view without a String tag only shows a toast.
 */
package com.telnonex.applications.serenity.screens;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;

public class ThemePicker extends ScreenFragment implements View.OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View previousLayout = inflater.inflate(AppResources.Layouts.themePicker, container, false);
		attachClickListeners(previousLayout);
		return previousLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		updateStatusView(AppResources.Strings.themePickerTitle);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		String append = null;
		Object payload = v.getTag();
		// instanceof is also false for a null tag, so a missing tag and a non-String tag both lead
		// to the toast.
		if (payload instanceof String) {
			append = (String) payload;
		}
		if (append == null) {
			Activity activity = getHostActivity();
			Toast toast = Toast.makeText(activity, "No tag set!", Toast.LENGTH_SHORT);
			toast.show();
		} else {
			applyTheme(append);
		}
	}

	private void applyTheme(String themeTag) {
		// The tag string is passed to setTheme unchanged, so the views' tags must be the values
		// setTheme expects.
		AppPrefs.setTheme(themeTag);
		getHostActivity().refreshCurrentFragment();
		getHostActivity().recreate();
	}
}
