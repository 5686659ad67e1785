/*
 * Sorts raw audio device type codes into groups (Bluetooth, headset, USB, wired, built-in,
 * capture, usable in a phone call) through static predicates over private constants. The groups
 * overlap. Code 22, for example, counts as headset, USB, wired and input at once, so a caller
 * picks the predicate that fits its question and does not expect one answer per device.
 */
package com.vc.data;

/**
 * Groups the audio device type codes (the android.media.AudioDeviceInfo TYPE_* values that
 * AudioInDeviceType and AudioOutDevice carry, plus the virtual MIRACAST 100 and USB_CAM 101).
 */
public final class AudioDeviceConstants {
    /**
     * These constants are private, so callers pass plain int codes. A code not listed here, such
     * as 100, matches none of the predicates, and every one of them returns false for it.
     */
    private static final int TYPE_BUILTIN_EARPIECE = 1;
    private static final int TYPE_BUILTIN_SPEAKER = 2;
    private static final int TYPE_WIRED_HEADSET = 3;
    private static final int TYPE_WIRED_HEADPHONES = 4;
    private static final int TYPE_LINE_ANALOG = 5;
    private static final int TYPE_LINE_DIGITAL = 6;
    private static final int TYPE_BLUETOOTH_SCO = 7;
    private static final int TYPE_BLUETOOTH_A2DP = 8;
    private static final int TYPE_HDMI = 9;
    private static final int TYPE_HDMI_ARC = 10;
    private static final int TYPE_USB_DEVICE = 11;
    private static final int TYPE_USB_ACCESSORY = 12;
    private static final int TYPE_DOCK = 13;
    private static final int TYPE_BUILTIN_MIC = 15;
    private static final int TYPE_FM_TUNER = 16;
    private static final int TYPE_TV_TUNER = 17;
    private static final int TYPE_AUX_LINE = 19;
    private static final int TYPE_IP = 20;
    private static final int TYPE_BUS = 21;
    private static final int TYPE_USB_HEADSET = 22;
    private static final int TYPE_USB_CAM = 101;

    private AudioDeviceConstants() {
    }

    /**
     * Both Bluetooth codes count here, but isHeadset takes only the SCO one, so code 8 is
     * Bluetooth but not a headset.
     */
    public static boolean isBlueTooth(int type) {
        return type == TYPE_BLUETOOTH_SCO || type == TYPE_BLUETOOTH_A2DP;
    }

    /**
     * Headsets are the devices with both a speaker and a microphone on the user.
     */
    public static boolean isHeadset(int type) {
        return type == TYPE_WIRED_HEADSET || type == TYPE_BLUETOOTH_SCO || type == TYPE_USB_HEADSET;
    }

    public static boolean isUsb(int type) {
        return type == TYPE_USB_DEVICE || type == TYPE_USB_ACCESSORY || type == TYPE_USB_HEADSET
                || type == TYPE_USB_CAM;
    }

    /**
     * Every USB code counts as wired through the default branch. Code 101 (USB_CAM) returns true
     * even though it has no case of its own.
     */
    public static boolean isWired(int type) {
        switch (type) {
            case TYPE_WIRED_HEADSET:
            case TYPE_WIRED_HEADPHONES:
            case TYPE_LINE_ANALOG:
            case TYPE_LINE_DIGITAL:
            case TYPE_HDMI:
            case TYPE_HDMI_ARC:
            case TYPE_DOCK:
            case TYPE_AUX_LINE:
                return true;
            default:
                return isUsb(type);
        }
    }

    /**
     * The earpiece, speaker and microphone built into the device.
     */
    public static boolean isEmbedded(int type) {
        return type == TYPE_BUILTIN_EARPIECE || type == TYPE_BUILTIN_SPEAKER || type == TYPE_BUILTIN_MIC;
    }

    /**
     * The codes AudioInDeviceType lists as capture devices.
     */
    public static boolean isInput(int type) {
        // The earpiece (1), the speaker (2), wired headphones (4), Bluetooth A2DP (8) and HDMI (9)
        // fall to default and are not inputs. The wired headset (3) is an input.
        switch (type) {
            case TYPE_BUILTIN_MIC:
            case TYPE_WIRED_HEADSET:
            case TYPE_BLUETOOTH_SCO:
            case TYPE_USB_DEVICE:
            case TYPE_USB_ACCESSORY:
            case TYPE_USB_HEADSET:
            case TYPE_USB_CAM:
            case TYPE_HDMI_ARC:
            case TYPE_IP:
            case TYPE_BUS:
            case TYPE_DOCK:
            case TYPE_LINE_ANALOG:
            case TYPE_LINE_DIGITAL:
            case TYPE_FM_TUNER:
            case TYPE_TV_TUNER:
                return true;
            default:
                return false;
        }
    }

    /**
     * Devices a call on a phone can use: the built-in ones, Bluetooth, wired headsets and
     * headphones, and USB audio.
     */
    public static boolean usableInPhone(int type) {
        // The answer is built from the other predicates, so adding a code to isUsb or isEmbedded
        // changes it too. HDMI, line and dock codes return false.
        return isEmbedded(type) || isBlueTooth(type) || isUsb(type)
                || type == TYPE_WIRED_HEADSET || type == TYPE_WIRED_HEADPHONES;
    }
}
