package engine;

/** Frame counts reported by a renderer for one period. */
public final class FrameStats {
    public final int droppedFrames;
    public final int skippedFrames;

    public FrameStats(int droppedFrames, int skippedFrames) {
        this.droppedFrames = droppedFrames;
        this.skippedFrames = skippedFrames;
    }
}
