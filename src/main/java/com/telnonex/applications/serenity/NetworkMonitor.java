/*
 * Keeps one process-wide monitor that reports connect and disconnect transitions to registered
 * listeners. Two sources feed it: a ConnectivityManager callback registered in the constructor,
 * which reports capability changes of the active network and records the default-route gateway
 * host name, and a polling task on a scheduler that checks the active network and reschedules
 * itself. Both go through notifyConnectionChanged, which fires listeners only when the state
 * differs from the last one reported. configure sets static host name parts that isLocalNetwork
 * and getLocalAddress compare with the recorded gateway.
 */
package com.telnonex.applications.serenity;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.RouteInfo;
import android.os.SystemClock;

import com.telnonex.support.Logger;
import com.telnonex.support.ManagedExecutor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Tracks network connectivity and notifies listeners of changes.
 */
public class NetworkMonitor {

    /**
     * Listener for connection state changes.
     */
    public interface ConnectionListener {
        /** Called when the network becomes available. */
        void onConnected();
        /** Called when the network is lost. */
        void onDisconnected();
    }
    
    protected Logger log = Logger.forClass(getClass());
    private static NetworkMonitor s_instance;
    /**
     * Guarded by the monitor's lock in addListener, removeListener and notifyConnectionChanged;
     * notifyConnectionChanged also removes listeners that throw.
     */
    private final List<ConnectionListener> listeners;
    private final Runnable checkTask;
    /**
     * Host name prefix and suffix set by configure; either may be null, which changes how
     * isLocalNetwork matches.
     */
    private static String s_networkPrefix;
    private static String s_networkSuffix;
    /**
     * Written by the network callback from the default route's gateway; null until link properties
     * with such a route arrive.
     */
    private static String s_gatewayAddress;
    /**
     * Set after any poll that finds no active network and cleared after a poll that finds one
     * outside offline mode; the poller reports a disconnect only while it is set.
     */
    private static boolean s_notified;
    private Object mNetworkCallback;
    private Boolean m_lastConnected;
    private long m_offlineSince;
    /**
     * Poll runs submitted or scheduled and not yet finished.
     */
    private int m_pendingTasks;
    private final ManagedExecutor scheduler;

    private final ConnectivityManager connectivityManager;

    /**
     * Sets the host name prefix and suffix that identify the local network gateway.
     *
     * @param networkPrefix gateway host name prefix
     * @param networkSuffix gateway host name suffix
     */
    public static void configure(String networkPrefix, String networkSuffix)
    {
        NetworkMonitor.s_networkPrefix = networkPrefix;
        NetworkMonitor.s_networkSuffix = networkSuffix;
        // Creating the monitor registers the network callback, so the gateway starts being
        // recorded; the new prefix and suffix apply to later checks.
        NetworkMonitor.getInstance();
    }

    public static NetworkMonitor getInstance()
    {
        if (NetworkMonitor.s_instance == null) {
            NetworkMonitor.s_instance = new NetworkMonitor();
        }
        return NetworkMonitor.s_instance;
    }

