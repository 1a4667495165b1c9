/*
 * Shows a row with a title and an action button, and opens a screen chosen by the clicked item's
 * topic when the button is clicked. The holder shares the adapter's item list, so binding and
 * clicking look up the same entry by position. The click reads the position at click time, not the
 * one used when binding. Most topics open a web screen with a title resource and a URL from
 * ConfigManager, two open their own screens, and the sleep schedule topic passes two strings
 * without a title.
 */
package com.telnonex.applications.serenity.widgets.holder;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.screens.PremiumEmailReport;
import com.telnonex.applications.serenity.screens.ScreenFragment;
import com.telnonex.applications.serenity.screens.SurveyScreen;
import com.telnonex.applications.serenity.screens.Webview;

import java.util.ArrayList;

public class ActionHolder extends RecyclerView.ViewHolder implements
    View.OnClickListener {

  /**
   * Host screen that performs every navigation this row triggers.
   */
  private ScreenFragment mFragment;
  /**
   * Same list the adapter indexes, so positions from binding and clicking refer to the same
   * entries.
   */
  private ArrayList<Object> mItems;
  private TextView mTitleTextView;

  public ActionHolder(View itemView, ScreenFragment fragment, ArrayList<Object> items) {
    super(itemView);
    mFragment = fragment;
    mItems = items;
    mTitleTextView = (TextView) itemView.findViewById(AppResources.Ids.action_title);
    // This holder listens only on the action button, so a tap elsewhere on the row is not handled
    // here.
    View actionButton = itemView.findViewById(AppResources.Ids.action_button);
    actionButton.setOnClickListener(this);
    setIsRecyclable(true);
  }

  // Opens the help or detail screen that belongs to the clicked item's topic.
  @Override
  public void onClick(View view) {
    // NO_POSITION is returned while the holder is not bound to an adapter position, for example
    // during a removal, so such clicks are dropped instead of indexing the list with -1.
    int pos = getBindingAdapterPosition();
    if (pos != RecyclerView.NO_POSITION) {
      Object item = mItems.get(pos);
      // Entries of any other type are ignored, as are topics without a case below.
      if (item instanceof CategorizedItem) {
        final CategorizedItem.Topic topic = ((CategorizedItem)item).getTopic();
        switch (topic) {
          case COACHING:
            Bundle coachWebBundle = new Bundle();
            coachWebBundle.putInt("titleresource", AppResources.Strings.coaching_title);
            coachWebBundle.putStringArray("strings", new String[]{ConfigManager.getSleepCoachLearnMoreUrl()});
            mFragment.openScreenWithArgs(new Webview(), coachWebBundle);
            break;
          case BEDROOM_ENVIRONMENT:
            Bundle envWebBundle = new Bundle();
            envWebBundle.putInt("titleresource", AppResources.Strings.bedroom_environment_title);
            envWebBundle.putStringArray("strings", new String[]{ConfigManager.getBedroomEnvironmentLearnMoreUrl()});
            mFragment.openScreenWithArgs(new Webview(), envWebBundle);
            break;
          case TEMPERATURE:
          // These sensor topics open the same title and URL as BEDROOM_ENVIRONMENT.
          case HUMIDITY:
          case CO2:
          case CHEMICAL:
            Bundle environmentWebBundle = new Bundle();
            environmentWebBundle.putInt("titleresource", AppResources.Strings.bedroom_environment_title);
            environmentWebBundle.putStringArray("strings", new String[]{ConfigManager.getBedroomEnvironmentLearnMoreUrl()});
            mFragment.openScreenWithArgs(new Webview(), environmentWebBundle);
            break;
          case BEHAVIORAL_INSIGHTS:
            mFragment.openScreen(new SurveyScreen());
            break;
          case SLEEP_REPORT:
            mFragment.openScreen(new PremiumEmailReport());
            break;
          case SLEEP_SCHEDULE:
            // A remote goals help URL followed by a bundled FAQ page URL, passed without a title
            // resource.
            String[] strings = new String[]{
                ConfigManager.getSleepTrackerGoalsHelpUrl(),
                mFragment.getAssetUrl("sleeptracker-faq-export.html")};
            mFragment.openScreenWithStrings(new Webview(), strings);
            break;
          case SLEEP_METRICS:
            Bundle metricsWebBundle = new Bundle();
            metricsWebBundle.putInt("titleresource", AppResources.Strings.sleep_metrics_title);
            metricsWebBundle.putStringArray("strings", new String[]{ConfigManager.getSleepLearnMoreUrl()});
            mFragment.openScreenWithArgs(new Webview(), metricsWebBundle);
            return;
          case SLEEP_SCORE_ANALYSIS:
            Bundle sleepScoreBundle = new Bundle();
            sleepScoreBundle.putInt("titleresource", AppResources.Strings.sleep_score_title);
            sleepScoreBundle.putStringArray("strings", new String[]{ConfigManager.getSleepScoreHelpUrl()});
            mFragment.openScreenWithArgs(new Webview(), sleepScoreBundle);
        }
      }
    }

  }

  public void bindTitle(int position) {
    // Expects a CategorizedItem at the position; a null entry leaves the previous title on a
    // recycled view.
    Object item = mItems.get(position);
    if (item != null) {
      mTitleTextView.setText(((CategorizedItem)item).getTitle());
    }
  }

}
