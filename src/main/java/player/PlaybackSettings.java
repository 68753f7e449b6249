package player;

/** Playback parameters such as speed and pitch. */
public final class PlaybackSettings {
    public PlaybackSettings() {
    }
}
