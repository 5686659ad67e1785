/*
 * Drives one camera: the command methods act on it and return a boolean result, while plain
 * getters report ids, counts, parameters and state. Unlike most types here it does not extend
 * IManagers, so it has no configure/start/stop life cycle. IVideoManager hands it out through
 * getCameraManager.
 */
package com.vc.interfaces;

import android.view.TextureView;

import com.vc.hwlib.video.Camera1APIPreviewHolder;
import com.vc.hwlib.video.CameraPreviewParameters;

/**
 * Camera capture for the conference, run by one of the camera APIs.
 */
public interface ICameraManager {

    void onBackForeground();

    boolean commandUpdateDisplayOrientation();

    void prepareTextureView(TextureView view);

    boolean commandSetFlashlightMode(boolean flashlightMode);

    /**
     * The wait-for-start flag is written here and read back by isWaitForCameraStart.
     */
    void setWaitForCameraStart(boolean isCameraStarted);

    boolean isWaitForCameraStart();

    void onBuiltInCameraTurnAngleHasBeenChangedByUser();

    void onExternalCameraTurnAngleHasBeenChangedByUser();

    boolean isExternalCameraUsed();

    boolean commandSwitchCamera();

    boolean commandStopCamera();

    /**
     * commandPrepareCamera has two forms, one taking a Camera1APIPreviewHolder of any type and one
     * with no arguments.
     */
    boolean commandPrepareCamera(Camera1APIPreviewHolder<?> holder);

    boolean commandChangeDefaultCamera();

    void clearCameraSettings();

    boolean commandPrepareCamera();

    boolean isNeedCameraDataRotation();

    int getCameraId();

    void onRunInBackground();

    void changeVideoCaptureMode(int newPropsetIndex);

    boolean isIdle();

    int getNumberOfCameras();

    String getStringCamerasInfo();

    void initAvailableCameraParams();

    int[] getCameraAntibandingParams();

    void updateCameraId();

    CameraPreviewParameters getCameraPreviewParameters();

    boolean isFrontCameraRun();

    boolean isSupportVideoFlash();

    boolean isFlashlightModeEnabled();
}
