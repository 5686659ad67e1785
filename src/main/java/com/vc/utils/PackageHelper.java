/*
 * Reads the app's version name and code from its own package entry. Both public methods share one
 * lookup, which returns null when the package manager does not know the package. The name can be
 * cut down to its numeric part.
 */
package com.vc.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Reads the app's own version from the package manager.
 */
public class PackageHelper {

    /**
     * Log tag, taken from the class name.
     */
    private static final String TAG = PackageHelper.class.getSimpleName();

    /**
     * With full set the version name is returned as it stands, for example "1.3.3-beta"; without
     * it only the leading digits and dots are kept, so the same name gives "1.3.3". An unknown
     * package or a missing name gives "".
     */
    public static String getVersionName(Context context, boolean full) {
        PackageInfo info = getPackageInfo(context);
        String name = (info != null && info.versionName != null) ? info.versionName : "";
        if (full) {
            return name;
        }
        // end stops at the first character that is neither a digit nor a dot, so a name starting
        // with a letter, such as "beta1", gives "".
        int end = 0;
        while (end < name.length() && (Character.isDigit(name.charAt(end)) || name.charAt(end) == '.')) {
            end++;
        }
        return name.substring(0, end);
    }

    /**
     * An unknown package gives 0.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionCode is the int field of the package entry.
        return info != null ? info.versionCode : 0;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks only for the basic package fields, which hold the version name and
            // code.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup failure is logged and turned into null, which both callers map to their
            // empty value.
            Log.e(TAG, "package not found " + context.getPackageName());
            return null;
        }
    }
}
