/*
 * Exercises the recording side of the audio-route channel: listing inputs, and acquiring and
 * releasing a route under a string lease. Acquire picks a Bluetooth, wired or built-in input. For
 * Bluetooth it sets communication mode, waits until the platform reports the Bluetooth output as
 * the communication device, and gives up at a deadline. Release, timeout and cancel all restore
 * mode 0 with no communication device. A held lease or an active call session makes other acquires
 * busy, and a stalled Bluetooth release changes the next default choice.
 */
package audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import ai.telegra.call.TestSupport;
import android.media.AudioDeviceInfo;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.BinaryMessenger.Answer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RecordingRouteTest {
    /**
     * Types 15, 3 and 7 are Android's built-in mic, wired headset and Bluetooth SCO. The Bluetooth
     * input and output share the name Buds and the address AA.
     */
    private final AudioDeviceInfo mic = TestSupport.device(1, 15, false, "", "");
    private final AudioDeviceInfo wired = TestSupport.device(2, 3, false, "Headset", "");
    private final AudioDeviceInfo btIn = TestSupport.device(3, 7, false, "Buds", "AA");
    private final AudioDeviceInfo btOut = TestSupport.device(4, 7, true, "Buds", "AA");
    private BinaryMessenger messenger;

    @Before
    public void setUp() {
        // The communication devices are an earpiece (type 1) and the Bluetooth output.
        TestSupport.audio().setAvailableCommunicationDevices(List.of(TestSupport.device(5, 1, true, "", ""), btOut));
        messenger = TestSupport.start();
    }

    /**
     * Builds the argument map from key-value pairs and runs queued work before returning, so most
     * answers are already in.
     */
    private Answer send(String method, Object... keyValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            args.put((String) keyValues[i], keyValues[i + 1]);
        }
        Answer answer = messenger.send("telegra_call/audio_route", method, args);
        TestSupport.idle();
        return answer;
    }

    /**
     * The shape of a successful acquire answer.
     */
    private static Map<String, Object> route(int inputId, boolean bluetooth, String kind) {
        return Map.of("inputId", inputId, "bluetooth", bluetooth, "kind", kind);
    }

    @Test
    public void inputsListPhoneWiredAndBluetooth() {
        TestSupport.audio().setInputDevices(List.of(mic, wired, btIn));
        // Inputs come in the order phone, wired, Bluetooth, each with its product name. The
        // built-in mic is reported as phone.
        assertEquals(List.of(Map.of("kind", "phone", "name", ""), Map.of("kind", "wired", "name", "Headset"),
                Map.of("kind", "bluetooth", "name", "Buds")), send("getRecordingInputs").value);

        // A USB headset (type 22) counts as wired. A BLE headset (type 26) among the communication
        // devices lists Bluetooth even with no Bluetooth input.
        TestSupport.audio().setInputDevices(List.of(TestSupport.device(6, 22, false, "Usb", "")));
        TestSupport.audio().setAvailableCommunicationDevices(List.of(TestSupport.device(7, 26, true, "Le", "")));
        assertEquals(List.of(Map.of("kind", "wired", "name", "Usb"), Map.of("kind", "bluetooth", "name", "Le")),
                send("getRecordingInputs").value);
    }

    @Test
    public void acquireAnswersBuiltinAndWiredInputs() {
        TestSupport.audio().setInputDevices(List.of(mic, wired));
        // builtin true forces the built-in mic. Without it, and with no Bluetooth, the wired
        // headset is chosen over the built-in mic.
        assertEquals(route(1, false, "builtin"), send("acquireRecordingAudioRoute", "lease", "a", "builtin", true).value);
        assertNull(send("releaseRecordingAudioRoute", "lease", "a").errorCode);
        assertEquals(route(2, false, "wired"), send("acquireRecordingAudioRoute", "lease", "b").value);
    }

    @Test
    public void acquireAnswersBluetoothOnceTheCommunicationDeviceSwitchedAndReleaseRestores() {
        TestSupport.audio().setInputDevices(List.of(mic, wired, btIn));
        // Sent without running queued work, so the answer can be watched while it is still
        // pending.
        Answer acquire = messenger.send("telegra_call/audio_route", "acquireRecordingAudioRoute",
                Map.of("lease", "a", "prefer", "bluetooth"));
        // The platform has not switched yet.
        TestSupport.manager().clearCommunicationDevice();
        // After 100 ms with no communication device the acquire is still pending, but mode 3 (in
        // communication) is already set.
        TestSupport.advance(100);
        assertFalse(acquire.answered);
        assertEquals(3, TestSupport.manager().getMode());

        // Once the Bluetooth output becomes the communication device, the next 50 ms of polling
        // answers with Bluetooth input 3.
        TestSupport.manager().setCommunicationDevice(btOut);
        TestSupport.advance(50);
        assertEquals(route(3, true, "bluetooth"), acquire.value);

        assertNull(send("releaseRecordingAudioRoute", "lease", "a").errorCode);
        assertEquals(0, TestSupport.manager().getMode());
        assertNull(TestSupport.manager().getCommunicationDevice());
    }

    @Test
    public void bluetoothWithoutMatchingInputTimesOutAtTheDeadline() {
        // Only the built-in mic is present, yet the default acquire waits for Bluetooth. It is
        // still pending at 7950 ms and times out by 8000 ms, and the mode and device are restored.
        TestSupport.audio().setInputDevices(List.of(mic));
        Answer acquire = send("acquireRecordingAudioRoute", "lease", "a");
        TestSupport.advance(7950);
        assertFalse(acquire.answered);
        TestSupport.advance(50);
        assertEquals("recording_route_timeout", acquire.errorCode);
        assertEquals(0, TestSupport.manager().getMode());
        assertNull(TestSupport.manager().getCommunicationDevice());
    }

    @Test
    public void acquireRefusesInvalidLeasesAndBusyRoutes() {
        TestSupport.audio().setInputDevices(List.of(mic));
        // A lease with a space, a missing lease and a non-string lease on release are all refused
        // as invalid.
        assertEquals("invalid_recording_route", send("acquireRecordingAudioRoute", "lease", "bad lease").errorCode);
        assertEquals("invalid_recording_route", send("acquireRecordingAudioRoute").errorCode);
        assertEquals("invalid_recording_route", send("releaseRecordingAudioRoute", "lease", 5).errorCode);

        send("acquireRecordingAudioRoute", "lease", "a", "builtin", true);
        // A second lease is busy while the first is held, whatever input it asks for.
        assertEquals("recording_route_busy", send("acquireRecordingAudioRoute", "lease", "b", "builtin", true).errorCode);
        send("releaseRecordingAudioRoute", "lease", "a");

        assertEquals(true, send("startAudioSession").value);
        // Only the call session, not its mode, should hold the route here.
        TestSupport.manager().setMode(0);
        // The call session alone blocks the recording route, even once the mode has been reset to
        // 0.
        assertEquals("recording_route_busy", send("acquireRecordingAudioRoute", "lease", "c", "builtin", true).errorCode);
    }

    @Test
    public void releaseCancelsAPendingAcquire() {
        TestSupport.audio().setInputDevices(List.of(mic));
        // Releasing a lease whose acquire is still pending ends that acquire as cancelled, answers
        // the release normally and restores the audio state.
        Answer acquire = send("acquireRecordingAudioRoute", "lease", "a");
        Answer release = send("releaseRecordingAudioRoute", "lease", "a");
        assertEquals("recording_route_cancelled", acquire.errorCode);
        assertNull(release.errorCode);
        assertEquals(0, TestSupport.manager().getMode());
        assertNull(TestSupport.manager().getCommunicationDevice());
    }

    @Test
    public void stalledBluetoothFallsBackToBuiltinUnlessPreferred() {
        TestSupport.audio().setInputDevices(List.of(mic, btIn));
        assertEquals(route(3, true, "bluetooth"), send("acquireRecordingAudioRoute", "lease", "a").value);
        // A release marked bluetoothStalled makes the next default acquire fall back to the
        // built-in mic. An explicit prefer of bluetooth still gets Bluetooth.
        send("releaseRecordingAudioRoute", "lease", "a", "bluetoothStalled", true);

        assertEquals(route(1, false, "builtin"), send("acquireRecordingAudioRoute", "lease", "b").value);
        send("releaseRecordingAudioRoute", "lease", "b");
        assertEquals(route(3, true, "bluetooth"),
                send("acquireRecordingAudioRoute", "lease", "c", "prefer", "bluetooth").value);
    }
}
