package ai.telegra.call;

import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import audio.AudioRouteController;
import audio.DeferredAction;
import audio.DeviceStreamHandler;
import audio.PlaybackEngine;
import audio.RecordingState;
import audio.VoiceUploader;
import diagnostics.DiagnosticsExporter;
import documents.DocumentOpener;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

/**
 * The app's start. Once the engine exists, every Java-side handler is registered on its channel
 * and the playback, device and network watches get their system services.
 */
public final class MainActivity extends FlutterActivity {

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        BinaryMessenger messenger = flutterEngine.getDartExecutor().getBinaryMessenger();
        new AudioRouteController(this, flutterEngine);
        new VoiceUploader(this, flutterEngine);
        new DiagnosticsExporter(this, flutterEngine);
        new DocumentOpener(this, flutterEngine);

        AudioManager audioManager = getSystemService(AudioManager.class);
        PlaybackEngine.engine = flutterEngine;
        PlaybackEngine.audioManager = audioManager;
        DeviceStreamHandler.audioManager = audioManager;
        new MethodChannel(messenger, "telegra_call/pcm_playback").setMethodCallHandler(PlaybackEngine.INSTANCE);
        new EventChannel(messenger, "telegra_call/output_devices").setStreamHandler(DeviceStreamHandler.instance);
        // Aborts the playing track when its output device is removed.
        audioManager.registerAudioDeviceCallback(PlaybackEngine.queueWorker, new Handler(Looper.getMainLooper()));

        RecordingState.networkStatusChannel = new MethodChannel(messenger, "telegra_call/network_status");
        RecordingState.connectivityManager = getSystemService(ConnectivityManager.class);
        RecordingState.connectivityManager.registerDefaultNetworkCallback(RecordingState.networkCallback);
    }

    @Override
    protected void onDestroy() {
        PlaybackEngine.audioManager.unregisterAudioDeviceCallback(PlaybackEngine.queueWorker);
        RecordingState.connectivityManager.unregisterNetworkCallback(RecordingState.networkCallback);
        // The next watch starts from unknown, so its first available network is announced.
        RecordingState.mainHandler.post(new DeferredAction(0));
        super.onDestroy();
    }
}
