package com.vc.interfaces.observer;

/**
 * Callback handed to the camera manager, told when its camera errors check has finished.
 */
public interface OnCameraErrorsCheckFinished {
}
