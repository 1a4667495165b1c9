/*
 * Analysis-tab version of the no-data home screen. It reuses the parent's view and resume flow,
 * hides the dashboard-only panel and row, and replaces the status text with the no-analysis
 * message when the bed has a connection problem or no stations are stored. The action button
 * routes on those same two conditions: to reprovisioning, to a bed screen, or to the parent's
 * action.
 */
package com.telnonex.applications.serenity.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.BedManager;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Station;

public class FakeSleepAnalysisNoData extends FakeDashNoData implements View.OnClickListener {

    @Override
    public int getContainerId() {
        return Ids.nav_analysis;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflated = super.onCreateView(inflater, container, savedInstanceState);
        // The null check guards against the parent returning no view before the dashboard-only
        // views are looked up.
        if (inflated != null) {
	        inflated.findViewById(Ids.dash_only_panel).setVisibility(View.GONE);
	        inflated.findViewById(Ids.dash_only_row).setVisibility(View.GONE);   
        }
        return inflated;
    }

    @Override
    public void onResume() {
        // Runs after the parent's resume, so the message below overrides whatever showStatus set.
        super.onResume();
        boolean isEmpty = FSPDatabase.getInstance().getAllStations().isEmpty();
        if ((BedManager.getConnectionState() == BedManager.ConnectionState.PROBLEM) || isEmpty) {
        	hideNoDataViews();
            messageView.setText(Strings.no_analysis_message);
        } 
    }

    @Override
    public void onClick(View v) {
        boolean isEmpty = FSPDatabase.getInstance().getAllStations().isEmpty();
        boolean problem = BedManager.getConnectionState() == BedManager.ConnectionState.PROBLEM;
        
        if (v.getId() == Ids.action_button) {
            if (problem) {
                // The station list is read again here instead of reusing isEmpty. In the problem
                // state, no stations opens reprovisioning and otherwise a bed screen opens; with
                // no problem, an empty list also opens reprovisioning.
                if (FSPDatabase.getInstance().getAllStations().size() == 0) {
                    openScreen(new SettingsReprovision());
                }
                else {
                    getSetupStatusTimeoutSeconds();                	
                }
            } else if (isEmpty) {
                openScreen(new SettingsReprovision());
            } else {
                isDrawManualTiltEvents();
            }
        } else {
            super.onClick(v);
        }
    }

	/**
	 * Opens the detail screen for the station returned by getStation, keyed by its device id. When
	 * there is none, it opens the all-beds screen with cameFromTopBar set.
	 */
	private void getSetupStatusTimeoutSeconds() {
        Bundle args = new Bundle();
        Station station = getStation();
        if (station != null) {
            args.putLong("stationId", station.getDeviceId());
            openScreenWithArgs(new MySmartBed(), args);
        }
        else {
            args.putBoolean("cameFromTopBar", true);
            openScreenWithArgs(new MySmartBedAll(), args);
        }
	}

    @Override
    public boolean canHandleBack() {
        // Unlike the parent, which returns true.
        return false;
    }

    @Override
    protected boolean hasSidebar() {
        return false;
    }
	
}
