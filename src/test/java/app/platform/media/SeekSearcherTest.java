/*
 * Builds an eight-frame stream in memory, each frame opening with a five-byte header and a CRC
 * byte, and checks that SeekSearcher with SyncSeekMap lands on the frame holding a target time.
 * Input serves the stream with separate read and peek positions. seek() calls performSearch
 * repeatedly, applying each requested seek to both positions, until no search is left. A planted
 * header with a bad CRC checks that false sync words are passed over, and the last tests call the
 * interpolation and byte helpers directly.
 */
package app.platform.media;

import static org.junit.Assert.assertEquals;

import extractor.LongHolder;
import extractor.SearchState;
import extractor.SeekableInput;
import extractor.StreamMetadata;
import org.junit.Test;

public class SeekSearcherTest {
    // Eight frames of 4096 samples: four of 1000 bytes, three of 200, then one of 7 that ends the input.
    static final int[] AT = {42, 1042, 2042, 3042, 4042, 4242, 4442, 4642};
    static final StreamMetadata META = new StreamMetadata(4096, 4096, 0, 0, 44100, 2, 16, 8 * 4096);
    static final byte[] STREAM = new byte[4649];

    static {
        // Filler bytes stay below 100, so no 0xFF byte, and hence no stray 0xFFF8 sync word,
        // appears outside the planted headers.
        for (int i = 0; i < STREAM.length; i++) STREAM[i] = (byte) (i % 100);
        for (int f = 0; f < 8; f++) header(AT[f], f);
        // The false sync word: frame 6's header with a wrong CRC, in frame 2's data.
        header(2900, 6);
        // Flips the low bit of the CRC byte at 2900 + 5, so that header no longer checks.
        STREAM[2905] ^= 1;
    }

    static void header(int at, int frame) {
        byte[] h = {(byte) 0xFF, (byte) 0xF8, (byte) 0xC9, 0x18, (byte) frame};
        int crc = 0;
        for (byte b : h) {
            crc ^= b & 0xFF;
            // CRC-8 over the five header bytes: shift left and xor in 7 whenever the top bit falls
            // out.
            for (int i = 0; i < 8; i++) crc = (crc & 0x80) != 0 ? (crc << 1 ^ 7) & 0xFF : crc << 1 & 0xFF;
        }
        System.arraycopy(h, 0, STREAM, at, 5);
        STREAM[at + 5] = (byte) crc;
    }

    static final class Input implements SeekableInput {
        int pos, peek;
        public long getPosition() { return pos; }
        public long getPeekPosition() { return peek; }
        public long getLength() { return STREAM.length; }
        /**
         * Skipping moves the read position and sets the peek position to it.
         */
        public void skipFully(int n) { peek = pos += n; }
        public int peek(byte[] t, int off, int n) {
            // Past the end, peek returns -1; otherwise it copies at most the bytes left.
            if (peek >= STREAM.length) return -1;
            n = Math.min(n, STREAM.length - peek);
            peekFully(t, off, n);
            return n;
        }
        public void peekFully(byte[] t, int off, int n) { System.arraycopy(STREAM, peek, t, off, n); peek += n; }
        public void advancePeekPosition(int n) { peek += n; }
        public void resetPeekPosition() { peek = pos; }
    }

    static SeekSearcher searcher(long floorPosition, long ceilingPosition) {
        return new SeekSearcher(new ChannelCallbacks(0, META), new SyncSeekMap(META, 0xFFF8), 743038,
                0, META.totalSamples, floorPosition, ceilingPosition, 6);
    }

    static long seek(long timeUs) {
        SeekSearcher searcher = searcher(AT[0], STREAM.length);
        Input input = new Input();
        LongHolder holder = new LongHolder(0);
        searcher.startSearch(timeUs);
        // A search that ends with a seek has no state left to call again with.
        while (searcher.currentSearch != null && searcher.performSearch(input, holder) == 1) {
            // A result of 1 asks for a seek to holder.value, so both positions move there.
            input.peek = input.pos = (int) holder.value;
        }
        return input.pos;
    }

    @Test
    public void searchEndsAtTheFrameHoldingTheTarget() {
        // 284 ms is sample 12524, in frame 3; the probes pass the false sync word.
        assertEquals(AT[3], seek(284_000));
    }

    @Test
    public void targetsInTheFirstFrameOnAFramesFirstSampleAndPastTheLastFrame() {
        // 50 ms is sample 2205, inside frame 0.
        assertEquals(AT[0], seek(50_000));
        // 278.64 ms is sample 12288, frame 3's first.
        assertEquals(AT[3], seek(278_640));
        // 10 s is far past the 32768 samples, so the search ends on the last frame.
        assertEquals(AT[7], seek(10_000_000));
    }

    @Test
    public void windowUnderTheThresholdEndsAtTheFloor() {
        // The window holds frame 3's header, but the search ends without reading.
        SeekSearcher searcher = searcher(AT[3] - 2, AT[3] + 4);
        LongHolder holder = new LongHolder(0);
        searcher.startSearch(300_000);
        // The window from AT[3] - 2 to AT[3] + 4 is 6 bytes wide, matching the last argument given
        // to searcher, and the first call already asks for a seek to the floor.
        assertEquals(1, searcher.performSearch(new Input(), holder));
        assertEquals(AT[3] - 2, holder.value);
    }

    @Test
    public void falseSyncWordIsSkipped() {
        Input input = new Input();
        input.skipFully(2800);
        // Starting at 2800, the scan meets the bad-CRC header at 2900, passes it and stops at
        // frame 3, returning its first sample, 12288, with the peek position on that frame's
        // header.
        assertEquals(3 * 4096, new SyncSeekMap(META, 0xFFF8).searchSyncPosition(input));
        assertEquals(AT[3], input.getPeekPosition());
    }

    @Test
    public void readBigEndianIntReadsFourBytesAtTheOffset() {
        // Offset 1 skips the leading 9.
        assertEquals(0x01020304, SeekSearcher.readBigEndianInt(1, new byte[] {9, 1, 2, 3, 4}));
    }

    @Test
    public void nextSearchPositionInterpolatesInsideTheWindow() {
        // Target 25 of times 0 to 100 is a quarter of the 1000-to-2000 window: 1000 + 250 = 1250.
        assertEquals(1250, SearchState.computeNextSearchPosition(25, 0, 100, 1000, 2000, 0));
        // The last argument is subtracted: 1250 - 10 = 1240.
        assertEquals(1240, SearchState.computeNextSearchPosition(25, 0, 100, 1000, 2000, 10));
        // A target past the ceiling time clamps to one byte below the ceiling position.
        assertEquals(1999, SearchState.computeNextSearchPosition(500, 0, 100, 1000, 2000, 0));
        // A target before the floor time clamps to the floor position.
        assertEquals(1000, SearchState.computeNextSearchPosition(-5, 0, 100, 1000, 2000, 0));
        // A one-byte window leaves only the floor.
        assertEquals(1000, SearchState.computeNextSearchPosition(25, 0, 100, 1000, 1001, 0));
    }
}
