/*
 * Supplies ViewPager pages that explain each chart event type, one per StageEntry holding the
 * event type and its title, description and icon resources. The entry list is built once in the
 * constructor from ConfigManager flags and the last station. Its order therefore fixes page
 * positions, and indexOfStage looks types up in it. Each page reuses the stage info layout with
 * its value rows hidden. Alarm and automatic tilt or massage pages get an action link, and a click
 * on it closes the callbacks dialog and opens the related screen.
 */
package com.telnonex.applications.serenity.widgets.airquality;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.telnonex.applications.serenity.ActivityBase;
import com.telnonex.applications.serenity.AppResources.DrawableRes;
import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.screens.SleepGraphHudDialog;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.applications.serenity.screens.SmartCycleAlarm;
import com.telnonex.chart.data.entry.SleepEventType;
import com.telnonex.smartbed.flan.dao.Station;

import java.util.ArrayList;

// pages describing each chart event type
public class SleepStageAdapter extends PagerAdapter implements View.OnClickListener {
    /**
     * activity resolves the last station, strings and drawables and opens the alarm screen; host
     * opens snore relief; callbacks is closed before either action.
     */
    private ActivityBase activity;
    private ScreenFragment host;
    private SleepGraphHudDialog callbacks;
    private ArrayList<StageEntry> entries;

    public SleepStageAdapter(ScreenFragment host, SleepGraphHudDialog callbacks) {
        this.host = host;
        this.activity = host.getHostActivity();
        this.callbacks = callbacks;

        buildEntries();
    }

    private void buildEntries() {
        // 11 is only the starting capacity. Eleven entries are always added and up to five
        // optional ones can follow, and the list grows as needed. The order of adding is the page
        // order.
        entries = new ArrayList<>(11);
        StageEntry entry;

        entry = new StageEntry(SleepEventType.OFF_BED, Strings.legend_off_bed_title, Strings.legend_off_bed_desc, DrawableRes.legend_off_bed);
        entries.add(entry);

        entry = new StageEntry(SleepEventType.AWAKE, Strings.legend_awake_title, Strings.awake_desc, DrawableRes.legend_awake);
        entries.add(entry);

        entry = new StageEntry(SleepEventType.BRIEF_AWAKES, Strings.legend_brief_awakes_title, Strings.legend_brief_awakes_desc, DrawableRes.legend_brief_awakes);
        entries.add(entry);

        entry = new StageEntry(SleepEventType.REM, Strings.legend_rem_title, Strings.rem_sleep_desc, DrawableRes.legend_rem);
        entries.add(entry);

        entry = new StageEntry(SleepEventType.LIGHT, Strings.legend_light_title, Strings.light_sleep_desc, DrawableRes.legend_light);
        entries.add(entry);

        entry = new StageEntry(SleepEventType.DEEP, Strings.legend_deep_title, Strings.deep_sleep_desc, DrawableRes.legend_deep);
        entries.add(entry);

        entry = new StageEntry(SleepEventType.HR, Strings.legend_heart_rate_title, Strings.heart_rate_desc, DrawableRes.legend_heart_rate);
        entries.add(entry);

        entry = new StageEntry(SleepEventType.BR, Strings.legend_breath_rate_title, Strings.breath_rate_desc, DrawableRes.legend_breath_rate);
        entries.add(entry);

        // The snore page is added only when ConfigManager.isDrawSnores is true, between breath
        // rate and alarm.
        if (ConfigManager.isDrawSnores()) {
            entry = new StageEntry(SleepEventType.SNORE, Strings.legend_snore_title, Strings.legend_snore_desc, DrawableRes.legend_snore);
            entries.add(entry);
        }

        entry = new StageEntry(SleepEventType.ALARM, Strings.legend_alarm_title, Strings.legend_alarm_desc, DrawableRes.legend_alarm);
        entries.add(entry);

        entry = new StageEntry(SleepEventType.SUNRISE, Strings.legend_sunrise_title, Strings.legend_sunrise_desc, DrawableRes.legend_sunrise);
        entries.add(entry);

        entry = new StageEntry(SleepEventType.SUNSET, Strings.legend_sunset_title, Strings.legend_sunset_desc, DrawableRes.legend_sunset);
        entries.add(entry);

        // Tilt and massage entries appear only when the last station reports an adjustable base. A
        // null adjustable-base flag counts as none.
        Station lastStation = activity.getStation(false);
        if (lastStation != null) {
            final Boolean isAdjustableBase = lastStation.getIsAdjustableBase();
            if (isAdjustableBase != null && isAdjustableBase) {
                // The manual tilt page depends on isDrawManualTiltEvents, while both the auto tilt
                // and auto massage pages depend on isDrawAutoTiltEvents.
                if (ConfigManager.isDrawManualTiltEvents()) {
                    entry = new StageEntry(SleepEventType.MANUAL_TILT, Strings.legend_manual_tilt_title, Strings.legend_manual_tilt_desc, DrawableRes.legend_manual_tilt);
                    entries.add(entry);
                }

                if (ConfigManager.isDrawAutoTiltEvents()) {
                    entry = new StageEntry(SleepEventType.AUTO_TILT, Strings.legend_auto_tilt_title, Strings.legend_auto_tilt_desc, DrawableRes.legend_auto_tilt);
                    entries.add(entry);
                }

                if (ConfigManager.isDrawAutoTiltEvents()) {
                    entry = new StageEntry(SleepEventType.AUTO_MASSAGE, Strings.legend_auto_massage_title, Strings.legend_auto_massage_desc, DrawableRes.legend_auto_massage);
                    entries.add(entry);
                }
            }
        }

        // The disrupted page depends on isShowReviewPopupEnabled and, when present, is always
        // last.
        if (ConfigManager.isShowReviewPopupEnabled()) {
            entry = new StageEntry(SleepEventType.DISRUPTED, Strings.legend_disrupted_title, Strings.legend_disrupted_desc, DrawableRes.legend_disrupted);
            entries.add(entry);
        }
    }

