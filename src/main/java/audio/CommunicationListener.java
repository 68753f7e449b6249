package audio;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

/**
 * API 31 and up: refreshes the call outputs when the communication device changes.
 */
public final class CommunicationListener implements AudioManager.OnCommunicationDeviceChangedListener {
    public final AudioRouteController controller;

    public CommunicationListener(AudioRouteController controller) {
        this.controller = controller;
    }

    @Override // android.media.AudioManager.OnCommunicationDeviceChangedListener
    public final void onCommunicationDeviceChanged(AudioDeviceInfo device) {
        this.controller.refreshOutputs();
    }
}
