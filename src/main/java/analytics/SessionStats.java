package analytics;

import player.FrameSize;

/** Statistics accumulated over one playback session. */
public final class SessionStats {
    public int totalDroppedFrames;
    public int totalSkippedFrames;
    // Null until a frame size is reported.
    public FrameSize frameSize;
    // -1 until a load reports its data type.
    public int lastDataType = -1;

    public SessionStats() {
    }
}
