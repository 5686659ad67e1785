/*
 * Callers ask an implementation for a handled-link answer, a sound Uri and a popup switch; the
 * interface holds no state and sets no call order.
 */
package com.vc.interfaces;

import android.app.Activity;
import android.net.Uri;

/**
 * Behaviour that a build of the application customises: handled links, chat sound, buzz popup.
 */
public interface AppCustomizableBehavior {

    boolean handleUrl(Activity caller, Uri url);

    Uri getChatNotificationSound();

    boolean isShowBuzzPopup();
}
