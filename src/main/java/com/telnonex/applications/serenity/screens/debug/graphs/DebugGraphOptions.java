/*
 * Lists debug chart choices and opens the matching debug screen with a "debugGraphType" integer
 * argument. buildItems defines the rows as pairs of a string resource id and 0, with {-1, -1}
 * pairs as separators. onItemSelected compares the value it receives against those same string
 * ids, so each row's string id doubles as its selection key. Day graph rows open DebugDayOptions
 * with types 9–11. The air-quality day and week rows open DebugAqDay or DebugWeekAq with types
 * 2–6, in the order chemical, CO2, humidity, temperature in Fahrenheit, temperature in Celsius.
 */
package com.telnonex.applications.serenity.screens.debug.graphs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.screens.SettingsScreen;

import java.util.List;

public class DebugGraphOptions extends SettingsScreen implements View.OnClickListener {

    @Override
    protected void buildItems(List<int[]> items) {
        items.add(new int[] { AppResources.Strings.debugDayGraphType9, 0 });
        items.add(new int[] { AppResources.Strings.debugDayGraphType10, 0 });
        items.add(new int[] { AppResources.Strings.debugDayGraphType11, 0 });
        items.add(new int[] { -1, -1 }); // separator
        // These five day rows map to types 2–6 in onItemSelected, the same numbers the week rows
        // below use.
        items.add(new int[] { AppResources.Strings.debugAqDayChemical, 0 });
        items.add(new int[] { AppResources.Strings.debugAqDayCo2, 0 });
        items.add(new int[] { AppResources.Strings.debugAqDayHumidity, 0 });
        items.add(new int[] { AppResources.Strings.debugAqDayTemperatureF, 0 });
        items.add(new int[] { AppResources.Strings.debugAqDayTemperatureC, 0 });
        items.add(new int[] { -1, -1 }); // separator
        // The type numbers given to these week rows in onItemSelected (2–6) must stay aligned with
        // DebugWeekAq's onCreateView and getInitialIndex, which decode the same numbers.
        items.add(new int[] { AppResources.Strings.debugAqWeekChemical, 0 });
        items.add(new int[] { AppResources.Strings.debugAqWeekCo2, 0 });
        items.add(new int[] { AppResources.Strings.debugAqWeekHumidity, 0 });
        items.add(new int[] { AppResources.Strings.debugAqWeekTemperatureF, 0 });
        items.add(new int[] { AppResources.Strings.debugAqWeekTemperatureC, 0 });
        items.add(new int[] { -1, -1 }); // separator
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before super.onCreateView so the flag is already in place when the base class builds
        // the view.
        showArrows = true;
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Looked up in the view returned by the base class, so that view's layout must contain
        // backButton.
        View backBtn = v.findViewById(AppResources.Ids.backButton);
        backBtn.setVisibility(View.VISIBLE);
        return v;
    }

    @Override
    public void onItemSelected(int index) {
        // Each branch builds a fresh Bundle. The day and week air-quality rows reuse types 2–6, so
        // only the target screen class distinguishes day from week.
        if (index == AppResources.Strings.debugDayGraphType9) {
            Bundle args = new Bundle();
            args.putInt("debugGraphType", 9);
            openScreenWithArgs(new DebugDayOptions(), args);
        } else if (index == AppResources.Strings.debugDayGraphType10) {
            Bundle args = new Bundle();
            args.putInt("debugGraphType", 10);
            openScreenWithArgs(new DebugDayOptions(), args);
        } else if (index == AppResources.Strings.debugDayGraphType11) {
            Bundle args = new Bundle();
            args.putInt("debugGraphType", 11);
            openScreenWithArgs(new DebugDayOptions(), args);
        } else if (index == AppResources.Strings.debugAqDayChemical) {
            Bundle args = new Bundle();
            args.putInt("debugGraphType", 2);
            openScreenWithArgs(new DebugAqDay(), args);
        } else if (index == AppResources.Strings.debugAqDayCo2) {
            Bundle args = new Bundle();
            args.putInt("debugGraphType", 3);
            openScreenWithArgs(new DebugAqDay(), args);
        } else if (index == AppResources.Strings.debugAqDayHumidity) {
            Bundle args = new Bundle();
            args.putInt("debugGraphType", 4);
            openScreenWithArgs(new DebugAqDay(), args);
        } else if (index == AppResources.Strings.debugAqDayTemperatureF) {
            Bundle args = new Bundle();
            args.putInt("debugGraphType", 5);
            openScreenWithArgs(new DebugAqDay(), args);
        } else if (index == AppResources.Strings.debugAqDayTemperatureC) {
            Bundle args = new Bundle();
            args.putInt("debugGraphType", 6);
            openScreenWithArgs(new DebugAqDay(), args);
        } else if (index == AppResources.Strings.debugAqWeekChemical) {
            Bundle args = new Bundle();
            args.putInt("debugGraphType", 2);
            openScreenWithArgs(new DebugWeekAq(), args);
        } else if (index == AppResources.Strings.debugAqWeekCo2) {
            Bundle args = new Bundle();
            args.putInt("debugGraphType", 3);
            openScreenWithArgs(new DebugWeekAq(), args);
        } else if (index == AppResources.Strings.debugAqWeekHumidity) {
            Bundle args = new Bundle();
            args.putInt("debugGraphType", 4);
            openScreenWithArgs(new DebugWeekAq(), args);
        } else if (index == AppResources.Strings.debugAqWeekTemperatureF) {
            Bundle args = new Bundle();
            args.putInt("debugGraphType", 5);
            openScreenWithArgs(new DebugWeekAq(), args);
        } else if (index == AppResources.Strings.debugAqWeekTemperatureC) {
            Bundle args = new Bundle();
            args.putInt("debugGraphType", 6);
            openScreenWithArgs(new DebugWeekAq(), args);
        } else {
            // Any value matched by none of the branches above goes to the base class handling.
            super.onItemSelected(index);
        }

    }

}
