/*
 * Picks the country code used as the default region for phone numbers, trying the SIM first, then
 * the network, then the locale.
 */
package com.vc.utils.contacts;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.vc.app.App;

import java.util.Locale;

/**
 * The country the user's phone numbers are read in when they carry no country code.
 */
public class DefaultCountry {

    /**
     * Two-letter upper-case ISO code: the SIM's country, else the mobile network's, else the
     * country of the default locale.
     */
    public static String getUserCountry() {
        // The telephony service can be absent, for example on devices without telephony, so tm is
        // checked before use.
        TelephonyManager tm = (TelephonyManager) App.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        String country = null;
        if (tm != null) {
            country = tm.getSimCountryIso();
            // TextUtils.isEmpty covers both null and "", so either falls through to the next
            // source.
            if (TextUtils.isEmpty(country)) {
                country = tm.getNetworkCountryIso();
            }
        }
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        // Locale.US keeps the upper-casing free of locale-specific letter rules; if the locale has
        // no country either, the result is "".
        return country.toUpperCase(Locale.US);
    }
}
