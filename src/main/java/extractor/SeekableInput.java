package extractor;

/**
 * Input with a read position and a peek position. The peek position runs ahead of the read
 * position without consuming data; resetPeekPosition brings it back to the read position, and
 * skipFully advances the read position, moving the peek position with it.
 */
public interface SeekableInput {
    long getPosition();

    long getPeekPosition();

    long getLength();

    void skipFully(int length);

    /** Returns the number of bytes peeked, or -1 at the end of input. */
    int peek(byte[] target, int offset, int length);

    void peekFully(byte[] target, int offset, int length);

    void advancePeekPosition(int length);

    void resetPeekPosition();
}
