package extractor;

/**
 * One probe of a seek search. Type 0 found the target at position, -1 means the target is before
 * timestamp (lower the ceiling), -2 means it is after (raise the floor), -3 ends the search.
 */
public final class SearchResult {
    public final long timestamp;
    public final int type;
    public final long position;

    public SearchResult(long timestamp, int type, long position) {
        this.timestamp = timestamp;
        this.type = type;
        this.position = position;
    }
}
