/*
 * Shows a swipeable tutorial dialog built from the tabs table, with a page indicator and a close
 * button. bindTabs wires up any freshly inflated copy of the layout. onCreateView uses it for the
 * first view. onConfigurationChanged inflates the layout again for the new configuration, binds
 * that copy with bindTabs, keeps the current page and swaps the new content into the existing root
 * view. Both paths pass host to the adapter.
 */
package com.telnonex.applications.serenity.screens;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.widgets.airquality.TutorialPagerAdapter;
import com.telnonex.widget.PageIndicatorView;

/**
 * Tutorial pager built from the tabs table. setParentScreen must be called before the view is created,
 * since the adapter receives host.
 */
public class DialogTips extends DialogFragment {

    private ScreenFragment host;
    /**
     * Each row pairs a drawable resource with a string resource for one page. The final row holds
     * two zeros, and the whole table, that row included, goes to TutorialPagerAdapter unchanged.
     */
    private int [][]tabs = {
            {AppResources.DrawableRes.tabs_first_image, AppResources.Strings.tabs_first_text},
            {AppResources.DrawableRes.tabs_second_image, AppResources.Strings.tabs_second_text},
            {AppResources.DrawableRes.tabs_third_image, AppResources.Strings.tabs_third_text},
            {AppResources.DrawableRes.tabs_fourth_image, AppResources.Strings.tabs_fourth_text},
            {AppResources.DrawableRes.tabs_fifth_image, AppResources.Strings.tabs_fifth_text},
            {0, 0}
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = View.inflate(getActivity(), AppResources.Layouts.tabs_dialog, null);
        bindTabs(v);
        return v;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Inflates again instead of reusing the old view, so the layout and its resources resolve
        // for the new configuration, such as a new orientation.
        LayoutInflater inflator = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(AppResources.Layouts.tabs_dialog, null);
        ViewPager view = bindTabs(v);
        // The page position is read from the old pager before its view is removed. This way the
        // user stays on the same tutorial page after a rotation.
        ViewPager oldView = (ViewPager) getView().findViewById(AppResources.Ids.tabs_view_pager);
        view.setCurrentItem(oldView.getCurrentItem());

        // Only the children are replaced, so getView keeps returning the same root. This requires
        // the root of tabs_dialog to be a ViewGroup.
        ViewGroup parent = (ViewGroup) getView();
        parent.removeAllViews();
        parent.addView(v);
    }

    /** Fills a freshly inflated tabs view: pager with its indicator and pages, close button. */
    private ViewPager bindTabs(View v) {
        ViewPager view = (ViewPager)v.findViewById(AppResources.Ids.tabs_view_pager);
        PageIndicatorView indicator = (PageIndicatorView)v.findViewById(AppResources.Ids.tabs_page_indicator);

        indicator.setViewPager(view);
        TutorialPagerAdapter adapter = new TutorialPagerAdapter(host, this, tabs);
        // Sets the offscreen limit to the page count, so every tutorial page stays built while
        // swiping.
        view.setOffscreenPageLimit(adapter.getCount());
        view.setAdapter(adapter);
        v.findViewById(AppResources.Ids.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    /**
     * Only stores the reference. It takes effect the next time bindTabs builds an adapter.
     */
    public void setParentScreen(ScreenFragment host) {
        this.host = host;
    }
}
