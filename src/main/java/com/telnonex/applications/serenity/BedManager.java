/*
 * Keeps one static monitor for the active bed station and folds several signals into a
 * ConnectionState for the UI. The signals are the age of the station's last upload slot (state),
 * whether a server check is underway (checking), and the sensor link reported by a subclass fetch
 * (connection). bind creates or replaces the monitor, and each monitor owns a one-thread scheduled
 * pool that runs the refresh, state-update, default-filling and subclass fetch tasks. The three
 * int flags use -1 for unknown, 0 for false and 1 for true; reset returns them to -1, and a task
 * ten seconds later fills in defaults. Server triggers, network changes and explicit refresh calls
 * schedule work, and changes are announced to the static ConnectionListener list.
 */
package com.telnonex.applications.serenity;

import android.os.SystemClock;

import com.telnonex.smartbed.flan.dao.Station;
import com.telnonex.support.ManagedExecutor;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public abstract class BedManager<T> implements ServerSync.TriggerListener, NetworkMonitor.ConnectionListener {

    private static com.telnonex.support.Logger log = com.telnonex.support.Logger.forClass(BedManager.class);
    /**
     * The single live monitor; most static accessors below return null, NONE, false or 0 while it
     * is absent.
     */
    private static BedManager<?> instance;
    /**
     * Shared by all monitors and guarded by synchronizing on the list itself in add, remove and
     * notify.
     */
    private static final ArrayList<BedManager.ConnectionListener> listeners = new ArrayList();
    /**
     * Upload slot time in epoch milliseconds from the last server check; 0 until one succeeds, and
     * -1000 when the reply lacked the slot field, because the -1 seconds default is scaled like
     * any other value.
     */
    private long slotMillis;
    /**
     * Epoch milliseconds of the last check that reached the server; used to throttle checks to the
     * minimum query interval.
     */
    private long lastCheckMillis;
    /**
     * 1 while the last slot is younger than the maximum upload age or no slot is known, 0 once it
     * is older, -1 unknown.
     */
    protected int state = -1;
    private int checking = -1;
    /**
     * Sensor link flag, set by the subclass fetch and by onDisconnected, and set to 1 when the
     * delayed defaults are applied.
     */
    protected int connection = -1;
    private int pollCount = 0;
    /**
     * Count of queued or scheduled refreshTask runs; refreshTask reads it so that only one chain
     * keeps rescheduling itself.
     */
    private int pendingRuns = 0;
    private int sequence = 0;
    /**
     * Set by the subclass after a successful fetch and compared against a one-hour window in
     * isLastUpdateRecent.
     */
    protected long lastUpdateMillis;
    /**
     * One per monitor, stopped in detach when the monitor is replaced or released.
     */
    protected final ManagedExecutor executor = new ManagedExecutor(Executors.newScheduledThreadPool(1));
    protected final Station station;

    protected BedManager(Station station) {
        this.station = station;
        if (station == null) {
            throw new NullPointerException("smartBed cannot be null");
        }
        // Runs before the listeners are registered, so the flags start at -1 and the
        // default-filling task is queued; clearData runs here during superclass construction,
        // before the subclass field initializers.
        reset();
        ServerSync.addTriggerListener(this);
        NetworkMonitor.getInstance().addListener(this);
    }

    /**
     * Unchecked cast to whatever type the caller expects; a mismatch surfaces as a
     * ClassCastException at the caller's assignment.
     */
    public static <T> T currentData() {
        return instance == null ? null : (T) instance.getData();
    }

    protected abstract T getData();

    protected abstract void clearData();

    public static ConnectionState getConnectionState() {
        return instance == null ? ConnectionState.NONE : instance.computeConnectionState();
    }

    public static Station getStation() {
        return instance == null ? null : instance.station;
    }

    private synchronized ConnectionState computeConnectionState() {
        // Counts as checking only while a check is flagged and the slot is not fresh (state other
        // than 1).
        boolean is_checking = checking == toInt(true) && state != toInt(true);
        boolean lastUpdateDanger = false;
        // lastUpdateDanger becomes true when a fetch succeeded within the hour but the link is not
        // 1, which sends the result into the PROBLEM branch.
        boolean lastUpdate = this.isLastUpdateRecent();
        boolean problemConnection = connection == toInt(true);
        if(lastUpdate && !problemConnection){
            lastUpdateDanger = true;
        }
        boolean init = this.isInitialized();
        BedManager.ConnectionState result = ConnectionState.NONE;
        long lastActiveTimeGMTSecs = 0L;
        // A null last active time counts as 0, which skips the switch.
        if (station.getLastActiveTimeGMTSecs() != null) {
            lastActiveTimeGMTSecs = station.getLastActiveTimeGMTSecs();
        }

        // Needs a last active time above 0. Connection -1 leaves NONE. A stored problem flag turns a
        // disconnect into PROBLEM until a connected reading clears it.
        if (!is_checking && !lastUpdateDanger && lastActiveTimeGMTSecs > 0L) {
            switch(connection) {
                case 0:
                    result = AppPrefs.isProblemEstablished() ? ConnectionState.PROBLEM : ConnectionState.DISCONNECTED;
                    break;
                case 1:
                    AppPrefs.setProblemEstablished(false);
                    result = ConnectionState.CONNECTED;
            }
        } else if (init) {
            result = ConnectionState.PROBLEM;
            AppPrefs.setProblemEstablished(true);
        }
        return result;
    }

    /**
     * A null station tears down the current monitor and notifies listeners. A station whose
     * processor id differs from the current one (compared null-safely) replaces the monitor and
     * starts a refresh and a fetch. The same id returns the existing monitor untouched.
     */
    public static BedManager<?> bind(Station bed) {
        if (bed == null) {
            if (instance != null) {
                instance.detach();
            }
            instance = null;
            notifyListeners();
            return null;
        } else {
            if (instance == null || (instance.station.getSleeptrackerProcessorID() == null ? bed.getSleeptrackerProcessorID() != null : !instance.station.getSleeptrackerProcessorID().equals(bed.getSleeptrackerProcessorID()))) {
                if (instance != null) {
                    instance.detach();
                }
                instance = new SleepzBedMonitor(bed);
                instance.reset();
                if (instance != null) {
                    // Starts the refresh chain and the first subclass fetch at once.
                    instance.scheduleRefreshAndFetch();
                }
            }

            return instance;
        }
    }

    /**
     * Unlike bind(null), drops the monitor without notifying listeners.
     */
    public static void release() {
        if (instance != null) {
            instance.detach();
        }
        instance = null;
    }

    /**
     * Until the scheduled task sets state 1, checking 0 and connection 1 ten seconds later,
     * isInitialized is false, so computeConnectionState can only return NONE; listeners are told
     * both now and when the defaults land.
     */
    private void reset() {
        this.state = -1;
        this.checking = -1;
        this.connection = -1;
        this.slotMillis = 0L;
        this.lastCheckMillis = 0L;

        clearData();
        this.executor.schedule(new Runnable() {
            public void run() {
                if (BedManager.this.initializeStates()) {
                    BedManager.notifyListeners();
                }

            }
        }, 10000, TimeUnit.MILLISECONDS);

        notifyListeners();
    }

    public static int currentRssi() { return instance.getRssi(); }
    abstract public int getRssi();

    public static String getStatusMessage() { return instance.getSsid(); }
    abstract public String getSsid();

    public static int currentStatusCode() { return instance.getStatusCode(); }
    abstract public int getStatusCode();

    public static boolean isConnected() {
        // state 1 means the upload slot is fresh or unknown, not that the sensor link is up.
        return instance == null ? false : instance.state == toInt(true);
    }

    public static boolean isAvailable() {
        return instance != null;
    }

    public static boolean isChecking() {
        return instance == null ? false : (instance.checking == toInt(true));
    }

    private boolean isLastUpdateRecent() {
        // The window is one hour in milliseconds.
        return System.currentTimeMillis() - lastUpdateMillis < 3600000l;
    }

    public static long getSlotMillis() {
        return instance != null ? instance.slotMillis : 0;
    }

    private void onSlotUpdate(long slotMillis) {
        this.slotMillis = slotMillis;
        int prevState = this.state;
        this.updateState();
        // Listeners only hear about a real change of state.
        if(prevState != this.state) {
            notifyListeners();
        }

        if (isConnected()) {
            // This is the time left until the slot passes the maximum upload age, so
            // updateStateTask flips state to 0 right when the slot goes stale. Example: a 3600 s
            // maximum and a slot 600000 ms old give a delay of 3000000 ms.
            int delay = (int)(ConfigManager.getConnectionStatusMaxUploadAgeSeconds()*1000-(System.currentTimeMillis() - this.slotMillis));
            this.executor.schedule(this.updateStateTask,delay,TimeUnit.MILLISECONDS);
        }
    }

    private void updateState() {
        // With no known slot, state is treated as fresh.
        if (slotMillis <= 0) {
            state = toInt(true);
        } else {
            state = toInt((System.currentTimeMillis()
                    - slotMillis) < ConfigManager.getConnectionStatusMaxUploadAgeSeconds() * 1000);
        }
    }

    /**
     * Listeners run on the caller's thread while the list lock is held.
     */
    protected static void notifyListeners() {
        synchronized (listeners) {
            for (ConnectionListener listener : listeners) {
                listener.onChanged();
            }
        }
    }

    public static void addListener(ConnectionListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public static void removeListener(ConnectionListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * refreshTask's decrement synchronizes on itself, which is this same object, so both sides see
     * a consistent pendingRuns.
     */
    private void scheduleRefresh() {
        synchronized (refreshTask) {
            pendingRuns++;
            executor.submit(refreshTask);
        }
    }

    public static void refresh(boolean force) {
        if (instance != null) {
            if (force) {
                // With force, the cached data is dropped before the new fetch is requested.
                instance.clearData();
            }
            instance.requestFetch();
        }
    }

    protected abstract void requestFetch();

    public static void requestRefresh() {
        if (instance != null) {
            instance.scheduleRefreshAndFetch();
        }
    }

    private void scheduleRefreshAndFetch() {
        scheduleRefresh();
        requestFetch();
    }

    private final Runnable refreshTask = new Runnable() {
        public void run() {
            // This is true only when the server gave slot 0 and the station had no data slot
            // either.
            boolean stateChanged = refreshConnection();
            if (!AppPrefs.isBugMeNot()) {
                updateState();
            }
            synchronized (this) {
                --pendingRuns;

                // Ends this run unless it is the last pending one, or stateChanged is set and
                // exactly one other run waits. Example: two scheduleRefresh calls leave 2; the
                // first run drops to 1 and returns, the second drops to 0 and continues.
                if (pendingRuns > 0 && (!stateChanged || pendingRuns > 1))
                {
                    return;
                }
                // Counts the run about to be scheduled.
                pendingRuns++;

                int interval = stateChanged
                        ? SHORT_POLL_INTERVAL
                        : ConfigManager.getConnectionStatusMinQueryIntervalSeconds() * 1000;
                int target_time = (ConfigManager.getConnectionStatusMaxUploadAgeSeconds() * 1000) - (5 * 60 * 1000);
                // This is the time until five minutes before the slot reaches maximum age, and
                // when that is further off the poll waits for it. Example: 3600 s maximum, 60 s
                // interval, slot 600000 ms old gives a target of 3300000 ms and a wait of 2700000
                // ms. With slotMillis 0 it is negative and the interval stands.
                long actual_time = slotMillis + target_time - System.currentTimeMillis();
                if (interval < actual_time) {
                    interval = (int) actual_time;
                }
                executor.schedule(BedManager.this.refreshTask, interval, TimeUnit.MILLISECONDS);
            }
        }
    };

    /**
     * Rechecks freshness at the time computed in onSlotUpdate.
     */
    private final Runnable updateStateTask = new Runnable() {
        public void run() {
            int prevState = BedManager.this.state;
            BedManager.this.updateState();
            if (prevState != BedManager.this.state) {
                BedManager.notifyListeners();
            }
        }
    };

    /**
     * Checks the station's last upload slot with the server.
     *
     * @return true when no slot time is known yet, so the next check comes sooner.
     */
    private boolean refreshConnection() {
        return this.checkConnection(false);
    }

    private static final int SHORT_POLL_INTERVAL = 5 * 1000;
    private long startedElapsed = SystemClock.elapsedRealtime();

    /**
     * Returns true only when the server reports slot 0 and the station has no last data slot to
     * use instead. Failures and skipped checks return false.
     */
    private boolean checkConnection(boolean force) {
        if (SleepzApplication.getInstance().isSyncDisabled())
            return false;

        if (this.station == null)
            return false;

        this.station.getSleeptrackerProcessorID().longValue();
        int prevChecking = this.checking;
        // Stays 1 until the next reset, so computeConnectionState relies on state to tell whether
        // a check is in progress.
        this.checking = toInt(true);
        if (prevChecking != this.checking) {
            notifyListeners();
        }

        long now = System.currentTimeMillis();
        long minQueryInterval = (long)ConfigManager.getConnectionStatusMinQueryIntervalSeconds() * 1000l;
        // Skip the check if the last one was less than the minimum query interval ago, unless forced.
        if (now - this.lastCheckMillis < minQueryInterval && !force)
            return false;

        // This is a blocking network call on the executor thread. Any failure is swallowed and
        // leaves lastCheckMillis unchanged, so the next call is not throttled.
        try {
            long slotSecs = SleepzApplication.getCloudClient(SleepzApplication.getInstance())
                    .fetchActiveSleeptracker(Version.getVersionForServer())
                    .getLong("lastRareSleepSlotGMTSecs", -1L);
            // The -1 default is kept as is; only 0 falls back to the last data slot.
            if (slotSecs == 0) {
                slotSecs = this.station.getLastDataSlotGMTSecs() != null ? this.station.getLastDataSlotGMTSecs() : 0l;
                if (slotSecs == 0x0) {
                    // Returns before lastCheckMillis is set, so the next check is not throttled,
                    // and refreshTask polls again after 5 seconds.
                    return true;
                }
            }
            this.lastCheckMillis = now;
            // Seconds become milliseconds; a -1 default becomes -1000, which updateState treats as
            // no slot and sets state 1.
            this.onSlotUpdate(slotSecs * 1000L);
        } catch (Exception exception) {
        }

        return false;
    }



    /**
     * Uses the same instance monitor as computeConnectionState and initializeStates.
     */
    private synchronized void detach() {
        ServerSync.removeTriggerListener(this);
        NetworkMonitor.getInstance().removeListener(this);
        this.executor.stop();
    }

    /**
     * Fills only flags still at -1, so values set by a fetch or a check before the 10-second delay
     * are kept; returns whether anything changed.
     */
    private synchronized boolean initializeStates() {
        boolean dirty = false;
        if (this.state == -1) {
            this.state = toInt(true);
            dirty = true;
        }

        if (this.checking == -1) {
            this.checking = toInt(false);
            dirty = true;
        }

        if (this.connection == -1) {
            this.connection = toInt(true);
            dirty = true;
        }

        return dirty;
    }

    @Override
    public final void onTrigger(ServerSync.TriggerType trigger, final String... params) {
        switch (trigger) {
            case PROCESSOR_STATE_CHANGED:
                scheduleRefresh();
                break;
            case PROCESSOR_READY:
                scheduleRefresh();
                break;
            case SENSOR_STATUS_CHANGED:
                refresh(true);
                break;
        }
    }

    @Override
    public final void onConnected() {
        // A network reconnect starts again from unknown flags and clears the cached data.
        reset();
    }

    @Override
    public final void onDisconnected() {
        this.connection = toInt(false);
        notifyListeners();
    }

    /**
     * Encodes the true and false values of the tri-state flags; -1 for unknown is assigned
     * directly.
     */
    protected static int toInt(boolean value) {
        return value ? 1 : 0;
    }

    private boolean isInitialized() {
        return this.checking != -1 && this.state != -1 && this.connection != -1;
    }

    public enum ConnectionState {NONE, CONNECTED, DISCONNECTED, PROBLEM}

    public interface ConnectionListener {

        void onChanged();

    }
}
