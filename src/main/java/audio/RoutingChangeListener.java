/*
 * Watches routing of the active playback track under PlaybackEngine.lock and cancels the session
 * when its route is lost or differs from the requested device. It then stores the new route as
 * DeviceStreamHandler.preferredDeviceId and pushes a fresh device status.
 */
package audio;

import android.media.AudioDeviceInfo;
import android.media.AudioRouting;
import android.media.AudioTrack;
import util.AudioDeviceUtils;

public final class RoutingChangeListener implements AudioRouting.OnRoutingChangedListener {
    @Override // android.media.AudioRouting.OnRoutingChangedListener
    public final void onRoutingChanged(AudioRouting audioRouting) {
        // Runs under PlaybackEngine.lock so it sees a consistent active track. Callbacks from any other
        // AudioTrack are ignored.
        synchronized (PlaybackEngine.lock) {
            PlaybackTrack playbackTrack = PlaybackEngine.session;
            if (playbackTrack != null && audioRouting == playbackTrack.audioTrack) {
                AudioDeviceInfo routedDevice = ((AudioTrack) audioRouting).getRoutedDevice();
                // A null route counts as lost only after the track was routed, so a track that has
                // not yet been routed is left alone.
                boolean lostRoute = routedDevice == null && playbackTrack.routed;
                boolean wrongRoute = routedDevice != null
                        && (routedDevice.getId() != playbackTrack.deviceId || !AudioDeviceUtils.isSupportedOutput(routedDevice));
                if (!lostRoute && !wrongRoute) {
                    return;
                }
                // Example: deviceId 5 now routed to supported id 8 with routed true cancels as
                // route_changed and stores 8 as preferred.
                PlaybackEngine.cancelSession(playbackTrack.operationId, playbackTrack.routed ? "route_changed" : "route_mismatch");
                Integer newPreferredId = null;
                // An unsupported route is not kept as preferred, so preferredDeviceId becomes
                // null.
                if (routedDevice != null && !AudioDeviceUtils.isSupportedOutput(routedDevice)) {
                    routedDevice = null;
                }
                if (routedDevice != null) {
                    newPreferredId = Integer.valueOf(routedDevice.getId());
                }
                DeviceStreamHandler.preferredDeviceId = newPreferredId;
                DeviceStreamHandler.notifyDevicesChanged();
            }
        }
    }
}
