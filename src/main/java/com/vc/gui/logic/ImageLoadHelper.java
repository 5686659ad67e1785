/*
 * Renders drawable resources to bitmaps and registers each one with the native layer. Each
 * resource goes by its name, with its enum ordinal as the type code and a total count. In Android
 * TV mode every call sends the same placeholder bitmap instead.
 */
package com.vc.gui.logic;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.vc.app.App;
import com.vc.data.enums.ImageResource;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.graphics.bitmap.BitmapGenerator;
import com.vc.videochat.R;

public class ImageLoadHelper {
    private static final String TAG = "ImageLoadHelper";
    private static final boolean PRINT_LOG = false;

    private JniMethodConvention getJniManager() {
        return App.getManagers().getAppLogic().getJniManager();
    }

    public void loadResToJni(ImageResource... resources) {
        final Resources res = App.getAppContext().getResources();
        final BitmapGenerator bitmapGenerator = new BitmapGenerator(res);
        for (ImageResource resource : resources) {
            final int resId = resource.getResId();
            final String resName = resource.getResName();
            // The type code is the enum ordinal, so reordering ImageResource constants changes the
            // codes sent to native code.
            final int type = resource.ordinal();
            Bitmap bitmap = bitmapGenerator.resToBitmap(resId);

            String logMessage = "";
            if (bitmap != null) {
                int density = bitmap.getDensity();
                // Approximate pixel memory: with 400 bytes per row (a 100-pixel-wide ARGB_8888
                // bitmap) and 100 rows, this gives 40000.
                int byteCount = bitmap.getRowBytes() * bitmap.getHeight();
                logMessage = " density " + density + " size " + byteCount;
            }

            int totalCount;
            // The TV branch runs before any null check, so a resource that failed to render is
            // still sent with the placeholder, and each call reports a total of 1.
            if (ConfigurationHelper.isAndroidTvMode(App.getAppContext())) {
                // On Android TV a single placeholder icon is loaded instead of each resource
                bitmap = BitmapFactory.decodeResource(App.getAppContext().getResources(), R.drawable.tc_ic_dummy_icon);
                totalCount = 1;
            } else {
                if (bitmap == null) {
                    continue;
                }
                // A resource skipped by the continue above still counts in resources.length, so
                // the native side can get fewer calls than the total reported.
                totalCount = resources.length;
            }

            getJniManager().SDL_Cmd_LoadResource(resName, bitmap, type, totalCount);
        }
    }
}
