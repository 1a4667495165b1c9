/*
 * Vertical list that shows one row per debrief response, skipping responses for which isNotes() is
 * true. setResponses rebuilds the rows on each call, and each row fills its label from the
 * response and asks the icon cache for the icon of the response type once its ImageView has a
 * laid-out size.
 */
package com.telnonex.applications.serenity.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnonex.actrack.QIconCache;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.smartbed.flan.dao.DebriefResponses;

import java.util.ArrayList;
import java.util.List;

public class DebriefListView extends LinearLayout {

    /**
     * Holds the list object passed to setResponses, not a copy.
     */
    List<DebriefResponses> responses = new ArrayList<DebriefResponses>();
    /**
     * Set by every constructor and used to create rows.
     */
    Context context;

    public DebriefListView(Context context) {
        super(context);
        this.setContext(context);
    }

    public DebriefListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setContext(context);
    }

    public DebriefListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setContext(context);
    }

    public void setResponses(List<DebriefResponses> responses, final QIconCache<ImageView> iconCache){
        this.responses = responses;

        // Old rows are removed so each call replaces the whole list.
        if(getChildCount() != 0) {
            removeAllViews(); // we need to redo this view
        }

        for(final DebriefResponses response : responses){
            // Responses for which isNotes() is true get no row.
            if( ! response.isNotes()) {
                DebriefListView.ResponseItemView itemView = new ResponseItemView(context);
                itemView.bind(response, iconCache);
                addView(itemView);
            }
        }
    }

    private class ResponseItemView extends LinearLayout {

        TextView label;
        ImageView icon;

        public ResponseItemView(Context context) {
            super(context);
            inflateViews(context);
        }


        public void inflateViews(Context context){
            View root = inflate(context, AppResources.Layouts.debrief_response_item, this);
            label    = (TextView) root.findViewById(AppResources.Ids.debrief_response_label);
            icon     = (ImageView) root.findViewById(AppResources.Ids.debrief_response_icon);
        }


        public void bind(final DebriefResponses response, final QIconCache<ImageView> iconCache) {
            // Label text comes from getNotes().
            label.setText(response.getNotes());

            // The icon size is not known until layout, so loading waits for a layout pass; the
            // listener stays attached, so each later layout with a positive width loads the icon
            // again at the new size.
            icon.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int width  = right  - left;
                    int height = bottom - top;

                    // A zero width means the icon is not laid out yet, so loading is skipped; the
                    // height is passed on unchecked.
                    if(width > 0){
                        iconCache.loadIcon(response.getType(), width, height, icon);
                    }
                }
            });
        }
    }

    private void setContext(Context c){
        context = c;
    }

}
