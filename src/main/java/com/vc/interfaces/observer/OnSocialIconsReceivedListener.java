/*
 * Download callback that gives the icon list on success and calls onFailed otherwise.
 */
package com.vc.interfaces.observer;

import com.vc.data.WebIcon;

import java.util.List;

/**
 * Result of downloading the social network icons.
 */
public interface OnSocialIconsReceivedListener {

    void onReceived(List<WebIcon> icons);

    void onFailed();
}
