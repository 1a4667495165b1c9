/*
 * Shows one night's breathing anomaly index as a value, a trend icon compared with a baseline
 * record, a good/poor proportion bar and a text band. Negative values show a status message
 * instead. All inputs are copied from the adapter when the holder is built, and bind() fills the
 * views from them. The help button opens a learn-more screen.
 */
package com.telnonex.applications.serenity.screens.analysis.views;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.SleepzApplication;
import com.telnonex.applications.serenity.chart.SleepStatUtils;
import com.telnonex.applications.serenity.screens.analysis.AnalysisAdapter;
import com.telnonex.applications.serenity.screens.analysis.SleepAnalysis;
import com.telnonex.smartbed.flan.dao.SleepData;
import com.telnonex.smartbed.flan.dao.SummaryPeriod;

public class SleepScoreHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private SummaryPeriod period;
    private SleepData sleepData;
    private SleepData previousSleepData;
    private Long timestamp;
    private int index;
    private View valueView;
    private View errorView;

    private SleepAnalysis analysis;

    private TextView errorText;
    private TextView scoreText;
    private ImageView scoreIcon;

    private TextView qualityText;

    private View goodBar;
    private View poorBar;

    private final int TYPE_VALUE = 0;
    private final int TYPE_ERROR = 1;
    private final int TYPE_LOADING = 2;
    private final int TYPE_EMPTY = 3;

    /**
     * Adapter fields are read once here, so later changes to the adapter do not reach this holder.
     */
    public SleepScoreHolder(View view, SleepAnalysis analysis_, AnalysisAdapter adapter_) {
        super(view);

        analysis = analysis_;
        period = adapter_.period;
        sleepData = adapter_.sleepData;
        previousSleepData = adapter_.baselineSleepData;
        timestamp = adapter_.timestamp;
        index = adapter_.slotCount;

        valueView = view.findViewById(AppResources.Ids.scoreValueGroup);
        errorView = view.findViewById(AppResources.Ids.scoreErrorGroup);
        errorText = (TextView) view.findViewById(AppResources.Ids.scoreErrorText);

        scoreText = (TextView) view.findViewById(AppResources.Ids.scoreValueText);
        scoreIcon = (ImageView) view.findViewById(AppResources.Ids.scoreTrendIcon);

        qualityText = (TextView) view.findViewById(AppResources.Ids.scoreQualityText);

        goodBar = view.findViewById(AppResources.Ids.scoreGoodBar);
        poorBar = view.findViewById(AppResources.Ids.scorePoorBar);

        View help = view.findViewById(AppResources.Ids.scoreHelpButton);
        help.setOnClickListener(this);
    }

    public void bind() {
        // Values of 0 and above are scores; negative values select the error view.
        double score = sleepData.getBreathingAnomalyIndex();

        if (score >= 0) {
            errorView.setVisibility(View.GONE);
            valueView.setVisibility(View.VISIBLE);

            int textPattern = AppResources.Strings.scoreFormat;
            String pattern = SleepzApplication.getInstance().getResources().getString(textPattern);
            // The same pattern string formats the text and is passed to diffColorDouble.
            scoreText.setText(String.format(pattern, score));

            if (previousSleepData != null) {
                Double previousScore = previousSleepData.getBreathingAnomalyIndex();

                if (previousScore != null) {
                    // A result of 0 leaves the icon as it was; any other result is used as an
                    // image resource.
                    int diff = SleepStatUtils.diffColorDouble(false, score, previousScore, pattern);

                    if (diff != 0) {
                        scoreIcon.setImageResource(diff);
                    }
                }
            }

            // The bar is split by layout weights: good is the score capped at 45, and poor is the
            // remainder raised by 17 percent. E.g. a score of 20 gives weights 20 and 29.25, and a
            // score of 60 gives 45 and 0, a full good bar.
            final double maxScore = 45;
            final double pad = 0.17;

            double good = (float) (score > maxScore ? maxScore : score);
            double poor = (float) (maxScore - good);
            poor = (float) (poor + (poor * pad));

            // A width of 0 with a weight makes the LinearLayout share its space in proportion to
            // good and poor.
            goodBar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, (float) good));
            poorBar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, (float) poor ));

            int resource = 0;
            // The bands are below 5, below 15, below 30, and 30 or more, e.g. 12 selects
            // scoreUnder15.
            if (score >= 0) {
                if (score < 5 ) {
                    resource = AppResources.Strings.scoreUnder5;
                }
                else if (score < 15) {
                    resource = AppResources.Strings.scoreUnder15;
                }
                else if (score < 30) {
                    resource = AppResources.Strings.scoreUnder30;
                }
                else {
                    resource = AppResources.Strings.scoreAbove30;
                }
            }
            qualityText.setText(SleepzApplication.getInstance().getResources().getString(resource));
        }
        else {
            // negative scores are status codes

            valueView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);

            int resource = AppResources.Strings.scoreUnavailable;

            // -102 maps to pending, -103 to calculating, and any other negative value to
            // unavailable. Matching uses exact equality.
            if (score == -102.0) {
                resource = AppResources.Strings.scorePending;
            }
            else if (score == -103.0) {
                resource = AppResources.Strings.scoreCalculating;
            }
            errorText.setText(resource);
        }
    }

    @Override
    public void onClick(View view) {

        // Forces portrait, then opens LearnMore with the title and body string resources passed in
        // the bundle.
        if (view.getId() == AppResources.Ids.scoreHelpButton) {
            analysis.getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Bundle bundle = new Bundle();
            bundle.putInt("titleresource", AppResources.Strings.scoreLearnMoreTitle);
            bundle.putInt("learnMoreID", AppResources.Strings.scoreLearnMoreText);
            analysis.openScreenWithArgs(new LearnMore(), bundle);
        }
    }

}
