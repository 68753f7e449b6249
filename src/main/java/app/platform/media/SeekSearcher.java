/*
 * Binary-searches a seekable stream for the byte position of a target time. startSearch builds a
 * SearchState from the fixed bounds unless a search for the same time is already under way.
 * performSearch then skips to the next guessed position, asks the TimestampSearcher how the frames
 * there compare with the target and raises the floor or lowers the ceiling, until the range fits
 * the threshold or a match is found. performSearch needs a current search, so startSearch must
 * come first.
 */
package app.platform.media;

import extractor.LongHolder;
import extractor.SearchResult;
import extractor.SearchState;
import extractor.SeekBounds;
import extractor.SeekTimestampConverter;
import extractor.SeekableInput;
import extractor.TimestampSearcher;

import util.Require;

public final class SeekSearcher {
    public final SeekBounds positionEstimator;
    public final TimestampSearcher seekMap;
    public final int searchThreshold;
    public SearchState currentSearch;

    public SeekSearcher(SeekTimestampConverter converter, TimestampSearcher seekMap, long duration, long floorTime, long ceilingTime, long floorPosition, long ceilingPosition, int searchThreshold) {
        this.seekMap = seekMap;
        this.searchThreshold = searchThreshold;
        this.positionEstimator = new SeekBounds(converter, duration, floorTime, ceilingTime, floorPosition, ceilingPosition);
    }

    /**
     * Reads four bytes at offset as a big-endian int, the first byte most significant: bytes 01 02
     * 03 04 give 0x01020304; the masks stop sign extension.
     */
    public static int readBigEndianInt(int offset, byte[] bytes) {
        return ((bytes[offset + 3] & 255) << 0) + ((bytes[offset + 1] & 255) << 16) + ((bytes[offset] & 255) << 24) + ((bytes[offset + 2] & 255) << 8);
    }

    /**
     * Returns 0 without changing seekPosition when the input is already at position; otherwise
     * stores the position and returns 1.
     */
    public static int setSeekPosition(SeekableInput input, long position, LongHolder seekPosition) {
        if (position == input.getPosition()) {
            return 0;
        }
        seekPosition.value = position;
        return 1;
    }

    public final int performSearch(SeekableInput input, LongHolder seekPosition) {
        while (true) {
            SearchState search = this.currentSearch;
            Require.nonNull(search);
            long floorPosition = search.floorPosition;
            long ceilingPosition = search.ceilingPosition;
            long nextSearchPosition = search.nextSearchPosition;
            // Once the range is at most searchThreshold bytes, the floor position is taken as the
            // answer and the search ends.
            if (ceilingPosition - floorPosition <= this.searchThreshold) {
                this.currentSearch = null;
                this.seekMap.onSearchFinished();
                return setSeekPosition(input, floorPosition, seekPosition);
            }
            long bytesToSkip = nextSearchPosition - input.getPosition();
            // Backward moves or jumps over 262144 bytes are not skipped in place; the position is
            // handed back to be sought, and the next call resumes with the same state.
            if (bytesToSkip < 0 || bytesToSkip > 262144) {
                return setSeekPosition(input, nextSearchPosition, seekPosition);
            }
            input.skipFully((int) bytesToSkip);
            input.resetPeekPosition();
            SearchResult result = this.seekMap.findSeekPoints(input, search.targetTime);
            int type = result.type;
            long timestamp = result.timestamp;
            long position = result.position;
            // -3 ends the search at the current guess; -2 means the frames found lie before the
            // target and raise the floor; -1 means they lie after it and lower the ceiling; 0 is a
            // hit whose position is used directly.
            if (type == -3) {
                this.currentSearch = null;
                this.seekMap.onSearchFinished();
                return setSeekPosition(input, nextSearchPosition, seekPosition);
            }
            if (type == -2) {
                search.floorTime = timestamp;
                search.floorPosition = position;
                search.nextSearchPosition = SearchState.computeNextSearchPosition(search.targetTime, search.floorTime, search.ceilingTime, search.floorPosition, search.ceilingPosition, search.bytesPerFrame);
            } else {
                if (type != -1) {
                    if (type != 0) {
                        throw new IllegalStateException("Invalid case");
                    }
                    long bytesToTarget = position - input.getPosition();
                    // A short forward gap is skipped here; a longer or backward one is left to the
                    // returned seek.
                    if (bytesToTarget >= 0 && bytesToTarget <= 262144) {
                        input.skipFully((int) bytesToTarget);
                    }
                    this.currentSearch = null;
                    this.seekMap.onSearchFinished();
                    return setSeekPosition(input, position, seekPosition);
                }
                search.ceilingTime = timestamp;
                search.ceilingPosition = position;
                search.nextSearchPosition = SearchState.computeNextSearchPosition(search.targetTime, search.floorTime, timestamp, search.floorPosition, position, search.bytesPerFrame);
            }
        }
    }

    /**
     * Calling again with the same time keeps the narrowed state, so repeated calls do not restart
     * the search.
     */
    public final void startSearch(long seekTime) {
        SearchState search = this.currentSearch;
        if (search == null || search.seekTimeUs != seekTime) {
            SeekBounds bounds = this.positionEstimator;
            this.currentSearch = new SearchState(seekTime, bounds.converter.timeUsToTargetTime(seekTime), bounds.floorTime, bounds.ceilingTime, bounds.floorPosition, bounds.ceilingPosition);
        }
    }
}
