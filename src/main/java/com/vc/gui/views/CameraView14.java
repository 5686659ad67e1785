package com.vc.gui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.vc.app.App;
import com.vc.data.enums.CameraPreviewState;
import com.vc.data.struct.Triple;
import com.vc.gui.activities.Call;
import com.vc.hwlib.DeviceInfo;
import com.vc.hwlib.sensors.ActivityOrientationListener;
import com.vc.hwlib.video.Camera1APIPreviewHolder;
import com.vc.hwlib.video.CameraAPI2Manager;
import com.vc.hwlib.video.VideoSize;
import com.vc.interfaces.IConferenceManager;
import com.vc.interfaces.IVideoManager;
import com.vc.model.DeviceModel;
import com.vc.utils.SimpleMath;

import java.util.concurrent.atomic.AtomicReference;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class CameraView14 extends ViewGroup implements TextureView.SurfaceTextureListener, ActivityOrientationListener.OnScreenOrientationListener, View.OnTouchListener
{

    /** Log tag. */
    private static final String TAG = CameraView14.class.getSimpleName();

    /** Print log. */
    private static final boolean PRINT_LOG = false;

    /** Print touch event log. */
    private static final boolean PRINT_TOUCH_LOG = false;

    /** Default camera preview ratio height. */
    private static final int DEFAULT_HEIGHT_PREVIEW_RATIO = 3,

    /** Default camera preview ratio width. */
    DEFAULT_WIDTH_PREVIEW_RATIO = 4;

    /** Current camera preview size. */
    private static final AtomicReference<VideoSize> mPreviewSize = new AtomicReference<VideoSize>(VideoSize.INVALID_SIZE);

    /** Camera preview holder. */
    private final Camera1APIPreviewHolder<SurfaceTexture> previewHolder = new Camera1APIPreviewHolder<SurfaceTexture>();

    /** Texture view for camera preview. */
    private TextureView textureView = new TextureView(getContext());

    /** Flag shows that camera preview holder init. */
    private boolean isPreviewHolderInited;

    /** Screen orientation listener. */
    private final ActivityOrientationListener mOrientationEventListener;


    /** Creates the camera view. */
    public CameraView14(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        addView(textureView);
        textureView.setSurfaceTextureListener(this);
        mOrientationEventListener = new ActivityOrientationListener(getContext());
        mOrientationEventListener.setListener(this);
    }

    /** Creates the camera view. */
    public CameraView14(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        addView(textureView);
        textureView.setSurfaceTextureListener(this);
        mOrientationEventListener = new ActivityOrientationListener(getContext());
        mOrientationEventListener.setListener(this);
    }

    /** Creates the camera view. */
    public CameraView14(Context context)
    {
        super(context);
        addView(textureView);
        textureView.setSurfaceTextureListener(this);
        mOrientationEventListener = new ActivityOrientationListener(getContext());
        mOrientationEventListener.setListener(this);
    }

    /** Starts the camera capture if the holder has a texture and the camera waits for start. */
    private void acquireCameraIfNeed(Camera1APIPreviewHolder<SurfaceTexture> holder)
    {
        // Capture starts only when a texture is present and the video manager is waiting to start
        // the camera. This avoids restarting a camera that is already running.
        if (holder != null && holder.getPreviewTexture() != null && getVideo().isWaitForCameraStart())
        {
            getVideo().hardwareCameraCaptureAcquire(holder);
        }
    }

    /** Sets the view visibility with delay. */
    private void changeVisibility(int visibility)
    {
        // A new Handler binds to the calling thread's looper, so this must be called from a looper
        // thread such as the UI thread.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                setVisibility(visibility);
            }
        }, 1700);
    }

    /** Stores the current preview size and returns its ratio reduced by the greatest common divisor. */
    private VideoSize getPreviewRatio()
    {
        VideoSize size;
        // Camera API 2 reports its size through its own manager. It is used only on API 22 or
        // later, and only when selected as version 2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 && getVideo().getCameraApiVersion(false) == 2)
        {
            size = CameraAPI2Manager.getInstance().getVideoSize();
        }
        else
        {
            size = getVideo().getCameraPreviewParameters().cameraImageSize;
        }
        // The size is stored statically so texture and holder updates can read it outside layout.
        mPreviewSize.set(size);

        // Dividing by the GCD reduces the size to its smallest ratio. Example: 640x480 gives 160,
        // so the ratio is 4:3.
        int gcd = SimpleMath.gcd(size.width, size.height);

        return new VideoSize(size.width / gcd, size.height / gcd);
    }

    /** Returns the video manager. */
    private IVideoManager getVideo()
    {
        return App.getManagers().getHardware().getVideo();
    }

    /** Return conference manager instance. */
    public IConferenceManager getConferenceManager()
    {
        return App.getManagers().getAppLogic().getConferenceManager();
    }

    /** Returns true if the screen is in portrait orientation. */
    private boolean isPortraitScreen()
    {
        return App.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /** Returns true for devices on which the self view is hidden for a while on size change. */
    private boolean isSelfviewSwitchingWithDelay()
    {
        DeviceModel delayedSwitchModel = new DeviceModel("WEXLER", "WEXLER-TAB-7T");
        DeviceModel currentModel = new DeviceModel(DeviceInfo.getDeviceManufacturer(),
                DeviceInfo.getDeviceModel());
        return currentModel.equals(delayedSwitchModel);
    }

    /** Updates the camera display orientation. */
    private void updateCameraDisplayOrientation()
    {
        try
        {
            getVideo().getCameraManager().commandUpdateDisplayOrientation();
        }
        catch (NullPointerException e)
        {
            e.printStackTrace();
        }
    }

    /** Returns the texture view for camera preview. */
    public TextureView getTextureView()
    {
        return textureView;
    }

    /** Inits the camera preview holder with a new surface texture once. */
    public void initPreviewHolder()
    {
        // The flag makes sure only one placeholder texture is ever created, even if this method is
        // called again.
        if (!isPreviewHolderInited)
        {
            isPreviewHolderInited = true;
            // A texture with name 0 stands in for the real one until the TextureView supplies its
            // own.
            previewHolder.setTexture(Triple.create(new SurfaceTexture(0), mPreviewSize.get(), this));
        }
    }

    /** Change this size and location. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        if (App.getConfig().isPrintCameraViewStates)
        {
            Log.e(TAG, "onLayout. changed = " + changed + " l = " + l + " t = " + t + " r = " + r + " b = " + b);
        }

        if (getChildCount() > 0)
        {
            final View child = getChildAt(0);
            boolean isPortraitScreen = isPortraitScreen();
            int width = r - l;
            int height = b - t;

            int previewWidth = width;
            int previewHeight = height;

            // Zero sizes are raised to 1 so the ratio maths below never produces a zero-sized
            // child from a collapsed view.
            if (width == 0)
            {
                width = 1;
            }
            if (height == 0)
            {
                height = 1;
            }

            // The shorter view side, used to fit the preview in the windowed states.
            int minDimension = Math.min(width, height);

            VideoSize previewRatio = getPreviewRatio();
            int videoWidth;
            int videoHeight;

            // If the camera has no valid size yet, the preview falls back to 4:3.
            if (previewRatio.isValidSize())
            {
                videoWidth = previewRatio.width;
                videoHeight = previewRatio.height;
            }
            else
            {
                videoWidth = DEFAULT_WIDTH_PREVIEW_RATIO;
                videoHeight = DEFAULT_HEIGHT_PREVIEW_RATIO;
            }

            final CameraPreviewState cameraPreviewState = getConferenceManager().getCameraPreviewState();
            int factor = 0;

            switch (cameraPreviewState)
            {
                /**If the cameras picture is fullscreened,
                 * so the picture should be trimmed along its longer side,
                 * to fill the screen.*/
                case TOP_BACK:
                case TOP_FRONT:
                case FULL_SCREEN:
                    // Full-screen states scale the ratio so its longer side (videoWidth) matches
                    // the screen's longer side; the child is then cropped, not letterboxed.
                    // Example: 1280x720 reduces to 16:9, and a 1080-high portrait screen gives
                    // 1080 / 16 = 67.
                    factor = isPortraitScreen ? (height / videoWidth) : (width / videoWidth);
                    break;
                default:
                    // Windowed states fit the longer ratio side into the shorter view side.
                    // Example: a 300x200 view with 4:3 gives 200 / 4 = 50, so the preview is
                    // 200x150 in landscape.
                    factor = minDimension / videoWidth;
                    break;
            }

            // Integer division gives 0 when the view is smaller than the ratio, for example a
            // 2-pixel view with a 4:3 ratio. A factor of 1 keeps previewWidth and previewHeight
            // non-zero, because the layout below divides by them.
            factor = factor == 0 ? 1 : factor;

            if (isPortraitScreen)
            {
                // In portrait the camera image is rotated, so width and height of the ratio swap
                // places.
                previewWidth = videoHeight * factor;
                previewHeight = videoWidth * factor;
            }
            else
            {
                previewWidth = videoWidth * factor;
                previewHeight = videoHeight * factor;
            }

            if (App.getConfig().isPrintCameraViewStates)
            {
                Log.e(TAG, "onLayout. width = " + width + " height = " + height
                        + " previewWidth = " + previewWidth + " previewHeight = " + previewHeight);
            }

            switch (cameraPreviewState)
            {
                case TOP_BACK:
                case TOP_FRONT:
                case FULL_SCREEN:
                {
                    final int offset;
                    // This compares the view aspect with the preview aspect by cross-multiplying,
                    // which needs no floating point. Whichever side is relatively longer fills the
                    // view and the other is centred.
                    if (width * previewHeight < height * previewWidth)
                    {
                        // The view is narrower than the preview, so the child takes the full
                        // height and a proportional, wider width, centred and cropped. Example: a
                        // 500x1000 view with a 4:3 preview gives 1000 * 4 / 3 = 1333.
                        offset = (height * previewWidth / previewHeight);
                        child.layout((width - offset) / 2, 0, (width + offset) / 2, height);
                    }
                    else
                    {
                        offset = (width * previewHeight / previewWidth);
                        child.layout(0, (height - offset) / 2, width, (height + offset) / 2);
                    }
                }
                break;

                default:
                {
                    // This reads the activity's stored orientation, not the configuration used for
                    // isPortraitScreen. If the value is neither portrait nor landscape, the child
                    // keeps its previous layout.
                    int orientation = Call.mOrientation;
                    if (orientation == Configuration.ORIENTATION_PORTRAIT)
                    {
                        // The child keeps the full width and gets the height that keeps the
                        // preview aspect, centred vertically. It may be taller than the view and
                        // then be clipped.
                        final int childHeightOnScreen = previewHeight * width / previewWidth;
                        child.layout(0, (height - childHeightOnScreen) / 2, width,
                                (height + childHeightOnScreen) / 2);
                    }
                    else
                    {
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                        {
                            final int childWidthOnScreen = previewWidth * height / previewHeight;
                            child.layout((width - childWidthOnScreen) / 2, 0,
                                    (width + childWidthOnScreen) / 2, height);
                        }
                    }
                }
                break;
            }
        }

        // Capture is re-acquired only when the holder reports a changed preview size and a
        // conference is active. This runs even when there is no child.
        if (previewHolder.updateSize(mPreviewSize.get()) && !getConferenceManager().isIdle())
        {
            getVideo().hardwareCameraCaptureAcquire(previewHolder);
        }

        invalidate();
    }


    /** Measure view and its content to determine the measured width and the measured height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (App.getConfig().isPrintCameraViewStates)
        {
            Log.e(TAG, "onMeasure. widthMeasureSpec = "
                            + widthMeasureSpec
                            + " heightMeasureSpec = "
                            + heightMeasureSpec);
        }

        setMeasuredDimension(
                resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /**  Screen orientation changed. */
    @Override
    public void onScreenOrientationChanged(int newOrientation)
    {
        updateCameraDisplayOrientation();
    }

    /** Stores the available surface texture and starts the camera if it waits for start. */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height)
    {
        if (PRINT_LOG || App.getConfig().isPrintCameraViewStates)
        {
            Log.e(TAG, "onSurfaceTextureAvailable."
                            + " Allow start camera preview. view = " + this
                            + " surface texture = " + surfaceTexture
                            + getVideo().isWaitForCameraStart() + " " + getVideo());
        }

        // The holder gets the live texture together with the last known preview size, and this
        // view as the owner.
        previewHolder.setTexture(Triple.create(surfaceTexture, mPreviewSize.get(), this));
        acquireCameraIfNeed(previewHolder);
        mOrientationEventListener.enable();
    }

    /** Forbids the camera preview and releases the surface texture. */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture)
    {
        if (PRINT_LOG || App.getConfig().isPrintCameraViewStates)
        {
            Log.e(TAG, "onSurfaceTextureDestroyed."
                            + " Forbid start camera preview. view = " + this
                            + " surface texture = " + surfaceTexture);
        }

        // Listening stops before the texture is released, so no orientation update reaches a
        // released texture.
        mOrientationEventListener.disable();
        previewHolder.setTexture(null);

        // Returning true tells TextureView that this view has released the texture itself, so it
        // must not be used afterwards.
        surfaceTexture.release();

        return true;
    }

    /** Relayouts the view and updates the camera display orientation. */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height)
    {
        if (PRINT_LOG || App.getConfig().isPrintCameraViewStates)
        {
            Log.e(TAG, "onSurfaceTextureSizeChanged. view = " + this + " surface texture = " + surfaceTexture);
        }

        // On the listed device the view is hidden and shown again after the delay when the texture
        // size changes.
        if (isSelfviewSwitchingWithDelay())
        {
            setVisibility(GONE);
            changeVisibility(View.VISIBLE);
        }

        requestLayout();
        updateCameraDisplayOrientation();
    }
    /** Stores the updated surface texture and starts the camera if it waits for start. */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture)
    {
        if (PRINT_LOG || App.getConfig().isPrintCameraViewStates)
        {
            Log.e(TAG, "onSurfaceTextureUpdated."
                            + " Allow start camera preview. view = " + this
                            + " surface texture = " + surfaceTexture);
        }

        // This runs every frame, so the holder is refreshed and the start check is repeated each
        // time.
        previewHolder.setTexture(Triple.create(surfaceTexture, mPreviewSize.get(), this));
        acquireCameraIfNeed(previewHolder);
    }

    /** Reads the touch event data; the event is not consumed. */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        /** Device id */
        int deviceId = motionEvent.getDeviceId();
        /** Pointer count */
        int pointerCount = motionEvent.getPointerCount();
        /** Current action index */
        int actionIndex = motionEvent.getActionIndex();
        /** Current masked action */
        int actionMasked = motionEvent.getActionMasked();
        /** View width size */
        int viewWidth = getWidth();
        /** View height size */
        int viewHeight = getHeight();

        // Multi-pointer moves are read for every pointer, other actions only for the acting
        // pointer. Nothing is consumed.
        if (actionMasked == MotionEvent.ACTION_MOVE && pointerCount > 1)
        {
            for (int i = 0; i < pointerCount; i++)
            {
                int pointerId = motionEvent.getPointerId(i);
                float x = motionEvent.getX(i);
                float y = motionEvent.getY(i);
                float pressure = motionEvent.getPressure(i);
            }
        }
        else
        {
            int pointerId = motionEvent.getPointerId(actionIndex);
            float x = motionEvent.getX(actionIndex);
            float y = motionEvent.getY(actionIndex);
            float pressure = motionEvent.getPressure(actionIndex);
        }

        return false;
    }

    /** Touch events are not handled by this view. */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return false;
    }

    @Override
    public void onUpheaval()
    {
    }
}
