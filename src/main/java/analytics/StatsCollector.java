package analytics;

/** Collects playback statistics from player events. */
public final class StatsCollector {
    public StatsCollector() {
    }
}
