/*
 * Immutable record of a stream's STREAMINFO values that FrameHeaderReader checks each frame header
 * against.
 */
package extractor;

/** FLAC STREAMINFO values; a value of 0 means the stream does not say. */
public final class StreamMetadata {
    public final int minBlockSize;
    /**
     * Caps the block size in header checks and, for fixed-size streams, turns a frame number into
     * its first sample: frame 3 with 4096 gives 12288.
     */
    public final int maxBlockSize;
    public final int minFrameSize;
    public final int maxFrameSize;
    /**
     * Each frame's coded sample rate must match this exactly.
     */
    public final int sampleRate;
    public final int channels;
    public final int bitsPerSample;
    public final long totalSamples;

    public StreamMetadata(int minBlockSize, int maxBlockSize, int minFrameSize, int maxFrameSize, int sampleRate,
            int channels, int bitsPerSample, long totalSamples) {
        this.minBlockSize = minBlockSize;
        this.maxBlockSize = maxBlockSize;
        this.minFrameSize = minFrameSize;
        this.maxFrameSize = maxFrameSize;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitsPerSample = bitsPerSample;
        this.totalSamples = totalSamples;
    }
}
