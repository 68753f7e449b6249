/*
 * Drives the voice encoder, diagnostics export and document opener channels through the real
 * MainActivity under Robolectric, checking each answer and, for share and open, the chooser
 * activity that was started. Encoding finishes off the main thread, so those answers are awaited
 * with TestSupport.await. Rejected requests and the share and open calls are checked on the answer
 * that send returns at once. Each encode test gives Robolectric's MediaCodec shadow a fake AAC
 * encoder, and files the provider hands out are read back through the content resolver.
 */
package ai.telegra.call;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaFormat;
import android.net.Uri;

import audio.VoiceUploader;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.BinaryMessenger.Answer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {
    private static final String VOICE = "telegra_call/voice_upload_encoder";
    private static final String DOCS = "telegra_call/document_opener";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Written by the codec callback on the encoder's thread and read by the test thread once the
     * answer has arrived.
     */
    private Thread encoderThread;

    /**
     * Builds an encode request with the four keys the encoder accepts; mono and a 32000 bit rate
     * are fixed, so tests vary only the PCM bytes and the sample rate.
     */
    private static Map<String, Object> voice(byte[] pcm, int sampleRate) {
        return Map.of("pcm", pcm, "sampleRate", sampleRate, "channels", 1, "bitRate", 32000);
    }

    /**
     * Takes the next started activity, which must be a chooser, and returns the intent it wraps;
     * the flags must equal the read grant alone, so any extra flag fails the test.
     */
    private Intent chosen(String action) {
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, intent.getAction());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, intent.getFlags());
        return intent;
    }

    private String read(Uri uri) throws Exception {
        // Left open: closing it makes Robolectric reach into java.io, which this JDK does not open.
        return new String(app.getContentResolver().openInputStream(uri).readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void encodeAnswersTheMuxedFileFromTheUploaderThread() throws Exception {
        // Input buffers of 7 bytes: the PCM goes in over several whole-frame buffers.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(7, 7, (in, out) -> {
            // Recorded so the last assertion can compare it with the uploader executor's thread.
            encoderThread = Thread.currentThread();
            while (in.hasRemaining()) {
                // Inverting every byte makes the output differ from the input, so the answer shows
                // the bytes went through this encoder: byte 1 comes back as ~1, which is -2.
                out.put((byte) ~in.get());
            }
        }));
        BinaryMessenger messenger = TestSupport.start();

        // Ten bytes at 16000 Hz; await runs the main looper until the answer posted from the
        // background arrives.
        Answer answer = TestSupport.await(messenger.send(VOICE, "encodePcm16ToM4a", voice(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, 16000)));

        assertArrayEquals(new byte[]{~1, ~2, ~3, ~4, ~5, ~6, ~7, ~8, ~9, ~10}, (byte[]) answer.value);
        // A task submitted to VoiceUploader.executor returns the thread it ran on, which must be
        // the thread the codec callback ran on.
        assertEquals(VoiceUploader.executor.submit(Thread::currentThread).get(), encoderThread);
    }

    @Test
    public void encodeRejectsOtherInputAndReportsEncoderFailure() {
        // Every encode that reaches this codec throws, so a request that passes validation fails
        // only at the encoding step.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(8, 8, (in, out) -> {
            throw new IllegalStateException("encoder fault");
        }));
        BinaryMessenger messenger = TestSupport.start();
        // Valid in every other way, so the extra key "x" alone must cause the rejection.
        Map<String, Object> extraKey = Map.of("pcm", new byte[4], "sampleRate", 16000, "channels", 1, "bitRate", 32000, "x", 1);

        // These three rejections arrive on the answer send returns, with no await: an extra key, a
        // 44100 sample rate, and five PCM bytes, an odd count.
        assertEquals("VANTIX-1402", messenger.send(VOICE, "encodePcm16ToM4a", extraKey).errorCode);
        assertEquals("VANTIX-1402", messenger.send(VOICE, "encodePcm16ToM4a", voice(new byte[4], 44100)).errorCode);
        assertEquals("VANTIX-1402", messenger.send(VOICE, "encodePcm16ToM4a", voice(new byte[5], 16000)).errorCode);
        // Four bytes at 16000 pass validation and reach the throwing codec, whose failure arrives
        // later and carries a different code from the three above.
        assertEquals("VANTIX-1401", TestSupport.await(messenger.send(VOICE, "encodePcm16ToM4a", voice(new byte[4], 16000))).errorCode);
    }

    @Test
    public void shareSendsTheExportThroughTheProvider() throws Exception {
        BinaryMessenger messenger = TestSupport.start();

        // The content has a two-byte UTF-8 character and a trailing newline, so reading it back
        // checks both the encoding and that nothing is trimmed.
        Answer answer = messenger.send("telegra_call/diagnostics_export", "share", Map.of("content", "{\"é\":1}\n"));

        assertEquals(true, answer.answered);
        assertNull(answer.errorCode);
        Uri uri = chosen(Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI must name a fixed file under the cache's diagnostic-exports folder.
        assertEquals("content://ai.telegra.call.diagnostics/cache/diagnostic-exports/vantix-diagnostics.jsonl", uri.toString());
        assertEquals("{\"é\":1}\n", read(uri));
    }

    @Test
    public void shareRejectsOtherKeysAndPayloadsOverOneMebibyte() {
        BinaryMessenger messenger = TestSupport.start();
        // é is two bytes in UTF-8, so 524288 of them make exactly 1048576 bytes, one mebibyte;
        // that size is accepted, and the added "a", one byte more, is refused.
        String limit = "é".repeat(524288);

        assertNull(messenger.send("telegra_call/diagnostics_export", "share", Map.of("content", limit)).errorCode);
        assertEquals("VANTIX-2503", messenger.send("telegra_call/diagnostics_export", "share", Map.of("content", limit + "a")).errorCode);
        // An extra key is refused even with one byte of content.
        assertEquals("VANTIX-2503", messenger.send("telegra_call/diagnostics_export", "share", Map.of("content", "a", "x", "b")).errorCode);
    }

    @Test
    public void openViewsADocumentThroughTheProvider() throws Exception {
        BinaryMessenger messenger = TestSupport.start();
        // The file sits in the cache's assistant-documents folder and is not empty, so it meets
        // every condition the next test breaks.
        File doc = new File(app.getCacheDir(), "assistant-documents/report.pdf");
        doc.getParentFile().mkdirs();
        Files.writeString(doc.toPath(), "%PDF");

        Answer answer = messenger.send(DOCS, "open", Map.of("path", doc.getPath(), "mimeType", "application/pdf"));

        assertEquals(true, answer.answered);
        assertNull(answer.errorCode);
        Intent intent = chosen(Intent.ACTION_VIEW);
        assertEquals("application/pdf", intent.getType());
        // Reading through the granted URI shows the provider serves the file's own bytes.
        assertEquals("%PDF", read(intent.getData()));
    }

    @Test
    public void openRejectsPathsOutsideTheFolderEmptyFilesAndMimeParameters() throws Exception {
        BinaryMessenger messenger = TestSupport.start();
        File dir = new File(app.getCacheDir(), "assistant-documents");
        // Its path begins with the allowed folder's path as a string, so only a check on whole
        // path segments refuses it.
        File sibling = new File(app.getCacheDir(), "assistant-documents2/a.txt");
        sibling.getParentFile().mkdirs();
        dir.mkdirs();
        Files.writeString(sibling.toPath(), "a");
        Files.writeString(new File(dir, "b.txt").toPath(), "b");
        new File(dir, "empty.txt").createNewFile();

        // Three refusals: the sibling folder, the same file reached through .. from inside the
        // folder, and an empty file inside it; the path is the assertion message so a failure
        // names its case.
        for (String path : new String[]{sibling.getPath(), dir + "/../assistant-documents2/a.txt", dir + "/empty.txt"}) {
            assertEquals(path, "VANTIX-2603", messenger.send(DOCS, "open", Map.of("path", path, "mimeType", "text/plain")).errorCode);
        }
        // A readable, non-empty file in the folder is still refused when the MIME type carries a
        // parameter.
        assertEquals("VANTIX-2603", messenger.send(DOCS, "open", Map.of("path", dir + "/b.txt", "mimeType", "text/plain; charset=utf-8")).errorCode);
    }
}
