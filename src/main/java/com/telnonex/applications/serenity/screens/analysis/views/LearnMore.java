/*
 * Screen fragment that shows a text resource passed in its arguments under "learnMoreID". It also
 * reads the "titleresource" argument and returns it from getInitialIndex.
 */
package com.telnonex.applications.serenity.screens.analysis.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.screens.ScreenFragment;

public class LearnMore extends ScreenFragment {

    private TextView learnMoreText;
    private int titleResId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateScreen(inflater, container, AppResources.Layouts.learnMore);
        learnMoreText = (TextView) view.findViewById(AppResources.Ids.learnMoreText);
        // getArguments() must be non-null here. If a key is missing, Bundle.getInt returns 0.
        learnMoreText.setText(getArguments().getInt("learnMoreID"));
        titleResId = getArguments().getInt("titleresource");
        return view;
    }

    /**
     * Returns 0 until onCreateView has run and stored the title argument.
     */
    @Override
    protected int getInitialIndex() {
        return titleResId;
    }
}
