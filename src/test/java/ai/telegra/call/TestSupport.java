package ai.telegra.call;

import static org.robolectric.Shadows.shadowOf;

import android.media.AudioDeviceInfo;
import android.media.AudioDevicePort;
import android.media.AudioManager;
import android.media.AudioPort;
import android.os.Looper;

import audio.AudioRouteController;
import audio.DeviceStreamHandler;
import audio.PlaybackEngine;
import audio.RecordingRouter;
import audio.RecordingState;
import io.flutter.plugin.common.BinaryMessenger;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/** Starts the app as the tests' Dart side sees it, and builds the devices the tests set. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Clears the app's process-wide state, which outlives a test inside Robolectric's sandbox. */
    public static void reset() {
        AudioRouteController.instance = null;
        AudioRouteController.sessionActive = false;
        RecordingRouter.activeSession = null;
        RecordingRouter.stalledRoutes.clear();
        synchronized (PlaybackEngine.lock) {
            PlaybackEngine.session = null;
            PlaybackEngine.staleBefore = 0;
            PlaybackEngine.cancelReasons.clear();
        }
        DeviceStreamHandler.eventSink = null;
        DeviceStreamHandler.preferredDeviceId = null;
        RecordingState.lastAvailability.target = null;
    }

    /** Starts MainActivity and returns the messenger its engine registered the channels on. */
    public static BinaryMessenger start() {
        reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    public static AudioManager manager() {
        return RuntimeEnvironment.getApplication().getSystemService(AudioManager.class);
    }

    public static ShadowAudioManager audio() {
        return shadowOf(manager());
    }

    /** A device with the given id and type; a sink is an output, anything else an input. */
    public static AudioDeviceInfo device(int id, int type, boolean sink, String name, String address) {
        AudioDeviceInfo info = AudioDeviceInfoBuilder.newBuilder().setType(type).build();
        Object port = ReflectionHelpers.getField(info, "mPort");
        ReflectionHelpers.setField(AudioPort.class, port, "mRole", sink ? AudioPort.ROLE_SINK : AudioPort.ROLE_SOURCE);
        ReflectionHelpers.setField(AudioPort.class, port, "mName", name);
        ReflectionHelpers.setField(AudioDevicePort.class, port, "mAddress", address);
        if (!sink) {
            // The builder maps the type as an output's; an input keeps its own internal type.
            ReflectionHelpers.setField(AudioDevicePort.class, port, "mType", AudioDeviceInfo.convertDeviceTypeToInternalInputDevice(type));
        }
        ReflectionHelpers.setField(ReflectionHelpers.getField(port, "mHandle"), "mId", id);
        return info;
    }

    /** Runs the main looper until the answer arrives; background work may post it late. */
    public static BinaryMessenger.Answer await(BinaryMessenger.Answer answer) {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!answer.answered) {
            if (System.nanoTime() > deadline) {
                throw new AssertionError("No answer");
            }
            idle();
            sleep(2);
        }
        return answer;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves Robolectric's clock on, running the main-looper tasks that fall due. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
