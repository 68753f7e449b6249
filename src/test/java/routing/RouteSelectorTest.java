/*
 * Plain unit tests of RouteSelector's call-output choices, using CallAudioOutput values with no
 * Android runtime. pickInitial ranks headsets by type and falls back to the earpiece.
 * pickAfterChange takes the old list, the new list and the current id, and answers either a new
 * choice or null to keep the current route.
 */
package routing;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import audio.CallAudioOutput;
import org.junit.Test;

import java.util.List;

public class RouteSelectorTest {
    private final CallAudioOutput ear = new CallAudioOutput(1, "earpiece", "");
    private final CallAudioOutput spk = new CallAudioOutput(2, "speaker", "");
    private final CallAudioOutput bt = new CallAudioOutput(3, "bluetooth", "Buds");
    private final CallAudioOutput usb = new CallAudioOutput(4, "usb", "Dac");
    private final CallAudioOutput wired = new CallAudioOutput(5, "wired", "");

    @Test
    public void pickInitialTakesHeadsetsByTypeOrderThenTheEarpiece() {
        // Ranking is wired, then USB, then Bluetooth, then the earpiece, whatever the list order.
        // The speaker is never an initial pick, so a speaker-only list gives null.
        assertSame(wired, RouteSelector.pickInitial(List.of(bt, usb, wired, ear)));
        assertSame(usb, RouteSelector.pickInitial(List.of(spk, bt, usb)));
        assertSame(bt, RouteSelector.pickInitial(List.of(spk, bt, ear)));
        assertSame(ear, RouteSelector.pickInitial(List.of(spk, ear)));
        assertNull(RouteSelector.pickInitial(List.of(spk)));
    }

    @Test
    public void pickAfterChangeTakesANewHeadsetOrFallsBackWhenTheCurrentVanished() {
        // A newly appeared headset wins even over the current wired route, id 5.
        assertSame(bt, RouteSelector.pickAfterChange(List.of(ear, spk, wired), List.of(ear, spk, wired, bt), 5));
        // A new speaker is not a headset, so null keeps the current route.
        assertNull(RouteSelector.pickAfterChange(List.of(ear), List.of(ear, spk), 1));
        // With no current id, a vanished headset gives null.
        assertNull(RouteSelector.pickAfterChange(List.of(ear, bt), List.of(ear), null));
        // Current 3 vanished, so the route falls back to the earpiece rather than the speaker.
        assertSame(ear, RouteSelector.pickAfterChange(List.of(ear, bt), List.of(spk, ear), 3));
        // Current speaker 2 vanished while the USB headset remains, so USB is picked ahead of the
        // earpiece.
        assertSame(usb, RouteSelector.pickAfterChange(List.of(ear, spk, usb), List.of(ear, usb), 2));
    }
}
