/*
 * Maps an int user status to resource ids and colours. getStatusColor takes notInAb while the
 * two-argument getStatusResId takes inAb, so their boolean flags have opposite meanings.
 */
package com.vc.interfaces;

/**
 * Drawables, strings and colours that show a contact's status.
 */
public interface ContactResources {

    int getGroupChatStatusResId(boolean isOnline);

    int getNotInAbResId();

    int getOwnAvatarStubResId(int userStatusInt);

    int getOwnStatusResId(int userStatusInt);

    int getStatusColor(int userStatusInt, boolean notInAb);

    int getStatusDescriptionResId(int userStatusInt);

    int getStatusResId(int userStatusInt);

    int getStatusResId(int userStatusInt, boolean inAb);
}
