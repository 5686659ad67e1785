package com.vc.intent;

/**
 * Posted after the first accepted camera frame, so the preview can be hidden.
 */
public class EventHideCameraPreview {
}
