package util;

/** Numeric helpers for playback. */
public final class PlaybackEngine {
    public static long constrain(long value, long min, long max) {
        return Math.max(min, Math.min(value, max));
    }
}
