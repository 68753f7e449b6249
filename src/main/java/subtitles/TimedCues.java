/*
 * Holds one batch of cues with its start time and duration, all set once in the constructor.
 */
package subtitles;

import java.util.List;

/** Cues shown together from startTimeUs for durationUs. */
public final class TimedCues {
    public final long startTimeUs;
    public final long durationUs;
    public final List<?> cues;

    public TimedCues(long startTimeUs, long durationUs, List<?> cues) {
        this.startTimeUs = startTimeUs;
        this.durationUs = durationUs;
        this.cues = cues;
    }
}
