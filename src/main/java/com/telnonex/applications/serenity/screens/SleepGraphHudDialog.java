/*
 * Shows the sleep-graph help as a dismissible dialog of swipeable sleep-stage pages with a page
 * indicator, opening on the page for one chosen stage. init stores the screens and stage that
 * onCreateView later hands to SleepStageAdapter, so the values take effect only if set before the
 * view is built.
 */
package com.telnonex.applications.serenity.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.telnonex.applications.serenity.R;
import com.telnonex.applications.serenity.widgets.airquality.SleepStageAdapter;
import com.telnonex.chart.data.entry.SleepEventType;
import com.telnonex.widget.PageIndicatorView;

public class SleepGraphHudDialog extends DialogFragment {

    private ScreenFragment screens;
    private SleepEventType chartRange;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_intro_pager, null);
        ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
        PageIndicatorView indicator = (PageIndicatorView) view.findViewById(R.id.page_indicator);

        indicator.setViewPager(pager);

        SleepStageAdapter adapter = new SleepStageAdapter(screens, this);
        pager.setAdapter(adapter);
        // Passing false jumps straight to the chosen stage's page instead of animating from the
        // first page.
        pager.setCurrentItem(adapter.indexOfStage(chartRange), false);
        // Keeps up to 13 pages on each side of the current one alive, so swiping back and forth
        // does not rebuild them.
        pager.setOffscreenPageLimit(13);

        view.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return view;
    }

    /**
     * Does the same dismiss as the close button, for code that holds this dialog.
     */
    public void close() {
        dismiss();
    }

    public void init(ScreenFragment screens, SleepEventType chartRange) {
        this.screens = screens;
        this.chartRange = chartRange;
    }

}
