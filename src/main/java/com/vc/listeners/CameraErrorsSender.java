/*
 * A static slot shared across threads, holding at most one pending error text at a time.
 */
package com.vc.listeners;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds the text of the last camera errors until it is sent with the device properties.
 */
public class CameraErrorsSender {

    private static final AtomicReference<String> sLastErrors = new AtomicReference<>();

    /**
     * Returns the errors held and clears them, so each is sent once; null when there are none.
     */
    public static String pullLastErrors() {
        // The atomic swap means two concurrent callers cannot both receive the same text.
        return sLastErrors.getAndSet(null);
    }
}
