/*
 * Feeds a RecyclerView on the air quality screens with a mixed list of rows: title or action rows,
 * per-pollutant night charts, per-pollutant week charts and a mode toggle. Each element's Java
 * type, or an Integer element's own value, picks a view type. onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder tells the title and chart holders which
 * position to show. The same items list is handed to every holder, and each holder reads its
 * element back from that list by position.
 */
package com.telnonex.applications.serenity.widgets.airquality2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.screens.AirQuality7Day;
import com.telnonex.applications.serenity.screens.AirQualityLastNight;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.applications.serenity.widgets.holder.ActionHolder;
import com.telnonex.applications.serenity.widgets.holder.CategorizedItem;
import com.telnonex.applications.serenity.widgets.holder.ModeSwitchHolder;
import com.telnonex.smartbed.flan.FSPDatabase;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;

public class AirQualityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Object> items;

  private ScreenFragment screen;
  private boolean lastNight;
  /**
   * Only one of weekScreen and nightScreen is set, depending on the parent's type. The other stays
   * null and is passed to the holders as null.
   */
  private AirQuality7Day weekScreen;

  private AirQualityLastNight nightScreen;

    /**
     * parent is typed Object so that either screen class can be passed. Any other object leaves
     * both screen fields null.
     */
    public AirQualityAdapter(ArrayList<Object> items, ScreenFragment screen, boolean lastNight, Object parent) {
        this.items = items;
        this.screen = screen;
        this.lastNight = lastNight;

        if(parent instanceof AirQuality7Day){
            this.weekScreen = (AirQuality7Day) parent;
        } else if (parent instanceof AirQualityLastNight) {
            this.nightScreen = (AirQualityLastNight) parent;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Maps CategorizedItem to 0, NightEntry to 1 and WeekEntry to 2. An Integer is used as the
        // type itself, so an element holding the value 3 gets the toggle row.
        Object obj = items.get(position);

        if(obj instanceof CategorizedItem){
            return 0;
        } else if (obj instanceof NightEntry) {
            return 1;
        } else if (obj instanceof WeekEntry) {
            return 2;
        } else if (obj instanceof Integer) {
            return (Integer) obj;
        }

        // Any other element gets -1, which onCreateViewHolder handles with its default action row.
        return -1;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;

        switch (viewType) {
            case 0: // title/action
                view = inflater.inflate(
                        AppResources.Layouts.actionItem,
                        parent, false);
                holder = new ActionHolder(view, screen, items);
                break;

            case 1: // Last Night Model
                view = inflater.inflate(
                        AppResources.Layouts.airQualityNightItem,
                        parent, false);
                holder = new LastNightViewHolder(view, screen, items, nightScreen);
                break;

            case 2: // Week Model
                view = inflater.inflate(
                        AppResources.Layouts.airQualityWeekItem,
                        parent, false);
                holder = new WeekViewHolder(view, screen, items, weekScreen);
                break;

            case 3: // Toggle
                view = inflater.inflate(
                        AppResources.Layouts.modeToggleItem,
                        parent, false);

                // The toggle shows a date label. The label stays empty in last-night mode when no
                // wake date is recorded.
                String date = "";

                if(lastNight) {
                    Date dt = FSPDatabase.getInstance().getLatestWakeDate();
                    if (dt != null) {
                        // Converts the wake date to a calendar day in the device's default zone
                        // before formatting.
                        LocalDate selectedDate = ZonedDateTime.ofInstant(Instant.ofEpochMilli(dt.getTime()),
                                ZoneId.systemDefault()).toLocalDate();
                        date = screen.formatDayLabel(selectedDate, 1, 1);
                    }
                } else {
                    LocalDate today = LocalDate.now();
                    // Six days back plus today gives a seven-day window. If today is the 10th, the
                    // range starts on the 4th.
                    LocalDate startDate = today.minusDays(6);
                    date = screen.formatWeekRange(startDate, 1, 1);
                }
                holder = new ModeSwitchHolder(view, screen, lastNight, date);
                break;

            default:
                view = inflater.inflate(
                        AppResources.Layouts.actionItem,
                        parent, false);
                holder = new ActionHolder(view, screen, items);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the holder's view type, not on the list element. The toggle (3) and the -1
        // rows need no per-position binding, so they fall to the default branch.
        switch (holder.getItemViewType()){
            case 0: // TITLE/ACTION
                ActionHolder action = (ActionHolder) holder;
                action.bindTitle(position);
                break;

            case 1: // LAST NIGHT MODE
                LastNightViewHolder lastNight = (LastNightViewHolder) holder;
                lastNight.bind(position);
                break;

            case 2: // WEEK MODE
                WeekViewHolder week = (WeekViewHolder) holder;
                week.bind(position);
                break;

            default:
                break;
        }
    }

}
