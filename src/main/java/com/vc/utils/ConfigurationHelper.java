/*
 * Answers device and display questions from the Android configuration and system services: tablet
 * size class, TV UI mode, right-to-left layout, a locale and font-scale summary, and screen
 * brightness. TV detection is memoised in two static fields. The first call to isAndroidTvMode
 * fixes the answer for the process, unless forceAndroidTvMode has already set it or sets it later.
 */
package com.vc.utils;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.vc.app.App;
import com.vc.hwlib.DeviceInfo;

import java.util.Locale;

public class ConfigurationHelper {
    /**
     * Cached TV result, meaningful only once isFirstAndroidTvCheck is false.
     */
    private static boolean isAndroidTv;
    private static boolean isFirstAndroidTvCheck = true;

    public static boolean isTablet(Context context) {
        // True for both the large and xlarge screen-layout size buckets, because after masking out
        // the other layout bits both are at or above the large constant.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isAndroidTvMode(Context context) {
        // Queries the UI mode manager only once; later calls return the cached value even if the
        // UI mode changes.
        if (isFirstAndroidTvCheck) {
            isAndroidTv = isTV(context);
            isFirstAndroidTvCheck = false;
        }
        return isAndroidTv;
    }

    public static boolean checkIsTabletExcludingTV(Context context) {
        // Calls isTV directly instead of using the cache, so a value set by forceAndroidTvMode
        // does not affect this result.
        return !ConfigurationHelper.isTV(context) && DeviceInfo.isTabletDevice();
    }

    public static void forceAndroidTvMode(boolean isAndroidTv) {
        // Clearing the first-check flag stops isAndroidTvMode from replacing the forced value with
        // detection.
        ConfigurationHelper.isAndroidTv = isAndroidTv;
        isFirstAndroidTvCheck = false;
    }


    private final static String LANGUAGE = "language:"; //$NON-NLS-1$
    private final static String COUNTRY = "country:"; //$NON-NLS-1$
    private final static String MCC = "mcc:"; //$NON-NLS-1$
    private final static String MNC = "mnc:"; //$NON-NLS-1$
    private final static String FONT_SCALE = "font scale:"; //$NON-NLS-1$
    private final static char SPACE = ' '; //$NON-NLS-1$

    public static String getConfigurationInfo(Context context){
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = configuration.locale;
        StringBuilder result = new StringBuilder();
        // Produces one space-separated line; English/US with mcc 0, mnc 0 and scale 1.0 gives
        // "language:en country:US mcc:0 mnc:0 font scale:1.0".
        result.append(LANGUAGE)
                .append(locale.getLanguage())
                .append(SPACE).append(COUNTRY)
                .append(locale.getCountry()).append(SPACE)
                .append(MCC).append(configuration.mcc).append(SPACE)
                .append(MNC).append(configuration.mnc).append(SPACE)
                .append(FONT_SCALE)
                .append(configuration.fontScale);
        return result.toString();
    }

    /**
     * Get the system screen brightness setting, or 0 if it is not set.
     */
    public static float getScreenBrightness(Activity context) {
        try {
            // Reads the system-wide brightness integer setting and widens it to float; this is
            // unrelated to the per-window value read below.
            return android.provider.Settings.System.getInt(
                    context.getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return 0; }
    }

    /**
     * Get screen brightness only current window.
     */
    public static float getScreenBrightnessChange(Activity context) {
        // A negative value means the window sets no override and follows the system brightness.
        return context.getWindow().getAttributes().screenBrightness;
    }

    @SuppressWarnings("deprecation")
    private static boolean isTV(final Context context) {
        final UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // Below API 21 this reports false whatever the UI mode.
        return Build.VERSION.SDK_INT >= 21 && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static boolean isRTLLayoutDirection(){
        // Reads the application context's configuration, so no view or activity is needed.
        return App.getAppContext().getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
