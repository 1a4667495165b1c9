/*
 * Hosts the bottom navigation bar and turns each tab tap into an analytics event plus a screen
 * push; the home tab refreshes the current fragment instead. The remote and air-quality tabs need
 * a network connection. Without one, the tapped tab is not checked and a no-connection dialog
 * appears. selectMenuItem lets other code check a tab directly through its cached menu item.
 */
package com.telnonex.applications.serenity.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.analytics.Analytics;
import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.NetworkMonitor;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.screens.analysis.SleepAnalysis;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class FragmentBottom extends ScreenFragment implements View.OnClickListener {
    private BottomNavigationView navigationView;
    private MenuItem analysisItem;
    private MenuItem settingsItem;
    private MenuItem remoteItem;
    private MenuItem airQualityItem;
    private MenuItem homeItem;

    @Override
    protected boolean getGdprPrivacyUrl() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflated = inflater.inflate(Layouts.fragment_bottom, container, false);
        navigationView = (BottomNavigationView) inflated.findViewById(Ids.bottom_navigation);

        // The menu items are cached for selectMenuItem; an id missing from the menu leaves its
        // field null.
        homeItem = navigationView.getMenu().findItem(Ids.nav_home);
        analysisItem = navigationView.getMenu().findItem(Ids.nav_analysis);
        settingsItem = navigationView.getMenu().findItem(Ids.nav_settings);
        remoteItem = navigationView.getMenu().findItem(Ids.nav_remote);
        airQualityItem = navigationView.getMenu().findItem(Ids.nav_air_quality);

        navigationView.setLabelVisibilityMode(BottomNavigationView.LABEL_VISIBILITY_LABELED);
        navigationView.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        int itemId = item.getItemId();
                        // Checks the tapped item unless it is remote or air quality while offline.
                        // For example, tapping remote offline leaves the previous tab highlighted.
                        if ((itemId != Ids.nav_remote && itemId != Ids.nav_air_quality) || NetworkMonitor.getInstance().isConnected()) item.setChecked(true);
                        if (itemId == Ids.nav_home) {
                            Analytics.trackActivity(getString(Strings.tab_home));
                            getHostActivity().refreshCurrentFragment();
                        } else if (itemId == Ids.nav_analysis) {
                            Analytics.trackActivity(getString(Strings.tab_analysis));
                            if (SleepzApplication.hasRecordedData()) {
                                // Picks the real or no-data analysis screen based on whether
                                // recorded data exists at the moment of the tap.
                                pushScreenStacked(new SleepAnalysis());
                            } else {
                                pushScreenStacked(new FakeSleepAnalysisNoData());
                            }
                        } else if (itemId == Ids.nav_settings) {
                            Analytics.trackActivity(getString(Strings.tab_settings));
                            pushScreenStacked(new SettingsScreen());
                        } else if (itemId == Ids.nav_remote) {
                            Analytics.trackActivity(getString(Strings.tab_remote));
                            if (NetworkMonitor.getInstance().isConnected()) {
                                pushScreenStacked(new RemoteControl());
                            } else {
                                createDialogBuilder().setTitle(Strings.no_connection_title).setMessage(Strings.no_connection_message).setNegativeButton(Strings.dialog_dismiss, null).show();
                            }
                        } else if (itemId == Ids.nav_air_quality) {
                            Analytics.trackActivity(getString(Strings.tab_air_quality));
                            if (NetworkMonitor.getInstance().isConnected()) {
                                pushScreenStacked(new AirQualityCurrent());
                            } else {
                                createDialogBuilder().setTitle(Strings.no_connection_title).setMessage(Strings.no_connection_message).setNegativeButton(Strings.dialog_dismiss, null).show();
                            }
                        }
                        // Returning false keeps the view from marking the item selected by itself;
                        // checking is done only through setChecked above.
                        return false;
                    }
                }
        );

        return inflated;
    }

    public static int getAirQualityItemId() {
        return Ids.nav_air_quality;
    }

    public static int getRemoteItemId() {
        return Ids.nav_remote;
    }

    /**
     * Unknown ids are ignored, and the cached items must be set by onCreateView before this is
     * called.
     */
    public void selectMenuItem(int id) {
        if (id == Ids.nav_home) {
            homeItem.setChecked(true);
        } else if (id == Ids.nav_analysis) {
            analysisItem.setChecked(true);
        } else if (id == Ids.nav_settings) {
            settingsItem.setChecked(true);
        } else if (id == Ids.nav_remote) {
            remoteItem.setChecked(true);
        } else if (id == Ids.nav_air_quality) {
            airQualityItem.setChecked(true);
        }
    }
    
}
