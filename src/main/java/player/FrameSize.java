package player;

/** Dimensions of the decoded video frames. */
public final class FrameSize {
    public FrameSize() {
    }
}
