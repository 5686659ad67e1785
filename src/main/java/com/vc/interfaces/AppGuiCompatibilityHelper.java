/*
 * Resolves GUI pieces by key: enum values such as AudioOutDevice, CallTypes, CallFragmentType and
 * ImageResource map to int resource ids or Fragments. Three getters return the ContactFragment,
 * ContactResources and StatusBarResources helpers. Two void methods show the call-rejected and
 * conference-created results.
 */
package com.vc.interfaces;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import com.vc.data.enums.AudioOutDevice;
import com.vc.data.enums.CallFragmentType;
import com.vc.data.enums.CallTypes;
import com.vc.data.enums.ImageResource;
import com.vc.data.enums.JniConferenceCreatedResult;

/**
 * Resources and screens of the application GUI that the SDK layer asks for.
 */
public interface AppGuiCompatibilityHelper {

    /**
     * The checked flag lets one device return different icons for its checked and unchecked
     * states.
     */
    int getAudioOutDeviceIcon(AudioOutDevice audioOutDevice, boolean checked);

    Fragment getCallFragment(CallFragmentType callFragment);

    int getCallIcon(CallTypes callTypes);

    ContactFragment getContactFragment();

    ContactResources getContactResources();

    int getImageResource(ImageResource resources);

    Bitmap getLauncherIcon();

    StatusBarResources getStatusBarResources();

    void showCallRejected(Context context, String uri, String intent, int reason, boolean firewallRestricted);

    void showConferenceCreatedResult(JniConferenceCreatedResult.Values values);
}
