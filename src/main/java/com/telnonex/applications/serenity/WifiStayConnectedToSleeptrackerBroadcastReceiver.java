/*
 * Tries to reconnect to a remembered Wi-Fi network after the connection drops. The constructor
 * remembers the current network id. onReceive watches supplicant state changes: it learns the id
 * on COMPLETED if none is known, and it starts a thread on DISCONNECTED. That thread waits five
 * seconds, then re-enables the remembered network if the device is still disconnected and not on
 * that network. reconnectPending lets only one thread at a time go ahead, and cancelReconnect
 * clears it so a waiting thread does nothing.
 */
package com.telnonex.applications.serenity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;

import com.telnonex.support.Logger;

public class WifiStayConnectedToSleeptrackerBroadcastReceiver extends BroadcastReceiver implements Runnable {

    private WifiManager wifiManager = null;
    /**
     * -1 means no known network, which is also what getNetworkId gives when no network is
     * connected.
     */
    private int networkId = -1;
    private Logger logger = Logger.forClass(getClass());
    private volatile boolean reconnectPending = false;

    public WifiStayConnectedToSleeptrackerBroadcastReceiver(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        networkId = wifiManager.getConnectionInfo().getNetworkId();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
            SupplicantState newState = (SupplicantState) intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
            switch (newState) {
                case COMPLETED:
                    // The first completed network is adopted only when no id is known; a known id
                    // is never replaced.
                    if (networkId < 0) networkId = wifiManager.getConnectionInfo().getNetworkId();
                    break;
                case DISCONNECTED:
                    if (networkId >= 0) {
                        new Thread(this).start();
                    }
                    break;
            }
        }
    }

    @Override
    public void run() {
        // The check and set are done under the monitor, so of several threads started by repeated
        // DISCONNECTED events only the first goes on; the others return at once.
        synchronized (this) {
            if (reconnectPending) return;

            reconnectPending = true;
        }
        try {
            synchronized (this) {
                // The wait gives the connection five seconds to recover on its own; wait must be
                // called while holding this monitor.
                wait(5000);
            }
            // Re-enables only if no cancel arrived, a network is remembered, the device is on
            // another network or none, and the supplicant is disconnected. Passing true to
            // enableNetwork also disables the other configured networks.
            if (reconnectPending && networkId >= 0 && wifiManager.getConnectionInfo().getNetworkId() != networkId) {
                if (wifiManager.getConnectionInfo().getSupplicantState() == SupplicantState.DISCONNECTED) {
                    wifiManager.enableNetwork(networkId, true);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Cleared even after an exception, so a later disconnect can start a new attempt.
        reconnectPending = false;
    }

    public void cancelReconnect() {
        reconnectPending = false;
    }

}
