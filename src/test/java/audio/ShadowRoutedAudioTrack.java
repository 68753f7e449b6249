/*
 * Robolectric shadow of AudioTrack for the playback tests: setPreferredDevice answers whatever the
 * static accept flag holds, and the start threshold is stored so a value set can be read back.
 */
package audio;

import android.media.AudioDeviceInfo;
import android.media.AudioTrack;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(AudioTrack.class)
public class ShadowRoutedAudioTrack extends ShadowAudioTrack {
    /**
     * Static, so it applies to every track and persists across tests until reset.
     */
    public static boolean accept = true;
    /**
     * Per-track value, 0 until set.
     */
    private int threshold;

    @Implementation
    protected boolean setPreferredDevice(AudioDeviceInfo device) {
        return accept;
    }

    @Implementation
    protected int native_setStartThresholdInFrames(int frames) {
        // Answers the stored frame count as the value set.
        return threshold = frames;
    }

    @Implementation
    protected int native_getStartThresholdInFrames() {
        return threshold;
    }
}
