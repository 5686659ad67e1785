/*
 * Picks which camera backend, the API1 or the API2 manager singleton, drives capture, and forwards
 * camera commands and queries to it. A device-preset override wins. Otherwise API1 is used below
 * SDK 21 or when isNonLegacy is false, and API2 in all other cases. The chosen manager sits in a
 * static field shared by every instance. Most methods use that field without a null check, so
 * selection (run by the constructor) must come first. The camera on/off flag lives in the
 * process-wide CameraStateHolder; changes to it post an EventBus event and can push capturer
 * states to native code.
 */
package com.vc.hwlib.video;

import android.os.Build;

import com.vc.app.App;
import com.vc.data.enums.DevicePropertyType;
import com.vc.data.preference.PreferencesManager;
import com.vc.hwlib.DevicePreset;
import com.vc.intent.EventCameraStateChanged;
import com.vc.interfaces.ICameraManager;
import com.vc.interfaces.IVideoManager;
import com.vc.jnilib.SendStatesToJniHelper;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

public class VideoManager implements IVideoManager {

    public static final String TAG = VideoManager.class.getSimpleName();
    private static final boolean PRINT_LOG = false;


    /**
     * Process-wide flag telling whether the camera is in use, true until set otherwise; the nested
     * holder class creates the instance when getInstance is first called.
     */
    public static class CameraStateHolder {

        private static class SingletonHolder {

            private static CameraStateHolder INSTANCE = new CameraStateHolder();

        }

        private boolean isEnabled = true;

        private CameraStateHolder() {
        }

        public static CameraStateHolder getInstance() {
            return SingletonHolder.INSTANCE;
        }

        /**
         * @return true - рабочая, false - камера не используется
         */
        boolean isCameraEnabled() {
            return isEnabled;
        }

        /**
         * Устанавливает, задействуется ли камера либо нет.
         *
         * @param isEnabled true - задействуется, false - нет
         * @return предыдущее состояние
         */
        public boolean setCameraState(boolean isEnabled) {
            // Returning the old value lets the outer setCameraState tell a real change from a
            // repeat and notify only on change.
            boolean previous = this.isEnabled;
            this.isEnabled = isEnabled;
            return previous;
        }

    }

    /**
     * Static, so every VideoManager shares one backend; it is replaced by
     * selectAppropriateCameraApi and switchCameraManager.
     */
    private static ICameraManager mCameraManager;
    /**
     * True only if, at the last setFaceProximity call, the front camera was running and the sensor
     * reported near.
     */
    private final AtomicBoolean mIsProximityEnabled = new AtomicBoolean();
    /**
     * Current screen-sharing state, flipped only through the compare-and-set in
     * applyScreenSharing.
     */
    private AtomicBoolean mScreenSharingWasApplied = new AtomicBoolean();

    final private SendStatesToJniHelper hwParamsSender = new SendStatesToJniHelper();


    public VideoManager() {
        selectAppropriateCameraApi();
    }

    private void notifyCameraStateChanged() {
        EventBus.getDefault().post(new EventCameraStateChanged());
    }

    /**
     * Устанавливает в качестве текущего менеджера требуемый.
     */
    private void selectAppropriateCameraApi() {
        // The instance is not kept; only its constructor runs here.
        new PreferencesManager(App.getAppContext());
        DevicePreset devPreset = App.getDevPreset();
        // When the preset defines an override, the value 1 selects API1 and any other integer
        // selects API2.
        boolean needForceApi = devPreset.isVariableDefined(DevicePropertyType.CAMERA_API_OVERRIDE);
        if (needForceApi) {
            int forceCameraApi = devPreset.getInteger(DevicePropertyType.CAMERA_API_OVERRIDE);
            mCameraManager = (forceCameraApi == 1)
                    ? CameraAPI1Manager.getInstance()
                    : CameraAPI2Manager.getInstance();
        } else {
                // Camera2 exists only from SDK 21, so older devices always get API1. For example,
                // SDK 28 on a device for which isNonLegacy returns false also gets API1.
                boolean needUseCameraAPI1 = (Build.VERSION.SDK_INT < 21) || !isNonLegacy();
                mCameraManager = needUseCameraAPI1
                        ? CameraAPI1Manager.getInstance()
                        : CameraAPI2Manager .getInstance();
        }
    }

    public boolean applyScreenSharing(boolean shareAccepted) {
        // The compare-and-set succeeds only when the state actually flips, so a repeated request
        // does nothing. Either way the method returns the state before the call: starting from
        // false, applyScreenSharing(true) stops the camera and returns false, and a second call
        // returns true without acting.
        if (mScreenSharingWasApplied.compareAndSet(!shareAccepted, shareAccepted)) {
            if (shareAccepted) { // меняем на режим расшаривания экрана
                getCameraManager().commandStopCamera();
            } else {
                // When sharing ends, API2 clears its camera settings and is sent through its
                // back/foreground path, while API1 gets a capture-mode change of -1.
                if (getCameraApiVersion(false) == 2) {
                    resetPreviousVideoCaptureMode();
                    mCameraManager.onBackForeground();
                } else {
                    mCameraManager.changeVideoCaptureMode(-1);
                }
            }
            return !shareAccepted;
        }
        return shareAccepted;
    }

    public void changeVideoCaptureMode(int capturePath) {
        mCameraManager.changeVideoCaptureMode(capturePath);
    }

