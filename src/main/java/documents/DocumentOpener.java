/*
 * Wires the document opener channel to a ChannelCallbacks handler of kind 10 during construction,
 * passing this opener, which holds the activity, to the handler.
 */
package documents;

import app.platform.media.ChannelCallbacks;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

/**
 * Registers the document opener channel; ChannelCallbacks kind 10 answers its "open" calls.
 */
public final class DocumentOpener {
    /**
     * Kept for the channel handler, which receives this opener.
     */
    public final FlutterActivity activity;

    public DocumentOpener(FlutterActivity activity, FlutterEngine engine) {
        this.activity = activity;
        new MethodChannel(
                engine.getDartExecutor().getBinaryMessenger(),
                "telegra_call/document_opener"
        ).setMethodCallHandler(new ChannelCallbacks(10, this));
    }
}
