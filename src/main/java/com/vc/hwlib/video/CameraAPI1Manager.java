/*
 * Drives one Android legacy camera (android.hardware.Camera) for video capture. It opens the
 * selected camera id and lets the native layer pick a preview size from the supported ones. It
 * then sets fps range, antibanding and flash, attaches the shared cameraDataHandler as preview and
 * error callback, and starts preview on the holder's SurfaceTexture. Commands run in order on a
 * one-thread executor, but lifecycle calls such as onBackForeground, changeVideoCaptureMode and
 * commandPrepareCamera call startCamera and stopCamera directly on the caller's thread. The
 * preview parameters and display orientation are shared by reference with the callback, and
 * startCamera refuses to open again until stopCamera clears isAlreadyStarted.
 */
package com.vc.hwlib.video;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.WindowManager;

import com.vc.app.App;
import com.vc.data.CameraError;
import com.vc.data.preference.PreferencesManager;
import com.vc.intent.EventCameraCountChanged;
import com.vc.intent.EventCaptureModeChanged;
import com.vc.interfaces.ICameraManager;
import com.vc.interfaces.IPreferenceHolder;
import com.vc.interfaces.observer.OnCameraErrorsCheckFinished;
import com.vc.jnilib.SendStatesToJniHelper;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.utils.ConfigurationHelper;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class CameraAPI1Manager implements ICameraManager
{
    private static final String TAG = CameraAPI1Manager.class.getSimpleName();

    /**
     * Both limits must hold for a size to be offered to the native layer, so 800x450 is dropped
     * for its height and 640x480 is kept.
     */
    private static final int MIN_PREVIEW_WIDTH = 640;
    private static final int MIN_PREVIEW_HEIGTH = 480;

    /**
     * Declared above mCameraId because getDefaultCameraId runs during field initialization and
     * uses this object; placed below it, the field would still be null at that point.
     */
    private final CameraCommand17 mCameraCommand = new CameraCommand17();
    private final AtomicInteger mDisplayOrientation = new AtomicInteger(0);

    /**
     * Holds INVALID until selectCameraPreviewParameters stores a choice; this same reference and
     * mDisplayOrientation are given to cameraDataHandler, so the callback sees later updates
     * without any extra setter.
     */
    private final AtomicReference<CameraPreviewParameters> mCameraPreviewParameters = new AtomicReference<>(CameraPreviewParameters.INVALID);
    private final CameraPreviewCallback cameraDataHandler = new CameraPreviewCallback(mCameraPreviewParameters, mDisplayOrientation);
    /**
     * One worker thread over an unbounded queue, so tasks given to post run one at a time in
     * submission order and a queued stop and start never overlap.
     */
    private final ThreadPoolExecutor mCameraExecutor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * Computed once at construction; commandChangeDefaultCamera and updateCameraId replace it
     * later, and startCamera opens whatever id it holds at that moment.
     */
    private final AtomicInteger mCameraId = new AtomicInteger(getDefaultCameraId());

    private final AtomicBoolean mCameraPreviewRun = new AtomicBoolean(false);
    /**
     * runPreview sets it to the opposite of its preview result, so it is true when the holder
     * could not show the chosen size or the start or orientation check failed;
     * setWaitForCameraStart can also set it directly.
     */
    private final AtomicBoolean mWaitForCameraStart = new AtomicBoolean(false);

    /**
     * saveError adds to cameraErrorsList only while this flag is true.
     */
    private final AtomicBoolean checkErrors = new AtomicBoolean(false);

    private final AtomicBoolean mIsFrontCameraRunning = new AtomicBoolean(false);
    private final AtomicBoolean mIsSupportVideoFlashMode = new AtomicBoolean(false);
    /**
     * Set when a view or holder is supplied and cleared by clearCameraSettings; onBackForeground
     * restarts the camera only while it is set.
     */
    private final AtomicBoolean mIsSurfaceAcquired = new AtomicBoolean(false);

    private final AtomicReference<String> mCameraColorEffect = new AtomicReference<>();
    private final AtomicReference<String> mCameraFlashlightMode = new AtomicReference<>();
    private final AtomicReference<VideoSize> mCameraPreviewSize = new AtomicReference<>();
    private final AtomicReference<Camera1APIPreviewHolder<?>> surfaceHolder = new AtomicReference<>();
    /**
     * Static, so the opened Camera object is shared by every instance; startCamera, stopCamera and
     * startStopCameraForParams all write it.
     */
    private static AtomicReference<Camera> mCamera = new AtomicReference<>();
    private final AtomicReference<ArrayList<CameraError>> cameraErrorsList = new AtomicReference<ArrayList<CameraError>>(new ArrayList<CameraError>());
    private final AtomicReference<CameraParametersHelper> cameraParamHelper = new AtomicReference<>(new CameraParametersHelper());
    private final AtomicReference<OnCameraErrorsCheckFinished> cameraErrorsCheckFinishedCallback = new AtomicReference<>();

    /**
     * Filled by convertAntibandingListToArray with positions in antibandingStringValues, or set to
     * null when the camera parameters could not be read.
     */
    private int[] availableAntibanding = null;

    /**
     * Loaded from app resources during construction, so the app context must exist before the
     * first instance is created.
     */
    String[] antibandingStringValues = App.getAppContext().getResources().getStringArray(R.array.anti_banding_params);

    private SendStatesToJniHelper paramsSender = new SendStatesToJniHelper();

    /**
     * A negative value makes selectCameraPreviewParameters ask the native layer for a size index;
     * changeVideoCaptureMode stores an index here to skip that step, and clearCameraSettings
     * resets it to -1.
     */
    private int newCaptureMode = -1;
    /**
     * Makes startCamera return false without opening while a start is in effect; only stopCamera
     * clears it.
     */
    private AtomicBoolean isAlreadyStarted = new AtomicBoolean(false);
    /**
     * Limits sendVideoCapturerStatesAsync to the first successful start of this instance.
     */
    private AtomicBoolean m_captureParametersSent = new AtomicBoolean(false);
    private PreferencesManager mPreferencesManager;

    @Override
    public void onBackForeground()
    {
        // Runs on the caller's thread rather than the executor; if isAlreadyStarted is still set,
        // startCamera returns at once.
        if (mIsSurfaceAcquired.get())
        {
            startCamera();
        }
    }

    public CameraPreviewParameters getCameraPreviewParameters()
    {
        return mCameraPreviewParameters.get();
    }

    /**
     * Steps to the next index and wraps round: with 3 cameras, id 2 gives (2+1)%3 = 0. With no
     * cameras it returns -1, which CameraCommand17.open treats as out of range.
     */
    private int getNextCameraId(int cameraId)
    {
        int camerasCount = mCameraCommand.getCamerasCount();
        if (camerasCount > 0)
        {
            camerasCount = (cameraId + 1) % camerasCount;
        }
        else
        {
            camerasCount = -1;
        }
        return camerasCount;

    }

    public boolean isFlashlightModeEnabled()
    {
        // With no mode chosen yet the answer is true; once a mode is stored, only torch counts.
        boolean res = true;
        if (mCameraFlashlightMode.get() != null)
        {
            res = mCameraFlashlightMode.get().equals(Camera.Parameters.FLASH_MODE_TORCH);
        }
        return res;
    }

    public boolean isSupportVideoFlash()
    {
        return mIsSupportVideoFlashMode.get();
    }

    public boolean isCameraPreviewRunned()
    {
        return mCameraPreviewRun.get();
    }

    public boolean isFrontCameraRun()
    {
        return mIsFrontCameraRunning.get();
    }

    /**
     * Combines the display rotation with the sensor mounting angle. Front cameras mirror, so the
     * sum is negated: orientation 270 on a display at 90 gives (270+90)%360 = 0, then (360-0)%360
     * = 0. Back cameras subtract: orientation 90 on a display at 270 gives (90-270+360)%360 = 180.
     * Any rotation other than 90, 180 or 270 counts as 0.
     */
    private int getPreviewRotation(Camera.CameraInfo cameraInfo)
    {
        WindowManager wm = (WindowManager) App.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        int degree = 0;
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
        int result;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
        {
            result = (cameraInfo.orientation + degree) % 360;
            result = (360 - result) % 360;
        }
        else
        {
            result = (cameraInfo.orientation - degree + 360) % 360;
        }
        return result;
    }

    /**
     * Thin wrappers over android.hardware.Camera; most skip the call when the camera is null, but
     * addCallbackBuffer and setParameters call straight through and throw on null.
     */
    private static class CameraCommand17
    {

        public int getCameraFacing(int cameraId)
        {
            Camera.CameraInfo cameraInfo = getCameraInfo(cameraId);
            return cameraInfo.facing;
        }

        public void addCallbackBuffer(Camera camera, byte[] buffer)
        {
            camera.addCallbackBuffer(buffer);
        }

        public void autoFocus(Camera camera, Camera.AutoFocusCallback cb)
        {
            if (camera != null)
            {
                camera.autoFocus(cb);
            }
        }

        public void cancelAutoFocus(Camera camera)
        {
            if (camera != null)
            {
                camera.cancelAutoFocus();
            }
        }

        /**
         * Builds one line each for supported sizes, formats and fps ranges, then a single line of
         * current size, rotation, view angles, scene, exposure and flash values; a null parameter
         * set gives a fixed message instead.
         */
        public String dumpParameters(Camera.Parameters parameters)
        {
            StringBuilder string_builder = new StringBuilder();
            if (parameters != null)
            {
                List<Camera.Size> prevSizes = parameters.getSupportedPreviewSizes();
                List<Integer> prevFormats = parameters.getSupportedPreviewFormats();
                List<int[]> fpsRanges = parameters.getSupportedPreviewFpsRange();

                string_builder.append("preview sizes : ");
                for (Camera.Size sz : prevSizes)
                {
                    string_builder.append(sz.width);
                    string_builder.append('x');
                    string_builder.append(sz.height);
                    string_builder.append(' ');
                }
                string_builder.append('\n');

                string_builder.append("preview formats : ");
                for (Integer fmt : prevFormats)
                {
                    string_builder.append(fmt.intValue());
                    string_builder.append(' ');
                }
                string_builder.append('\n');

                string_builder.append("fps range : ");
                for (int[] range : fpsRanges)
                {
                    string_builder.append(" [");
                    for (int fps : range)
                    {
                        string_builder.append(fps);
                        string_builder.append(' ');
                    }
                    string_builder.append(']');
                }
                string_builder.append('\n');

                string_builder.append("preview size : ");
                Camera.Size currentPreviewSize = parameters.getPreviewSize();
                if (currentPreviewSize == null)
                {
                    string_builder.append(currentPreviewSize);
                }
                else
                {
                    string_builder.append(currentPreviewSize.width);
                    string_builder.append('x');
                    string_builder.append(currentPreviewSize.height);
                }
                string_builder.append(" rotation : ");
                String rotation = parameters.get("rotation");
                string_builder.append(rotation);
                string_builder.append(" horizontal view angle : ");
                float horizontalViewAngle = parameters.getHorizontalViewAngle();
                string_builder.append(horizontalViewAngle);
                string_builder.append(" vertical view angle : ");
                float verticalViewAngle = parameters.getVerticalViewAngle();
                string_builder.append(verticalViewAngle);

                string_builder.append(" scene mode : ");
                String sceneMode = parameters.getSceneMode();
                string_builder.append(sceneMode);
                string_builder.append(" supported scene modes : ");
                List<String> supportedSceneModes = parameters.getSupportedSceneModes();
                string_builder.append(supportedSceneModes);

                string_builder.append(" exposure compensation : ");
                int exposureCompensation = parameters.getExposureCompensation();
                string_builder.append(exposureCompensation);
                string_builder.append(" exposure compensation step : ");
                float exposureCompensationStep = parameters.getExposureCompensationStep();
                string_builder.append(exposureCompensationStep);

                string_builder.append(" max exposure compensation : ");
                int maxExposureCompensation = parameters.getMaxExposureCompensation();
                string_builder.append(maxExposureCompensation);
                string_builder.append(" min exposure compensation : ");
                int minExposureCompensation = parameters.getMinExposureCompensation();
                string_builder.append(minExposureCompensation);

                string_builder.append(" supported flash modes : ");
                List<String> supportedFlashModes = parameters.getSupportedFlashModes();
                string_builder.append(supportedFlashModes);
            }
            else
            {
                string_builder.append("no valid parameters");
            }
            return string_builder.toString();
        }

        public Camera.CameraInfo getCameraInfo(int cId)
        {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cId, cameraInfo);
            return cameraInfo;
        }

        /**
         * Posts EventCameraCountChanged every time the count is zero, so each caller that asks on
         * a camera-less device triggers another event.
         */
        public int getCamerasCount()
        {
            int camerasCount = Camera.getNumberOfCameras();
            if (camerasCount == 0)
            {
                EventBus.getDefault().post(new EventCameraCountChanged());
            }
            return camerasCount;
        }

        public void lock(Camera camera)
        {
            if (camera != null)
            {
                camera.lock();
            }
        }

        public Camera open()
        {

            return Camera.open();
        }

        /**
         * Ids outside 0..count-1, such as -1 from getNextCameraId or getDefaultCameraId, give null
         * instead of an exception; Camera.open itself can still throw, which callers catch.
         */
        public Camera open(int cameraId)
        {
            int camerasCount = getCamerasCount();
            Camera camera = null;
            if (cameraId >= 0 && cameraId < camerasCount)
            {
                camera = Camera.open(cameraId);
            }
            return camera;
        }

        /**
         * A null camera counts as success; only an IOException from reconnect gives false.
         */
        public boolean reconnect(Camera camera)
        {
            if (camera != null)
            {
                try
                {
                    camera.reconnect();
                }
                catch (IOException e)
                {
                    return false;
                }
            }
            return true;
        }

        public void release(Camera camera)
        {
            if (camera != null)
            {
                camera.release();
            }
        }

        public void setDisplayOrientation(Camera camera, int degrees)
        {
            if (camera != null)
            {
                camera.setDisplayOrientation(degrees);
            }
        }

        public void setErrorCallback(Camera camera, Camera.ErrorCallback cb)
        {
            if (camera != null)
            {
                camera.setErrorCallback(cb);
            }
        }

        public void setFaceDetectionListener(Camera camera, Camera.FaceDetectionListener listener)
        {
            if (camera != null)
            {
                camera.setFaceDetectionListener(listener);
            }
        }

        public void setOneShotPreviewCallback(Camera camera, Camera.PreviewCallback cb)
        {
            if (camera != null)
            {
                camera.setOneShotPreviewCallback(cb);
            }
        }

        public Camera.Parameters getParameters(Camera camera)
        {
            Camera.Parameters parameters = null;
            if (camera != null)
            {
                parameters = camera.getParameters();
            }
            return parameters;
        }

        public void setParameters(Camera camera, Camera.Parameters parameters)
        {
            camera.setParameters(parameters);
        }

        public void setPreviewCallback(Camera camera, Camera.PreviewCallback cb)
        {
            if (camera != null)
            {
                camera.setPreviewCallback(cb);
            }
        }

        public void setPreviewCallbackWithBuffer(Camera camera, Camera.PreviewCallback cb)
        {
            if (camera != null)
            {
                camera.setPreviewCallbackWithBuffer(cb);
            }
        }

        /**
         * As with reconnect, a null camera reports success and only an IOException reports
         * failure.
         */
        public boolean setPreviewDisplay(Camera camera, SurfaceHolder holder)
        {
            if (camera != null)
            {

                try
                {
                    camera.setPreviewDisplay(holder);
                }
                catch (IOException e)
                {
                    return false;
                }

            }
            return true;
        }

        /**
         * Returns false for a null camera or holder, a texture that is not a SurfaceTexture, or an
         * IOException; true means startPreview was reached. The shutter sound is turned off before
         * preview starts.
         */
        public boolean setPreviewTextureAndStart(Camera camera, Camera1APIPreviewHolder<?> holder)
        {
            if (camera != null && holder != null)
            {
                Object texture = holder.getPreviewTexture();
                if (texture != null && texture instanceof SurfaceTexture)
                {
                    try
                    {
                        camera.setPreviewTexture((SurfaceTexture) texture);
                        camera.enableShutterSound(false);
                        camera.startPreview();
                    }
                    catch (IOException e)
                    {
                        return false;
                    }
                    return true;
                }
            }
            return false;
        }

        public void setZoomChangeListener(Camera camera, Camera.OnZoomChangeListener listener)
        {
            if (camera != null)
            {
                camera.setZoomChangeListener(listener);
            }
        }

        public void startFaceDetection(Camera camera)
        {
            if (camera != null)
            {
                camera.startFaceDetection();
            }
        }

        public void startPreview(Camera camera)
        {
            if (camera != null)
            {
                camera.startPreview();
            }
        }

        public void startSmoothZoom(Camera camera, int value)
        {
            if (camera != null)
            {
                camera.startSmoothZoom(value);
            }
        }

        public void stopFaceDetection(Camera camera)
        {
            if (camera != null)
            {
                camera.stopFaceDetection();
            }
        }

        public void stopPreview(Camera camera)
        {
            if (camera != null)
            {
                camera.stopPreview();
            }
        }

        public void stopSmoothZoom(Camera camera)
        {
            if (camera != null)
            {
                camera.stopSmoothZoom();
            }
        }

        public void takePicture3p(Object param, Object param2)
        {
        }

        public void takePicture4p(Object param, Object param2)
        {
        }

        public void unlock(Camera camera)
        {
            if (camera != null)
            {
                camera.unlock();
            }
        }
    }

    /**
     * Applies size, format, fps, antibanding and flash to the open camera, attaches
     * cameraDataHandler and starts preview when the holder can show the chosen size. Any
     * exception, including a null mCamera, makes it return false without recording an error.
     */
    private boolean runPreview(final Camera.Parameters p)
    {
        boolean result = true;
        CameraPreviewParameters previewParameters;
        try
        {
            // getCameraInfo also updates mIsFrontCameraRunning, and the next line reads that flag,
            // so this call must come first.
            Camera.CameraInfo cameraInfo = getCameraInfo();
            previewParameters = selectCameraPreviewParameters(p, mIsFrontCameraRunning.get());
            if (previewParameters.isValid())
            {
                int w, h, fpsMinValid = 0, fpsMaxValid = 0;
                mCameraCommand.dumpParameters(p);

                List<int[]> fpsRange = p.getSupportedPreviewFpsRange();

                // Picks the range with the highest maximum and breaks ties by the narrowest span.
                // Example: [15000,30000] then [30000,30000]: the first wins on its maximum, the
                // second ties and its span 0 is below 15000, so index 1 is chosen.
                int selectedFpsRangeIdx = -1;
                for (int i =0; i < fpsRange.size(); i++)
                {
                    int fpsMinCurrent = fpsRange.get(i)[0];
                    int fpsMaxCurrent = fpsRange.get(i)[1];

                    if (fpsMaxCurrent > fpsMaxValid)
                    {
                        fpsMaxValid = fpsMaxCurrent;

                        fpsMinValid = fpsMinCurrent;

                        selectedFpsRangeIdx = i;
                    }
                    else if (fpsMaxCurrent == fpsMaxValid)
                    {
                         if ( (fpsMaxCurrent - fpsMinCurrent) < (fpsMaxValid - fpsMinValid))
                        {
                            fpsMaxValid = fpsMaxCurrent;

                            fpsMinValid = fpsMinCurrent;

                            selectedFpsRangeIdx = i;
                        }
                    }
                }

                // The camera keeps its default range when nothing was picked or the picked range
                // has a zero bound.
                if (-1 != selectedFpsRangeIdx && fpsMaxValid > 0 && fpsMinValid > 0)
                {
                    String inputMessage = "camera fps range: " + fpsRange.get(selectedFpsRangeIdx)[0]
                            + ".." + fpsRange.get(selectedFpsRangeIdx)[1];
                    p.setPreviewFpsRange(fpsRange.get(selectedFpsRangeIdx)[0], fpsRange.get(selectedFpsRangeIdx)[1]);
                }

                List<String> supportedFlashModes = p.getSupportedFlashModes();

                List<String> supportedAntibanding = p.getSupportedAntibanding();

                boolean useAntibandingFromSetting = isUseAntibandingFromSetting();

                // A preference of exactly "0" turns this off; any other value is applied only when
                // the camera lists that exact string.
                if (supportedAntibanding != null && useAntibandingFromSetting)
                {
                    if (supportedAntibanding.contains(getPreferenceHolder().getAntibandingParam()))
                    {
                        p.setAntibanding(getPreferenceHolder().getAntibandingParam());
                    }
                }

                // Only torch support decides this flag, whatever mode the user chose.
                if (supportedFlashModes != null && supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH))
                {
                    mIsSupportVideoFlashMode.set(true);
                }
                else
                {
                    mIsSupportVideoFlashMode.set(false);
                }
                w = previewParameters.cameraImageSize.width;
                h = previewParameters.cameraImageSize.height;
                p.setPreviewSize(w, h);
                p.setPreviewFormat(previewParameters.cameraImageFormat);

                String flashModeUserSettings = mCameraFlashlightMode.get();
                // The user's stored flash mode is applied only when the camera lists it; otherwise
                // the camera keeps its current mode.
                if (flashModeUserSettings != null && supportedFlashModes != null && supportedFlashModes.contains(flashModeUserSettings))
                {
                    p.setFlashMode(flashModeUserSettings);
                }

                mCamera.get().setParameters(p);
                mCamera.get().setPreviewCallbackWithBuffer(null); // to force callback buffers update
                cameraDataHandler.execute();
                cameraDataHandler.initCameraBuffer(mCamera.get());
                setDisplayOrientation(cameraInfo);
                boolean localResult = true;

                Camera1APIPreviewHolder<?> holder = surfaceHolder.get();
                // The buffered callback is attached again only after setParameters and
                // initCameraBuffer, so frames arrive in buffers sized for the new preview.
                mCamera.get().setPreviewCallbackWithBuffer(cameraDataHandler);
                mCamera.get().setErrorCallback(cameraDataHandler);
                // With no holder, localResult stays true and mCameraPreviewRun becomes true even
                // though startPreview was not called here.
                if (holder != null)
                {
                    boolean valid = holder.isUsable(mCameraPreviewParameters.get().cameraImageSize);
                    if (valid)
                    {
                        localResult = mCameraCommand.setPreviewTextureAndStart(mCamera.get(), holder);
                        // Preview also counts as failed when the stored orientation no longer
                        // matches the current display rotation, as when the display turned between
                        // setDisplayOrientation and this check.
                        localResult = localResult && mDisplayOrientation.get() == getPreviewRotation(cameraInfo);
                    }
                    else
                    {
                        // update render view aspect ratio
                        holder.updateAspectRatio();
                        localResult = false;
                    }
                }

                mWaitForCameraStart.set(!localResult);
                mCameraPreviewRun.set(localResult);
                result = result && localResult;
            }
            else
            {
                // Invalid parameters are only recorded; result stays true, so startCamera still
                // reports success and may send capture states.
                StringBuilder builder = new StringBuilder();
                builder.append("invalid parameters = ");
                builder.append(previewParameters);
                String message = builder.toString();
                CameraError cameraErrorObj = new CameraError("startCamera");
                cameraErrorObj.setErrorText(message);
                saveError(cameraErrorObj);
            }
        }
        catch (Exception e)
        {
            result = false;
        }
        return result;
    }

    private void saveError(CameraError cameraErrorObj)
    {
        // A null error, as from a stop that raised nothing, is ignored, and nothing is stored
        // unless checkErrors is set.
        if (checkErrors != null && checkErrors.get() && cameraErrorsList.get() != null && cameraErrorObj != null)
        {
            cameraErrorsList.get().add(cameraErrorObj);
        }
    }

    /**
     * Keeps sizes of at least 640x480 and, unless newCaptureMode already gives an index, pushes
     * each as NV21 with the camera's top fps to the native layer and takes the index it returns.
     * The index is into the filtered list; one past its end throws, which runPreview catches. The
     * chosen value is also stored in mCameraPreviewParameters.
     */
    private CameraPreviewParameters selectCameraPreviewParameters(Camera.Parameters parameters, boolean isFrontCamera)
    {
        CameraPreviewParameters result = CameraPreviewParameters.INVALID;
        if (parameters != null)
        {
            List<VideoSize> validSize = new ArrayList<VideoSize>();
            List<VideoSize> vs = cameraParamHelper.get().getVideoSizeList(parameters);
            for (VideoSize v : vs)
            {
                if (v.width >= MIN_PREVIEW_WIDTH && v.height >= MIN_PREVIEW_HEIGTH)
                {
                    validSize.add(v);
                }
            }

            int newPropsetIndex = newCaptureMode;
            if (newPropsetIndex < 0)
            {
                JniMethodConvention jniManager = App.getManagers().getAppLogic().getJniManager();
                jniManager.BeginCameraEnumerate(false);
                for (int i = 0; i < validSize.size(); i++)
                {
                    jniManager.PushCameraResolution(ImageFormat.NV21, validSize.get(i).width, validSize.get(i).height, getMaxFps(parameters));
                }
                jniManager.EndCameraEnumerate();
                newPropsetIndex = jniManager.GetCameraPreviewSizeIndex();
            }

            if (newPropsetIndex >= 0)
            {
                VideoSize videoSize = validSize.get(newPropsetIndex);
                result = new CameraPreviewParameters(videoSize, ImageFormat.NV21, isFrontCamera);
                mCameraPreviewParameters.set(result);
            }
        }
        return result;
    }

    /**
     * Only acts while preview is running and always reports true, so the caller cannot tell
     * whether orientation was applied.
     */
    private boolean setCameraUpdateDisplayOrientation()
    {
        if (mCameraPreviewRun.get())
        {
            setDisplayOrientation(getCameraInfo());
        }
        return true;
    }

    /**
     * Builds text such as "cam1: 1920x1080 frontal, hw level: legacy"; index 0 gives cam1 and
     * every other index cam2. Parameters come from startStopCameraForParams, so any failure there
     * or later gives null.
     */
    private String getInfo(int cameraIdx)
    {
        StringBuilder builder = new StringBuilder();
        builder.append("cam");
        builder.append(cameraIdx == 0 ? "1" : "2");
        builder.append(": ");
        try
        {
            Camera.Parameters parameters = startStopCameraForParams();
            if (parameters == null)
            {
                return null;
            }

            List<VideoSize> vs = cameraParamHelper.get().getVideoSizeList(parameters);

            if (vs == null)
            {
                return null;
            }

            int maxWidth = 0;
            int maxHeight = 0;

            // The first size seeds the result and a later size replaces it when either side is
            // larger: 1280x720 then 960x960 gives 960x960 because 960 exceeds 720.
            for (VideoSize v : vs)
            {
                if (maxWidth == 0 && maxHeight == 0)
                {
                    maxWidth = v.width;
                    maxHeight = v.height;
                    continue;
                }
                if (v.width > maxWidth || v.height > maxHeight)
                {
                    maxWidth = v.width;
                    maxHeight = v.height;
                }
            }

            builder.append(maxWidth);
            builder.append("x");
            builder.append(maxHeight);
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraIdx, cameraInfo);

            builder.append(" ");
            boolean isFront = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            builder.append(isFront ? "frontal" : "back");

            builder.append(", ");
            builder.append("hw level: ");
            builder.append("legacy");
        }
        catch (Exception e)
        {
            builder = null;
        }
        String info = null;
        if (builder != null)
        {
            info = builder.toString();
        }
        return info;
    }

    /**
     * Returns the largest upper bound over all supported ranges, or 0 when the list is empty.
     */
    private int getMaxFps(Camera.Parameters p)
    {
        int maxFps = 0;
        List<int[]> fpsRange = p.getSupportedPreviewFpsRange();
        for (int i = 0; i < fpsRange.size(); i++)
        {
            int maxCurrent = fpsRange.get(i)[1];
            if (maxCurrent > maxFps || maxCurrent == maxFps)
            {
                maxFps = maxCurrent;
            }
        }
        return maxFps;
    }

    /**
     * Besides returning the info for mCameraId, records whether that camera faces front.
     */
    private Camera.CameraInfo getCameraInfo()
    {
        Camera.CameraInfo cameraInfo = mCameraCommand.getCameraInfo(mCameraId.get());
        boolean front_camera = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        mIsFrontCameraRunning.set(front_camera);
        return cameraInfo;
    }

    /**
     * Stores the applied rotation so runPreview can compare it with the display and
     * cameraDataHandler can read it.
     */
    private void setDisplayOrientation(Camera.CameraInfo cameraInfo)
    {
        int rotation = getPreviewRotation(cameraInfo);
        mCameraCommand.setDisplayOrientation(mCamera.get(), rotation);
        mDisplayOrientation.set(rotation);
    }

    /**
     * Created when getInstance first touches this holder class, so construction, with its resource
     * and preference reads, waits until then.
     */
    private static class CameraAPI1ManagerHolder
    {
        public static CameraAPI1Manager INSTANCE = new CameraAPI1Manager();
    }

    public static CameraAPI1Manager getInstance()
    {
        // INSTANCE is public and not final, so this check rebuilds it if other code has set it to
        // null.
        if (CameraAPI1ManagerHolder.INSTANCE == null)
        {
            CameraAPI1ManagerHolder.INSTANCE = new CameraAPI1Manager();
        }
        return CameraAPI1ManagerHolder.INSTANCE;
    }

    public void setCameraPreviewSize(VideoSize size)
    {
        mCameraPreviewSize.set(size);
    }

    public void setCameraCollorEffect(String collorEffect)
    {
        mCameraColorEffect.set(collorEffect);
    }

    @Override
    public boolean commandUpdateDisplayOrientation()
    {
        // Queued behind pending commands; the true result is returned before the task runs.
        post(new Callable<Void>()
        {
            @SuppressWarnings("unused")
            @Override
            public Void call()
            {
                setCameraUpdateDisplayOrientation();
                return null;
            }
        });
        return true;
    }

    private void clearTasks()
    {
        mCameraExecutor.getQueue().clear();
    }

    /**
     * Drops tasks that are queued but not yet started, then submits; a task already running still
     * finishes first. commandStopCamera uses it so pending restarts queued earlier cannot run
     * after the stop.
     */
    private Future<?> posterize(Callable<?> task)
    {
        clearTasks();
        return post(task);

    }

    private Future<?> post(Callable<?> task)
    {
        return mCameraExecutor.submit(task);
    }

    /**
     * Maps each supported name to its position in antibandingStringValues; a name not found leaves
     * 0 in its slot because new int arrays start zeroed. Example: one name at position 2 and one
     * unknown give [2, 0].
     */
    private void convertAntibandingListToArray(List<String> antibandingList)
    {
        if (antibandingList != null)
        {
            availableAntibanding = new int[antibandingList.size()];
            List<String> antibandingArray = Arrays.asList(antibandingStringValues);
            for (int i = 0; i < antibandingList.size(); i++)
            {
                int index = antibandingArray.indexOf(antibandingList.get(i));
                if (index != -1)
                {
                    availableAntibanding[i] = index;
                }
            }

        }
    }

    @Override
    public void prepareTextureView(TextureView view)
    {
        // Only records that a surface exists; the view itself is not stored.
        mIsSurfaceAcquired.set(true);
    }

    /**
     * The new mode is stored at once and applied by runPreview on the next start. A restart is
     * queued only during a non-idle conference, and only when the mode differs from the previous
     * one or the first request asks for torch. Example: previous null and a request for off stores
     * off with no restart; previous off and a request for torch restarts.
     */
    @Override
    public boolean commandSetFlashlightMode(boolean flashlightMode)
    {
        String flashMode = flashlightMode ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        String prevFlashMode = mCameraFlashlightMode.getAndSet(flashMode);
        boolean idle = App.getManagers().getAppLogic().getConferenceManager().isIdle();

        if (!idle)
        {
            boolean flashModeChanged = prevFlashMode != null && !prevFlashMode.equals(flashMode);
            boolean flachModeChangedTorch = flashlightMode && prevFlashMode == null;
            if (flashModeChanged || flachModeChangedTorch)
            {
                post(new Callable<Void>()
                {
                    @Override
                    public Void call()
                    {
                        stopCamera();
                        startCamera();
                        return null;
                    }
                });
            }
        }
        return true;
    }

    @Override
    public void setWaitForCameraStart(boolean isCameraStarted)
    {
        mWaitForCameraStart.set(isCameraStarted);
    }

    @Override
    public boolean isWaitForCameraStart()
    {
        return mWaitForCameraStart.get();
    }

    /**
     * Reads the stored turn angle for the running facing, the Camera1 preference for front and
     * Camera2 for back. The value 555 makes it return false without telling cameraDataHandler; any
     * other value is forwarded.
     */
    private boolean isBuiltInCameraTurnAngleHasBeenSpecifiedByUser()
    {
        boolean result = true;
        int turnAngle;
        if (mIsFrontCameraRunning.get())
        {
            turnAngle = getPreferencesManager().getSpecifiedBuiltInCamera1TurnAngle();
            if (turnAngle == 555)
            {
                result = false;
            }
        }
        else
        {
            turnAngle = getPreferencesManager().getSpecifiedBuiltInCamera2TurnAngle();
            if (turnAngle == 555)
            {
                result = false;
            }
        }
        if (result)
        {
            cameraDataHandler.onAngleHasBeenChangedByUser(turnAngle);
        }
        return result;
    }

    @Override
    public void onBuiltInCameraTurnAngleHasBeenChangedByUser()
    {
        isBuiltInCameraTurnAngleHasBeenSpecifiedByUser();
    }

    @Override
    public void onExternalCameraTurnAngleHasBeenChangedByUser()
    {

    }

    @Override
    public boolean isExternalCameraUsed()
    {
        return false;
    }

    /**
     * Created lazily on first use and kept for later calls.
     */
    private PreferencesManager getPreferencesManager()
    {
        if (mPreferencesManager == null)
        {
            mPreferencesManager = new PreferencesManager(App.getAppContext());
        }
        return mPreferencesManager;
    }

    private boolean isUseAntibandingFromSetting()
    {
        // Only the exact string "0" disables it; null or any other value counts as enabled.
        String antibandingParam = getPreferenceHolder().getAntibandingParam();
        return !"0".equals(antibandingParam);
    }

    /**
     * The buffer size follows the current preview parameters, which are INVALID until a size has
     * been selected.
     */
    void allocateBuff(Frame frame)
    {
        CameraPreviewParameters cp = mCameraPreviewParameters.get();
        frame.cameraData = cp.allocateCameraFrameBuffer();
    }

    public class CameraParametersHelper
    {
        private final String TAG = CameraParametersHelper.class.getSimpleName();
        private static final boolean PRINT_LOG = false;

        /**
         * Keeps the camera's order of supported sizes; null parameters give an empty list.
         */
        public List<VideoSize> getVideoSizeList(Camera.Parameters parameters)
        {
            List<VideoSize> result;
            if (null == parameters)
            {
                result = new ArrayList<VideoSize>();
            }
            else
            {
                List<Camera.Size> resolutionList = parameters.getSupportedPreviewSizes();
                result = new ArrayList<VideoSize>();
                for (int i = 0; i < resolutionList.size(); i++)
                {
                    Camera.Size s = resolutionList.get(i);
                    VideoSize size = new VideoSize(s.width, s.height);
                    result.add(size);
                }
            }
            return result;
        }
    }

    private boolean prepareCamera()
    {
        // A start is tried only when the stop raised no exception.
        boolean result = stopCamera();
        result = result && startCamera();
        return result;
    }

    @Override
    public boolean commandSwitchCamera()
    {
        // After the restart the captor states are sent whether or not the start succeeded; a
        // switch takes effect only if mCameraId was changed beforehand, for example by
        // updateCameraId.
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
        // Posted with posterize so pending queued commands are discarded before the stop.
        posterize(new Callable<Void>()
        {
            @SuppressWarnings("unused")
            @Override
            public Void call()
            {
                stopCamera();
                return null;
            }
        });
        return true;
    }

    private boolean startCamera()
    {
        if (isAlreadyStarted.get()){
            return false;
        }
        int cameraId = mCameraId.get();
        boolean result = false;
        try
        {
            // A null from open skips runPreview and leaves result false.
            mCamera.set(mCameraCommand.open(cameraId));
            if (mCamera.get() != null)
            {
                Camera.Parameters params = mCamera.get().getParameters();
                result = runPreview(params);
            }
            // Set even when no camera opened or preview failed, so a later start is refused until
            // stopCamera runs; an exception thrown while opening leaves it clear.
            isAlreadyStarted.set(true);
        }
        catch (Exception e)
        {
        }
        if (result && !m_captureParametersSent.get())
        {
            paramsSender.sendVideoCapturerStatesAsync();
            m_captureParametersSent.set(true);
        }
        // Runs even after a failed start, so cameraDataHandler still gets the user's angle for the
        // current facing.
        isBuiltInCameraTurnAngleHasBeenSpecifiedByUser();
        return result;
    }

    private boolean stopCamera()
    {
        Camera camera = mCamera.get();
        CameraError cameraErrorObj = null;
        if (camera != null)
        {
            // compareAndSet lets only one of two racing stops release a given Camera; the other
            // skips straight to resetting state.
            if (mCamera.compareAndSet(camera, null))
            {
                try
                {
                    // The error callback goes first so errors raised during teardown do not reach
                    // cameraDataHandler; preview stops before the buffered callback is cleared and
                    // the camera released.
                    camera.setErrorCallback(null);
                    camera.stopPreview();
                    camera.setPreviewCallbackWithBuffer(null);
                    camera.release();
                }
                catch (Exception e)
                {
                    cameraErrorObj = new CameraError("stopCapture");
                    cameraErrorObj.setExceptionStackTrace(CameraError.getExceptionStackTrace(e));
                }
            }
        }
        // State is reset whether or not a camera was open; the result is true unless teardown
        // threw.
        mCameraPreviewRun.set(false);
        cameraDataHandler.clearQueue();
        saveError(cameraErrorObj);
        isAlreadyStarted.set(false);
        return cameraErrorObj == null;
    }

    @Override
    public boolean commandPrepareCamera(Camera1APIPreviewHolder<?> holder)
    {
        mIsSurfaceAcquired.set(true);
        // Stored before preparing so runPreview finds the holder; preparation runs on the caller's
        // thread.
        surfaceHolder.set(holder);
        return commandPrepareCamera();
    }

    @Override
    public boolean commandChangeDefaultCamera()
    {
        mCameraId.set(getDefaultCameraId());
        return true;
    }

    /**
     * A card-board preference of "1" asks for a back camera, anything else for front. The loop
     * stops at the first match, e.g. back at 0 and front at 1 with front wanted gives 1. With no
     * match the last index is returned, and with no cameras -1.
     */
    public int getDefaultCameraId()
    {
        IPreferenceHolder preferenceHolder = getPreferenceHolder();
        int currentCamera = preferenceHolder.isUseCardBoard().equals("1") ? 1 : 0;
        int requestedFacing = currentCamera == 0 ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        int defaultCameraId = -1;
        int camerasCount = mCameraCommand.getCamerasCount();
        boolean cameraFound = false;
        int i = 0;
        while (i < camerasCount && !cameraFound)
        {
            int facing = mCameraCommand.getCameraFacing(i);
            cameraFound = facing == requestedFacing;
            defaultCameraId = i;
            i++;
        }
        return defaultCameraId;
    }

    private IPreferenceHolder getPreferenceHolder()
    {
        return App.getManagers().getData().getPreferenceHolder();
    }

    @Override
    public void clearCameraSettings()
    {
        newCaptureMode = -1;
        mIsSurfaceAcquired.set(false);
        cameraDataHandler.unregisterCallbacks();
    }

    @Override
    public boolean commandPrepareCamera()
    {
        // Runs synchronously on the caller's thread; its result is ignored and true is always
        // returned.
        prepareCamera();
        return true;
    }

    @Override
    public boolean isNeedCameraDataRotation()
    {
        return getPreferenceHolder().isUseCameraSetDisplayOrientation();
    }

    CameraPreviewCallback getCameraDataHandler()
    {
        return cameraDataHandler;
    }

    @Override
    public int getCameraId()
    {
        return mCameraId.get();
    }

    @Override
    public void onRunInBackground()
    {
        // Stops only when a camera is open.
        Camera camera = mCamera.get();
        if (camera == null)
        {
            return;
        }
        else
        {
            stopCamera();
        }
    }

    @Override
    public void changeVideoCaptureMode(int newPropsetIndex)
    {
        // Runs on the caller's thread. Stopping first clears isAlreadyStarted, so the start that
        // follows is not refused and picks the stored index.
        stopCamera();
        newCaptureMode = newPropsetIndex;
        if (ConfigurationHelper.isAndroidTvMode(App.getAppContext()))
        {
            EventBus.getDefault().post(new EventCaptureModeChanged());
        }
        startCamera();
    }

    @Override
    public boolean isIdle()
    {
        // Counts only a task that is running; queued tasks do not make it report busy.
        return mCameraExecutor.getActiveCount() == 0;
    }

    public void setCameraErrorsCheckCallback(OnCameraErrorsCheckFinished callback)
    {
        cameraErrorsCheckFinishedCallback.set(callback);
    }

    @Override
    public int getNumberOfCameras()
    {
        return mCameraCommand.getCamerasCount();
    }

    /**
     * Joins per-camera text with ", " and returns null when there are no cameras.
     */
    @Override
    public String getStringCamerasInfo()
    {
        StringBuilder builder = new StringBuilder();
        int numberOfCameras = getNumberOfCameras();

        if (numberOfCameras > 0)
        {
            for (int i = 0; i < numberOfCameras; i++)
            {
                String cameraParaheter = getInfo(i);
                if (cameraParaheter != null)
                {
                    builder.append(cameraParaheter);

                    if (i != numberOfCameras - 1)
                    {
                        builder.append(", ");
                    }
                }
            }
        }
        else
        {
            return null;
        }
        return builder.toString();
    }

    /**
     * Opens the current camera id, reads its parameters, releases it and leaves mCamera null. When
     * open throws, mCamera is left as it was and null is returned, as it is for a null camera or a
     * failure while reading.
     */
    public Camera.Parameters startStopCameraForParams()
    {
        int cameraId = getCameraId();
        try
        {
            mCamera.set(mCameraCommand.open(cameraId));
        }
        catch (Exception e)
        {
            return null;
        }

        if (mCamera.get() == null)
        {
            return null;
        }

        Camera.Parameters params;
        try
        {
            params = mCamera.get().getParameters();
            mCamera.get().release();
            mCamera.set(null);
        }
        catch (Exception e)
        {
            return null;
        }

        return params;
    }

    @Override
    public void initAvailableCameraParams()
    {
        Camera.Parameters params = startStopCameraForParams();

        // Unreadable parameters clear availableAntibanding.
        if (params == null)
        {
            availableAntibanding = null;
        }
        else
        {
            convertAntibandingListToArray(params.getSupportedAntibanding());
        }
    }

    @Override
    public int[] getCameraAntibandingParams()
    {
        // Opens and releases the camera on every call to refresh the list.
        initAvailableCameraParams();
        return availableAntibanding;
    }

    @Override
    public void updateCameraId()
    {
        // Only changes the id; the new camera is opened at the next start.
        int nextCameraId = getNextCameraId(mCameraId.get());
        mCameraId.set(nextCameraId);
    }
}
