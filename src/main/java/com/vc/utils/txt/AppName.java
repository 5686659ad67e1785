/*
 * Builds display texts from the app name held by App: either a string resource formatted with that
 * name, or the name followed by the version name.
 */
package com.vc.utils.txt;

import com.vc.app.App;

/**
 * Texts that carry the application name.
 */
public class AppName {

    /**
     * The string resource with the application name as its format argument.
     */
    public static String format(int resId) {
        return App.getAppContext().getString(resId, App.getName());
    }

    /**
     * The application name and its full version, for example "Video Chat 1.3.3".
     */
    public static String formatVersion() {
        return App.getName() + " " + App.getVersionName();
    }
}
