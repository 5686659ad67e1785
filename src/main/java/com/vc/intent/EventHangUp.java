package com.vc.intent;

/**
 * Posted when the call has finished.
 */
public class EventHangUp {
}
