/*
 * Compares the per-app heap limit the system reports with a fixed minimum, to tell whether the
 * device has enough memory for the app.
 */
package com.vc.utils.log;

import android.app.ActivityManager;
import android.content.Context;

import com.vc.app.App;

/**
 * Checks whether the device gives the app enough memory to run.
 */
public class MemoryCheckHelper {

    /**
     * The smallest heap, in megabytes, the app runs in.
     */
    private static final int MIN_MEMORY_CLASS_MB = 24;

    /**
     * True when the heap limit the system gives each app is below MIN_MEMORY_CLASS_MB.
     */
    public static boolean isHaveNotMinMemory() {
        ActivityManager am = (ActivityManager) App.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryClass reports the limit in megabytes, the same unit as the minimum.
        return am.getMemoryClass() < MIN_MEMORY_CLASS_MB;
    }
}
