package audio;

import java.io.File;

import call.plugin.ResultRunnable;
import io.flutter.plugin.common.MethodChannel;
import codec.VoiceEncoder;

/**
 * Encodes one voice clip on VoiceUploader's executor and posts the result to the main thread.
 */
public final class VoiceUploadTask implements Runnable {
    public final byte[] bytes;
    public final MethodChannel.Result callback;
    public final VoiceUploader owner;
    public final Integer sampleRate;
    public final Integer channels;
    public final Integer bitRate;

    public VoiceUploadTask(VoiceUploader uploader, byte[] bytes, Integer sampleRate, Integer channels, Integer bitRate, MethodChannel.Result callback) {
        this.owner = uploader;
        this.bytes = bytes;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitRate = bitRate;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Stays null if the encoder throws, so any exception is reported as a null result rather
        // than propagated.
        byte[] encoded = null;
        try {
            encoded = VoiceEncoder.encode(
                    new File(owner.context.getCacheDir(), "voice-upload"),
                    bytes,
                    sampleRate,
                    channels,
                    bitRate
            );
        } catch (Exception e) {}
        // A null result reports the encoding failure.
        VoiceUploader.mainHandler.post(new ResultRunnable(encoded, 24, callback));
    }
}
