/*
 * Polls on RecordingRouter's main handler until the communication device has switched to the
 * target and a matching input device exists. It then completes routing as bluetooth. It stops
 * silently once its session is no longer active. It fails with recording_route_timeout at the
 * deadline and with recording_route_unavailable on any RuntimeException.
 */
package audio;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.SystemClock;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;

public final class RouteRetryTask implements Runnable {
    public final RecordingSession sessionRef;
    public final AudioManager audioManager;
    public final AudioDeviceInfo targetDevice;
    /**
     * Compared with SystemClock.elapsedRealtime, so it is measured on that clock.
     */
    public final long deadline;

    public RouteRetryTask(RecordingSession recordingSession, AudioManager audioManager, AudioDeviceInfo targetDevice, long deadline) {
        this.sessionRef = recordingSession;
        this.audioManager = audioManager;
        this.targetDevice = targetDevice;
        this.deadline = deadline;
    }

    @Override // java.lang.Runnable
    public final void run() {
        AudioDeviceInfo addressMatch;
        RecordingSession current = RecordingRouter.activeSession;
        RecordingSession session = this.sessionRef;
        if (current != session) {
            return;
        }
        AudioDeviceInfo target = this.targetDevice;
        AudioManager manager = this.audioManager;
        try {
            AudioDeviceInfo[] devices = manager.getDevices(1);
            Intrinsics.checkNotNullExpressionValue(devices, "getDevices(...)");
            // Only inputs of the target's type are candidates.
            ArrayList sameType = new ArrayList();
            for (AudioDeviceInfo device : devices) {
                if (device.getType() == target.getType()) {
                    sameType.add(device);
                }
            }
            Iterator it = sameType.iterator();
            while (true) {
                if (it.hasNext()) {
                    addressMatch = (AudioDeviceInfo) it.next();
                    String address = target.getAddress();
                    Intrinsics.checkNotNullExpressionValue(address, "getAddress(...)");
                    // An address match needs a non-empty target address, so an empty address can
                    // never match this way.
                    if (address.length() > 0 && Intrinsics.areEqual(addressMatch.getAddress(), target.getAddress())) {
                        break;
                    }
                } else {
                    addressMatch = null;
                    break;
                }
            }
            AudioDeviceInfo input = addressMatch;
            // Without an address match, a lone same-type input is accepted. Example: two same-type
            // inputs with no address match leave input null, and polling continues until the
            // deadline.
            if (input == null && sameType.size() == 1) {
                input = (AudioDeviceInfo) sameType.get(0);
            }
            // The route is ready once the communication device has switched to the target.
            AudioDeviceInfo communicationDevice = manager.getCommunicationDevice();
            if (communicationDevice != null && communicationDevice.getId() == target.getId() && input != null) {
                RecordingRouter.completeRouting(session, input, true);
                return;
            }
            if (SystemClock.elapsedRealtime() >= this.deadline) {
                RecordingRouter.failRecording(session, "recording_route_timeout");
                return;
            }
            // Reposts this same instance every 50 ms, so removing it from mainHandler stops the
            // loop.
            RecordingRouter.mainHandler.postDelayed(this, 50L);
        } catch (RuntimeException e) {
            RecordingRouter.failRecording(session, "recording_route_unavailable");
        }
    }
}
