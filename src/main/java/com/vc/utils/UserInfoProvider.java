/*
 * Reports the local user's login state, id, display name and server connection state by reading
 * the profile and the app logic.
 */
package com.vc.utils;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;

public class UserInfoProvider {

    public static boolean isLoggedIn() {
        return App.getManagers().getAppLogic().getConnectionChangesHandler().isLoggedInOnlineMode();
    }

    public static String getMyId() {
        return MyProfile.getMyId();
    }

    public static String getDisplayName() {
        return MyProfile.getDisplayName();
    }

    public static boolean isConnectedToServer() {
        // Treats native state values of 2 and above as connected.
        return App.getManagers().getAppLogic().getJniManager().GetFSMState() >= 2;
    }
}
