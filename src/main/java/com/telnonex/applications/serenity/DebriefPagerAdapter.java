package com.telnonex.applications.serenity;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.telnonex.actrack.Debrief;
import com.telnonex.actrack.QIconCache;
import com.telnonex.analytics.Analytics;
import com.telnonex.applications.serenity.widgets.holder.DebriefListHolder;
import com.telnonex.applications.serenity.widgets.holder.DebriefStepperHolder;
import com.telnonex.applications.serenity.widgets.holder.NoteInputHolder;
import com.telnonex.support.AppContext;
import com.telnonex.widget.PageIndicatorView;

import java.util.HashMap;

/**
 * One page per debrief question plus a final note page. The adapter is also the note field's
 * TextWatcher and writes typed text into the debrief.
 */
public class DebriefPagerAdapter
    extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    implements TextWatcher
{
    /**
     * Types start at 1, so the -1 returned for an unknown response type matches none of them.
     */
    private static final int VIEW_TYPE_MULTIPLE_CHOICE = 1;
    private static final int VIEW_TYPE_SLIDER = VIEW_TYPE_MULTIPLE_CHOICE + 1;
    private static final int VIEW_TYPE_NOTE = VIEW_TYPE_SLIDER + 1;

    /**
     * The view pager that this adapter is attached to.
     */
    private final ViewPager2 pager;

    /**
     * The debrief questions.
     */
    private final Debrief debrief;
    private final QIconCache<ImageView> iconCache;

    /**
     * @param debrief Debrief
     * @param indicator PageIndicatorView
     * @param pager ViewPager2
     * @param debriefCache QIconCache<ImageView>
     */
    public DebriefPagerAdapter(final Debrief debrief,
                               final PageIndicatorView indicator,
                               final ViewPager2 pager,
                               final QIconCache<ImageView> debriefCache)
    {
        super();

        this.debrief = debrief;
        this.iconCache = debriefCache;
        this.pager = pager;
        pager.setAdapter(this);
        // -1 is ViewPager2's default limit, which leaves page retention to RecyclerView.
        pager.setOffscreenPageLimit(-1);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position)
            {
                super.onPageSelected(position);
                currentPage = pager.getCurrentItem();
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
                super.onPageScrollStateChanged(state);
            }
        });
        // currentPage is still 0 here, so the indicator starts on the first page.
        indicator.attachToPager(pager, currentPage);
    }

    private int currentPage = 0;

    /**
     * Every position past the questions is the note page.
     */
    @Override
    public int getItemViewType(int position)
    {
        if (position < debrief.getQuestions().size())
        {
            final Debrief.DebriefQuestion question = debrief.getQuestions()
                                                            .get(position);
            switch (question.getResponseType())
            {
                case slider:
                    return VIEW_TYPE_SLIDER;
                case multiplechoice:
                    return VIEW_TYPE_MULTIPLE_CHOICE;
                default:
                    return -1;
            }
        }
        return VIEW_TYPE_NOTE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup,
                                                      final int viewType)
    {
        final LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
        final View view;
        switch (viewType)
        {
            // An unknown type falls through to the multiple-choice layout, but onBindViewHolder
            // binds nothing for it.
            default:
            case VIEW_TYPE_MULTIPLE_CHOICE:
                view = layoutInflater.inflate(AppResources.Layouts.debrief_multiple_choice_page,
                                              viewGroup,
                                              false);
                return new DebriefListHolder(view);
            case VIEW_TYPE_SLIDER:
                view = layoutInflater.inflate(AppResources.Layouts.debrief_slider_page,
                                              viewGroup,
                                              false);
                return new DebriefStepperHolder(view);
            case VIEW_TYPE_NOTE:
                view = layoutInflater.inflate(AppResources.Layouts.debrief_note_page,
                                              viewGroup,
                                              false);
                return new NoteInputHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
                                 int position)
    {
        switch (getItemViewType(position)) {
            case VIEW_TYPE_MULTIPLE_CHOICE:
                final Debrief.DebriefQuestion question = debrief.getQuestions().get(position);
                ((DebriefListHolder) holder).bindDebrief(question, iconCache);
                break;
            case VIEW_TYPE_SLIDER:
                Debrief.DebriefQuestion slider_question = debrief.getQuestions().get(position);
                ((DebriefStepperHolder) holder).bindDebrief(slider_question);
                break;
            case VIEW_TYPE_NOTE:
                ((NoteInputHolder) holder).bindInput(this);
                break;
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder)
    {
        // Only list holders have thumbnails to clear. A null holder is ignored.
        if (holder == null)
        {
            return;
        }
        if (holder instanceof DebriefListHolder)
        {
            ((DebriefListHolder) holder).clearThumbnails();
        }
    }

    @Override
    public int getItemCount()
    {
        // One extra item for the note page, so with no questions only the note page shows.
        return debrief.getQuestions().size() + 1;
    }

    /**
     * Advances to the next question in the pager, if any.
     */
    public final void advance()
    {
        advanceFrom(pager.getCurrentItem() + 1);
    }

    private void advanceFrom(int index)
    {
        // Skips questions whose condition is not met, checked against the full question list, and
        // may land on the note page. From the note page the index passes getItemCount and the
        // pager does not move.
        while (index < debrief.getQuestions().size()
                && ! debrief.getQuestions().get(index).getCondition().isSatisfiedBy(debrief.getQuestions()))
        {
            index++;
        }
        if (index < getItemCount())
        {
            setCurrentPage(index,
                           true);
        }
    }

    /**
     * Submits the debrief to the server unless neither a note nor any answer was given.
     *
     * @param recordingStartSecs the start time of the recording for which this debrief applies.
     * @param hadDisturbance selects the disturbance value of the logged analytics event.
     * @param closeActivity selects which analytics event is logged.
     * @return Returns true if the debrief was queued for upload.
     */
    public final boolean submitDebrief(final long recordingStartSecs,
                                      final boolean hadDisturbance,
                                      final boolean closeActivity)
    {
        int answered = 0;
        int totalQuestions = 0;
        // Starts as skipped when no note was typed. Any answered question clears it, so either a
        // note or a single answer triggers the upload.
        boolean skipped = CommonUtils.isBlank(debrief.getNote());
        final boolean hasNote = ! skipped;
        for (final Debrief.DebriefQuestion question : debrief.getQuestions())
        {
            ++totalQuestions;
            if (question.getSelectedResponse() != null)
            {
                ++answered;
                skipped = false;
            }
        }

        // Logged even when nothing gets uploaded.
        logDebriefEvent(hasNote,
                        hadDisturbance,
                        closeActivity,
                        answered,
                        totalQuestions);

        if (! skipped)
        {
            ServerSync.enqueueDebriefUpload(debrief,
                                            recordingStartSecs);
            return true;
        }

        return false;
    }

    private void logDebriefEvent(final boolean hasNote,
                                 final boolean hadDisturbance,
                                 final boolean closedActivity,
                                 final int answeredQuestions,
                                 final int totalQuestions)
    {
        // Truncated integer percent: 2 of 3 answered gives 66, and no questions gives 0 instead of
        // dividing by zero.
        final int percentAnswered = ((totalQuestions == 0) ? 0 : ((answeredQuestions * 100) / totalQuestions));

        final Context app = AppContext.getContext();

        final HashMap<String, String> extras = new HashMap<>();
        extras.put(app.getString(AppResources.Strings.debrief_event_percent_answered_key), String.valueOf(percentAnswered));
        extras.put(app.getString(AppResources.Strings.debrief_event_answered_count_key), String.valueOf(answeredQuestions));
        extras.put(app.getString(AppResources.Strings.debrief_event_fixed_key), app.getString(AppResources.Strings.debrief_event_fixed_value));
        extras.put(app.getString(AppResources.Strings.debrief_event_disturbance_key),
                   hadDisturbance ? app.getString(AppResources.Strings.debrief_event_disturbance_yes) : app.getString(AppResources.Strings.debrief_event_disturbance_no));
        extras.put(app.getString(AppResources.Strings.debrief_event_note_key),
                   hasNote ? app.getString(AppResources.Strings.debrief_event_note_yes) : app.getString(AppResources.Strings.debrief_event_note_no));
        // The label array needs 11 entries: 66 picks index 7 and 100 picks index 10.
        final String[] scaleLabels = app.getResources().getStringArray(AppResources.Arrays.debrief_answered_ranges);
        // Rounds the percentage up to the next tenth to pick the label.
        extras.put(app.getString(AppResources.Strings.debrief_event_answered_range_key), scaleLabels[(percentAnswered + 9) / 10]);

        Analytics.trackActivityWithData(app.getString(closedActivity ? AppResources.Strings.debrief_event_closed : AppResources.Strings.debrief_event_open),
                                        extras);
    }

    /**
     * Sets the current page and allows for the option to smoothly scroll to the selected item.
     *
     * @param index the page index to which we are going to set the current page.
     * @param smoothScroll flag if true, if we show the page with a smooth scrolling animation;
     *                     otherwise, jump right to the page.
     */
    public final void setCurrentPage(final int index,
                                     final boolean smoothScroll)
    {
        pager.setCurrentItem(index, smoothScroll);
    }

    /**
     * Callback that will be invoked when the notes field's text changes
     *
     * @param s the new text
     * @param start the index within s at which the edits have started
     * @param before is the number of characters which were previously at the start position
     *               that have been replaced.
     * @param count is the number of chars at the start position that are now new
     */
    @Override
    public void onTextChanged(final CharSequence s,
                              final int start,
                              final int before,
                              final int count)
    {
        // Just store the string as is.
        debrief.setNote(s.toString());
    }

    /**
     * Required by implementation of TextWatcher but not used
     *
     * @param editable the text to be analyzed
     */
    @Override
    public void afterTextChanged(final Editable editable)
    {
        // not used
    }

    /**
     * Required by implementation of TextWatcher but not used
     *
     * @param s the text that will be changed
     * @param start the starting index where aditions and deletions will start
     * @param count the number of characters at that index that currently exists
     * @param after the number of new characters that will replace those that currently exists
     */
    @Override
    public void beforeTextChanged(final CharSequence s,
                                  final int start,
                                  final int count,
                                  final int after)
    {
        // not used
    }

}
