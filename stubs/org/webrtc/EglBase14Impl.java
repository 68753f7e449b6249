// Stand-in for WebRTC's EglBase14Impl: there is no EGL here; EglConnection.b only counts its calls
// so a caller can be seen reaching it.
package org.webrtc;

public final class EglBase14Impl {
    private EglBase14Impl() {
    }

    public static class EglConnection {
        public static int calls;

        public static void b() {
            calls++;
        }
    }
}
