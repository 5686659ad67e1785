/*
 * A ViewGroup that holds one SurfaceView for the camera preview and lays it out at the aspect
 * ratio of the camera image. The SurfaceHolder callbacks drive the preview holder in order.
 * surfaceCreated clears the holder's texture and turns on the orientation listener. surfaceChanged
 * stores the holder with the last known preview size and asks the video manager to acquire
 * capture. surfaceDestroyed turns off the listener and clears the texture. onLayout reads the
 * preview size again on each pass, saves it in a static field shared by all instances, and
 * acquires capture again when the holder accepts a new size.
 */
package com.vc.gui.views;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.vc.app.App;
import com.vc.data.enums.CameraPreviewState;
import com.vc.data.struct.Triple;
import com.vc.hwlib.sensors.ActivityOrientationListener;
import com.vc.hwlib.video.Camera1APIPreviewHolder;
import com.vc.hwlib.video.VideoSize;
import com.vc.interfaces.IVideoManager;
import com.vc.utils.SimpleMath;

import java.util.concurrent.atomic.AtomicReference;

public class CameraView9 extends ViewGroup implements SurfaceHolder.Callback, ActivityOrientationListener.OnScreenOrientationListener, View.OnTouchListener
{

    /** Log tag. */
    private static final String TAG = CameraView9.class.getSimpleName();

    /** Print log. */
    private static final boolean PRINT_LOG = false;

    /** Print touch event log. */
    private static final boolean PRINT_TOUCH_LOG = false;

    /** Default preview size ratio height. */
    private static final int DEFAULT_HEIGHT_PREVIEW_RATIO = 3,

    /** Default preview size ratio width. */
    DEFAULT_WIDTH_PREVIEW_RATIO = 4;

    /** Current camera preview size. */
    private static final AtomicReference<VideoSize> mPreviewSize = new AtomicReference<VideoSize>(VideoSize.INVALID_SIZE);

    /** Camera preview holder. */
    private final Camera1APIPreviewHolder<SurfaceHolder> previewHolder = new Camera1APIPreviewHolder<SurfaceHolder>();

    /** Surface view for camera preview. */
    private final SurfaceView mSurfaceView = new SurfaceView(getContext());

    /** Screen orientation listener. */
    private final ActivityOrientationListener mOrientationEventListener;


    /** Creates the camera view. */
    public CameraView9(Context context)
    {
        super(context);
        // Each constructor adds the surface view and registers the callback first, then assigns
        // the final orientation listener field, which every constructor must set.
        setupSurfaceView();
        mOrientationEventListener = new ActivityOrientationListener(getContext());
        mOrientationEventListener.setListener(this);
    }

    /** Creates the camera view. */
    public CameraView9(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setupSurfaceView();
        mOrientationEventListener = new ActivityOrientationListener(getContext());
        mOrientationEventListener.setListener(this);
    }

    /** Creates the camera view. */
    public CameraView9(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setupSurfaceView();
        mOrientationEventListener = new ActivityOrientationListener(getContext());
        mOrientationEventListener.setListener(this);
    }

    /** Stores the current preview size and returns its ratio reduced by the greatest common divisor. */
    private VideoSize getPreviewRatio()
    {
        VideoSize videoSize = getVideo().getCameraPreviewParameters().cameraImageSize;
        // Saving the size here means every layout pass refreshes the value that surfaceChanged and
        // the size check at the end of onLayout later read from mPreviewSize.
        mPreviewSize.set(videoSize);

        /** Greatest common divisor. */
        int gcd = SimpleMath.gcd(videoSize.width, videoSize.height);

        if (PRINT_LOG || App.getConfig().isPrintCameraViewStates)
        {
            Log.i(TAG, "getPreviewRatio."
                            + " width = " + videoSize.width
                            + " height = " + videoSize.height
                            + " gcd = " + gcd);
        }

        // Dividing both sides by their greatest common divisor gives the smallest ratio, e.g.
        // 640x480 has a gcd of 160 and yields 4x3.
        return new VideoSize(videoSize.width / gcd, videoSize.height / gcd);
    }

    /** Returns the video manager. */
    private IVideoManager getVideo()
    {
        return App.getManagers().getHardware().getVideo();
    }

