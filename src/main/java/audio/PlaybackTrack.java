package audio;

import android.media.AudioTrack;

import java.io.ByteArrayOutputStream;

/**
 * State of one PCM track. Its mutable fields are read and written under PcmPlayer.lock.
 */
public final class PlaybackTrack {

    public final long trackId;

    /**
     * Compared with removed and newly routed devices to decide whether playback must be aborted.
     */
    public final int deviceId;

    public final AudioTrack audioTrack;

    public final long startedAt;

    public boolean pendingStart = true;

    public boolean routed;

    public long lastWriteAt;

    public int stallCount;

    /**
     * Updated by the "rate" command after the AudioTrack accepts the new speed.
     */
    public float speed = 1.0f;

    public final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public PlaybackTrack(long trackId, int deviceId, AudioTrack audioTrack, long startedAt) {
        this.trackId = trackId;
        this.deviceId = deviceId;
        this.audioTrack = audioTrack;
        this.startedAt = startedAt;
    }
}
