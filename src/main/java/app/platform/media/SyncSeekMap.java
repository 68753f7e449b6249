/*
 * Finds frames by scanning for a two-byte sync word and checking the header that follows, so a
 * binary seek can learn whether a target sample lies before, inside or after the current frame.
 * findSeekPoints peeks at two consecutive frame headers and compares the target with their sample
 * numbers. searchSyncPosition does the scanning and leaves the peek position on the header it
 * accepted.
 */
package app.platform.media;

import extractor.FrameHeaderReader;
import extractor.LongHolder;
import extractor.SearchResult;
import extractor.SeekableInput;
import extractor.StreamMetadata;
import extractor.TimestampSearcher;

import util.ParsableBytes;

public final class SyncSeekMap implements TimestampSearcher {
    public final StreamMetadata streamInfo;
    public final int syncWord;
    public final LongHolder scratch;

    public SyncSeekMap(StreamMetadata streamInfo, int syncWord) {
        this.streamInfo = streamInfo;
        this.syncWord = syncWord;
        this.scratch = new LongHolder(0);
    }

    @Override
    public final SearchResult findSeekPoints(SeekableInput input, long targetTime) {
        long position = input.getPosition();
        long frameSample = searchSyncPosition(input);
        long peekPosition = input.getPeekPosition();
        // Steps at least 6 bytes, or the minimum frame size if larger, so the second scan cannot
        // accept the same header again.
        input.advancePeekPosition(Math.max(6, this.streamInfo.minFrameSize));
        long nextFrameSample = searchSyncPosition(input);
        long nextPeekPosition = input.getPeekPosition();
        // Target at or after the second frame gives -2 with that frame's position; a first frame
        // already past the target gives -1 with the start position; otherwise the target lies in
        // the first frame and 0 carries its header position. With frames at samples 4096 and 8192,
        // a target of 5000 gives 0.
        return (frameSample > targetTime || nextFrameSample <= targetTime) ? nextFrameSample <= targetTime ? new SearchResult(nextFrameSample, -2, nextPeekPosition) : new SearchResult(frameSample, -1, position) : new SearchResult(-9223372036854775807L, 0, peekPosition);
    }

    /** Peeks forward to the next valid frame header and returns its sample number, or the total at the end. */
    public final long searchSyncPosition(SeekableInput input) {
        LongHolder holder;
        StreamMetadata metadata;
        while (true) {
            long peekPosition = input.getPeekPosition();
            // Scanning stops once the peek position is within 6 bytes of the end.
            long limit = input.getLength() - 6L;
            holder = this.scratch;
            metadata = this.streamInfo;
            if (peekPosition >= limit) {
                break;
            }
            long framePosition = input.getPeekPosition();
            byte[] syncBytes = new byte[2];
            input.peekFully(syncBytes, 0, 2);
            int candidate = (syncBytes[0] & 0xff) << 8 | syncBytes[1] & 0xff;
            boolean found = false;
            if (candidate == this.syncWord) {
                ParsableBytes header = new ParsableBytes(16);
                System.arraycopy(syncBytes, 0, header.data, 0, 2);
                byte[] data = header.data;
                int bytesPeeked = 0;
                // Up to 14 more bytes fill the 16-byte buffer; a read returning -1 near the end
                // stops early and setLimit keeps only the bytes actually read.
                while (bytesPeeked < 14) {
                    int read = input.peek(data, 2 + bytesPeeked, 14 - bytesPeeked);
                    if (read == -1) {
                        break;
                    }
                    bytesPeeked += read;
                }
                header.setLimit(2 + bytesPeeked);
                // The peek position goes back to the candidate's start, so a rejected candidate
                // advances by one byte and an accepted one leaves it on the header.
                input.resetPeekPosition();
                input.advancePeekPosition((int) (framePosition - input.getPosition()));
                found = FrameHeaderReader.checkFrameHeader(header, metadata, this.syncWord, holder);
            } else {
                input.resetPeekPosition();
                input.advancePeekPosition((int) (framePosition - input.getPosition()));
            }
            if (found) {
                break;
            }
            input.advancePeekPosition(1);
        }
        // This check runs after either exit; when the scan ran past the limit, the remaining bytes
        // are peeked over so the peek position reaches the end.
        if (input.getPeekPosition() >= input.getLength() - 6L) {
            input.advancePeekPosition((int) (input.getLength() - input.getPeekPosition()));
            return metadata.totalSamples;
        }
        // The value left in the scratch holder after checkFrameHeader accepted the header.
        return holder.value;
    }
}
