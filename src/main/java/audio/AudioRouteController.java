/*
 * Keeps call audio on one output (earpiece, speaker, wired, USB or Bluetooth) and serves the
 * "telegra_call/audio_route" method channel for that and for recording-route leases. On API 31+ it
 * uses the communication-device API with real device ids. Below that it uses speakerphone and SCO
 * flags with fixed ids -1 to -5, which listAudioOutputs and resolveActiveId share.
 * startAudioSession takes audio focus, picks an initial output and registers device listeners;
 * those listeners lead to refreshOutputs, which re-picks a route and pushes "audioOutputsChanged".
 * stopAudioSession undoes these steps in reverse order. Every call-routing path backs off while
 * RecordingRouter reports an active recording.
 */
package audio;

import ai.telegra.call.MainActivity;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import compat.FocusCompat;
import devices.DeviceChangeCallback;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Pair;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.collections.builders.ListBuilder;
import kotlin.jvm.internal.Intrinsics;
import routing.RouteSelector;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

// Routes call audio between the available outputs and answers the audio route method channel.
public final class AudioRouteController implements MethodChannel.MethodCallHandler {
    /**
     * The latest controller. A new controller takes its focus request and its listeners over from
     * this one.
     */
    public static AudioRouteController instance = null;

    public final Context appContext;
    public final AudioManager audioManager;
    public final MethodChannel channel;
    public final Handler mainHandler;
    /**
     * Set and cleared only by registerListeners and unregisterListeners, so a second register or
     * unregister does nothing. notifyOutputsChanged and refreshOutputs also check it.
     */
    public boolean listening = false;

    public final DeviceChangeCallback audioDeviceCallback;
    public final ScoReceiver scoReceiver;
    public CommunicationListener communicationListener;
    /**
     * Snapshot of the outputs from the last listing. refreshOutputs compares it with the new
     * listing to see what changed, and unregisterListeners resets it to empty.
     */
    public List<CallAudioOutput> lastOutputs = (List) EmptyList.INSTANCE;
    /**
     * Id of the output last applied: a real device id on API 31+, otherwise one of the fixed ids
     * -1 to -5. Null when no listeners are registered.
     */
    public Integer currentOutputId = null;
    // Shared across instances: true while a call audio session holds audio focus.
    public static boolean sessionActive = false;
    /**
     * Kept so stopAudioSession can abandon the same request it made. It is moved, not copied, when
     * a new controller replaces the old one.
     */
    public AudioFocusRequest focusRequest = null;

