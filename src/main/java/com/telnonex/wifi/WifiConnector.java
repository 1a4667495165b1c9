/*
 * Manages one Wi-Fi connection by SSID through a process-wide singleton that is also its own
 * ConnectivityManager.NetworkCallback. The usual order is setSsid2, then setListener, then one of
 * two paths. connectToSsid makes a specifier-based network request. startManualConnect runs a
 * background task that saves a network, enables it and watches Wi-Fi broadcasts. onAvailable binds
 * the whole process to the network found and reports through the listener; onLost and disconnect
 * release the binding and the callback. The static bound flag, the saved configuration and network
 * id and the connected flag are shared by these paths.
 */
package com.telnonex.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.NetworkSpecifier;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.AsyncTask;
import android.os.Build;

import com.telnonex.support.AppContext;

import java.util.ArrayList;
import java.util.List;

public class WifiConnector extends ConnectivityManager.NetworkCallback {
    /**
     * Static, and set only in onAvailable after bindProcessToNetwork succeeds. It is cleared in
     * unbindFromNetwork, and registerWifiCallback checks it first.
     */
    private static boolean bound;
    private ConnectTask connectTask;
    /**
     * Non-null only after the manual path added a network; disconnect uses it to decide whether
     * currentNetworkId is removed.
     */
    private WifiConfiguration configuration;
    /**
     * -1 after connectToSsid or reset; on the manual path, it holds the id that addNetwork
     * returned.
     */
    private int currentNetworkId;
    private int addedNetworkId;
    /**
     * Set by setSsid2, read by both connect paths and passed to onConnected and onDisconnected.
     */
    private String ssid;
    private String lastSsid;
    /**
     * Set true in onAvailable. Cleared by reset, by the start of ConnectTask and by a DISCONNECTED
     * broadcast. While it is true, StateChangeReceiver ignores further CONNECTED broadcasts.
     */
    private boolean connected;
    private BroadcastReceiver receiver;
    private static WifiConnector instance = null;
    /**
     * Every notification in this class goes to this single listener; reset does not clear it.
     */
    private ConnectionListener listener;
    private ArrayList<ConnectionListener> listeners = new ArrayList<>();

    /**
     * onResult reports whether an attempt succeeded. onConnected follows a successful bind.
     * onDisconnected follows a DISCONNECTED broadcast while connected. onReconnecting fires for
     * every broadcast the manual path's receiver gets.
     */
    public interface ConnectionListener {
        void onConnected(String ssid);

        void onDisconnected(String ssid);

        void onReconnecting();

        void onResult(boolean success);
    }

    private WifiConnector() {
        instance = this;
    }

    /**
     * Creates the shared instance on first call; later calls return that same object, since
     * nothing here clears it.
     */
    public static WifiConnector getInstance() {
        if (instance == null) {
            instance = new WifiConnector();
        }
        return instance;
    }

    /**
     * Registers for events from any Wi-Fi network, and returns early while the process is already
     * bound to a network. A callback that is registered already stays registered once.
     */
    private void registerWifiCallback() {
        if (bound) {
            return;
        }
        ConnectivityManager cm = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        NetworkRequest lr = builder.build();
        try {
            cm.registerNetworkCallback(lr, this);
        } catch (IllegalArgumentException alreadyRegistered) {
        }
    }

    /**
     * The process binding is dropped only while bound. The callback is unregistered either way, so
     * a request that has not found its network yet is released too. Unregistering a callback that
     * is not registered throws IllegalArgumentException, which is ignored.
     */
    private void unbindFromNetwork() {
        ConnectivityManager cm = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (bound) {
            bound = false;
            // Passing null returns the process's sockets to the default network.
            cm.bindProcessToNetwork(null);
        }
        try {
            cm.unregisterNetworkCallback(this);
        } catch (IllegalArgumentException ignored) {
        }
    }

