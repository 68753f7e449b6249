package extractor;

/** Reads the stream at the input's position to tell where a target lies relative to it. */
public interface TimestampSearcher {
    SearchResult findSeekPoints(SeekableInput input, long targetTime);

    // Most searchers keep no state between probes, so there is nothing to clear.
    default void onSearchFinished() {
    }
}
