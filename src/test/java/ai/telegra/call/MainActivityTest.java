/*
 * Starts MainActivity with an earpiece and a BLE headset as the available communication devices,
 * the headset selected, then checks the registered channel names and the answer to
 * getAudioOutputs.
 */
package ai.telegra.call;

import static org.junit.Assert.assertEquals;

import android.media.AudioDeviceInfo;

import io.flutter.plugin.common.BinaryMessenger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startRegistersEveryChannelAndAnswersTheOutputs() {
        AudioDeviceInfo earpiece = TestSupport.device(11, AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, true, "", "");
        AudioDeviceInfo headset = TestSupport.device(12, AudioDeviceInfo.TYPE_BLE_HEADSET, true, "Buds", "AA:BB");
        TestSupport.audio().setAvailableCommunicationDevices(Arrays.asList(earpiece, headset));
        TestSupport.manager().setCommunicationDevice(headset);

        BinaryMessenger messenger = TestSupport.start();

        // Compared as a sorted set, so registration order does not matter.
        assertEquals(new TreeSet<>(Arrays.asList(
                "telegra_call/audio_route",
                "telegra_call/diagnostics_export",
                "telegra_call/document_opener",
                "telegra_call/output_devices",
                "telegra_call/pcm_playback",
                "telegra_call/voice_upload_encoder")), messenger.channels());
        Map<?, ?> answer = (Map<?, ?>) TestSupport.await(messenger.send("telegra_call/audio_route", "getAudioOutputs", null)).value;
        List<?> outputs = (List<?>) answer.get("outputs");
        // The BLE headset is reported with type "bluetooth", not the finer kind names
        // AudioDeviceUtils uses, and with its port name; the earpiece's empty name is passed
        // through.
        assertEquals(Map.of("id", 11, "type", "earpiece", "name", ""), outputs.get(0));
        assertEquals(Map.of("id", 12, "type", "bluetooth", "name", "Buds"), outputs.get(1));
        // currentId is the id of the device set as the communication device above.
        assertEquals(12, answer.get("currentId"));
    }
}
