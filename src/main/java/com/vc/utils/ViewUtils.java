/*
 * Holds small view helpers: a clickable span that turns on ignoring of the proximity sensor after
 * four taps, fade, slide and rotate animations, a version-aware background setter, and a keyboard
 * watcher. KeyboardStateHandler listens to global layout passes of a root view and compares the
 * view's height with the visible window frame. Callers register a listener, call
 * startHandleKeyboardState, and call stopHandleKeyboardState to detach from the view tree.
 */
package com.vc.utils;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.vc.app.App;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.dialogs.AlertGenerator;
import com.vc.intent.ProximitySensorEvent;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

public class ViewUtils {
  /**
   * Shared by every span this class creates and reset to zero each time a new span is built.
   */
  private static int clickCount = 0;

  public static SpannableString getClickableSpan(String text) {
    // The span runs from three characters after the first '.' up to the first '4'; with no '.' it
    // starts at index 2, and the text must hold a '4' after that start for the range to be valid.
    final int end = text.indexOf("4");
    final int start = text.indexOf(".") + 3;
    SpannableString spannableString = new SpannableString(text);
    clickCount = 0;
    spannableString.setSpan(new ClickableSpan() {
      @Override
      public void onClick(View widget) {
        clickCount++;
        // Fires only on exactly the fourth tap; later taps push the count past 4 and do nothing
        // until a new span resets it.
        if (clickCount == 4) {
          PreferencesManager preferencesManager = new PreferencesManager(App.getAppContext());
          preferencesManager.setIgnoreProximitySensor(true);
          AlertGenerator.showToast(R.string.pr_cb_summary_ignore_proximity_sensor_on);
          // Subscribers receive a proximity event carrying false right after the preference is
          // saved and the toast is shown.
          EventBus.getDefault().post(new ProximitySensorEvent(false));
        }
      }
    }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return spannableString;
  }

  public static void setAppearanceAnimation(final View view, boolean state, int duration) {
    // Clearing first stops any running animation so the new one replaces it.
    view.clearAnimation();

    Animation animation;
    if (state) {
      animation = new AlphaAnimation(0, 1);
    } else {
      animation = new AlphaAnimation(1, 0);
    }

    animation.setInterpolator(new DecelerateInterpolator());
    animation.setDuration(duration);

    // setAnimation only attaches the animation, which runs when the view is next drawn, unlike
    // startAnimation in the methods below.
    view.setAnimation(animation);
  }

  public static void moveUpShowAnimation(final View view, int typeAnimationResId) {
    view.clearAnimation();

    Animation animation = AnimationUtils.loadAnimation(view.getContext(), typeAnimationResId);
    // A floating action button is also told to show before plain visibility is set and the
    // animation starts.
    if(view instanceof FloatingActionButton){
      ((FloatingActionButton) view).show();
    }
    view.setVisibility(View.VISIBLE);
    view.startAnimation(animation);
  }

  public static void moveDownHideAnimation(final View view, int typeAnimationResId) {
    view.clearAnimation();

    Animation animation = AnimationUtils.loadAnimation(view.getContext(),  typeAnimationResId);
    animation.setAnimationListener(new AnimationListener() {
      @Override
      public void onAnimationEnd(Animation anim) {
        // The view becomes GONE only after the hide animation ends, so it stays visible while
        // animating.
        view.setVisibility(View.GONE);
      }
    });
    view.startAnimation(animation);
  }

  public static void rotateAnimationOpen(final View view) {
    view.clearAnimation();

    RotateAnimation rotate = new RotateAnimation(0, 45,
        Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f);
    // Fill-after keeps the view at 45 degrees after the 200 ms turn about its centre;
    // rotateAnimationClose turns it back from 45 to 0 the same way.
    rotate.setFillAfter(true);
    rotate.setDuration(200);
    view.startAnimation(rotate);
  }

  public static void rotateAnimationClose(final View view) {
    view.clearAnimation();

    RotateAnimation rotate = new RotateAnimation(45, 0,
        Animation.RELATIVE_TO_SELF, 0.5f,
        Animation.RELATIVE_TO_SELF, 0.5f);
    rotate.setFillAfter(true);
    rotate.setDuration(200);
    view.startAnimation(rotate);
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
  public static void setBackground(View view, Drawable drawable) {
    // API 16 and later use setBackground; older versions fall back to the deprecated
    // setBackgroundDrawable.
    if (OsVersionInfo.hasJellyBean()) {
      view.setBackground(drawable);
    } else {
      view.setBackgroundDrawable(drawable);
    }
  }

  /**
   * Empty implementation so callers override only the callbacks they need.
   */
  public static class AnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
  }

  public interface KeyboardStateListener {
    void onKeyboardStateChanged(boolean opened);
  }

  public static class KeyboardStateHandler {
    /**
     * Height difference, in raw pixels, above which the keyboard counts as open.
     */
    public final static int COMMON_MIN_KEYBOARD_HEIGHT = 150;

    private KeyboardStateListener mKeyboardStateListener;
    private View mView;
    /**
     * Last reported state; it starts as closed, so a first layout with the keyboard already open
     * still reports a change.
     */
    private AtomicBoolean mKeyboardOpen = new AtomicBoolean(false);

    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
      private final Rect visibleFrame = new Rect();

      @Override
      public void onGlobalLayout() {
        if (mView != null) {
          mView.getWindowVisibleDisplayFrame(visibleFrame);
          // Height not covered by the visible frame; a 1920 px view with a visible frame from 0 to
          // 1100 gives 820, which is above 150 and counts as open.
          int heightDiff = mView.getHeight() - (visibleFrame.bottom - visibleFrame.top);
          boolean keyboardOpen = heightDiff > COMMON_MIN_KEYBOARD_HEIGHT;

          // The swap succeeds only when the state actually flips, so the listener is called once
          // per open or close, not on every layout pass.
          if (mKeyboardOpen.compareAndSet(!keyboardOpen, keyboardOpen)) {
            if (mKeyboardStateListener != null) {
              mKeyboardStateListener.onKeyboardStateChanged(mKeyboardOpen.get());
            }
          }
        }
      }
    };

    public KeyboardStateHandler(View rootView) {
      mView = rootView;
    }

    public void setKeyboardStateListener(KeyboardStateListener keyboardStateListener) {
      mKeyboardStateListener = keyboardStateListener;
    }

    public void startHandleKeyboardState() {
      if (mView != null) {
        mView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
      }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void stopHandleKeyboardState() {
      if (mView != null) {
        // removeOnGlobalLayoutListener exists from API 16; earlier versions use the older, renamed
        // method.
        if (OsVersionInfo.hasJellyBean()) {
          mView.getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        } else {
          mView.getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutListener);
        }
      }
    }
  }
}
