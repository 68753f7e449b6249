package extractor;

/** The full window a seek search starts from, and how to convert seek times into its units. */
public final class SeekBounds {
    public final SeekTimestampConverter converter;
    public final long duration;
    public final long floorTime;
    public final long ceilingTime;
    public final long floorPosition;
    public final long ceilingPosition;

    public SeekBounds(SeekTimestampConverter converter, long duration, long floorTime, long ceilingTime, long floorPosition,
            long ceilingPosition) {
        this.converter = converter;
        this.duration = duration;
        this.floorTime = floorTime;
        this.ceilingTime = ceilingTime;
        this.floorPosition = floorPosition;
        this.ceilingPosition = ceilingPosition;
    }
}
