/*
 * Forwards device add and remove events to the controller's output refresh; the changed device
 * arrays are not passed on, so refreshOutputs gets no detail of which device changed.
 */
package devices;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

import audio.AudioRouteController;

/**
 * Refreshes the call outputs whenever a device is added or removed.
 */
public final class DeviceChangeCallback extends AudioDeviceCallback {
    /**
     * Kept, but no method of this class reads it.
     */
    public final int kind;
    public final AudioRouteController controller;

    public DeviceChangeCallback(int kind, AudioRouteController controller) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override // android.media.AudioDeviceCallback
    public final void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
        this.controller.refreshOutputs();
    }

    @Override // android.media.AudioDeviceCallback
    public final void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
        this.controller.refreshOutputs();
    }
}
