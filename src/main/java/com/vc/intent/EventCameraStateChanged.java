package com.vc.intent;

/**
 * Posted when the camera state changes.
 */
public class EventCameraStateChanged {
}
