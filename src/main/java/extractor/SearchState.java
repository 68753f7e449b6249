package extractor;

import util.PlaybackEngine;

/** The window a running seek search has narrowed to, and where it probes next. */
public final class SearchState {
    public final long seekTimeUs;
    public final long targetTime;
    public long floorTime;
    public long ceilingTime;
    public long floorPosition;
    public long ceilingPosition;
    public long nextSearchPosition;
    /**
     * Bytes the probe steps back before the interpolated position, so it lands ahead of the target
     * frame and the frame is found by reading forward. 0 probes at the interpolated position. Nothing
     * here sets it, so it stays 0 (also for the constructor's first probe) unless a caller assigns it.
     */
    public long bytesPerFrame;

    public SearchState(long seekTimeUs, long targetTime, long floorTime, long ceilingTime, long floorPosition,
            long ceilingPosition) {
        this.seekTimeUs = seekTimeUs;
        this.targetTime = targetTime;
        this.floorTime = floorTime;
        this.ceilingTime = ceilingTime;
        this.floorPosition = floorPosition;
        this.ceilingPosition = ceilingPosition;
        this.nextSearchPosition = computeNextSearchPosition(targetTime, floorTime, ceilingTime, floorPosition,
                ceilingPosition, this.bytesPerFrame);
    }

    /**
     * Interpolates the target's byte position linearly between floor and ceiling, then keeps it
     * inside [floorPosition, ceilingPosition - 1]. A window with no room left returns the floor.
     */
    public static long computeNextSearchPosition(long targetTime, long floorTime, long ceilingTime, long floorPosition,
            long ceilingPosition, long bytesPerFrame) {
        if (floorPosition + 1 >= ceilingPosition || floorTime + 1 >= ceilingTime) {
            return floorPosition;
        }
        long estimate = floorPosition + (targetTime - floorTime) * (ceilingPosition - floorPosition) / (ceilingTime - floorTime) - bytesPerFrame;
        return PlaybackEngine.constrain(estimate, floorPosition, ceilingPosition - 1);
    }
}
