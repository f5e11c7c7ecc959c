package unnamed;

/** The traffic of the session; reset when a connection starts or stops. */
public final class TrafficMonitor {
    private static final TrafficMonitor instance = new TrafficMonitor();

    private final Stats stats = new Stats();

    public static TrafficMonitor getInstance() {
        return instance;
    }

    public Stats getStats() {
        return stats;
    }

    public static final class Stats {
        public long bytesIn;
        public long bytesOut;

        // Back to zero, and the status hub shows zero traffic
        public synchronized void reset() {
            bytesIn = 0;
            bytesOut = 0;
            SettingsStore.updateStats(0, 0);
        }
    }
}
