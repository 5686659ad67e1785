/*
 * Keeps one process-wide camera2 capture for video calls. Public command methods queue stop and
 * start work on a single worker thread, and startCamera and stopCamera own the CameraDevice, the
 * capture session, the ImageReader and the preview Surface. Camera2 callbacks and image delivery
 * run on a separate HandlerThread, which lets the worker block on latches while the camera opens
 * and the session is configured. State that UI and native threads read, such as which camera runs,
 * its facing, flash support and the selected parameters, sits in atomics so it can be read without
 * going through the worker. isAlreadyStarted pairs every start with a stop: a second start with no
 * stop between returns false at once.
 */
package com.vc.hwlib.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import com.vc.app.App;
import com.vc.data.preference.PreferencesManager;
import com.vc.intent.EventCameraCountChanged;
import com.vc.intent.EventCaptureModeChanged;
import com.vc.interfaces.ICameraManager;
import com.vc.interfaces.IPreferenceHolder;
import com.vc.jnilib.SendStatesToJniHelper;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.utils.ConfigurationHelper;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Camera manager on the camera2 API. Works like CameraAPI1Manager: commands run one after another
 * on a single-thread executor, the capture size is chosen by the native side (or set by
 * changeVideoCaptureMode), and frames go to the native side through CameraFrameHandler, here as
 * YUV_420_888 images from an ImageReader. The preview is drawn into the texture of the holder
 * given to commandPrepareCamera. Camera ids are indices into CameraManager.getCameraIdList().
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CameraAPI2Manager implements ICameraManager
{
    private static final String TAG = CameraAPI2Manager.class.getSimpleName();

    /**
     * Lower bound for the capture sizes offered to the native side. Smaller YUV sizes are filtered
     * out in getValidSizes.
     */
    private static final int MIN_PREVIEW_WIDTH = 640;
    private static final int MIN_PREVIEW_HEIGTH = 480;
    /**
     * The format of the reader's frames and of every size pushed to the native side. getInfo
     * reports sizes in this format too.
     */
    private static final int IMAGE_FORMAT = ImageFormat.YUV_420_888;

    /** Frame cells of CameraFrameHandler; the reader holds two images more for the camera. */
    private static final int CAMERA2_IMAGE_COUNT = 3;
    /**
     * Limits each wait for a camera2 callback, both when opening the device and when configuring
     * the session. After the timeout the worker carries on with whatever result has arrived.
     */
    private static final long OPEN_TIMEOUT_MS = 2500;
    /** Value of a turn angle the user has not specified. */
    private static final int NO_TURN_ANGLE = 555;

    /**
     * One thread and an unbounded queue, so posted commands run one at a time in the order they
     * were posted.
     */
    private final ThreadPoolExecutor mCameraExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * Created on first use by getCallbackHandler. Every camera2 and ImageReader callback runs on
     * this thread, which is why the worker can wait for them.
     */
    private HandlerThread mCallbackThread;
    private Handler mCallbackHandler;

    /**
     * Starts as INVALID and is replaced only when a size index within range is selected. onError
     * sets it back to INVALID.
     */
    private final AtomicReference<CameraPreviewParameters> mCameraPreviewParameters = new AtomicReference<>(CameraPreviewParameters.INVALID);
    /**
     * An index into getCameraIdList(), not a camera2 id string. It is -1 when the device has no
     * camera.
     */
    private final AtomicInteger mCameraId = new AtomicInteger(-1);
    /**
     * The SENSOR_ORIENTATION of the running camera in degrees, or 0 if the camera does not report
     * one. Used by getFrameRotation.
     */
    private final AtomicInteger mSensorOrientation = new AtomicInteger(0);
    /**
     * The angle from the preferences for the kind of camera that is running. It is refreshed at
     * each start and when the user changes it, and at NO_TURN_ANGLE getFrameRotation computes the
     * angle instead.
     */
    private final AtomicInteger mCustomTurnAngle = new AtomicInteger(NO_TURN_ANGLE);

    /**
     * True only while a session runs and the preview has reached the holder's texture, or when
     * there was no holder.
     */
    private final AtomicBoolean mCameraPreviewRun = new AtomicBoolean(false);
    /**
     * runPreview sets this to the opposite of its result. Callers can also set it through
     * setWaitForCameraStart.
     */
    private final AtomicBoolean mWaitForCameraStart = new AtomicBoolean(false);
    private final AtomicBoolean mIsFrontCameraRunning = new AtomicBoolean(false);
    private final AtomicBoolean mIsExternalCameraRunning = new AtomicBoolean(false);
    private final AtomicBoolean mIsSupportVideoFlashMode = new AtomicBoolean(false);
    /**
     * Set when a view surface has been handed over. onBackForeground restarts the camera only
     * then, and clearCameraSettings resets it.
     */
    private final AtomicBoolean mIsSurfaceAcquired = new AtomicBoolean(false);
    /**
     * Guards startCamera against a second start. Only stopCamera clears it.
     */
    private final AtomicBoolean isAlreadyStarted = new AtomicBoolean(false);
    /**
     * Ensures the capturer states go to the native side after the first successful start only, not
     * after every restart.
     */
    private final AtomicBoolean m_captureParametersSent = new AtomicBoolean(false);
    /**
     * Cached answer of isCameraAvailable, null until the first check.
     */
    private final AtomicReference<Boolean> mCameraAvailable = new AtomicReference<>();

    /** Null until a mode is requested, then true for the torch. */
    private final AtomicReference<Boolean> mCameraFlashlightMode = new AtomicReference<>();
    /**
     * The holder given to commandPrepareCamera(holder), kept and used for every later start.
     */
    private final AtomicReference<Camera1APIPreviewHolder<?>> surfaceHolder = new AtomicReference<>();

    /**
     * runPreview sets these, and stopCamera takes them with getAndSet(null), so each object is
     * closed once even if stop runs twice.
     */
    private final AtomicReference<CameraDevice> mCameraDevice = new AtomicReference<>();
    private final AtomicReference<CameraCaptureSession> mCaptureSession = new AtomicReference<>();
    private final AtomicReference<ImageReader> mImageReader = new AtomicReference<>();
    /**
     * Wraps the holder's SurfaceTexture while the preview runs. Released in stopCamera.
     */
    private Surface mPreviewSurface;

    /**
     * The antibanding modes the current camera reports, or null when they are unknown. Read again
     * on every getCameraAntibandingParams call.
     */
    private int[] availableAntibanding = null;
    /**
     * The capture size index forced by changeVideoCaptureMode, or -1 to let the native side
     * choose. clearCameraSettings sets it back to -1.
     */
    private int newCaptureMode = -1;

    private final SendStatesToJniHelper paramsSender = new SendStatesToJniHelper();
    private PreferencesManager mPreferencesManager;

    /**
     * Initialization-on-demand holder: the instance is built when getInstance first touches this
     * class, and class initialization makes that thread-safe.
     */
    private static class CameraAPI2ManagerHolder
    {
        public static final CameraAPI2Manager INSTANCE = new CameraAPI2Manager();
    }

    public static CameraAPI2Manager getInstance()
    {
        return CameraAPI2ManagerHolder.INSTANCE;
    }

    private CameraAPI2Manager()
    {
        // The default camera is chosen once here. Afterwards only commandChangeDefaultCamera and
        // updateCameraId change the index.
        mCameraId.set(getDefaultCameraId());
    }

    private static CameraManager getSystemCameraManager()
    {
        return (CameraManager) App.getAppContext().getSystemService(Context.CAMERA_SERVICE);
    }

    private static String[] getCameraIdList()
    {
        // Any failure, and a missing camera service too, reads as no cameras, so callers only ever
        // see an empty array.
        try
        {
            CameraManager manager = getSystemCameraManager();
            if (manager != null)
            {
                return manager.getCameraIdList();
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "Camera list: " + e.getMessage());
        }
        return new String[0];
    }

    private static CameraCharacteristics getCharacteristics(String cameraId)
    {
        // Returns null on any failure, so every caller checks the result before reading keys.
        try
        {
            return getSystemCameraManager().getCameraCharacteristics(cameraId);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Camera characteristics: " + e.getMessage());
            return null;
        }
    }

    /**
     * True when some camera of the device works only at the LEGACY hardware level, in which case
     * camera API 1 is preferred.
     */
    public static boolean isCameraHasLegacyHardwareLevel()
    {
        for (String id : getCameraIdList())
        {
            CameraCharacteristics characteristics = getCharacteristics(id);
            if (characteristics != null)
            {
                Integer level = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                if (level != null && level == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY)
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether the device has a camera. The answer is kept; recheck asks the system again, as after
     * a USB camera was attached or detached.
     */
    public boolean isCameraAvailable(boolean recheck)
    {
        Boolean available = mCameraAvailable.get();
        // A null cache counts as not yet checked, so the first call always asks the system even
        // without recheck.
        if (recheck || available == null)
        {
            available = getCameraIdList().length > 0;
            mCameraAvailable.set(available);
        }
        return available;
    }

    /**
     * Size of the images sent to the native side, INVALID_SIZE while no size is selected.
     */
    public VideoSize getVideoSize()
    {
        return mCameraPreviewParameters.get().cameraImageSize;
    }

    public CameraPreviewParameters getCameraPreviewParameters()
    {
        return mCameraPreviewParameters.get();
    }

    public boolean isFrontCameraRun()
    {
        return mIsFrontCameraRunning.get();
    }

    public boolean isSupportVideoFlash()
    {
        return mIsSupportVideoFlashMode.get();
    }

    public boolean isCameraPreviewRunned()
    {
        return mCameraPreviewRun.get();
    }

    /**
     * Returns true before any mode has been set, and otherwise true only in torch mode.
     */
    public boolean isFlashlightModeEnabled()
    {
        Boolean mode = mCameraFlashlightMode.get();
        // A null mode gives true, TRUE gives true, and FALSE gives false.
        return mode == null || mode;
    }

    //region commands

    private Future<?> post(Callable<?> task)
    {
        // The Futures are returned, but nothing in this class waits on them.
        return mCameraExecutor.submit(task);
    }

    /**
     * Drops the queued tasks that have not started yet, then posts the task.
     */
    private Future<?> posterize(Callable<?> task)
    {
        // Only tasks still waiting are removed. A task that is already running finishes first, and
        // the posted task runs after it.
        mCameraExecutor.getQueue().clear();
        return post(task);
    }

    @Override
    public void onBackForeground()
    {
        // Only a start is posted. If the camera is still running, startCamera returns at once
        // because isAlreadyStarted is set.
        if (mIsSurfaceAcquired.get())
        {
            post(() ->
            {
                startCamera();
                return null;
            });
        }
    }

    @Override
    public boolean commandUpdateDisplayOrientation()
    {
        // The preview of a running camera is restarted so that the frame rotation follows the
        // display.
        post(() ->
        {
            // A camera that is not previewing is left alone, so a rotation alone never opens the
            // camera.
            if (mCameraPreviewRun.get())
            {
                stopCamera();
                startCamera();
            }
            return null;
        });
        // The result only says that the task was queued. It is true even when no camera runs.
        return true;
    }

    @Override
    public void prepareTextureView(TextureView view)
    {
        // Only the flag is set; the view is not stored. The preview target still comes from the
        // holder passed to commandPrepareCamera.
        mIsSurfaceAcquired.set(true);
    }

    /**
     * During a conference the camera is restarted when the mode changes (the first torch request
     * counts as a change); when idle, the mode is only stored for the next start.
     */
    @Override
    public boolean commandSetFlashlightMode(boolean flashlightMode)
    {
        // getAndSet stores the requested mode even when no restart follows, so the next start
        // applies it.
        Boolean prevMode = mCameraFlashlightMode.getAndSet(flashlightMode);
        boolean idle = App.getManagers().getAppLogic().getConferenceManager().isIdle();
        if (!idle)
        {
            // For example: a previous null with a request for true restarts, null with false does
            // not, false with true restarts, and true with true does nothing.
            boolean changed = prevMode != null && prevMode != flashlightMode;
            boolean changedToTorch = flashlightMode && prevMode == null;
            if (changed || changedToTorch)
            {
                post(() ->
                {
                    stopCamera();
                    startCamera();
                    return null;
                });
            }
        }
        return true;
    }

    @Override
    public void setWaitForCameraStart(boolean isCameraStarted)
    {
        // runPreview overwrites this value at every session start that gets as far as a running
        // session.
        mWaitForCameraStart.set(isCameraStarted);
    }

    @Override
    public boolean isWaitForCameraStart()
    {
        return mWaitForCameraStart.get();
    }

    @Override
    public void onBuiltInCameraTurnAngleHasBeenChangedByUser()
    {
        // Re-reads the angle for whichever camera is running now. getFrameRotation reads it for
        // every frame, so the new angle applies to the next frames without a restart.
        updateCustomTurnAngle();
    }

    @Override
    public void onExternalCameraTurnAngleHasBeenChangedByUser()
    {
        updateCustomTurnAngle();
    }

    @Override
    public boolean isExternalCameraUsed()
    {
        return mIsExternalCameraRunning.get();
    }

    @Override
    public boolean commandSwitchCamera()
    {
        // The camera index is not changed here, so the same camera restarts unless updateCameraId
        // or commandChangeDefaultCamera ran first. The captor states are sent on every switch,
        // unlike the one-time send in startCamera.
        post(() ->
        {
            stopCamera();
            startCamera();
            paramsSender.sendVideoCaptorStates();
            return null;
        });
        return true;
    }

    @Override
    public boolean commandStopCamera()
    {
        // posterize drops starts that are still queued, so a stop requested now is not followed by
        // stale restarts.
        posterize(() ->
        {
            stopCamera();
            return null;
        });
        return true;
    }

    @Override
    public boolean commandPrepareCamera(Camera1APIPreviewHolder<?> holder)
    {
        // The holder is stored before the task is posted, so the posted start sees it.
        mIsSurfaceAcquired.set(true);
        surfaceHolder.set(holder);
        return commandPrepareCamera();
    }

    @Override
    public boolean commandPrepareCamera()
    {
        post(() ->
        {
            // Stopping first turns a prepare on a running camera into a full restart instead of a
            // call the isAlreadyStarted guard would turn down.
            stopCamera();
            startCamera();
            return null;
        });
        return true;
    }

    @Override
    public boolean commandChangeDefaultCamera()
    {
        // Only the index changes. A running camera keeps running until the next restart.
        mCameraId.set(getDefaultCameraId());
        return true;
    }

    @Override
    public void clearCameraSettings()
    {
        // After this, the next start asks the native side for a size again, and onBackForeground
        // no longer restarts the camera.
        newCaptureMode = -1;
        mIsSurfaceAcquired.set(false);
    }

    @Override
    public boolean isNeedCameraDataRotation()
    {
        return getPreferenceHolder().isUseCameraSetDisplayOrientation();
    }

    @Override
    public int getCameraId()
    {
        return mCameraId.get();
    }

    @Override
    public void onRunInBackground()
    {
        post(() ->
        {
            // Checked on the worker, so a camera opened by a task queued before this one is still
            // stopped.
            if (mCameraDevice.get() != null)
            {
                stopCamera();
            }
            return null;
        });
    }

    /**
     * Runs on the calling thread; the mode is stored between the stop and the start so that the
     * start uses it.
     */
    @Override
    public void changeVideoCaptureMode(int newPropsetIndex)
    {
        // Not posted to the worker, so it does not wait for queued commands, and they may run
        // after it.
        stopCamera();
        newCaptureMode = newPropsetIndex;
        // On a TV the mode change is announced between the stop and the start.
        if (ConfigurationHelper.isAndroidTvMode(App.getAppContext()))
        {
            EventBus.getDefault().post(new EventCaptureModeChanged());
        }
        startCamera();
    }

    /**
     * Idle when no task is running, even if tasks are still queued.
     */
    @Override
    public boolean isIdle()
    {
        return mCameraExecutor.getActiveCount() == 0;
    }

    /**
     * Posts EventCameraCountChanged when there is no camera.
     */
    @Override
    public int getNumberOfCameras()
    {
        int count = getCameraIdList().length;
        // The event is posted on every call that finds no camera, not only when the count changes.
        if (count == 0)
        {
            EventBus.getDefault().post(new EventCameraCountChanged());
        }
        return count;
    }

    @Override
    public String getStringCamerasInfo()
    {
        String[] ids = getCameraIdList();
        if (ids.length == 0)
        {
            // Returns null, not an empty string, when there are no cameras. With cameras whose
            // info cannot be read, the result is the empty string.
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < ids.length; i++)
        {
            // Camera index i becomes the label cam(i+1). Cameras that give no info are skipped,
            // and no separator is added for them.
            String info = getInfo(i, ids[i]);
            if (info != null)
            {
                if (builder.length() > 0)
                {
                    builder.append(", ");
                }
                builder.append(info);
            }
        }
        return builder.toString();
    }

    /**
     * Reads the antibanding modes of the current camera. The camera2 mode numbers (off, 50 Hz,
     * 60 Hz, auto) are the indices of the anti_banding_params names, as CameraAPI1Manager reports.
     */
    @Override
    public void initAvailableCameraParams()
    {
        CameraCharacteristics characteristics = getCurrentCharacteristics();
        availableAntibanding = characteristics == null ? null
                : characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_ANTIBANDING_MODES);
    }

    @Override
    public int[] getCameraAntibandingParams()
    {
        // Read again on each call, so the result follows the current camera index.
        initAvailableCameraParams();
        return availableAntibanding;
    }

    /**
     * Moves to the next camera, back to the first after the last one; -1 without cameras.
     */
    @Override
    public void updateCameraId()
    {
        int count = getCameraIdList().length;
        // For example, with 2 cameras index 1 becomes 0 and 0 becomes 1. An index of -1 goes to 0
        // once cameras exist, and with no cameras the index becomes -1.
        mCameraId.set(count > 0 ? (mCameraId.get() + 1) % count : -1);
    }

    //endregion commands

    /**
     * The first camera facing as the preference asks (front unless isUseCardBoard is "1"); if
     * none does, the last one; -1 without cameras.
     */
    public int getDefaultCameraId()
    {
        // Any value other than "1", including null, asks for the front camera.
        int requestedFacing = "1".equals(getPreferenceHolder().isUseCardBoard())
                ? CameraCharacteristics.LENS_FACING_BACK : CameraCharacteristics.LENS_FACING_FRONT;
        String[] ids = getCameraIdList();
        int defaultCameraId = -1;
        // For example, with cameras [back, front, back] and a front request, the loop stops at 1.
        // With no front camera it ends at 2, the last index, because every pass overwrites
        // defaultCameraId.
        for (int i = 0; i < ids.length; i++)
        {
            defaultCameraId = i;
            CameraCharacteristics characteristics = getCharacteristics(ids[i]);
            Integer facing = characteristics == null ? null : characteristics.get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == requestedFacing)
            {
                break;
            }
        }
        return defaultCameraId;
    }

    private IPreferenceHolder getPreferenceHolder()
    {
        return App.getManagers().getData().getPreferenceHolder();
    }

    private PreferencesManager getPreferencesManager()
    {
        if (mPreferencesManager == null)
        {
            mPreferencesManager = new PreferencesManager(App.getAppContext());
        }
        return mPreferencesManager;
    }

    private String getCurrentCameraIdString()
    {
        // The id list is fetched again on every call, so an index past its end, after a camera was
        // removed, gives null and startCamera finds no characteristics.
        String[] ids = getCameraIdList();
        int idx = mCameraId.get();
        return idx >= 0 && idx < ids.length ? ids[idx] : null;
    }

    private CameraCharacteristics getCurrentCharacteristics()
    {
        String id = getCurrentCameraIdString();
        return id == null ? null : getCharacteristics(id);
    }

    /**
     * Reads the angle the user set for the camera in use; 555 means none.
     */
    private void updateCustomTurnAngle()
    {
        int angle;
        // An external camera is checked first. A front camera uses the BuiltInCamera1 angle, and
        // any other built-in camera uses the BuiltInCamera2 angle.
        if (mIsExternalCameraRunning.get())
        {
            angle = getPreferencesManager().getSpecifiedExternalCameraTurnAngle();
        }
        else if (mIsFrontCameraRunning.get())
        {
            angle = getPreferencesManager().getSpecifiedBuiltInCamera1TurnAngle();
        }
        else
        {
            angle = getPreferencesManager().getSpecifiedBuiltInCamera2TurnAngle();
        }
        mCustomTurnAngle.set(angle);
    }

    /**
     * Rotation of the camera images relative to the display, in degrees. Without a user angle the
     * front camera's 90 and 270 are swapped, as for camera API 1.
     */
    private int getFrameRotation()
    {
        int custom = mCustomTurnAngle.get();
        if (custom != NO_TURN_ANGLE)
        {
            return custom;
        }
        WindowManager wm = (WindowManager) App.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        int degree = 0;
        // Display rotation in degrees. ROTATION_0 and any unlisted value leave 0.
        switch (wm.getDefaultDisplay().getRotation())
        {
            case Surface.ROTATION_90:
                degree = 90;
                break;
            case Surface.ROTATION_180:
                degree = 180;
                break;
            case Surface.ROTATION_270:
                degree = 270;
                break;
        }
        int sensor = mSensorOrientation.get();
        int result;
        // For example, a front sensor at 270 with the display at 0 gives (360 - 270) % 360 = 90,
        // which is swapped to 270. With the display at 90, (360 - 0) % 360 = 0, which stays 0.
        if (mIsFrontCameraRunning.get())
        {
            result = (360 - (sensor + degree) % 360) % 360;
            if (result == 90) result = 270;
            else if (result == 270) result = 90;
        }
        else
        {
            // The +360 keeps the result from going negative. For example, a sensor at 90 with the
            // display at 270 gives (90 - 270 + 360) % 360 = 180, and with the display at 90 it
            // gives 0.
            result = (sensor - degree + 360) % 360;
        }
        return result;
    }

    private Handler getCallbackHandler()
    {
        if (mCallbackHandler == null)
        {
            // The thread must be started before getLooper, which returns null for a thread that is
            // not alive.
            mCallbackThread = new HandlerThread(TAG);
            mCallbackThread.start();
            mCallbackHandler = new Handler(mCallbackThread.getLooper());
        }
        return mCallbackHandler;
    }

    /**
     * Sizes of at least 640x480 that the camera can deliver as YUV_420_888.
     */
    private List<VideoSize> getValidSizes(StreamConfigurationMap map)
    {
        List<VideoSize> result = new ArrayList<>();
        // A camera with no stream map or no YUV sizes gives an empty list, and then no index can
        // be valid.
        Size[] sizes = map == null ? null : map.getOutputSizes(IMAGE_FORMAT);
        if (sizes != null)
        {
            for (Size s : sizes)
            {
                // Both sides must pass, so 720x480 passes, while 480x640 fails on its width.
                if (s.getWidth() >= MIN_PREVIEW_WIDTH && s.getHeight() >= MIN_PREVIEW_HEIGTH)
                {
                    result.add(new VideoSize(s.getWidth(), s.getHeight()));
                }
            }
        }
        return result;
    }

    /**
     * The range with the highest maximum, the narrowest among equal maxima; null if none.
     */
    private Range<Integer> selectFpsRange(CameraCharacteristics characteristics)
    {
        Range<Integer>[] ranges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        Range<Integer> selected = null;
        if (ranges != null)
        {
            for (Range<Integer> r : ranges)
            {
                // For example, from [15,30], [30,30] and [7,24] the result is [30,30]: its upper
                // end of 30 ties with [15,30], and its width of 0 beats 15.
                if (selected == null || r.getUpper() > selected.getUpper()
                        || (r.getUpper().equals(selected.getUpper())
                        && r.getUpper() - r.getLower() < selected.getUpper() - selected.getLower()))
                {
                    selected = r;
                }
            }
        }
        return selected;
    }

    /**
     * A capture mode from changeVideoCaptureMode wins; otherwise the native side is given every
     * valid size and returns the index of the one to use.
     */
    private CameraPreviewParameters selectCameraPreviewParameters(List<VideoSize> validSize, int maxFps, boolean isFront)
    {
        CameraPreviewParameters result = CameraPreviewParameters.INVALID;
        int newPropsetIndex = newCaptureMode;
        // Every enumeration pushes the sizes in the camera's own order, and the returned index
        // refers to that same list. maxFps is the upper end of the chosen range, or 0 if the
        // camera gives none.
        if (newPropsetIndex < 0)
        {
            JniMethodConvention jniManager = App.getManagers().getAppLogic().getJniManager();
            jniManager.BeginCameraEnumerate(false);
            for (VideoSize size : validSize)
            {
                jniManager.PushCameraResolution(IMAGE_FORMAT, size.width, size.height, maxFps);
            }
            jniManager.EndCameraEnumerate();
            newPropsetIndex = jniManager.GetCameraPreviewSizeIndex();
        }
        // An index out of range, such as -1 or a forced mode beyond a smaller camera's list,
        // leaves the stored parameters unchanged and returns INVALID.
        if (newPropsetIndex >= 0 && newPropsetIndex < validSize.size())
        {
            result = new CameraPreviewParameters(validSize.get(newPropsetIndex), IMAGE_FORMAT, isFront);
            mCameraPreviewParameters.set(result);
        }
        return result;
    }

    /**
     * Opens the current camera and starts the capture session. Runs on the executor or the
     * calling thread, never on the camera callback thread, because it waits for the callbacks.
     */
    private boolean startCamera()
    {
        // A start while already started returns false without touching the camera.
        if (isAlreadyStarted.get())
        {
            return false;
        }
        boolean result = false;
        try
        {
            // The index is turned into the camera2 id string at every start, so a changed index
            // takes effect on the next start.
            String cameraId = getCurrentCameraIdString();
            CameraCharacteristics characteristics = cameraId == null ? null : getCharacteristics(cameraId);
            if (characteristics != null)
            {
                result = runPreview(cameraId, characteristics);
            }
            isAlreadyStarted.set(true);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Start camera: " + e.getMessage());
            result = false;
        }
        // The capturer states go out after the first successful start only. Later restarts do not
        // send them again.
        if (result && !m_captureParametersSent.get())
        {
            paramsSender.sendVideoCapturerStatesAsync();
            m_captureParametersSent.set(true);
        }
        return result;
    }

    private boolean runPreview(String cameraId, CameraCharacteristics characteristics) throws CameraAccessException, InterruptedException
    {
        // The facing, sensor orientation and flash support are stored before anything else, so
        // updateCustomTurnAngle below and getFrameRotation for the new frames see the new camera.
        Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
        boolean isFront = facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
        mIsFrontCameraRunning.set(isFront);
        mIsExternalCameraRunning.set(facing != null && facing == CameraCharacteristics.LENS_FACING_EXTERNAL);
        Integer sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        mSensorOrientation.set(sensorOrientation == null ? 0 : sensorOrientation);
        Boolean flash = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        mIsSupportVideoFlashMode.set(flash != null && flash);
        updateCustomTurnAngle();

        Range<Integer> fpsRange = selectFpsRange(characteristics);
        List<VideoSize> validSize = getValidSizes(characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP));
        CameraPreviewParameters previewParameters = selectCameraPreviewParameters(validSize,
                fpsRange == null ? 0 : fpsRange.getUpper(), isFront);
        // Invalid parameters end the start here, before the camera is opened.
        if (!previewParameters.isValid())
        {
            Log.e(TAG, "invalid parameters = " + previewParameters);
            return false;
        }

        // Blocks the worker until the device opens, reports an error, or the timeout passes.
        CameraDevice device = openCamera(cameraId);
        if (device == null)
        {
            return false;
        }
        mCameraDevice.set(device);

        VideoSize size = previewParameters.cameraImageSize;
        // The reader is sized to the chosen capture size, so every frame has the size the native
        // side selected.
        ImageReader reader = ImageReader.newInstance(size.width, size.height, IMAGE_FORMAT, CAMERA2_IMAGE_COUNT + 2);
        mImageReader.set(reader);
        CameraFrameHandler.getInstance().execute(2, CAMERA2_IMAGE_COUNT);
        reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener()
        {
            @Override
            public void onImageAvailable(ImageReader imageReader)
            {
                Image image;
                try
                {
                    // acquireNextImage throws when the reader already holds its maximum number of
                    // images or has been closed, and that frame is then skipped.
                    image = imageReader.acquireNextImage();
                }
                catch (IllegalStateException e)
                {
                    return;
                }
                if (image == null)
                {
                    return;
                }
                // A frame with no free cell is dropped.
                if (!CameraFrameHandler.getInstance().writeFrame(image, getFrameRotation(),
                        mCameraPreviewParameters.get().facing))
                {
                    image.close();
                }
            }
        }, getCallbackHandler());

        List<Surface> targets = new ArrayList<>();
        // The reader is always a target. The preview surface is added only when the holder fits
        // the size.
        targets.add(reader.getSurface());

        // The preview goes to the holder's texture only if it was made for the selected size;
        // otherwise the view is asked to adapt and the manager waits for the next start.
        boolean previewShown = false;
        Camera1APIPreviewHolder<?> holder = surfaceHolder.get();
        if (holder != null)
        {
            if (holder.isUsable(size))
            {
                Object texture = holder.getPreviewTexture();
                if (texture instanceof SurfaceTexture)
                {
                    ((SurfaceTexture) texture).setDefaultBufferSize(size.width, size.height);
                    mPreviewSurface = new Surface((SurfaceTexture) texture);
                    targets.add(mPreviewSurface);
                    previewShown = true;
                }
            }
            else
            {
                holder.updateAspectRatio();
            }
        }

        // TEMPLATE_RECORD is the camera2 template meant for video, which favours a steady frame
        // rate.
        CaptureRequest.Builder builder = device.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
        for (Surface target : targets)
        {
            builder.addTarget(target);
        }
        // A range whose lower end is 0 or below is not requested, and the camera's default
        // applies.
        if (fpsRange != null && fpsRange.getLower() > 0)
        {
            builder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, fpsRange);
        }
        applyAntibanding(builder, characteristics);
        // Torch is used only when the camera has a flash and torch mode was explicitly requested.
        // Boolean.TRUE.equals treats a null mode as off.
        if (mIsSupportVideoFlashMode.get() && Boolean.TRUE.equals(mCameraFlashlightMode.get()))
        {
            builder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
        }

        // If configuration fails or times out, the opened device stays in mCameraDevice, where
        // stopCamera closes it.
        CameraCaptureSession session = createSession(device, targets);
        if (session == null)
        {
            return false;
        }
        mCaptureSession.set(session);
        // No capture callback is passed, because frames arrive through the reader's listener.
        session.setRepeatingRequest(builder.build(), null, getCallbackHandler());

        // Without a holder, the frames alone count as running. With one, the preview must have
        // reached its texture. A holder with an unusable size gives false, and mWaitForCameraStart
        // becomes true.
        boolean localResult = holder == null || previewShown;
        mWaitForCameraStart.set(!localResult);
        mCameraPreviewRun.set(localResult);
        return localResult;
    }

    /**
     * The antibanding preference ("0" = not used) is a name of anti_banding_params; its index is
     * the camera2 mode, applied when the camera supports it.
     */
    private void applyAntibanding(CaptureRequest.Builder builder, CameraCharacteristics characteristics)
    {
        String antibandingParam = getPreferenceHolder().getAntibandingParam();
        // A null or "0" preference leaves the camera's default antibanding in place.
        if (antibandingParam == null || "0".equals(antibandingParam))
        {
            return;
        }
        // A name at index 2 of anti_banding_params asks for mode 2. A name not in the array gives
        // -1, and nothing is set.
        int mode = Arrays.asList(App.getAppContext().getResources().getStringArray(R.array.anti_banding_params)).indexOf(antibandingParam);
        int[] supported = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_ANTIBANDING_MODES);
        // A mode the camera does not list is skipped rather than requested.
        if (mode >= 0 && supported != null)
        {
            for (int m : supported)
            {
                if (m == mode)
                {
                    builder.set(CaptureRequest.CONTROL_AE_ANTIBANDING_MODE, mode);
                    break;
                }
            }
        }
    }

    private CameraDevice openCamera(String cameraId) throws CameraAccessException, InterruptedException
    {
        // Whichever callback comes first counts the latch down. The worker waits on it while the
        // callbacks run on the handler thread.
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<CameraDevice> opened = new AtomicReference<>();
        getSystemCameraManager().openCamera(cameraId, new CameraDevice.StateCallback()
        {
            @Override
            public void onOpened(CameraDevice camera)
            {
                opened.set(camera);
                latch.countDown();
            }

            @Override
            public void onDisconnected(CameraDevice camera)
            {
                camera.close();
                // compareAndSet clears the field only if this camera is still the current one, so
                // a callback for an older camera leaves a newer one alone.
                mCameraDevice.compareAndSet(camera, null);
                latch.countDown();
            }

            @Override
            public void onError(CameraDevice camera, int error)
            {
                Log.e(TAG, "Camera error " + error);
                camera.close();
                // The camera is prepared again, as camera API 1 does when its server died.
                if (mCameraDevice.compareAndSet(camera, null))
                {
                    mCameraPreviewParameters.set(CameraPreviewParameters.INVALID);
                    commandPrepareCamera();
                }
                latch.countDown();
            }
        }, getCallbackHandler());
        // After a timeout the result is whatever has arrived: null unless onOpened has already
        // run, in which case runPreview returns false.
        if (!latch.await(OPEN_TIMEOUT_MS, TimeUnit.MILLISECONDS))
        {
            Log.e(TAG, "Camera " + cameraId + " did not open");
        }
        return opened.get();
    }

    @SuppressWarnings("deprecation")
    private CameraCaptureSession createSession(CameraDevice device, List<Surface> targets) throws CameraAccessException, InterruptedException
    {
        final CountDownLatch latch = new CountDownLatch(1);
        final AtomicReference<CameraCaptureSession> configured = new AtomicReference<>();
        device.createCaptureSession(targets, new CameraCaptureSession.StateCallback()
        {
            @Override
            public void onConfigured(CameraCaptureSession session)
            {
                configured.set(session);
                latch.countDown();
            }

            @Override
            public void onConfigureFailed(CameraCaptureSession session)
            {
                Log.e(TAG, "Capture session configuration failed");
                latch.countDown();
            }
        }, getCallbackHandler());
        // The result of the wait is ignored. A session that is not configured in time reads as
        // null, and runPreview returns false.
        latch.await(OPEN_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        return configured.get();
    }

    /**
     * Closes the session, the camera and the reader, and drops the queued frames. Returns false
     * only if closing threw.
     */
    private boolean stopCamera()
    {
        boolean result = true;
        try
        {
            // The session is closed before the device. getAndSet makes a repeated stop do nothing
            // for either of them.
            CameraCaptureSession session = mCaptureSession.getAndSet(null);
            if (session != null)
            {
                session.close();
            }
            CameraDevice device = mCameraDevice.getAndSet(null);
            if (device != null)
            {
                device.close();
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "Stop camera: " + e.getMessage());
            result = false;
        }
        // The queue is cleared before the reader closes, because closing an ImageReader also frees
        // the images it produced.
        CameraFrameHandler.getInstance().clearQueue();
        ImageReader reader = mImageReader.getAndSet(null);
        if (reader != null)
        {
            reader.close();
        }
        if (mPreviewSurface != null)
        {
            mPreviewSurface.release();
            mPreviewSurface = null;
        }
        // Both flags are cleared even if closing threw, so the next start is allowed.
        mCameraPreviewRun.set(false);
        isAlreadyStarted.set(false);
        return result;
    }

    /**
     * "camN: WxH frontal|back|external, hw level: L" with the largest YUV size of the camera.
     */
    private String getInfo(int cameraIdx, String cameraId)
    {
        CameraCharacteristics characteristics = getCharacteristics(cameraId);
        if (characteristics == null)
        {
            return null;
        }
        StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] sizes = map == null ? null : map.getOutputSizes(IMAGE_FORMAT);
        if (sizes == null)
        {
            return null;
        }
        int maxWidth = 0;
        int maxHeight = 0;
        for (Size s : sizes)
        {
            // Picks the largest size by area; on equal areas the first one is kept. A result looks
            // like "cam2: 1920x1080 frontal, hw level: full".
            if (s.getWidth() * s.getHeight() > maxWidth * maxHeight)
            {
                maxWidth = s.getWidth();
                maxHeight = s.getHeight();
            }
        }
        Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
        String facingName = facing == null ? "unknown"
                : facing == CameraCharacteristics.LENS_FACING_FRONT ? "frontal"
                : facing == CameraCharacteristics.LENS_FACING_BACK ? "back" : "external";
        Integer level = characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        String levelName;
        if (level == null)
        {
            levelName = "unknown";
        }
        else
        {
            switch (level)
            {
                case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY:
                    levelName = "legacy";
                    break;
                case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED:
                    levelName = "limited";
                    break;
                case CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL:
                    levelName = "full";
                    break;
                default:
                    // Levels not named here, such as LEVEL_3 or EXTERNAL, are shown as their
                    // number.
                    levelName = String.valueOf(level);
                    break;
            }
        }
        return "cam" + (cameraIdx + 1) + ": " + maxWidth + "x" + maxHeight + " " + facingName
                + ", hw level: " + levelName;
    }
}
