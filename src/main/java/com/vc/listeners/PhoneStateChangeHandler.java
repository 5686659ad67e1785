/*
 * Puts an active conference on hold when a phone call rings or goes off-hook, and restores it when
 * the phone returns to idle. Starting a hold mutes playback and recording and turns on screen
 * sharing. After 200 ms it builds a 480x320 "HOLD" picture over the user's avatar and sends it to
 * the native layer every 10 seconds. One shared instance is used. The static hold flag pairs each
 * start with a single end, and the stored call state makes idle act only as a change from another
 * state.
 */
package com.vc.listeners;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.tasks.DecodeAvatarTask;

import java.nio.ByteBuffer;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PhoneStateChangeHandler extends PhoneStateListener {

    private static final String TAG = PhoneStateChangeHandler.class.getSimpleName();
    private static PhoneStateChangeHandler INSTANCE;
    private static ScheduledExecutorService executorService;
    /**
     * Static and atomic, so compareAndSet lets only one caller start a hold and only one end it.
     */
    private static AtomicBoolean isHold = new AtomicBoolean(false);
    private final AtomicInteger mPhoneStateHolder;
    /**
     * Holds what applyScreenSharing(true) returned when the hold began; onCallEnded hands this
     * value back to both the native layer and the video manager.
     */
    private boolean m_prevScreenSharingState = false;
    /**
     * A single Runnable instance, so removeCallbacks can cancel exactly the delayed post made in
     * onCallStarted.
     */
    private final Runnable mSendHoldImageRunnable = this::sendHoldImage;

    private PhoneStateChangeHandler() {
        mPhoneStateHolder = new AtomicInteger(0);}

    public static PhoneStateChangeHandler getInstance() {
        if (INSTANCE == null) {
            synchronized (PhoneStateChangeHandler.class) {
                if (INSTANCE == null)
                    INSTANCE = new PhoneStateChangeHandler();
            }
        }
        return INSTANCE;
    }

    public static boolean isHold() {
        return isHold.get();}

    /**
     * Begin and End enumeration bracket the push, which registers one capture resolution of the
     * given type and size at 30 fps while screen sharing is on.
     */
    public void configureJni(int type, int width, int height) {
        final JniMethodConvention jniConv = App.getManagers().getAppLogic().getJniManager();
        jniConv.SetScreenSharing(true);
        jniConv.BeginCameraEnumerate(true);
        jniConv.PushCameraResolution(type, width,
                height, 30);
        jniConv.EndCameraEnumerate();
    }

    public int getState() {
        return mPhoneStateHolder.get();
    }

    public boolean isCallStateIdle() {
        return mPhoneStateHolder.get() == TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * Runs only if a hold is active. It cancels a still-pending image post, stops the periodic
     * sender and restores audio and screen sharing.
     */
    public void onCallEnded() {
        if (isHold.compareAndSet(true, false)) {
            App.getManagers().getHardware().getAudio().mutePlayer(false);
            App.getManagers().getHardware().getAudio().muteRecorder(false);
            App.getHandler().removeCallbacks(mSendHoldImageRunnable);
            if (executorService != null)
                executorService.shutdown();
            App.getManagers().getAppLogic().getJniManager().SetScreenSharing(m_prevScreenSharingState);
            App.getManagers().getHardware().getVideo().applyScreenSharing(m_prevScreenSharingState);
        }
    }

    public void onCallStarted() {
        // Outside a conference a phone call changes nothing.
        if (!App.getManagers().getAppLogic().getConferenceManager().isConference())
            return;

        if (isHold.compareAndSet(false, true)) {
            App.getManagers().getHardware().getAudio().mutePlayer(true);
            App.getManagers().getHardware().getAudio().muteRecorder(true);
            m_prevScreenSharingState = App.getManagers().getHardware().getVideo().applyScreenSharing(true);
            // The hold image is built later on the app handler, not inside the telephony callback.
            App.getHandler().postDelayed(mSendHoldImageRunnable, 200);
        }
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        // Ringing followed by off-hook starts a single hold, because the second onCallStarted
        // fails its compareAndSet.
        if (state == TelephonyManager.CALL_STATE_OFFHOOK || state == TelephonyManager.CALL_STATE_RINGING) {
            onCallStarted();
        } else if (state == TelephonyManager.CALL_STATE_IDLE && mPhoneStateHolder.get() != state) {
            onCallEnded();
        }
        // Stored after handling, so the check above compares against the previous state.
        mPhoneStateHolder.set(state);
        super.onCallStateChanged(state, incomingNumber);
    }

    public void resetToIdle() {
        // Only the stored state changes; no hold is ended here, and the next idle event will not
        // end one either.
        mPhoneStateHolder.set(TelephonyManager.CALL_STATE_IDLE);
    }

    public void sendHoldImage() {
        configureJni(1, 480, 320);
        Bitmap myAvatar = DecodeAvatarTask.getAvatarByPeerId(MyProfile.getMyId(), 480, 320, true);
        final Bitmap bitmap;
        if (myAvatar != null) {
            // Canvas drawing needs a mutable bitmap, so the avatar is copied. Without an avatar a
            // new 480x320 ARGB_8888 bitmap is used, which starts fully transparent.
            bitmap = myAvatar.copy(Bitmap.Config.ARGB_8888, true);
        } else {
            bitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAlpha(150);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // Centred in 480x320, with 48 px margins left and right and 80 px margins top and bottom.
        RectF rectF = new RectF(48, 80, 432, 240);
        canvas.drawRoundRect(rectF, 5, 5, paint);
        paint.setColor(Color.RED);
        paint.setTextSize(110);
        paint.setTextAlign(Paint.Align.CENTER);
        // Ascent is negative and descent positive, so subtracting their half-sum centres the
        // glyphs. Example: ascent -100 and descent 25 give 160 + 37.5, so the baseline is 197.
        int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2)) ;
        canvas.drawText("HOLD", canvas.getWidth() / 2, yPos, paint);
        // Four bytes per ARGB_8888 pixel, so a 480x320 bitmap fills 614400 bytes; the stride
        // passed below is 480*4 = 1920.
        ByteBuffer buffer = ByteBuffer.allocateDirect(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        // Stored in the static field so onCallEnded can shut it down.
        executorService = new ScheduledThreadPoolExecutor(1);
        Runnable sendImageTask = () -> {
            App.getManagers().getAppLogic().getJniManager().OnVideoScreenImageReady(buffer,480,320,4,480 * 4,1);
        };
        // The first send is immediate; after that the same buffer is resent every 10000 ms.
        executorService.scheduleAtFixedRate(sendImageTask, 0, 10000, TimeUnit.MILLISECONDS);
    }
}
