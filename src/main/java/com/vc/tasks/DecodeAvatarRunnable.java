/*
 * Loads a peer's avatar bytes from the native manager, decodes them downsampled toward the icon
 * size, redraws the result into a masked ARGB_8888 bitmap, and hands it to a weakly held listener.
 * run chains getAvatarByPeerIdInternal and createScaledBitmap; both static methods can also be
 * called directly.
 */
package com.vc.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.Log;

import com.vc.app.App;
import com.vc.utils.graphics.bitmap.BitmapUtils;

import java.lang.ref.WeakReference;

public class DecodeAvatarRunnable implements Runnable {

    private static final boolean PRINT_LOG = false;
    private static final String  TAG       = "AvatarView";

    private String mPeerId;
    private int  mIconWidth;
    private int  mIconHeight;
    private boolean mUrgent;
    /**
     * Held weakly so a pending task does not keep the listener alive.
     */
    private WeakReference<AvatarStatusListener> mAvatarListenerRef = null;

    public interface AvatarStatusListener {

        void avatarLoadFinish(Bitmap image, String peerId);
    }

    private void log(String message) {
        if (PRINT_LOG) {
            Log.i(TAG, message);
        }
    }

    public DecodeAvatarRunnable(
            String peerId,
            int iconWidth,
            int iconHeight,
            boolean urgent, AvatarStatusListener avatarListener
    ) {

        mPeerId = peerId;
        mIconWidth = iconWidth;
        mIconHeight = iconHeight;
        mUrgent = urgent;
        mAvatarListenerRef = new WeakReference<>(avatarListener);
    }

    /**
     * Center-crops sourceBitmap into a width x height bitmap using the larger of the two scale
     * ratios, so the picture covers the whole target. For a 200x400 source and a 100x100 target,
     * xFactor 0.5 beats yFactor 0.25, the source scales to 100x200 and is drawn at (0, -50),
     * cutting 50 rows top and bottom. The source is recycled; on any Throwable the partly drawn
     * bitmap, or null if allocation failed, is returned.
     */
    public static Bitmap createScaledBitmap(Bitmap sourceBitmap,
                                     int width,
                                     int height,
                                     boolean circle){

        Bitmap dstImage = null;
        try {

            dstImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(dstImage);

            Paint paintMask = new Paint(Paint.ANTI_ALIAS_FLAG);

            // A black rounded rectangle of corner radius 2 covering the target is painted first,
            // and SRC_IN then keeps the scaled picture only where that shape was painted.
            if(circle) {
                RectF dstRoundRect = new RectF(0, 0, width, height);
                paintMask.setColor(Color.BLACK);
                canvas.drawRoundRect(dstRoundRect, 2, 2, paintMask);

                paintMask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            }
            float scaleFactor = 1.f;

            float xFactor = (float) width / sourceBitmap.getWidth();
            float yFactor = (float) height / sourceBitmap.getHeight();

            if (xFactor > yFactor) {
                scaleFactor = xFactor;
            } else {
                scaleFactor = yFactor;
            }

            int newWidth = (int) (sourceBitmap.getWidth() * scaleFactor);
            int newHeight = (int) (sourceBitmap.getHeight() * scaleFactor);
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, newWidth,
                    newHeight, true);

            // Offsets are integer halves of the size difference, negative when the scaled picture
            // is larger, so the overflow is split between both sides.
            canvas.drawBitmap(scaledBitmap, (width - newWidth)/2, (height - newHeight)/2, paintMask);

            sourceBitmap.recycle();
            scaledBitmap.recycle();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return dstImage;
    }

    /**
     * Fetches the peer's avatar picture and decodes it downsampled to the given size
     */
    public static Bitmap getAvatarByPeerIdInternal(String peerId, int iconWidth, int iconHeight, boolean urgent) {
        // StackGetPicture supplies the raw picture bytes; null bytes or a zero icon dimension give
        // null without decoding.
        byte[] loadPhoto = App.getManagers().getAppLogic().getJniManager().StackGetPicture(peerId, urgent);
        if (loadPhoto != null && iconWidth != 0 && iconHeight != 0) {

            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            // The first pass reads only the image bounds so the sample size is chosen before any
            // pixels are allocated.
            decodeOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(loadPhoto,
                    0,
                    loadPhoto.length,
                    decodeOptions);

            decodeOptions.inSampleSize = BitmapUtils.calculateSampleSize(decodeOptions,
                    iconWidth,
                    iconHeight);

            decodeOptions.inJustDecodeBounds = false;

            Bitmap photo = BitmapFactory.decodeByteArray(loadPhoto,
                    0,
                    loadPhoto.length,
                    decodeOptions);

            // May be null when BitmapFactory cannot decode the bytes.
            return photo;
        }
        return null;
    }

    @Override
    public void run() {
        // Only a decoded avatar reaches the listener; a NullPointerException thrown in any step is
        // caught and printed, ending the task without a callback.
        try {
            Bitmap avatarBitmap =  getAvatarByPeerIdInternal(mPeerId, mIconWidth, mIconHeight, mUrgent);
            if (avatarBitmap != null) {
                log("Avatar for " + mPeerId + " was load. Bitmap " + avatarBitmap.toString());
                Bitmap scalledBitmap = createScaledBitmap(avatarBitmap, mIconWidth, mIconWidth, true);
                if (mAvatarListenerRef != null && mPeerId != null) {
                    // Called on whatever thread runs this Runnable.
                    mAvatarListenerRef.get().avatarLoadFinish(scalledBitmap, mPeerId);
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

}