    private NetworkMonitor() {
        this.listeners = new ArrayList<ConnectionListener>();
        this.checkTask = new Runnable() {
            @Override
            public void run() {
                boolean connected = false;
                boolean check = false;
                // Connecting counts as connected here, unlike isConnected, which requires a
                // completed connection.
                final NetworkInfo activeNetworkInfo = NetworkMonitor.this.connectivityManager.getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
                    connected = true;
                }
                if (connected && !SleepzApplication.getInstance().isOfflineMode()) {
                    NetworkMonitor.s_notified = false;
                    NetworkMonitor.this.notifyConnectionChanged(true);
                    NetworkMonitor.this.m_offlineSince = 0L;
                }
                else {
                    // Report the loss only after it has lasted more than two seconds
                    if (NetworkMonitor.this.m_offlineSince > 0L) {
                        // Trace: the first offline poll at uptime 10000 stores 10000 and
                        // reschedules in 2000 ms; a later poll at 12001 sees 2001 ms, above the
                        // threshold, and reports the loss if s_notified is set. A poll landing
                        // exactly at 12000 does not report, so the one after it does.
                        final long sinceOffline = SystemClock.uptimeMillis() - NetworkMonitor.this.m_offlineSince;
                        if (sinceOffline > 2000L) {
                            if (NetworkMonitor.s_notified) {
                                NetworkMonitor.this.notifyConnectionChanged(false);
                            }
                        }
                    }
                    else {
                        NetworkMonitor.this.m_offlineSince = SystemClock.uptimeMillis();
                    }
                }
                // s_notified is set only after the reporting step above, so the first offline poll
                // never reports; it arms the report for a later poll.
                if (!connected) {
                    check = true;
                    if (!NetworkMonitor.s_notified) {
                        NetworkMonitor.s_notified = true;
                    }
                }
                // Inside the Runnable, this is the task itself, the same lock scheduleCheck uses.
                // Each run consumes one pending count, and only the run that brings it to zero or
                // below schedules the next poll and counts it again. If addListener submits an
                // extra run while a delayed one is queued, the count goes to 2, the first finisher
                // drops it to 1 and stops, and the last one reschedules, so a single chain
                // continues.
                synchronized (this) {
                    NetworkMonitor.this.m_pendingTasks--;
                    if (NetworkMonitor.this.m_pendingTasks <= 0) {
                        NetworkMonitor.this.m_pendingTasks++;
                        // Polls every 2000 ms while no network is active and every 20000 ms
                        // otherwise.
                        final int to = check ? 2000 : 20000;
                        NetworkMonitor.this.scheduler.schedule(NetworkMonitor.this.checkTask, to, TimeUnit.MILLISECONDS);
                    }
                }
            }
        };
        this.mNetworkCallback = null;
        this.m_lastConnected = null;
        this.m_offlineSince = 0L;
        this.m_pendingTasks = 0;
        this.scheduler = new ManagedExecutor(Executors.newScheduledThreadPool(1));
        this.connectivityManager = (ConnectivityManager)SleepzApplication.getInstance().getSystemService("connectivity");
        this.createCallback();
        this.connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), (ConnectivityManager.NetworkCallback)this.mNetworkCallback);
    }

    @Override
    public void finalize() {
        SleepzApplication.getInstance();
        if (this.mNetworkCallback != null) {
            this.connectivityManager.unregisterNetworkCallback((ConnectivityManager.NetworkCallback)this.mNetworkCallback);
        }
    }

    /**
     * Adds a connection listener to receive updates.
     *
     * @param listener listener to add
     */
    public synchronized void addListener(ConnectionListener listener)
    {
        // Duplicates are ignored. A new listener triggers an immediate poll, but it is only called
        // if that poll finds a state different from the last one reported.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
            this.scheduleCheck();
        }
    }

    /**
     * Removes a connection listener.
     *
     * @param listener listener to remove
     */
    public synchronized void removeListener(ConnectionListener listener)
    {
        this.listeners.remove(listener);
    }

    /**
     * @return true when the device reports a connected network
     */
    public boolean isConnected()
    {
        final NetworkInfo activeNetworkInfo = ((ConnectivityManager)SleepzApplication.getInstance().getSystemService("connectivity")).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * @return true when connected and the application is not in offline mode
     */
    public boolean isConnectedAndReachable()
    {
        final NetworkInfo activeNetworkInfo = ((ConnectivityManager)SleepzApplication.getInstance().getSystemService("connectivity")).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && !SleepzApplication.getInstance().isOfflineMode();
    }

    /**
     * @return true when the gateway matches the configured local network
     */
    public boolean isLocalNetwork()
    {
        boolean isPreregistered = false;
        if (NetworkMonitor.s_gatewayAddress != null) {
            if (NetworkMonitor.s_networkSuffix != null) {
                // With a suffix configured, both the suffix and a non-null prefix must match.
                // Without a suffix, the prefix alone decides. If neither matches,
                // the processor's default address from the config is still accepted.
                if (NetworkMonitor.s_gatewayAddress.endsWith(NetworkMonitor.s_networkSuffix) && NetworkMonitor.s_networkPrefix != null) {
                    isPreregistered = NetworkMonitor.s_gatewayAddress.startsWith(NetworkMonitor.s_networkPrefix);
                }
            }
            else if (NetworkMonitor.s_networkPrefix != null) {
                isPreregistered = NetworkMonitor.s_gatewayAddress.startsWith(NetworkMonitor.s_networkPrefix);
            }
            if (!isPreregistered) {
                isPreregistered = NetworkMonitor.s_gatewayAddress.equals(ConfigManager.getProcessorDefaultAddress());
            }
        }
        return isPreregistered;
    }

    /**
     * @return local address computed from the configured gateway, or null
     */
    public String getLocalAddress()
    {
        String local = null;
        if (NetworkMonitor.s_gatewayAddress == null) {
            return local;
        }
        if (NetworkMonitor.s_networkSuffix == null || !NetworkMonitor.s_gatewayAddress.endsWith(NetworkMonitor.s_networkSuffix)) {
            return local;
        }
        if (NetworkMonitor.s_networkPrefix == null || !NetworkMonitor.s_gatewayAddress.startsWith(NetworkMonitor.s_networkPrefix)) {
            return local;
        }
        // Keeps the text before the suffix and drops one more character, the separator before it:
        // gateway "hub-12.lan" with suffix "lan" gives lastIndexOf 7 and substring(0, 6), which is
        // "hub-12". The prefix stays in the result.
        local = NetworkMonitor.s_gatewayAddress.substring(0, NetworkMonitor.s_gatewayAddress.lastIndexOf(NetworkMonitor.s_networkSuffix) - 1);
        return local;
    }

    /**
     * Notifies listeners only when connection status changes.
     */
    private synchronized void notifyConnectionChanged(boolean connected)
    {
        // Seeding m_lastConnected with the opposite value makes the first call always count as a
        // change, so listeners hear the initial state.
        if (this.m_lastConnected == null) {
            this.m_lastConnected = !connected;
        }
        final boolean changed = connected != this.m_lastConnected;
        this.m_lastConnected = connected;
        if (changed) {
            // Iterates a copy so a throwing listener can be removed from the real list mid-loop,
            // and callbacks can add or remove listeners.
            final Iterator<ConnectionListener> iterator = new ArrayList<ConnectionListener>(this.listeners).iterator();
            while (iterator.hasNext()) {
                final ConnectionListener listener = iterator.next();
                try {
                    if (this.m_lastConnected) {
                        listener.onConnected();
                    }
                    else {
                        listener.onDisconnected();
                    }
                }
                catch (Exception e) {
                    // A listener that throws is removed and gets no further notifications; the
                    // others in this round still run.
                    e.printStackTrace();
                    this.listeners.remove(listener);
                }
            }
        }
    }

    /**
     * Schedules the next connectivity check.
     */
    private void scheduleCheck()
    {
        // Locks the same Runnable the task locks, so this increment and the task's decrement do
        // not interleave.
        synchronized (this.checkTask) {
            ++this.m_pendingTasks;
            this.scheduler.submit(this.checkTask);
        }
    }
    
    private void createCallback() {
        if (this.mNetworkCallback == null) {
            this.mNetworkCallback = new ConnectivityManager.NetworkCallback() {
                // onAvailable, onLosing and onLost do nothing; connection state comes only from
                // onCapabilitiesChanged and the poller.
                @Override
                public void onAvailable(final Network network) {
                }

                @Override
                public void onLosing(final Network network, final int n) {
                }

                @Override
                public void onLost(final Network network) {
                }

                @Override
                public void onCapabilitiesChanged(final Network network, final NetworkCapabilities networkCapabilities) {
                    // Only the default network decides the reported state.
                    if (!network.equals(NetworkMonitor.this.connectivityManager.getActiveNetwork())) {
                        return;
                    }
                    // Capability 16 of the active network decides connected versus disconnected;
                    // gaining or losing it reaches listeners only as a change from the last
                    // reported state.
                    final boolean b = networkCapabilities.hasCapability(16);
                    NetworkMonitor.this.notifyConnectionChanged(b);
                }

                @Override
                public void onLinkPropertiesChanged(final Network network, final LinkProperties linkProperties) {
                    // Takes the first default route that has a gateway; if none is found, the
                    // previous gateway value stays.
                    final Iterator<RouteInfo> iterator = linkProperties.getRoutes().iterator();
                    while (iterator.hasNext()) {
                        final RouteInfo routeInfo = iterator.next();
                        if (routeInfo.getGateway() != null && routeInfo.isDefaultRoute()) {
                            // getCanonicalHostName gives a host name or, failing that, the textual
                            // address, so the prefix and suffix are matched against whichever
                            // string comes back.
                            NetworkMonitor.s_gatewayAddress = routeInfo.getGateway().getCanonicalHostName();
                            break;
                        }
                    }
                }
            };
        }
    }

    public String getGatewayAddress()
    {
        return NetworkMonitor.s_gatewayAddress;
    }
}
