package extractor;

import util.ParsableBytes;

/** Checks FLAC frame headers. */
public final class FrameHeaderReader {
    // Sample rates for codes 1 to 11; code 0 means the stream's rate.
    private static final int[] SAMPLE_RATES = {
            88200, 176400, 192000, 8000, 16000, 22050, 24000, 32000, 44100, 48000, 96000};
    // Bits per sample for codes 0 to 7; 0 means the stream's value and -1 marks the reserved code 3.
    private static final int[] SAMPLE_SIZES = {0, 8, 12, -1, 16, 20, 24, 32};

    /**
     * Checks the frame header that starts at header.getPosition() against the stream and the sync
     * word (0xFFF8 fixed block size, 0xFFF9 variable). On success the first sample number of the
     * frame goes into holder and true is returned; on failure holder is left alone. Reading
     * advances the header's position.
     */
    public static boolean checkFrameHeader(ParsableBytes header, StreamMetadata metadata, int syncWord, LongHolder holder) {
        int start = header.getPosition();
        // Sync code, reserved bit, blocking strategy, then the two bytes of codes.
        if (header.bytesLeft() < 4) {
            return false;
        }
        if (header.readUnsignedShort() != syncWord) {
            return false;
        }
        boolean variableBlockSize = (syncWord & 1) == 1;
        int codes = header.readUnsignedByte();
        int blockSizeCode = codes >> 4;
        int sampleRateCode = codes & 0x0f;
        int channelsAndSize = header.readUnsignedByte();
        int channelCode = channelsAndSize >> 4;
        int sampleSizeCode = (channelsAndSize >> 1) & 0x07;

        int blockSize;
        if (blockSizeCode == 0) {
            return false;
        } else if (blockSizeCode == 1) {
            blockSize = 192;
        } else if (blockSizeCode <= 5) {
            blockSize = 576 << (blockSizeCode - 2);
        } else if (blockSizeCode <= 7) {
            // Read from the bytes after the coded number.
            blockSize = -1;
        } else {
            blockSize = 256 << (blockSizeCode - 8);
        }
        if (blockSize > metadata.maxBlockSize) {
            return false;
        }

        if (sampleRateCode == 15) {
            return false;
        }
        if (sampleRateCode >= 1 && sampleRateCode <= 11 && SAMPLE_RATES[sampleRateCode - 1] != metadata.sampleRate) {
            return false;
        }

        int channels;
        if (channelCode <= 7) {
            channels = channelCode + 1;
        } else if (channelCode <= 10) {
            // Left/side, right/side and mid/side stereo.
            channels = 2;
        } else {
            return false;
        }
        if (channels != metadata.channels) {
            return false;
        }

        int sampleSize = SAMPLE_SIZES[sampleSizeCode];
        if (sampleSize == -1 || (sampleSize != 0 && sampleSize != metadata.bitsPerSample)) {
            return false;
        }
        if ((channelsAndSize & 1) != 0) {
            return false;
        }

        // UTF-8 style coded number: the leading ones of the first byte give the byte count.
        if (header.bytesLeft() < 1) {
            return false;
        }
        int first = header.readUnsignedByte();
        long codedNumber;
        int extraBytes;
        if ((first & 0x80) == 0) {
            codedNumber = first;
            extraBytes = 0;
        } else {
            int leadingOnes = Integer.numberOfLeadingZeros(~first & 0xff) - 24;
            // 10xxxxxx is a continuation byte and 11111111 has no meaning.
            if (leadingOnes == 1 || leadingOnes == 8) {
                return false;
            }
            extraBytes = leadingOnes - 1;
            codedNumber = first & (0x7f >> leadingOnes);
        }
        if (header.bytesLeft() < extraBytes) {
            return false;
        }
        for (int i = 0; i < extraBytes; i++) {
            int next = header.readUnsignedByte();
            if ((next & 0xc0) != 0x80) {
                return false;
            }
            codedNumber = codedNumber << 6 | (next & 0x3f);
        }
        // A fixed-size stream numbers frames; a variable-size stream numbers samples.
        long firstSample = variableBlockSize ? codedNumber : codedNumber * metadata.maxBlockSize;

        if (blockSizeCode == 6 || blockSizeCode == 7) {
            int sizeBytes = blockSizeCode - 5;
            if (header.bytesLeft() < sizeBytes) {
                return false;
            }
            blockSize = (sizeBytes == 1 ? header.readUnsignedByte() : header.readUnsignedShort()) + 1;
            if (blockSize > metadata.maxBlockSize) {
                return false;
            }
        }

        if (sampleRateCode >= 12) {
            int rateBytes = sampleRateCode == 12 ? 1 : 2;
            if (header.bytesLeft() < rateBytes) {
                return false;
            }
            int sampleRate;
            if (sampleRateCode == 12) {
                sampleRate = header.readUnsignedByte() * 1000;
            } else if (sampleRateCode == 13) {
                sampleRate = header.readUnsignedShort();
            } else {
                sampleRate = header.readUnsignedShort() * 10;
            }
            if (sampleRate != metadata.sampleRate) {
                return false;
            }
        }

        if (header.bytesLeft() < 1) {
            return false;
        }
        int crcEnd = header.getPosition();
        if (header.readUnsignedByte() != crc8(header.data, start, crcEnd)) {
            return false;
        }
        holder.value = firstSample;
        return true;
    }

    // CRC-8 with polynomial x^8 + x^2 + x + 1 (0x07) and initial value 0, as the header uses.
    private static int crc8(byte[] data, int start, int end) {
        int crc = 0;
        for (int i = start; i < end; i++) {
            crc ^= data[i] & 0xff;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x80) != 0 ? (crc << 1 ^ 0x07) & 0xff : crc << 1 & 0xff;
            }
        }
        return crc;
    }
}
