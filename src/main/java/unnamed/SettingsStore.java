/*
 * Keeps all of its state in static fields, so every caller shares one hub without holding an
 * instance. The writers (updateState, resetState and updateStats) change those fields under the
 * class lock and call the listeners only after releasing it. A new state listener is sent the
 * current state as soon as it registers. The log is a bounded list that is guarded by its own
 * lock, separate from the class lock.
 */
package unnamed;

import java.util.LinkedList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's VPN status hub: the state of the connection with its level, the traffic counters and the
 * connection log. The services report into it; the screens and the notification register listeners and
 * get each change pushed.
 */
public class SettingsStore {

    /**
     * The arguments are the status text, the raw state name, a string id picked by
     * getLevelStringId, and the level.
     */
    public interface VpnEventListener {
        void onStateChanged(String status, String state, int resId, ConnectState level);
    }

    /**
     * The totals are the byte counts as reported. The rates are bytes per second worked out by
     * updateStats, and they are zero on the first report after resetState.
     */
    public interface StatsListener {
        void onStatsUpdate(long inBytes, long outBytes, long inRate, long outRate);
    }

    /**
     * onEntryAdded receives each new log entry. onRefresh asks the listener to read everything
     * again through getEntries.
     */
    public interface Listener {
        void onRefresh();

        void onEntryAdded(HistoryItem entry);
    }

    /**
     * add drops the oldest entry once the count passes this cap.
     */
    public static final int MAX_ENTRIES = 1000;

    /**
     * Copy-on-write lists let a listener add or remove itself while it is being called, because
     * each loop walks a snapshot of the list.
     */
    private static final CopyOnWriteArrayList<VpnEventListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<StatsListener> statsListeners = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<Listener> logListeners = new CopyOnWriteArrayList<>();
    /**
     * Guarded by synchronizing on the list itself, not on the class.
     */
    private static final LinkedList<HistoryItem> entries = new LinkedList<>();

    /**
     * Empty strings rather than null, so a newly added listener is never sent a null text.
     */
    private static String lastState = "";
    private static String lastStatus = "";
    private static ConnectState lastLevel = ConnectState.DISCONNECTED;

    /**
     * The previous totals and the time of that report in milliseconds. A time of zero means there
     * was no earlier report, so no rate can be worked out.
     */
    private static long lastIn;
    private static long lastOut;
    private static long lastStatsTime;

    // State

    public static synchronized boolean isConnected() {
        return lastLevel == ConnectState.CONNECTED;
    }

    /**
     * True for every level except DISCONNECTED, including connecting and waiting.
     */
    public static synchronized boolean isActive() {
        return lastLevel != ConnectState.DISCONNECTED;
    }

    public static synchronized ConnectState getLastLevel() {
        return lastLevel;
    }

    public static int getLevelStringId(ConnectState level) {
        switch (level) {
            case CONNECTED:
                return StringRes.CONNECTED;
            case CONNECTING:
                return StringRes.CONNECTING;
            case WAITING:
                // Waiting for a network shows the no-network text.
                return StringRes.NO_NETWORK;
            default:
                return StringRes.DISCONNECTED;
        }
    }

    // The level follows the state name when it names one of the levels; other names keep the level
    public static void updateState(String state, String status) {
        ConnectState level;
        synchronized (SettingsStore.class) {
            lastState = state == null ? "" : state;
            lastStatus = status == null ? "" : status;
            // The match is by exact enum name, case included: "CONNECTED" sets CONNECTED, while
            // "connected" or "AUTH" leaves lastLevel as it was.
            for (ConnectState value : ConnectState.values()) {
                if (value.name().equals(lastState)) {
                    lastLevel = value;
                }
            }
            // Read under the lock, so the listeners get the level this call produced even if
            // another thread changes it before they run.
            level = lastLevel;
        }
        // The status text goes into the log, not the state name.
        logInfo(status);
        pushState(state, status, level);
    }

