/*
 * Holds one track's state. The identity fields are fixed at construction, and the flags and
 * counters start as buffering, unrouted, no frames, no underruns and rate 1.0.
 */
package audio;

import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;

/**
 * State of one PCM track. Its mutable fields are read and written under PlaybackEngine.lock.
 */
public final class PlaybackTrack {

    public final long operationId;

    /**
     * Compared against removed and routed device ids by the device and routing listeners.
     */
    public final int deviceId;

    public final AudioTrack audioTrack;

    public final long prebufferFrames;

    public boolean buffering = true;

    /**
     * Decides whether a routing cancel is reported as route_changed or route_mismatch.
     */
    public boolean routed;

    public long framesWritten;

    public int underrunCount;

    /**
     * Updated by the rate command after the AudioTrack accepts the new speed.
     */
    public float playbackRate = 1.0f;

    public final ByteArrayOutputStream prebuffer = new ByteArrayOutputStream();

    public PlaybackTrack(long operationId, int deviceId, AudioTrack audioTrack, long prebufferFrames) {
        this.operationId = operationId;
        this.deviceId = deviceId;
        this.audioTrack = audioTrack;
        this.prebufferFrames = prebufferFrames;
    }
}
