package audio;

import java.util.concurrent.Executor;

/**
 * Runs communication device callbacks on the controller's main handler, where its other
 * callbacks run.
 */
public final class CommunicationDeviceListener implements Executor {
    public final int kind;
    public final AudioRouteController controller;

    public CommunicationDeviceListener(int kind, AudioRouteController controller) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable command) {
        this.controller.mainHandler.post(command);
    }
}
