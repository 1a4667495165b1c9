/*
 * Lets the user pick a time zone for a station from a searchable, sortable list, then uploads the
 * choice. initialize reads the station's current zone and submits the full zone load to the
 * background executor. A separate thread waits on zonesLock until zonesLoaded is true, then
 * reveals the list and enables the sort radios. Search text is filtered in the background into
 * filteredZones, and refreshZoneList on the UI thread rebuilds the adapter from that list or from
 * allZones. A Timer fires at each minute boundary to recheck the load and redraw row times, and a
 * confirmed row tap runs a StationUploadTask whose reply arrives in onMessage.
 */
package com.telnonex.applications.serenity.screens;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;

import com.telnonex.applications.serenity.ActivityBase;
import com.telnonex.applications.serenity.AppResources;
import com.telnonex.applications.serenity.FragmentMessageHandler;
import com.telnonex.applications.serenity.ModeFlags;
import com.telnonex.applications.serenity.AppUtils;
import com.telnonex.applications.serenity.chart.ZoneHelper;
import com.telnonex.applications.serenity.tasks.StationUploadTask;
import com.telnonex.smartbed.flan.FSPDatabase;
import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.support.ManagedExecutor;

import java.text.SimpleDateFormat;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ProcessorTimezoneChange extends ScreenFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SearchView.OnQueryTextListener, FragmentMessageHandler.MessageListener {

    /**
     * Milliseconds in one minute, used both as the timer period and to align the first tick to a
     * minute boundary.
     */
    private static final int MINUTE = 60000;

    // update every minute to match the exact start of every minute
    private static final int UPDATE_PERIOD =  MINUTE; // one minute

    /**
     * Instant the zone list was loaded for; sortZones passes it to the comparator so a resort uses
     * the same instant as the load.
     */
    private long referenceTime;
    /**
     * Reload deadline checked by loadZonesTask; each load sets it to Long.MAX_VALUE, so after the
     * first load only a different Locale object or a false zonesLoaded triggers another load.
     */
    private long cacheExpiry;

    /**
     * Set false at the start of a load and true once allZones is assigned; onResume and
     * waitForZonesTask read it to decide whether the list is ready.
     */
    private boolean zonesLoaded;
    /**
     * Default Locale at the last load, compared by reference in loadZonesTask.
     */
    private Locale cachedLocale;

    /**
     * Defaults to "UTC" when the station has no timezone, and is reassigned as soon as a row is
     * tapped, before the change is confirmed.
     */
    private String selectedZoneId;
    private ZoneHelper.ZoneInfo selectedZone;

    /**
     * Full zone list in the current sort order; sortZones replaces it with a sorted copy rather
     * than sorting it in place.
     */
    private List<ZoneHelper.ZoneInfo> allZones;
    /**
     * Subset matching the current search, or null when no search has narrowed it; refreshZoneList
     * uses allZones whenever isFiltering is false.
     */
    private List<ZoneHelper.ZoneInfo> filteredZones;
    /**
     * Monitor used only to wake waitForZonesTask after loadZonesTask sets zonesLoaded.
     */
    private final Object zonesLock = new Object();

    /**
     * Trimmed, lowercased query from the last filterTask run; a new query that extends it narrows
     * filteredZones instead of rescanning allZones.
     */
    private String lastFilterQuery;
    private String searchQuery;

    /**
     * ZoneHelper.loadZones and ZoneComparator receive the negation of this flag as their ordering
     * argument.
     */
    private boolean sortDescending;

    private SearchView searchView;
    private TextView actionButton;
    private ListView timezoneList;
    private RadioButton newestFirstRadio;
    private RadioButton oldestFirstRadio;
    private ProgressBar progressBar;

    private SimpleDateFormat timeFormat;
    private SimpleDateFormat dateFormat;
    private Activity hostActivity;

    private Station station;
    private ManagedExecutor backgroundExecutor;
    private Timer timer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zone loading, filtering and refiltering are all submitted to this wrapper around a
        // single-thread executor.
        backgroundExecutor = new ManagedExecutor(Executors.newSingleThreadExecutor());

    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            // Cancelling the Timer stops further WorldTimerTask runs from being scheduled.
            timer.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected int getInitialIndex() { return AppResources.Strings.timezoneTitle; }

    /**
     * Used after a resort: clearing lastFilterQuery and filteredZones forces filterTask to
     * refilter the newly ordered allZones instead of narrowing the old subset, and the list is
     * then refreshed on the UI thread.
     */
    private final Runnable refreshFilterTask = new Runnable() {

        @Override
        public void run() {
            lastFilterQuery = null;
            filteredZones = null;
            filterTask.run();

            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshZoneList();
                }
            });
        }
    };

    /**
     * Runs on the background executor. A blank query clears the filter and resets every zone's
     * match state. A query equal to the last one changes nothing. Example: typing "am" then "ame"
     * filters "ame" against the "am" results only, while going back to "a" rescans all zones
     * because "a" does not start with "am".
     */
    private final Runnable filterTask = new Runnable() {
        @Override
        public void run() {
            String query = null;
            List<ZoneHelper.ZoneInfo> zones;

            if (searchQuery != null) {
                query = searchQuery.trim().toLowerCase();
            }

            if (query == null || query.length() == 0) {
                filteredZones = null;

                for (ZoneHelper.ZoneInfo zone : allZones) {
                    zone.resetMatch();
                }

                hostActivity.runOnUiThread(updateListTask);
            } else if (!query.equals(ProcessorTimezoneChange.this.lastFilterQuery)) {
                if (lastFilterQuery != null && lastFilterQuery.length() > 0 && query.startsWith(lastFilterQuery)) {
                    zones = new ArrayList<>(filteredZones);
                } else {
                    zones = new ArrayList<>(allZones);
                }

                Iterator<ZoneHelper.ZoneInfo> iterator = zones.iterator();
                while (iterator.hasNext()) {
                    ZoneHelper.ZoneInfo zone = iterator.next();
                    if (!zone.matches(query)) {
                        iterator.remove();
                    }
                }

                filteredZones = zones;

                hostActivity.runOnUiThread(updateListTask);
            }

            // Recorded even for a blank query, so the next non-empty query always rescans
            // allZones.
            lastFilterQuery = query;
        }
    };

    private Runnable updateListTask = new Runnable() {
        @Override
        public void run() {
            refreshZoneList();
        }
    };

    /**
     * The method is synchronized on this Runnable, so two submissions (initial and timer) cannot
     * run a load at the same time.
     */
    private final Runnable loadZonesTask = new Runnable() {
        @Override
        public synchronized void run() {
            long now = System.currentTimeMillis();

            if (cachedLocale == null ||
                    !zonesLoaded ||
                    cachedLocale != Locale.getDefault() ||
                    now >= cacheExpiry) {

                cachedLocale = Locale.getDefault();
                cacheExpiry = Long.MAX_VALUE;
                zonesLoaded = false;
                long t1 = System.currentTimeMillis();
                allZones = ZoneHelper.loadZones(hostActivity, !sortDescending, now);
                long t2 = System.currentTimeMillis();

                referenceTime = now;
                zonesLoaded = true;
                // zonesLoaded is already true when notifyAll runs under zonesLock, so a woken
                // waiter rechecks the flag and leaves its loop.
                synchronized (zonesLock) {
                    zonesLock.notifyAll();
                }
            }
        }
    };

    /**
     * Runs on its own thread because it blocks until the first load finishes; interrupts are
     * ignored and the wait resumes. Once loaded, it hides the progress bar, enables both sort
     * radios with the oldest-first radio checked, shows the list and posts a refresh.
     */
    private final Runnable waitForZonesTask = new Runnable() {
        @Override
        public void run() {
            synchronized (zonesLock) {
                // The flag, not the wakeup, decides when to continue, so a load that finished
                // before this thread reached the lock is not missed.
                while (!zonesLoaded) {
                    try {
                        zonesLock.wait();
                    } catch (InterruptedException e) {
                        // ignore
                    }
                }
            }

            hostActivity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                        newestFirstRadio.setOnClickListener(ProcessorTimezoneChange.this);
                        oldestFirstRadio.setOnClickListener(ProcessorTimezoneChange.this);
                        oldestFirstRadio.setClickable(true);
                        newestFirstRadio.setClickable(true);
                        oldestFirstRadio.setChecked(true);
                    }

                    if (timezoneList != null) {
                        timezoneList.setVisibility(View.VISIBLE);
                        hostActivity.runOnUiThread(updateListTask);
                    }
                }
            });
        }
    };

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initScreen();
        View fragmentView = inflateScreen(inflater, container, AppResources.Layouts.timezoneScreen);
        // Listeners are attached in onResume rather than here.
        searchView = fragmentView.findViewById(AppResources.Ids.timezoneSearch);
        actionButton = fragmentView.findViewById(AppResources.Ids.timezoneAction);
        newestFirstRadio = fragmentView.findViewById(AppResources.Ids.newestFirstRadio);
        oldestFirstRadio = fragmentView.findViewById(AppResources.Ids.oldestFirstRadio);
        timezoneList = fragmentView.findViewById(AppResources.Ids.timezoneList);
        progressBar = fragmentView.findViewById(AppResources.Ids.timezoneProgress);
        return fragmentView;
    }


    @Override
    public void onResume() {
        super.onResume();
        searchView.setOnQueryTextListener(this);
        actionButton.setOnClickListener(this);
        timezoneList.setOnItemClickListener(this);

        // When the zones are already loaded, the UI is restored directly and the radio matching
        // sortDescending is checked; otherwise the waiter thread starts and initialize begins
        // loading.
        if (zonesLoaded) {
            progressBar.setVisibility(View.GONE);
            timezoneList.setVisibility(View.VISIBLE);
            newestFirstRadio.setOnClickListener(ProcessorTimezoneChange.this);
            oldestFirstRadio.setOnClickListener(ProcessorTimezoneChange.this);
            oldestFirstRadio.setClickable(true);
            newestFirstRadio.setClickable(true);
            (sortDescending ? newestFirstRadio : oldestFirstRadio).setChecked(true);
        } else {
            // The waiter uses hostActivity only after zonesLoaded is true, and initialize assigns
            // hostActivity before submitting the load, so hostActivity is set by then.
            new Thread(waitForZonesTask).start();
            initialize();
        }
    }


    private void initialize(){

        hostActivity = this.getActivity();
        backgroundExecutor.submit(loadZonesTask);

        // Requires a "stationId" argument; that station's stored timezone becomes the initial
        // selection.
        long stationId = getArguments().getLong("stationId");
        Station currentStation = FSPDatabase.getInstance().getStationByStationId(stationId);
        String zone = currentStation.getTimezone();

        if (zone != null) {
            selectedZoneId = zone;
        } else {
            selectedZoneId = "UTC";
        }

        selectedZone = ZoneHelper.createZoneInfo(selectedZoneId, System.currentTimeMillis(), hostActivity);

        timeFormat = AppUtils.getShortTimeFormat(hostActivity);
        // The skeleton depends on the device's 24-hour setting; formatZoneTime uses this format
        // when a zone's date is more than one day from the device's.
        dateFormat = AppUtils.getBestDateFormat(AppUtils.uses24HourClock(hostActivity) ? "HmMd" : "hmaMd");

        // start a background task to periodically refresh the displayed times for all zones
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer("WorldTimerUpdater");
        long millis = System.currentTimeMillis();
        // Aligns the first tick with the next whole minute: at 125,000 ms, 125000 % 60000 = 5000,
        // so the delay is 55,000 ms and the first run lands at 180,000. Exactly on a boundary the
        // delay is a full minute, never zero.
        long delay = MINUTE - millis % MINUTE;
        timer.scheduleAtFixedRate(new WorldTimerTask(), delay, UPDATE_PERIOD);
    }


    /**
     * After sorting, an unfiltered list is redrawn at once; during a search the filter reruns in
     * the background so filteredZones follows the new order.
     */
    private void sortZones() {
        ZoneHelper.ZoneComparator comparator = new ZoneHelper.ZoneComparator(this.referenceTime, !this.sortDescending);
        List<ZoneHelper.ZoneInfo> sorted = new ArrayList<>(allZones);
        Collections.sort(sorted, comparator);
        allZones = sorted;

        if (!isFiltering()) {
            refreshZoneList();
        }
        else {
            backgroundExecutor.submit(refreshFilterTask);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.Ids.timezoneAction) {
            getScreen().goBack();
        }
        else if (v.getId() == AppResources.Ids.newestFirstRadio) {
            this.sortDescending = true;
            sortZones();

        }
        else if (v.getId() == AppResources.Ids.oldestFirstRadio) {
            this.sortDescending = false;
            sortZones();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onItemClick(final AdapterView adapterView, View view, final int position, long id)
    {
        TimeZone currentTimeZone = TimeZone.getDefault();
        // The nested assignments set selectedZone and selectedZoneId from the tapped row before
        // the dialog appears. Both zone ids are shown with underscores replaced by spaces, e.g.
        // America/New_York as America/New York.
        String message = getString(AppResources.Strings.confirmTimezoneChange, currentTimeZone.getID().replaceAll("_", " "), (selectedZoneId = (selectedZone = (ZoneHelper.ZoneInfo)adapterView.getItemAtPosition(position)).zoneId.getId()).replaceAll("_", " "));

        // OK is placed on the negative button and Cancel on the neutral one; only OK saves, and
        // Cancel's null listener just dismisses.
        createDialogBuilder().setMessage(message)
                .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveSelectedZone(adapterView, position);
                    }
                })
                .setNeutralButton(AppResources.Strings.cancel, null)
                .create()
                .show();
    }

    /**
     * Nothing happens when getStation returns null. Otherwise the station's current fields are
     * passed to the upload along with the new timezone, and the database is written only when
     * onMessage receives the success value.
     */
    private void saveSelectedZone(AdapterView adapterView, int position)  {
        // When ModeFlags disallows the change, the screen just closes.
        if (!ModeFlags.isAllowed()){
            handleFailure();
            return;
        }

        station = getStation();

        if (station != null) {
            String stationName = station.getName();
            String serialNumber = station.getSerialNumber();
            String macAddress = station.getMacAddress();
            String barcode = station.getBarcode();
            boolean adjustableBase = station.getIsAdjustableBase();
            boolean unsynchronized = station.getUnsynchronized();
            boolean motorsReversed = station.getMotorsReversed();

            int mattressConfiguration = station.getMattressConfiguration();
            int foundationSize = station.getFoundationSize();
            String remoteSerial = station.getRemoteSerial();
            selectedZone = (ZoneHelper.ZoneInfo) adapterView.getItemAtPosition(position);
            selectedZoneId = selectedZone.zoneId.getId();
            station.setTimezone(selectedZoneId);

            // The upload's dialog listener closes the screen through handleFailure.
            new StationUploadTask(this, station, stationName, serialNumber, macAddress, barcode, adjustableBase, unsynchronized, motorsReversed, mattressConfiguration, foundationSize, remoteSerial, getMessageHandler()) {
                @Override
                protected DialogInterface.OnClickListener getDialogListener() {
                    return new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ProcessorTimezoneChange.this.handleFailure();
                        }
                    };
                }

            }.execute();
        }
    }


    @Override
    public boolean onQueryTextChange(String newQuery) {
        searchQuery = newQuery;
        // An empty query is handled on the UI thread: isFiltering is now false, so refreshZoneList
        // shows allZones without a filter run, and lastFilterQuery keeps its old value.
        if (newQuery.length() > 0) {
            backgroundExecutor.submit(filterTask);
        } else {
            refreshZoneList();
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting only hides the soft keyboard, because filtering already follows each text
        // change.
        ActivityBase act = getHostActivity();
        InputMethodManager imm = (InputMethodManager)act.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);;
        return true;
    }

    /**
     * Each call builds a fresh adapter and scrolls to the first row whose id equals
     * selectedZoneId; with no match the list keeps its default position.
     */
    private void refreshZoneList() {
        List<ZoneHelper.ZoneInfo> zones = isFiltering() ? filteredZones : allZones;

        // With no zone list yet, the current adapter is left as it is.
        if (zones != null) {
            ZoneListAdapter adapter = new ZoneListAdapter(hostActivity, zones);
            timezoneList.setAdapter(adapter);

            // set the selection to the selected zone
            int size = zones.size();

            for (int i = 0; i < size; ++i) {
                if (zones.get(i).getId().equals(selectedZoneId)) {
                    timezoneList.setSelection(i);
                    break;
                }
            }
        }
    }


    /**
     * Passes 0 as the layout resource because getView inflates the row layout itself, reusing a
     * recycled row when one is given.
     */
    private class ZoneListAdapter extends ArrayAdapter<ZoneHelper.ZoneInfo> {

        private ZoneListAdapter(Context context, List<ZoneHelper.ZoneInfo> zones) {
            super(context, 0, zones);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            LayoutInflater inflater = hostActivity.getLayoutInflater();
            // An out-of-range position leaves the row's text unset.
            ZoneHelper.ZoneInfo zone = (position >= 0 && position < this.getCount()) ?
                    this.getItem(position) :
                    null;

            if (view == null) {
                view = inflater.inflate(AppResources.Layouts.timezoneRow, parent, false);
            }

            if (zone != null) {
                TextView tv1 = view.findViewById(AppResources.Ids.zoneLabel);
                tv1.setText(zone.label);

                tv1 = view.findViewById(AppResources.Ids.zoneSubLabel);
                tv1.setText(zone.altName);

                tv1 = view.findViewById(AppResources.Ids.zoneDetail);
                tv1.setText(zone.gmtOffset);

                tv1 = view.findViewById(AppResources.Ids.zoneTime);
                tv1.setText(formatZoneTime(zone));
            }

            return view;
        }
    }

    private boolean isFiltering() {
        return (searchQuery != null && searchQuery.length() > 0);
    }

    /**
     * Called from getView for each row; it resets the time zone of the shared timeFormat and
     * dateFormat before formatting.
     */
    private String formatZoneTime(ZoneHelper.ZoneInfo zone) {
        // get current timestamp
        long now = System.currentTimeMillis();

        Clock clock = Clock.system(zone.zoneId);

        // return a date/time formatted for the zone
        SimpleTimeZone simpleZone = new SimpleTimeZone( zone.zoneId.getRules().getOffset(Instant.now(clock)).get(ChronoField.OFFSET_SECONDS) * 1000, zone.zoneId.getId());
        timeFormat.setTimeZone(simpleZone);
        dateFormat.setTimeZone(simpleZone);

        // get the offset of the device default zone (in seconds)
        int defaultOffset = (int)ZoneId.systemDefault().getRules().getOffset(Instant.ofEpochMilli(now)).getLong(ChronoField.OFFSET_SECONDS);

        // get the offset of this zone (in seconds)
        int zoneOffset = (int)zone.zoneId.getRules().getOffset(Instant.now(clock)).getLong(ChronoField.OFFSET_SECONDS);

        // Example: now = 82,800,000 (23:00 UTC on day 0). A device offset of 0 gives day 0, and a
        // zone offset of +3600 s gives (82,800,000 + 3,600,000) / 86,400,000 = 1, so diff is 1 and
        // the next-day label is appended.
        long localDate = (now + defaultOffset * 1000L) / 86400000L;  // days since UTC epoch, accounting for local offset
        long zoneDate = (now + zoneOffset * 1000L) / 86400000L;      // days since UTC epoch, accounting for zone offset
        int diff = (int)(zoneDate - localDate);          // date differential

        switch (diff) {
            case -1:
                return String.format("%s %s", timeFormat.format(new Date(now)), hostActivity.getString(AppResources.Strings.previousDay));

            case 0:
                return String.format("%s %s", timeFormat.format(new Date(now)), hostActivity.getString(AppResources.Strings.sameDay));

            case 1:
                return String.format("%s %s", timeFormat.format(new Date(now)), hostActivity.getString(AppResources.Strings.nextDay));
        }
        // Any other day difference shows the full date and time instead of a day label.
        return dateFormat.format(new Date(now));
    }

    @Override
    public void onMessage(Message msg) {

        // Only this what value is handled: arg1 222 saves the station with its new timezone and
        // closes the screen, 444 closes without saving, and any other arg1 is ignored.
        if (msg.what == 2039) {
            if (msg.arg1 == 222) {
                FSPDatabase.getInstance().saveStation(station);
                getScreen().goBack();

            } else if (msg.arg1 == 444) {
                handleFailure();
            }
        }
    }

    /**
     * The new timezone was not saved: the screen closes, and the station is not persisted.
     */
    private void handleFailure() {
        getScreen().goBack();
    }

    /**
     * Runs on the Timer thread every minute and waits for the load check to finish before
     * redrawing. An interrupted or failed load is skipped silently, and the redraw is not posted
     * for that tick.
     */
    private class WorldTimerTask extends TimerTask {

        @Override
        public void run() {
            Future future = null;

            future = backgroundExecutor.submit(loadZonesTask);

            try {
                future.get();
                // The rows are redrawn in place, so each re-reads its time without the list
                // jumping back to the selected zone.
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter is set only by refreshZoneList, so an early tick can find
                        // none.
                        if (timezoneList.getAdapter() != null) {
                            ((ArrayAdapter<?>) timezoneList.getAdapter()).notifyDataSetChanged();
                        }
                    }
                });
            }
            catch (InterruptedException e) {
                // ignore
            }
            catch (ExecutionException e) {
                // ignore
            }
        }
    }
}
