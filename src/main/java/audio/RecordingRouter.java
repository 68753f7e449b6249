/*
 * Manages the single active recording-input route. Each callback first checks that its session is
 * still activeSession, so stale work becomes a no-op. completeRouting answers the pending result
 * with the chosen input, and the session stays active. failRecording answers with a reason code
 * and releases the session. releaseSession undoes the communication device and mode changes and
 * answers any leftover result as cancelled. listAvailableInputs and the type predicates describe
 * the microphones that can be offered.
 */
package audio;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public abstract class RecordingRouter {

    /**
     * Insertion-ordered route keys. releaseSession adds the session's routeKey only when asked to
     * mark it stalled.
     */
    public static final LinkedHashSet stalledRoutes = new LinkedHashSet();

    /**
     * The only session callbacks act on. It is compared by identity, so a replaced session's retry
     * task or completion does nothing.
     */
    public static RecordingSession activeSession;

    /**
     * Retry tasks are posted and removed here, so routing steps run on the main thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Does nothing unless the session is active. The pending result is taken before releasing, so
     * releaseSession finds it null and does not send recording_route_cancelled. Only the reason
     * code is reported. Example: reason recording_route_timeout logs ready=false with that reason
     * and errors with the same code. A RuntimeException from the release is swallowed and the
     * error is still sent. Any other throwable is reported and then rethrown.
     */
    public static void failRecording(RecordingSession recordingSession, String reason) {
        if (activeSession != recordingSession) {
            return;
        }
        MethodChannel.Result pendingResult = recordingSession.pendingResult;
        recordingSession.pendingResult = null;
        try {
            // markStalled is false, so a failed route never adds its routeKey to
            // stalledRoutes.
            releaseSession(recordingSession.sessionId, false);
            Log.i("TelegraRecording", "input_route ready=false reason=".concat(reason));
            if (pendingResult == null) {
                return;
            }
        } catch (RuntimeException e) {
            Log.i("TelegraRecording", "input_route ready=false reason=".concat(reason));
            if (pendingResult == null) {
                return;
            }
        } catch (Throwable t) {
            Log.i("TelegraRecording", "input_route ready=false reason=".concat(reason));
            if (pendingResult != null) {
                pendingResult.error(reason, "Could not prepare recording microphone.", null);
            }
            throw t;
        }
        pendingResult.error(reason, "Could not prepare recording microphone.", null);
    }

    /**
     * Builds at most one entry per kind, in the order phone, wired, bluetooth. Example: a type-15
     * device and a type-3 device named X give a phone entry with an empty name and a wired entry
     * named X. Bluetooth is checked only on API 31 and above, among the available communication
     * devices.
     */
    public static ArrayList listAvailableInputs(Context context) {
        AudioDeviceInfo builtinMic;
        Object wired;
        AudioManager audioManager = (AudioManager) context.getSystemService(AudioManager.class);
        AudioDeviceInfo[] devices = audioManager.getDevices(1);
        Intrinsics.checkNotNullExpressionValue(devices, "getDevices(...)");
        List list = ArraysKt.asList(devices);
        ArrayList inputs = new ArrayList();
        // The phone entry is added when any input has type 15, the type completeRouting labels
        // builtin. An empty device list skips this check.
        if (!list.isEmpty()) {
            Iterator it = list.iterator();
            while (true) {
                if (it.hasNext()) {
                    Object next = it.next();
                    if (((AudioDeviceInfo) next).getType() == 15) {
                        builtinMic = (AudioDeviceInfo) next;
                        break;
                    }
                } else {
                    builtinMic = null;
                    break;
                }
            }
            if (builtinMic != null) {
                inputs.add(MapsKt.mapOf(new Pair("kind", "phone"), new Pair("name", "")));
            }
        }
        Iterator it2 = list.iterator();
        while (true) {
            if (!it2.hasNext()) {
                wired = null;
                break;
            }
            wired = it2.next();
            if (isWiredType(((AudioDeviceInfo) wired).getType())) {
                break;
            }
        }
        AudioDeviceInfo wiredDevice = (AudioDeviceInfo) wired;
        if (wiredDevice != null) {
            inputs.add(MapsKt.mapOf(new Pair("kind", "wired"), new Pair("name", wiredDevice.getProductName().toString())));
        }
        if (Build.VERSION.SDK_INT >= 31) {
            List<AudioDeviceInfo> availableCommunicationDevices = audioManager.getAvailableCommunicationDevices();
            Intrinsics.checkNotNullExpressionValue(availableCommunicationDevices, "getAvailableCommunicationDevices(...)");
            AudioDeviceInfo bluetoothDevice = null;
            for (AudioDeviceInfo candidate : availableCommunicationDevices) {
                if (isBluetoothType(candidate.getType())) {
                    bluetoothDevice = candidate;
                    break;
                }
            }
            if (bluetoothDevice != null) {
                inputs.add(MapsKt.mapOf(new Pair("kind", "bluetooth"), new Pair("name", bluetoothDevice.getProductName().toString())));
            }
        }
        return inputs;
    }

    /**
     * True exactly while a session is active.
     */
    public static boolean isActive() {
        if (activeSession != null) {
            return true;
        }
        return false;
    }

    /**
     * Type 7 counts on every API level. Type 26 counts only from API 31.
     */
    public static boolean isBluetoothType(int type) {
        if (type == 7 || (Build.VERSION.SDK_INT >= 31 && type == 26)) {
            return true;
        }
        return false;
    }

    /**
     * Types 3 and 11 count on every API level. Type 22 counts only from API 26.
     */
    public static boolean isWiredType(int type) {
        if (type == 3 || type == 11 || (Build.VERSION.SDK_INT >= 26 && type == 22)) {
            return true;
        }
        return false;
    }

    /**
     * Picks the first type-15 device in the given list. Without one the recording fails as
     * recording_route_unavailable. Otherwise routing completes as non-bluetooth.
     */
    public static void routeToBuiltin(RecordingSession recordingSession, List<? extends AudioDeviceInfo> list) {
        Object found;
        Iterator<? extends AudioDeviceInfo> it = list.iterator();
        while (true) {
            if (it.hasNext()) {
                found = it.next();
                if (((AudioDeviceInfo) found).getType() == 15) {
                    break;
                }
            } else {
                found = null;
                break;
            }
        }
        AudioDeviceInfo builtinMic = (AudioDeviceInfo) found;
        if (builtinMic == null) {
            failRecording(recordingSession, "recording_route_unavailable");
        } else {
            completeRouting(recordingSession, builtinMic, false);
        }
    }

    /**
     * Ignored for an inactive session. Removing the retry task stops further polling, and taking
     * the pending result means a second completion cannot answer again. The bluetooth flag wins
     * over the device type for kind. Otherwise kind is wired, builtin for type 15, or unknown.
     */
    public static void completeRouting(RecordingSession recordingSession, AudioDeviceInfo audioDeviceInfo, boolean bluetooth) {
        if (activeSession != recordingSession) {
            return;
        }
        RouteRetryTask routeRetryTask = recordingSession.retryTask;
        if (routeRetryTask != null) {
            mainHandler.removeCallbacks(routeRetryTask);
        }
        recordingSession.retryTask = null;
        MethodChannel.Result pendingResult = recordingSession.pendingResult;
        recordingSession.pendingResult = null;
        Log.i("TelegraRecording", "input_route ready=true bluetooth=" + bluetooth + " wired=" + isWiredType(audioDeviceInfo.getType()));
        if (pendingResult != null) {
            String kind = "unknown";
            if (bluetooth) {
                kind = "bluetooth";
            } else if (isWiredType(audioDeviceInfo.getType())) {
                kind = "wired";
            } else if (audioDeviceInfo.getType() == 15) {
                kind = "builtin";
            }
            pendingResult.success(MapsKt.mapOf(new Pair("inputId", Integer.valueOf(audioDeviceInfo.getId())), new Pair("bluetooth", Boolean.valueOf(bluetooth)), new Pair("kind", kind)));
        }
    }

    /**
     * Acts only when the active session's id equals the given id. A mismatch or no session does
     * nothing. activeSession is cleared first, so pending callbacks see the session gone. The
     * nested finally blocks restore the previous mode, answer recording_route_cancelled and log,
     * even if clearing the communication device throws.
     */
    public static void releaseSession(String sessionId, boolean markStalled) {
        RecordingSession recordingSession = activeSession;
        if (recordingSession != null) {
            int previousMode = recordingSession.previousMode;
            AudioManager audioManager = recordingSession.audioManager;
            if (recordingSession.sessionId.equals(sessionId)) {
                if (markStalled) {
                    String routeKey = recordingSession.routeKey;
                    if (routeKey != null) {
                        stalledRoutes.add(routeKey);
                    }
                }
                activeSession = null;
                RouteRetryTask routeRetryTask = recordingSession.retryTask;
                if (routeRetryTask != null) {
                    mainHandler.removeCallbacks(routeRetryTask);
                }
                recordingSession.retryTask = null;
                MethodChannel.Result pendingResult = recordingSession.pendingResult;
                recordingSession.pendingResult = null;
                try {
                    // The communication device is cleared only if this session set it and the API
                    // is 31 or above.
                    if (recordingSession.communicationDeviceSet && Build.VERSION.SDK_INT >= 31) {
                        audioManager.clearCommunicationDevice();
                    }
                } finally {
                    try {
                        if (recordingSession.communicationModeSet) {
                            // The mode is restored only if this session changed it.
                            audioManager.setMode(previousMode);
                        }
                    } finally {
                        if (pendingResult != null) {
                            pendingResult.error("recording_route_cancelled", "Recording was cancelled.", null);
                        }
                        Log.i("TelegraRecording", "input_route released=true");
                    }
                }
            }
        }
    }
}
