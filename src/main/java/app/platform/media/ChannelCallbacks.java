/*
 * Routes callbacks from several unrelated interfaces through one class: each instance stores an
 * integer kind and a target object, and each interface method casts the target to the type that
 * kind expects before acting on it. Platform-channel calls that share a diagnostics log, open a
 * cached document or encode recorded PCM audio are checked here and answered through the channel's
 * result. Player and statistics events are passed to listeners, and credential task successes and
 * cue batches are handed on. Because every cast depends on kind, each kind has to be paired with a
 * target of the matching type, or the first cast throws ClassCastException.
 */
package app.platform.media;

import analytics.SessionStats;
import analytics.StatsCollector;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl;

import audio.VoiceUploadTask;
import audio.VoiceUploader;

import captions.CaptionSink;

import kotlin.io.CloseableKt;

import completion.ResultSink;

import credentials.ClearStateContext;
import credentials.CreateCredentialContext;
import credentials.GetCredentialContext;

import cueformat.CueBundler;

import cues.CueBatch;

import kotlin.collections.SetsKt;

import diagnostics.DiagnosticsExporter;

import documents.DocumentOpener;

import engine.ComponentListener;
import engine.EngineComponent;
import engine.FrameStats;
import engine.MediaRenderer;
import engine.RendererProvider;

import extractor.SeekTimestampConverter;
import extractor.StreamMetadata;

import fileprovider.SharedFileUris;

import functional.Provider;
import functional.Transform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import keyboard.KeyEventResponse;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

import player.FrameSize;
import player.MediaDetails;
import player.PlaybackSettings;
import player.PlayerListener;
import player.PlayerStatus;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;

import relay.ResultForwarder;

import renderers.ExtendedRendererProvider;
import renderers.ExtraRenderer;

import rendering.DefaultRendererProvider;

import source.LoadData;
import source.LoadEvent;

import subtitles.CueEntry;
import subtitles.CueTimeline;
import subtitles.TimedCues;

import tasks.SuccessListener;

import kotlin.text.Charsets;

import util.ListenerEvent;
import util.PlaybackEngine;
import util.ValueConsumer;

/**
 * Shared callback object: {@link #kind} selects the behaviour, {@link #target} is the object it works on.
 */
