/*
 * Declares the callbacks a player invokes when its settings, status, cue batches, media details or
 * cue list change.
 */
package player;

import cues.CueBatch;

import java.util.List;

/** Receives changes in the player's state. */
public interface PlayerListener {
    void onPlaybackSettingsChanged(PlaybackSettings settings);

    void onStatusChanged(PlayerStatus status);

    void onCueBatch(CueBatch cueBatch);

    void onMediaDetailsChanged(MediaDetails details);

    void onCueListChanged(List<?> cues);
}
