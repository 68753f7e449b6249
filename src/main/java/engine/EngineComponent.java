package engine;

import player.PlaybackSettings;

/** The player that owns the renderers. */
public final class EngineComponent {
    // Changes when the playback settings change, so it is not final.
    public PlaybackSettings playbackSettings;

    public EngineComponent(PlaybackSettings playbackSettings) {
        this.playbackSettings = playbackSettings;
    }
}