    /**
     * When sessionActive is already true, a call is in progress, so the new controller rebuilds
     * its snapshot and current id and starts listening at once, without waiting for another
     * startAudioSession.
     */
    public AudioRouteController(MainActivity activity, FlutterEngine flutterEngine) {
        this.appContext = activity.getApplicationContext();
        this.audioManager = activity.getSystemService(AudioManager.class);
        this.channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "telegra_call/audio_route");
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.audioDeviceCallback = new DeviceChangeCallback(2, this);
        this.scoReceiver = new ScoReceiver(0, this);
        // The focus request is moved before the old instance is unregistered and the static
        // reference is replaced. Clearing old.focusRequest stops both instances from owning it.
        AudioRouteController old = AudioRouteController.instance;
        // Take over the focus request of the previous instance before it stops listening.
        this.focusRequest = old != null ? old.focusRequest : null;
        if (old != null) {
            old.focusRequest = null;
        }
        if (old != null) {
            old.unregisterListeners();
        }
        AudioRouteController.instance = this;
        this.channel.setMethodCallHandler(this);
        // Outputs are listed before the current id is resolved, because the pre-31 path of
        // resolveActiveId looks for wired and USB entries in that list.
        if (AudioRouteController.sessionActive) {
            List<CallAudioOutput> outputs = this.listAudioOutputs();
            this.lastOutputs = outputs;
            this.currentOutputId = this.resolveActiveId(outputs);
            this.registerListeners();
        }
    }

    /**
     * On API 31+ returns the communication device's real id, or null if none is set. Below that it
     * goes in priority order: SCO on gives -5, speakerphone on gives -2, any wired entry gives -3,
     * any USB entry gives -4, otherwise -1 (earpiece). Example: SCO off, speaker off, outputs [-1,
     * -2, -4 usb] gives -4.
     */
    public final Integer resolveActiveId(List<CallAudioOutput> outputs) {
        if (Build.VERSION.SDK_INT >= 31) {
            AudioDeviceInfo device = this.audioManager.getCommunicationDevice();
            return device != null ? Integer.valueOf(device.getId()) : null;
        }
        if (this.audioManager.isBluetoothScoOn()) return -5;
        if (this.audioManager.isSpeakerphoneOn()) return -2;
        // An empty list skips both scans and falls through to the earpiece id.
        if (outputs == null || !outputs.isEmpty()) {
            for (CallAudioOutput o : outputs) {
                if (Intrinsics.areEqual(o.type, "wired")) return -3;
            }
        }
        if (outputs == null || !outputs.isEmpty()) {
            for (CallAudioOutput o : outputs) {
                if (Intrinsics.areEqual(o.type, "usb")) return -4;
            }
        }
        return -1;
    }

    /**
     * Builds the list of outputs a call can use, as CallAudioOutput values whose ids
     * resolveActiveId and applyOutput understand.
     */
    public final List<CallAudioOutput> listAudioOutputs() {
        if (Build.VERSION.SDK_INT >= 31) {
            List<AudioDeviceInfo> devices = this.audioManager.getAvailableCommunicationDevices();
            Intrinsics.checkNotNullExpressionValue(devices, "getAvailableCommunicationDevices(...)");
            ArrayList<CallAudioOutput> out = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(devices, 10));
            for (AudioDeviceInfo device : devices) {
                int typeCode = device.getType();
                // Maps the device type code to a category. 1 is earpiece, 2 speaker, 3 and 4
                // wired, 7, 8, 23, 26 and 27 bluetooth, 11, 12 and 22 usb, anything else "other".
                String typeName = typeCode != 1 ? (typeCode == 2 ? "speaker" : (typeCode == 3 || typeCode == 4 ? "wired" : ((typeCode == 7 || typeCode == 8) ? "bluetooth" : ((typeCode == 11 || typeCode == 12 || typeCode == 22) ? "usb" : ((typeCode == 23 || typeCode == 26 || typeCode == 27) ? "bluetooth" : "other"))))) : "earpiece";
                String name = device.getProductName().toString();
                // Only Bluetooth and USB entries carry the product name; every other entry gets an
                // empty name.
                out.add(new CallAudioOutput(device.getId(), typeName, (typeName.equals("bluetooth") || typeName.equals("usb")) ? name : ""));
            }
            return out;
        }
        // Before API 31 there is no per-device routing, so the list has fixed ids. Earpiece (-1)
        // and speaker (-2) are always present, and at most one entry each is added for wired, USB
        // and Bluetooth.
        AudioDeviceInfo[] devices = this.audioManager.getDevices(2);
        ListBuilder out = new ListBuilder(10);
        out.add(new CallAudioOutput(-1, "earpiece", ""));
        out.add(new CallAudioOutput(-2, "speaker", ""));
        Intrinsics.checkNotNull(devices);
        Object wired = null;
        for (Object o : devices) {
            AudioDeviceInfo d = (AudioDeviceInfo) o;
            int t = d.getType();
            String tn = t != 1 ? (t == 2 ? "speaker" : (t == 3 || t == 4 ? "wired" : ((t == 7 || t == 8) ? "bluetooth" : ((t == 11 || t == 12 || t == 22) ? "usb" : ((t == 23 || t == 26 || t == 27) ? "bluetooth" : "other"))))) : "earpiece";
            if (tn.equals("wired")) {
                wired = o;
                break;
            }
        }
        // Only the first wired device found counts. One wired entry stands for all of them, and it
        // has an empty name.
        if (wired != null) {
            out.add(new CallAudioOutput(-3, "wired", ""));
        }
        Object usb = null;
        for (Object o : devices) {
            AudioDeviceInfo d = (AudioDeviceInfo) o;
            int t = d.getType();
            String tn = t != 1 ? (t == 2 ? "speaker" : (t == 3 || t == 4 ? "wired" : ((t == 7 || t == 8) ? "bluetooth" : ((t == 11 || t == 12 || t == 22) ? "usb" : ((t == 23 || t == 26 || t == 27) ? "bluetooth" : "other"))))) : "earpiece";
            if (tn.equals("usb")) {
                usb = o;
                break;
            }
        }
        if (usb != null) {
            // The USB and Bluetooth entries take the product name of the first matching device.
            out.add(new CallAudioOutput(-4, "usb", ((AudioDeviceInfo) usb).getProductName().toString()));
        }
        Object bt = null;
        for (Object o : devices) {
            AudioDeviceInfo d = (AudioDeviceInfo) o;
            int t = d.getType();
            String tn = t != 1 ? (t == 2 ? "speaker" : (t == 3 || t == 4 ? "wired" : ((t == 7 || t == 8) ? "bluetooth" : ((t == 11 || t == 12 || t == 22) ? "usb" : ((t == 23 || t == 26 || t == 27) ? "bluetooth" : "other"))))) : "earpiece";
            if (tn.equals("bluetooth")) {
                bt = o;
                break;
            }
        }
        if (bt != null) {
            out.add(new CallAudioOutput(-5, "bluetooth", ((AudioDeviceInfo) bt).getProductName().toString()));
        }
        // Seal the builder; an empty result becomes the shared empty list.
        return out.build();
    }

    /**
     * Pushes the full outputs map to Dart, but only while listeners are registered, a call session
     * holds focus and no recording owns the route.
     */
    public final void notifyOutputsChanged() {
        if (!this.listening || !AudioRouteController.sessionActive) return;
        if (RecordingRouter.isActive()) return;
        // If the channel call throws, the error is dropped so that a device callback never fails
        // because of it.
        try {
            this.channel.invokeMethod("audioOutputsChanged", this.buildOutputsMap(), null);
        } catch (RuntimeException e) {
        }
    }

    /**
     * The listeners are the inverse of unregisterListeners, with the same API-level split.
     */
    public final void registerListeners() {
        if (this.listening) return;
        this.listening = true;
        this.audioManager.registerAudioDeviceCallback(this.audioDeviceCallback, this.mainHandler);
        if (Build.VERSION.SDK_INT >= 31) {
            CommunicationListener commListener = new CommunicationListener(this);
            this.communicationListener = commListener;
            // The first argument is the executor and the second is the listener. Only the listener
            // is kept, because removal needs that reference.
            this.audioManager.addOnCommunicationDeviceChangedListener(new CommunicationDeviceListener(0, this), commListener);
        } else {
            // Before API 31, changes in SCO state show up through this broadcast instead.
            IntentFilter scoFilter = new IntentFilter("android.media.ACTION_SCO_AUDIO_STATE_UPDATED");
            this.appContext.registerReceiver(this.scoReceiver, scoFilter);
        }
    }

    /**
     * Returns whether the route was applied, and updates currentOutputId only then. It always
     * returns false while a recording holds the route.
     */
    public final boolean applyOutput(CallAudioOutput output) {
        String type = output.type;
        int id = output.id;
        if (RecordingRouter.isActive()) return false;
        if (Build.VERSION.SDK_INT >= 31) {
            Object found = null;
            Iterable<AudioDeviceInfo> available = this.audioManager.getAvailableCommunicationDevices();
            Intrinsics.checkNotNullExpressionValue(available, "getAvailableCommunicationDevices(...)");
            for (AudioDeviceInfo d : available) {
                // Matches by real device id. An id from an older listing whose device has since
                // gone finds nothing and returns false.
                if (d.getId() == id) {
                    found = d;
                    break;
                }
            }
            AudioDeviceInfo device = (AudioDeviceInfo) found;
            if (device == null) return false;
            boolean ok = this.audioManager.setCommunicationDevice(device);
            if (ok) this.currentOutputId = id;
            return ok;
        }
        // Bluetooth turns the speaker off before SCO starts. Every other type stops SCO, and the
        // speakerphone is on only for "speaker", so earpiece, wired and USB differ only in the id
        // recorded.
        if (Intrinsics.areEqual(type, "bluetooth")) {
            this.audioManager.setSpeakerphoneOn(false);
            this.audioManager.startBluetoothSco();
            this.audioManager.setBluetoothScoOn(true);
        } else {
            this.audioManager.stopBluetoothSco();
            this.audioManager.setBluetoothScoOn(false);
            this.audioManager.setSpeakerphoneOn(Intrinsics.areEqual(type, "speaker"));
        }
        // On this path success is assumed and the id is recorded without any check.
        this.currentOutputId = id;
        return true;
    }

    /**
     * Picks the first speaker or earpiece entry from a fresh listing. If there is no such entry,
     * or a recording is active, nothing happens.
     */
    public final void setSpeakerEnabled(boolean enabled) {
        if (RecordingRouter.isActive()) return;
        Object found = null;
        for (Object o : this.listAudioOutputs()) {
            if (Intrinsics.areEqual(((CallAudioOutput) o).type, enabled ? "speaker" : "earpiece")) {
                found = o;
                break;
            }
        }
        CallAudioOutput output = (CallAudioOutput) found;
        if (output != null) this.applyOutput(output);
    }

    /**
     * Builds the payload for "getAudioOutputs", "selectAudioOutput" and change events. Example
     * before API 31 with a Bluetooth headset and SCO on: outputs [-1 earpiece, -2 speaker, -5
     * bluetooth with its name] and currentId -5.
     */
    public final Map<String, Object> buildOutputsMap() {
        List<CallAudioOutput> outputs = this.listAudioOutputs();
        ArrayList<Map<String, Object>> outMap = new ArrayList<Map<String, Object>>(CollectionsKt.collectionSizeOrDefault(outputs, 10));
        for (CallAudioOutput output : outputs) {
            outMap.add(MapsKt.mapOf(new Pair[]{new Pair("id", output.id), new Pair("type", output.type), new Pair("name", output.name)}));
        }
        // currentId is resolved against the same listing as the outputs, so the two agree.
        return MapsKt.mapOf(new Pair[]{
                new Pair("outputs", outMap),
                new Pair("currentId", this.resolveActiveId(outputs))
        });
    }

    /**
     * Does nothing unless registered. This matters because unregistering a receiver that was never
     * registered throws.
     */
    public final void unregisterListeners() {
        if (!this.listening) return;
        this.listening = false;
        this.audioManager.unregisterAudioDeviceCallback(this.audioDeviceCallback);
        if (Build.VERSION.SDK_INT >= 31) {
            CommunicationListener cl = this.communicationListener;
            if (cl != null) {
                this.audioManager.removeOnCommunicationDeviceChangedListener(cl);
            }
            this.communicationListener = null;
        } else {
            this.appContext.unregisterReceiver(this.scoReceiver);
        }
        // The snapshot and the current id are cleared so that the next registration starts from a
        // fresh listing.
        this.lastOutputs = (List) EmptyList.INSTANCE;
        this.currentOutputId = null;
    }

    /**
     * Runs after device changes. RouteSelector.pickAfterChange chooses a new output from the old
     * snapshot, the new listing and the current id; a null choice keeps the current route.
     */
    public final void refreshOutputs() {
        if (!this.listening || !AudioRouteController.sessionActive) return;
        if (RecordingRouter.isActive()) return;
        try {
            List<CallAudioOutput> current = this.listAudioOutputs();
            // The snapshot is replaced only after the choice is applied. If anything throws,
            // lastOutputs keeps the old listing.
            CallAudioOutput choice = RouteSelector.pickAfterChange(this.lastOutputs, current, this.currentOutputId);
            if (choice != null) {
                this.applyOutput(choice);
            }
            this.lastOutputs = current;
        } catch (RuntimeException e) {
        }
        // Runs even after a swallowed failure, so Dart still gets the current state. It repeats
        // the same guards.
        this.notifyOutputsChanged();
    }

    /**
     * Dispatches on the hash of the method name, then checks with equals. A hash match with a
     * different name breaks out to notImplemented, as does a null method.
     */
    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        String method = call.method;
        if (method != null) {
            Integer deviceType = null;
            switch (method.hashCode()) {
                case -1877285628:
                    if (!method.equals("getRecordingInputs")) break;
                    try {
                        // If listing fails, the reply is an empty list instead of an error.
                        ArrayList inputs = RecordingRouter.listAvailableInputs(this.appContext.getApplicationContext());
                        result.success(inputs);
                    } catch (RuntimeException e) {
                        result.success(EmptyList.INSTANCE);
                    }
                    return;
                case -1406920658:
                    // Reserves the microphone route under a lease id. Each path below hands the
                    // result to the session or to RecordingRouter and returns without answering it
                    // here, except the two early errors.
                    if (!method.equals("acquireRecordingAudioRoute")) break;
                    Object arg = call.arguments;
                    Map<String, Object> args = arg instanceof Map ? (Map<String, Object>) arg : null;
                    Object lease = args != null ? args.get("lease") : null;
                    String sessionId = lease instanceof String ? (String) lease : null;
                    // The lease must be 1 to 80 letters, digits, '_' or '-'. "rec_01" passes; "a
                    // b", "" and an 81-character id are rejected.
                    if (sessionId == null || !Pattern.compile("[a-zA-Z0-9_-]{1,80}").matcher(sessionId).matches()) {
                        result.error("invalid_recording_route", "Invalid recording lease.", null);
                        return;
                    } else {
                        Context ctx = this.appContext.getApplicationContext();
                        Intrinsics.checkNotNullExpressionValue(ctx, "getApplicationContext(...)");
                        // Only a Boolean true counts; a missing or non-Boolean argument means
                        // false.
                        boolean builtin = Intrinsics.areEqual(call.argument("builtin"), true);
                        String prefer = (String) call.argument("prefer");
                        // Only wired and bluetooth are honoured as a preferred input.
                        if (prefer == null || (!prefer.equals("wired") && !prefer.equals("bluetooth"))) {
                            prefer = null;
                        }
                        Set<String> stalledRoutes = RecordingRouter.stalledRoutes;
                        AudioManager manager = ctx.getSystemService(AudioManager.class);
                        // Refused while another recording lease exists, while a call session holds
                        // focus, or while the audio mode is anything other than normal (0).
                        if (RecordingRouter.activeSession != null || AudioRouteController.sessionActive || manager.getMode() != 0) {
                            result.error("recording_route_busy", "Microphone route already in use.", null);
                            return;
                        }
                        // The session is published as the active session before routing, so every
                        // later failure path can find and clean it up. It keeps the original mode.
                        RecordingSession session = new RecordingSession(sessionId, manager, manager.getMode(), result);
                        RecordingRouter.activeSession = session;
                        try {
                            AudioDeviceInfo[] inputDevices = manager.getDevices(1);
                            List<AudioDeviceInfo> list = ArraysKt.asList(inputDevices);
                            // builtin skips any search for external inputs.
                            if (builtin) {
                                RecordingRouter.routeToBuiltin(session, list);
                                return;
                            }
                            AudioDeviceInfo wired = null;
                            // A wired input wins unless Bluetooth was preferred explicitly.
                            if (!Intrinsics.areEqual(prefer, "bluetooth")) {
                                for (AudioDeviceInfo device : list) {
                                    if (RecordingRouter.isWiredType(device.getType())) {
                                        wired = device;
                                        break;
                                    }
                                }
                            }
                            if (wired != null) {
                                RecordingRouter.completeRouting(session, wired, false);
                                return;
                            }
                            // Bluetooth input needs the communication-device API, so below API 31
                            // the code goes straight to built-in routing.
                            if (Build.VERSION.SDK_INT >= 31) {
                                List<AudioDeviceInfo> available = manager.getAvailableCommunicationDevices();
                                AudioDeviceInfo current = manager.getCommunicationDevice();
                                // Prefer the bluetooth device that is already the communication device.
                                AudioDeviceInfo bluetooth = null;
                                for (AudioDeviceInfo device : available) {
                                    if (current == null || device.getId() != current.getId()) {
                                        continue;
                                    }
                                    if (RecordingRouter.isBluetoothType(device.getType())) {
                                        bluetooth = device;
                                        break;
                                    }
                                }
                                // If the current communication device is not Bluetooth, the first
                                // Bluetooth entry in the available list is used instead.
                                if (bluetooth == null) {
                                    for (AudioDeviceInfo device : available) {
                                        if (RecordingRouter.isBluetoothType(device.getType())) {
                                            bluetooth = device;
                                            break;
                                        }
                                    }
                                }
                                if (bluetooth != null) {
                                    String address = bluetooth.getAddress();
                                    String key;
                                    // The key identifies the device for stall tracking. Example:
                                    // with an empty address and id 7 the key is "id:7".
                                    if (address.length() > 0) {
                                        key = "address:" + bluetooth.getAddress();
                                    } else {
                                        key = "id:" + bluetooth.getId();
                                    }
                                    // An explicit Bluetooth preference clears an earlier stall
                                    // mark, so that device is tried again.
                                    if (Intrinsics.areEqual(prefer, "bluetooth")) {
                                        stalledRoutes.remove(key);
                                    }
                                    // A device still marked as stalled is skipped in favour of the
                                    // built-in microphone.
                                    if (stalledRoutes.contains(key)) {
                                        RecordingRouter.routeToBuiltin(session, list);
                                        return;
                                    }
                                    // The route key and both flags are stored on the session
                                    // before the calls, so a failure path that receives the
                                    // session already knows what to undo.
                                    session.routeKey = key;
                                    session.communicationDeviceSet = true;
                                    // Switches to in-communication mode (3); communicationModeSet records
                                    // that the mode was changed here.
                                    manager.setMode(3);
                                    session.communicationModeSet = true;
                                    // If the device is refused, the mode has already been changed,
                                    // so the session goes to failRecording instead of replying
                                    // here.
                                    if (!manager.setCommunicationDevice(bluetooth)) {
                                        RecordingRouter.failRecording(session, "recording_route_unavailable");
                                        return;
                                    }
                                    // RouteRetryTask gets an 8000 ms deadline on the
                                    // elapsed-realtime clock, which does not jump when wall time
                                    // changes. It runs on RecordingRouter's main handler.
                                    long deadline = SystemClock.elapsedRealtime() + 8000;
                                    RouteRetryTask watcher = new RouteRetryTask(session, manager, bluetooth, deadline);
                                    session.retryTask = watcher;
                                    RecordingRouter.mainHandler.post(watcher);
                                    return;
                                }
                            }
                            // Falls back to built-in when there is no wired or Bluetooth input, or
                            // the API level is below 31.
                            RecordingRouter.routeToBuiltin(session, list);
                            return;
                        } catch (RuntimeException e) {
                            // Any runtime failure still goes through the session, so state already
                            // changed is handed to failRecording.
                            RecordingRouter.failRecording(session, "recording_route_unavailable");
                            return;
                        }
                    }
                case -1065961134:
                    if (!method.equals("getAudioOutputs")) break;
                    result.success(this.buildOutputsMap());
                    return;
                case -912384500:
                    if (!method.equals("isSpeakerEnabled")) break;
                    boolean enabled;
                    // On API 31+ the speaker counts as on only when the communication device has
                    // type 2, the same code that listAudioOutputs names "speaker". Below that the
                    // speakerphone flag decides.
                    if (Build.VERSION.SDK_INT >= 31) {
                        AudioDeviceInfo comm = this.audioManager.getCommunicationDevice();
                        deviceType = comm != null ? Integer.valueOf(comm.getType()) : null;
                    }
                    boolean legacySpeaker = Build.VERSION.SDK_INT < 31 ? this.audioManager.isSpeakerphoneOn() : false;
                    if (Build.VERSION.SDK_INT >= 31) {
                        enabled = deviceType != null && deviceType == 2;
                    } else {
                        enabled = legacySpeaker;
                    }
                    result.success(enabled);
                    return;
                case -645870780:
                    if (!method.equals("setSpeakerEnabled")) break;
                    // A missing or non-true argument selects the earpiece. The reply is success
                    // even when nothing could be switched.
                    this.setSpeakerEnabled(Intrinsics.areEqual(call.argument("enabled"), true));
                    result.success(null);
                    return;
                case 490535261:
                    if (!method.equals("releaseRecordingAudioRoute")) break;
                    Object arg1 = call.arguments;
                    Map<String, Object> args1 = arg1 instanceof Map ? (Map<String, Object>) arg1 : null;
                    Object lease1 = args1 != null ? args1.get("lease") : null;
                    String releasedId = lease1 instanceof String ? (String) lease1 : null;
                    // Uses the same lease rule as acquire, so any id that acquire accepted can be
                    // released.
                    if (releasedId == null || !Pattern.compile("[a-zA-Z0-9_-]{1,80}").matcher(releasedId).matches()) {
                        result.error("invalid_recording_route", "Invalid recording lease.", null);
                        return;
                    }
                    try {
                        // bluetoothStalled is true only for a Boolean true. It is passed on so the
                        // route can be marked as stalled.
                        RecordingRouter.releaseSession(releasedId, Intrinsics.areEqual(call.argument("bluetoothStalled"), true));
                        result.success(null);
                    } catch (RuntimeException e) {
                        result.error("recording_route_cleanup", "Could not release recording route.", null);
                    }
                    return;
                case 1211840354:
                    if (!method.equals("startAudioSession")) break;
                    boolean ok = false;
                    // While a recording owns the route, nothing changes and the reply is false.
                    if (!RecordingRouter.isActive()) {
                        // In-communication mode (3) is set before focus is requested, and goes back to
                        // normal (0) when focus is refused.
                        this.audioManager.setMode(3);
                        int focusResult;
                        if (Build.VERSION.SDK_INT >= 26) {
                            AudioAttributes attrs = new AudioAttributes.Builder()
                                    .setUsage(2)
                                    .setContentType(1)
                                    .build();
                            AudioFocusRequest focusReq = FocusCompat.newRequestBuilder().setAudioAttributes(attrs)
                                    .setOnAudioFocusChangeListener(new FocusChangeListener(0)).build();
                            this.focusRequest = focusReq;
                            focusResult = this.audioManager.requestAudioFocus(focusReq);
                        } else {
                            // Before API 26 focus is requested through the legacy call with no
                            // change listener, so nothing can be kept for abandoning later.
                            focusResult = this.audioManager.requestAudioFocus(null, 0, 1);
                        }
                        // Only a request result of 1 counts as granted.
                        ok = focusResult == 1;
                        // The static flag follows the focus result, so a refusal also clears any
                        // earlier true value.
                        AudioRouteController.sessionActive = ok;
                        if (ok) {
                            List<CallAudioOutput> outputs = this.listAudioOutputs();
                            this.lastOutputs = outputs;
                            CallAudioOutput outputC = RouteSelector.pickInitial(outputs);
                            // RouteSelector.pickInitial may return null, and the system's current
                            // route is then left as it is. Listeners are registered after the
                            // route is applied.
                            if (outputC != null) {
                                this.applyOutput(outputC);
                            }
                            this.registerListeners();
                        } else {
                            // The mode is reset on refusal, so a failed start does not leave the
                            // device in call mode.
                            this.audioManager.setMode(0);
                        }
                    }
                    result.success(ok);
                    return;
                case 1880729051:
                    if (!method.equals("selectAudioOutput")) break;
                    // Selection is allowed only during a call session with no recording active.
                    if (RecordingRouter.isActive() || !AudioRouteController.sessionActive) {
                        result.error("call_route_inactive", "Call audio is not active.", null);
                        return;
                    }
                    Object found = null;
                    for (Object o : this.listAudioOutputs()) {
                        Integer requestedId = (Integer) call.argument("id");
                        // The requested id must match an entry in a fresh listing. An unknown or
                        // missing id leads to the "call_route_unavailable" error.
                        if (requestedId != null && ((CallAudioOutput) o).id == requestedId) {
                            found = o;
                            break;
                        }
                    }
                    CallAudioOutput selected = (CallAudioOutput) found;
                    // On success the reply is the rebuilt outputs map, not just an
                    // acknowledgement.
                    if (selected != null && this.applyOutput(selected)) {
                        result.success(this.buildOutputsMap());
                    } else {
                        result.error("call_route_unavailable", "Call output is unavailable.", null);
                    }
                    return;
                case 1979583234:
                    if (!method.equals("stopAudioSession")) break;
                    // While recording, stopping is a no-op that still reports success, so the
                    // recording route is left untouched.
                    if (RecordingRouter.isActive()) {
                        result.success(null);
                        return;
                    }
                    // Clearing the flag first makes notifyOutputsChanged and refreshOutputs return
                    // early during teardown.
                    AudioRouteController.sessionActive = false;
                    // Listeners are removed before routes change, so the changes below do not
                    // start refreshes.
                    this.unregisterListeners();
                    if (Build.VERSION.SDK_INT >= 26) {
                        AudioFocusRequest req = this.focusRequest;
                        if (req != null) {
                            FocusCompat.abandonRequest(this.audioManager, req);
                        }
                        this.focusRequest = null;
                    } else {
                        this.audioManager.abandonAudioFocus(null);
                    }
                    // Goes back to the earpiece through applyOutput. Before API 31 this also stops
                    // SCO and turns off the speakerphone.
                    this.setSpeakerEnabled(false);
                    if (Build.VERSION.SDK_INT >= 31) {
                        // On API 31+ the communication device is cleared after the earpiece is
                        // applied, and the mode returns to normal last.
                        this.audioManager.clearCommunicationDevice();
                    }
                    this.audioManager.setMode(0);
                    result.success(null);
                    return;
            }
        }
        // Reached for unknown names and for hash matches whose equals check failed.
        result.notImplemented();
    }
}
