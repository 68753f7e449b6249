package compat;

import android.media.AudioFocusRequest;
import android.media.AudioManager;

/**
 * AudioFocusRequest calls (API 26 and up), kept apart so older devices never load that class.
 */
public final class FocusCompat {
    private FocusCompat() {
    }

    // A call takes full focus: AUDIOFOCUS_GAIN (1).
    public static AudioFocusRequest.Builder newRequestBuilder() {
        return new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN);
    }

    public static int abandonRequest(AudioManager manager, AudioFocusRequest request) {
        return manager.abandonAudioFocusRequest(request);
    }
}