    /**
     * Returns the position of the first entry with the given type. A type with no page, such as a
     * tilt type without an adjustable base, returns 0, so the pager falls back to the off-bed
     * page, which is always first.
     */
    public int indexOfStage(SleepEventType stage) {
        int counter;

        for (counter = 0; counter < entries.size(); counter++) {
            if (entries.get(counter).stage == stage) {
                return counter;
            }
        }

        return 0;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // Inflates without attaching because the page is added to collection explicitly below.
        LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(Layouts.stage_info_page, collection, false);

        View stageStat = layout.findViewById(Ids.stage_delta);
        View noEntry = layout.findViewById(Ids.stage_value_row);
        View noDetail = layout.findViewById(Ids.legend_detail);
        // The shared layout also carries metric rows; here the delta and value rows are hidden and
        // the legend detail is shown.
        stageStat.setVisibility(View.GONE);
        noEntry.setVisibility(View.GONE);
        noDetail.setVisibility(View.VISIBLE);

        TextView title = (TextView) layout.findViewById(Ids.stage_desc);
        title.setText(entries.get(position).titleRes);

        TextView desc = (TextView) layout.findViewById(Ids.stage_remediation);
        desc.setText(entries.get(position).descRes);

        ImageView icon = (ImageView) layout.findViewById(Ids.legend_icon);
        // The icon is set as the view's background drawable, not as its image content.
        icon.setBackground(activity.getDrawable(entries.get(position).iconRes));

        final SleepEventType stage = entries.get(position).stage;
        // Only these three types get an action link; on other pages the link view keeps the
        // visibility the layout gives it.
        if (stage == SleepEventType.ALARM) {
            setupActionButton(layout, activity.getString(Strings.legend_alarm_action), stage);

        } else if (stage == SleepEventType.AUTO_TILT || stage == SleepEventType.AUTO_MASSAGE) {
            setupActionButton(layout, activity.getString(Strings.legend_auto_action), stage);
        }

        // The page view itself is the key object returned to the pager, which is why
        // isViewFromObject compares identity and destroyItem removes that same view.
        collection.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private void setupActionButton(View parent, String txt, SleepEventType stage) {
        TextView action = (TextView) parent.findViewById(Ids.stage_link);
        action.setVisibility(View.VISIBLE);
        action.setText(txt);
        // The stage tag lets the single onClick handler tell which action the link stands for.
        action.setTag(stage);
        action.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        final Object obj = view.getTag();
        int id = view.getId();

        // A click is checked by view id first, then by tag. Each branch closes the dialog before
        // opening the new screen, and the alarm branch passes a one-element string array with the
        // smart alarm argument.
        if (id == Ids.stage_link) {
            if (obj == SleepEventType.ALARM) {
                callbacks.close();

                String[] action = new String[1];
                action[0] = activity.getString(Strings.smart_alarm_arg);
                activity.getCurrentFragment().openScreenWithStrings(new SmartCycleAlarm(), action);
            } else if (obj == SleepEventType.AUTO_TILT || obj == SleepEventType.AUTO_MASSAGE) {
                callbacks.close();
                host.openSnoreRelief();
            }
        }
    }

    /**
     * Plain holder of an event type and its title, description and icon resource ids; the adapter
     * reads the fields directly.
     */
    public class StageEntry {
        public SleepEventType stage;
        public int titleRes;
        public int descRes;
        public int iconRes;

        public StageEntry(SleepEventType stage, int title, int desc, int icon) {
            this.stage = stage;
            this.titleRes = title;
            this.descRes = desc;
            this.iconRes = icon;
        }
    }
}
