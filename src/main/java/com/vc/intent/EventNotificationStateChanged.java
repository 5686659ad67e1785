package com.vc.intent;

/**
 * Posted after notification rows were cleared.
 */
public class EventNotificationStateChanged {
}
