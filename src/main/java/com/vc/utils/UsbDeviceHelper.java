/*
 * Guesses whether a USB device is a video camera from its manufacturer and product strings,
 * falling back to its USB device class.
 */
package com.vc.utils;

import android.hardware.usb.UsbDevice;
import android.os.Build;

import androidx.annotation.RequiresApi;

public class UsbDeviceHelper {

    private static final int DEFINED_DEVICE_CLASS = 239;
    private static final String[] VIDEO_REGEX = {"FULL HD", "Webcam", "Cam", "Camera", "1080"};
    private static final String[] AUDIO_REGEX = {"Audio"};

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean defineWhetherVideoDevice(UsbDevice usbDevice) {

        String manufacturerName = usbDevice.getManufacturerName();
        String productName = usbDevice.getProductName();

        // Audio matches are checked first and take priority, so a product named "USB Audio Camera"
        // returns false even though it also contains "Cam".
        for (String regex : AUDIO_REGEX) {
            if (manufacturerName != null && manufacturerName.toLowerCase().contains(regex.toLowerCase())) {
                return false;
            }
            if (productName != null && productName.toLowerCase().contains(regex.toLowerCase())) {
                return false;
            }
        }

        // Matching is a case-insensitive substring test, not a regular expression, and null names
        // are skipped; any name containing "cam" already matches several entries.
        for (String regex : VIDEO_REGEX) {
            if (manufacturerName != null && manufacturerName.toLowerCase().contains(regex.toLowerCase())) {
                return true;
            }
            if (productName != null && productName.toLowerCase().contains(regex.toLowerCase())) {
                return true;
            }
        }

        // Reached only when no name matched either list.
        return usbDevice.getDeviceClass() == DEFINED_DEVICE_CLASS;
    }
}
