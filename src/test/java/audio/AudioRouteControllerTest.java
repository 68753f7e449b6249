/*
 * Drives the call audio-route channel through a test messenger and checks what it does to the
 * Robolectric AudioManager: the mode, audio focus, the chosen communication device, listener
 * registration, and the audioOutputsChanged calls pushed back to Dart. Each test seeds the
 * available communication devices before starting, then sends method calls by name and waits for
 * their answers. RecordingRouter.activeSession is static state shared with the recording route,
 * and setting it is how tests reach the refusal paths.
 */
package audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ai.telegra.call.TestSupport;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AudioRouteControllerTest {
    private static final String CH = "telegra_call/audio_route";
    /**
     * The ids 1, 2 and 3 are what selectAudioOutput takes and what currentId reports. Types 1, 2
     * and 7 are Android's built-in earpiece, built-in speaker and Bluetooth SCO.
     */
    private final AudioDeviceInfo ear = TestSupport.device(1, 1, true, "", "");
    private final AudioDeviceInfo spk = TestSupport.device(2, 2, true, "", "");
    private final AudioDeviceInfo bt = TestSupport.device(3, 7, true, "Buds", "AA");
    private BinaryMessenger m;

    /**
     * Sends one method call on the route channel and blocks until it is answered, so assertions
     * see the result.
     */
    private BinaryMessenger.Answer call(String method, Object args) {
        return TestSupport.await(m.send(CH, method, args));
    }

    /**
     * Available devices must be set before TestSupport.start, so the controller finds them at
     * startup. They are wrapped in an ArrayList because List.of is immutable and later steps add
     * and remove devices.
     */
    private AudioManager start(AudioDeviceInfo... devices) {
        TestSupport.audio().setAvailableCommunicationDevices(new ArrayList<>(List.of(devices)));
        m = TestSupport.start();
        return TestSupport.manager();
    }

    /**
     * Takes the most recent call sent to Dart on the route channel. It must be an
     * audioOutputsChanged push, and its currentId is the id of the route chosen after the change.
     */
    private Object lastCurrentId() {
        List<MethodCall> sent = m.invoked(CH);
        MethodCall last = sent.get(sent.size() - 1);
        assertEquals("audioOutputsChanged", last.method);
        return ((Map<?, ?>) last.arguments).get("currentId");
    }

    @Test
    public void startAudioSessionTakesFocusModeAndTheInitialRoute() {
        AudioManager am = start(ear, spk, bt);
        assertEquals(true, call("startAudioSession", null).value);
        // Mode 3 is AudioManager.MODE_IN_COMMUNICATION, and focus usage 2 is
        // AudioAttributes.USAGE_VOICE_COMMUNICATION.
        assertEquals(3, am.getMode());
        assertEquals(2, TestSupport.audio().getLastAudioFocusRequest().audioFocusRequest.getAudioAttributes().getUsage());
        // Of earpiece, speaker and Bluetooth, the initial route picks the Bluetooth headset.
        assertSame(bt, am.getCommunicationDevice());
        assertTrue(AudioRouteController.instance.listening);
    }

    @Test
    public void startAudioSessionAnswersFalseWhileRecordingOrWhenRefused() {
        AudioManager am = start(ear, spk);
        // An active recording session makes start answer false before it touches the mode, which
        // stays 0 (normal).
        RecordingRouter.activeSession = new RecordingSession("r", am, 0, null);
        assertEquals(false, call("startAudioSession", null).value);
        assertEquals(0, am.getMode());
        RecordingRouter.activeSession = null;
        // A refused focus request also answers false. It leaves the mode unchanged, the session
        // inactive and no device listener registered.
        TestSupport.audio().setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        assertEquals(false, call("startAudioSession", null).value);
        assertEquals(0, am.getMode());
        assertFalse(AudioRouteController.sessionActive);
        assertFalse(AudioRouteController.instance.listening);
    }

    @Test
    public void selectAudioOutputAppliesAListedOutput() {
        AudioManager am = start(ear, spk, bt);
        call("startAudioSession", null);
        // The answer carries both the new currentId and the full output list, so Dart does not
        // need a separate fetch. Three entries here means earpiece, speaker and Bluetooth.
        Map<?, ?> answer = (Map<?, ?>) call("selectAudioOutput", Map.of("id", 2)).value;
        assertEquals(2, answer.get("currentId"));
        assertEquals(3, ((List<?>) answer.get("outputs")).size());
        assertSame(spk, am.getCommunicationDevice());
    }

    @Test
    public void selectAudioOutputErrors() {
        AudioManager am = start(ear, spk);
        // The order of errors matters here. Before any session starts, an id is refused as
        // inactive; inside a session, an unknown id 99 is unavailable; and a recording session
        // makes even a listed id inactive again.
        assertEquals("call_route_inactive", call("selectAudioOutput", Map.of("id", 1)).errorCode);
        call("startAudioSession", null);
        assertEquals("call_route_unavailable", call("selectAudioOutput", Map.of("id", 99)).errorCode);
        RecordingRouter.activeSession = new RecordingSession("r", am, 0, null);
        assertEquals("call_route_inactive", call("selectAudioOutput", Map.of("id", 2)).errorCode);
    }

    @Test
    public void setSpeakerEnabledSwitchesBetweenSpeakerAndEarpiece() {
        AudioManager am = start(ear, spk, bt);
        // Works without startAudioSession: enabling picks the speaker device, and disabling picks
        // the earpiece, not the Bluetooth headset.
        call("setSpeakerEnabled", Map.of("enabled", true));
        assertSame(spk, am.getCommunicationDevice());
        assertEquals(true, call("isSpeakerEnabled", null).value);
        call("setSpeakerEnabled", Map.of("enabled", false));
        assertSame(ear, am.getCommunicationDevice());
        assertEquals(false, call("isSpeakerEnabled", null).value);
    }

    @Test
    public void stopAudioSessionReleasesEverything() {
        AudioManager am = start(ear, spk, bt);
        call("startAudioSession", null);
        AudioRouteController c = AudioRouteController.instance;
        call("stopAudioSession", null);
        // Reads the shadow's private registries by reflection, because AudioManager exposes no way
        // to list registered callbacks.
        Collection<?> callbacks = ReflectionHelpers.getField(TestSupport.audio(), "audioDeviceCallbacks");
        Map<?, ?> commListeners = ReflectionHelpers.getField(TestSupport.audio(), "registeredCommunicationDeviceChangedListeners");
        assertFalse(callbacks.contains(c.audioDeviceCallback));
        assertTrue(commListeners.isEmpty());
        // The request abandoned must be the same object that was granted, or focus would stay
        // held.
        assertSame(TestSupport.audio().getLastAudioFocusRequest().audioFocusRequest, TestSupport.audio().getLastAbandonedAudioFocusRequest());
        assertEquals(null, am.getCommunicationDevice());
        assertEquals(0, am.getMode());
    }

    @Test
    public void deviceAndCommunicationChangesRerouteAndNotifyDart() {
        AudioManager am = start(ear, spk);
        call("startAudioSession", null);
        // Adding a headset with notify fires the device callback. The route moves to it at once,
        // and Dart is told that currentId is 3.
        TestSupport.audio().addAvailableCommunicationDevice(bt, true);
        assertSame(bt, am.getCommunicationDevice());
        assertEquals(3, lastCurrentId());
        call("selectAudioOutput", Map.of("id", 2));
        // The baseline now holds bt, so this change keeps the chosen speaker.
        TestSupport.audio().callOnCommunicationDeviceChangedListeners(spk);
        // Lets queued work run before the route and the push are checked.
        TestSupport.idle();
        assertSame(spk, am.getCommunicationDevice());
        assertEquals(2, lastCurrentId());
        // Removing the speaker that was chosen makes the current route vanish. The route falls
        // back to the Bluetooth headset (id 3), not the earpiece.
        TestSupport.audio().removeAvailableCommunicationDevice(spk, true);
        assertSame(bt, am.getCommunicationDevice());
        assertEquals(3, lastCurrentId());
    }
}
