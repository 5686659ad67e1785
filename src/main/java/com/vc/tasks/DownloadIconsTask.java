/*
 * Downloads each given web icon in turn with a per-file size cap, decodes the bytes into a bitmap
 * and writes the bitmap and the returned date back into the same WebIcon objects. On the main
 * thread the listener then receives either the updated icons or onFailed if any request or decode
 * threw.
 */
package com.vc.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.vc.data.WebIcon;
import com.vc.data.struct.DatedData;
import com.vc.interfaces.observer.OnSocialIconsReceivedListener;
import com.vc.utils.network.HttpUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadIconsTask extends AsyncTask<WebIcon, Integer, List<WebIcon>> {
    /**
     * 102400 bytes is 100 × 1024; passed as the size cap for every icon request.
     */
    private static final int ONE_HUNDRED_KILOBYTES = 102400;
    public static final int MAX_ICON_SIZE = ONE_HUNDRED_KILOBYTES;

    private OnSocialIconsReceivedListener listener;

    public DownloadIconsTask(OnSocialIconsReceivedListener listener) {
        setSocialIconsReceivedListener(listener);
    }

    @Override protected List<WebIcon> doInBackground(WebIcon... args) {
        try {
            for (int i = 0; i < args.length; ++i) {
                // The icon's stored date goes with the request; a null result or null data leaves
                // that icon's bitmap and date unchanged.
                DatedData result = HttpUtils.executeDatedDataHttpRequest(args[i].url,
                                                               args[i].getModifedDate(),
                                                               MAX_ICON_SIZE);
                // Checked after each blocking request so cancellation stops the loop early;
                // AsyncTask then calls onCancelled instead of onPostExecute, so a partial list is
                // never delivered.
                if (isCancelled()) {
                    break;
                }
                if (result != null && result.data != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(result.data, 0, result.data.length);
                    args[i].setBitmap(bitmap);
                    args[i].setModifedDate(result.date);

                    if (isCancelled()) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The list holds the same instances that were passed in, in argument order.
        List<WebIcon> list = new ArrayList<WebIcon>();
        for (int i = 0; i < args.length; ++i) {
            list.add(args[i]);
        }

        return list;
    }

    @Override protected void onPostExecute(List<WebIcon> result) {
        if (listener != null && !isCancelled()) {
            if (result == null) {
                listener.onFailed();
            } else {
                listener.onReceived(result);
            }
        }
    }

    public void setSocialIconsReceivedListener(OnSocialIconsReceivedListener listener) {
        this.listener = listener;
    }
}
