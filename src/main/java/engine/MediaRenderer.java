package engine;

/** A renderer; the decoding itself is not part of this class. */
public class MediaRenderer {
    // What the renderer was made for: the listener or provider that created it.
    public final Object source;

    public MediaRenderer(Object source) {
        this.source = source;
    }
}
