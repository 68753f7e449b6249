package extractor;

/** Turns a seek time into the units the seek search compares, such as a sample number. */
public interface SeekTimestampConverter {
    long timeUsToTargetTime(long timeUs);
}
