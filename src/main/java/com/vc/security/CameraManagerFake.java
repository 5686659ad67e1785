/*
 * A null-object ICameraManager: every method returns a constant or does nothing, so callers can
 * keep using the camera API without null checks and without touching hardware. Commands return
 * false, counts and ids return 0, and preview parameters come back as the INVALID constant.
 */
package com.vc.security;

import android.view.TextureView;

import com.vc.hwlib.video.Camera1APIPreviewHolder;
import com.vc.hwlib.video.CameraPreviewParameters;
import com.vc.interfaces.ICameraManager;

/**
 * Camera manager used while the app is not in NORMAL state: no camera is opened, every command
 * reports failure and no camera is counted.
 */
public class CameraManagerFake implements ICameraManager {

    @Override
    public void onBackForeground() {
    }

    @Override
    public boolean commandUpdateDisplayOrientation() {
        // Returning false tells callers that no orientation change was applied.
        return false;
    }

    @Override
    public void prepareTextureView(TextureView view) {
    }

    @Override
    public boolean commandSetFlashlightMode(boolean flashlightMode) {
        return false;
    }

    /**
     * The flag is ignored, so isWaitForCameraStart stays false.
     */
    @Override
    public void setWaitForCameraStart(boolean isCameraStarted) {
    }

    @Override
    public boolean isWaitForCameraStart() {
        // Reporting no wait keeps callers from waiting for a camera start that never comes.
        return false;
    }

    @Override
    public void onBuiltInCameraTurnAngleHasBeenChangedByUser() {
    }

    @Override
    public void onExternalCameraTurnAngleHasBeenChangedByUser() {
    }

    @Override
    public boolean isExternalCameraUsed() {
        return false;
    }

    @Override
    public boolean commandSwitchCamera() {
        return false;
    }

    @Override
    public boolean commandStopCamera() {
        return false;
    }

    @Override
    public boolean commandPrepareCamera(Camera1APIPreviewHolder<?> holder) {
        return false;
    }

    @Override
    public boolean commandChangeDefaultCamera() {
        return false;
    }

    @Override
    public void clearCameraSettings() {
    }

    @Override
    public boolean commandPrepareCamera() {
        return false;
    }

    @Override
    public boolean isNeedCameraDataRotation() {
        return false;
    }

    @Override
    public int getCameraId() {
        // This returns 0 even though getNumberOfCameras reports none, so the id does not point to
        // an existing camera.
        return 0;
    }

    @Override
    public void onRunInBackground() {
    }

    @Override
    public void changeVideoCaptureMode(int newPropsetIndex) {
    }

    @Override
    public boolean isIdle() {
        // Nothing ever runs here.
        return true;
    }

    @Override
    public int getNumberOfCameras() {
        return 0;
    }

    @Override
    public String getStringCamerasInfo() {
        // Returns empty text rather than null, so callers can log or concatenate it directly.
        return "";
    }

    @Override
    public void initAvailableCameraParams() {
    }

    @Override
    public int[] getCameraAntibandingParams() {
        // Returns an empty array rather than null, so a loop over it does nothing.
        return new int[0];
    }

    @Override
    public void updateCameraId() {
    }

    @Override
    public CameraPreviewParameters getCameraPreviewParameters() {
        // Returns the shared INVALID marker instead of null, and comparing against it detects that
        // there is no preview.
        return CameraPreviewParameters.INVALID;
    }

    @Override
    public boolean isFrontCameraRun() {
        return false;
    }

    @Override
    public boolean isSupportVideoFlash() {
        return false;
    }

    @Override
    public boolean isFlashlightModeEnabled() {
        return false;
    }
}
