/*
 * Drives the PCM playback channel. Start, append, rate, finish and stop are each keyed by an
 * operation number, and AudioTrack is replaced by ShadowRoutedAudioTrack. The list named written
 * records the length of each buffer the track receives, which shows when prebuffered data is
 * flushed. PlaybackEngine.session and DeviceStreamHandler.preferredDeviceId are static state read
 * directly, and a cancelled operation keeps answering its cancel reason to later calls.
 */
package audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ai.telegra.call.TestSupport;
import android.media.AudioDeviceInfo;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.BinaryMessenger.Answer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRoutedAudioTrack.class)
public class PcmPlaybackTest {
    static final String CH = "telegra_call/pcm_playback";
    final AudioDeviceInfo earpiece = TestSupport.device(1, AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, true, "", "");
    final AudioDeviceInfo speaker = TestSupport.device(2, AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, true, "", "");
    final AudioDeviceInfo wired = TestSupport.device(5, AudioDeviceInfo.TYPE_WIRED_HEADSET, true, "", "");
    final List<Integer> written = new ArrayList<>();
    BinaryMessenger messenger;

    @Before
    public void setUp() {
        // The flag is static and one test turns it off, so it is restored before every test.
        ShadowRoutedAudioTrack.accept = true;
        TestSupport.audio().setOutputDevices(List.of(earpiece, speaker, wired));
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> written.add(data.length));
        messenger = TestSupport.start();
    }

    Answer send(String method, long op, Object... kv) {
        // Defaults give a valid start on the wired headset (id 5). The key-value pairs override or
        // add entries, including null, which is why a HashMap copy is used.
        Map<String, Object> args = new HashMap<>(Map.of("operation", op, "outputDeviceId", 5, "playbackRate", 1.0, "prebufferMs", 100));
        for (int i = 0; i < kv.length; i += 2) {
            args.put((String) kv[i], kv[i + 1]);
        }
        return messenger.send(CH, method, args);
    }

    Answer call(String method, long op, Object... kv) {
        return TestSupport.await(send(method, op, kv));
    }

    Answer append(long op) {
        // Sends 2400 zero bytes for the given operation.
        return call("append", op, "bytes", new byte[2400]);
    }

    @Test
    public void playsThroughStartAppendRateFinishAndStop() {
        // The routed device must match outputDeviceId 5, or start would not succeed.
        ShadowAudioTrack.setRoutedDevice(wired);
        assertNull(call("start", 1).errorCode);
        // 1200 frames stay in the 2400-frame prebuffer, counted up to the 4800-frame threshold
        assertEquals(200000L, append(1).value);
        // The second append answers 0, and both appends reach the track as a single 4800 write
        // once the threshold is met.
        assertEquals(0L, append(1).value);
        assertEquals(List.of(4800), written);
        // Changing the rate applies at once to the live track's playback speed.
        assertNull(call("rate", 1, "playbackRate", 1.25).errorCode);
        assertEquals(1.25f, PlaybackEngine.session.audioTrack.getPlaybackParams().getSpeed(), 0f);
        // the same 4800 frames at 1.25x play in 160 ms
        assertEquals(160000L, append(1).value);
        // Finish flushes the third append, still buffered, as a 2400 write, and answers with no
        // error and no value.
        Answer finish = call("finish", 1);
        assertTrue(finish.errorCode == null && finish.value == null);
        assertEquals(List.of(4800, 2400), written);
        assertNull(call("stop", 1).errorCode);
        assertNull(PlaybackEngine.session);
        // After stop the session is gone, and appends to operation 1 answer route_changed.
        assertEquals("route_changed", append(1).errorCode);
    }

    @Test
    public void invalidInputIsRejected() {
        // Each pair overrides one default. Rates 0.99, 1.46 and NaN fail, so valid rates lie
        // between the first two. trackBufferMs fails at 999 and 5001, and prebufferMs fails at 0
        // and 1001.
        Object[][] badStarts = {{"outputDeviceId", null}, {"playbackRate", 1.46}, {"playbackRate", 0.99}, {"playbackRate", Double.NaN},
                {"prebufferMs", 0}, {"trackBufferMs", 999}, {"trackBufferMs", 5001}, {"prebufferMs", 1001}};
        for (Object[] bad : badStarts) {
            assertEquals("invalid_input", send("start", 1, bad).errorCode);
        }
        assertEquals("invalid_input", send("rate", 1, "playbackRate", null).errorCode);
        // An append with no bytes, 4802 bytes or 3 bytes is refused, while 2400 bytes passes.
        assertEquals("invalid_input", send("append", 1).errorCode);
        assertEquals("invalid_input", send("append", 1, "bytes", new byte[4802]).errorCode);
        assertEquals("invalid_input", send("append", 1, "bytes", new byte[3]).errorCode);
        // Operation 0 and missing arguments are invalid. An unknown method is answered
        // notImplemented rather than with an error.
        assertEquals("invalid_input", send("stop", 0).errorCode);
        assertEquals("invalid_input", messenger.send(CH, "stop", null).errorCode);
        assertTrue(send("pause", 1).notImplemented);
    }

    @Test
    public void failedStartAnswersItsReason() {
        // Starting on earpiece id 1 fails with not_present.
        assertEquals("not_present", call("start", 1, "outputDeviceId", 1).errorCode);
        // With no routed device the start keeps waiting. The loop advances the test clock and also
        // yields real time until the answer arrives, which is route_timeout.
        Answer timeout = send("start", 2);
        while (!timeout.answered) {
            TestSupport.advance(50);
            TestSupport.sleep(5);
        }
        assertEquals("route_timeout", timeout.errorCode);
        ShadowAudioTrack.setRoutedDevice(wired);
        // The route matches now, but setPreferredDevice is refused, so start fails with
        // preferred_rejected and keeps no session.
        ShadowRoutedAudioTrack.accept = false;
        assertEquals("preferred_rejected", call("start", 3).errorCode);
        assertNull(PlaybackEngine.session);
    }

    @Test
    public void replacedOrStoppedOperationsAnswerTheCancelReason() {
        ShadowAudioTrack.setRoutedDevice(wired);
        call("start", 1);
        // A second start replaces the first: operation 1 now answers route_changed, while
        // operation 2 plays.
        call("start", 2);
        assertEquals("route_changed", append(1).errorCode);
        assertEquals(200000L, append(2).value);
        // After operation 2 is stopped, both finish and a new start with the same number answer
        // route_changed, so a stopped number cannot be reused.
        send("stop", 2);
        assertEquals("route_changed", call("finish", 2).errorCode);
        assertEquals("route_changed", call("start", 2).errorCode);
    }

    @Test
    public void removingTheTracksDeviceCancelsIt() {
        ShadowAudioTrack.setRoutedDevice(wired);
        call("start", 1);
        // Removing a device the track does not use changes nothing. Removing its own device
        // cancels it with device_removed, and that reason outlasts stop.
        TestSupport.audio().removeOutputDevice(speaker, true);
        assertEquals(200000L, append(1).value);
        TestSupport.audio().removeOutputDevice(wired, true);
        assertEquals("device_removed", append(1).errorCode);
        send("stop", 1);
        assertEquals("device_removed", append(1).errorCode);
    }

    @Test
    public void routingChangeCancelsTheTrackAndPushesAStatus() {
        List<Object> events = messenger.listen("telegra_call/output_devices");
        ShadowAudioTrack.setRoutedDevice(wired);
        call("start", 1);
        // A route change during playback remembers the new device as preferred (speaker 2) and
        // pushes a speaker status. It also cancels operation 1, and a new start on wired 5 then
        // finds the route mismatched.
        ShadowAudioTrack.setRoutedDevice(speaker);
        TestSupport.idle();
        assertEquals(2, (int) DeviceStreamHandler.preferredDeviceId);
        assertEquals("speaker", ((Map<?, ?>) events.get(events.size() - 1)).get("deviceKind"));
        assertEquals("route_changed", append(1).errorCode);
        assertEquals("route_mismatch", call("start", 2).errorCode);
        assertEquals("route_mismatch", append(2).errorCode);
    }

    @Test
    public void routeLossOrAnUnsupportedRouteClearsThePreferredDevice() {
        ShadowAudioTrack.setRoutedDevice(wired);
        call("start", 1);
        DeviceStreamHandler.preferredDeviceId = 2;
        // Routing to the earpiece clears the remembered preferred id. Routing to no device cancels
        // the running operation as route_changed.
        ShadowAudioTrack.setRoutedDevice(earpiece);
        TestSupport.idle();
        assertNull(DeviceStreamHandler.preferredDeviceId);
        ShadowAudioTrack.setRoutedDevice(wired);
        call("start", 2);
        ShadowAudioTrack.setRoutedDevice(null);
        TestSupport.idle();
        assertEquals("route_changed", append(2).errorCode);
    }
}
