// Stand-in for the Flutter embedding's MethodChannel: registers the app's handler on the
// BinaryMessenger and records the calls the app sends towards Dart.
package io.flutter.plugin.common;

public class MethodChannel {
    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMethodCallHandler(name, handler);
    }

    // The stand-in Dart side answers nothing, so callback is never called; the call is only
    // recorded for BinaryMessenger.invoked.
    public void invokeMethod(String method, Object arguments, Result callback) {
        messenger.recordInvocation(name, new MethodCall(method, arguments));
    }
}