    /**
     * Reads ssid, so setSsid2 must come first. If no matching network appears within 25000 ms,
     * onUnavailable is called. Clearing configuration here means a later disconnect() removes no
     * saved network. A request still held from an earlier call is released first.
     */
    public void connectToSsid() {
        Context c = AppContext.getContext();
        this.configuration = null;
        this.currentNetworkId = -1;

        // WifiNetworkSpecifier exists from API 29; the request matches only a Wi-Fi network with
        // exactly this SSID.
        NetworkSpecifier specifier = new WifiNetworkSpecifier.Builder()
                .setSsid(this.ssid)
                .build();

        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .setNetworkSpecifier(specifier)
                .build();

        ConnectivityManager connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // A NetworkCallback object already registered cannot be passed to requestNetwork
            // again, so it is unregistered first.
            connectivityManager.unregisterNetworkCallback(this);
        } catch (IllegalArgumentException notRegistered) {
        }
        // This same object then receives onAvailable, onLost or onUnavailable for the request.
        connectivityManager.requestNetwork(request,
                this, 25000);
    }

    /**
     * Manual path: runs ConnectTask with the ssid set by setSsid2; reset() cancels it.
     */
    public void startManualConnect() {
        this.connectTask = new ConnectTask();
        this.connectTask.connector = this;
        // AsyncTask runs connect on a background thread, so its sleeps and WifiManager calls do
        // not block the caller.
        this.connectTask.execute(this.ssid);
    }

    public boolean isConnected() {
        return this.connected;
    }

    /**
     * Unregisters the manual path's receiver and forgets the ssid and connection state. It neither
     * unbinds the process nor unregisters the network callback; disconnect does those.
     */
    public void reset() {
        Context c = AppContext.getContext();
        if (this.receiver != null) {
            c.unregisterReceiver(this.receiver);
            this.receiver = null;
        }
        this.configuration = null;
        this.currentNetworkId = -1;
        this.ssid = null;
        this.lastSsid = null;
        this.connected = false;
        this.listeners.clear();
        if (this.connectTask != null) {
            this.connectTask.cancel(true);
            this.connectTask = null;
        }
    }

    /**
     * Unlike disconnect, it removes currentNetworkId whether or not a configuration is held. It
     * runs when a DISCONNECTED broadcast ends a connection.
     */
    private void forgetNetworkAndDisconnect() {
        Context c = AppContext.getContext();

        unbindFromNetwork();

        WifiManager wifiManager = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.removeNetwork(this.currentNetworkId);
        wifiManager.disconnect();
    }

    /**
     * Drops the process binding and the callback, removes the saved network only if the manual
     * path stored a configuration, then disconnects Wi-Fi. Because configuration is cleared, a
     * second call removes nothing.
     */
    public void disconnect() {
        Context c = AppContext.getContext();

        unbindFromNetwork();

        WifiManager wifiManager = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (this.configuration != null) {
            wifiManager.removeNetwork(this.currentNetworkId);
        }
        this.configuration = null;
        wifiManager.disconnect();
    }

    /**
     * Registered only by ConnectTask. On the first CONNECTED state, it finds a connected Wi-Fi
     * network and registers the general Wi-Fi callback, whose onAvailable then binds the process.
     * On DISCONNECTED while connected, it forgets the network and notifies the listener.
     */
    private class StateChangeReceiver extends BroadcastReceiver {

        @Override // android.content.BroadcastReceiver
        public void onReceive(Context c, Intent intent) {
            String action = intent.getAction();
            WifiConnector.this.listener.onReconnecting();
            ConnectivityManager cm;
            WifiManager wifiManager = (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String connectionSsid = wifiManager.getConnectionInfo().getSSID();
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            SupplicantState supplicantState = wifiManager.getConnectionInfo().getSupplicantState();
            NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(supplicantState);


            // Only STATE_CHANGE is acted on; the other two registered actions just trigger
            // onReconnecting above.
            if (action.equals("android.net.wifi.STATE_CHANGE")) {
                NetworkInfo networkInfo = intent.getParcelableExtra("networkInfo");
                NetworkInfo.DetailedState detailedState2 = networkInfo.getDetailedState();
                if (detailedState2 == NetworkInfo.DetailedState.CONNECTED) {
                    if (!WifiConnector.this.connected) {
                        Network network = null;
                        cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
                        Network[] networks = cm.getAllNetworks();

                        // look for a connected Wi-Fi network
                        for (int i = 0; i < networks.length; i++) {
                            NetworkInfo ni = cm.getNetworkInfo(networks[i]);
                            if (ni != null && ni.isConnected() && ni.getType() == ConnectivityManager.TYPE_WIFI) {
                                network = networks[i];
                                break;
                            }
                        }
                        if (network != null) {
                            registerWifiCallback();
                        }
                    } else {
                        return;
                    }
                } else if (detailedState2 == NetworkInfo.DetailedState.DISCONNECTED && WifiConnector.this.connected) {
                    WifiConnector.this.connected = false;
                    WifiConnector.this.forgetNetworkAndDisconnect();
                    WifiConnector.this.listener.onDisconnected(WifiConnector.this.ssid);
                }
            }

        }
    }

    /**
     * Reached from both the connectToSsid request and the general Wi-Fi registration. On a
     * successful bind, onResult(true) comes before onConnected. A failed bind reports only
     * onResult(false) and leaves connected unchanged.
     */
    @Override // android.net.ConnectivityManager.NetworkCallback
    public void onAvailable(Network network) {
        Context c = AppContext.getContext();
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.bindProcessToNetwork(network)) {
            bound = true;
            connected = true;
            listener.onResult(true);
            listener.onConnected(this.ssid);
        } else {
            listener.onResult(false);
        }
    }


    /**
     * Left empty; only availability, loss and unavailability are acted on.
     */
    @Override // android.net.ConnectivityManager.NetworkCallback
    public void onBlockedStatusChanged(Network network, boolean blocked) {
    }


    @Override // android.net.ConnectivityManager.NetworkCallback
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
    }


    @Override // android.net.ConnectivityManager.NetworkCallback
    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public void onLosing(Network network, int maxMsToLive) {
    }

    /**
     * Any loss of a requested or watched network runs the full disconnect, dropping the binding,
     * the callback and any saved network.
     */
    @Override
    public void onLost(Network network) {
        disconnect();
    }

    /**
     * Only requestNetwork produces this callback, so the general Wi-Fi registration never reaches
     * it.
     */
    @Override
    public void onUnavailable() {
        if (listener != null) {
            listener.onResult(false);
        }
    }

    /**
     * Returns this so calls chain, as in getInstance().setSsid2(name).connectToSsid().
     */
    public WifiConnector setSsid2(String ssid) {
        this.ssid = ssid;
        return this;
    }

    /**
     * Runs the manual connection in the background. It quotes the SSID, removes each configured
     * network returned by getConfiguredNetworks and adds a new configuration for the SSID. It then
     * registers StateChangeReceiver, enables the network and forces a reconnect. connect returns
     * null in every case.
     */
    private class ConnectTask extends AsyncTask<String, Void, Long> {
        /**
         * Set before execute; the task writes connected, configuration, the network ids and
         * receiver back onto it.
         */
        WifiConnector connector;

        @Override // android.os.AsyncTask
        protected Long doInBackground(String... strings) {
            return connect(strings);
        }

        protected Long connect(String... strings) {
            Context c = AppContext.getContext();
            String ssid2 = strings[0];
            // WifiConfiguration expects the SSID wrapped in double quotes
            if (!ssid2.startsWith("\"") || !ssid2.endsWith("\"")) {
                // For example, MyNet becomes "MyNet"; a value already in quotes is left as is.
                ssid2 = "\"" + ssid2 + "\"";
            }
            // Cleared so the receiver treats the next CONNECTED broadcast as new.
            this.connector.connected = false;
            WifiManager wifiManager = (WifiManager) c.getSystemService(Context.WIFI_SERVICE);
            List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration network : networks) {
                if (network.SSID.equals(ssid2)) {
                    wifiManager.removeNetwork(network.networkId);
                } else {
                    wifiManager.removeNetwork(network.networkId);
                }
            }
            wifiManager.setWifiEnabled(true);
            // If the supplicant does not respond, only onResult(false) is reported and nothing is
            // added or registered.
            if (wifiManager.pingSupplicant()) {
                WifiConfiguration wifiConfig = new WifiConfiguration();
                wifiConfig.SSID = ssid2;
                wifiConfig.status = 1;
                wifiConfig.allowedKeyManagement.set(0);
                this.connector.configuration = wifiConfig;
                // addNetwork returns -1 on failure, and that value is then used by enableNetwork
                // and by later removal.
                this.connector.addedNetworkId = wifiManager.addNetwork(wifiConfig);
                this.connector.currentNetworkId = this.connector.addedNetworkId;
                // Kept on the connector so reset() or the next manual connect can unregister it.
                if (this.connector.receiver != null) {
                    c.unregisterReceiver(this.connector.receiver);
                }
                this.connector.receiver = this.connector.new StateChangeReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.wifi.supplicant.CONNECTION_CHANGE");
                filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
                filter.addAction("android.net.wifi.STATE_CHANGE");
                // Context.RECEIVER_EXPORTED exists from API 33, so older releases use the
                // two-argument form.
                if (Build.VERSION.SDK_INT < 33) {
                    c.registerReceiver(this.connector.receiver, filter);
                } else {
                    c.registerReceiver(this.connector.receiver, filter, Context.RECEIVER_EXPORTED);
                }
                // An interrupt, such as one from reset's cancel(true), only cuts this pause short,
                // and the steps after it still run.
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                }
                wifiManager.enableNetwork(this.connector.addedNetworkId, true);
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e2) {
                }
                // Disconnecting and reconnecting starts a fresh association, whose STATE_CHANGE
                // broadcasts reach StateChangeReceiver.
                wifiManager.disconnect();
                wifiManager.reconnect();


            } else {
                this.connector.listener.onResult(false);
            }
            return null;
        }
    }

    /**
     * Set before connecting: onAvailable, StateChangeReceiver and ConnectTask call the listener
     * directly.
     */
    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }


}
