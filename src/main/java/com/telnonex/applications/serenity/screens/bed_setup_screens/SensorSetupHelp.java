/*
 * Shows a scrolling list of sensor setup help images loaded from a typed-array resource. It has no
 * actions of its own, so clicks are handled by ScreenWizardBase.
 */
package com.telnonex.applications.serenity.screens.bed_setup_screens;

import android.content.res.TypedArray;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.screens.intro_screens.WizardScreen;
import com.telnonex.applications.serenity.widgets.holder.ListAdapter;

public class SensorSetupHelp extends ScreenWizardBase
{

	public SensorSetupHelp()
	{
		super(WizardScreen.SENSOR_SETUP_HELP);
	}

	@Override
	public View onCreateView(android.view.LayoutInflater inflater,
			android.view.ViewGroup container,
			android.os.Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);
		View layout = inflateScreen(inflater, container, AppResources.Layouts.screen_sensor_setup_help);

		RecyclerView setupHelpRecyclerView = (RecyclerView) layout
				.findViewById(AppResources.Ids.recycler_view);
		setupHelpRecyclerView.setHasFixedSize(true);

		// No item layout or item listener is passed to the constructor. The item layout is set on
		// the next line instead.
		ListAdapter listAdapter = new ListAdapter(false, 0, null, this);
		listAdapter.setItemLayoutId(AppResources.Layouts.sensor_setup_help_item);
		TypedArray images = getResources().obtainTypedArray(AppResources.ArrayIds.sensor_setup_help_images);
		listAdapter.loadItems(images);
		// Recycled right after loading, so loadItems must have taken what it needs from the array
		// first.
		images.recycle();

		setupHelpRecyclerView.setAdapter(listAdapter);
		setupHelpRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		return layout;
	}

}
