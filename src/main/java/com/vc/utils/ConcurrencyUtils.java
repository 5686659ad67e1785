/*
 * Hands out one shared single-thread executor for background work, and tells whether the caller
 * runs on the main thread by comparing its looper with the main looper.
 */
package com.vc.utils;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Thread helpers shared by the app.
 */
public class ConcurrencyUtils {

    /**
     * One background thread for short jobs that must not run on the main thread. Tasks run one
     * after another in submission order.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static ExecutorService provideExecutor() {
        return EXECUTOR;
    }

    /**
     * A thread that never prepared a looper has a null looper, so it also counts as not the main
     * thread.
     */
    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
