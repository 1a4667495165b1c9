/*
 * Animates a row of six stage indicators, each a label and an icon found by id under root, to mark
 * progress up to one position. refresh colors every stage before position and shows its icon. It
 * then picks the label and icon for position, starts the fade animation on that icon and colors
 * the label shortly after. The highlight color is read from the theme once, in the constructor.
 */
package com.telnonex.applications.serenity.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnonex.applications.serenity.AppResources;

//---------------------------------------------------------------------------
public class StageHighlighter {
  private Context          context;
  private View             root;
  private final int        position;
  private TextView         label;
  private ImageView        icon;
  private int              highlightColor;
  private Animation        fadeAnimation;

  //---------------------------------------------------------------------------
  public StageHighlighter(Context context, View root, int position) {
    this.context = context;
    this.root = root;
    this.position = position;

    int[] attrId = new int[] { AppResources.Attrs.highlight_color };
    TypedArray ats = context.obtainStyledAttributes(attrId);
    // White is used when the theme doesn't define highlight_color.
    highlightColor = ats.getColor(0, Color.WHITE);
    ats.recycle();
  }

  //---------------------------------------------------------------------------
  public void refresh() {
    // Position 1 has no earlier stage, so the coloring step is skipped.
    if (position > 1) // highlight the prior ones
      applyColors();
    loadViews();
  }

  //---------------------------------------------------------------------------
  private void applyColors() {
    // The cases fall through from position - 1 down to 1, so position 4 enters at case 3 and
    // highlights stages 3, 2 and 1. Positions above 7 match no case and highlight nothing.
    switch (position - 1) {
      case 6:
        TextView tview = (TextView) root.findViewById(AppResources.Ids.stage_label_6);
        ImageView iview = (ImageView) root
            .findViewById(AppResources.Ids.stage_icon_6);
        tview.setTextColor(highlightColor);
        iview.setVisibility(View.VISIBLE);
      case 5:
        tview = (TextView) root.findViewById(AppResources.Ids.stage_label_5);
        iview = (ImageView) root.findViewById(AppResources.Ids.stage_icon_5);
        tview.setTextColor(highlightColor);
        iview.setVisibility(View.VISIBLE);
      case 4:
        tview = (TextView) root.findViewById(AppResources.Ids.stage_label_4);
        iview = (ImageView) root.findViewById(AppResources.Ids.stage_icon_4);
        tview.setTextColor(highlightColor);
        iview.setVisibility(View.VISIBLE);
      case 3:
        tview = (TextView) root.findViewById(AppResources.Ids.stage_label_3);
        iview = (ImageView) root.findViewById(AppResources.Ids.stage_icon_3);
        tview.setTextColor(highlightColor);
        iview.setVisibility(View.VISIBLE);
      case 2:
        tview = (TextView) root.findViewById(AppResources.Ids.stage_label_2);
        iview = (ImageView) root.findViewById(AppResources.Ids.stage_icon_2);
        tview.setTextColor(highlightColor);
        iview.setVisibility(View.VISIBLE);
      case 1:
        tview = (TextView) root.findViewById(AppResources.Ids.stage_label_1);
        iview = (ImageView) root.findViewById(AppResources.Ids.stage_icon_1);
        tview.setTextColor(highlightColor);
        iview.setVisibility(View.VISIBLE);
    }
  }

  //---------------------------------------------------------------------------
  private void loadViews() {
    // A new animation is loaded on each refresh, so the cancel methods act on the most recent one.
    fadeAnimation = AnimationUtils.loadAnimation(this.context,
        AppResources.Animations.stage_icon_anim);

    switch (position) {
      case 1:
        label = (TextView) root.findViewById(AppResources.Ids.stage_label_1);
        icon = (ImageView) root.findViewById(AppResources.Ids.stage_icon_1);
        break;
      case 2:
        label = (TextView) root.findViewById(AppResources.Ids.stage_label_2);
        icon = (ImageView) root.findViewById(AppResources.Ids.stage_icon_2);
        break;
      case 3:
        label = (TextView) root.findViewById(AppResources.Ids.stage_label_3);
        icon = (ImageView) root.findViewById(AppResources.Ids.stage_icon_3);
        break;
      case 4:
        label = (TextView) root.findViewById(AppResources.Ids.stage_label_4);
        icon = (ImageView) root.findViewById(AppResources.Ids.stage_icon_4);
        break;
      case 5:
        label = (TextView) root.findViewById(AppResources.Ids.stage_label_5);
        icon = (ImageView) root.findViewById(AppResources.Ids.stage_icon_5);
        break;
      case 6:
        label = (TextView) root.findViewById(AppResources.Ids.stage_label_6);
        icon = (ImageView) root.findViewById(AppResources.Ids.stage_icon_6);
        break;
      // Positions outside 1 to 6 use stage 1. With position 7, for example, all six earlier stages
      // are highlighted, yet stage 1 is the one animated.
      default:
        // fall back to the first position
        label = (TextView) root.findViewById(AppResources.Ids.stage_label_1);
        icon = (ImageView) root.findViewById(AppResources.Ids.stage_icon_1);
        break;
    }

    showIcon();
  }

  //---------------------------------------------------------------------------
  public void cancelAnimation() {
    // Cancelling stops only the fade; a label color change already posted by showIcon still runs.
    if (fadeAnimation != null)
      fadeAnimation.cancel();
  }

  //---------------------------------------------------------------------------
  public void cancelPendingAnimation() {
    if (fadeAnimation != null) {
      fadeAnimation.cancel();
    }
  }

  //---------------------------------------------------------------------------
  public void showIcon() {
    // new Handler() binds to the calling thread's Looper, so this must run on a thread that has
    // one, normally the main thread. The label is colored 111 ms after the icon is shown.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        if (label != null)
          label.setTextColor(highlightColor);
      }
    }, 111);
    // When called before loadViews, icon and label are still null, so nothing is shown.
    if (icon != null) {
      icon.setVisibility(View.VISIBLE);
      icon.startAnimation(fadeAnimation);
    }
  }
}
