/*
 * Fills a container with coaching cards, one card per tagged slot. bind hands the container and a
 * tag list to the analysis screen's addHiddenTaggedViews. It then, for each coaching, looks up the
 * view tagged with that coaching's type and inflates a card into it. The card gets a title, body,
 * icon and, when a URL exists, a "more" button. Clicks on that button go straight to the analysis
 * screen's onClick.
 */
package com.telnonex.applications.serenity.screens.analysis.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnonex.applications.serenity.AppConfig;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.screens.analysis.SleepAnalysis;
import com.telnonex.smartbed.flan.dao.Coaching;
import com.telnonex.widget.ViewPicker;

import java.util.List;

public class CoachingHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    /**
     * Read once from analysis.coachingList in the constructor; if that field is later reassigned,
     * this holder keeps the old list.
     */
    private List<Coaching> coachings;

    private SleepAnalysis analysis;

    private ViewGroup container;

    public CoachingHolder(View itemView, SleepAnalysis analysis){
        super(itemView);
        this.coachings = analysis.coachingList;
        this.analysis = analysis;
        container = itemView.findViewById(AppResources.Ids.coaching_container);
    }

    public void bind(){
        // A null or empty list leaves the container untouched, and no tags are passed to the
        // analysis screen.
        if (coachings != null && coachings.size() > 0){
            // Debug builds pass challenge-stat as an extra tag ahead of the other three.
            if (!AppConfig.DEBUG){
                analysis.addHiddenTaggedViews(container, "stat", "aggregate-stat", "tip");
            }
            else {
                analysis.addHiddenTaggedViews(container,"challenge-stat", "stat", "aggregate-stat", "tip");
            }

            for(int index =0; index < coachings.size(); index++){
                addCoachingView(container, coachings.get(index));
            }
        }
    }

    private void addCoachingView(ViewGroup container, Coaching coaching){
        if(coaching == null){
            return;
        }

        // A coaching whose type matches no tagged view under the container is skipped without
        // error.
        View viewRoot = analysis.findViewByTag(container, coaching.getType());
        if(viewRoot == null){
            return;
        }

        // Inflated with no parent; it is attached to the slot further down, after the icon is
        // chosen.
        View view = View.inflate(analysis.requireActivity(), AppResources.Layouts.coaching_card, null);

        TextView tvTitle = (TextView)view.findViewById(AppResources.Ids.coaching_title);
        if(coaching.getTitle() != null) {
            tvTitle.setText(coaching.getTitle());
        }
        else{
            tvTitle.setVisibility(View.GONE);
        }
        TextView tvMessage = (TextView)view.findViewById(AppResources.Ids.coaching_message);
        tvMessage.setText(coaching.getBody());

        ViewPicker viewPicker = view.findViewById(AppResources.Ids.coaching_icon_picker);
        viewPicker.setVisibility(View.VISIBLE);
        // Unknown types fall back to the stat icon, the same one used by stat and challenge-stat.
        switch (coaching.getType()){
            case "tip":
                viewPicker.setDisplayViewId(AppResources.Ids.coaching_icon_tip);
                break;
            case "stat":
            case "challenge-stat":
                viewPicker.setDisplayViewId(AppResources.Ids.coaching_icon_stat);
                break;
            case "aggregate-stat":
                viewPicker.setDisplayViewId(AppResources.Ids.coaching_icon_aggregate_stat);
                break;
            default:
                viewPicker.setDisplayViewId(AppResources.Ids.coaching_icon_stat);
        }
        viewRoot.setVisibility(View.VISIBLE);

        ViewGroup childContainer = viewRoot.findViewById(AppResources.Ids.coaching_card_container);
        // Clearing first keeps one card per slot: if two coachings share a type and resolve to the
        // same slot, the later one replaces the earlier.
        childContainer.removeAllViews();
        childContainer.addView(view);

        view.findViewById(AppResources.Ids.coaching_dismiss).setVisibility(View.GONE);

        View btnMore = view.findViewById(AppResources.Ids.coaching_more);
        if(coaching.getUrl() != null && coaching.getUrl().length() > 0){
            btnMore.setVisibility(View.VISIBLE);
            btnMore.setClickable(true);
            btnMore.setOnClickListener(this);
            // The URL rides on the button's tag; onClick passes the button itself on, not the URL.
            btnMore.setTag(coaching.getUrl());
        }
        else{
            btnMore.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        analysis.onClick(view);
    }
}
