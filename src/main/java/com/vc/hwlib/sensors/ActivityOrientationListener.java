/*
 * Each time the orientation sensor reports, compares the display rotation with the last one seen
 * and calls the listener only if the rotation has actually changed. The sensor fires often, so
 * most callbacks return early without doing anything.
 */
package com.vc.hwlib.sensors;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Watches the device orientation and reports when the display rotation changes. A turn by 180
 * degrees (which does not recreate an activity) is also reported as an upheaval.
 */
public class ActivityOrientationListener extends OrientationEventListener {

    public interface OnScreenOrientationListener {
        /**
         * @param newOrientation the new display rotation, one of Surface.ROTATION_*
         */
        void onScreenOrientationChanged(int newOrientation);

        void onUpheaval();
    }

    private final WindowManager mWindowManager;
    private OnScreenOrientationListener mListener;
    private int mLastRotation = -1;

    public ActivityOrientationListener(Context context) {
        super(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void setListener(OnScreenOrientationListener listener) {
        mListener = listener;
    }

    @Override
    public void enable() {
        // Reading the rotation before sensing starts makes the first callback compare against the
        // current display instead of against -1.
        mLastRotation = getDisplayRotation();
        super.enable();
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // ORIENTATION_UNKNOWN arrives when the device lies roughly flat, and such readings are
        // skipped.
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        final int rotation = getDisplayRotation();
        if (rotation == mLastRotation) {
            return;
        }
        final int previous = mLastRotation;
        mLastRotation = rotation;

        // Read once, so both calls go to the same listener even if setListener runs in between.
        final OnScreenOrientationListener listener = mListener;
        if (listener != null) {
            listener.onScreenOrientationChanged(rotation);
            // Surface.ROTATION_* steps are 90 degrees, so a difference of 2 is a half turn.
            if (previous >= 0 && Math.abs(rotation - previous) == 2) {
                listener.onUpheaval();
            }
        }
    }

    private int getDisplayRotation() {
        // Without a window manager the rotation always reads as ROTATION_0, so no change is ever
        // reported.
        return mWindowManager != null ? mWindowManager.getDefaultDisplay().getRotation() : Surface.ROTATION_0;
    }
}
