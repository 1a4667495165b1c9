package com.telnonex.applications.serenity.screens.analysis;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.telnonex.applications.serenity.screens.analysis.views.AnalysisChartsHolder;
import com.telnonex.applications.serenity.screens.analysis.views.AnalysisChartsView;
import com.telnonex.support.Logger;

/**
 *
 * Lets the charts holder run its first animation once, on the first change of the charts item.
 *
 */

public class AnalysisItemAnimator extends DefaultItemAnimator {

    /**
     * Set once the first change of the charts item has been handled.
     */
    private boolean firstAnimationDone;
    private Logger logger = Logger.forClass(getClass());

    /**
     * Starts the charts holder's first animation once per animator instance, on the first change
     * whose new holder has m() equal to 0. The flag is set even when the holder is neither chart
     * type, so a later change never retries. Returning false means no change animation is queued,
     * so the change is reported finished at once, which lets the holder be recycled again.
     */
    @Override
    public synchronized boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, RecyclerView.ItemAnimator.ItemHolderInfo preLayoutInfo, RecyclerView.ItemAnimator.ItemHolderInfo postLayoutInfo) {
        if ((newHolder.getItemViewType() == 0) && !firstAnimationDone) {
            if (newHolder instanceof AnalysisChartsView) {
                AnalysisChartsView daysHolder = (AnalysisChartsView) newHolder;
                daysHolder.runFirstAnimation();

            } else if (newHolder instanceof AnalysisChartsHolder) {
                AnalysisChartsHolder rangeHolder = (AnalysisChartsHolder) newHolder;
                rangeHolder.runFirstAnimation();
            }
            firstAnimationDone = true;
        }
        dispatchAnimationFinished(newHolder);
        return false;
    }

    @Override
    public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
        return true;
    }

}
