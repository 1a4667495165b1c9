/*
 * Lists the Wi-Fi networks the bed device can see and lets the user pick one. Each resume empties
 * the list and fetches it once from the device. Whether that fetch succeeds or fails, a
 * WifiScanTask then polls every two seconds on a pool thread until the screen pauses, and
 * addAccessPoints merges each batch on the UI thread, keeping one entry per non-blank SSID in
 * sorted order. A tap stores the network in the fragment arguments and in the static summaryValues
 * map, which SelectOtherWifi also reads and writes for analytics. Open networks go through
 * connectToWifi, which waits out a running scan before advancing.
 */
package com.telnonex.applications.serenity.screens.intro_screens;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telnonex.applications.serenity.CommonUtils;
import com.telnonex.applications.serenity.NetworkMonitor;
import com.telnonex.applications.serenity.R;
import com.telnonex.applications.serenity.SetupScreen;
import com.telnonex.applications.serenity.screens.IntroScreenFlow;
import com.telnonex.applications.serenity.screens.ScreenWizardBase;
import com.telnonex.applications.serenity.tasks.ErrorDialogTask;
import com.telnonex.applications.serenity.tasks.FetchDeviceInfoTask;
import com.telnonex.applications.serenity.tasks.FlanTask;
import com.telnonex.applications.serenity.widgets.FPWifiSignalImageView;
import com.telnonex.smartbed.flan.FLANManager;
import com.telnonex.smartbed.flan.FLANManager.FLANWifiAccessPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectHomeWifi extends ScreenWizardBase {

    /**
     * Each row carries its access point as the view tag, which is how onClick finds the chosen
     * network.
     */
    private BaseAdapter wifiAdapter = new BaseAdapter() {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getHostActivity(), R.layout.bn, null);
            }

            // Alternates the activated state by position, so rows 0, 2, 4 are activated and rows
            // 1, 3 are not.
            convertView.setActivated(position % 2 == 0);

            TextView ssid = (TextView) convertView.findViewById(R.id.pq);
            ToggleButton secureCheckBox = (ToggleButton) convertView.findViewById(R.id.mO);
            FPWifiSignalImageView signalStrength = (FPWifiSignalImageView) convertView.findViewById(R.id.ry);

            FLANWifiAccessPoint accessPoint;
            synchronized (accessPoints) {
                accessPoint = accessPoints.get(position);
            }
            ssid.setText(accessPoint.SSID);
            secureCheckBox.setChecked(accessPoint.isSecure());
            signalStrength.setSignalStrength(accessPoint.signal);

            convertView.setTag(accessPoint);
            // The fragment itself is the row listener, so a tap lands in the tag branch of
            // onClick.
            convertView.setOnClickListener(SelectHomeWifi.this);

            return convertView;
        }

        @Override
        public int getCount() {
            synchronized (accessPoints) {
                return accessPoints.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    };

    /**
     * Static, so its values outlive this fragment and are shared with SelectOtherWifi through
     * getSummaryValues; each selection clears and refills it.
     */
    private static final HashMap<String, String> summaryValues = new HashMap<String, String>();
    /**
     * Volatile because the scan thread sets it while the UI thread and the connectToWifi wait loop
     * read it.
     */
    private volatile boolean scanInProgress = false;
    private WifiScanTask wifiScanTask = null;
    /**
     * Holds the SSIDs already in accessPoints so each network name is listed once, even when later
     * scans report it again.
     */
    private final Set<String> seenSsids = new HashSet<String>();
    private final List<FLANWifiAccessPoint> accessPoints = new ArrayList<FLANWifiAccessPoint>();


    public SelectHomeWifi() {
        super(WizardScreen.SELECT_HOME_WIFI);
    }

    @Override
    protected int isNotCustomBuild() {
        return 2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View vw = inflateScreen(inflater, container, R.layout.aN);
        View otherWifiButton = vw.findViewById(R.id.aG);
        otherWifiButton.setOnClickListener(this);

        ListView wifiList = (ListView) vw.findViewById(R.id.iS);
        wifiList.setAdapter(wifiAdapter);
        TextView hint = ((TextView) vw.findViewById(R.id.ek));
        hint.setText(getString(R.string.pI, getSmartbedSsid()));

        // set default value for the analytics summary
        summaryValues.put(getString(R.string.bn), getString(R.string.bS));

        return vw;
    }

    @Override
    public void onResume() {
        super.onResume();
        unregisterWifiReceiver();
        isSupportsAdjustableBase();

    }

    @Override
    public void onPause() {
        onSetupComplete();
        super.onPause();
    }

    @Override
    public boolean isComplete() {
        // Complete when the base class says so, or when there is no flow mode or the flow only
        // updates the network.
        if (super.isComplete()) {
            return true;
        }
        IntroScreenFlow.FlowMode mode = getMode();
        return mode == null || mode == IntroScreenFlow.FlowMode.UPDATE_NETWORK;
    }


    /**
     * Fetches the wifi list from the device, then starts the periodic background scan.
     */
    private void unregisterWifiReceiver() {
        // Clearing here drops entries left from the previous resume before the fetch begins.
        accessPoints.clear();
        seenSsids.clear();
        wifiAdapter.notifyDataSetChanged();

        new FetchDeviceInfoTask(SelectHomeWifi.this, null, SetupScreen.GET_WIFI_LIST_SLEEPZ) {
            @SuppressWarnings("unchecked")
            @Override
            protected void onSuccess() {
                // Clears again so the fetched list replaces the current contents instead of
                // merging into them.
                final List<FLANWifiAccessPoint> wifiScans = (List<FLANWifiAccessPoint>) getResult();
                accessPoints.clear();
                seenSsids.clear();
                wifiAdapter.notifyDataSetChanged();
                addAccessPoints(wifiScans);
                // The null check keeps one scan task per resume; onSetupComplete resets the field
                // on pause so the next resume can start a new one.
                if (wifiScanTask == null) {
                    wifiScanTask = new WifiScanTask();
                    wifiScanTask.executeOnExecutor(THREAD_POOL_EXECUTOR);
                }
            }

            @Override
            protected void showError(Exception e) {
                // This override starts the periodic scan anyway, so after a failed fetch the list
                // can still fill from scanning.
                if (wifiScanTask == null) {
                    wifiScanTask = new WifiScanTask();
                    wifiScanTask.executeOnExecutor(THREAD_POOL_EXECUTOR);
                }
            }
        }.execute();

    }

    /**
     * Cancels the background wifi scan.
     */
    private void onSetupComplete() {
        if (wifiScanTask != null) {
            // cancel(true) interrupts the scan thread's sleep, and onCancelled then shuts down its
            // FLAN manager.
            wifiScanTask.cancel(true);
            wifiScanTask = null;
        }
    }

    /**
     * Ignores batches that arrive after the screen pauses. Otherwise it adds each access point
     * whose SSID is non-null, not blank and not yet seen, and sorts and refreshes only when
     * something was added; with A already listed, a batch of A, B, A and a blank adds only B. The
     * parameter shadows the field, hence this.accessPoints.
     */
    private void addAccessPoints(final List<FLANWifiAccessPoint> accessPoints) {
        if (!isResumed()) {
            return;
        }
        boolean modified = false;
        for (FLANWifiAccessPoint ap : accessPoints) {
            if (ap.SSID != null && !CommonUtils.isBlank(ap.SSID) && !seenSsids.contains(ap.SSID)) {
                this.accessPoints.add(ap);
                seenSsids.add(ap.SSID);
                modified = true;
            }
        }
        if (modified) {
            Collections.sort(this.accessPoints);
            wifiAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        // The other-network button sends OTHER_WIFI_SELECTED and records the list size together
        // with the other-network value in the summary.
        if (view.getId() == R.id.aG) {
            wizardState.handleAction(IntroScreenFlow.FlowAction.OTHER_WIFI_SELECTED);
            advanceScreen();

            // store analytic value details for other wifi
            summaryValues.clear();
            summaryValues.put(getString(R.string.bk), Integer.toString(accessPoints.size()));
            summaryValues.put(getString(R.string.bn), getString(R.string.cf));

        } else if (view.getTag() != null) {
            if (view.getTag() instanceof FLANWifiAccessPoint) {
                FLANWifiAccessPoint ap = (FLANWifiAccessPoint) view.getTag();

                summaryValues.clear();
                summaryValues.put(getString(R.string.bm), Integer.toString(ap.signal));
                summaryValues.put(getString(R.string.bj), ap.mode);
                summaryValues.put(getString(R.string.bl), ap.security);
                summaryValues.put(getString(R.string.bk), Integer.toString(accessPoints.size()));
                summaryValues.put(getString(R.string.bn), getString(R.string.bS));
                // Keeps the first half of the BSSID, rounded down; a 17-character BSSID gives its
                // first 8 characters.
                summaryValues.put(getString(R.string.bi), ap.BSSID.substring(0, ap.BSSID.length() / 2));

                // The SSID, security string and signal go into the fragment arguments for the
                // steps that follow.
                getArguments().putString("wifi_connect_ssid", ap.SSID);
                // the full security descriptor, not just secure/open
                getArguments().putString("wifi_connect_security", ap.security);
                getArguments().putInt("wifi_connect_signal", ap.signal);

                // An open network gets an empty password and previousWifiScreen 3 and goes through
                // connectToWifi; a secure network sends WIFI_SELECTED and advances instead.
                if (!ap.isSecure()) {
                    getArguments().putInt("previousWifiScreen", 3);
                    getArguments().putString("password", "");
                    connectToWifi(ap.SSID, ap.security, "");
                } else {
                    wizardState.handleAction(IntroScreenFlow.FlowAction.WIFI_SELECTED);
                    advanceScreen();
                }
            }
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected void fillAnalyticsParams() {
        super.fillAnalyticsParams();
        // Adds the current summary map, so the analytics hold whichever selection last filled it.
        analyticsParams.putAll(summaryValues);
    }

    private void connectToWifi(final String ssid, final String security, final String password) {
        // While a scan is running, advancing waits on a pool thread, polling every 500 ms until
        // the scan flag clears or the task is cancelled; otherwise the CONNECT_TO_WIFI_NO_PASSWORD
        // action is taken at once.
        if (scanInProgress) {
            new ErrorDialogTask<Void>(SelectHomeWifi.this, SetupScreen.SET_LAN_CREDENTIALS_SLEEPZ) {
                @Override
                protected String getErrorTitle() {
                    return getString(R.string.hd);
                }

                @Override
                protected Object doWork(Void... params) throws InterruptedException {

                    // wait until the running scan has finished
                    while (!isCancelled() && scanInProgress) {
                        Thread.sleep(500);
                    }
                    return 200;
                }

                @Override
                public void onSuccess() {
                    wizardState.handleAction(IntroScreenFlow.FlowAction.CONNECT_TO_WIFI_NO_PASSWORD);
                    SelectHomeWifi.this.advanceScreen();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            wizardState.handleAction(IntroScreenFlow.FlowAction.CONNECT_TO_WIFI_NO_PASSWORD);
            advanceScreen();
        }
    }

    /**
     * Runs one polling loop per instance on the thread pool and hands each batch of networks to
     * the UI thread through publishProgress.
     */
    private class WifiScanTask extends AsyncTask<Void, Object, Void> {

        /**
         * Created lazily on the first scan and reused by later ones; shut down in onCancelled.
         */
        FLANManager flanManager = null;

        @SuppressWarnings("unchecked")
        protected Void scanWifiLoop(Void... params) {
            // Ends once the screen pauses or the task is cancelled; a scan is skipped while
            // isBusy() is true or NetworkMonitor reports no connection, but the loop still sleeps
            // and retries.
            while (isResumed() && !isCancelled()) {
                try {
                    if (!isBusy() && NetworkMonitor.getInstance().isConnected()) {
                        scanInProgress = true;

                        if (flanManager == null) {
                            flanManager = FlanTask.createManager(getHostActivity(), null);
                        }
                        List<FLANWifiAccessPoint> results = flanManager.listWifiAccessPoints();
                        scanInProgress = false;

                        // A batch from a scan that finished after cancellation is dropped.
                        if (!isCancelled()) {
                            publishProgress(results.toArray(new FLANWifiAccessPoint[results.size()]));
                        }
                    }
                } catch (Exception e1) {
                    // Any scan error is logged and the loop goes on to the next attempt.
                    e1.printStackTrace();
                }
                // Reset again here so an exception thrown by listWifiAccessPoints does not leave
                // the flag set and stall the wait in connectToWifi.
                scanInProgress = false;
                // wait before scanning again
                try {
                    // The empty catch lets an interrupt from cancel(true) end the sleep; the loop
                    // condition then sees the cancellation.
                    Thread.sleep(2000L);
                } catch (Exception e) {
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            if (flanManager != null) {
                flanManager.shutdown();
            }
            super.onCancelled();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            return scanWifiLoop(voids);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            publishResults((FLANWifiAccessPoint[]) values);
        }

        protected void publishResults(FLANWifiAccessPoint... accessPoints) {
            addAccessPoints(Arrays.asList(accessPoints));
        }
    }

    /**
     * Returns the live map, not a copy, so writes from SelectOtherWifi change what this screen
     * later reports.
     */
    public static HashMap<String, String> getSummaryValues(){
        return summaryValues;
    }

    /**
     * A copy of the summary, for an event that adds its own keys without changing the summary.
     */
    public static HashMap<String, String> buildWifiEventData(){
        return new HashMap<String, String>(summaryValues);
    }
}
