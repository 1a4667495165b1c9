/*
 * Shows the debrief for one night's sleep data in one of three states, chosen by bindData. If the
 * data already has responses, it lists them with an optional note. Otherwise, if a latest debrief
 * question is stored in prefs, it builds a pager over it. It stores that adapter on the start
 * button's tag and the question on the submit button's tag, and onClick reads them back from
 * there. Submitting checks the network and the pager's answers, stores the debrief through
 * ServerSync, resets the local responses and rebinds. The currentPage field, updated by the pager
 * callback, lets a rebuilt pager return to the page the user was on.
 */
package com.telnonex.applications.serenity.screens.analysis.views;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.telnonex.actrack.Debrief;
import com.telnonex.actrack.QIconCache;
import com.telnonex.applications.serenity.ActivityBase;
import com.telnonex.applications.serenity.AppPrefs;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.DebriefPagerAdapter;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.NetworkMonitor;
import com.telnonex.applications.serenity.ServerSync;
import com.telnonex.applications.serenity.tasks.DeviceStatusTask;
import com.telnonex.applications.serenity.widgets.DebriefListView;
import com.telnonex.smartbed.flan.dao.DebriefResponses;
import com.telnonex.smartbed.flan.dao.SleepData;
import com.telnonex.smartbed.flan.dao.SleepRecording;
import com.telnonex.widget.PageIndicatorView;

import java.util.List;

