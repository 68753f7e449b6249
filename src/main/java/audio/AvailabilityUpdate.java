package audio;

import kotlin.jvm.internal.Intrinsics;

/**
 * Runs on the main handler, so lastAvailability.target is only written from the main thread. A null
 * previous value counts as not available, so the first true is announced.
 */
public final class AvailabilityUpdate implements Runnable {
    public final boolean available;

    public AvailabilityUpdate(boolean available) {
        this.available = available;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Boolean previous = (Boolean) RecordingState.lastAvailability.target;
        boolean isAvailable = this.available;
        // Only a change to available is announced.
        boolean becameAvailable = isAvailable && !Intrinsics.areEqual(previous, Boolean.TRUE);
        // The new value is stored even when nothing is sent, so a later true after a false is
        // announced again.
        RecordingState.lastAvailability.target = Boolean.valueOf(isAvailable);
        if (!becameAvailable || RecordingState.networkStatusChannel == null) {
            return;
        }
        RecordingState.networkStatusChannel.invokeMethod("available", Boolean.TRUE, null);
    }
}
