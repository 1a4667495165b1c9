/*
 * Shows a one-item smart home menu in a ChoiceAdapter list with arrows. A tap turns the list
 * position back into the item's string id, and onItemSelected opens the Alexa instructions screen
 * for it.
 */
package com.telnonex.applications.serenity.screens;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.ChoiceAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Smart home menu.
 */
public class SmartHomeMenu extends ScreenFragment implements AdapterView.OnItemClickListener {
	private ListView listView;
	private ChoiceAdapter adapter;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflateScreen(inflater, container, Layouts.smart_home_menu);
		listView = (ListView)view.findViewById(Ids.smart_home_list);
		Integer[] set1;
		
		// Each entry is a string resource id, used both as the label and as the key onItemSelected
		// matches.
		set1 = new Integer[] {Strings.smart_home_alexa};
		ArrayList<Integer> items = new ArrayList<Integer>();
		items.addAll(Arrays.asList(set1));
		
		// attrs holds one zero per item, so the styled array has the same length as items but no
		// icon attribute ids.
		int[] attrs = new int[items.size()];
		TypedArray sA = getHostActivity().obtainStyledAttributes(attrs);
		
		adapter = new ChoiceAdapter(getHostActivity(), items, sA, true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		return view;
	}
	
	/**
	 * Ids with no match do nothing.
	 */
	public void onItemSelected(int key) {
		if (key == Strings.smart_home_alexa) {//Alexa
			openScreen(new AlexaInstructions());
		}
	}

	// ==========================  OnItemClickListener Interface ===================

	
	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
		// The adapter returns the string id stored at this position.
		Integer key = adapter.getItem(position);
		onItemSelected(key);
	}
	
	@Override
	protected int getInitialIndex() {
		return Strings.smart_home_title;
	}
}
