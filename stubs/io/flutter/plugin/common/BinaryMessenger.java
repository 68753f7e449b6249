// Stand-in for the Flutter embedding's BinaryMessenger: keeps the handlers registered per channel,
// records what the app invokes, and plays the Dart side (send, listen, cancel) for the app's start
// and for tests.
package io.flutter.plugin.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class BinaryMessenger {
    // Handlers may answer later from another thread, so every field is volatile; answered is
    // written last, so a reader that sees it true also sees the answer.
    public static class Answer {
        public volatile boolean answered;
        public volatile Object value;
        public volatile String errorCode;
        public volatile String errorMessage;
        public volatile Object errorDetails;
        public volatile boolean notImplemented;
    }

    // Concurrent maps: the app registers and invokes from the main thread and from workers.
    private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new ConcurrentHashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new ConcurrentHashMap<>();
    private final Map<String, List<MethodCall>> invocations = new ConcurrentHashMap<>();

    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            methodHandlers.remove(channel);
        } else {
            methodHandlers.put(channel, handler);
        }
    }

    public void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        if (handler == null) {
            streamHandlers.remove(channel);
        } else {
            streamHandlers.put(channel, handler);
        }
    }

    public void recordInvocation(String channel, MethodCall call) {
        invoked(channel).add(call);
    }

    public Answer send(String channel, String method, Object arguments) {
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            throw new IllegalStateException("No method handler on " + channel);
        }
        Answer answer = new Answer();
        handler.onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            private final AtomicBoolean submitted = new AtomicBoolean();

            // As in the real embedding, a second reply is an error, so double replies are caught.
            private void claim() {
                if (!submitted.compareAndSet(false, true)) {
                    throw new IllegalStateException("Reply already submitted");
                }
            }

            @Override
            public void success(Object result) {
                claim();
                answer.value = result;
                answer.answered = true;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                claim();
                answer.errorCode = errorCode;
                answer.errorMessage = errorMessage;
                answer.errorDetails = errorDetails;
                answer.answered = true;
            }

            @Override
            public void notImplemented() {
                claim();
                answer.notImplemented = true;
                answer.answered = true;
            }
        });
        return answer;
    }

    public List<Object> listen(String channel) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) {
            throw new IllegalStateException("No stream handler on " + channel);
        }
        // Events may arrive from any thread.
        List<Object> events = Collections.synchronizedList(new ArrayList<>());
        handler.onListen(null, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                events.add(event);
            }

            // Only success values are collected.
            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
            }

            @Override
            public void endOfStream() {
            }
        });
        return events;
    }

    public void cancel(String channel) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) {
            throw new IllegalStateException("No stream handler on " + channel);
        }
        handler.onCancel(null);
    }

    public List<MethodCall> invoked(String channel) {
        return invocations.computeIfAbsent(channel, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    public Set<String> channels() {
        Set<String> names = new TreeSet<>(methodHandlers.keySet());
        names.addAll(streamHandlers.keySet());
        return names;
    }
}
