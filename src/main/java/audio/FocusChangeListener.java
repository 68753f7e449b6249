package audio;

import android.media.AudioManager;

/**
 * The listener of the call's focus request. Focus changes are not acted on: the call keeps its
 * route until the Dart side stops the session.
 */
public final class FocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
    public final int kind;

    public FocusChangeListener(int kind) {
        this.kind = kind;
    }

    @Override // android.media.AudioManager.OnAudioFocusChangeListener
    public final void onAudioFocusChange(int focusChange) {
    }
}
