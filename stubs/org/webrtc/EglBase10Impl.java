// Stand-in for WebRTC's EglBase10Impl: there is no EGL here; EglConnection.a only counts its calls
// so a caller can be seen reaching it.
package org.webrtc;

public final class EglBase10Impl {
    private EglBase10Impl() {
    }

    public static class EglConnection {
        public static int calls;

        public static void a() {
            calls++;
        }
    }
}
