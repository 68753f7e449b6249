/*
 * Wires the diagnostics export channel to a ChannelCallbacks handler of kind 9 during
 * construction, passing this exporter, which holds the activity, to the handler.
 */
package diagnostics;

import app.platform.media.ChannelCallbacks;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

/**
 * Registers the diagnostics export channel; ChannelCallbacks kind 9 answers its "share" calls.
 */
public final class DiagnosticsExporter {
    /**
     * Kept for the channel handler, which receives this exporter.
     */
    public final FlutterActivity activity;

    public DiagnosticsExporter(FlutterActivity activity, FlutterEngine engine) {
        this.activity = activity;
        new MethodChannel(
                engine.getDartExecutor().getBinaryMessenger(),
                "telegra_call/diagnostics_export"
        ).setMethodCallHandler(new ChannelCallbacks(9, this));
    }
}
