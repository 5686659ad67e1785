/*
 * Static entry points for contact actions from the UI: adding and removing address-book entries,
 * sending a buzz, and placing calls. Most actions first check the current ClientRights or the
 * online state, and if either fails they show a toast and change nothing. Adding updates the local
 * profile and contact model straight after the native request. Removal only sends the native
 * request, and local cleanup happens separately in notifyContactRemoved.
 */
package com.vc.gui.logic.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.widget.Toast;

import com.vc.app.App;
import com.vc.data.chat.ChatSmiles;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.UserStatus;
import com.vc.intent.EventPeerRemoved;
import com.vc.intent.EventRequestUpdateContactsInChat;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.jnilib.data.ChatV2MessageJni;
import com.vc.model.ClientRights;
import com.vc.utils.contacts.ContactNormalizer;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

public class ContactActions {
    private static AlertDialog alert;

    public static void addToAb(final Activity activity, final String userId) {
        addToAb(activity, userId, false);
    }

    /**
     * The normalized id is used for every step, in this order: optional wait marker, profile
     * update, native add, then adding the peer to the contact model. Rights are read at call time.
     */
    public static void addToAb(final Activity activity, final String userId, boolean showProgress) {
        String cleanedId = ContactNormalizer.mapSearchInputIfNeed(userId);
        if (ClientRights.currentRights().addOrDeleteContacts) {
            if (showProgress) MyProfile.getContacts().waitForAdd(cleanedId);
            MyProfile.contactAdded(cleanedId);

            getJniManager().AddToContactList(cleanedId);

            MyProfile.getContacts().addNewPeer(cleanedId);
        } else {
            noRightsToast(activity);
        }
    }

    public static void buzz(Activity activity, String selectedUserId) {
        // A null or empty id, or a banned user, returns silently with no toast.
        if (!TextUtils.isEmpty(selectedUserId)) {
            JniMethodConvention jniManager = App.getManagers().getAppLogic().getJniManager();
            if (!jniManager.IsInBanListWithLog(selectedUserId)) {
                // The buzz token is run through ChatSmiles.makeSmiles, and that converted text is
                // what gets sent, stored in history and shown.
                SpannableString buzzMessage = new SpannableString(":!:");
                buzzMessage = ChatSmiles.makeSmiles(buzzMessage, App.getAppContext());
                ChatV2MessageJni chatMessage = new ChatV2MessageJni(selectedUserId, String.valueOf(buzzMessage));
                jniManager.SendChatMessage(chatMessage);

                boolean logged = App.getManagers().getAppLogic().getConnectionChangesHandler().isLoggedInOnlineMode();
                // The history entry records whether the user was logged in online. The chat is
                // then opened and an update event posted for the chat contact list.
                App.getManagers().getData().getChatDbManager().addMsgToHistory(MyProfile.getMyId(), selectedUserId, String.valueOf(buzzMessage), System.currentTimeMillis(), false, true, logged, false, "");
                App.getManagers().getData().getChatDbManager().openChat(MyProfile.getMyId(), selectedUserId);
                EventBus.getDefault().post(new EventRequestUpdateContactsInChat());

                String userName = getJniManager().GetDisplayName(selectedUserId);
                String message = App.getAppContext().getString(R.string.buzzed_val1, userName);
                Toast.makeText(App.getAppContext(), message, Toast.LENGTH_LONG).show();
            }
        }

    }

    private static JniMethodConvention getJniManager() {
        return App.getManagers().getAppLogic().getJniManager();
    }

    /**
     * Returns true only when the conference manager reports success, and false when offline, when
     * rights are missing or when the call fails. The order of checks matters: a MULTIHOST peer is
     * joined before the "\\c" prefix or the conferenceCall flag is looked at.
     */
    public static boolean makeCall(Context context, String id, boolean hasVideo, boolean conferenceCall) {
        boolean isInOnline = App.getManagers().getAppLogic().getConnectionChangesHandler().isLoggedInOnlineMode();
        boolean call = false;

        if (isInOnline) {
            // The peer status is read only in online mode, and only MULTIHOST changes the path
            // taken.
            int status = getJniManager().GetStatus(id, false);
            boolean conferenceStatus = status == UserStatus.MULTIHOST.toInt();
            if (conferenceStatus) {
                if (ClientRights.currentRights().startMulticonference) {
                    call = App.getManagers().getAppLogic().getConferenceManager().joinConference(context, id);
                } else {
                    noRightsToast(context);
                }
            } else if (id.startsWith("\\c")) {
                call = App.getManagers().getAppLogic().getConferenceManager().joinByConferenceId(context, id);
            } else {
                if (conferenceCall) {
                    call = App.getManagers().getAppLogic().getConferenceManager().joinByConferenceId(context, id);
                } else {
                    if (ClientRights.currentRights().call) {
                        // An empty second argument marks an ordinary call, while makePhoneCall
                        // passes a mobile number in this slot.
                        call = App.getManagers().getAppLogic().getConferenceManager().call(context, id, "", hasVideo);
                    } else {
                        noRightsToast(context);
                    }
                }

            }

        } else {
            Toast.makeText(context, R.string.msg_you_can_not_make_calls_in_offline_mode, Toast.LENGTH_LONG).show();
        }
        return call;
    }

    /**
     * Has the same online and rights gating as makeCall, but always requests video and does not
     * return the result.
     */
    public static void makePhoneCall(Activity activity, String id, String mobileNumber) {
        boolean isInOnline = App.getManagers().getAppLogic().getConnectionChangesHandler().isLoggedInOnlineMode();
        if (isInOnline) {
            if (ClientRights.currentRights().callToMobileNumbers) {
                App.getManagers().getAppLogic().getConferenceManager().call(activity, id, mobileNumber, true);
            } else {
                noRightsToast(activity);
            }
        } else {
            Toast.makeText(activity, R.string.msg_you_can_not_make_calls_in_offline_mode, Toast.LENGTH_LONG).show();
        }

    }

    private static void noRightsToast(Context context) {
        Toast.makeText(context, R.string.access_denied, Toast.LENGTH_LONG).show();
    }

    /**
     * Updates local state only: the profile record, then the contact model, then a sticky event so
     * that subscribers registering later still get the removal.
     */
    public static void notifyContactRemoved(String peerId) {
        MyProfile.contactRemoved(peerId);

        MyProfile.getContacts().delete(peerId);
        EventBus.getDefault().postSticky(new EventPeerRemoved(peerId));
    }

    public static void removeFromAb(final Activity activity, final String userId) {
        removeFromAb(activity, userId, false);
    }

    /**
     * Unlike addToAb, the id is not normalized, and this method does not touch MyProfile or the
     * contact model.
     */
    public static void removeFromAb(final Activity activity, final String userId, boolean showProgress) {
        if (ClientRights.currentRights().addOrDeleteContacts) {
            if (showProgress) MyProfile.getContacts().waitForDelete(userId);
            getJniManager().RemoveFromContactList(userId);
        } else {
            noRightsToast(activity);
        }
    }
}
