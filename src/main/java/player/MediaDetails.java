package player;

/** Descriptive details of the media being played. */
public final class MediaDetails {
    public MediaDetails() {
    }
}