    /** Returns true if the screen is in portrait orientation. */
    private boolean isPortraitScreen()
    {
        Resources res = App.getAppContext().getResources();
        Configuration config = res.getConfiguration();
        return config.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /** Setup surface view. */
    private void setupSurfaceView()
    {
        addView(mSurfaceView);
        SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
        // The push-buffers type is set only on API 10 and lower; later platforms set the surface
        // type on their own.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
        // Registering this view as the callback is what makes the surfaceCreated, surfaceChanged
        // and surfaceDestroyed methods below run.
        surfaceHolder.addCallback(this);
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
            int width = r - l,
                    height = b - t,

            /** Width and height of the preview on screen. */
            previewWidth = width, previewHeight = height;

            // An empty side is counted as one pixel, so the layout math below always works with at
            // least one pixel on each side.
            if (width == 0)
            {
                width = 1;
            }
            if (height == 0)
            {
                height = 1;
            }
            /** Minimum dimension. */
            int minDimension = Math.min(width, height);

            VideoSize previewRatio = getPreviewRatio();
            int videoWidth, videoHeight;

            // If the camera reports an invalid size, the preview falls back to a 4:3 ratio.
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

            final CameraPreviewState cameraPreviewState = App.getManagers().getAppLogic().getConferenceManager().getCameraPreviewState();
            int factor = 0;

            // factor is an integer scale applied to the reduced ratio. Example: full screen in
            // portrait with a height of 1280 and a 4:3 ratio gives 1280 / 4 = 320. In the default
            // case, a 480x800 view gives 480 / 4 = 120.
            switch (cameraPreviewState)
            {
                /**If the cameras picture is fullscreened, so the picture should be trimmed along
                 * its longer side, to fill the screen.*/
                case FULL_SCREEN:
                case TOP_BACK:
                case TOP_FRONT:
                    factor = isPortraitScreen ? (height / videoWidth) : (width / videoWidth);
                    break;

                default:
                    factor = minDimension / videoWidth;
                    break;
            }

            // A factor of 0 happens when the side is shorter than the ratio width, e.g. 3 / 4. It
            // is raised to 1 so the preview is never zero-sized and the divisions below never
            // divide by zero.
            factor = factor == 0 ? 1 : factor;

            // In portrait the ratio sides are swapped, so with factor 320 a 4:3 ratio becomes a
            // 960 wide by 1280 tall preview.
            if (isPortraitScreen)
            {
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
                case FULL_SCREEN:
                case TOP_BACK:
                case TOP_FRONT:
                {
                    final int offset;
                    // The aspect ratios are compared by cross-multiplying, which avoids floating
                    // point. Example: a 720x1280 view with a 960x1280 preview gives 921600 <
                    // 1228800, so offset is 960 and the child spans -120 to 840. It fills the
                    // height and is cropped equally on both sides.
                    if (width * previewHeight < height * previewWidth)
                    {
                        offset = previewWidth * height / previewHeight;
                        child.layout((width - offset) / 2, 0, (width + offset) / 2, height);
                    }
                    else
                    {
                        // Otherwise the view is relatively wider, so the child fills the width and
                        // its height is cropped equally above and below.
                        offset = previewHeight * width / previewWidth;
                        child.layout(0, (height - offset) / 2, width, (height + offset) / 2);
                    }
                    break;
                }
                // The child keeps the scaled preview size instead of filling the view. A 480x800
                // portrait view with factor 120 gives a 360x480 child from top 320 to bottom 800.
                default:
                {
                    // Preview is placed in the bottom left corner
                    child.layout(0, height - previewHeight, previewWidth, height);
                    break;
                }
            }
        }

        // This check runs even when the view has no child. Capture is acquired only when
        // updateSize returns true for the size saved by getPreviewRatio.
        if (previewHolder.updateSize(mPreviewSize.get()))
        {
            getVideo().hardwareCameraCaptureAcquire(previewHolder);
        }
    }

    /** Measure view and its content to determine the measured width and the measured height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (App.getConfig().isPrintCameraViewStates)
        {
            Log.e(TAG, "onMeasure. widthMeasureSpec = " + widthMeasureSpec + " heightMeasureSpec = " + heightMeasureSpec);
        }

        // No children are measured here; the surface view gets its bounds only from child.layout
        // in onLayout.
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }


    @Override
    public void onScreenOrientationChanged(int newOrientation)
    {
        // Every orientation change acquires capture again with the same preview holder, even after
        // surfaceDestroyed has set its texture to null.
        getVideo().hardwareCameraCaptureAcquire(previewHolder);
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

        // Returning false lets the event go on to the view's own onTouchEvent.
        return false;
    }

    /** Touch events are not handled by this view. */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Since onTouch also returns false, neither path consumes a touch, so it goes on to the
        // parent.
        return false;
    }

    @Override
    public void onUpheaval()
    {
    }

    /** Called when the surface format or size has changed; allows the camera preview. */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // The layout pass runs later, not inside this call, so the holder below is given the
        // preview size saved by the previous onLayout.
        requestLayout();
        if (holder != null)
        {
            // The holder is packed with the current preview size and this view, the same triple
            // shape the SurfaceTexture variant uses.
            previewHolder.setTexture(Triple.create(holder, mPreviewSize.get(), this));
            if (App.getConfig().isPrintCameraViewStates)
            {
                Log.e(TAG, "surfaceChanged."
                        + " Allow start camera preview. view = " + this
                        + " surface holder = " + holder);
            }
            // Capture is acquired on every surfaceChanged with a non-null holder; this is the only
            // callback that supplies a surface to the preview holder.
            getVideo().hardwareCameraCaptureAcquire(previewHolder);
        }
        else
        {
            if (App.getConfig().isPrintCameraViewStates)
            {
                Log.e(TAG, "surfaceChanged."
                        + " Forbid start camera preview. view = " + this
                        + " surface holder = " + holder);
            }
        }
    }

    /** Called when surface first time created. */
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        // The texture is cleared on creation, so the preview cannot start until surfaceChanged
        // supplies the holder along with a size.
        previewHolder.setTexture(null);
        if (App.getConfig().isPrintCameraViewStates)
        {
            Log.e(TAG, "surfaceCreated."
                    + " Forbid start camera preview(tc_wait for surfaceChanged). view = " + this
                    + " surface holder = " + holder);
        }
        // The orientation listener runs only while a surface exists; surfaceDestroyed turns it off
        // again.
        mOrientationEventListener.enable();
    }

    /** Called when surface is being destroyed. */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        if (App.getConfig().isPrintCameraViewStates)
        {
            Log.e(TAG, "surfaceDestroyed."
                    + " Forbid start camera preview. view = " + this
                    + " surface holder = " + holder);
        }
        mOrientationEventListener.disable();
        // Clearing the texture means later calls to acquire capture, such as from an orientation
        // change, get no destroyed surface.
        previewHolder.setTexture(null);
    }
}
