/*
 * Renders a list of string resource IDs in which the sentinel values -1 and -2 stand for headers
 * and every other value is a choice. getItemViewType maps each item to -2, -1 or 1, and getView
 * and isEnabled both branch on that result, so all three must agree. Choice rows take their title,
 * subtitle and icon from the row's position in parallel lists. The active station is read once, at
 * construction, and named in two of the station titles.
 */
package com.telnonex.applications.serenity;

import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Station;

import java.util.ArrayList;

/**
 * Adapter for a list of choices, with selectable line items and non-selectable section heads.
 */
public class ChoiceAdapter extends ArrayAdapter<Integer> {

    private LayoutInflater inflater;
    /**
     * Indexed by list position, header positions included, so entry n is the icon for item n. It
     * is read only when icons are shown.
     */
    private TypedArray drawables = null;
    private boolean hideIcons = false;
    /**
     * Parallel to the titles: entry n belongs to item n, and "" means that row has no subtitle.
     */
    private ArrayList<String> subtitles;
    /**
     * Captured once per adapter; when null, the station entries show their plain text.
     */
    private Station station;

    public ChoiceAdapter(ActivityBase context, ArrayList<Integer> titles, TypedArray drawables) {
        super(context, 0, titles);
        this.drawables = drawables;
        station = FSPDatabase.getInstance().getActiveStation();
        inflater = LayoutInflater.from(context);
    }

    public ChoiceAdapter(ActivityBase context, ArrayList<Integer> titles, TypedArray drawables, boolean hideIcons) {
        super(context, 0, titles);
        this.drawables = drawables;
        this.hideIcons = hideIcons;
        station = FSPDatabase.getInstance().getActiveStation();
        inflater = LayoutInflater.from(context);
    }

    public ChoiceAdapter(ActivityBase context, ArrayList<Integer> titles, TypedArray drawables, ArrayList<String> subtitles, boolean hideIcons) {
        super(context, 0, titles);
        this.drawables = drawables;
        this.hideIcons = hideIcons;
        this.subtitles = subtitles;
        station = FSPDatabase.getInstance().getActiveStation();
        inflater = LayoutInflater.from(context);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Integer titleID = getItem(position);
        View rootView = convertView;
        boolean isSelectable = true;

        // Every branch inflates a new view, so convertView is never reused. Example: titles [-1,
        // A, -2, B] give types -1, 1, -2, 1, producing item_title, item_choice, item_title with
        // its container hidden, and item_choice.
        switch (getItemViewType(position)) {
            case -2: {
                // special non-selectable section head
                rootView = inflater.inflate(R.layout.item_title, null);
                // The -2 head differs from the -1 head only in hiding item_container.
                rootView.findViewById(R.id.item_container).setVisibility(View.GONE);
                isSelectable = false;
                break;
            }
            case -1: {
                // section head
                rootView = inflater.inflate(R.layout.item_title, null);
                isSelectable = false;
                break;
            }
            case 1: {
                // selectable line item
                rootView = inflater.inflate(R.layout.item_choice, null);
                break;
            }
        }

        if (isSelectable) {
            TextView titleField = (TextView) rootView.findViewById(R.id.item_title);

            // With an active station, the two station entries use their "_named" format with the
            // station's display name filled in.
            if (station != null && titleID.intValue() == R.string.settings_station_first) {
                titleField.setText(getContext().getResources().getString(R.string.settings_station_first_named, station.getDisplayName()));
            } else if (station != null && titleID.intValue() == R.string.settings_station_second) {
                titleField.setText(getContext().getResources().getString(R.string.settings_station_second_named, station.getDisplayName()));
            } else {
                titleField.setText(titleID.intValue());
            }

            TextView subtitleField = (TextView) rootView.findViewById(R.id.item_subtitle);
            // A null or empty list turns subtitles off for every row; otherwise this position's
            // entry decides, and "" hides the field.
            if (subtitles != null && subtitles.size() > 0 && !subtitles.get(position).equals("")) {
                subtitleField.setText(subtitles.get(position));
                subtitleField.setVisibility(View.VISIBLE);
            } else {
                subtitleField.setVisibility(View.GONE);
            }

            ImageView icon = (ImageView) rootView.findViewById(R.id.item_icon);
            // In this mode drawables is never read, so it may be null.
            if (hideIcons) {
                // hide the icon's container as well
                RelativeLayout container = (RelativeLayout) rootView.findViewById(R.id.item_icon_container);
                container.setVisibility(View.GONE);

                icon.setVisibility(View.GONE);
            } else {
                icon.setImageDrawable(drawables.getDrawable(position));
            }
        }

        return rootView;
    }

    public boolean isEnabled(int position) {
        // Only choice rows respond to clicks; both kinds of section head are disabled.
        return getItemViewType(position) == 1;
    }

    public int getItemViewType(int position) {
        Integer titleID = getItem(position);
        int titleIntValue = titleID;
        int retv;
        // Example: an item of -2 gets view type -2, which selects the container-hiding case in
        // getView.
        if (titleIntValue == -1 || titleIntValue == -2) {
            // never change this hack without changing it in getView!
            retv = titleIntValue;
        } else {
            // selectable line item
            retv = 1;
        }
        return retv;

    }

    public int getViewTypeCount() {
        // One for each value getItemViewType can return: -2, -1 and 1.
        return 3;
    }
}
