/*
 * Serves a Flutter event stream that reports which audio output is bluetooth, which is wired and
 * which is preferred. onListen stores the sink, registers the shared mode-0 AudioDeviceListener on
 * the main looper and emits the current status at once. Each later device change calls
 * notifyDevicesChanged, which rebuilds the map with getDeviceStatus. onCancel clears the sink and
 * unregisters the callback. RoutingChangeListener also writes preferredDeviceId and calls
 * notifyDevicesChanged, so this class's static fields are shared with playback.
 */
package audio;

import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import io.flutter.plugin.common.EventChannel.EventSink;
import io.flutter.plugin.common.EventChannel.StreamHandler;
import io.flutter.plugin.common.MethodChannel;
import kotlin.Pair;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import util.AudioDeviceUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class DeviceStreamHandler implements StreamHandler {

    public static final DeviceStreamHandler instance = new DeviceStreamHandler();

    /**
     * Set by onListen and cleared by onCancel. While it is null, notifyDevicesChanged sends
     * nothing.
     */
    public static EventSink eventSink;

    public static MethodChannel methodChannel;

    /**
     * A single shared listener in mode 0, so the same object is unregistered and registered again
     * across listen cycles.
     */
    public static final AudioDeviceListener deviceCallback = new AudioDeviceListener(0);

    /**
     * Must be assigned before device events or lookups can work. While it is null, the status has
     * no outputs and every id is null.
     */
    public static AudioManager audioManager;

    /**
     * The last routed device id stored by RoutingChangeListener. It is the second choice for
     * preferredId, used when the routed-media lookup finds no match.
     */
    public static Integer preferredDeviceId;

    public static void notifyDevicesChanged() {
        EventSink eventSinkChannel = eventSink;
        if (eventSinkChannel != null) {
            eventSinkChannel.success(getDeviceStatus());
        }
    }

    /**
     * Filters the manager's devices to supported outputs, then picks the first bluetooth-kind
     * output and the first wired-kind output. The preferred device is chosen in this order: the
     * routed-media match, then the stored id, then wired, then bluetooth. Example: outputs of kind
     * a2dp with id 8 and wired with id 3, with no routed match and a null preferredDeviceId, give
     * bluetoothId 8, wiredId 3, preferredId 3 and deviceKind wired.
     */
    public static Map getDeviceStatus() {
        Integer bluetoothId;
        AudioManager manager = audioManager;
        AudioDeviceInfo[] devices;
        Collection outputs;
        // Without an AudioManager, or with a null device array, the empty list is used as the
        // output list.
        if (manager != null && (devices = manager.getDevices(2)) != null) {
            ArrayList supported = new ArrayList();
            outputs = supported;
            for (AudioDeviceInfo device : devices) {
                Intrinsics.checkNotNull(device);
                if (AudioDeviceUtils.isSupportedOutput(device)) {
                    supported.add(device);
                }
            }
        } else {
            outputs = EmptyList.INSTANCE;
        }
        AudioDeviceInfo bluetoothDevice = null;
        Iterator it = outputs.iterator();
        while (it.hasNext()) {
            AudioDeviceInfo candidate = (AudioDeviceInfo) it.next();
            // Only the first output of kind a2dp, ble or hearing_aid is kept. Later ones are
            // ignored.
            Set bluetoothKinds = SetsKt.setOf(new String[]{"a2dp", "ble", "hearing_aid"});
            Intrinsics.checkNotNull(candidate);
            if (bluetoothKinds.contains(AudioDeviceUtils.deviceKind(candidate))) {
                bluetoothDevice = candidate;
                break;
            }
        }
        AudioDeviceInfo wiredDevice = null;
        Iterator it2 = outputs.iterator();
        while (it2.hasNext()) {
            AudioDeviceInfo candidate = (AudioDeviceInfo) it2.next();
            // Same first-match rule for the wired and usb kinds.
            Set wiredKinds = SetsKt.setOf(new String[]{"wired", "usb"});
            Intrinsics.checkNotNull(candidate);
            if (wiredKinds.contains(AudioDeviceUtils.deviceKind(candidate))) {
                wiredDevice = candidate;
                break;
            }
        }
        AudioDeviceInfo preferred = null;
        // The routed-media lookup needs API 33. Any exception from it counts as no answer, and the
        // fallbacks below then decide.
        if (manager != null && Build.VERSION.SDK_INT >= 33) {
            try {
                List routedDevices = manager.getAudioDevicesForAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build());
                Intrinsics.checkNotNullExpressionValue(routedDevices, "getAudioDevicesForAttributes(...)");
                Iterator it3 = routedDevices.iterator();
                // First routed device that is also one of the supported outputs.
                search:
                while (it3.hasNext()) {
                    AudioDeviceInfo routed = (AudioDeviceInfo) it3.next();
                    // A routed device can only match when there are supported outputs, so an empty
                    // list skips the id comparison.
                    if (outputs.isEmpty()) {
                        continue;
                    }
                    Iterator it4 = outputs.iterator();
                    while (it4.hasNext()) {
                        if (((AudioDeviceInfo) it4.next()).getId() == routed.getId()) {
                            preferred = routed;
                            break search;
                        }
                    }
                }
            } catch (Exception e) {
                preferred = null;
            }
        }
        // The stored id counts only if that device is still among the supported outputs.
        if (preferred == null) {
            Iterator it5 = outputs.iterator();
            while (it5.hasNext()) {
                AudioDeviceInfo candidate = (AudioDeviceInfo) it5.next();
                int id = candidate.getId();
                Integer lastPreferredId = preferredDeviceId;
                if (lastPreferredId != null && id == lastPreferredId.intValue()) {
                    preferred = candidate;
                    break;
                }
            }
            if (preferred == null) {
                // Wired wins over bluetooth when neither the routed lookup nor the stored id
                // matched.
                preferred = wiredDevice != null ? wiredDevice : bluetoothDevice;
            }
        }
        Pair[] pairs = new Pair[4];
        if (bluetoothDevice != null) {
            bluetoothId = Integer.valueOf(bluetoothDevice.getId());
        } else {
            bluetoothId = null;
        }
        pairs[0] = new Pair("bluetoothId", bluetoothId);
        pairs[1] = new Pair("wiredId", wiredDevice != null ? Integer.valueOf(wiredDevice.getId()) : null);
        pairs[2] = new Pair("preferredId", preferred != null ? Integer.valueOf(preferred.getId()) : null);
        // With no preferred device the kind is reported as none.
        pairs[3] = new Pair("deviceKind", preferred != null ? AudioDeviceUtils.deviceKind(preferred) : "none");
        return MapsKt.mapOf(pairs);
    }

    @Override // EventChannel.StreamHandler
    public final void onCancel(Object arguments) {
        eventSink = null;
        AudioManager manager = audioManager;
        if (manager != null) {
            manager.unregisterAudioDeviceCallback(deviceCallback);
        }
    }

    @Override // EventChannel.StreamHandler
    public final void onListen(Object arguments, EventSink events) {
        AudioManager manager = audioManager;
        AudioDeviceListener callback = deviceCallback;
        if (manager != null) {
            // Removing the shared callback before adding it again means a repeated onListen starts
            // from one fresh registration.
            manager.unregisterAudioDeviceCallback(callback);
        }
        eventSink = events;
        AudioManager currentManager = audioManager;
        if (currentManager != null) {
            // Callbacks are delivered on the main looper, so notifyDevicesChanged runs on the main
            // thread.
            currentManager.registerAudioDeviceCallback(callback, new Handler(Looper.getMainLooper()));
        }
        // Sends the current status right away instead of waiting for the first device change.
        notifyDevicesChanged();
    }
}
