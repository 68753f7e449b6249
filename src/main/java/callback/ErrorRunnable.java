package callback;

import io.flutter.plugin.common.MethodChannel;

/**
 * Answers a failed playback command on the main thread: kind 3 for a stalled track, any other kind
 * for a general failure.
 */
public final class ErrorRunnable implements Runnable {
    public final MethodChannel.Result result;
    public final int kind;

    public ErrorRunnable(MethodChannel.Result result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.kind == 3) {
            this.result.error("playback_stalled", "PCM playback stalled.", null);
        } else {
            this.result.error("playback_failed", "PCM playback failed.", null);
        }
    }
}
