package com.telnonex.applications.serenity.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.NetworkMonitor;
import com.telnonex.applications.serenity.SleepDataAdapter;
import com.telnonex.applications.serenity.widgets.SleepDataList;
import com.telnonex.smartbed.flan.dao.SleepData;
import com.telnonex.smartbed.flan.dao.SummaryPeriod;

import java.util.ArrayList;

/**
 * Display a menu with the recorded sleep sessions.
 * 
 * Clicking on an option here will go to the EditDeleteSleepRecording screen.
 */

public class SleepRecordingList extends ScreenFragment implements AdapterView.OnItemClickListener {
	private ListView listView;
	private SleepDataAdapter adapter;
	private SleepDataList sleepDataCursor;
	private ArrayList<SleepData> records;
	
	/**
	 * These are the first recentCount entries of records, because records is filled newest first.
	 */
	private int recentCount; //Number of most recent records that may be reanalyzed.

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflateScreen(inflater, container, Layouts.sleep_recording_list);
		listView = (ListView)view.findViewById(Ids.settings_list);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The list is rebuilt on every resume so that edits made on the next screen show up.
		records = new ArrayList<SleepData>();
		synchronized (this) {
			if (sleepDataCursor != null && !sleepDataCursor.isEmpty()) {
				sleepDataCursor.releaseData();
			}
			sleepDataCursor = new SleepDataList(SummaryPeriod.DAY);
		}
		int recentRefreshHours = ConfigManager.getRecordingRefreshLimit();
		recentCount = 0;
		// This is the last cursor index. The loop walks from the newest record down to index 0.
		int currentHourMS = sleepDataCursor.getCount() - 1;

		//Iterate backwards from most recent record to oldest record.
		for(int i = currentHourMS; i >= 0; i--) {
			// Recency is counted in cursor positions, including positions without a session.
			// Example: limit 3 and last index 10 make positions 10, 9 and 8 recent; if 9 has no
			// session, recentCount is 2.
			SleepData data = sleepDataCursor.getSleepData(i);
			// Entries without a session id are left out of the list.
			if (data.getSessionId() != null) {
				records.add(data);

				//Count this record as recent if it is within the limit given by ConfigManager.getRecordingRefreshLimit().
				if (currentHourMS - i <  recentRefreshHours) recentCount++;
			}
		}

		adapter = new SleepDataAdapter(getHostActivity(), records, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		synchronized (this) {
			if (sleepDataCursor != null && !sleepDataCursor.isEmpty()) {
				// The field is nulled after release so a repeated onDestroyView does not release
				// the data twice.
				sleepDataCursor.releaseData();
				sleepDataCursor = null;
			}
		}
	}
	
	// ==========================  OnItemClickListener Interface ==========================

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {		
		// Editing needs a network connection; offline, only an alert is shown.
		if(NetworkMonitor.getInstance().isConnected()) { 
			SleepData dataFile = adapter.getItem(position);
			
			Bundle args = new Bundle();
			args.putParcelable("editDeleteSleepData", dataFile);
			// Reanalysis is offered only for positions 0 to recentCount-1, and only when recording
			// refresh is enabled.
			args.putBoolean("reanalyzeSleepData", ConfigManager.isRecordingRefreshEnabled() && position < recentCount); //Reanalysis only for one of the recent items.
			args.putBoolean("popToMenuAfterEdit", true);
			openScreenWithArgs(new EditDeleteSleepRecording(), args);
		} else {
			//Popup alert that can't edit sleep data without a connection.
			createDialogBuilder()
					.setMessage(Strings.no_network_connection)
					.setNegativeButton(Strings.button_dismiss, null)
					.show();
		}
	}
	
	@Override
	public int getInitialIndex() {
		return Strings.sleep_recordings_title;
	}
}
