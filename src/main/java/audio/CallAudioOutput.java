/*
 * Immutable value for one call output: a device or fixed id, a category, and a display name that
 * is empty except for Bluetooth and USB. equals and hashCode cover all three fields, so two
 * listings can be compared by value.
 */
package audio;

import kotlin.jvm.internal.Intrinsics;

// An audio output that a call can be routed to.
public final class CallAudioOutput {
    /**
     * A real AudioDeviceInfo id on API 31+, otherwise one of the fixed ids -1 to -5.
     */
    public final int id;
    public final String type;
    public final String name;

    public CallAudioOutput(int id, String type, String name) {
        this.id = id;
        this.type = type;
        this.name = name;
    }

    @Override
    public final String toString() {
        return "CallAudioOutput(id=" + id + ", type=" + type + ", name=" + name + ")";
    }

    @Override
    public final int hashCode() {
        int result = Integer.hashCode(id);
        result = result * 31 + type.hashCode();
        result = result * 31 + name.hashCode();
        return result;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CallAudioOutput)) return false;
        CallAudioOutput that = (CallAudioOutput) other;
        if (id != that.id) return false;
        if (!Intrinsics.areEqual(type, that.type)) return false;
        if (!Intrinsics.areEqual(name, that.name)) return false;
        return true;
    }
}
