/*
 * Asks ActivityManager for the running processes and checks whether the process named after this
 * app's package is in the foreground.
 */
package com.vc.model;

import android.app.ActivityManager;
import android.content.Context;

import com.vc.app.App;

import java.util.List;

public class AppUtils {

    /**
     * True when the app's process is in the foreground, that is, one of its activities is shown
     * to the user.
     */
    public static boolean isAppOnForeground() {
        Context context = App.getAppContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // The platform can return null here, and that case counts as not in the foreground.
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // The match is by the exact package name, so a process named with a suffix such as
            // ":remote" is never counted.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
