/*
 * Fetches a peer's avatar as encoded bytes from the JNI manager, decodes it at a reduced sample
 * size close to the requested dimensions, then redraws it centre-cropped onto a new bitmap of
 * exactly that size. As a task, it reads its size from setActualDimentions and its listener from
 * setDecodeListener, so both must be set before execute. It reports start and finish on the main
 * thread. The static getAvatarByPeerId follows the same path synchronously but skips the
 * rounded-corner mask.
 */
package com.vc.tasks;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.AsyncTask;

import com.vc.app.App;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.utils.graphics.bitmap.BitmapUtils;

import java.lang.ref.WeakReference;

public class DecodeAvatarTask extends AsyncTask<Void, Void, Bitmap>{
	
	/**
	 * Held weakly so a pending task does not keep the listener alive; if the listener has been
	 * collected, the start and finish callbacks are skipped.
	 */
	private WeakReference<DecodeAvatarListener> mDecodeListenerRef;
	
	private boolean mUrgent;
	private String mPeerId;
	/**
	 * Stays zero until setActualDimentions is called; with either size at zero the decode step
	 * returns null, so the task yields a null bitmap.
	 */
	private int mActualWidth;
	private int mActualHeight;
	
	public interface DecodeAvatarListener{
		public void onAvatarDecodeStart();
		public void onAvatarDecodeFinish(Bitmap result);
	}
	
	public DecodeAvatarTask(String peerId, boolean urgent) {
		mPeerId = peerId;
		mUrgent = urgent;
	}
	
	/**
	 * Builds a w×h ARGB_8888 bitmap by scaling b uniformly with the larger of the two axis ratios
	 * and centring it, so the image covers the whole target and the overflow is cropped. The input
	 * b is recycled, so callers must not use it afterwards.
	 */
	private static Bitmap createScaledBitmap(Bitmap b, final int w, final int h, boolean isAddOffset) {
        Bitmap oldb = b;

        b = Bitmap.createBitmap(w, h, Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        if (isAddOffset) {
        	// Финт ушами. Чтобы отображались ровные круглые углы 
            RectF rectF = new RectF(0, 0, w, h);
            paint.setColor(Color.RED);
            canvas.drawRoundRect(rectF, 2, 2, paint);

            // With SRC_IN the avatar's pixels are kept only where the red rounded rectangle was
            // drawn, so the corners are clipped with a 2-pixel radius and the red never shows.
            paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        }

        float scale = w / (float) oldb.getWidth();
        final float yScale = h / (float) oldb.getHeight();
        // Example: a 100×100 target from a 200×100 source gives an x ratio of 0.5 and a y ratio of
        // 1.0; choosing 1.0 yields 200×100, drawn at (-50, 0), so 50 pixels are cut from each
        // side.
        if (yScale > scale) {
            scale = yScale;
        }

        final int dx = (int) (oldb.getWidth() * scale);
        final int dy = (int) (oldb.getHeight() * scale);
        Bitmap scaled = Bitmap.createScaledBitmap(oldb, dx, dy, true);
        canvas.drawBitmap(scaled, (w - dx) / 2, (h - dy) / 2, paint);

        // Both the source and the intermediate scaled copy are freed here; only the canvas bitmap
        // is returned.
        oldb.recycle();
        scaled.recycle();
        return b;
    }

    /**
     * Synchronous form of the task's path without the rounded mask; returns null when the JNI
     * layer gives no picture or either requested size is zero.
     */
    public static Bitmap getAvatarByPeerId(String peerId, int reqWidth, int reqHeight, boolean isUrgent) {
        Bitmap bitmap = getAvatarByPeerIdInternal(peerId, reqWidth, reqHeight, isUrgent);
        if (bitmap != null) {
            bitmap = createScaledBitmap(bitmap, reqWidth, reqHeight, false);
        }

        return bitmap;
    }
	
	private static Bitmap getAvatarByPeerIdInternal(String peerId, int reqWidth, int reqHeight, boolean isUrgent) {
		byte[] img = getJniManager().StackGetPicture(peerId, isUrgent);
		Bitmap outByte = null;
		if (img != null && reqWidth != 0 && reqHeight != 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
		    // The first pass only fills in the image's width and height, which
		    // BitmapUtils.calculateSampleSize turns into inSampleSize; the second pass decodes at
		    // that reduced resolution before the exact rescale.
		    options.inJustDecodeBounds = true;
		    BitmapFactory.decodeByteArray(img, 0, img.length, options);
		    options.inSampleSize = BitmapUtils.calculateSampleSize(options, reqWidth, reqHeight);
		    options.inJustDecodeBounds = false;
	
		    outByte = BitmapFactory.decodeByteArray(img, 0, img.length, options);
		}
        return outByte;
	}
	
	private static JniMethodConvention getJniManager(){
		return App.getManagers().getAppLogic().getJniManager();
	}
	
	private Bitmap postProcessBitmap(Bitmap bitmap, int width, int height) {
		return createScaledBitmap(bitmap, width, height, true);
	}
	
	@Override
	protected Bitmap doInBackground(Void... args) {
		// Cancellation is rechecked before the JNI fetch and again before post-processing, so a
		// cancelled task skips the remaining work; a null or empty peer id also yields null.
		final boolean isNotCanceled = !isCancelled();
		Bitmap returned = null;
		
		if (isNotCanceled){
			final String peerId = mPeerId;
			if (peerId != null && !peerId.equals("")){
				if (!isCancelled()){
					returned = getAvatarByPeerIdInternal(peerId, mActualWidth, mActualHeight, mUrgent);
				}
			}
			
			if (!isCancelled() && returned != null) {
                returned = postProcessBitmap(returned, mActualWidth, mActualHeight);
			}
		}
		
		return returned;
	}
		
	public DecodeAvatarListener getDecodeListener() {
		final WeakReference<DecodeAvatarListener> ref = mDecodeListenerRef;
		return (ref != null) ? ref.get() : null;
	}
	
	public String getPeerId() {
		return mPeerId;
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {
		// Runs on the main thread after doInBackground; result is null when no picture was
		// returned, the size was unset or decoding failed.
		DecodeAvatarListener listener = getDecodeListener();
		if (listener != null){
			listener.onAvatarDecodeFinish(result);
		}
	}
	
	@Override
	protected void onPreExecute() {
		DecodeAvatarListener listener = getDecodeListener();
		if (listener != null){
			listener.onAvatarDecodeStart();
		}
	}
	
	public void setActualDimentions(int width, int height) {
		mActualWidth = width;
		mActualHeight = height;
	}
	
	public void setDecodeListener(DecodeAvatarListener listener) {
		// Each call replaces the previous reference; a null listener is wrapped as is, and
		// getDecodeListener then treats it like a collected one.
		mDecodeListenerRef = new WeakReference<DecodeAvatarTask.DecodeAvatarListener>(listener);
	}
}
