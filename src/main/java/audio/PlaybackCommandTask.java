/*
 * Carries one playback method call with its decoded arguments and runs it against PlaybackEngine
 * off the main thread. start opens a track, append writes PCM and returns a position, rate changes
 * speed, and anything else drains the session. Every outcome is posted back to
 * PlaybackEngine.mainHandler as a result or an error. A stall cancels the session, a
 * PlaybackException is passed through, and any other failure goes through cancelOnRouteChange
 * under the engine lock.
 */
package audio;

import android.media.AudioTrack;
import android.media.PlaybackParams;
import call.plugin.ResultRunnable;
import callback.ErrorRunnable;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import kotlin.jvm.internal.Intrinsics;

public final class PlaybackCommandTask implements Runnable {

    public final MethodCall call;

    public final Long operationId;

    public final Integer outputDeviceId;

    /**
     * Needed by start and rate. A null value fails checkNotNull, and that exception reaches the
     * generic handler, which replies with ErrorRunnable 4.
     */
    public final Float playbackRate;

    public final int prebufferMs;

    public final int trackBufferMs;

    /**
     * Used only by append, where a null value fails the same way.
     */
    public final byte[] data;

    public final MethodChannel.Result result;

    public PlaybackCommandTask(MethodCall methodCall, Long operationId, Integer outputDeviceId, Float playbackRate, int prebufferMs, int trackBufferMs, byte[] data, MethodChannel.Result pendingResult) {
        this.call = methodCall;
        this.operationId = operationId;
        this.outputDeviceId = outputDeviceId;
        this.playbackRate = playbackRate;
        this.prebufferMs = prebufferMs;
        this.trackBufferMs = trackBufferMs;
        this.data = data;
        this.result = pendingResult;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Stays null for every method except append, so the other methods reply with a null value.
        Long position;
        MethodCall methodCall = this.call;
        Long id = this.operationId;
        Integer deviceId = this.outputDeviceId;
        Float newSpeed = this.playbackRate;
        byte[] bytes = this.data;
        MethodChannel.Result pendingResult = this.result;
        try {
            position = null;
            String method = methodCall.method;
            if (method != null) {
                // The hash picks a branch and equals confirms it. Only start, append, finish and
                // rate reach this task, so finish is the one that falls through to drain.
                switch (method.hashCode()) {
                    case -1411068134:
                        if (method.equals("append")) {
                            Intrinsics.checkNotNull(bytes);
                            position = PlaybackEngine.writeAndGetPositionUs(id, bytes);
                            break;
                        } else {
                            PlaybackEngine.drain(id);
                            break;
                        }
                    case 3493088:
                        if (method.equals("rate")) {
                            // Looks up the session and changes it under the engine lock, so the
                            // track cannot be released between the check and setPlaybackParams.
                            synchronized (PlaybackEngine.lock) {
                                PlaybackTrack validSession = PlaybackEngine.getValidSession(id);
                                AudioTrack audioTrack = validSession.audioTrack;
                                PlaybackParams playbackParams = new PlaybackParams();
                                Intrinsics.checkNotNull(newSpeed);
                                // Pitch is held at 1.0 so that only speed changes. The rate is
                                // stored on the track only after the params are accepted, so a
                                // throw leaves the recorded rate unchanged.
                                audioTrack.setPlaybackParams(playbackParams.setSpeed(newSpeed.floatValue()).setPitch(1.0f));
                                validSession.playbackRate = newSpeed.floatValue();
                                break;
                            }
                        } else {
                            PlaybackEngine.drain(id);
                            break;
                        }
                    case 109757538:
                        if (method.equals("start")) {
                            // A null operation id throws here during unboxing and is handled by
                            // the generic branch, which releases the track.
                            Intrinsics.checkNotNull(deviceId);
                            Intrinsics.checkNotNull(newSpeed);
                            PlaybackEngine.start(id, deviceId, newSpeed.floatValue(), this.prebufferMs, this.trackBufferMs);
                            break;
                        } else {
                            PlaybackEngine.drain(id);
                            break;
                        }
                    default:
                        PlaybackEngine.drain(id);
                        break;
                }
            } else {
                PlaybackEngine.drain(id);
            }
            // The reply is posted to the main handler and not sent from this worker thread.
            PlaybackEngine.mainHandler.post(new ResultRunnable(pendingResult, 22, position));
        } catch (StallException e) {
            synchronized (PlaybackEngine.lock) {
                PlaybackEngine.cancelSession(id, "playback_stalled");
            }
            PlaybackEngine.mainHandler.post(new ErrorRunnable(pendingResult, 3));
        } catch (PlaybackException e) {
            PlaybackEngine.mainHandler.post(new ResultRunnable(pendingResult, 23, e));
        } catch (Exception e) {
            synchronized (PlaybackEngine.lock) {
                PlaybackEngine.cancelOnRouteChange(id);
            }
            PlaybackEngine.mainHandler.post(new ErrorRunnable(pendingResult, 4));
        }
    }
}
