/*
 * Base logic for app-specific URIs. Subclasses decide in isNeedHandle which URIs belong to the
 * app. handleUrl splits the scheme-specific part into an action and a peer id through WebActions.
 * It then dispatches to the ban list, address book, calls, chat, conference join, profile or call
 * history. Any claimed URI returns true, even when the action cannot run and only a toast is
 * shown. False tells the caller the URI was not handled.
 */
package com.vc.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.Pair;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.ContactTab;
import com.vc.data.enums.WebActions;
import com.vc.gui.dialogs.AlertGenerator;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.intent.CustomIntent;
import com.vc.interfaces.AppCustomizableBehavior;
import com.vc.utils.txt.AppName;
import com.vc.videochat.R;

public abstract class AppCustomLogic implements AppCustomizableBehavior {

    private final static boolean PRINT_LOG = true;

    private final static String TAG = "AppCustomLogic";

    /**
     * CLEAR_TOP reuses an existing contact-tabs activity. The tab to show is passed as the
     * CallHistory int, under an extra key read from a string resource.
     */
    private void openCallHistory(Activity caller) {
        final Intent openContactTabIntent = new Intent(App.getAppContext(), App.getActivity(ActivitySwitcher.ActivityType.CONTACT_TABS));
        openContactTabIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        openContactTabIntent.setAction(CustomIntent.ACTION_OPEN_CONTACT_TAB);
        openContactTabIntent.putExtra(caller.getString(R.string.extra_activity_for_open_state), ContactTab.CallHistory.toInt());
        caller.startActivity(openContactTabIntent);
    }

    protected String getPackageName() {
        return App.getAppContext().getPackageName();
    }

    @Override
    public boolean handleUrl(Activity caller, Uri url) {
        if (PRINT_LOG) Log.i(TAG, "URI " + url);

        // Null or unclaimed URIs return false before the caller is checked.
        if (url != null && isNeedHandle(url)) {

            if (caller == null)
                throw new IllegalArgumentException();

            // For a URI of the form a:b this is b, the part WebActions parses.
            String logicPart = url.getSchemeSpecificPart();
            if (logicPart == null) {
                showInvalidActionAlert();
                return true;
            }

            // An untyped Pair: first is the WebActions value and second the peer id string, both
            // cast below.
            Pair logic = WebActions.getWebActionCommand(logicPart, true);
            WebActions action = (WebActions) logic.first;
            String peerId = (String) logic.second;
            if (PRINT_LOG) Log.e(TAG, "action = " + action + " id = " + peerId);

            switch (action) {
                case BAN:
                case BAN_ABUSE:
                    App.getManagers().getAppLogic().getJniManager().AddToBanList(peerId);
                    return true;
                case ADD_TO_AB:
                    ContactActions.addToAb(caller, peerId);
                    return true;
                case CALL:
                    ContactActions.makeCall(caller, peerId, false, false);
                    return true;
                case CHAT:
                    startChat(caller, peerId);
                    return true;
                case CONFERENCE:
                    App.getManagers().getAppLogic().getConferenceManager().joinByConferenceId(caller, peerId);
                    return true;
                case PROFILE:
                    showProfile(caller, peerId);
                    return true;
                case REMOVE_FROM_AB:
                    ContactActions.removeFromAb(caller, peerId);
                    return true;
                case UNBAN:
                    App.getManagers().getAppLogic().getJniManager().RemoveFromBanList(peerId);
                    return true;
                case HISTORY:
                    openCallHistory(caller);
                    return true;
            }
            // Reached by any action without a case above; the URI still counts as handled.
            showInvalidActionAlert();
            return true;
        }
        return false;
    }

    protected abstract boolean isNeedHandle(Uri url);

    private void showInvalidActionAlert() {
        AlertGenerator.showToast(AppName.format(R.string.app_name_this_action_can_not_be_performed));
    }

    private void showProfile(Activity caller, String peerId) {
        final Intent profileIntent = new Intent(caller, App.getActivity(ActivitySwitcher.ActivityType.USER_PROFILE));
        // REORDER_TO_FRONT brings an existing profile activity forward instead of stacking a new
        // one; the peer comes from the extra.
        profileIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        profileIntent.putExtra(CustomIntent.EXTRA_PEER_ID, peerId);
        caller.startActivity(profileIntent);
    }

    private void startChat(Activity caller, String peerId) {
        // The intent carries no peer id; the peer is recorded only by this openChat call, so it
        // must come before the launch.
        App.getManagers().getData().getChatDbManager().openChat(MyProfile.getMyId(), peerId);
        final Intent chatIntent = new Intent(caller, App.getActivity(ActivitySwitcher.ActivityType.CHAT));
        // ORing in the current flags is the same as addFlags.
        chatIntent.setFlags(chatIntent.getFlags() | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        caller.startActivity(chatIntent);
    }
}