    // Back to "disconnected" with the traffic counters at zero
    public static void resetState() {
        synchronized (SettingsStore.class) {
            lastState = "";
            lastStatus = "";
            lastLevel = ConnectState.DISCONNECTED;
            lastIn = 0;
            lastOut = 0;
            lastStatsTime = 0;
        }
        pushState("", "", ConnectState.DISCONNECTED);
    }

    private static void pushState(String state, String status, ConnectState level) {
        // Worked out once and shared by all the listeners.
        int resId = getLevelStringId(level);
        for (VpnEventListener listener : stateListeners) {
            listener.onStateChanged(status, state, resId, level);
        }
    }

    public static void addStateListener(VpnEventListener listener) {
        String state;
        String status;
        ConnectState level;
        synchronized (SettingsStore.class) {
            state = lastState;
            status = lastStatus;
            level = lastLevel;
        }
        // Only a new registration gets the replay; adding the same listener again sends nothing.
        if (stateListeners.addIfAbsent(listener)) {
            listener.onStateChanged(status, state, getLevelStringId(level), level);
        }
    }

    public static void removeStateListener(VpnEventListener listener) {
        stateListeners.remove(listener);
    }

    // Traffic: totals in and out; the rates are per second since the last report

    public static void updateStats(long in, long out) {
        long inRate = 0;
        long outRate = 0;
        synchronized (SettingsStore.class) {
            long now = System.currentTimeMillis();
            // A rate needs an earlier report and a clock that has moved forward, which also avoids
            // dividing by zero when two reports fall in the same millisecond.
            if (lastStatsTime != 0 && now > lastStatsTime) {
                // Example: totals going from 1000 to 6000 bytes over 2000 ms give 5000 * 1000 /
                // 2000 = 2500 bytes per second. A total that dropped gives 0 instead of a negative
                // rate.
                inRate = Math.max(0, in - lastIn) * 1000 / (now - lastStatsTime);
                outRate = Math.max(0, out - lastOut) * 1000 / (now - lastStatsTime);
            }
            // Stored even when no rate was worked out, so the next call measures from this report.
            lastIn = in;
            lastOut = out;
            lastStatsTime = now;
        }
        for (StatsListener listener : statsListeners) {
            listener.onStatsUpdate(in, out, inRate, outRate);
        }
    }

    public static void addStatsListener(StatsListener listener) {
        statsListeners.addIfAbsent(listener);
    }

    public static void removeStatsListener(StatsListener listener) {
        statsListeners.remove(listener);
    }

    // Log

    public static void logInfo(String message) {
        add(new HistoryItem(HistoryItem.Level.INFO, message));
    }

    public static void logError(String message) {
        add(new HistoryItem(HistoryItem.Level.ERROR, message));
    }

    public static void logException(Exception e) {
        logError(e.toString());
    }

    private static void add(HistoryItem item) {
        synchronized (entries) {
            entries.add(item);
            // With the cap at 1000, the 1001st entry pushes out the first, so the newest thousand
            // are kept.
            if (entries.size() > MAX_ENTRIES) {
                entries.removeFirst();
            }
        }
        // The listeners are called outside the entries lock.
        for (Listener listener : logListeners) {
            listener.onEntryAdded(item);
        }
    }

    public static HistoryItem[] getEntries() {
        synchronized (entries) {
            // The copy is taken under the lock, so callers can loop over it without holding the
            // lock, and later entries do not change the array.
            return entries.toArray(new HistoryItem[0]);
        }
    }

    public static String getLogText() {
        StringBuilder sb = new StringBuilder();
        for (HistoryItem item : getEntries()) {
            // One line per entry, oldest first, each ending in a newline.
            sb.append(item.getText()).append('\n');
        }
        return sb.toString();
    }

    public static void addListener(Listener listener) {
        logListeners.addIfAbsent(listener);
    }

    // Tells the log listeners to read the entries again
    public static void refresh() {
        for (Listener listener : logListeners) {
            listener.onRefresh();
        }
    }
}
