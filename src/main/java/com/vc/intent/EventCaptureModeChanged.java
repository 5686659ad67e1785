package com.vc.intent;

/**
 * Posted in Android TV mode when the camera capture mode changes.
 */
public class EventCaptureModeChanged {
}
