package audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.platform.media.ChannelCallbacks;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import kotlin.jvm.internal.Intrinsics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Registers the voice encoder channel. Jobs share one background thread, so they run one at a
 * time, and results return through the main-thread handler.
 */
public final class VoiceUploader {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Context context;

    public VoiceUploader(Context context, FlutterEngine engine) {
        Intrinsics.checkNotNullParameter(engine, "engine");
        this.context = context;
        new MethodChannel(
                engine.getDartExecutor().getBinaryMessenger(),
                "telegra_call/voice_upload_encoder"
        ).setMethodCallHandler(new ChannelCallbacks(11, this));
    }
}
