/*
 * Bar data set over a SleepStageChart's bar entries that also holds per-stage drawables, two sets
 * of seven icons, scale ratios and a stroke width for drawing code. The stage drawables are
 * private and reached only through getStageDrawable, while the icon sets and ratios are public
 * fields filled by their setters. Every drawable stays null until its setter runs, and configure
 * sets bounds, colors and a transparent highlight.
 */
package com.telnonex.chart.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.telnonex.chart.data.entry.SleepEventType;
import com.telnonex.chart.data.entry.SleepStageChart;

public class StageDrawableDataSet extends SleepBarDataSet
{
  private SleepStageChart session;

  public int strokeWidth;

  public float highlightLineWidth;

  public float ratioX;
  public float ratioY;

  // main drawables
  private Drawable lightDrawable;
  private Drawable deepDrawable;
  private Drawable remDrawable;
  private Drawable awakeDrawable;
  private Drawable offBedDrawable;
  private Drawable defaultDrawable;
  private Drawable briefAwakeDrawable;

  // 7 drawable edges
  public Drawable offBedIcon;
  public Drawable sunriseIcon;
  public Drawable sunsetIcon;
  public Drawable centerDrawable;
  public Drawable manualTiltIcon;
  public Drawable autoTiltIcon;
  public Drawable autoMassageIcon;

  // 7 side drawables
  public Drawable offBedHighlightIcon;
  public Drawable sunriseHighlightIcon;
  public Drawable sunsetHighlightIcon;
  public Drawable alarmHighlightIcon;
  public Drawable manualTiltHighlightIcon;
  public Drawable autoTiltHighlightIcon;
  public Drawable autoMassageHighlightIcon;

  public StageDrawableDataSet(SleepStageChart session, String label)
  {
    // session must be non-null: its bar entries become this data set's values, and the same object
    // is kept for getSleepChart and isTracking.
    super(session.getBarEntries(), label);
    this.session = session;
  }

  public void configure(int[] sleepColors, int outlineColor, int defaultColor, float lowerLimit, float upperLimit)
  {
    super.setBounds(defaultColor, lowerLimit, upperLimit);
    setColors(sleepColors, outlineColor);

    setHighLightColor(Color.TRANSPARENT);
    setHighlightEnabled(true);
    setDrawValues(false);


  }

  public Drawable getStageDrawable(SleepEventType stage)
  {
    // Artifact types are checked first, so they get defaultDrawable whatever case they would match
    // below.
    if (SleepEventType.isArtifact(stage)) {
      return defaultDrawable;
    }
    switch (stage) {
      case OFF_BED:
        return offBedDrawable;
      case DEEP:
        return deepDrawable;
      case LIGHT:
        return lightDrawable;
      case REM:
        return remDrawable;
      case AWAKE:
        return awakeDrawable;
      case BRIEF_AWAKES:
        return briefAwakeDrawable;
    }
    // Any type that is neither an artifact nor one of the six cases gets null, as does any stage
    // whose drawable was never set.
    return null;
  }

  public boolean isTracking()
  {
    // Reports the chart's isOffBed value.
    return session.isOffBed();
  }

  public void setScale(float ratioX, float ratioY)
  {
    this.ratioX = ratioX;
    this.ratioY = ratioY;
  }

  public void setStrokeWidth(int strokeWidth)
  {
    this.strokeWidth = strokeWidth;
  }

  public void setStageDrawables(Drawable lightDrawable, Drawable deepDrawable, Drawable remDrawable, Drawable awakeDrawable, Drawable offBedDrawable, Drawable defaultDrawable, Drawable briefAwakeDrawable)
  {
    this.lightDrawable = lightDrawable;
    this.deepDrawable = deepDrawable;
    this.remDrawable = remDrawable;
    this.awakeDrawable = awakeDrawable;
    this.offBedDrawable = offBedDrawable;
    this.defaultDrawable = defaultDrawable;
    this.briefAwakeDrawable = briefAwakeDrawable;
  }

  public void setEdgeDrawables(Drawable topDrawable, Drawable endEdgeDrawable,
                               Drawable startEdgeDrawable, Drawable centerDrawable,
                               Drawable bottomDrawable, Drawable leftDrawable,
                               Drawable rightDrawable)
  {
    // Arguments are stored by position, not by their names: first to offBedIcon, second to
    // sunriseIcon, third to sunsetIcon, fourth to centerDrawable, fifth to manualTiltIcon, sixth
    // to autoTiltIcon and seventh to autoMassageIcon.
    this.offBedIcon = topDrawable;
    this.sunriseIcon = endEdgeDrawable;
    this.sunsetIcon = startEdgeDrawable;
    this.centerDrawable = centerDrawable;
    this.manualTiltIcon = bottomDrawable;
    this.autoTiltIcon = leftDrawable;
    this.autoMassageIcon = rightDrawable;
  }

  public void setSideDrawables(Drawable sleepStartDrawable, Drawable sleepEndDrawable,
                               Drawable sleepCenterDrawable, Drawable sleepTopDrawable,
                               Drawable sleepBottomDrawable, Drawable sleepLeftDrawable,
                               Drawable sleepRightDrawable)
  {
    // Also stored by position: first to offBedHighlightIcon, second to sunriseHighlightIcon, third
    // to sunsetHighlightIcon and fourth to alarmHighlightIcon, then the manual tilt, auto tilt and
    // auto massage highlights.
    this.offBedHighlightIcon = sleepStartDrawable;
    this.sunriseHighlightIcon = sleepEndDrawable;
    this.sunsetHighlightIcon = sleepCenterDrawable;
    this.alarmHighlightIcon = sleepTopDrawable;
    this.manualTiltHighlightIcon = sleepBottomDrawable;
    this.autoTiltHighlightIcon = sleepLeftDrawable;
    this.autoMassageHighlightIcon = sleepRightDrawable;
  }

  public int getGradientStartColor()
  {
    // startColor and endColor come from SleepBarDataSet's four-color setColors, not from
    // configure.
    return startColor;
  }

  public int getGradientEndColor()
  {
    return endColor;
  }

  public boolean isOffBedIconEnabled()
  {
    // True once setEdgeDrawables has stored a non-null first argument.
    return offBedIcon != null;
  }

  public SleepStageChart getSleepChart()
  {
    return session;
  }
}
