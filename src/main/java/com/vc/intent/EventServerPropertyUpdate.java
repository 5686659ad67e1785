package com.vc.intent;

/**
 * Signals that the server properties were updated.
 */
public class EventServerPropertyUpdate {
}