public class DebriefHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final SleepData sleepData;
        private final ActivityBase activity;
        private final QIconCache<ImageView> imageCache;
        private final Handler handler;

        /**
         * Null until bindData finds a pending question; replaced with a new adapter on each such
         * bind.
         */
        private DebriefPagerAdapter pagerAdapter;

        private final View inputPanel;
        private final PageIndicatorView pageIndicator;
        private final ViewPager2 pager;

        private final View emptyState;
        private final View debriefContent;
        private final DebriefListView responsesList;
        private final View noResponsesView;
        private final TextView summaryText;
        private final View submitButton;
        private final View startButton;

        /**
         * Last page selected in the pager; kept across rebinds so a newly built adapter is moved
         * back to it through setCurrentPage.
         */
        private int currentPage;


    public DebriefHolder(View itemView, SleepData sleepData, QIconCache<ImageView> iconCache,
                         final ActivityBase activity, final Handler handler) {
        super(itemView);
        this.sleepData = sleepData;
        this.activity = activity;
        this.imageCache = iconCache;
        this.handler = handler;

        inputPanel = itemView.findViewById(AppResources.Ids.debrief_input_panel);
        pageIndicator = (PageIndicatorView) itemView.findViewById(AppResources.Ids.debrief_page_indicator);
        pager = (ViewPager2) itemView.findViewById(AppResources.Ids.debrief_pager);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentPage = position;
                // Page events can arrive before any adapter exists; currentPage is still recorded
                // above.
                if (pagerAdapter == null)
                    return;
                // The last page hides the start button and input panel; any earlier page shows
                // them and closes the soft keyboard. With 4 pages, positions 0 to 2 show them and
                // position 3 hides them.
                if (position == pagerAdapter.getItemCount() - 1) {
                    startButton.setVisibility(View.GONE);
                    inputPanel.setVisibility(View.GONE);
                }
                else if (position < pagerAdapter.getItemCount() - 1) {
                    startButton.setVisibility(View.VISIBLE);
                    inputPanel.setVisibility(View.VISIBLE);
                    // hide keyboard
                    InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(inputPanel.getWindowToken(), 0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

        });

        emptyState = itemView.findViewById(AppResources.Ids.debrief_questions);
        debriefContent = itemView.findViewById(AppResources.Ids.debrief_responses);
        responsesList = (DebriefListView) itemView.findViewById(AppResources.Ids.debrief_responses_list);
        noResponsesView = itemView.findViewById(AppResources.Ids.debrief_notes_layout);
        summaryText = (TextView) itemView.findViewById(AppResources.Ids.debrief_notes_text);
        submitButton = itemView.findViewById(AppResources.Ids.debrief_submit);
        // Listeners are attached only if ModeFlags.isAllowed() at construction time; otherwise
        // both buttons stay inert for this holder's life.
        if (ModeFlags.isAllowed()) {
            submitButton.setOnClickListener(this);
        }

        startButton = itemView.findViewById(AppResources.Ids.debrief_start);
        if (ModeFlags.isAllowed()) {
            startButton.setOnClickListener(this);
        }

    }

    public void bind(){
        bindData(sleepData);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == AppResources.Ids.debrief_submit) {
            if (NetworkMonitor.getInstance().isConnected()) {
                // This tag is set only in the bindData branch that also creates pagerAdapter, so a
                // non-null tag means the adapter used below exists.
                Debrief debrief = (Debrief) view.getTag();
                if (debrief != null) {
                    long sleepSummaryId = sleepData.getSource();
                    // The third argument is true only when the recording reason is 1. A false
                    // result means the pager reported unanswered questions, and the error dialog
                    // is shown instead of storing anything.
                    boolean allQuestionsAnswered = pagerAdapter.submitDebrief(sleepSummaryId, true, sleepData.getRecordingReason().intValue() == 1);
                    if (allQuestionsAnswered) {
                        ServerSync.storeDebrief(sleepData, debrief);
                        // After storing, the local responses are reset and the holder rebinds, so
                        // the visible state is chosen again from the updated sleepData.
                        sleepData.resetDebriefResponses();
                        bindData(sleepData);
                    }
                    else {
                        activity.getCurrentFragment().createDialogBuilder()
                                .setMessage(AppResources.Strings.debrief_min_rating_error)
                                .setNegativeButton(AppResources.Strings.action_ok, null)
                                .show();
                    }
                }
            } else {
                // Offline, nothing is validated or stored; only a dialog is shown.
                activity.getCurrentFragment().createDialogBuilder().setMessage(AppResources.Strings.no_network_error).setNegativeButton(AppResources.Strings.action_ok, null).show();
            }
        } else if (viewId == AppResources.Ids.debrief_start)
        {
            // The tag holds the adapter set by bindData.
            DebriefPagerAdapter adapter = (DebriefPagerAdapter) view.getTag();
            adapter.advance();
        } else {
            // Any other clicked view is handed to the current fragment.
            activity.getCurrentFragment().onClick(view);
        }
    }

    private void bindData(SleepData sleepData) {
        List<DebriefResponses> debriefResponsesList = sleepData.getDebriefResponses();
        if (debriefResponsesList != null && !debriefResponsesList.isEmpty()) {
            // Starts empty so the check below hides the note area when no response is marked as
            // notes; only the first notes response is used.
            String note = "";
            for (DebriefResponses debriefResponses : debriefResponsesList) {
                if (debriefResponses.isNotes()) {
                    note = debriefResponses.getNotes();
                    break;
                }
            }
            // With false, the question view is hidden and the responses view is shown.
            setResultsVisible(false);
            responsesList.setResponses(debriefResponsesList, imageCache);
            if (!note.isEmpty()) {
                summaryText.setText(note);
                noResponsesView.setVisibility(View.VISIBLE);
            } else {
                noResponsesView.setVisibility(View.GONE);
            }
        } else {
            Debrief question = AppPrefs.getLatestDebrief();
            // The survey-changed flag is cleared before the task starts, so later binds don't
            // start it again. This branch leaves the views' visibility as it was.
            if (question == null && AppPrefs.isSurveyChanged()) {
                AppPrefs.setSurveyChanged(false);
                new DeviceStatusTask(activity.getCurrentFragment(), sleepData.getSource(), handler).execute();
            }
            else if (question != null) {
                List<SleepRecording> sleepRecordings = sleepData.getRecordings();
                // With no recordings, the question keeps whatever recording id it already had.
                if (!sleepRecordings.isEmpty()) {
                    // The first recording's source is the recording id the answers belong to.
                    question.setSleepRecordingId(sleepRecordings.get(0).getSource());
                }
                question.setSleepRecordingsSummaryId(sleepData.getSource());
                pagerAdapter = new DebriefPagerAdapter(question, pageIndicator, pager, imageCache) {
                };
                // These tags carry the adapter and question to onClick, which reads them back from
                // the clicked view.
                startButton.setTag(pagerAdapter);
                submitButton.setTag(question);
                pagerAdapter.setCurrentPage(currentPage, false);
                // With true, the question view is shown and the responses view hidden.
                setResultsVisible(true);
            } else {
                showEmptyState();
            }
        }
    }

    /**
     * visible drives emptyState and its inverse drives debriefContent, so exactly one of the two
     * is shown.
     */
    private void setResultsVisible(boolean visible) {
        setEmptyVisible(visible);
        setContentVisible(!visible);
    }

    /**
     * Hides both views, unlike setResultsVisible, which always shows one of them.
     */
    private void showEmptyState() {
        setContentVisible(false);
        setEmptyVisible(false);
    }

    private void setContentVisible(boolean visible) {
        debriefContent.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setEmptyVisible(boolean visible) {
        emptyState.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


}
