package extractor;

/** A mutable long, for returning a second value from a method. */
public final class LongHolder {
    public long value;

    public LongHolder(long value) {
        this.value = value;
    }
}
