/*
 * Exercises ChannelCallbacks, which takes a target, mostly with an integer code, and serves as
 * key-event reply, listener event, stats event, cue consumer, success listener, renderer factory,
 * getter and pass-through function. Each test builds it with the code or arguments under test and
 * checks only what reaches the target, so the cases read as a table from codes to behaviour. The
 * stats case builds it from a collector and event data instead of a code.
 */
package app.platform.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import analytics.*;
import captions.CaptionSink;
import completion.ResultSink;
import credentials.*;
import cues.CueBatch;
import engine.*;
import java.util.*;
import keyboard.KeyEventResponse;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import player.*;
import relay.ResultForwarder;
import renderers.*;
import source.*;
import subtitles.*;

@RunWith(RobolectricTestRunner.class)
public class ChannelCallbacksTest {

    @Test
    public void replyCompletesTheKeyEventWithHandled() throws Exception {
        List<Boolean> got = new ArrayList<>();
        // Nested: the reply goes to the outer instance, yet the result still reaches the response
        // held by the inner one.
        ChannelCallbacks reply = new ChannelCallbacks(0, new ChannelCallbacks(0, (KeyEventResponse) got::add));
        reply.reply(new JSONObject("{\"handled\": true}"));
        // A null reply and an object without "handled" both count as not handled.
        reply.reply(null);
        reply.reply(new JSONObject("{}"));
        assertEquals(List.of(true, false, false), got);
    }

    @Test
    public void playerEventsReachTheirListenerMethods() {
        List<Object> got = new ArrayList<>();
        PlayerListener listener = new PlayerListener() {
            public void onPlaybackSettingsChanged(PlaybackSettings s) { got.add(s); }
            public void onStatusChanged(PlayerStatus s) { got.add(s); }
            public void onCueBatch(CueBatch b) { got.add(b); }
            public void onMediaDetailsChanged(MediaDetails d) { got.add(d); }
            public void onCueListChanged(List<?> c) { got.add(c); }
        };
        PlaybackSettings own = new PlaybackSettings();
        Object[] targets = {new PlaybackSettings(), new PlayerStatus(), new CueBatch(),
                new ComponentListener(new EngineComponent(own)), new MediaDetails(), List.of()};
        // Codes 18 to 23 pair with the six targets in order, each invoked on the same listener.
        for (int i = 0; i < 6; i++) {
            new ChannelCallbacks(18 + i, targets[i]).invoke(listener);
        }
        // The fourth entry is own, the settings held by the component, not the ComponentListener
        // passed as the target.
        assertEquals(Arrays.asList(targets[0], targets[1], targets[2], own, targets[4], targets[5]), got);
    }

    @Test
    public void statsEventsAddUpAndKeepTheirValues() {
        SessionStats stats = new SessionStats();
        StatsCollector collector = new StatsCollector();
        FrameSize size = new FrameSize();
        new ChannelCallbacks(collector, new FrameStats(2, 3), 24).invoke(stats);
        new ChannelCallbacks(collector, new FrameStats(4, 5), 24).invoke(stats);
        new ChannelCallbacks(collector, size, 25).invoke(stats);
        // The load event records its data type, 7.
        new ChannelCallbacks(collector, new LoadEvent(), new LoadData(7), null, false).invoke(stats);
        // This form, with data type 9 and a long, leaves lastDataType at 7.
        new ChannelCallbacks(collector, new LoadData(9), 5L).invoke(stats);
        // 2 + 4 dropped and 3 + 5 skipped: the first FrameStats value adds to dropped frames and
        // the second to skipped frames.
        assertEquals(6, stats.totalDroppedFrames);
        assertEquals(8, stats.totalSkippedFrames);
        assertSame(size, stats.frameSize);
        assertEquals(7, stats.lastDataType);
    }

    @Test
    public void cuesAreKeptAndOutputFromTheStartTime() {
        List<Object> out = new ArrayList<>();
        CueTimeline timeline = new CueTimeline(out::add);
        ChannelCallbacks callbacks = new ChannelCallbacks(12, timeline);
        // outputStartTime is still unset, so this entry is output although it starts at 10.
        callbacks.accept(new TimedCues(10, 40, List.of("a")));
        timeline.outputStartTime = 100;
        // 99 is before the new start time of 100, so it is kept but not output; 100 itself is
        // output, the bound being inclusive.
        callbacks.accept(new TimedCues(99, 1, List.of("b")));
        callbacks.accept(new TimedCues(100, 2, List.of("c")));
        List<CueEntry> kept = timeline.entries;
        assertEquals(3, kept.size());
        assertEquals(List.of(kept.get(0), kept.get(2)), out);
        assertEquals(99, kept.get(1).startTimeUs);
        // Kept entries hold the cue list and the duration in the bundle under the keys "cues" and
        // "durationUs".
        assertEquals(List.of("b"), kept.get(1).cues.getSerializable("cues"));
        assertEquals(1, kept.get(1).cues.getLong("durationUs"));

        TimedCues cues = new TimedCues(0, 1, List.of());
        // Code 13 with a caption sink hands over the TimedCues object itself, which lands third in
        // out after the two outputs above.
        new ChannelCallbacks(13, (CaptionSink) out::add).accept(cues);
        assertSame(cues, out.get(2));
    }

    @Test
    public void successValuesReachTheirReceivers() {
        List<String> got = new ArrayList<>();
        new ChannelCallbacks(1, new ClearStateContext(v -> got.add("c" + v))).onSuccess(1);
        new ChannelCallbacks(2, new GetCredentialContext(v -> got.add("g" + v))).onSuccess(2);
        new ChannelCallbacks(3, new CreateCredentialContext(v -> got.add("n" + v))).onSuccess(3);
        new ChannelCallbacks(4, (ResultSink) v -> got.add("s" + v)).onSuccess(4);
        // Codes 4 and 5 both deliver to a result sink.
        new ChannelCallbacks(5, (ResultSink) v -> got.add("s" + v)).onSuccess(5);
        new ChannelCallbacks(6, (ResultForwarder) v -> got.add("f" + v)).onSuccess(6);
        assertEquals(List.of("c1", "g2", "n3", "s4", "s5", "f6"), got);
    }

    @Test
    public void renderersAreTheDefaultsThenTheExtra() {
        ExtendedRendererProvider provider = new ExtendedRendererProvider(RuntimeEnvironment.getApplication());
        ComponentListener v = new ComponentListener(null), a = new ComponentListener(null);
        ComponentListener t = new ComponentListener(null), m = new ComponentListener(null);
        // Five renderers: the four defaults, built on the listeners in the order passed, then one
        // backed by the provider.
        MediaRenderer[] renderers = new ChannelCallbacks(0, provider).createRenderers(null, v, a, t, m);
        List<Object> sources = new ArrayList<>();
        for (MediaRenderer r : renderers) {
            sources.add(r.source);
        }
        assertEquals(List.of(v, a, t, m, provider), sources);
        assertTrue(renderers[4] instanceof ExtraRenderer);
    }

    @Test
    public void getGivesTheTargetAndApplyPassesThrough() {
        EngineComponent component = new EngineComponent(null);
        ChannelCallbacks inner = new ChannelCallbacks(0, null);
        assertSame(component, new ChannelCallbacks(16, component).get());
        // Code 15 returns a ChannelCallbacks target just as code 16 returns a component.
        assertSame(inner, new ChannelCallbacks(15, inner).get());
        Object value = new Object();
        // apply on a code-0 instance returns its argument unchanged.
        assertSame(value, inner.apply(value));
    }
}
