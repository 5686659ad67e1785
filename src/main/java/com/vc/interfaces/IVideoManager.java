/*
 * Adds video state to the IManagers life cycle: camera id, enabled, front and external flags,
 * proximity, screen sharing and capture mode. It also hands out the ICameraManager for direct
 * camera work. Several members repeat ICameraManager names: setWaitForCameraStart,
 * isWaitForCameraStart, isExternalCameraUsed, isSupportVideoFlash and getCameraPreviewParameters.
 */
package com.vc.interfaces;

import com.vc.hwlib.video.Camera1APIPreviewHolder;
import com.vc.hwlib.video.CameraPreviewParameters;

/**
 * Video capture: the camera in use, its state and the screen sharing.
 */
public interface IVideoManager extends IManagers {

    int getCurrentCameraId();

    void setCameraState(boolean isEnabled, boolean isUpdateCamera);

    void switchCamera();

    boolean switchCameraManager(int newApiVersion);

    boolean isFrontCameraRunned();

    boolean isExternalCameraUsed();

    boolean isCameraEnabled();

    boolean isNonLegacy();

    boolean isProximityNear();

    void setFaceProximity(boolean isProximityNear);

    boolean applyScreenSharing(boolean shareAccepted);

    boolean whetherTheScreenSharingWasApplied();

    int getCameraApiVersion(boolean reselect);

    void updateCameraStateInfo();

    void resetPreviousVideoCaptureMode();

    void changeVideoCaptureMode(int capturePath);

    boolean isUseCameraSetDisplayOrientation();

    boolean isSupportVideoFlash();

    ICameraManager getCameraManager();

    void releaseCameraDataHandling();

    void releaseCameraErrorsSender();

    void setWaitForCameraStart(boolean isWait);

    boolean isWaitForCameraStart();

    CameraPreviewParameters getCameraPreviewParameters();

    /**
     * Capture acquire takes a Camera1APIPreviewHolder of any type, and release takes no argument.
     */
    void hardwareCameraCaptureAcquire(Camera1APIPreviewHolder<?> previewHolder);

    void hardwareCameraCaptureRelease();
}
