/*
 * Drives the call screen from the conference manager. onCreate, onNewIntent and every
 * EventConferenceStateChanged event all end in showFragmentForCallState, which reads the current
 * call state and swaps in the matching fragment. Notification taps are passed to the manager
 * before the state is read. The facade gets a static observer that answers accept and reject
 * requests. Static fields publish the orientation and whether a conference view is up.
 */
package com.vc.gui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.NotificationsStorage;
import com.vc.data.enums.CallFragmentType;
import com.vc.data.enums.CallState;
import com.vc.gui.activities.contract.CallEventObserver;
import com.vc.intent.EventConferenceStateChanged;
import com.vc.interfaces.IConferenceManager;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

/**
 * The call screen. It shows the fragment that matches the conference manager's call state: the
 * place-call fragment while calling out, the receive-call fragment while ringing, the conference
 * view once the conference runs. It closes itself when the call state is back to idle.
 */
public class Call extends TCBaseActivity {

    /**
     * True while this screen shows a running conference.
     */
    public static boolean STATE_CONFERENCE_ROOM_CREATED = false;

    /**
     * While set, a reject received from the peer is not shown to the user.
     */
    public static boolean isWiredHeadphonesActionSwitcher = false;

    /**
     * Orientation of the call screen, one of the Configuration.ORIENTATION_* values.
     */
    public static int mOrientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * Remembers the fragment type last committed, so repeated events for the same state do not
     * replace the fragment. It is null until the first commit.
     */
    private CallFragmentType mShownFragmentType = null;

    /**
     * Answers the facade's acceptCall: 0 accepts the incoming call, 1 rejects it.
     */
    private static final CallEventObserver CALL_EVENT_OBSERVER = new CallEventObserver() {
        @Override
        public boolean apply(int event) {
            // Looks the manager up on each call and holds no activity, so the static observer
            // keeps no screen alive.
            return event == 0 ? getConferenceManager().acceptCall() : getConferenceManager().finishCall();
        }
    };

    private static IConferenceManager getConferenceManager() {
        return App.getManagers().getAppLogic().getConferenceManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tc_activity_call);
        addCustomButton();
        // Set at creation and refreshed in onConfigurationChanged, so the static value follows the
        // latest call screen.
        mOrientation = getResources().getConfiguration().orientation;

        TrueConfSDK.getInstance().provideCallEventObserver(CALL_EVENT_OBSERVER);
        // Registered before the first showFragmentForCallState, so a state change that arrives
        // during setup still reaches onEventMainThread.
        EventBus.getDefault().register(this);

        // Runs before the state is read, so an answer or reject from the notification reaches the
        // manager first.
        handleNotificationAction(getIntent());
        showFragmentForCallState();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent instead of the one that created the
        // screen.
        setIntent(intent);
        handleNotificationAction(intent);
        showFragmentForCallState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mOrientation = newConfig.orientation;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onCreate; without it EventBus would keep delivering
        // events to a destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Called on the main thread by EventBus whenever the conference manager changes the call state.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(EventConferenceStateChanged event) {
        showFragmentForCallState();
    }

    /**
     * The button the app handed to the facade (addCustomButton) is shown over the call fragments.
     * A previous call screen may still hold it, so it is taken from its old parent first.
     */
    private void addCustomButton() {
        final View button = TrueConfSDK.getInstance().obtainCustomButton();
        if (button == null) {
            return;
        }
        if (button.getParent() instanceof ViewGroup) {
            ((ViewGroup) button.getParent()).removeView(button);
        }
        ((ViewGroup) findViewById(android.R.id.content)).addView(button);
    }

    /**
     * The answer and reject buttons of the incoming-call notification open this screen with
     * NOTIFICATION_TYPE_INCOMING_CALL set to the action.
     */
    private void handleNotificationAction(Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getStringExtra(NotificationsStorage.NOTIFICATION_TYPE_INCOMING_CALL);
        if (NotificationsStorage.ACTION_ANSEWR.equals(action)) {
            getConferenceManager().acceptCall();
        } else if (NotificationsStorage.ACTION_REJECT.equals(action)) {
            getConferenceManager().finishCall();
        }
        // Removing the extra keeps a later pass over the same intent from accepting or rejecting
        // again.
        intent.removeExtra(NotificationsStorage.NOTIFICATION_TYPE_INCOMING_CALL);
    }

    private void showFragmentForCallState() {
        final CallState callState = getConferenceManager().getCallState();
        final CallFragmentType type;
        if (callState == CallState.PLACE_CALL) {
            type = CallFragmentType.PLACE_CALL;
        } else if (callState == CallState.RECEIVE_CALL) {
            type = CallFragmentType.RECEIVE_CALL;
        } else if (callState == CallState.CONFERENCE) {
            type = CallFragmentType.CONFERENCE_GL_VIEW;
        } else {
            // The call is over (or never began): nothing to show.
            STATE_CONFERENCE_ROOM_CREATED = false;
            finish();
            return;
        }

        STATE_CONFERENCE_ROOM_CREATED = type == CallFragmentType.CONFERENCE_GL_VIEW;
        // When the type has not changed, nothing is replaced. For example, RECEIVE_CALL followed
        // by CONFERENCE swaps in the conference view once, and later CONFERENCE events stop here.
        if (type == mShownFragmentType) {
            return;
        }

        final Fragment fragment = App.getGuiHelper().getCallFragment(type);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.call_fragment_container, fragment)
                    .commitAllowingStateLoss();
            // The type is set only after a commit, so a null fragment leaves it unset and the next
            // event tries again.
            mShownFragmentType = type;
        }
    }
}
