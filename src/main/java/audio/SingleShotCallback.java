package audio;

import results.BooleanCallback;

// Passes a result on to the wrapped callback at most once; later calls are ignored.
public final class SingleShotCallback {
    public boolean invoked = false;
    public final BooleanCallback callback;

    public SingleShotCallback(
BooleanCallback callback) {
        this.callback = callback;
    }

    public final void invoke(boolean satisfied) {
        if (!this.invoked) {
            // Set before the call, so an invoke made from inside the callback is also ignored.
            this.invoked = true;
            this.callback.onResult(satisfied);
        }
    }
}
