package subtitles;

import android.os.Bundle;

/** Cues stored in a bundle, so they can be kept and passed on without the cue objects. */
public final class CueEntry {
    public final long startTimeUs;
    // The bundled cues, as made by CueBundler.
    public final Bundle cues;

    public CueEntry(long startTimeUs, Bundle cues) {
        this.startTimeUs = startTimeUs;
        this.cues = cues;
    }
}
