/*
 * Forwards posting and removal of Runnables to one android.os.Handler behind ILightHandler;
 * getSafeHandler returns this object for either flag.
 */
package com.vc.security;

import android.os.Handler;

import com.vc.interfaces.ILightHandler;

public class LightHandler implements ILightHandler {

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so construct it on a
     * thread that has one.
     */
    private final Handler mAppHandler = new Handler();

    @Override
    public void post(Runnable runnable) {
        mAppHandler.post(runnable);
    }

    @Override
    public void postDelayed(final Runnable runnable, long delayMillis) {
        mAppHandler.postDelayed(runnable, delayMillis);
    }

    @Override
    public void removeCallbacks(Runnable runnable) {
        mAppHandler.removeCallbacks(runnable);
    }

    @Override
    public void removeCallbacksAndMessages(Object token) {
        mAppHandler.removeCallbacksAndMessages(token);
    }

    public ILightHandler getSafeHandler(boolean needMakeSafe) {
        return this;
    }

}
