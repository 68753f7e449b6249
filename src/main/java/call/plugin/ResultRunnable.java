package call.plugin;

import audio.PlaybackException;
import io.flutter.plugin.common.MethodChannel;

/**
 * Answers a channel call on the main thread. Kind 22 answers the value, 23 the PlaybackException's
 * code, and 24 (bytes first, result last) the encoded bytes, or an error when encoding failed.
 */
public final class ResultRunnable implements Runnable {
    public final Object first;
    public final int kind;
    public final Object second;

    public ResultRunnable(Object first, int kind, Object second) {
        this.first = first;
        this.kind = kind;
        this.second = second;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 22:
                ((MethodChannel.Result) this.first).success(this.second);
                return;
            case 23:
                ((MethodChannel.Result) this.first).error(((PlaybackException) this.second).code, "PCM playback is unavailable.", null);
                return;
            default:
                MethodChannel.Result result = (MethodChannel.Result) this.second;
                if (this.first == null) {
                    result.error("VANTIX-1401", "Could not encode the recording.", null);
                } else {
                    result.success(this.first);
                }
                return;
        }
    }
}
