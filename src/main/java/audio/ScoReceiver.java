package audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Below API 31: refreshes the call outputs when the bluetooth SCO audio state changes.
 */
public final class ScoReceiver extends BroadcastReceiver {
    public final int kind;
    public final AudioRouteController controller;

    public ScoReceiver(int kind, AudioRouteController controller) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        this.controller.refreshOutputs();
    }
}
