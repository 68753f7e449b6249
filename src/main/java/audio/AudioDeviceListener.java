/*
 * Tracks audio output devices being added and removed. The mode set at construction decides what
 * each event does. Mode 0 is the instance DeviceStreamHandler registers, and any change pushes a
 * fresh device status to its event stream. Any other mode leaves additions to the base callback.
 * On removal it cancels the active playback session with reason device_removed if that session's
 * device is among the removed ones.
 */
package audio;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import kotlin.jvm.internal.Intrinsics;

public final class AudioDeviceListener extends AudioDeviceCallback {

    /**
     * Read on every callback. 0 selects the status-push path and any other value selects the
     * playback-cancel path.
     */
    public final int mode;

    public AudioDeviceListener(int mode) {
        this.mode = mode;
    }

    @Override // android.media.AudioDeviceCallback
    public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(addedDevices, "devices");
                DeviceStreamHandler.notifyDevicesChanged();
                return;
            default:
                super.onAudioDevicesAdded(addedDevices);
                return;
        }
    }

    @Override // android.media.AudioDeviceCallback
    public final void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
        boolean found;
        switch (this.mode) {
            case 0:
                Intrinsics.checkNotNullParameter(removedDevices, "devices");
                DeviceStreamHandler.notifyDevicesChanged();
                return;
            default:
                Intrinsics.checkNotNullParameter(removedDevices, "removed");
                // Checked under PlaybackEngine.lock, so the active track cannot be swapped or released
                // while its device id is compared.
                synchronized (PlaybackEngine.lock) {
                    PlaybackTrack playbackTrack = PlaybackEngine.session;
                    // With no active track, a removal cannot affect playback, so nothing is done.
                    if (playbackTrack != null) {
                        int length = removedDevices.length;
                        int index = 0;
                        // This is a linear scan by device id that stops at the first hit. Example:
                        // removed ids 3 and 7 with a session deviceId of 7 set found on the second
                        // element. An empty array leaves found false.
                        while (true) {
                            if (index >= length) {
                                found = false;
                                break;
                            } else if (removedDevices[index].getId() == playbackTrack.deviceId) {
                                found = true;
                                break;
                            } else {
                                index++;
                            }
                        }
                        if (found) {
                            PlaybackEngine.cancelSession(playbackTrack.operationId, "device_removed");
                            return;
                        }
                        return;
                    }
                    return;
                }
        }
    }
}
