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
        // Back to zero: the status hub shows zero traffic
        public void reset() {
            SettingsStore.updateStats(0, 0);
        }
    }
}
