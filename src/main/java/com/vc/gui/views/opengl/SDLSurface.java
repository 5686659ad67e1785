/*
 * A SurfaceView that connects Android surface, key, touch and accelerometer input to a native SDL
 * layer through the JNI manager taken from the app's managers. Surface callbacks pass the view and
 * a SurfaceParams (size, SDL pixel format, dpi and display refresh rate) to SDLHelper, and
 * surfaceDestroyed tells SDLHelper the surface is gone. Key and touch events are filtered and
 * forwarded as native calls, with touch coordinates scaled to the surface size; a weakly held
 * custom touch listener may consume touches first. onPause and onResume switch visibility, SDL
 * pause state and the accelerometer listener, guarded by mIsPaused so repeated calls have no
 * further effect.
 */
package com.vc.gui.views.opengl;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.vc.app.App;
import com.vc.data.struct.SurfaceParams;
import com.vc.gui.logic.opengl.sdl.SDLHelper;
import com.vc.gui.logic.opengl.sdl.SdlPixelFormat;
import com.vc.gui.logic.view.ViewHelper;
import com.vc.intent.EventSDLTouch;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.log.TraceHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * SDL Surface view
 */
public class SDLSurface extends SurfaceView implements SurfaceHolder.Callback2, View.OnKeyListener, View.OnTouchListener,
        SensorEventListener {

    private static final String TAG = SDLSurface.class.getSimpleName();
    private static final boolean PRINT_LOG = App.getConfig().isDebug;
    private static final boolean PRINT_TOUCH_LOG = false;

    /**
     * Static, so it is shared by every instance and reassigned by each constructor; surfaceChanged
     * reads its refresh rate, which therefore comes from the display of the most recently
     * constructed surface.
     */
    protected static Display mDisplay;

    private final ViewHelper mViewHelper = ViewHelper.getInstance();
    /**
     * Starts true so the first onResume resumes SDL and registers the accelerometer; the flag
     * keeps pause and resume from running twice in a row.
     */
    private boolean mIsPaused = true;
    private final SensorManager mSensorManager;
    /**
     * Held weakly so the surface does not keep the listener alive; once it is collected,
     * fireCustomOnTouchListener gets null and touches go to native code.
     */
    private WeakReference<OnTouchListener> mCustomOnTouchListenerRef;

    /**
     * Registers or unregisters this view for the default sensor of the given type, at
     * SENSOR_DELAY_NORMAL rate when enabling.
     */
    public void enableSensor(int sensortype, boolean enabled) {
        if (enabled) {
            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(sensortype),
                    SensorManager.SENSOR_DELAY_NORMAL, null);
        } else {
            mSensorManager.unregisterListener(this, mSensorManager.getDefaultSensor(sensortype));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Intentionally draws nothing
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (PRINT_LOG) {
            TraceHelper.printTraceMethodName(PRINT_LOG, "keyCode = " + keyCode + " event = " + event);
        }

        // Don't take the BACK/CALL/VOLUME keys
        if (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_CALL
                || keyCode == KeyEvent.KEYCODE_ENDCALL
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // Returning false leaves these keys unconsumed so other handlers, such as the
            // activity, still get back, call and volume presses.
            return false;
        }

        // Don't take some multimedia and system keys
        if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_ESCAPE
                || keyCode == KeyEvent.KEYCODE_BREAK
                || keyCode == KeyEvent.KEYCODE_MEDIA_CLOSE
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE
                || keyCode == KeyEvent.KEYCODE_PROG_RED
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                || keyCode == KeyEvent.KEYCODE_ZOOM_IN
                || keyCode == KeyEvent.KEYCODE_ZOOM_OUT) {
            return false;
        }

        // Only down and up are forwarded to native code; any other key action returns false and is
        // not consumed.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (PRINT_LOG) {
                Log.i(TAG, "key down: " + keyCode);
            }
            getJniManager().SDL_Native_KeyDown(keyCode);
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            if (PRINT_LOG) {
                Log.i(TAG, "key up: " + keyCode);
            }
            getJniManager().SDL_Native_KeyUp(keyCode);
            return true;
        }

        return false;
    }

    public void onPause() {
        setVisibility(View.INVISIBLE);

        // Repeated onPause calls only hide the view; the SDL pause and sensor shutdown happen once
        // per resume.
        if (!mIsPaused) {
            mIsPaused = true;

            // Clears the GL surface registered with SDLHelper, then pauses SDL, then stops
            // accelerometer updates so no accel calls reach native code while paused.
            SDLHelper.clearGlSurface();
            SDLHelper.SDLPause();

            enableSensor(Sensor.TYPE_ACCELEROMETER, false);
        }
    }

    public void onResume() {
        final boolean visible = (SDLSurface.this.getVisibility() == View.VISIBLE);
        if (!visible) {
            setVisibility(View.VISIBLE);
        }

        // Visibility is restored on every call, but SDL resume and sensor registration happen only
        // when coming from the paused state.
        if (mIsPaused) {
            mIsPaused = false;

            SDLHelper.SDLResume();

            enableSensor(Sensor.TYPE_ACCELEROMETER, true);
        } else {
            TraceHelper.printTraceMethodName(PRINT_LOG, "already resumed");
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Divides each axis by GRAVITY_EARTH so native code gets values in g: a device lying
            // flat reads about 9.81 on z, sent as about 1.0.
            getJniManager().SDL_Native_Accel(event.values[0] / SensorManager.GRAVITY_EARTH,
                    event.values[1] / SensorManager.GRAVITY_EARTH, event.values[2] / SensorManager.GRAVITY_EARTH);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Fire call to custom listener
        if (fireCustomOnTouchListener(v, event)) {
            // When the custom listener returns true, the event is consumed here and nothing is
            // sent to native code.
            return true;
        }

        final int touchDevId = event.getDeviceId();
        final int pointerCount = event.getPointerCount();

        final int actionIndex = event.getActionIndex();
        // The masked action drops the pointer index bits, so ACTION_POINTER_DOWN and
        // ACTION_POINTER_UP compare directly; actionIndex says which pointer changed.
        final int action = event.getActionMasked();

        int pointerFingerId;
        float x;
        float y;
        int surfaceWidth = getWidth();
        int surfaceHeight = getHeight();

        if (PRINT_TOUCH_LOG) {
            Log.v(TAG, "Touch event: touchDevId=" + touchDevId + ", actionIndex=" + actionIndex + ", action=" + action + ", x=" + event.getX(actionIndex) + ", y=" + event.getY(actionIndex) + ", pressure=" + event.getPressure(actionIndex) + ", surfaceWidth=" + surfaceWidth + ", surfaceHeight=" + surfaceHeight);
        }

        // Before layout the size can be 0; float division would then give Infinity or NaN, so 1 is
        // used and raw pixel coordinates are sent instead.
        if (surfaceWidth == 0) {
            surfaceWidth = 1;
        }

        if (surfaceHeight == 0) {
            surfaceHeight = 1;
        }

        // A multi-pointer MOVE carries every pointer's new position in one event, so each pointer
        // is reported; other actions report only the pointer at actionIndex. Coordinates are
        // fractions of the surface: x = 540 on a 1080-wide surface sends 0.5.
        if (action == MotionEvent.ACTION_MOVE && pointerCount > 1) {
            // Report every pointer of a multi-touch move
            for (int i = 0; i < pointerCount; i++) {
                pointerFingerId = event.getPointerId(i);
                x = event.getX(i) / surfaceWidth;
                y = event.getY(i) / surfaceHeight;
                float p = event.getPressure(i);

                if (PRINT_TOUCH_LOG) {
                    Log.v(TAG, "Touch event: ACTION_MOVE -> pointerFingerId=" + pointerFingerId + ", x=" + x + ", y=" + y + ", pressure=" + p + ", surfaceWidth=" + surfaceWidth + ", surfaceHeight=" + surfaceHeight);
                }

                getJniManager().SDL_Native_Touch(touchDevId, pointerFingerId, action, x, y, p);
            }
        } else {
            pointerFingerId = event.getPointerId(actionIndex);
            x = event.getX(actionIndex) / surfaceWidth;
            y = event.getY(actionIndex) / surfaceHeight;
            float p = event.getPressure(actionIndex);

            if (PRINT_TOUCH_LOG) {
                Log.v(TAG, "Touch event: Other ACTION -> pointerFingerId=" + pointerFingerId + ", x=" + x + ", y=" + y + ", pressure=" + p + ", surfaceWidth=" + surfaceWidth + ", surfaceHeight=" + surfaceHeight);
            }

            getJniManager().SDL_Native_Touch(touchDevId, pointerFingerId, action, x, y, p);
        }

        // Notify that the touch has ended
        if (action == MotionEvent.ACTION_UP) {
            EventBus.getDefault().post(new EventSDLTouch());
        }

        // Every touch not taken by the custom listener is consumed.
        return true;
    }

    public void setCustomOnTouchListener(OnTouchListener inOnTouchListener) {
        // Replaces any earlier listener; passing null wraps null and so disables the custom
        // listener.
        mCustomOnTouchListenerRef = new WeakReference<>(inOnTouchListener);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int requestedFormat, int width, int height) {
        if (PRINT_LOG) {
            TraceHelper.printTraceMethodName("size:" + width + "x" + height);
        }

        // Converts the Android format code to the SDL one; mDisplay is set in the constructor,
        // which runs before any surface callback.
        int sdlFormat = SdlPixelFormat.getSdlPixelFormat(requestedFormat);
        SurfaceParams surfaceParams = new SurfaceParams(width, height, sdlFormat, mViewHelper.getDpi(this),
                mDisplay.getRefreshRate());

        // The view is registered with SDLHelper first, then the new parameters are passed in.
        SDLHelper.setGlSurface(this);
        SDLHelper.setSurfaceParams(surfaceParams);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        TraceHelper.printTraceMethodName(PRINT_LOG);

        // Lets SDLHelper release its hold on the surface that is going away.
        SDLHelper.surfaceDestroyed();
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
    }

    public SDLSurface(Context context) {
        super(context);

        // Registers this view for its own surface lifecycle callbacks; without it surfaceChanged
        // and surfaceDestroyed never reach SDLHelper.
        getHolder().addCallback(this);

        // In TV mode the view never takes focus; elsewhere it takes focus so onKey receives key
        // events.
        if (ConfigurationHelper.isAndroidTvMode(App.getAppContext())) {
            setFocusable(false);
            setFocusableInTouchMode(false);
        } else {
            setFocusable(true);
            setFocusableInTouchMode(true);
            requestFocus();
        }
        setOnKeyListener(this);
        setOnTouchListener(this);

        setDrawingCacheEnabled(false);

        // Get a handle to the sensor service
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    // Fire call to custom listener
    private boolean fireCustomOnTouchListener(View v, MotionEvent event) {
        OnTouchListener touchListener = null;

        if (mCustomOnTouchListenerRef != null) {
            touchListener = mCustomOnTouchListenerRef.get();
        }

        if (touchListener != null) {
            return touchListener.onTouch(v, event);
        }

        return false;
    }

    private JniMethodConvention getJniManager() {
        // Looked up through the app's managers on every call rather than cached in the view.
        return App.getManagers().getAppLogic().getJniManager();
    }
}
