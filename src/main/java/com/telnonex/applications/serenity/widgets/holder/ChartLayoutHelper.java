/*
 * Base ViewHolder with layout helpers for charts. One set of helpers computes a chart's pixel
 * height as a fraction of the screen or parent height plus the chart's current top and bottom
 * offsets. When an offset fraction is given, those helpers first overwrite the chart's top offset,
 * as a side effect. The other helper pads a placeholder so that a panel sits centred inside a
 * banded chart's plot area.
 */
package com.telnonex.applications.serenity.widgets.holder;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.AppUtils;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.chart.graphs.Banded;
import com.telnonex.chart.graphs.Cartesian;

public class ChartLayoutHelper extends RecyclerView.ViewHolder
{
    public ChartLayoutHelper(View view)
    {
        super(view);
    }


    // ---- MEASURE CHART HEIGHT


    @Deprecated
    public int measureChartHeight(Activity activity, Cartesian chart, float screenPercentHeight)
    {
        // Passing null keeps whatever top offset the chart already has.
        return measureChartHeight(activity, chart, screenPercentHeight, null);
    }


    @Deprecated
    protected int measureChartHeight(Activity activity, Cartesian chart, float screenPercentHeight, Float screenPercentOffsetTop)
    {
        float screenHeight = AppUtils.getScreenHeight(activity);

        if(screenPercentOffsetTop != null)
        {
            // The top offset is set before it is read below, so the returned height includes it;
            // for example, a screen height of 2000 and a fraction of 0.05 give 100 px.
            chart.setOffsetTopPx(screenPercentOffsetTop.floatValue() * screenHeight);
        }

        // Example: a top offset of 100, a 2000 px screen, a fraction of 0.4 and a bottom offset of
        // 50 give 100 + 800 + 50 = 950. The fraction is cast to int at the end.
        return (int)(chart.getOffsetTop() + (screenHeight * screenPercentHeight) + chart.getOffsetBottom());
    }


    public int measureChartHeight(float parentHeight, Cartesian chart, float chartHeightPercent)
    {
        return measureChartHeight(parentHeight, chart, chartHeightPercent, null);
    }



    protected int measureChartHeight(float parentHeight, Cartesian chart, float chartHeightPercent, Float parentHeightPercentOffsetTop)
    {
        if(parentHeightPercentOffsetTop != null)
        {
            // Same rule as the screen-based version, but relative to the given parent height; for
            // example, a parent of 1200 and 0.1 set the top offset to 120 px.
            chart.setOffsetTopPx(parentHeight * parentHeightPercentOffsetTop);
        }

        return (int)(chart.getOffsetTop() + (parentHeight * chartHeightPercent) + chart.getOffsetBottom());
    }


    protected void applyBandPadding(ScreenFragment fragment,
                                    View panelView,
                                    View placeholder,
                                    Banded chart,
                                    int chartHeight)
    {
        int top = (int)chart.getOffsetTop();
        int right = (int)chart.getOffsetRight();
        int left = (int)chart.getOffsetLeft();

        // center the panel vertically within the plot area
        top += (int)(chartHeight - top - chart.getOffsetBottom()) / 2;
        // Example: a chart height of 950, a top offset of 100 and a bottom offset of 50 leave an
        // 800 px plot, so top becomes 100 + 400 = 500. A panel 120 px high then moves it to 440.
        // This expects an explicit pixel height in the panel's layout params.
        top -= panelView.getLayoutParams().height / 2;

        int screenWidth = (int)AppUtils.getScreenWidth(fragment.getHostActivity());
        int placeHolderWidth = (screenWidth - left - right);
        // The inset is a resource fraction of the width between the side offsets; for example, a
        // 1080 px screen with offsets of 60 and 20 leaves 1000 px, so a fraction of 0.1 gives 100
        // px on each side.
        int inset = (int)(placeHolderWidth * fragment.getResources().getFraction(AppResources.Fractions.bandPanelInset, 1, 1));

        // Bottom padding is always 0; only the top padding positions the panel vertically.
        placeholder.setPadding(left + inset, top, inset + right, 0);
    }
}
