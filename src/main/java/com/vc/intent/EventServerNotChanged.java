package com.vc.intent;

/**
 * Signals that the server stayed the same.
 */
public class EventServerNotChanged {
}
