/*
 * Runnable that performs one of three fixed actions, chosen by the integer given at construction.
 * It holds no other state, so the same instance can be posted again.
 */
package audio;

import org.webrtc.EglBase10Impl;
import org.webrtc.EglBase14Impl;

/**
 * Action 0 clears lastAvailability and 1 runs EglConnection.a(). Every other value falls through
 * to EglConnection.b().
 */
public final class DeferredAction implements Runnable {

    /**
     * Any value other than 0 or 1 reaches the default branch.
     */
    public final int action;

    public DeferredAction(int action) {
        this.action = action;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                RecordingState.lastAvailability.target = null;
                return;
            case 1:
                EglBase10Impl.EglConnection.a();
                return;
            default:
                EglBase14Impl.EglConnection.b();
                return;
        }
    }
}
