/*
 * Adapts the shared app logic for this build: chat notifications play a sound bundled in the app's
 * raw resources, links are handled only when their scheme is in a fixed two-entry set, and the
 * buzz popup is switched off.
 */
package com.vc.gui.model;

import android.content.ContentResolver;
import android.net.Uri;

import com.vc.videochat.R;

import java.util.HashSet;

public class AppCustomLogic extends com.vc.model.AppCustomLogic {

    private final static HashSet<String> SCHEME_SET = new HashSet<>();

    static {
        SCHEME_SET.add("trueconf");
        SCHEME_SET.add("visicall");
    }

    @Override
    public Uri getChatNotificationSound() {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.tc_incom_msg);
    }

    @Override
    protected boolean isNeedHandle(Uri uri) {
        // A URI with no scheme gives null here, which the set never contains, so such a URI is not
        // handled.
        return SCHEME_SET.contains(uri.getScheme());
    }

    @Override
    public boolean isShowBuzzPopup() {
        return false;
    }
}
