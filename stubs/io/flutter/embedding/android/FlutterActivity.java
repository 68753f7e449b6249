// Stand-in for the Flutter embedding's FlutterActivity: creates one engine in onCreate and hands
// it to configureFlutterEngine, so the app's activity can run under Robolectric without Flutter.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    // Subclasses register their channels here.
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }
}
