// Stand-in for the Flutter embedding's BasicMessageChannel: only the Reply callback the app
// implements; no channel is ever built here.
package io.flutter.plugin.common;

public final class BasicMessageChannel {
    private BasicMessageChannel() {
    }

    public interface Reply<T> {
        void reply(T reply);
    }
}
