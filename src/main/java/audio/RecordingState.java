/*
 * Shared static holders for network-availability reporting, read and written from the callbacks
 * and runnables above.
 */
package audio;

import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import call.plugin.TelegraCallPlugin;
import io.flutter.plugin.common.MethodChannel;

public final class RecordingState {

    public static ConnectivityManager connectivityManager;

    /**
     * While null, availability changes are recorded but not announced.
     */
    public static MethodChannel networkStatusChannel;

    public static MethodChannel routeChannel;

    public static final NetworkStateCallback networkCallback = new NetworkStateCallback();

    /**
     * Its target field holds the last Boolean seen by AvailabilityUpdate. DeferredAction 0 clears
     * it.
     */
    public static final TelegraCallPlugin lastAvailability = new TelegraCallPlugin(12, false);

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
}
