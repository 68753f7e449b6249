/*
 * Drives one encoder and one muxer in a single loop that alternates between feeding PCM input and
 * draining encoded output until the encoder returns the end-of-stream flag. The muxer track is
 * added, and the muxer started, only when the encoder reports its output format, so samples can be
 * written only after that. The caller supplies the temporary file path, and the only static state
 * is a constant timeout.
 */
package codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import kotlin.io.FilesKt;

/**
 * Encodes 16-bit PCM to AAC-LC in an M4A file with the platform's encoder and muxer, and returns
 * the file's bytes. The temporary file is deleted afterwards.
 */
public final class VoiceEncoder {
    /**
     * Each dequeue waits up to 10 ms for a buffer; a miss returns a negative index and the loop
     * simply tries again.
     */
    private static final long TIMEOUT_US = 10000L;

    private VoiceEncoder() {
    }

    public static byte[] encode(File tempFile, byte[] pcm, int sampleRate, int channels, int bitRate) throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        // Stays null if configuring or starting the encoder throws, so the finally block releases
        // only what was created.
        MediaMuxer muxer = null;
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            muxer = new MediaMuxer(tempFile.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Bytes per frame for 16-bit samples: stereo gives 4, mono gives 2.
            int frameBytes = 2 * channels;
            // -1 until INFO_OUTPUT_FORMAT_CHANGED adds the track.
            int track = -1;
            int offset = 0;
            boolean inputDone = false;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                if (!inputDone) {
                    int inputIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (inputIndex >= 0) {
                        ByteBuffer input = codec.getInputBuffer(inputIndex);
                        // Takes as much of the remaining PCM as the input buffer holds; with empty
                        // PCM the first buffer is queued with length 0 and the end-of-stream flag.
                        int length = Math.min(input.remaining(), pcm.length - offset);
                        // Whole frames only, so every buffer starts on a sample boundary.
                        length -= length % frameBytes;
                        input.put(pcm, offset, length);
                        // Timestamp from frames already queued: at 24000 Hz mono, offset 48000
                        // bytes is 24000 frames, so 1000000 us.
                        long timeUs = (offset / frameBytes) * 1000000L / sampleRate;
                        offset += length;
                        inputDone = offset >= pcm.length;
                        codec.queueInputBuffer(inputIndex, 0, length, timeUs, inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    }
                }
                int outputIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // Adding the track and starting the muxer here is what allows writeSampleData
                    // for later buffers.
                    track = muxer.addTrack(codec.getOutputFormat());
                    muxer.start();
                } else if (outputIndex >= 0) {
                    ByteBuffer output = codec.getOutputBuffer(outputIndex);
                    // The codec config already travels in the track format, so it is not a sample.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        if (track < 0) {
                            throw new IllegalStateException("Encoded data before the output format.");
                        }
                        // Narrows the buffer to this sample's bytes before the muxer reads it.
                        output.position(info.offset);
                        output.limit(info.offset + info.size);
                        muxer.writeSampleData(track, output, info);
                    }
                    // Every dequeued output buffer goes back to the codec, written or not, so the
                    // encoder does not run out of output buffers.
                    codec.releaseOutputBuffer(outputIndex, false);
                    // The loop ends only when the encoder echoes end-of-stream, after all queued
                    // input has been drained.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
            // Stopping finalizes the MP4 container before the file is read back.
            muxer.stop();
            return FilesKt.readBytes(tempFile);
        } finally {
            codec.release();
            if (muxer != null) {
                muxer.release();
            }
            // Runs on success and on failure, so the file is gone once its bytes are in memory or
            // an exception leaves.
            tempFile.delete();
        }
    }
}
