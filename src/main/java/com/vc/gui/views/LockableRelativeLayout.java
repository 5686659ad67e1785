/*
 * RelativeLayout that swallows all touch input while it is disabled: it intercepts every event
 * before its children see it and consumes the event itself. While enabled it behaves like a plain
 * RelativeLayout.
 */
package com.vc.gui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class LockableRelativeLayout extends RelativeLayout {

    public LockableRelativeLayout(Context context) {
        super(context);
    }

    public LockableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.isEnabled()) {
            return super.onInterceptTouchEvent(ev);
        }

        // Never allow a event to pass through if we are not enabled
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.isEnabled()) {
            return super.onTouchEvent(ev);
        }

        // Returning true consumes the event so that views behind this layout do not receive it.
        return true;
    }

}
