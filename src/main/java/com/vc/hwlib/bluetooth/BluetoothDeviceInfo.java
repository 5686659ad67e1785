/*
 * Maps Bluetooth device class codes to audio capabilities and readable names, and wraps one device
 * with those results. Static helpers test a class code against fixed sets of constants. An
 * instance takes a snapshot of the device's name, address and class through InfoVars, and sets its
 * input and output flags from the profile constructor that was used. The instance queries combine
 * those flags with the snapshot class, and toString and equals read the same final fields, so
 * nothing changes after construction.
 */
package com.vc.hwlib.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.util.Log;

import androidx.annotation.NonNull;

public class BluetoothDeviceInfo {
    private final static String TAG = "BluetoothDeviceInfo";

    /**
     * Any headset code counts as input; beyond those, only the camcorder, car audio, microphone
     * and video camera codes do. Unknown codes, including the -1 that InfoVars stores when the
     * class is unavailable, give false.
     */
    public static final boolean hasAudioInput(final int btClass) {
        if (isHeadset(btClass))
            return true;

        return (btClass == BluetoothClass.Device.AUDIO_VIDEO_CAMCORDER ||
                btClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO ||
                btClass == BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE ||
                btClass == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CAMERA)
                ? true : false;
    }

    /**
     * Headset codes count as output too, so handsfree is true here as well as in hasAudioInput;
     * car audio is the only non-headset code listed in both.
     */
    public static final boolean hasAudioOutput(final int btClass) {
        if (isHeadset(btClass))
            return true;

        return (btClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO ||
                btClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES ||
                btClass == BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO ||
                btClass == BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER ||
                btClass == BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO ||
                btClass == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER ||
                btClass == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CONFERENCING)
                ? true : false;
    }

    /**
     * Two wearable codes, helmet and glasses, are grouped here with the handsfree and
     * wearable-headset audio codes.
     */
    public static final boolean isHeadset(final int btClass)
    {
        return (btClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE ||
                btClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET ||
                btClass == BluetoothClass.Device.WEARABLE_HELMET ||
                btClass == BluetoothClass.Device.WEARABLE_GLASSES)
                ? true : false;
    }

    /**
     * Expects the full device class from getDeviceClass; any code not listed, such as -1, prints
     * as "UNKNOWN=-1".
     */
    public static final String strDeviceClass(final int btClass) {
        switch (btClass)
        {
            case BluetoothClass.Device.AUDIO_VIDEO_CAMCORDER:
                return "CAMCORDER";
            case BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO:
                return "CAR_AUDIO";
            case BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE:
                return "HANDSFREE";
            case BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES:
                return "HEADPHONES";
            case BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO:
                return "HIFI_AUDIO";
            case BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER:
                return "LOUDSPEAKER";
            case BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE:
                return "MICROPHONE";
            case BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO:
                return "PORTABLE_AUDIO";
            case BluetoothClass.Device.AUDIO_VIDEO_SET_TOP_BOX:
                return "SET_TOP_BOX";
            case BluetoothClass.Device.AUDIO_VIDEO_VCR:
                return "VCR";
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CAMERA:
                return "VIDEO_CAMERA";
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CONFERENCING:
                return "VIDEO_CONFERENCING";
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER:
                return "VIDEO_DISPLAY_AND_LOUDSPEAKER";
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_GAMING_TOY:
                return "VIDEO_GAMING_TOY";
            case BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET:
                return "WEARABLE_HEADSET";
            case BluetoothClass.Device.WEARABLE_GLASSES:
                return "WEARABLE_GLASSES";
            case BluetoothClass.Device.WEARABLE_HELMET:
                return "WEARABLE_HELMET";
            case BluetoothClass.Device.WEARABLE_JACKET:
                return "WEARABLE_JACKET";
            default:
                return "UNKNOWN=" + Integer.toString(btClass);
        }
    }

    /**
     * Expects the major class from getMajorDeviceClass. UNCATEGORIZED shares the default branch,
     * so it prints as "UNKNOWN=" followed by its number rather than by name.
     */
    public static final String strDeviceClassMajor(final int btClass)
    {
        switch (btClass) {
            case BluetoothClass.Device.Major.COMPUTER:
                return "COMPUTER";
            case BluetoothClass.Device.Major.PHONE:
                return "PHONE";
            case BluetoothClass.Device.Major.NETWORKING:
                return "NETWORKING";
            case BluetoothClass.Device.Major.AUDIO_VIDEO:
                return "AUDIO_VIDEO";
            case BluetoothClass.Device.Major.HEALTH:
                return "HEALTH";
            case BluetoothClass.Device.Major.IMAGING:
                return "IMAGING";
            case BluetoothClass.Device.Major.PERIPHERAL:
                return "PERIPHERAL";
            case BluetoothClass.Device.Major.TOY:
                return "TOY";
            case BluetoothClass.Device.Major.WEARABLE:
                return "WEARABLE";
            case BluetoothClass.Device.Major.UNCATEGORIZED:
            default:
                return "UNKNOWN=" + Integer.toString(btClass);
        }
    }

