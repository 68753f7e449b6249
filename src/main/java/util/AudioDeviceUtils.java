/*
 * Maps AudioDeviceInfo type constants to short kind strings, then uses the kind to decide whether
 * a device is an output the playback side accepts; isSupportedOutput only delegates to
 * isSupportedOutputDevice.
 */
package util;

import android.media.AudioDeviceInfo;

/**
 * Sorts output devices into the kinds the playback side reports and plays to.
 */
public final class AudioDeviceUtils {
    private AudioDeviceUtils() {
    }

    public static boolean isSupportedOutput(AudioDeviceInfo device) {
        return isSupportedOutputDevice(device);
    }

    /**
     * A sink of a kind PCM playback goes to. The earpiece, SCO and other kinds are left out.
     */
    public static boolean isSupportedOutputDevice(AudioDeviceInfo device) {
        // Sources are refused before their type is looked at, so an input whose type maps to a
        // supported kind, such as a USB type, still returns false.
        if (!device.isSink()) {
            return false;
        }
        switch (deviceKind(device)) {
            case "speaker":
            case "wired":
            case "usb":
            case "a2dp":
            case "ble":
            case "hearing_aid":
                return true;
            default:
                return false;
        }
    }

    public static String deviceKind(AudioDeviceInfo device) {
        // Several constants fold into one kind: two wired types give "wired", three USB types give
        // "usb" and three BLE types give "ble"; any type not listed gives "other", which
        // isSupportedOutputDevice never accepts.
        switch (device.getType()) {
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                return "earpiece";
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                return "speaker";
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                return "wired";
            case AudioDeviceInfo.TYPE_USB_DEVICE:
            case AudioDeviceInfo.TYPE_USB_ACCESSORY:
            case AudioDeviceInfo.TYPE_USB_HEADSET:
                return "usb";
            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                return "a2dp";
            case AudioDeviceInfo.TYPE_BLE_HEADSET:
            case AudioDeviceInfo.TYPE_BLE_SPEAKER:
            case AudioDeviceInfo.TYPE_BLE_BROADCAST:
                return "ble";
            case AudioDeviceInfo.TYPE_HEARING_AID:
                return "hearing_aid";
            // SCO is named rather than folded into "other", yet isSupportedOutputDevice still
            // rejects it.
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                return "sco";
            default:
                return "other";
        }
    }
}
