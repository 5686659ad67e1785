/*
 * Chooses the small status-bar icon and the larger notification icon for each kind of
 * notification. Kinds not listed give 0, and the numeric lookup always gives 0.
 */
package com.vc.gui.logic;

import com.vc.interfaces.StatusBarResources;
import com.vc.videochat.R;

public class StatusBarResourcesHelper implements StatusBarResources {

    @Override
    public int getBigIconId(StatusBarResource barResource) {
        int resId = 0;
        switch (barResource) {
            case IN_CONFERENCE:
                resId = R.drawable.tc_ic_notify_conference;
                break;
            case CALL_MISSED:
            case MSG:
                resId = R.drawable.tc_ic_notify_user_stub;
                break;
            case NEW_CONTACT_ADDED:
            case ONLINE:
            case WARNING:
                resId = R.drawable.tc_ic_notify_online;
                break;
            default:
                break;
        }
        return resId;
    }

    @Override
    public int getIconId(StatusBarResource barResource) {
        int resId = 0;
        switch (barResource) {
            case IN_CONFERENCE:
                resId = R.drawable.tc_ic_stat_notify_in_conference;
                break;
            case CALL_MISSED:
                resId = R.drawable.tc_ic_stat_notify_call_missed;
                break;
            case MSG:
                resId = R.drawable.tc_ic_stat_notify_msg;
                break;
            case NEW_CONTACT_ADDED:
                resId = R.drawable.tc_ic_stat_notify_user_with_plus;
                break;
            case ONLINE:
            case WARNING:
                resId = R.drawable.tc_ic_stat_notify_app;
                break;
            default:
                break;
        }
        return resId;
    }

    @Override
    public int getNumericBarResourceId(int barResourceType) {
        return 0;
    }

}
