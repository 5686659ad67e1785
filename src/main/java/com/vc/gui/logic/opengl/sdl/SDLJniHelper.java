/*
 * Holds the SurfaceView that native SDL code draws into and relays view lifecycle calls to the JNI
 * manager. The singleton's constructor registers this class with native code through
 * SDL_Native_Init, so that happens on the first getInstance call. setGlSurface stores the view,
 * and setSurfaceParams forwards size, format, dpi and rate only while a view is stored.
 * getNativeSurface hands out that view's Surface only while it is valid, and surfaceDestroyed
 * notifies native code and then drops the view.
 */
package com.vc.gui.logic.opengl.sdl;

import android.content.Context;
import android.util.Log;
import android.view.InputDevice;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.vc.app.App;
import com.vc.data.struct.SurfaceParams;
import com.vc.utils.log.TraceHelper;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

public class SDLJniHelper {
    private static final String TAG = "SDLJniHelper";

    /**
     * Read from the App config at class initialization, so that config must exist before this
     * class loads.
     */
    private static final boolean PRINT_LOG = App.getConfig().isDebug;

    /**
     * Surface view that SDL renders into. It is set via setGlSurface().
     */
    private static final AtomicReference<SurfaceView> mNativeWindowHolder = new AtomicReference<SurfaceView>();

    public static boolean mSeparateMouseAndTouch;


    private SDLJniHelper() {
        App.getManagers().getAppLogic().getJniManager().SDL_Native_Init(this.getClass());
    }

    public static Context getContext() {
        return App.getAppContext();
    }

    public static SDLJniHelper getInstance() {
        // HOLDER
        return SingletonHolder.HOLDER_INSTANCE;
    }

    /**
     * Returns null, with a trace, if no view is stored, the view has no holder, or its Surface is
     * null or invalid, so callers must check the result before drawing.
     */
    public static Surface getNativeSurface() {
        final SurfaceView nativeWindow = mNativeWindowHolder.get();
        if (nativeWindow == null) {
            TraceHelper.printTraceMethodName("nativeWindow = " + nativeWindow);
            return null;
        }

        final SurfaceHolder holder = nativeWindow.getHolder();
        if (holder == null) {
            TraceHelper.printTraceMethodName("surface holder = " + holder);
            return null;
        }

        final Surface result = holder.getSurface();
        if ((result == null) || (!result.isValid())) {
            TraceHelper.printTraceMethodName("no valid surface");
            return null;
        }

        if (PRINT_LOG) {
            TraceHelper.printTraceMethodName("surface  = " + result);
        }


        return result;
    }

    /**
     * Keeps devices whose source bits overlap the mask: ids 3, 5 and 7 with only 5 matching yield
     * [5]. Devices for which getDevice returns null are skipped, and the array is trimmed to the
     * number kept.
     */
    public static int[] inputGetInputDeviceIds(int sources) {
        int[] ids = InputDevice.getDeviceIds();
        int[] filtered = new int[ids.length];
        int used = 0;
        for (int i = 0; i < ids.length; ++i) {
            InputDevice device = InputDevice.getDevice(ids[i]);
            if ((device != null) && ((device.getSources() & sources) != 0)) {
                filtered[used++] = device.getId();
            }
        }
        return Arrays.copyOf(filtered, used);
    }


    /**
     * Sends a command to the SDL command handler
     */
    public static boolean sendMessage(int command, int param) {
        return SDLHelper.sendMessage(command, param);
    }

    public void SDLPause() {
        App.getManagers().getAppLogic().getJniManager().SDL_View_Pause();
    }

    public void SDLResume() {
        App.getManagers().getAppLogic().getJniManager().SDL_View_Resume();
    }

    public void clearGlSurface() {
        setGlSurface(null);
    }

    public void setGlSurface(SurfaceView surface) {
        mNativeWindowHolder.set(surface);
    }

    /**
     * Null params return early and log only under PRINT_LOG; a missing view is always logged.
     */
    public void setSurfaceParams(SurfaceParams params) {
        if (params == null) {
            if (PRINT_LOG) {
                Log.e(TAG, "Unknown params. No available surface for draw");
            }
            return;
        }

        final SurfaceView nativeWindow = mNativeWindowHolder.get();
        if (nativeWindow != null) {
            App.getManagers().getAppLogic().getJniManager().SDL_View_Update(params.width, params.height, params.format,
                                                                            params.dpi, params.rate);
        } else {
            Log.e(TAG, "Native window is null");
        }
    }

    /**
     * Afterwards getNativeSurface returns null until setGlSurface stores a new view.
     */
    public void surfaceDestroyed() {

        App.getManagers().getAppLogic().getJniManager().SDL_Native_SurfaceDestroyed();
        clearGlSurface();
    }


    private static class SingletonHolder {
        public static final SDLJniHelper HOLDER_INSTANCE = new SDLJniHelper();
    }
}
