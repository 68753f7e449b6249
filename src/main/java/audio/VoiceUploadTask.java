package audio;

import java.io.File;
import java.util.concurrent.ExecutorService;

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
    public final Integer option1;
    public final Integer option2;
    public final Integer option3;

    public VoiceUploadTask(VoiceUploader uploader, byte[] bytes, Integer option1, Integer option2, Integer option3, MethodChannel.Result callback) {
        this.owner = uploader;
        this.bytes = bytes;
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Stays null if the encoder throws, so any exception is reported as a null result rather
        // than propagated.
        byte[] encoded = null;
        try {
            ExecutorService executor = VoiceUploader.executor;
            encoded = VoiceEncoder.encode(
                    new File(owner.context.getCacheDir(), "voice-upload"),
                    bytes,
                    option1,
                    option2,
                    option3
            );
        } catch (Exception e) {}
        // A null result reports the encoding failure.
        VoiceUploader.mainHandler.post(new ResultRunnable(encoded, 24, callback));
    }
}
