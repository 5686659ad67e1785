package com.vc.intent;

/**
 * Posted when the native side rejects a camera frame for invalid parameters.
 */
public class EventHandleInvalidParams {
}
