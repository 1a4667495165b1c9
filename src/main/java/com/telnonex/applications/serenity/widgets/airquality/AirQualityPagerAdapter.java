/*
 * Builds the pages of an air-quality pager: one page per sensor, in the order chemical, CO2,
 * humidity and temperature, where each page shows either that sensor's reading on a banded scale
 * or a footer with a settings link. instantiateItem picks the page kind from the constructor's
 * show flags. createDataView fills the texts and sizes the scale's bands from layout weights. It
 * also registers global-layout listeners: one converts the reading into pixel positions through
 * updateIndicatorPosition, and the next moves the bubble, arrow, markers and scale end to those
 * positions once the scale has a width. The position fields, currentValue and currentMetric are
 * shared by all pages and are rewritten by whichever page's listener runs. onClick serves both the
 * data pages' learn-more link and the footer's settings link, and each of them dismisses the
 * dialog.
 */
package com.telnonex.applications.serenity.widgets.airquality;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.telnonex.applications.serenity.ActivityBase;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.ConfigManager;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.chart.EnvironmentalRatings;
import com.telnonex.applications.serenity.screens.AirQualityCurrent;
import com.telnonex.applications.serenity.screens.AirQualityDialog;
import com.telnonex.applications.serenity.screens.Webview;
import com.telnonex.widget.UnderlineTextView;

/**
 * Serves as its own click listener, so the link on every page, data or footer, reports to the
 * single onClick below.
 */
public class AirQualityPagerAdapter extends PagerAdapter implements View.OnClickListener {
    private Resources resources;
    private ActivityBase activity;
    /**
     * Only used when the footer's settings link is clicked, to open support after the dialog
     * closes.
     */
    private AirQualityCurrent screen;
    /**
     * Closed by dismissDialog before either link opens a new screen.
     */
    private AirQualityDialog actions;

    /**
     * When set, the matching position shows the footer page instead of that sensor's reading.
     */
    private boolean showChemicalPage = false;
    private boolean showCo2Page = false;
    private boolean showHumidityPage = false;
    private boolean showTemperaturePage = false;

    /**
     * Chooses the Celsius reading, scale, subtitle and unit for the temperature page; when false
     * the Fahrenheit ones are used.
     */
    private boolean celsius;

    /**
     * Readings for each page; a reading equal to Integer.MIN_VALUE hides the bubble, arrow and
     * indicator on its page.
     */
    private int chemicalValue;
    private int co2Value;
    private int humidityValue;
    private int fahrenheitValue;
    private int celsiusValue;

    /**
     * Pixel x positions of the band start and end on the scale, in the scale's own width; written
     * by updateIndicatorPosition and read by the placement listener.
     */
    private float leftMarkerX;
    private float rightMarkerX;
    /**
     * Set by the per-metric layout listener so the placement listener can compare currentValue
     * with that metric's min and max.
     */
    private EnvironmentalRatings.SensorType currentMetric;
    /**
     * Last scale width passed to updateIndicatorPosition; the scale-end view is right-aligned to
     * it.
     */
    private float graphWidth;
    /**
     * Reassigned by each createDataView call, so the listeners of every page measure whichever
     * page was inflated last.
     */
    private LinearLayout scaleLayout;
    /**
     * Replaced with the observer of each newly inflated data page before its listeners are added.
     */
    private ViewTreeObserver treeObserver;
    /**
     * Pixel x of the reading on the scale, including the indicator offset dimension; starts at 0
     * until a layout pass computes it.
     */
    private float indicatorX = 0;
    /**
     * Integer.MIN_VALUE doubles as the marker for "no reading"; each data page overwrites it with
     * its own value.
     */
    private int currentValue = Integer.MIN_VALUE;

    /**
     * One row per pager position 0 to 3; column 1 is the subtitle shown on that page, with the
     * Celsius subtitle swapped in for the temperature row at display time.
     */
    private int[][] titleIds = {
            {AppResources.Ids.chemicalPage, AppResources.Strings.chemicalSubtitle},
            {AppResources.Ids.co2Page, AppResources.Strings.co2Subtitle},
            {AppResources.Ids.humidityPage, AppResources.Strings.humiditySubtitle},
            {AppResources.Ids.temperaturePage, AppResources.Strings.temperatureFahrenheitSubtitle},
    };

    /**
     * Only stores its arguments and reads the resources from the context; no views are built until
     * the pager asks for a page.
     */
    public AirQualityPagerAdapter(ActivityBase activityBase, Context context, AirQualityDialog act, AirQualityCurrent sc, boolean isCelsius, int chem, int co2, int humidity, int fahrenheit, int celsius, boolean showChem, boolean showCo2, boolean showHumidity, boolean showTemp) {
        activity = activityBase;
        actions = act;
        screen = sc;
        resources = context.getResources();
        this.celsius = isCelsius;
        this.chemicalValue = chem;
        this.co2Value = co2;
        this.humidityValue = humidity;
        this.fahrenheitValue = fahrenheit;
        this.celsiusValue = celsius;
        this.showChemicalPage = showChem;
        this.showCo2Page = showCo2;
        this.showHumidityPage = showHumidity;
        this.showTemperaturePage = showTemp;
    }

