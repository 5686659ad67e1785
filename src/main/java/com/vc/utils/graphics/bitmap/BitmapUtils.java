/*
 * Computes the power-of-two sample size for decoding an image no smaller than the requested size.
 */
package com.vc.utils.graphics.bitmap;

import android.graphics.BitmapFactory;

public class BitmapUtils {

    /**
     * The largest power of two sample size that keeps both sides of the decoded image at least as
     * large as requested; options must hold the bounds from an inJustDecodeBounds pass. For
     * example a 2048x1536 image asked for 500x400 gives 2 (1024x768), since 4 would give 512x384.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within the requested size in both sides keeps a sample size of 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Testing the halves means the doubled size still leaves both sides at or above the
            // request; 1000x1000 asked for 1000x1000 stays at 1.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
