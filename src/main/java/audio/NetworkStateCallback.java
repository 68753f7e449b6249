/*
 * Turns connectivity callbacks into availability values for AvailabilityUpdate. Each callback
 * posts to RecordingState.mainHandler, so the comparison with the last value happens on the main
 * thread.
 */
package audio;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import kotlin.jvm.internal.Intrinsics;

public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        Intrinsics.checkNotNullParameter(network, "network");
        Intrinsics.checkNotNullParameter(networkCapabilities, "capabilities");
        // A network counts as available only when it has both internet and validated capabilities.
        // Example: internet without validation posts false.
        RecordingState.mainHandler.post(new AvailabilityUpdate(networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)));
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onLost(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        // A lost network posts false, so the next validated network is announced again.
        RecordingState.mainHandler.post(new AvailabilityUpdate(false));
    }
}
