/*
 * Binds a debrief question to a fixed pool of child views inside a container. Each bind shows one
 * child per response, tags each child with its response, and marks the currently selected one. The
 * rest of the pool is hidden. A shared click listener keeps at most one check mark visible,
 * updates the selected and placeholder labels, and writes the choice, or null, back to the
 * question. Icons are loaded lazily from a layout-change listener once the item has a nonzero
 * width. clearThumbnails drops the tags and drawables, so that listener finds nothing left to
 * load.
 */
package com.telnonex.applications.serenity.widgets.holder;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnonex.actrack.Debrief;
import com.telnonex.actrack.QIconCache;
import com.telnonex.applications.serenity.AppResources;

public class DebriefListHolder extends RecyclerView.ViewHolder
{
    private final TextView titleView;
    private final TextView selectedLabel;
    private final TextView placeholderLabel;
    private final ViewGroup itemsContainer;
    /**
     * Kept so the next bind can remove it; otherwise every rebind of a recycled item would add
     * another listener to the same view.
     */
    private View.OnLayoutChangeListener layoutListener;


    public DebriefListHolder(View view)
    {
        super(view);

        titleView = (TextView)view.findViewById(AppResources.Ids.debriefQuestion);
        selectedLabel = (TextView)view.findViewById(AppResources.Ids.debriefSelected);
        placeholderLabel = (TextView)view.findViewById(AppResources.Ids.debriefPlaceholder);
        itemsContainer = (ViewGroup)view.findViewById(AppResources.Ids.debriefResponses);
    }


    public void bindDebrief(final Debrief.DebriefQuestion question,
                            QIconCache cache)
    {
        titleView.setText(question.getQuestionText());

        if(layoutListener != null)
        {
            this.itemView.removeOnLayoutChangeListener(layoutListener);
        }

        layoutListener = new View.OnLayoutChangeListener()
        {
            @Override
            public void onLayoutChange(View view, int l, int t, int r, int b, final int oldL, int oldT, int oldR, int oldB)
            {
                // Icons are only requested once the item has been laid out with a positive width,
                // which gives the views a real size to load into.
                if((r - l) > 0)
                {
                    // Walks the children in order and stops at the first one that is not visible,
                    // already has a drawable, or has no tag. Because bind makes the leading
                    // children the visible ones, only a leading run of responses is loaded.
                    for(int i = 0; i < itemsContainer.getChildCount(); i++)
                    {
                        View child = itemsContainer.getChildAt(i);

                        if(child.getVisibility() == View.VISIBLE)
                        {
                            ImageView iv = (ImageView)child.findViewById(AppResources.Ids.debriefResponseIcon);

                            if(iv.getDrawable() == null &&
                               child.getTag() != null)
                            {
                                Resources res = child.getContext().getResources();
                                int imageSize = res.getDimensionPixelSize(AppResources.Dimens.debriefIconSize);
                                int cornerRadius = res.getDimensionPixelSize(AppResources.Dimens.debriefIconRadius);
                                Debrief.DebriefResponse response = (Debrief.DebriefResponse)child.getTag();

                                // With a null cache no icon is requested, but the loop still moves
                                // on to the next child.
                                if(cache != null)
                                {
                                    cache.loadIcon(response.getIcon(), imageSize, cornerRadius, iv);
                                }
                            }
                            else
                            {
                                break;
                            }
                        }
                        else
                        {
                            break;
                        }
                    }
                }
            }
        };
        this.itemView.addOnLayoutChangeListener(layoutListener);

        // Sets the labels to match the question's current selection before any tap happens.
        if(question.getSelectedResponse() != null)
        {
            selectedLabel.setText(question.getSelectedResponse().getText());
            selectedLabel.setVisibility(View.VISIBLE);
            placeholderLabel.setVisibility(View.GONE);
        }
        else
        {
            selectedLabel.setVisibility(View.GONE);
            placeholderLabel.setVisibility(View.VISIBLE);
        }

        // A single listener is shared by all children; the view it receives is the child that was
        // tapped.
        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                View child;
                ImageView cb;
                boolean selection = true;

                for(int i = 0; i < itemsContainer.getChildCount(); i++)
                {
                    child = itemsContainer.getChildAt(i);
                    cb = (ImageView)child.findViewById(AppResources.Ids.debriefResponseCheck);

                    // Tapping a child whose check is already visible unchecks it and turns this
                    // into a deselection; every other child's check is always hidden.
                    if(child == view)
                    {
                        if(cb.getVisibility() == View.VISIBLE)
                        {
                            cb.setVisibility(View.INVISIBLE);
                            selection = false;
                        }
                        else
                        {
                            cb.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        cb.setVisibility(View.INVISIBLE);
                    }
                }

                // Example: with A checked, tapping B hides A's check, shows B's, and stores B.
                // Tapping B again hides its check and stores null.
                if(selection)
                {
                    Debrief.DebriefResponse response = (Debrief.DebriefResponse)view.getTag();

                    selectedLabel.setVisibility(View.VISIBLE);
                    placeholderLabel.setVisibility(View.GONE);
                    selectedLabel.setText(response.getText());
                    question.setUserResponse(response);
                }
                else
                {
                    titleView.setText(question.getQuestionText());
                    selectedLabel.setVisibility(View.GONE);
                    placeholderLabel.setVisibility(View.VISIBLE);
                    question.setUserResponse(null);
                }
            }
        };

        for(int i = 0; i < itemsContainer.getChildCount(); i++)
        {
            View child = itemsContainer.getChildAt(i);

            // Children beyond the number of responses are hidden, while responses beyond the
            // number of children are never shown.
            if(i < question.getResponses().size())
            {
                Debrief.DebriefResponse response = question.getResponses().get(i);

                child.setTag(response);

                ImageView iv = (ImageView)child.findViewById(AppResources.Ids.debriefResponseIcon);
                ImageView cb = (ImageView)child.findViewById(AppResources.Ids.debriefResponseCheck);
                TextView label = (TextView)child.findViewById(AppResources.Ids.debriefResponseLabel);

                // The old icon is cleared so the layout listener loads the icon for the newly
                // tagged response.
                iv.setImageDrawable(null);
                // This is an identity comparison, so the selected response must be the same object
                // that appears in the responses list.
                cb.setVisibility(question.getSelectedResponse() == response ? View.VISIBLE : View.INVISIBLE);
                label.setText(response.getShortText());

                child.setVisibility(View.VISIBLE);
            }
            else
            {
                child.setVisibility(View.GONE);
            }

            // The listener is attached to hidden children as well as visible ones.
            child.setOnClickListener(listener);
        }
    }


    public void clearThumbnails()
    {
        View child;

        for(int i = 0; i < itemsContainer.getChildCount(); i++)
        {
            child = itemsContainer.getChildAt(i);
            // Clearing the tag makes the layout listener's tag check skip this child.
            child.setTag(null);

            // The icon is only looked up in children that are ViewGroups.
            if(child instanceof ViewGroup)
            {
                ((ImageView)child.findViewById(AppResources.Ids.debriefResponseIcon)).setImageDrawable(null);
            }
        }
    }
}