    public void configureManager() {
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * @return Версию текущего работающего камерного API либо -1, если канерный API не определён.
     */
    public int getCameraApiVersion(boolean reselect) {
        if (reselect) {
            selectAppropriateCameraApi();
        }
        int cameraApi = -1;
        if (mCameraManager instanceof CameraAPI1Manager) {
            cameraApi = 1;
        } else if (mCameraManager instanceof CameraAPI2Manager) {
            cameraApi = 2;
        }
        return cameraApi;
    }

    public ICameraManager getCameraManager() {
        // Runs selection again whenever the field is null, so callers of this getter always
        // receive a selected backend.
        if (mCameraManager == null) {
            selectAppropriateCameraApi();
        }
        return mCameraManager;
    }

    public CameraPreviewParameters getCameraPreviewParameters() {
        return mCameraManager.getCameraPreviewParameters();
    }

    public int getCurrentCameraId() {
        return mCameraManager.getCameraId();
    }

    @SuppressWarnings("unused")
    public void hardwareCameraCaptureAcquire(Camera1APIPreviewHolder<?> previewHolder) {
        // The camera is prepared only while the conference manager is not idle; otherwise the call
        // does nothing.
        if (!App.getManagers().getAppLogic().getConferenceManager().isIdle()) {
            mCameraManager.commandPrepareCamera(previewHolder);
        }
    }

    public void hardwareCameraCaptureRelease() {
        // This goes through the app-wide hardware video manager rather than calling this instance
        // directly.
        App.getManagers().getHardware().getVideo().releaseCameraDataHandling();
    }

    public boolean isCameraEnabled() {
        return CameraStateHolder.getInstance().isCameraEnabled();
    }

    public boolean isExternalCameraUsed() {
        return getCameraManager().isExternalCameraUsed();
    }

    public boolean isFrontCameraRunned() {
        return mCameraManager.isFrontCameraRun();
    }

    public boolean isNonLegacy() {
        // True when DeviceList has the device in its external-camera list. Otherwise the device
        // must be none of three models DeviceList checks, and CameraAPI2Manager must report no
        // legacy hardware level.
        DeviceList devList = DeviceList.getInstance();
        return devList.isInTheExternalCameraDevicesList() ||
                    (!devList.isSony_E5823() && !devList.isHuaweiBLN_L21()
                    && !devList.isSony_H8324() && !CameraAPI2Manager.isCameraHasLegacyHardwareLevel());
    }

    public boolean isProximityNear() {
        return mIsProximityEnabled.get();
    }

    public boolean isSupportVideoFlash() {
        return mCameraManager.isSupportVideoFlash();
    }

    public boolean isUseCameraSetDisplayOrientation() {
        return mCameraManager.isNeedCameraDataRotation();
    }

    public boolean isWaitForCameraStart() {
        return mCameraManager.isWaitForCameraStart();
    }

    public void releaseCameraDataHandling() {
        // pass
    }

    public void releaseCameraErrorsSender() {
        // pass
    }

    public void resetPreviousVideoCaptureMode() {
        mCameraManager.clearCameraSettings();
    }

    public void setCameraState(boolean isEnabled, boolean isUpdateCamera) {
        // Listeners are notified only when the flag really changes. If isUpdateCamera is also
        // true, capturer states are then sent to native code.
        boolean previous = CameraStateHolder.getInstance().setCameraState(isEnabled);
        if (previous != isEnabled) {
            notifyCameraStateChanged();
            if (isUpdateCamera) {
                updateCameraStateInfo();
            }
        }
    }

    public void setFaceProximity(boolean isProximityNear) {
        // Near counts only while the front camera runs. The native update is sent on every call,
        // even when the stored value does not change.
        boolean isFront = mCameraManager.isFrontCameraRun();
        mIsProximityEnabled.set(isFront && isProximityNear);
        updateCameraStateInfo();
    }

    public void setWaitForCameraStart(boolean isWait) {
        // This is the only setter that tolerates a backend not yet selected; it silently does
        // nothing then.
        if (mCameraManager != null) {
            mCameraManager.setWaitForCameraStart(isWait);
        }
    }

    public void startManager() {
    }

    public void stopManager() {
    }

    public void switchCamera() {
        // The camera id is advanced on the current backend before selection runs again, so
        // commandSwitchCamera goes to whichever backend selection now picks.
        mCameraManager.updateCameraId();
        selectAppropriateCameraApi();
        mCameraManager.commandSwitchCamera();
    }

    public boolean switchCameraManager(int newApiVersion) {
        // Returns false without change when the preset forces an API, on SDK below 21, or when the
        // requested version is already active. Returns true only after switching to 1 or 2; for
        // any other value the field has already been cleared, so getCameraManager selects again on
        // its next call.
        DevicePreset devPreset = App.getDevPreset();
        if (devPreset.isVariableDefined(DevicePropertyType.CAMERA_API_OVERRIDE)) {
            return false;
        }

        boolean isSameVersion = newApiVersion == getCameraApiVersion(false);

        if (Build.VERSION.SDK_INT >= 21 && !isSameVersion) {
            mCameraManager = null;
            switch (newApiVersion) {
                case 1:
                    mCameraManager = CameraAPI1Manager.getInstance();
                    break;
                case 2:
                    mCameraManager = CameraAPI2Manager.getInstance();
                    break;
                default:
                    return false;
            }
            return true;
        }
        return false;

    }

    public void updateCameraStateInfo() {
        // Sends asynchronously, so the method returns before native code has the new states.
        hwParamsSender.sendVideoCapturerStatesAsync();
    }

    /**
     * @return true - применено
     */
    public boolean whetherTheScreenSharingWasApplied() {
        // Reflects the last state flip made by applyScreenSharing.
        return mScreenSharingWasApplied.get();
    }

}
