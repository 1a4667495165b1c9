/*
 * Lets the user step through a question's responses one at a time with previous and next buttons.
 * Each click works from a position between -1, meaning no answer, and the last index. The starting
 * position comes from the selected response's getIndex on every click. When the new position is a
 * real index, the response there is stored with setUserResponse. The buttons are disabled when the
 * position reaches either end.
 */
package com.telnonex.applications.serenity.widgets.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnonex.actrack.Debrief;
import com.telnonex.applications.serenity.AppResources;

import java.util.List;

public class DebriefStepperHolder extends RecyclerView.ViewHolder
{
    private final TextView titleView;
    private final TextView selectedLabel;
    private final TextView placeholderLabel;
    private final View prevButton;
    private final View nextButton;


    public DebriefStepperHolder(View view)
    {
        super(view);

        titleView = (TextView)view.findViewById(AppResources.Ids.debriefQuestion);
        selectedLabel = (TextView)view.findViewById(AppResources.Ids.debriefSelected);
        placeholderLabel = (TextView)view.findViewById(AppResources.Ids.debriefPlaceholder);
        prevButton = view.findViewById(AppResources.Ids.debriefPrevious);
        nextButton = view.findViewById(AppResources.Ids.debriefNext);
    }


    public void bindDebrief(final Debrief.DebriefQuestion question)
    {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(question.getQuestionText());

        if(question.getSelectedResponse() != null)
        {
            selectedLabel.setVisibility(View.VISIBLE);
            placeholderLabel.setVisibility(View.GONE);
        }
        else
        {
            selectedLabel.setVisibility(View.GONE);
            placeholderLabel.setVisibility(View.VISIBLE);
        }

        final List<Debrief.DebriefResponse> responses = question.getResponses();
        // These defaults assume no selection; they are corrected at the end of bind when the
        // selected response is found in the list.
        prevButton.setEnabled(false);
        nextButton.setEnabled(true);

        View.OnClickListener listener = new View.OnClickListener()
        {
            // Set when stepping lands on -1, because nothing is written back to the question then
            // and it still holds its old selection. The next click therefore starts from -1
            // instead of from that stale selection.
            boolean reset;

            @Override
            public void onClick(View view)
            {
                Debrief.DebriefResponse response;
                int idx = -1;

                Debrief.DebriefResponse selectedResponse = question.getSelectedResponse();

                if(reset)
                {
                    reset = false;
                }
                else if(selectedResponse != null)
                {
                    // The position comes from the response's getIndex, while bind uses indexOf in
                    // the list, so the two must agree.
                    idx = selectedResponse.getIndex();
                }

                if(view.getId() == AppResources.Ids.debriefPrevious)
                {
                    nextButton.setEnabled(true);

                    // A getIndex below -1 falls to the else branch and is reset to -1.
                    if(idx >= -1)
                    {
                        if(idx > -1)
                        {
                            // Example: going back from index 0 gives -1, which disables previous,
                            // shows the placeholder and sets reset.
                            idx--;

                            if(idx == -1)
                            {
                                prevButton.setEnabled(false);
                            }
                        }
                    }
                    else
                    {
                        idx = -1;
                    }
                }
                else if(view.getId() == AppResources.Ids.debriefNext)
                {
                    prevButton.setEnabled(true);

                    if(idx >= -1)
                    {
                        // Example: with 3 responses, going forward from index 1 gives 2 and
                        // disables next. With an empty list the position stays at -1.
                        if(idx < (responses.size() - 1))
                        {
                            idx++;

                            if(idx == (responses.size() - 1))
                            {
                                nextButton.setEnabled(false);
                            }
                        }
                    }
                    else
                    {
                        idx = -1;
                    }
                }

                // At -1 the question's stored response is left unchanged; only the labels show
                // that nothing is selected.
                if(idx == -1)
                {
                    titleView.setText(question.getQuestionText());
                    selectedLabel.setVisibility(View.GONE);
                    placeholderLabel.setVisibility(View.VISIBLE);
                    reset = true;
                }
                else
                {
                    response = responses.get(idx);

                    titleView.setText(question.getQuestionText());
                    selectedLabel.setVisibility(View.VISIBLE);
                    placeholderLabel.setVisibility(View.GONE);
                    selectedLabel.setText(response.getText());
                    question.setUserResponse(response);
                }
            }
        };

        nextButton.setOnClickListener(listener);
        prevButton.setOnClickListener(listener);

        Debrief.DebriefResponse response = question.getSelectedResponse();

        if(response != null)
        {
            selectedLabel.setVisibility(View.VISIBLE);
            placeholderLabel.setVisibility(View.GONE);
            selectedLabel.setText(response.getText());

            // indexOf compares with equals; if the response is not found, the buttons keep their
            // defaults of previous disabled and next enabled.
            int idx = responses.indexOf(response);

            if(idx >= 0)
            {
                prevButton.setEnabled(idx > 0);
                nextButton.setEnabled(idx < (responses.size() - 1));
            }
        }
    }
}