    @Override
    public int getCount() {
        // Four positions, one per titleIds row, and instantiateItem handles each of 0 to 3
        // explicitly.
        return titleIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page object is the page view itself, as returned by createDataView or
        // createFooterView, so identity is enough.
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Undoes the addView done when the page was built.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A set flag shows the footer page instead of the reading
        if (position == 0) {
            if (showChemicalPage) {
                return createFooterView(container, position);
            } else {
                return createDataView(container, position);
            }
        } else if (position == 1) {
            if (showCo2Page) {
                return createFooterView(container, position);
            } else {
                return createDataView(container, position);
            }
        } else if (position == 2) {
            if (showHumidityPage) {
                return createFooterView(container, position);
            } else {
                return createDataView(container, position);
            }
        } else if (position == 3) {
            if (showTemperaturePage) {
                return createFooterView(container, position);
            } else {
                return createDataView(container, position);
            }
        } else {
            // Any position outside 0 to 3 falls back to the footer page.
            return createFooterView(container, position);
        }
    }

    /**
     * Inflates one sensor page, fills its labels and band widths for the given position, adds it
     * to the container and returns it. Pixel placement waits for the global-layout listeners added
     * here, because widths are still zero until layout has run.
     */
    private View createDataView(final ViewGroup container, final int position) {
        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(AppResources.Layouts.airQualityPage, container, false);
        // Kept in a field so the switch below and the placement listener register on this page's
        // observer.
        treeObserver = view.getViewTreeObserver();

        final TextView header = (TextView) view.findViewById(AppResources.Ids.header);
        final TextView iqi = (TextView) view.findViewById(AppResources.Ids.subtitle);
        final ImageView icon = (ImageView) view.findViewById(AppResources.Ids.icon);
        final LinearLayout value = (LinearLayout) view.findViewById(AppResources.Ids.valueBubble);
        final TextView indicatorLabel = (TextView) view.findViewById(AppResources.Ids.indicatorLabel);
        final TextView indicatorUnit = (TextView) view.findViewById(AppResources.Ids.indicatorUnit);
        final TextView indicatorStatus = (TextView) view.findViewById(AppResources.Ids.indicatorStatus);
        final TextView indicatorSeparator = (TextView) view.findViewById(AppResources.Ids.indicatorSeparator);

        // These views are only forced visible when the secondary flag is set; otherwise they keep
        // the visibility the layout gives them.
        if (ModeFlags.getSecondaryFlag()) {
            indicatorUnit.setVisibility(View.VISIBLE);
            indicatorLabel.setVisibility(View.VISIBLE);
            indicatorSeparator.setVisibility(View.VISIBLE);
        }

        final View firstDividerBar = view.findViewById(AppResources.Ids.firstDividerBar);
        final View secondDividerBar = view.findViewById(AppResources.Ids.secondDividerBar);
        final View thirdDividerBar = view.findViewById(AppResources.Ids.thirdDividerBar);
        final View rankOne = view.findViewById(AppResources.Ids.rankOne);
        final View rankTwo = view.findViewById(AppResources.Ids.rankTwo);
        final View rankThree = view.findViewById(AppResources.Ids.rankThree);
        final View rightMarker = view.findViewById(AppResources.Ids.rightMarker);
        final View leftMarker = view.findViewById(AppResources.Ids.leftMarker);
        final View scaleEnd = view.findViewById(AppResources.Ids.scaleEnd);

        if (ModeFlags.getSecondaryFlag()) {
            leftMarker.setVisibility(View.VISIBLE);
            rightMarker.setVisibility(View.VISIBLE);
        }

        final ImageView arrow = (ImageView) view.findViewById(AppResources.Ids.arrow);
        // Stored in a field because the layout listeners read its width after this method has
        // returned.
        scaleLayout = (LinearLayout) view.findViewById(AppResources.Ids.scaleLayout);
        final TextView rankingValue = (TextView) view.findViewById(AppResources.Ids.rankingValue);
        final TextView maxValue = (TextView) view.findViewById(AppResources.Ids.maxValue);
        final TextView maxUnit = (TextView) view.findViewById(AppResources.Ids.maxUnit);
        final TextView minValue = (TextView) view.findViewById(AppResources.Ids.minValue);
        final TextView minUnit = (TextView) view.findViewById(AppResources.Ids.minUnit);
        final TextView qualityDescription = (TextView) view.findViewById(AppResources.Ids.qualityDescription);

        if (ModeFlags.getSecondaryFlag()) {
            minUnit.setVisibility(View.VISIBLE);
            maxValue.setVisibility(View.VISIBLE);
            minValue.setVisibility(View.VISIBLE);
            maxUnit.setVisibility(View.VISIBLE);
        }

        final View indicator = view.findViewById(AppResources.Ids.indicator);
        final UnderlineTextView learnMore = (UnderlineTextView) view.findViewById(AppResources.Ids.learnMore);
        // The learn-more link is routed to onClick, which tells it apart from the footer link by
        // view id.
        learnMore.setVisibility(View.VISIBLE);
        learnMore.setOnClickListener(this);

        // Java needs these defaults for definite assignment; each position 0 to 3 that reaches the
        // switch replaces all of them.
        int titleResource = 0;
        int imageResource = 0;
        String description = "";
        String rankingText = "";
        String indicatorText = "";
        String maxValueText = "";
        String minValueText = "";
        String maxUnitText = "";
        String indicatorUnitText = "";
        LinearLayout.LayoutParams topParams = null;
        LinearLayout.LayoutParams middleParams = null;
        LinearLayout.LayoutParams bottomParams = null;
        LinearLayout.LayoutParams firstDivParams = null;
        LinearLayout.LayoutParams secondDivParams = null;
        LinearLayout.LayoutParams thirdDivParams = null;

        // Placeholder rating so the variable is assigned on every path; each case below replaces
        // it with the rating of its own metric and reading.
        EnvironmentalRatings.Rating rating = EnvironmentalRatings.getRating(EnvironmentalRatings.SensorType.CHEMICAL, currentValue);
        switch (position) {
            case 0:
                // currentValue is set here for the texts and visibility check below, and again
                // inside the listener, because another page may have changed the shared field
                // before layout runs.
                currentValue = chemicalValue;
                rating = EnvironmentalRatings.getRating(EnvironmentalRatings.SensorType.CHEMICAL, currentValue);
                titleResource = AppResources.Strings.chemicalTitle;
                imageResource = AppResources.DrawableRes.chemicalIcon;
                // Runs on every global layout of this page and fills leftMarkerX, rightMarkerX,
                // graphWidth and indicatorX from the measured scale width. It is registered before
                // the placement listener further down, so on each pass the positions are computed
                // first and then used.
                treeObserver.addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                currentValue = chemicalValue;
                                currentMetric = EnvironmentalRatings.SensorType.CHEMICAL;
                                updateIndicatorPosition(EnvironmentalRatings.SensorType.CHEMICAL, scaleLayout.getWidth());
                            }
                        });
                // The maxValue label shows the band start and the minValue label shows the band
                // end, each as a plain number.
                maxValueText = String.valueOf(EnvironmentalRatings.getStartValue(EnvironmentalRatings.SensorType.CHEMICAL));
                minValueText = String.valueOf(EnvironmentalRatings.getEndValue(EnvironmentalRatings.SensorType.CHEMICAL));
                description = resources.getString(AppResources.Strings.chemicalDescription);
                rankingText = resources.getString(AppResources.Strings.chemicalRanking);
                indicatorText = String.valueOf(currentValue);
                maxUnitText = resources.getString(AppResources.Strings.chemicalUnit);
                indicatorUnitText = " " + resources.getString(AppResources.Strings.chemicalUnit);
                // Weights give each band a share of the scale proportional to its value range. For
                // example, with min 0, start 40, end 60 and max 100, the three bands get weights
                // 40, 20 and 40, which is 40%, 20% and 40% of the width.
                firstDivParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, EnvironmentalRatings.getStartValue(EnvironmentalRatings.SensorType.CHEMICAL) - EnvironmentalRatings.getMinValue(EnvironmentalRatings.SensorType.CHEMICAL));
                secondDivParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, EnvironmentalRatings.getEndValue(EnvironmentalRatings.SensorType.CHEMICAL) - EnvironmentalRatings.getStartValue(EnvironmentalRatings.SensorType.CHEMICAL));
                thirdDivParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, EnvironmentalRatings.getMaxValue(EnvironmentalRatings.SensorType.CHEMICAL) - EnvironmentalRatings.getEndValue(EnvironmentalRatings.SensorType.CHEMICAL));
                // The divider weights move 100 units from the middle to the top, so the first
                // divider sits 100 units further right than the first band edge while the total
                // still equals max minus min.
                topParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, EnvironmentalRatings.getStartValue(EnvironmentalRatings.SensorType.CHEMICAL) - EnvironmentalRatings.getMinValue(EnvironmentalRatings.SensorType.CHEMICAL) + 100);
                middleParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, EnvironmentalRatings.getEndValue(EnvironmentalRatings.SensorType.CHEMICAL) - EnvironmentalRatings.getStartValue(EnvironmentalRatings.SensorType.CHEMICAL) - 100);
                bottomParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, EnvironmentalRatings.getMaxValue(EnvironmentalRatings.SensorType.CHEMICAL) - EnvironmentalRatings.getEndValue(EnvironmentalRatings.SensorType.CHEMICAL));
                break;

            case 1:
                currentValue = co2Value;
                rating = EnvironmentalRatings.getRating(EnvironmentalRatings.SensorType.CO2, currentValue);
                titleResource = AppResources.Strings.co2Title;
                imageResource = AppResources.DrawableRes.co2Icon;
                // Colours the three bands from the sensor's top, middle and bottom colours.
                setBarColors(EnvironmentalRatings.SensorType.CO2, rankOne, rankTwo, rankThree);
                treeObserver.addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                currentValue = co2Value;
                                currentMetric = EnvironmentalRatings.SensorType.CO2;
                                updateIndicatorPosition(EnvironmentalRatings.SensorType.CO2, scaleLayout.getWidth());
                            }
                        });
                maxValueText = String.valueOf(EnvironmentalRatings.getStartValue(EnvironmentalRatings.SensorType.CO2));
                minValueText = String.valueOf(EnvironmentalRatings.getEndValue(EnvironmentalRatings.SensorType.CO2));
                description = resources.getString(AppResources.Strings.co2Description);
                rankingText = resources.getString(AppResources.Strings.co2Ranking);
                indicatorText = String.valueOf(currentValue);
                maxUnitText = resources.getString(AppResources.Strings.co2Unit);
                indicatorUnitText = " " + resources.getString(AppResources.Strings.co2Unit);
                // Unlike the chemical page, the first band here is weighted by the start value
                // alone, which measures it from zero instead of from the minimum.
                firstDivParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, EnvironmentalRatings.getStartValue(EnvironmentalRatings.SensorType.CO2));
                secondDivParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, EnvironmentalRatings.getEndValue(EnvironmentalRatings.SensorType.CO2) - EnvironmentalRatings.getStartValue(EnvironmentalRatings.SensorType.CO2));
                thirdDivParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, EnvironmentalRatings.getMaxValue(EnvironmentalRatings.SensorType.CO2) - EnvironmentalRatings.getEndValue(EnvironmentalRatings.SensorType.CO2));
                // For CO2 the divider weights equal the band weights, so the dividers line up with
                // the band edges.
                topParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, EnvironmentalRatings.getStartValue(EnvironmentalRatings.SensorType.CO2));
                middleParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, EnvironmentalRatings.getEndValue(EnvironmentalRatings.SensorType.CO2) - EnvironmentalRatings.getStartValue(EnvironmentalRatings.SensorType.CO2));
                bottomParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, EnvironmentalRatings.getMaxValue(EnvironmentalRatings.SensorType.CO2) - EnvironmentalRatings.getEndValue(EnvironmentalRatings.SensorType.CO2));
                break;

            case 2:
                currentValue = humidityValue;
                rating = EnvironmentalRatings.getRating(EnvironmentalRatings.SensorType.HUMIDITY, currentValue);
                titleResource = AppResources.Strings.humidityTitle;
                imageResource = AppResources.DrawableRes.humidityIcon;
                setBarColors(EnvironmentalRatings.SensorType.HUMIDITY, rankOne, rankTwo, rankThree);
                treeObserver.addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                currentValue = humidityValue;
                                currentMetric = EnvironmentalRatings.SensorType.HUMIDITY;
                                updateIndicatorPosition(EnvironmentalRatings.SensorType.HUMIDITY, scaleLayout.getWidth());
                            }
                        });
                // Humidity labels carry a percent sign and no separate unit, so maxUnitText is
                // left empty.
                maxValueText = String.valueOf(EnvironmentalRatings.getStartValue(EnvironmentalRatings.SensorType.HUMIDITY)) + "%";
                minValueText = String.valueOf(EnvironmentalRatings.getEndValue(EnvironmentalRatings.SensorType.HUMIDITY) + "%");
                description = resources.getString(AppResources.Strings.humidityDescription);
                rankingText = resources.getString(AppResources.Strings.humidityRanking);
                indicatorText = String.valueOf(currentValue);
                maxUnitText = "";
                indicatorUnitText = " %";
                firstDivParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, EnvironmentalRatings.getStartValue(EnvironmentalRatings.SensorType.HUMIDITY));
                secondDivParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, EnvironmentalRatings.getEndValue(EnvironmentalRatings.SensorType.HUMIDITY) - EnvironmentalRatings.getStartValue(EnvironmentalRatings.SensorType.HUMIDITY));
                thirdDivParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, EnvironmentalRatings.getMaxValue(EnvironmentalRatings.SensorType.HUMIDITY) - EnvironmentalRatings.getEndValue(EnvironmentalRatings.SensorType.HUMIDITY));
                topParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, EnvironmentalRatings.getStartValue(EnvironmentalRatings.SensorType.HUMIDITY));
                // The middle divider is 5 units narrower than the middle band while the other two
                // match, so the dividers together take 5 units less than the bands.
                middleParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, EnvironmentalRatings.getEndValue(EnvironmentalRatings.SensorType.HUMIDITY) - EnvironmentalRatings.getStartValue(EnvironmentalRatings.SensorType.HUMIDITY) - 5);
                bottomParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, EnvironmentalRatings.getMaxValue(EnvironmentalRatings.SensorType.HUMIDITY) - EnvironmentalRatings.getEndValue(EnvironmentalRatings.SensorType.HUMIDITY));
                break;

            case 3:
                titleResource = AppResources.Strings.temperatureTitle;
                imageResource = AppResources.DrawableRes.temperatureIcon;
                // The band colours come from the Celsius type for both units.
                setBarColors(EnvironmentalRatings.SensorType.TEMPERATURE_C, rankOne, rankTwo, rankThree);
                description = resources.getString(AppResources.Strings.temperatureDescription);
                rankingText = resources.getString(AppResources.Strings.temperatureRanking);
                // The Celsius and Fahrenheit branches differ in reading, rating type, listener,
                // labels and weights; both set indicatorText with a degree symbol and put the
                // letter in the unit.
                if (celsius) {
                    currentValue = celsiusValue;
                    rating = EnvironmentalRatings.getRating(EnvironmentalRatings.SensorType.TEMPERATURE_C, currentValue);
                    treeObserver.addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    currentValue = celsiusValue;
                                    currentMetric = EnvironmentalRatings.SensorType.TEMPERATURE_C;
                                    updateIndicatorPosition(EnvironmentalRatings.SensorType.TEMPERATURE_C, scaleLayout.getWidth());
                                }
                            });
                    // The label is built from the number, the degree symbol and "C"; for example,
                    // a start of 18 gives "18", then the degree symbol, then "C".
                    maxValueText = String.valueOf(EnvironmentalRatings.getStartValue(EnvironmentalRatings.SensorType.TEMPERATURE_C) + resources.getString(AppResources.Strings.degreeSymbol)) + "C";
                    minValueText = String.valueOf(EnvironmentalRatings.getEndValue(EnvironmentalRatings.SensorType.TEMPERATURE_C) + resources.getString(AppResources.Strings.degreeSymbol)) + "C";
                    indicatorText = String.valueOf(currentValue) + resources.getString(AppResources.Strings.degreeSymbol);
                    maxUnitText = "";
                    indicatorUnitText = "C";
                    firstDivParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, EnvironmentalRatings.getStartValue(EnvironmentalRatings.SensorType.TEMPERATURE_C));
                    secondDivParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, EnvironmentalRatings.getEndValue(EnvironmentalRatings.SensorType.TEMPERATURE_C) - EnvironmentalRatings.getStartValue(EnvironmentalRatings.SensorType.TEMPERATURE_C));
                    thirdDivParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, EnvironmentalRatings.getMaxValue(EnvironmentalRatings.SensorType.TEMPERATURE_C) - EnvironmentalRatings.getEndValue(EnvironmentalRatings.SensorType.TEMPERATURE_C));
                    topParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, EnvironmentalRatings.getStartValue(EnvironmentalRatings.SensorType.TEMPERATURE_C));
                    middleParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, EnvironmentalRatings.getEndValue(EnvironmentalRatings.SensorType.TEMPERATURE_C) - EnvironmentalRatings.getStartValue(EnvironmentalRatings.SensorType.TEMPERATURE_C));
                    bottomParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, EnvironmentalRatings.getMaxValue(EnvironmentalRatings.SensorType.TEMPERATURE_C) - EnvironmentalRatings.getEndValue(EnvironmentalRatings.SensorType.TEMPERATURE_C));
                } else {
                    currentValue = fahrenheitValue;
                    rating = EnvironmentalRatings.getRating(EnvironmentalRatings.SensorType.TEMPERATURE_F, currentValue);
                    treeObserver.addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    currentValue = fahrenheitValue;
                                    currentMetric = EnvironmentalRatings.SensorType.TEMPERATURE_F;
                                    updateIndicatorPosition(EnvironmentalRatings.SensorType.TEMPERATURE_F, scaleLayout.getWidth());
                                }
                            });
                    maxValueText = String.valueOf(EnvironmentalRatings.getStartValue(EnvironmentalRatings.SensorType.TEMPERATURE_F) + resources.getString(AppResources.Strings.degreeSymbol)) + "F";
                    minValueText = String.valueOf(EnvironmentalRatings.getEndValue(EnvironmentalRatings.SensorType.TEMPERATURE_F) + resources.getString(AppResources.Strings.degreeSymbol)) + "F";
                    indicatorText = String.valueOf(currentValue) + resources.getString(AppResources.Strings.degreeSymbol);
                    maxUnitText = "";
                    indicatorUnitText = "F";
                    // The Fahrenheit scale starts at 32, so the first band is weighted by the
                    // start value minus 32; with start 62 that weight is 30.
                    firstDivParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, EnvironmentalRatings.getStartValue(EnvironmentalRatings.SensorType.TEMPERATURE_F) - 32);
                    secondDivParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, EnvironmentalRatings.getEndValue(EnvironmentalRatings.SensorType.TEMPERATURE_F) - EnvironmentalRatings.getStartValue(EnvironmentalRatings.SensorType.TEMPERATURE_F));
                    thirdDivParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, EnvironmentalRatings.getMaxValue(EnvironmentalRatings.SensorType.TEMPERATURE_F) - EnvironmentalRatings.getEndValue(EnvironmentalRatings.SensorType.TEMPERATURE_F));
                    // The first divider is weighted 3 more and the middle one 3 less than the
                    // matching bands, which moves the first divider 3 degrees right while the
                    // total stays the same.
                    topParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, EnvironmentalRatings.getStartValue(EnvironmentalRatings.SensorType.TEMPERATURE_F) - 32 + 3);
                    middleParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, EnvironmentalRatings.getEndValue(EnvironmentalRatings.SensorType.TEMPERATURE_F) - EnvironmentalRatings.getStartValue(EnvironmentalRatings.SensorType.TEMPERATURE_F) - 3);
                    bottomParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, EnvironmentalRatings.getMaxValue(EnvironmentalRatings.SensorType.TEMPERATURE_F) - EnvironmentalRatings.getEndValue(EnvironmentalRatings.SensorType.TEMPERATURE_F));
                }
                break;
        }

        // Dividers and bands get their weights from the case chosen above; the zero widths set in
        // the params let the weights share out the row.
        firstDividerBar.setLayoutParams(topParams);
        secondDividerBar.setLayoutParams(middleParams);
        thirdDividerBar.setLayoutParams(bottomParams);
        rankOne.setLayoutParams(firstDivParams);
        rankTwo.setLayoutParams(secondDivParams);
        rankThree.setLayoutParams(thirdDivParams);
        rankingValue.setText(rankingText);
        maxValue.setText(maxValueText);
        minValue.setText(minValueText);
        qualityDescription.setText(description);
        // Both unit labels get the same text, which is the sensor unit or empty for humidity and
        // temperature.
        minUnit.setText(maxUnitText);
        maxUnit.setText(maxUnitText);

        // A reading equal to Integer.MIN_VALUE skips all bubble styling and the placement
        // listener, and the else branch hides the bubble, arrow and indicator.
        if (currentValue != Integer.MIN_VALUE) {
            final String status = rating.getText();
            value.setVisibility(View.VISIBLE);
            indicator.setVisibility(View.VISIBLE);
            arrow.setVisibility(View.VISIBLE);
            indicatorLabel.setText(indicatorText);
            indicatorLabel.setTypeface(null, Typeface.BOLD);
            indicatorSeparator.setText(" | ");
            indicatorUnit.setText(indicatorUnitText);
            indicatorStatus.setTypeface(null, Typeface.BOLD);
            indicatorStatus.setText(status);
            // The rating colour is turned into a text colour for all four bubble labels, and into
            // drawables for the bubble background and the arrow.
            indicatorStatus.setTextColor(EnvironmentalRatings.getTextColor(rating.getColor()));
            indicatorUnit.setTextColor(EnvironmentalRatings.getTextColor(rating.getColor()));
            indicatorLabel.setTextColor(EnvironmentalRatings.getTextColor(rating.getColor()));
            indicatorSeparator.setTextColor(EnvironmentalRatings.getTextColor(rating.getColor()));
            value.setBackgroundResource(EnvironmentalRatings.getBackgroundResource(rating.getColor()));
            arrow.setBackgroundResource(EnvironmentalRatings.getArrowBackground(rating.getColor()));

            // Placement listener: runs on each layout pass after the per-metric listener and uses
            // the indicatorX, markers and graphWidth that listener has just written.
            treeObserver.addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int leftPadding;
                            // The bubble's anchor depends on which third of the scale holds the
                            // reading. For example, on a 900 px scale an indicatorX of 200 anchors
                            // the bubble near its left edge so it extends right, 450 centres it,
                            // and 800 anchors it near its right edge so it stays inside the scale.
                            if (indicatorX <= scaleLayout.getWidth() / 3) {
                                leftPadding = (arrow.getWidth() / 2) + resources.getDimensionPixelSize(AppResources.Dimens.bubbleEdgeOffset);
                            } else if (indicatorX <= (2 * scaleLayout.getWidth()) / 3) {
                                leftPadding = (value.getWidth() / 2);
                            } else {
                                leftPadding = value.getWidth() - (arrow.getWidth() / 2) - resources.getDimensionPixelSize(AppResources.Dimens.bubbleEdgeOffset);
                            }
                            // At the scale's max the arrow and indicator move left by the arrow
                            // edge offset, and at its min they move right by it, which pulls them
                            // inward from the ends.
                            if (currentValue == EnvironmentalRatings.getMaxValue(currentMetric)) {
                                value.setX(indicatorX - leftPadding);
                                arrow.setX(indicatorX - (arrow.getWidth() / 2) - resources.getDimensionPixelSize(AppResources.Dimens.arrowEdgeOffset));
                                indicator.setX(indicatorX - (indicator.getWidth() / 2) - resources.getDimensionPixelSize(AppResources.Dimens.arrowEdgeOffset));
                            } else if (currentValue == EnvironmentalRatings.getMinValue(currentMetric)) {
                                value.setX(indicatorX - leftPadding);
                                arrow.setX(indicatorX - (arrow.getWidth() / 2) + resources.getDimensionPixelSize(AppResources.Dimens.arrowEdgeOffset));
                                indicator.setX(indicatorX - (indicator.getWidth() / 2) + resources.getDimensionPixelSize(AppResources.Dimens.arrowEdgeOffset));
                            } else {
                                value.setX(indicatorX - leftPadding);
                                arrow.setX(indicatorX - (arrow.getWidth() / 2));
                                indicator.setX(indicatorX - (indicator.getWidth() / 2));
                            }
                            // Markers are centred on the band start and end positions that
                            // updateIndicatorPosition computed.
                            leftMarker.setX(leftMarkerX - (leftMarker.getWidth() / 2));
                            rightMarker.setX(rightMarkerX - (rightMarker.getWidth() / 2));
                            // Right-aligns the scale-end view with the last width passed to
                            // updateIndicatorPosition.
                            scaleEnd.setX(graphWidth - scaleEnd.getWidth());
                        }
                    });

        } else {
            // With no reading the bubble parts are hidden but stay in the layout, so the page's
            // other views do not shift.
            value.setVisibility(View.INVISIBLE);
            indicator.setVisibility(View.INVISIBLE);
            arrow.setVisibility(View.INVISIBLE);
        }

        if (ModeFlags.getSecondaryFlag()) {
            iqi.setVisibility(View.VISIBLE);
        }
        header.setVisibility(View.VISIBLE);
        view.findViewById(AppResources.Ids.iconFrame).setVisibility(View.VISIBLE);
        icon.setVisibility(View.VISIBLE);
        // The icon's margins are cleared on the layout params it already has, and those params are
        // set back so the change takes effect.
        RelativeLayout.LayoutParams iconLayoutParams = (RelativeLayout.LayoutParams) icon.getLayoutParams();
        iconLayoutParams.setMargins(0, 0, 0, 0);
        icon.setLayoutParams(iconLayoutParams);
        icon.setBackgroundResource(imageResource);

        // Only the temperature page in Celsius overrides the subtitle; every other page takes
        // column 1 of its titleIds row.
        if (position == 3 && celsius == true) {
            iqi.setText(AppResources.Strings.temperatureCelsiusSubtitle);
        } else {
            iqi.setText(titleIds[position][1]);
        }
        header.setText(titleResource);

        // The page adds itself to the container, as PagerAdapter requires of instantiateItem, and
        // destroyItem removes it again.
        container.addView(view);
        return view;
    }

    /**
     * Inflates the footer page, whose only wired view is the settings link handled by onClick; the
     * position is not used.
     */
    private View createFooterView(final ViewGroup container, final int position) {
        LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(AppResources.Layouts.airQualityFooter, container, false);

        final UnderlineTextView updateSettings = (UnderlineTextView) view.findViewById(AppResources.Ids.updateSettings);
        updateSettings.setOnClickListener(this);

        container.addView(view);
        return view;
    }

    @Override
    public void onClick(View view) {
        // findViewById on the clicked view returns that view when its own id matches, so each test
        // is true only when the clicked view carries that id.
        if (view == view.findViewById(AppResources.Ids.learnMore)) {
            Bundle bundle = new Bundle();
            bundle.putInt("titleresource", AppResources.Strings.learnMoreTitle);
            // The Webview screen gets its title resource and a one-element string array holding
            // the configured URL.
            bundle.putStringArray("strings", new String[]{ConfigManager.getSleepEnvironmentUrl()});

            actions.dismissDialog();
            // The dialog is dismissed even when there is no activity, in which case no screen is
            // opened.
            if (activity != null) {
                activity.getCurrentFragment().openScreenWithArgs(new Webview(), bundle);
            }

        } else if (view == view.findViewById(AppResources.Ids.updateSettings)) {
            // Closes the dialog before the screen opens support.
            actions.dismissDialog();
            screen.openSupport();
        }
    }

    /**
     * Applies the sensor's three colours to the band views in order from first to third.
     */
    private void setBarColors(EnvironmentalRatings.SensorType type, View first, View second, View third) {
        first.setBackgroundColor(EnvironmentalRatings.getTopColor(type));
        second.setBackgroundColor(EnvironmentalRatings.getMiddleColor(type));
        third.setBackgroundColor(EnvironmentalRatings.getBottomColor(type));
    }

    /**
     * Maps the sensor's band edges and the current reading onto a scale of the given pixel width
     * and stores the results in the shared position fields. Called from the per-metric layout
     * listeners with the scale's current width.
     */
    private void updateIndicatorPosition(EnvironmentalRatings.SensorType type, float width) {
        // Linear map from value to pixels: with min 0, start 400, max 2000 and a width of 1000 px,
        // leftMarkerX is 400 times 1000 divided by 2000, which gives 200 px.
        leftMarkerX = ((EnvironmentalRatings.getStartValue(type) - EnvironmentalRatings.getMinValue(type)) * width) / (EnvironmentalRatings.getMaxValue(type) - EnvironmentalRatings.getMinValue(type));
        rightMarkerX = ((EnvironmentalRatings.getEndValue(type) - EnvironmentalRatings.getMinValue(type)) * width) / (EnvironmentalRatings.getMaxValue(type) - EnvironmentalRatings.getMinValue(type));
        // Stored for the placement listener, which aligns the scale end to it.
        graphWidth = width;
        switch (type) {
            case CO2:
                // CO2 maps from zero without subtracting the minimum, then adds the indicator
                // offset; with a reading of 1000, max 2000 and width 1000 px this gives 500 px
                // plus the offset.
                indicatorX = (co2Value * width) / (EnvironmentalRatings.getMaxValue(type)) + resources.getDimensionPixelSize(AppResources.Dimens.indicatorOffset);
                break;
            case CHEMICAL:
                // Chemical subtracts the minimum from both the reading and the range, the same map
                // used for its markers.
                indicatorX = ((chemicalValue - EnvironmentalRatings.getMinValue(type)) * width / (EnvironmentalRatings.getMaxValue(type) - EnvironmentalRatings.getMinValue(type))) + resources.getDimensionPixelSize(AppResources.Dimens.indicatorOffset);
                break;
            case HUMIDITY:
                indicatorX = (humidityValue * width) / (EnvironmentalRatings.getMaxValue(type)) + resources.getDimensionPixelSize(AppResources.Dimens.indicatorOffset);
                break;
            case TEMPERATURE_F:
                // The Fahrenheit scale is drawn from 32 degrees
                int validFahrenheitReading = fahrenheitValue;
                // Both markers are recomputed from 32, replacing the values set above, so they
                // match the Fahrenheit band weights in createDataView.
                leftMarkerX = ((EnvironmentalRatings.getStartValue(type) - 32) * width) / (EnvironmentalRatings.getMaxValue(type) - 32);
                rightMarkerX = ((EnvironmentalRatings.getEndValue(type) - 32) * width) / (EnvironmentalRatings.getMaxValue(type) - 32);
                // A reading below the Fahrenheit minimum pins the indicator at the left edge, at
                // just the indicator offset.
                if (fahrenheitValue < EnvironmentalRatings.getMinValue(EnvironmentalRatings.SensorType.TEMPERATURE_F)) {
                    indicatorX = resources.getDimensionPixelSize(AppResources.Dimens.indicatorOffset);
                } else {
                    // For example, a reading of 72 with max 112 on an 800 px scale gives 40 times
                    // 800 divided by 80, which is 400 px plus the offset.
                    validFahrenheitReading = fahrenheitValue - 32;
                    indicatorX = (validFahrenheitReading * width) / (EnvironmentalRatings.getMaxValue(type) - 32) + resources.getDimensionPixelSize(AppResources.Dimens.indicatorOffset);
                }
                break;
            case TEMPERATURE_C:
                // Celsius maps from zero like CO2 and humidity, using the Celsius reading and the
                // TEMPERATURE_C maximum.
                indicatorX = (celsiusValue * width) / (EnvironmentalRatings.getMaxValue(type)) + resources.getDimensionPixelSize(AppResources.Dimens.indicatorOffset);
                break;
            default:
                break;
        }
    }
}
