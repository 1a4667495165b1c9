/*
 * Lists last night's air quality in a RecyclerView: a header marker, then a title row and a chart
 * entry for each of four sensors. The rows are built from the newest sleep record in the local
 * database. onCreateView fills the item list before creating the adapter. Info and help clicks go
 * through a Handler that opens one info dialog. When no sleep record exists, the same rows appear
 * with empty statistics, and onChartClicked opens the current air quality screen.
 */
package com.telnonex.applications.serenity.screens;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.chart.EnvironmentalRatings;
import com.telnonex.applications.serenity.chart.SleepChartBuilder;
import com.telnonex.applications.serenity.widgets.airquality2.AirQualityAdapter;
import com.telnonex.applications.serenity.widgets.airquality2.NightEntry;
import com.telnonex.applications.serenity.widgets.holder.CategorizedItem;
import com.telnonex.chart.data.LineEntryStatistics;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.SleepData;

import java.util.ArrayList;

/**
 * Air quality last night fragment.
 *
 */

public class AirQualityLastNight extends ScreenFragment implements View.OnClickListener {

	/**
	 * Row models in display order: an Integer header marker, then a CategorizedItem title and a
	 * NightEntry chart per sensor. The list is filled before the adapter is created from it.
	 */
	private ArrayList<Object> items = new ArrayList<Object>(8);
	public String titleText;
	public String subtitleText;
	public float weightFraction;

    private Handler messageHandler;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View superView = inflateScreen(inflater, container, AppResources.Layouts.fragment_air_quality_last_night);
		// A base of 1 and a parent base of 1 return the resource's fraction as written.
		weightFraction = getResources().getFraction(AppResources.Fractions.chart_weight, 1, 1);

		titleText = getString(AppResources.Strings.air_quality_info);
		subtitleText = getString(AppResources.Strings.air_quality_info);

		RecyclerView mRecycler = superView.findViewById(AppResources.Ids.recycler_view);
		mRecycler.setHasFixedSize(true);
		// Builds the row list here so that it is complete when the adapter below receives it.
		getSetupStatusTimeoutSeconds();

		AirQualityAdapter liveAdapter = new AirQualityAdapter(items, this, true, this);
		mRecycler.setAdapter(liveAdapter);
		mRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        messageHandler = new Handler(
                new Handler.Callback(){
                    public boolean handleMessage(Message msg) {
                        // what holds the clicked view id, set by Message.obtain in onClick. Every
                        // message is reported handled, including any other what.
                        if (msg.what == AppResources.Ids.info_title || msg.what == AppResources.Ids.help_button) {
                            showInfoDialog(titleText, subtitleText);
                        }
                        return true;
                    }
                });
        return superView;
    }

	@Override
	public void onResume() {
		super.onResume();
		getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	private void getSetupStatusTimeoutSeconds() {
		// Clearing first stops rows from doubling when the view is recreated and this runs again.
		items.clear();
		Resources resources = getResources();
		SleepData sleepData = FSPDatabase.getInstance().getLatestSleepData();
		// header row marker
		Integer header = 3;
		// Chart series indexes 0 to 3 are paired with chemical, CO2, humidity and temperature in
		// that order, each matching its entry's pollutant.
		if (sleepData != null){
			items.add(header);
			items.add(new CategorizedItem(resources.getString(AppResources.Strings.air_quality_chemicals), CategorizedItem.Topic.CHEMICAL));
			items.add(new NightEntry(NightEntry.NightPollutant.CHEMICAL, sleepData, SleepChartBuilder.buildSleepChart(sleepData,0, false)));
			items.add(new CategorizedItem(resources.getString(AppResources.Strings.air_quality_co2), CategorizedItem.Topic.CO2));
			items.add(new NightEntry(NightEntry.NightPollutant.CO2, sleepData, SleepChartBuilder.buildSleepChart(sleepData,1, false)));
			items.add(new CategorizedItem(resources.getString(AppResources.Strings.air_quality_humidity), CategorizedItem.Topic.HUMIDITY));
			items.add(new NightEntry(NightEntry.NightPollutant.HUMIDITY, sleepData, SleepChartBuilder.buildSleepChart(sleepData,2, false)));
			items.add(new CategorizedItem(resources.getString(AppResources.Strings.air_quality_temperature), CategorizedItem.Topic.TEMPERATURE));
			// Only the temperature chart varies: its last argument is true outside metric
			// countries.
			if(EnvironmentalRatings.isMetricCountry()) {
				items.add(new NightEntry(NightEntry.NightPollutant.TEMPURATURE, sleepData, SleepChartBuilder.buildSleepChart(sleepData, 3, false)));
			} else {
				items.add(new NightEntry(NightEntry.NightPollutant.TEMPURATURE, sleepData, SleepChartBuilder.buildSleepChart(sleepData, 3, true)));
			}
		} else {
			// With no record, the rows and their order stay the same, but each entry gets no sleep
			// data and empty statistics.
			items.add(header);
			items.add(new CategorizedItem(resources.getString(AppResources.Strings.air_quality_chemicals), CategorizedItem.Topic.CHEMICAL));
			items.add(new NightEntry(NightEntry.NightPollutant.CHEMICAL, null, new LineEntryStatistics()));
			items.add(new CategorizedItem(resources.getString(AppResources.Strings.air_quality_co2), CategorizedItem.Topic.CO2));
			items.add(new NightEntry(NightEntry.NightPollutant.CO2, null, new LineEntryStatistics()));
			items.add(new CategorizedItem(resources.getString(AppResources.Strings.air_quality_humidity), CategorizedItem.Topic.HUMIDITY));
			items.add(new NightEntry(NightEntry.NightPollutant.HUMIDITY,  null, new LineEntryStatistics()));
			items.add(new CategorizedItem(resources.getString(AppResources.Strings.air_quality_temperature), CategorizedItem.Topic.TEMPERATURE));
			items.add(new NightEntry(NightEntry.NightPollutant.TEMPURATURE,  null, new LineEntryStatistics()));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == AppResources.Ids.info_title || v.getId() ==  AppResources.Ids.help_button) {
			// Message.obtain sets the target handler and sets what to the view id; any other id
			// goes to the superclass's onClick.
			Message m = Message.obtain(messageHandler, v.getId());
			messageHandler.sendMessage(m);
		} else {
			super.onClick(v);
		}
	}

	/**
	 * A tap on a chart that is still calibrating opens the current air-quality screen, which shows
	 * each sensor's calibration state.
	 */
	public void onChartClicked() {
		openScreen(new AirQualityCurrent());
	}

	@Override
    public int getContainerId() {
        // Shares the bottom-bar item with the current air quality screen.
        return FragmentBottom.getAirQualityItemId();
    }

}
