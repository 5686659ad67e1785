/*
 * Mirrors the posting and removal methods of android.os.Handler, with delays in milliseconds.
 */
package com.vc.interfaces;

/**
 * Posts work to the application's handler.
 */
public interface ILightHandler {

    void post(Runnable runnable);

    void postDelayed(Runnable runnable, long delayMillis);

    void removeCallbacks(Runnable runnable);

    void removeCallbacksAndMessages(Object token);
}
