/*
 * Checks the output-devices event stream. Each event is a status map with a Bluetooth id, a wired
 * id, a preferred id and a device kind. A listener gets one push per output device change until it
 * cancels. A second test pins down the order in which the preferred id is chosen from the system
 * route, the remembered device and the present outputs.
 */
package audio;

import static org.junit.Assert.assertEquals;

import ai.telegra.call.TestSupport;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import com.google.common.collect.ImmutableList;
import io.flutter.plugin.common.BinaryMessenger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeviceStreamTest {
    static final String CH = "telegra_call/output_devices";

    static AudioDeviceInfo out(int id, int type) {
        return TestSupport.device(id, type, true, "", "");
    }

    /**
     * Built in a HashMap because ids may be null, and Map.of rejects null values.
     */
    static Map<String, Object> status(Integer bluetooth, Integer wired, Integer preferred, String kind) {
        Map<String, Object> map = new HashMap<>();
        map.put("bluetoothId", bluetooth);
        map.put("wiredId", wired);
        map.put("preferredId", preferred);
        map.put("deviceKind", kind);
        return map;
    }

    @Test
    public void listeningPushesTheStatusOnEveryChangeUntilCancelled() {
        AudioDeviceInfo wired = out(5, AudioDeviceInfo.TYPE_WIRED_HEADPHONES);
        TestSupport.audio().setOutputDevices(List.of(out(2, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER), out(7, AudioDeviceInfo.TYPE_BLUETOOTH_A2DP), wired));
        BinaryMessenger messenger = TestSupport.start();
        List<Object> events = messenger.listen(CH);
        // The first event on listening: Bluetooth 7 and wired 5 are both present, and wired
        // outranks Bluetooth, so preferred is 5.
        assertEquals(status(7, 5, 5, "wired"), events.get(events.size() - 1));
        int count = events.size();
        TestSupport.audio().removeOutputDevice(wired, true);
        // With the wired headphones gone, wiredId turns null and preferred falls to the A2DP
        // device, 7.
        assertEquals(status(7, null, 7, "a2dp"), events.get(count));
        TestSupport.audio().addOutputDevice(out(9, AudioDeviceInfo.TYPE_USB_HEADSET), true);
        // A USB headset fills the wired slot and becomes preferred, with kind usb.
        assertEquals(status(7, 9, 9, "usb"), events.get(count + 1));
        messenger.cancel(CH);
        TestSupport.audio().addOutputDevice(wired, true);
        // After cancel, a further device change pushes nothing: the count stays at the two change
        // events.
        assertEquals(count + 2, events.size());
    }

    @Test
    public void preferredIsTheSystemRouteThenTheRememberedDeviceThenWiredThenBluetooth() {
        TestSupport.audio().setOutputDevices(List.of(out(1, AudioDeviceInfo.TYPE_BUILTIN_EARPIECE), out(3, AudioDeviceInfo.TYPE_BLUETOOTH_SCO),
                out(2, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER), out(8, AudioDeviceInfo.TYPE_BLE_HEADSET), out(7, AudioDeviceInfo.TYPE_HEARING_AID)));
        TestSupport.start();
        // With no wired output, the BLE headset 8 is reported as the Bluetooth device and
        // preferred, ahead of SCO 3 and hearing aid 7.
        assertEquals(status(8, null, 8, "ble"), DeviceStreamHandler.getDeviceStatus());
        // A remembered id that is present outranks the Bluetooth pick, and its type gives the
        // kind.
        DeviceStreamHandler.preferredDeviceId = 7;
        assertEquals(status(8, null, 7, "hearing_aid"), DeviceStreamHandler.getDeviceStatus());
        AudioAttributes media = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build();
        // The system's device list for media usage outranks the remembered id. It resolves to
        // speaker 2, although SCO 3 is listed first.
        TestSupport.audio().setAudioDevicesForAttributes(media, ImmutableList.of(out(3, AudioDeviceInfo.TYPE_BLUETOOTH_SCO), out(2, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER)));
        assertEquals(status(8, null, 2, "speaker"), DeviceStreamHandler.getDeviceStatus());
    }
}