public final class ChannelCallbacks implements SeekTimestampConverter, SuccessListener, Transform, RendererProvider,
        MethodCallHandler, ValueConsumer, Provider, ListenerEvent, BasicMessageChannel.Reply {
    /**
     * Chooses the branch inside whichever interface method is called; for example 9 and 10 choose
     * the diagnostics and document handlers in onMethodCall and any other value there chooses the
     * audio encoder, so unlisted values fall to each method's default branch rather than failing.
     */
    public final int kind;
    /**
     * Object the chosen branch acts on; its runtime type has to match what that branch casts it
     * to, for instance a DiagnosticsExporter for kind 9 in onMethodCall.
     */
    public final Object target;

    public ChannelCallbacks(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Completes a key-event response with the handled flag read from a JSON reply; the target here
     * is itself a ChannelCallbacks whose own target is the KeyEventResponse. A null message, or
     * one whose handled field cannot be read, leaves handled false, so the event is still
     * completed and reported as not handled.
     */
    @Override
    public void reply(Object message) {
        ChannelCallbacks responder = (ChannelCallbacks) this.target;
        boolean handled = false;
        if (message != null) {
            try {
                handled = ((JSONObject) message).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((KeyEventResponse) responder.target).complete(handled);
    }

    /**
     * Delivers one event to a listener: kinds 18 to 23 call the matching PlayerListener method
     * with the stored value, kinds 24, 25 and the default branch update fields of a SessionStats,
     * and kind 26 does nothing.
     */
    @Override
    public void invoke(Object listener) {
        switch (this.kind) {
            case 18: {
                PlaybackSettings settings = (PlaybackSettings) this.target;
                ((PlayerListener) listener).onPlaybackSettingsChanged(settings);
                return;
            }
            case 19: {
                PlayerStatus status = (PlayerStatus) this.target;
                ((PlayerListener) listener).onStatusChanged(status);
                return;
            }
            case 20: {
                CueBatch cueBatch = (CueBatch) this.target;
                ((PlayerListener) listener).onCueBatch(cueBatch);
                return;
            }
            case 21: {
                ComponentListener componentListener = (ComponentListener) this.target;
                ((PlayerListener) listener).onPlaybackSettingsChanged(componentListener.player.playbackSettings);
                return;
            }
            case 22: {
                MediaDetails details = (MediaDetails) this.target;
                ((PlayerListener) listener).onMediaDetailsChanged(details);
                return;
            }
            case 23: {
                List cueList = (List) this.target;
                ((PlayerListener) listener).onCueListChanged(cueList);
                return;
            }
            case 24: {
                FrameStats frameStats = (FrameStats) this.target;
                SessionStats sessionStats = (SessionStats) listener;
                // Counts accumulate across events: a stats object holding 3 dropped frames that
                // receives a FrameStats with 2 dropped frames ends at 5.
                sessionStats.totalDroppedFrames += frameStats.droppedFrames;
                sessionStats.totalSkippedFrames += frameStats.skippedFrames;
                return;
            }
            case 25: {
                FrameSize frameSize = (FrameSize) this.target;
                ((SessionStats) listener).frameSize = frameSize;
                return;
            }
            case 26:
                // This event changes no statistics.
                return;
            // Reached by kind 27, which the load-event constructor sets, and by any other unlisted
            // kind; it records the data type of the stored LoadData.
            default: {
                LoadData loadData = (LoadData) this.target;
                ((SessionStats) listener).lastDataType = loadData.dataType;
                return;
            }
        }
    }

    /**
     * Kind 12 appends the cues to a timeline; every other kind hands the TimedCues to a
     * CaptionSink unchanged.
     */
    @Override
    public void accept(Object obj) {
        if (this.kind != 12) {
            ((CaptionSink) this.target).onCues((TimedCues) obj);
            return;
        }
        CueTimeline timeline = (CueTimeline) this.target;
        TimedCues timedCues = (TimedCues) obj;
        // The entry is keyed by the cue start time and holds the result of CueBundler.bundle over
        // the cues and their duration.
        CueEntry entry = new CueEntry(timedCues.startTimeUs, CueBundler.bundle(timedCues.cues, timedCues.durationUs));
        timeline.entries.add(entry);
        long outputStartTime = timeline.outputStartTime;
        // Every entry is kept in the list, but it is output only when outputStartTime equals
        // -9223372036854775807 or the cue starts at or after it; with outputStartTime 5000000, a
        // cue starting at 4000000 is stored but not output.
        if (outputStartTime == -9223372036854775807L || timedCues.startTimeUs >= outputStartTime) {
            timeline.output(entry);
        }
    }

    @Override
    public Object apply(Object value) {
        // Values pass through unchanged.
        return value;
    }

    /**
     * Passes a successful task value on: kinds 1 to 3 go to the credential provider's handlers
     * together with the matching request context, 4 and 5 to a ResultSink, and any other kind to a
     * ResultForwarder.
     */
    @Override
    public void onSuccess(Object value) {
        switch (this.kind) {
            case 1:
                CredentialProviderPlayServicesImpl.$r8$lambda$wNyRQU4FRR3qZkFIXqBcIQRWXcc((ClearStateContext) this.target, value);
                return;
            case 2:
                CredentialProviderPlayServicesImpl.$r8$lambda$wBiSTxUbOhG0ep8ucfM6ivfiSz8((GetCredentialContext) this.target, value);
                return;
            case 3:
                CredentialProviderPlayServicesImpl.$r8$lambda$NQbSk4pvJcM237tlhW3qXRMIF0Y((CreateCredentialContext) this.target, value);
                return;
            case 4:
                ((ResultSink) this.target).deliver(value);
                return;
            case 5:
                ((ResultSink) this.target).deliver(value);
                return;
            default:
                ((ResultForwarder) this.target).forward(value);
                return;
        }
    }

    /**
     * Converts microseconds to a sample index as timeUs times the sample rate divided by one
     * million, passed to PlaybackEngine.constrain with the bounds 0 and totalSamples - 1; at 44100
     * Hz, 2000000 us gives 88200 before bounding.
     */
    @Override
    public long timeUsToTargetTime(long timeUs) {
        StreamMetadata metadata = (StreamMetadata) this.target;
        return PlaybackEngine.constrain((timeUs * metadata.sampleRate) / 1000000, 0L, metadata.totalSamples - 1);
    }

    /**
     * Kind 16 returns the target as an EngineComponent and any other kind as a ChannelCallbacks;
     * the same object comes back either way, the cast only checks its type.
     */
    @Override
    public Object get() {
        switch (this.kind) {
            case 16:
                return (EngineComponent) this.target;
            default:
                return (ChannelCallbacks) this.target;
        }
    }

    /**
     * Serves one method name per kind and answers any other name with notImplemented. Each branch
     * accepts the arguments only as a map with exactly the expected keys and value types, and
     * reports every mismatch through result.error instead of throwing to the channel.
     */
    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (this.kind) {
            case 9: {
                DiagnosticsExporter exporter = (DiagnosticsExporter) this.target;
                Intrinsics.checkNotNullParameter(call, "call");
                if (!Intrinsics.areEqual(call.method, "share")) {
                    result.notImplemented();
                    return;
                }
                Object arguments = call.arguments;
                Map map = arguments instanceof Map ? (Map) arguments : null;
                Object contentValue = map != null ? map.get("content") : null;
                String content = contentValue instanceof String ? (String) contentValue : null;
                Set keys = map != null ? map.keySet() : null;
                // The key set must equal exactly the single key content, so an extra key, a
                // missing key or a non-map argument all fail the check.
                Set expectedKeys = Collections.singleton("content");
                Intrinsics.checkNotNullExpressionValue(expectedKeys, "singleton(...)");
                if (Intrinsics.areEqual(keys, expectedKeys) && content != null) {
                    Charset charset = Charsets.UTF_8;
                    byte[] bytes = content.getBytes(charset);
                    Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                    // The limit of 1048576 bytes applies to the UTF-8 encoding, not the character
                    // count: 600000 characters that each take 2 bytes make 1200000 bytes and are
                    // rejected.
                    if (bytes.length <= 1048576) {
                        try {
                            Context context = exporter.activity;
                            // The export always goes to the same file name under the app cache
                            // directory, so each export overwrites the previous one.
                            File exportDir = new File(context.getCacheDir(), "diagnostic-exports");
                            exportDir.mkdirs();
                            File exportFile = new File(exportDir, "vantix-diagnostics.jsonl");
                            Intrinsics.checkNotNullParameter(charset, "charset");
                            FileOutputStream fileOutputStream = new FileOutputStream(exportFile);
                            // If write throws, closeFinally closes the stream before the exception
                            // is rethrown, and the outer catch turns it into an error reply; on
                            // success the stream is closed before the file is shared.
                            try {
                                fileOutputStream.write(content.getBytes(charset));
                            } catch (Throwable t) {
                                CloseableKt.closeFinally(fileOutputStream, t);
                                throw t;
                            }
                            fileOutputStream.close();
                            // Builds a content URI under the authority package name plus
                            // .diagnostics, the same authority the document branch uses; an
                            // exception here lands in the catch and produces the error reply.
                            Uri uri = SharedFileUris.getUriForFile(context, context.getPackageName() + ".diagnostics", exportFile);
                            Intent intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.STREAM", uri);
                            intent.setClipData(ClipData.newRawUri("Vantix diagnostics", uri));
                            // The flag grants read access to the URI; the clip data carries the same
                            // URI so the grant also reaches the app picked in the chooser.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // Success is reported as soon as the chooser is started, not when the
                            // receiving app has read the file.
                            context.startActivity(Intent.createChooser(intent, null));
                            result.success(null);
                        } catch (Exception e) {
                            result.error("VANTIX-2502", "Could not open the diagnostic log export.", null);
                        }
                        return;
                    }
                }
                // Reached for a wrong key set, a non-string content or a payload over the size
                // limit.
                result.error("VANTIX-2503", "The diagnostic log payload is invalid.", null);
                return;
            }
            case 10: {
                DocumentOpener opener = (DocumentOpener) this.target;
                Intrinsics.checkNotNullParameter(call, "call");
                if (!Intrinsics.areEqual(call.method, "open")) {
                    result.notImplemented();
                    return;
                }
                Object arguments = call.arguments;
                Map map = arguments instanceof Map ? (Map) arguments : null;
                Object pathValue = map != null ? map.get("path") : null;
                String path = pathValue instanceof String ? (String) pathValue : null;
                Object mimeTypeValue = map != null ? map.get("mimeType") : null;
                String mimeType = mimeTypeValue instanceof String ? (String) mimeTypeValue : null;
                try {
                    // Requires exactly the keys path and mimeType with string values; every failed
                    // requirement throws IllegalArgumentException so the single catch below sends
                    // one error for all of them.
                    if (!Intrinsics.areEqual(map != null ? map.keySet() : null, SetsKt.setOf(new String[]{"path", "mimeType"}))
                            || path == null || mimeType == null) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    // Accepts only a lowercase type/subtype such as application/pdf; uppercase
                    // letters, spaces, parameters such as ;charset=utf-8, or a missing slash all
                    // fail.
                    Pattern pattern = Pattern.compile("^[a-z0-9.+-]+/[a-z0-9.+-]+$");
                    Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
                    if (!pattern.matcher(mimeType).matches()) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    Context context = opener.activity;
                    // Both paths are made canonical before comparing, so a path containing .. or
                    // passing through a symbolic link is resolved first and rejected if it ends up
                    // outside the directory.
                    File documentsDir = new File(context.getCacheDir(), "assistant-documents").getCanonicalFile();
                    File documentFile = new File(path).getCanonicalFile();
                    String documentPath = documentFile.getPath();
                    Intrinsics.checkNotNullExpressionValue(documentPath, "getPath(...)");
                    // Appending the separator stops a sibling directory whose name merely starts
                    // with assistant-documents from matching and excludes the directory itself;
                    // the target must also be a regular file.
                    if (!documentPath.startsWith(documentsDir.getPath() + File.separator) || !documentFile.isFile()) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    long length = documentFile.length();
                    // Length must lie between 1 and 52428800 bytes; an empty file or one of
                    // 52428801 bytes is refused.
                    if (1 > length || length >= 52428801) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    Uri uri = SharedFileUris.getUriForFile(context, context.getPackageName() + ".diagnostics", documentFile);
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.setDataAndType(uri, mimeType);
                    intent.setClipData(ClipData.newRawUri("Vantix document", uri));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(Intent.createChooser(intent, null));
                    result.success(null);
                    return;
                } catch (Exception e) {
                    result.error("VANTIX-2603", "Could not open the document on this device.", null);
                }
                return;
            }
            default: {
                VoiceUploader voiceUploader = (VoiceUploader) this.target;
                Intrinsics.checkNotNullParameter(call, "call");
                if (!Intrinsics.areEqual(call.method, "encodePcm16ToM4a")) {
                    result.notImplemented();
                    return;
                }
                Object arguments = call.arguments;
                Map map = arguments instanceof Map ? (Map) arguments : null;
                Object pcmValue = map != null ? map.get("pcm") : null;
                byte[] pcm = pcmValue instanceof byte[] ? (byte[]) pcmValue : null;
                Object sampleRateValue = map != null ? map.get("sampleRate") : null;
                Number sampleRateNumber = sampleRateValue instanceof Number ? (Number) sampleRateValue : null;
                // Any Number is narrowed with intValue, so a sample rate sent as 16000.0 is read
                // as 16000.
                Integer sampleRate = sampleRateNumber != null ? Integer.valueOf(sampleRateNumber.intValue()) : null;
                Object channelsValue = map != null ? map.get("channels") : null;
                Number channelsNumber = channelsValue instanceof Number ? (Number) channelsValue : null;
                Integer channels = channelsNumber != null ? Integer.valueOf(channelsNumber.intValue()) : null;
                Object bitRateValue = map != null ? map.get("bitRate") : null;
                Number bitRateNumber = bitRateValue instanceof Number ? (Number) bitRateValue : null;
                Integer bitRate = bitRateNumber != null ? Integer.valueOf(bitRateNumber.intValue()) : null;
                if (Intrinsics.areEqual(map != null ? map.keySet() : null,
                        SetsKt.setOf(new String[]{"pcm", "sampleRate", "channels", "bitRate"}))
                        && pcm != null && sampleRate != null && channels != null && bitRate != null) {
                    // Only 16 kHz mono is accepted, with a bit rate from 16000 to 96000 and 2 to
                    // 9600000 bytes of PCM whose length is a multiple of channels times 2 bytes;
                    // 9600000 bytes is 300 seconds at 32000 bytes per second, and a 3-byte buffer
                    // fails the multiple check.
                    if (sampleRate.intValue() == 16000 && channels.intValue() == 1 && 16000 <= bitRate.intValue() && bitRate.intValue() < 96001 && 2 <= pcm.length && pcm.length < 9600001 && pcm.length % (channels.intValue() * 2) == 0) {
                        // Encoding runs on the shared executor and the task is given result to
                        // answer later, so this method returns without replying.
                        VoiceUploader.executor.execute(new VoiceUploadTask(voiceUploader, pcm, sampleRate.intValue(), channels.intValue(), bitRate.intValue(), result));
                        return;
                    }
                }
                result.error("VANTIX-1402", "Invalid recording.", null);
                return;
            }
        }
    }

    /**
     * Builds the default renderers for the provider's context and returns a copy one slot longer
     * with an ExtraRenderer last; four default renderers become five, the extra one at index 4.
     */
    @Override
    public MediaRenderer[] createRenderers(Handler handler, ComponentListener videoListener, ComponentListener audioListener,
            ComponentListener textListener, ComponentListener metadataListener) {
        ExtendedRendererProvider provider = (ExtendedRendererProvider) this.target;
        MediaRenderer[] renderers = new DefaultRendererProvider(provider.context).createRenderers(handler, videoListener, audioListener, textListener, metadataListener);
        MediaRenderer[] extended = Arrays.copyOf(renderers, renderers.length + 1);
        extended[renderers.length] = new ExtraRenderer(provider);
        return extended;
    }

    // Only the kind and the target are kept; the other arguments are not used.
    public ChannelCallbacks(StatsCollector collector, Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Fixes kind 26, the invoke branch that returns without touching any statistics; the timestamp
     * is not stored.
     */
    public ChannelCallbacks(StatsCollector collector, Object target, long timestamp) {
        this.kind = 26;
        this.target = target;
    }

    /**
     * Fixes kind 27 and keeps only the LoadData, whose data type invoke's default branch records;
     * the event, error and cancelled flag are dropped.
     */
    public ChannelCallbacks(StatsCollector collector, LoadEvent loadEvent, LoadData loadData, IOException error, boolean cancelled) {
        this.kind = 27;
        this.target = loadData;
    }
}
