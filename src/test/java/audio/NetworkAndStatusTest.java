/*
 * Covers small pieces of shared state: the network callback kept in RecordingState, the CallStatus
 * label resources, SingleShotCallback and DeferredAction. Network tests feed capability changes or
 * a loss to the registered callback and count the available(true) calls sent on the network-status
 * channel. The counts are cumulative across a single started messenger, so each assertion depends
 * on the steps before it.
 */
package audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ai.telegra.call.TestSupport;
import android.content.Context;
import android.net.Network;
import android.net.NetworkCapabilities;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.webrtc.EglBase10Impl;
import org.webrtc.EglBase14Impl;

@RunWith(RobolectricTestRunner.class)
public class NetworkAndStatusTest {

    /**
     * Builds a capabilities object holding only the given capability numbers.
     */
    private static NetworkCapabilities caps(int... capabilities) {
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        for (int c : capabilities) {
            shadowOf(caps).addCapability(c);
        }
        return caps;
    }

    /**
     * Feeds one change to the registered callback, or a loss when caps is null, and runs queued
     * work. It then returns how many calls the channel has received so far. Every one must be
     * available with true, so no false or other method is ever sent.
     */
    private int report(BinaryMessenger messenger, NetworkCapabilities caps) {
        Network network = ShadowNetwork.newInstance(1);
        if (caps == null) {
            RecordingState.networkCallback.onLost(network);
        } else {
            RecordingState.networkCallback.onCapabilitiesChanged(network, caps);
        }
        TestSupport.idle();
        List<MethodCall> sent = messenger.invoked("telegra_call/network_status");
        for (MethodCall call : sent) {
            assertEquals("available", call.method);
            assertEquals(true, call.arguments);
        }
        return sent.size();
    }

    @Test
    public void availableIsAnnouncedOncePerChangeToInternetAndValidated() {
        BinaryMessenger m = TestSupport.start();
        assertTrue(shadowOf(RecordingState.connectivityManager).getNetworkCallbacks().contains(RecordingState.networkCallback));
        // 12 and 16 are NET_CAPABILITY_INTERNET and NET_CAPABILITY_VALIDATED.
        NetworkCapabilities both = caps(12, 16);
        assertEquals(1, report(m, both));
        // The same capabilities reported twice announce once. Dropping either capability sends
        // nothing, and regaining both announces again.
        assertEquals(1, report(m, both));
        assertEquals(1, report(m, caps(12)));
        assertEquals(2, report(m, both));
        assertEquals(2, report(m, caps(16)));
        assertEquals(3, report(m, both));
        // A loss sends nothing, and the next report with both capabilities counts as a change.
        assertEquals(3, report(m, null));
        assertEquals(4, report(m, both));
        // Running DeferredAction(0) makes the next identical report announce again, although the
        // capabilities did not change.
        new DeferredAction(0).run();
        assertEquals(5, report(m, both));
    }

    @Test
    public void callStatusLabelsResolve() {
        Context c = RuntimeEnvironment.getApplication();
        // The label strings come from resources, so a wrong resourceId shows up here.
        assertEquals("Sending…", c.getString(CallStatus.SENDING.resourceId));
        assertEquals("Waiting…", c.getString(CallStatus.WAITING.resourceId));
        assertEquals("Speaking…", c.getString(CallStatus.SPEAKING.resourceId));
    }

    @Test
    public void singleShotPassesOnlyTheFirstResult() {
        List<Boolean> got = new ArrayList<>();
        SingleShotCallback[] shot = new SingleShotCallback[1];
        // The callback calls the same instance again from inside itself with the opposite value.
        // The list must hold only the first true, so re-entrant and later calls are both dropped.
        shot[0] = new SingleShotCallback(v -> {
            got.add(v);
            shot[0].invoke(!v);
        });
        shot[0].invoke(true);
        shot[0].invoke(false);
        assertEquals(List.of(true), got);
    }

    @Test
    public void deferredActionsReachTheEglCalls() {
        // The counters are static and shared, so the test compares deltas: each action adds
        // exactly one call to its own class.
        int callsBefore10 = EglBase10Impl.EglConnection.calls;
        int callsBefore14 = EglBase14Impl.EglConnection.calls;
        new DeferredAction(1).run();
        new DeferredAction(2).run();
        assertEquals(callsBefore10 + 1, EglBase10Impl.EglConnection.calls);
        assertEquals(callsBefore14 + 1, EglBase14Impl.EglConnection.calls);
    }
}
