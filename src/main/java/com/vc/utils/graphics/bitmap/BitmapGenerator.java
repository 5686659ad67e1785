/*
 * Renders bitmaps from Android resources: drawable resources, and text fitted into a fixed box.
 * Both methods build the bitmap from the Resources given at construction, and neither keeps state
 * between calls.
 */
package com.vc.utils.graphics.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;

import androidx.core.content.res.ResourcesCompat;

/**
 * Draws bitmaps for the native side: drawable resources and text.
 */
public class BitmapGenerator {

    /**
     * Log tag, taken from the class name.
     */
    private static final String TAG = BitmapGenerator.class.getSimpleName();

    private final Resources mResources;

    public BitmapGenerator(Resources resources) {
        mResources = resources;
    }

    /**
     * The drawable resource as a bitmap at its intrinsic size; vector and shape drawables are
     * drawn into a new ARGB_8888 bitmap. Null when the resource is missing or has no size.
     */
    public Bitmap resToBitmap(int resId) {
        Drawable drawable;
        try {
            // A null theme loads the drawable without theme attributes.
            drawable = ResourcesCompat.getDrawable(mResources, resId, null);
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, "no drawable " + resId);
            return null;
        }
        if (drawable == null) {
            return null;
        }
        // A bitmap drawable's own bitmap is returned directly, without drawing it again.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Shapes and colors can report -1 as intrinsic size, and a bitmap needs positive sides, so
        // such drawables give null.
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before drawing; without them the drawable would draw into an empty
        // rectangle.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Draws the text on a width x height bitmap filled with bkColor, inside the paddings and
     * centred vertically. The text is wrapped to the padded width. The font size starts at
     * maxFontSize and shrinks by one pixel until the text fits the padded height and, when
     * maxAcceptableHeight is above 0, that height too. widthMultiplier scales the glyphs
     * horizontally and heightMultiplier is the line spacing. When titleCharCount and
     * titleFontHeight are above 0, the first titleCharCount characters are the title, drawn at
     * titleFontHeight pixels.
     */
    public Bitmap textToBitmap(String text, float maxFontSize, int txtColor, int bkColor, int width, int height,
                               int paddingX, int paddingY, float widthMultiplier, float heightMultiplier,
                               float maxAcceptableHeight, int titleCharCount, int titleFontHeight) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(bkColor);

        // The width is kept at least 1 so the text layout always gets a positive width, even when
        // the paddings use up the bitmap.
        int boxWidth = Math.max(1, width - 2 * paddingX);
        int boxHeight = height - 2 * paddingY;
        // With a limit of 0 or less only the padded height applies; a box height of 80 and a limit
        // of 50 gives 50.
        float maxTextHeight = maxAcceptableHeight > 0 ? Math.min(boxHeight, maxAcceptableHeight) : boxHeight;

        SpannableString spannable = new SpannableString(text);
        if (titleCharCount > 0 && titleFontHeight > 0) {
            // The span end is clamped to the text length, so a title count longer than the text
            // covers all of it.
            spannable.setSpan(new AbsoluteSizeSpan(titleFontHeight), 0, Math.min(titleCharCount, text.length()),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(txtColor);
        // The horizontal scale is set once and kept at every font size tried.
        paint.setTextScaleX(widthMultiplier);

        float fontSize = maxFontSize;
        StaticLayout layout;
        // The layout is rebuilt at each size because wrapping and height change with it; the loop
        // stops at the first size that fits or once the next size would be below 1, so the last
        // layout can still be taller than the limit.
        do {
            paint.setTextSize(fontSize);
            layout = StaticLayout.Builder.obtain(spannable, 0, spannable.length(), paint, boxWidth)
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                    .setLineSpacing(0, heightMultiplier)
                    .build();
            // The size is reduced after building, so fontSize is one below the size the final
            // layout used.
            fontSize -= 1;
        } while (layout.getHeight() > maxTextHeight && fontSize >= 1);

        // save and restore undo the translation, so the canvas is left as it was.
        canvas.save();
        // Text shorter than the box is centred: a height of 100, paddingY 10 and a 50-pixel layout
        // give 10 + (80 - 50) / 2 = 25; taller text starts at the top padding.
        canvas.translate(paddingX, paddingY + Math.max(0, (boxHeight - layout.getHeight()) / 2f));
        layout.draw(canvas);
        canvas.restore();
        return bitmap;
    }
}
