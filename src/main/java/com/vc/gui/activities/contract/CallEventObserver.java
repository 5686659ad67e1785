/*
 * Has a single method, so a lambda can serve as the observer.
 */
package com.vc.gui.activities.contract;

/**
 * Receives a call event from the SDK facade (0 accepts the incoming call, 1 rejects it) and
 * returns whether it was handled.
 */
public interface CallEventObserver {

    boolean apply(int event);
}
