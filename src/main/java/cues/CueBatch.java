package cues;

/** A group of cues delivered together. */
public final class CueBatch {
    public CueBatch() {
    }
}
