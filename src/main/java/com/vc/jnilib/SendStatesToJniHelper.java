/*
 * Collects audio, conference, battery and camera state from the App managers and pushes each set
 * to the active JNI manager through one setter call per group. Managers are looked up afresh on
 * every call through App.getManagers(), so the helper itself stores no state.
 * sendVideoCapturerStatesAsync runs the same camera push on a single background thread, so
 * submitted pushes run one at a time in submission order.
 */
package com.vc.jnilib;

import com.vc.app.App;
import com.vc.data.enums.AudioInDeviceType;
import com.vc.data.enums.AudioOutDevice;
import com.vc.data.enums.ChatState;
import com.vc.hwlib.BatteryHelper;
import com.vc.interfaces.IAudioManager;
import com.vc.interfaces.ICameraManager;
import com.vc.interfaces.IConferenceManager;
import com.vc.interfaces.IVideoManager;
import com.vc.jnilib.convention.JniMethodConvention;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class SendStatesToJniHelper {
    private static final boolean PRINT_LOG = false;

    private final AtomicBoolean mIsSendAudioCapabilitesHolder = new AtomicBoolean(false);

    /**
     * Built once from a method reference and reused, so each async request submits the same
     * Runnable instead of a new one.
     */
    private Runnable mSendVideoCapturerStatesRunnable = this::sendVideoCaptorStates;
    private ExecutorService mBgThread;

    /**
     * A single-thread executor runs queued camera pushes one after another in submission order,
     * never at the same time.
     */
    public SendStatesToJniHelper() {
        mBgThread = Executors.newSingleThreadExecutor();
    }

    private IAudioManager getAudio() {
        return App.getManagers().getHardware().getAudio();
    }

    private IConferenceManager getConferenceManager() {
        return App.getManagers().getAppLogic().getConferenceManager();
    }

    /**
     * Static so that the static sendAudioCapabilities can reach the JNI manager without an
     * instance.
     */
    private static JniMethodConvention getJniManager() {
        return App.getManagers().getAppLogic().getJniManager();
    }

    private IVideoManager getVideo() {
        return App.getManagers().getHardware().getVideo();
    }

    public static void sendAudioCapabilities(AudioInDeviceType audioDataType, AudioOutDevice audioOutDevice,
                                             int inSampleRate, int outSampleRate, boolean continuousEch, boolean waitWarming) {
        // Enums are converted with toInt before crossing into the JNI manager, which takes only
        // primitive ints.
        getJniManager().SetAudioCapabilites(
                audioDataType.toInt(), audioOutDevice.toInt(),
                inSampleRate, outSampleRate, continuousEch, waitWarming);
    }

    public boolean isAudioPlayerDataTypeSwitching() {
        return mIsSendAudioCapabilitesHolder.get();
    }

    public void sendConferenceStates() {
        // Chat counts as active in any state other than ChatState.IDLE.
        final boolean chatActive = getConferenceManager().getChatState() != ChatState.IDLE;
        final boolean autoEntry = getConferenceManager().isAutomaticEntryToConference();
        final boolean showUserGrid = getConferenceManager().isShowUserGrid();
        final boolean showAddUserList = getConferenceManager().isShowAddUserList();
        // The four values are passed in the order chat active, automatic entry, user grid,
        // add-user list.
        getJniManager().SetUiCapabilites(chatActive, autoEntry, showUserGrid, showAddUserList);
    }

    public void sendHardwareStates() {
        final BatteryHelper.BatteryState batteryState = App.getManagers().getHardware().getBattery().getState();
        final int chargeLevel = batteryState.batteryPercentage();
        final boolean isCharging = batteryState.isCharging();
        final int temperature = batteryState.getTemperature();
        // Arguments go in the order temperature, charge level, charging flag, which differs from
        // the order they are read above.
        getJniManager().SetHardwareCapabilites(temperature, chargeLevel, isCharging);
    }

    public void sendVideoCaptorStates() {
        // Sends the inverse of isCameraEnabled, so an enabled camera arrives as false.
        final boolean isCameraDisabled = !getVideo().isCameraEnabled();
        final boolean isRunned = getVideo().isFrontCameraRunned();
        final ICameraManager videoCaptureManager = App.getManagers().getHardware().getVideo().getCameraManager();
        // A null camera manager yields no flash support and a camera count of 0; with no manager
        // the call sends (disabled flag, running flag, false, 0).
        final boolean isFlashSupported = videoCaptureManager != null ? videoCaptureManager.isSupportVideoFlash() : false;
        final int cameraCount = videoCaptureManager != null ? videoCaptureManager.getNumberOfCameras() : 0;
        getJniManager().SetVideoCapturerCapabilites(isCameraDisabled, isRunned, isFlashSupported, cameraCount);
    }

    public void sendVideoCapturerStatesAsync() {
        // Returns immediately; the manager lookups and the JNI call run later on the background
        // thread.
        mBgThread.execute(mSendVideoCapturerStatesRunnable);
    }
}
