package com.vc.intent;

/**
 * Signals that a call was rejected.
 */
public class EventCallRejected {
}
