package compat;

import android.media.AudioTrack;

/**
 * API 31 track settings, kept apart so older devices never resolve them.
 */
public final class AudioTrackApi31 {
    private AudioTrackApi31() {
    }

    /**
     * Playback starts once 4800 frames (200 ms at 24 kHz) are queued instead of a full buffer;
     * PlaybackEngine.getBufferThresholdFrames reads it back.
     */
    public static void configure(AudioTrack track) {
        track.setStartThresholdInFrames(4800);
    }
}
