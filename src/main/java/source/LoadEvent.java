package source;

/** Describes one load of media data. */
public final class LoadEvent {
    public LoadEvent() {
    }
}
