package com.vc.intent;

/**
 * Posted in Android TV mode when the engine requests the hardware sender.
 */
public class EventOnHardwareSenderRequest {
}
