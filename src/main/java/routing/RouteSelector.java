package routing;

import audio.CallAudioOutput;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the call output: a headset when one is connected, otherwise the earpiece. Wired and usb
 * headsets come before bluetooth, as on the playback side. A null choice leaves the route alone.
 */
public final class RouteSelector {
    private static final String[] HEADSET_TYPES = {"wired", "usb", "bluetooth"};

    private RouteSelector() {
    }

    /**
     * The first headset by type order, else the earpiece; null when the list has neither.
     */
    public static CallAudioOutput pickInitial(List<CallAudioOutput> outputs) {
        CallAudioOutput headset = firstHeadset(outputs);
        return headset != null ? headset : firstOfType(outputs, "earpiece");
    }

    /**
     * A headset whose id was not in the last list is taken. Otherwise, when the current output has
     * vanished, the initial choice for the new list is taken. Otherwise null.
     */
    public static CallAudioOutput pickAfterChange(List<CallAudioOutput> lastOutputs, List<CallAudioOutput> outputs, Integer currentId) {
        List<CallAudioOutput> added = new ArrayList<>();
        for (CallAudioOutput output : outputs) {
            if (findId(lastOutputs, output.id) == null) {
                added.add(output);
            }
        }
        CallAudioOutput newHeadset = firstHeadset(added);
        if (newHeadset != null) {
            return newHeadset;
        }
        if (currentId != null && findId(outputs, currentId) == null) {
            return pickInitial(outputs);
        }
        return null;
    }

    private static CallAudioOutput firstHeadset(List<CallAudioOutput> outputs) {
        for (String type : HEADSET_TYPES) {
            CallAudioOutput output = firstOfType(outputs, type);
            if (output != null) {
                return output;
            }
        }
        return null;
    }

    private static CallAudioOutput firstOfType(List<CallAudioOutput> outputs, String type) {
        for (CallAudioOutput output : outputs) {
            if (output.type.equals(type)) {
                return output;
            }
        }
        return null;
    }

    private static CallAudioOutput findId(List<CallAudioOutput> outputs, int id) {
        for (CallAudioOutput output : outputs) {
            if (output.id == id) {
                return output;
            }
        }
        return null;
    }
}
