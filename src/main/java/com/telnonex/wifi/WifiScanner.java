/*
 * Holds a context, a WifiManager and a ScanListener, and handles scan-result broadcasts through
 * ScanResultReceiver. The receiver reads getScanResults, unregisters itself from the context that
 * delivered the broadcast and passes the list to the listener. After stop nulls the WifiManager
 * and context, an arriving broadcast returns without reading results.
 */
package com.telnonex.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiScanner {
    private Context context;
    private ScanListener listener;

    private WifiManager wifiManager;

    private List<ScanResult> results;
    private ScanResultReceiver receiver = new ScanResultReceiver();


    public WifiScanner(Context context, WifiManager wifiManager) {
        this.context = context;
        this.wifiManager = wifiManager;
    }


    public interface ScanListener {
        void onScanResults(List<ScanResult> list);
    }

    private class ScanResultReceiver extends BroadcastReceiver {

        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            if (wifiManager == null) {
                return;
            }
            results = wifiManager.getScanResults();
            if (receiver != null) {
                context.unregisterReceiver(receiver);
            }
            results.size();
            if (listener != null) {
                listener.onScanResults(results);
            }
        }
    }


    public void stop() {
        this.wifiManager = null;
        this.context = null;
    }


    /**
     * The listener may be null; results are then read but not delivered.
     */
    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

}
