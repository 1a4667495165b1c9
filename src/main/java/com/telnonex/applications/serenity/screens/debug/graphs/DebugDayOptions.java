/*
 * Lists the entries of a debug graph menu and opens the day graph screen chosen by the
 * "debugGraphType" argument, passing the picked entry along. Four entries are listed for every
 * type and a fifth only for types 10 and 11. Selecting an entry passes its option number, 1 to 5,
 * as "debugGraphOption" to DebugDaySleep, DebugDayHr or DebugDayBr for types 9, 10 and 11.
 */
package com.telnonex.applications.serenity.screens.debug.graphs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.screens.SettingsScreen;

import java.util.List;

public class DebugDayOptions extends SettingsScreen implements View.OnClickListener
{
    /**
     * Stays 0 until onCreateView reads the argument; both buildItems and openGraphScreen depend on
     * it.
     */
    int graphType = 0;

    @Override
    protected void buildItems(List<int[]> data)
    {
        // Each entry pairs a string resource id with 0, and onItemSelected compares its index
        // against these same ids.
        data.add(new int[]{Strings.debug_day_option_1, 0});
        data.add(new int[]{Strings.debug_day_option_2, 0});
        data.add(new int[]{Strings.debug_day_option_3, 0});
        data.add(new int[]{Strings.debug_day_option_4, 0});
        if (graphType == 10 || graphType == 11)
        {
            data.add(new int[]{Strings.debug_day_option_5, 0});
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        showArrows = true;

        Bundle b = getArguments();
        if (b != null)
        {
            // Assigned before super.onCreateView runs, so any use of graphType during that call
            // sees the argument rather than 0.
            graphType = b.getInt("debugGraphType", 0);
        }

        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.findViewById(Ids.debug_options_panel).setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onItemSelected(int index)
    {
        if (index == Strings.debug_day_option_1)
        {
            openGraphScreen(1);
        }
        else if (index == Strings.debug_day_option_2)
        {
            openGraphScreen(2);
        }
        else if (index == Strings.debug_day_option_3)
        {
            openGraphScreen(3);
        }
        else if (index == Strings.debug_day_option_4)
        {
            openGraphScreen(4);
        }
        else if (index == Strings.debug_day_option_5)
        {
            openGraphScreen(5);
        }
        else
        {
            // Ids other than the five options go to the inherited handling.
            super.onItemSelected(index);
        }
    }

    private void openGraphScreen(int graphOption)
    {
        Bundle b = new Bundle();
        b.putInt("debugGraphOption", graphOption);
        // Types other than 9, 10 and 11 open no screen.
        if (graphType == 9)
        {
            openScreenWithArgs(new DebugDaySleep(), b);
        }
        else if (graphType == 10)
        {
            openScreenWithArgs(new DebugDayHr(), b);
        }
        else if (graphType == 11)
        {
            openScreenWithArgs(new DebugDayBr(), b);
        }
    }
}