    /**
     * Immutable snapshot of the device fields, taken once in the constructor; the outer class
     * prints and compares only this copy.
     */
    private static class InfoVars {
        @SuppressLint("MissingPermission")
        public InfoVars(@NonNull final BluetoothDevice bluetoothDevice) {
            String bt_name = null;
            String bt_address = null;
            BluetoothClass bc;
            int bt_class_major;
            int bt_class;

            // A SecurityException can come from any of these three calls. Values read before the
            // throw keep their result, and both class codes fall back to -1.
            try {
                bc = bluetoothDevice.getBluetoothClass();
                bt_name = bluetoothDevice.getName();
                bt_address = bluetoothDevice.getAddress();
                if (null != bc) {
                    bt_class_major = bc.getMajorDeviceClass();
                    bt_class = bc.getDeviceClass();
                }
                else {
                    bt_class_major = -1;
                    bt_class = -1;
                }
            } catch (SecurityException e) {
                Log.e(TAG, e.getMessage());
                bt_class_major = -1;
                bt_class = -1;
            }

            // A null name or address becomes an empty string, so equals and toString can use them
            // without null checks.
            this.name = (null != bt_name ? bt_name : new String());
            this.address = (null != bt_address ? bt_address : new String());
            this.classMajor = bt_class_major;
            this.classBt = bt_class;
        }

        public final boolean equals(Object other) {
            // Requires the exact class, not a subclass, and then compares all four snapshot
            // fields.
            if (other == null || !other.getClass().equals(InfoVars.class))
                return false;
            final InfoVars otherInfo = (InfoVars)other;
            if (otherInfo == this)
                return true;
            return classMajor == otherInfo.classMajor &&
                    classBt == otherInfo.classBt &&
                    address.equals(otherInfo.address) &&
                    name.equals(otherInfo.name);
        }

        public final int classMajor, classBt;
        public final String address;
        public final String name;
    }
    private final InfoVars m_info;
    private final boolean m_hasAudioCapturer;
    private final boolean m_hasAudioRender;

    /**
     * The headset profile sets both capture and render to true whatever the device class is; the
     * headset argument itself is not read.
     */
    public BluetoothDeviceInfo(@NonNull final BluetoothHeadset headset, @NonNull final BluetoothDevice device) {
        m_info = new InfoVars(device);
        m_hasAudioCapturer = true;
        m_hasAudioRender = true;
    }

    /**
     * A2DP gives output only, so an instance built here never reports input and never passes
     * isHeadset.
     */
    public BluetoothDeviceInfo(@NonNull final BluetoothA2dp a2dp, @NonNull final BluetoothDevice device) {
        m_info = new InfoVars(device);
        m_hasAudioCapturer = false;
        m_hasAudioRender = true;
    }

    @Override
    public final String toString() {
        // Example for an A2DP headphones device: a name line, an address line, "Has audio: output
        // [quiet]", then the major and minor class names on a last line with no trailing newline.
        StringBuilder sb = new StringBuilder("Bluetooth device info:\n");
        final String sep_name = "Name: ";
        final String sep_address = "Address: ";

        sb.append(sep_name).append(m_info.name).append("\n");
        sb.append(sep_address).append(m_info.address).append("\n");
        if (isAudio()) {
            sb.append("Has audio: ");
            if (isAudioInput())
                sb.append("input ");
            if (isAudioOutput()) {
                sb.append("output [");
                if (!isAudioQuiet())
                    sb.append("not ");
                sb.append("quiet]");
            }
            sb.append("\n");
        }
        else {
            sb.append("No audio\n");
        }
        sb.append("Class major ").append(strDeviceClassMajor(m_info.classMajor)).append(" class ").append(strDeviceClass(m_info.classBt));
        return sb.toString();
    }

    public final String getName() {
        return m_info.name;
    }

    /**
     * Needs both profile flags, so only headset-profile instances qualify, and they also need a
     * headset class code.
     */
    public final boolean isHeadset() {
        return m_hasAudioCapturer &&
                m_hasAudioRender &&
                isHeadset(m_info.classBt);
    }

    /**
     * Both constructors set the render flag, so with them this is always true.
     */
    public final boolean isAudio() {
        return m_hasAudioCapturer ||
                m_hasAudioRender;
    }

    public final boolean isAudioInput() {
        return m_hasAudioCapturer;
    }

    public final boolean isAudioOutput() {
        return m_hasAudioRender;
    }

    /**
     * A device counts as quiet if it has no output, is a headset, or has the headphones class.
     * Example: an A2DP car audio device has output, fails isHeadset for lack of the capture flag
     * and is not headphones, so it is not quiet.
     */
    public final boolean isAudioQuiet() {
        return !isAudioOutput() ||
                isHeadset() ||
                m_info.classBt == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES;
    }

    public final int getClassMajor() {
        return m_info.classMajor;
    }

    /**
     * Uses the same exact-class rule as InfoVars.equals. Identity short-circuits; otherwise both
     * profile flags and the snapshot must match.
     */
    public final boolean equals(Object other) {
        boolean ret = false;
        if (other != null && other.getClass().equals(BluetoothDeviceInfo.class)) {
            BluetoothDeviceInfo otherObj = (BluetoothDeviceInfo)other;
            ret = otherObj == this ||
                    m_hasAudioRender == otherObj.m_hasAudioRender &&
                    m_hasAudioCapturer == otherObj.m_hasAudioCapturer &&
                    m_info.equals(otherObj.m_info);
        }
        return ret;
    }
}
