/*
 * Builds air quality rows from a seven-day JSON dictionary passed in the fragment's arguments and
 * shows them in a RecyclerView. onCreateView fills rowItems through populateRows before it creates
 * the adapter over that list. Taps on the info title or icon open an info dialog, and chart taps
 * open the current air quality screen.
 */
package com.telnonex.applications.serenity.screens;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnonex.applications.serenity.AppResources.Fractions;
import com.telnonex.applications.serenity.AppResources.Ids;
import com.telnonex.applications.serenity.AppResources.Layouts;
import com.telnonex.applications.serenity.AppResources.Strings;
import com.telnonex.applications.serenity.chart.EnvironmentalRatings;
import com.telnonex.applications.serenity.chart.SleepChartBuilder;
import com.telnonex.applications.serenity.widgets.airquality2.AirQualityAdapter;
import com.telnonex.applications.serenity.widgets.airquality2.WeekEntry;
import com.telnonex.applications.serenity.widgets.holder.CategorizedItem;
import com.telnonex.chart.data.LineEntryStatistics;
import com.telnonex.support.JsonDict;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen listing seven days of air quality readings, with a header and a chart
 * for chemicals, CO2, humidity and temperature.
 *<p>
 * Touching the title opens the info view.
 */
public class AirQuality7Day extends ScreenFragment implements View.OnClickListener
{

  private RecyclerView recyclerView;

  /**
   * Both labels hold the airQualityInfo string and are passed to showInfoDialog on info taps.
   */
  public String startLabel, endLabel;
  /**
   * Read from the airQualityFraction resource with base and parent base both 1, so the value comes
   * back unscaled.
   */
  public float fraction;

  /**
   * Adapter rows in display order: an Integer 3 first, then four pairs of header and chart, nine
   * items in all.
   */
  private ArrayList<Object> rowItems = new ArrayList<Object>(8);

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflateScreen(inflater, container, Layouts.airQuality7Day);

    fraction = getResources().getFraction(Fractions.airQualityFraction, 1, 1);

    startLabel = getString(Strings.airQualityInfo);
    endLabel = getString(Strings.airQualityInfo);

    recyclerView = (RecyclerView) view.findViewById(Ids.airQualityList);
    recyclerView.setHasFixedSize(true);

    // The fragment must be created with an arguments bundle; if the jsonDictAq7Day entry is
    // absent, the result is null and every chart is empty.
    JsonDict jDict7 = getArguments().getParcelable("jsonDictAq7Day");

    populateRows(jDict7);
    getSetupStatusTimeoutSeconds();

    return view;
  }

  @Override
  public void onResume()
  {
    super.onResume();
    Activity activity = getHostActivity();
    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }

  private void populateRows(JsonDict jDict7)
  {
    // Cleared first, so a repeated call does not append a second set of rows.
    rowItems.clear();
    Resources resources = this.getResources();
    if (jDict7 != null)
    {
      // Each measure arrives as a string list keyed by its unit: vocPpb, co2Ppm,
      // humidityPercentage and degreesCelsius.
      List<String> jsonVoc = jDict7.getStringList("vocPpb");
      List<String> jsonCo2 = jDict7.getStringList("co2Ppm");
      List<String> jsonHum = jDict7.getStringList("humidityPercentage");
      List<String> jsonTemp = jDict7.getStringList("degreesCelsius");
      rowItems.add(3);
      rowItems.add(new CategorizedItem(resources.getString(Strings.chemicalTitle), CategorizedItem.Topic.CHEMICAL));
      
      rowItems.add(new WeekEntry(SleepChartBuilder.buildEntries(jsonVoc,false), WeekEntry.WeekPollutant.CHEMICAL));

      rowItems.add(new CategorizedItem(resources.getString(Strings.co2Title), CategorizedItem.Topic.CO2));
      rowItems.add(new WeekEntry(SleepChartBuilder.buildEntries(jsonCo2,false),  WeekEntry.WeekPollutant.CO2)
);

      rowItems.add(new CategorizedItem(resources.getString(Strings.humidityTitle), CategorizedItem.Topic.HUMIDITY));
      rowItems.add(new WeekEntry(SleepChartBuilder.buildEntries(jsonHum,false),  WeekEntry.WeekPollutant.HUMIDITY));

      rowItems.add(new CategorizedItem(resources.getString(Strings.temperatureTitle), CategorizedItem.Topic.TEMPERATURE));
      // The temperature entries pass true as the second buildEntries argument only outside metric
      // countries; the other measures always pass false.
      if (EnvironmentalRatings.isMetricCountry())
      {
        rowItems.add(new WeekEntry(SleepChartBuilder.buildEntries(jsonTemp,false),  WeekEntry.WeekPollutant.TEMPERATURE)
);
      }
      else
      {
        rowItems.add(new WeekEntry(SleepChartBuilder.buildEntries(jsonTemp,true),  WeekEntry.WeekPollutant.TEMPERATURE)
);
      }
    }
    else
    {
      // Without data, all four chart rows share this one empty LineEntryStatistics and keep the
      // same header and chart layout.
      LineEntryStatistics lineData = new LineEntryStatistics();
      rowItems.add(3);
      rowItems.add(new CategorizedItem(resources.getString(Strings.chemicalTitle), CategorizedItem.Topic.CHEMICAL));
      rowItems.add(new WeekEntry(lineData,  WeekEntry.WeekPollutant.CHEMICAL)
);

      rowItems.add(new CategorizedItem(resources.getString(Strings.co2Title), CategorizedItem.Topic.CO2));
      rowItems.add(new WeekEntry(lineData,  WeekEntry.WeekPollutant.CO2)
);

      rowItems.add(new CategorizedItem(resources.getString(Strings.humidityTitle), CategorizedItem.Topic.HUMIDITY));

      rowItems.add(new WeekEntry(lineData,  WeekEntry.WeekPollutant.HUMIDITY)
);


      rowItems.add(new CategorizedItem(resources.getString(Strings.temperatureTitle), CategorizedItem.Topic.TEMPERATURE));
      rowItems.add(new WeekEntry(lineData,  WeekEntry.WeekPollutant.TEMPERATURE)
);

    }
  } 
     

  private void getSetupStatusTimeoutSeconds()
  {
    // Must run after populateRows; the adapter gets the rowItems list, this fragment in two
    // argument positions, and false.
    AirQualityAdapter adapter = new AirQualityAdapter(rowItems, this, false, this);
    recyclerView.setAdapter(adapter);
    LinearLayoutManager llm = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(llm);
  }

  @Override
  public void onClick(View v)
  {
    int id = v.getId();
    // The title and the icon open the same dialog; other IDs go to ScreenFragment.
    if (id == Ids.infoTitle || id == Ids.infoIcon)
    {
      showInfoDialog(startLabel, endLabel);
    }
    else
    {
      super.onClick(v);
    }
  }

  /**
   * A tap on a chart that is still calibrating opens the current air-quality screen, which shows
   * each sensor's calibration state.
   */
  public void onChartClicked()
  {
    openScreen(new AirQualityCurrent());
  }

  @Override
  public int getContainerId()
  {
    // The container ID comes from FragmentBottom's air quality item rather than from a fixed
    // layout ID.
    return FragmentBottom.getAirQualityItemId();
  }


}
