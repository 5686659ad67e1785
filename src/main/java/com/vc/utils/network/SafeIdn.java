/*
 * Wraps IDN.toASCII so that a host name it rejects is logged and handed back unchanged instead of
 * throwing.
 */
package com.vc.utils.network;

import android.util.Log;

import java.net.IDN;

/**
 * java.net.IDN conversion that never throws: a name that IDN rejects comes back unchanged.
 */
public class SafeIdn {

    private static final String TAG = SafeIdn.class.getSimpleName();

    /**
     * An internationalized host name in its ASCII (punycode) form, for example "пример.рф" gives
     * "xn--e1afmkfd.xn--p1ai". ASCII names are returned as they are.
     */
    public static String toASCII(String input) {
        try {
            // ALLOW_UNASSIGNED lets through code points that are unassigned in the IDN tables,
            // where the strict conversion would reject them.
            return IDN.toASCII(input, IDN.ALLOW_UNASSIGNED);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "not a valid IDN: " + input);
            return input;
        }
    }
}
