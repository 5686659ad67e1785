/*
 * Stands in for the video manager with a do-nothing IVideoManager: lifecycle, camera-switching,
 * screen-sharing and capture calls return at once, and every query answers with a fixed value.
 * Most boolean queries answer false, so callers see no camera running, enabled, external or
 * switched; isUseCameraSetDisplayOrientation is the one that answers true. Object queries give
 * null for the camera manager and CameraPreviewParameters.INVALID for the preview, and nothing a
 * caller passes in changes later answers.
 */
package com.vc.security;

import com.vc.hwlib.video.Camera1APIPreviewHolder;
import com.vc.hwlib.video.CameraPreviewParameters;
import com.vc.interfaces.ICameraManager;
import com.vc.interfaces.IVideoManager;

/**
 * Fake video manager that does nothing.
 */
public class VideoManagerFake implements IVideoManager{

    private final CameraManagerFake mCameraManagerFake = new CameraManagerFake();


    public VideoManagerFake() {/*intentionally empty*/}



    /**
     * Fake void.
     */
    @Override
    public void configureManager() {/*intentionally empty*/}

    @Override
    public int getCurrentCameraId() {
        // Id 0 is reported whatever setCameraState or switchCamera was told.
        return 0;
    }

    @Override
    public void setCameraState(boolean isCameraFront, boolean isStartCamera) {
	    // Intentionally Empty
    }

    @Override
    public void switchCamera() {/*intentionally empty*/ }

    @Override
    public boolean switchCameraManager(int cameraID) {
        // False tells the caller the switch to cameraID did not take place.
        return false;
    }

    @Override
    public boolean isFrontCameraRunned() {return false;}

    @Override
    public boolean isExternalCameraUsed() {
        return false;
    }

    @Override
    public boolean isCameraEnabled() {
	    return false;
    }

    @Override
    public boolean isNonLegacy() {
        return false;
    }

    @Override
    public boolean isProximityNear() {
        return false;
    }

    @Override
    public void setFaceProximity(boolean near) {
	    // Intentionally Empty
    }

    @Override
    public boolean applyScreenSharing(boolean whetherApplyScreenSharing) { return false; }

    @Override
    public boolean whetherTheScreenSharingWasApplied() { return false; }

    @Override
    public int getCameraApiVersion(boolean isFrontCamera) { return 0; }

    @Override
    public void updateCameraStateInfo() {/*intentionally empty*/}

    @Override
    public void resetPreviousVideoCaptureMode() {/*intentionally empty*/}

    /**
     * Fake void.
     */
    @Override
    public void startManager() {/*intentionally empty*/}

    /**
     * Fake void.
     */
    @Override
    public void stopManager() {/*intentionally empty*/}

    @Override
    public void changeVideoCaptureMode(int captureMode) {/*intentionally empty*/}

    @Override
    public boolean isUseCameraSetDisplayOrientation() {
        // Unlike the other boolean queries this answers true, so callers follow their
        // setDisplayOrientation path even with no camera.
        return true;
    }

    @Override
    public boolean isSupportVideoFlash() {
        return false;
    }

    @Override
    public ICameraManager getCameraManager() {
        // Callers get null rather than a camera manager and must handle that.
        return null;
    }

    @Override
    public void releaseCameraDataHandling() {
        // Intentionally Empty
    }

    @Override
    public void releaseCameraErrorsSender() {
        // Intentionally Empty
    }

    @Override
    public void setWaitForCameraStart(boolean wait) {
        // Intentionally Empty
    }

    @Override
    public boolean isWaitForCameraStart() {
	    return false;
    }
    
    @Override
    public CameraPreviewParameters getCameraPreviewParameters() {
        // Returns the INVALID constant instead of null, so callers can compare against it without
        // a null check.
        return CameraPreviewParameters.INVALID;
    }
    
    @Override
    public void hardwareCameraCaptureAcquire(Camera1APIPreviewHolder<?> previewHolder) {/*intentionally empty*/}

    @Override
    public void hardwareCameraCaptureRelease() {/*intentionally empty*/}
}
