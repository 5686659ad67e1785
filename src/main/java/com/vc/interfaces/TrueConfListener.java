/*
 * Groups the SDK's event callbacks by topic, so a listener implements only the groups it needs:
 * login, chat, conference, user presence and server status.
 */
package com.vc.interfaces;

import com.vc.data.enums.tUserPresStatus;

/**
 * Listeners of the SDK facade. An object may implement any of the nested callbacks and is added
 * to the list of each one it implements.
 */
public interface TrueConfListener {

    interface LoginEventsCallback {

        void onLogin(boolean isLogged, String userId);

        void onLogout();
    }

    interface ChatEventsCallback {

        void onChatMessageReceived(String fromUserId, String fromUserName, String text, String toUserId);
    }

    interface ConferenceEventsCallback {

        void onAccept(String userId, String userName);

        void onConferenceEnd();

        void onConferenceStart();

        void onInvite(String userId, String userName);

        void onRecordRequest(String userId, String userName);

        void onReject(String userId, String userName);

        /**
         * This is kept apart from onReject so that a listener can tell an invite that timed out
         * from one that was declined.
         */
        void onRejectTimeout(String userId, String userName);
    }

    interface UserStatusEventsCallback {

        /**
         * The status is the new presence value from tUserPresStatus for the given user.
         */
        void onUserStatusUpdate(String userId, tUserPresStatus status);
    }

    interface ServerStatusEventsCallback {

        void onServerStateChanged();

        void onServerStatus(boolean connected, String host, int port);
    }
}
