/*
 * Maps integer user statuses and the address-book flag to Android drawable, color and string
 * resource IDs. Each integer is turned into a UserStatus with UserStatus.getType. The integer
 * getStatusResId overloads pass through the enum overload, and the address-book overload chooses
 * between that result and the not-in-address-book icon. The group chat icon and the status color
 * ignore their arguments, and both own-status lookups return 0.
 */
package com.vc.gui.logic;

import com.vc.data.enums.UserStatus;
import com.vc.interfaces.ContactResources;
import com.vc.videochat.R;

public class ContactResourcesHelper implements ContactResources {

    @Override
    public int getGroupChatStatusResId(boolean isOnline) {
        return com.vc.videochat.R.drawable.tc_avatar_groupchat_list;
    }

    @Override
    public int getNotInAbResId() {
        return com.vc.videochat.R.drawable.tc_ic_status_not_in_ab;
    }

    @Override
    public int getOwnAvatarStubResId(int userStatusInt) {
        return 0;
    }

    @Override
    public int getOwnStatusResId(int userStatusInt) {
        return 0;
    }

    @Override
    public int getStatusColor(int userStatusInt, boolean notInAb) {
        return com.vc.videochat.R.color.Purple;
    }

    @Override
    public int getStatusDescriptionResId(int userStatusInt) {
        // BUSY, PUBLIC and VIP_PUBLIC all read as in-conference, and INVALID or any unlisted
        // status reads as offline. For example, a status that maps to VIP_PUBLIC gives
        // profile_status_in_conference.
        switch (UserStatus.getType(userStatusInt)) {
            case ONLINE:
                return R.string.profile_status_online;
            case BUSY:
            case PUBLIC:
            case VIP_PUBLIC:
                return R.string.profile_status_in_conference;
            case MULTIHOST:
                return R.string.profile_status_conference_holder;
            case INVALID:
            default:
                return R.string.profile_status_offline;
        }
    }

    @Override
    public int getStatusResId(int userStatusInt) {
        return getStatusResId(UserStatus.getType(userStatusInt));
    }

    @Override
    public int getStatusResId(int userStatusInt, boolean inAb) {
        // Outside the address book the status is ignored, so even an online non-contact shows the
        // not-in-address-book icon.
        return inAb ? getStatusResId(userStatusInt) : getNotInAbResId();
    }

    /**
     * The grouping matches getStatusDescriptionResId, so change both together. The default branch
     * always overwrites the initial 0, and a null status throws NullPointerException at the
     * switch.
     */
    public int getStatusResId(UserStatus userStatus) {
        int id = 0;

        switch (userStatus) {
            case MULTIHOST:
                id = com.vc.videochat.R.drawable.tc_ic_status_headingconf;
                break;
            case BUSY:
            case PUBLIC:
            case VIP_PUBLIC:
                id = com.vc.videochat.R.drawable.tc_ic_status_busy;
                break;
            case ONLINE:
                id = com.vc.videochat.R.drawable.tc_ic_status_online;
                break;
            case INVALID:
            default:
                id = com.vc.videochat.R.drawable.tc_ic_status_offline;
        }

        return id;
    }
}
