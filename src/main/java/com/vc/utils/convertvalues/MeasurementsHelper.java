/*
 * Converts sizes to pixels, from dp at the screen's density or a given density, and from dimension
 * resources, all through the app context's resources.
 */
package com.vc.utils.convertvalues;

import android.util.DisplayMetrics;

import com.vc.app.App;

/**
 * Converts sizes between dp, resource dimensions and pixels.
 */
public class MeasurementsHelper {

    /**
     * Pixels for dp at the device's display density, rounded to the nearest pixel.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics metrics = App.getAppContext().getResources().getDisplayMetrics();
        // At density 2.0, 24dp gives 48px; at 1.5, 15dp gives 22.5, which rounds to 23px.
        return Math.round(dp * metrics.density);
    }

    /**
     * Pixels for dp at the given density in dpi, scaled by densityDpi / 160; for example 470dp at
     * 320 dpi gives 940px.
     */
    public static int dpToPx(int dp, int densityDpi) {
        // The float division keeps fractional densities: 240 dpi gives 1.5, so 10dp is 15px, where
        // integer division would give 1 and 10px.
        return Math.round(dp * (densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * A dimension resource in whole pixels, as getDimensionPixelSize rounds it.
     */
    public static int dimenToPx(int dimenResId) {
        return App.getAppContext().getResources().getDimensionPixelSize(dimenResId);
    }

    /**
     * Unlike dimenToPx, the value is returned unrounded, as a float.
     */
    public static float getDimension(int dimenResId) {
        return App.getAppContext().getResources().getDimension(dimenResId);
    }
}
