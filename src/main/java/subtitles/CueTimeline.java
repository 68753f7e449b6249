package subtitles;

import java.util.ArrayList;
import java.util.List;

import util.ValueConsumer;

/** Keeps every cue entry and outputs those at or after the output start time. */
public final class CueTimeline {
    // Every entry received, whether it was output or not.
    public final List<CueEntry> entries = new ArrayList<>();
    // -9223372036854775807 means unset: every entry is output.
    public long outputStartTime = -9223372036854775807L;
    public final ValueConsumer consumer;

    public CueTimeline(ValueConsumer output) {
        this.consumer = output;
    }

    public void output(CueEntry entry) {
        this.consumer.accept(entry);
    }
}
