package com.vc.intent;

/**
 * Posted when the server becomes unavailable.
 */
public class EventServerUnavailable {
}
