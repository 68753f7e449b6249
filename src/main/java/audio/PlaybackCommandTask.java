package audio;

import android.media.AudioTrack;
import android.media.PlaybackParams;
import call.plugin.ResultRunnable;
import callback.ErrorRunnable;
import channel.MethodCall;
import kotlin.jvm.internal.Intrinsics;
import reply.PendingResult;

/**
 * Runs one playback command off the main thread and always posts exactly one reply to the main
 * handler.
 */
public final class PlaybackCommandTask implements Runnable {

    public final MethodCall call;

    public final Long trackId;

    public final Integer sampleRate;

    public final Float speed;

    public final int channels;

    public final int encoding;

    public final byte[] data;

    public final PendingResult result;

    public PlaybackCommandTask(MethodCall methodCall, Long trackId, Integer sampleRate, Float speed, int channels, int encoding, byte[] data, PendingResult pendingResult) {
        this.call = methodCall;
        this.trackId = trackId;
        this.sampleRate = sampleRate;
        this.speed = speed;
        this.channels = channels;
        this.encoding = encoding;
        this.data = data;
        this.result = pendingResult;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Long position;
        MethodCall methodCall = this.call;
        Long id = this.trackId;
        Integer rate = this.sampleRate;
        Float newSpeed = this.speed;
        int channelCount = this.channels;
        int format = this.encoding;
        byte[] bytes = this.data;
        PendingResult pendingResult = this.result;
        try {
            position = null;
            String method = methodCall.method;
            if (method != null) {
                // The hash picks a branch and equals confirms it. A mismatch, an unknown method or
                // a null method all stop the track.
                switch (method.hashCode()) {
                    case -1411068134:
                        if (method.equals("append")) {
                            Intrinsics.checkNotNull(bytes);
                            // Only append returns a position; every other command replies with
                            // null.
                            position = PcmPlayer.writeAndGetPositionUs(id, bytes);
                            break;
                        } else {
                            PcmPlayer.stop(id);
                            break;
                        }
                    case 3493088:
                        if (method.equals("rate")) {
                            // Speed is changed under the lock, so the stored speed matches the
                            // AudioTrack setting. Pitch is held at 1.0.
                            synchronized (PcmPlayer.lock) {
                                PlaybackTrack validSession = PcmPlayer.requireTrack(id);
                                AudioTrack audioTrack = validSession.audioTrack;
                                PlaybackParams playbackParams = new PlaybackParams();
                                Intrinsics.checkNotNull(newSpeed);
                                audioTrack.setPlaybackParams(playbackParams.setSpeed(newSpeed.floatValue()).setPitch(1.0f));
                                validSession.speed = newSpeed.floatValue();
                                break;
                            }
                        } else {
                            PcmPlayer.stop(id);
                            break;
                        }
                    case 109757538:
                        if (method.equals("start")) {
                            // A null trackId throws here during unboxing and is handled by the
                            // generic branch, which releases the track.
                            long startId = id;
                            Intrinsics.checkNotNull(rate);
                            int intValue = rate.intValue();
                            Intrinsics.checkNotNull(newSpeed);
                            PcmPlayer.start(startId, intValue, newSpeed.floatValue(), channelCount, format);
                            break;
                        } else {
                            PcmPlayer.stop(id);
                            break;
                        }
                    default:
                        PcmPlayer.stop(id);
                        break;
                }
            } else {
                PcmPlayer.stop(id);
            }
            PcmPlayer.mainHandler.post(new ResultRunnable(pendingResult, 22, position));
        } catch (StallException e) {
            synchronized (PcmPlayer.lock) {
                // A stall aborts the track with a reason instead of just releasing it.
                PcmPlayer.abortTrack(id, "playback_stalled");
            }
            PcmPlayer.mainHandler.post(new ErrorRunnable(pendingResult, 3));
        } catch (PlaybackException e) {
            PcmPlayer.mainHandler.post(new ResultRunnable(pendingResult, 23, e));
        } catch (Exception e) {
            // Any other failure, including a NullPointerException from the null checks above,
            // releases the track before the error is posted.
            synchronized (PcmPlayer.lock) {
                PcmPlayer.releaseTrack(id);
            }
            PcmPlayer.mainHandler.post(new ErrorRunnable(pendingResult, 4));
        }
    }
}
