package ai.telegra.call;

import io.flutter.plugin.common.BinaryMessenger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start as README runs it: MainActivity under Robolectric, through the Flutter
 * stand-in, with the devices that Robolectric reports by default.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        BinaryMessenger messenger = TestSupport.start();
        System.out.println("channels: " + messenger.channels());
        BinaryMessenger.Answer answer = TestSupport.await(messenger.send("telegra_call/audio_route", "getAudioOutputs", null));
        System.out.println("getAudioOutputs: " + answer.value);
    }
}
