/*
 * Holds one flag in an AtomicBoolean so threads read it without locking, and it starts as false.
 */
package com.vc.model;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Whether a login started by another app is waiting for that app; while it waits, the background
 * network policy is not applied.
 */
public class ExternalInitiatedLoginStateHolder {

    private final AtomicBoolean mWaitForExternalApp = new AtomicBoolean(false);

    public boolean isWaitForExternalApp() {
        return mWaitForExternalApp.get();
    }
}
