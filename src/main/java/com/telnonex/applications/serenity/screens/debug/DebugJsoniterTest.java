/*
 * Debug menu screen with one item that opens the DebugJsoniterSummaries test screen; any other
 * selection is passed on to SettingsScreen. It turns on list arrows and shows the debug header on
 * the view that the base class builds.
 */
package com.telnonex.applications.serenity.screens.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.screens.SettingsScreen;

import java.util.List;

public class DebugJsoniterTest extends SettingsScreen implements View.OnClickListener {
    @Override
    protected void buildItems(List<int[]> items)
    {
        items.add(new int[] { AppResources.Strings.jsoniterSummariesTitle, 0 });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        showArrows = true;
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(AppResources.Ids.debugHeader).setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onItemSelected(int title) {
        // Items are identified by their title string resource id, the same value added in
        // buildItems.
        if (title == AppResources.Strings.jsoniterSummariesTitle) {
            openScreen(new DebugJsoniterSummaries());
        } else {
            super.onItemSelected(title);
        }
    }
}
