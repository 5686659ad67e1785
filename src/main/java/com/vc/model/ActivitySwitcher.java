/*
 * Decides, when an activity starts, whether it should be replaced by another screen.
 * showUrgentActivity finds the activity's ActivityType and runs ordered checks: root-activity fix,
 * crash report, client update, then login state. The first check that fires starts the target
 * activity, finishes the caller and returns true. False means the caller may continue. The Intent
 * overloads match the plain ones, except that they reuse the caller's intent and forward an NFC
 * text payload. ActivityType groups screens into logged-in, not-logged-in and allowed-as-task-root
 * sets.
 */
package com.vc.model;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Parcelable;
import android.text.TextUtils;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.gui.activities.Call;
import com.vc.intent.CustomIntent;
import com.vc.utils.log.TraceHelper;

import java.util.HashSet;
import java.util.Set;

public class ActivitySwitcher {

    private static final boolean PRINT_LOG = false;
    public static final int VOICE_SEARCH_REQUEST_CODE = 555;

    /**
     * Example: a SETTINGS activity at the root of its task is not in the allowed-root set, so it
     * is replaced by LOGIN. Non-root activities are never changed here.
     */
    private static boolean fixRootActivity(ActivityType activityType, Activity caller) {
        final boolean isRootActivity = caller.isTaskRoot();
        final boolean isNotAllowed = !activityType.isAllowedLaunchApp();
        final boolean mustChange = isRootActivity && isNotAllowed;
        if (mustChange) {
            TraceHelper.printTraceMethodName(App.getConfig().isShowActivityLifeCycle);
            switchActivity(caller, ActivityType.LOGIN, null);
        }
        return mustChange;
    }

    private static boolean isAppInNormalState() {
        // True only when the native state machine reports 3, the value the login checks below
        // treat as the normal state.
        final int fsmState = App.getManagers().getAppLogic().getJniManager().GetFSMState();
        return fsmState == 3;
    }

    private static boolean runCrashReportIfNeed(Activity caller) {
        // Crash-report mode takes priority over the update and login checks that follow it.
        boolean result = App.isCrashReportMode();
        if (result) {
            switchActivity(caller, ActivityType.CRASH_REPORT, null);
        }
        return result;
    }

    /**
     * The order of checks sets priority, and the first redirect wins. Types without a case, and
     * UPDATE outside crash mode, return false.
     */
    public static boolean showUrgentActivity(Activity activity, String nfcData) {
        ActivityType type = ActivityType.getType(activity);
        switch (type) {
            case CALL:
            case DIALER:
            case CHAT:
            case CONTACT_TABS:
                if (runCrashReportIfNeed(activity)) return true;
                else if (updateClient(activity)) return true;
                else return switchLoggedInMode(type, activity, nfcData);
            case ABOUT:
            case LOGIN:
            case REGISTER:
            case SETTINGS:
            case USER_PROFILE:
            case WEB_SEARCH:
            case CONFERENCE_SETTINGS:
                // These screens may not be a valid task root, so that is fixed before anything
                // else.
                if (fixRootActivity(type, activity)) return true;
                else if (runCrashReportIfNeed(activity)) return true;
                else if (updateClient(activity)) return true;
                else return switchLoggedInMode(type, activity, nfcData);
            case UPDATE:
                // UPDATE skips the update check, so the update screen never redirects to itself.
                if (runCrashReportIfNeed(activity)) return true;
                break;
        }
        return false;
    }

    /**
     * Same routing as the two-argument version, but the login-state step carries the given intent
     * forward.
     */
    public static boolean showUrgentActivity(Activity activity, String nfcData, Intent intent) {
        ActivityType type = ActivityType.getType(activity);
        switch (type) {
            case CALL:
            case DIALER:
            case CHAT:
            case CONTACT_TABS:
                if (runCrashReportIfNeed(activity)) return true;
                else if (updateClient(activity)) return true;
                else return switchLoggedInMode(type, activity, nfcData, intent);
            case UPDATE:
                if (runCrashReportIfNeed(activity)) return true;
                break;
            case ABOUT:
            case LOGIN:
            case REGISTER:
            case SETTINGS:
            case USER_PROFILE:
            case WEB_SEARCH:
            case CONFERENCE_SETTINGS:
                if (fixRootActivity(type, activity)) return true;
                else if (runCrashReportIfNeed(activity)) return true;
                else if (updateClient(activity)) return true;
                else return switchLoggedInMode(type, activity, nfcData, intent);
        }
        return false;
    }

    /**
     * Builds a fresh intent. CLEAR_TOP drops activities above an existing target instance, and
     * finishing the caller keeps it off the back stack. Null or empty NFC data adds no extra.
     */
    private static void switchActivity(Activity caller, ActivityType newActivityType, String nfcData) {
        Class newActivity = App.getActivity(newActivityType);
        Intent intent = new Intent(App.getAppContext(), newActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (!TextUtils.isEmpty(nfcData)) {
            intent.putExtra(CustomIntent.EXTRA_NFC_DATA, nfcData);
        }
        caller.startActivity(intent);
        caller.finish();
    }

    /**
     * Retargets the caller's own intent with setClass, so its existing extras and flags travel to
     * the new activity, with the two flags added on top.
     */
    private static void switchActivity(Activity caller, ActivityType newActivityType, String nfcData, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (!TextUtils.isEmpty(nfcData)) {
            intent.putExtra(CustomIntent.EXTRA_NFC_DATA, nfcData);
        }
        Class newActivity = App.getActivity(newActivityType);
        intent.setClass(App.getAppContext(), newActivity);
        caller.startActivity(intent);
        caller.finish();
    }

    /**
     * Logged-in screens go to LOGIN when autologin is unavailable, the state is not normal and an
     * own id exists. Not-logged-in screens go to CONTACT_TABS when autologin or normal state holds
     * and the id is non-empty. An empty id never redirects. SETTINGS is in both sets, but the
     * else-if means only the first branch applies to it.
     */
    private static boolean switchLoggedInMode(ActivityType activityType, Activity caller, String nfcData) {
        if (activityType.isLoggedInModeActivity()) {
            final boolean canNotAut = !MyProfile.isAutologinAvailable() && !isAppInNormalState() && !TextUtils.isEmpty(MyProfile.getMyId());
            if (canNotAut) {
                TraceHelper.printTraceMethodName(App.getConfig().isShowActivityLifeCycle);
                switchActivity(caller, ActivityType.LOGIN, null);
                return true;
            }
        } else if (activityType.isNotLoggedInModeActivity()) {
            final boolean canAut = (MyProfile.isAutologinAvailable() || isAppInNormalState()) && !TextUtils.isEmpty(MyProfile.getMyId());
            if (canAut) {
                TraceHelper.printTraceMethodName(App.getConfig().isShowActivityLifeCycle);
                switchActivity(caller, ActivityType.CONTACT_TABS, null);
                return true;
            }
        }
        return false;
    }

    private static boolean switchLoggedInMode(ActivityType activityType, Activity caller, String nfcData, Intent intent) {
        String nfcMessage = null;
        if (activityType.isLoggedInModeActivity()) {
            final boolean canNotAut = !MyProfile.isAutologinAvailable() && !isAppInNormalState() && !TextUtils.isEmpty(MyProfile.getMyId());
            if (canNotAut) {
                TraceHelper.printTraceMethodName(App.getConfig().isShowActivityLifeCycle);
                switchActivity(caller, ActivityType.LOGIN, null);
                return true;
            }
        } else if (activityType.isNotLoggedInModeActivity()) {
            final boolean canAut = (MyProfile.isAutologinAvailable() || isAppInNormalState()) && !TextUtils.isEmpty(MyProfile.getMyId());
            if (canAut) {
                TraceHelper.printTraceMethodName(App.getConfig().isShowActivityLifeCycle);
                final Intent activityIntent = intent;
                // Only the first record of the first NDEF message is read, and its bytes are
                // turned into text with the platform default charset.
                Parcelable[] messages = activityIntent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
                if (messages != null && messages.length > 0) {
                    NdefRecord text = ((NdefMessage) messages[0]).getRecords()[0];
                    String textPayload = new String(text.getPayload());
                    nfcMessage = textPayload;
                }
                // Without NDEF messages nfcMessage stays null, so no NFC extra is added.
                switchActivity(caller, ActivityType.CONTACT_TABS, nfcMessage, activityIntent);
                return true;
            }
        }
        return false;
    }

    private static boolean updateClient(Activity caller) {
        // An old client is always sent to UPDATE, ahead of the login checks.
        final boolean oldClient = App.getManagers().getAppLogic().getConnectionChangesHandler().isOldClient();
        if (oldClient) {
            switchActivity(caller, ActivityType.UPDATE, null);
        }
        return oldClient;
    }

    public enum ActivityType {

        ABOUT,
        CHAT,
        CONTACT_TABS,
        CRASH_REPORT,
        LOGIN,
        CALL,
        REGISTER,
        SETTINGS,
        UPDATE,
        USER_PROFILE,
        WEB_SEARCH,
        CONFERENCE_SETTINGS,
        DIALER,
        ADD_USERS,
        IMAGE,
        PERMISSIONS,
        EMAIL_LOGIN,
        TV_CALL,
        SCHEME;

        /**
         * Screens that expect an active session; login-state checks may send them to LOGIN.
         */
        private static final Set<ActivityType> LOGGED_IN_ACTIVITIES_SET;
        /**
         * Screens for the signed-out state; login-state checks may send them to CONTACT_TABS.
         */
        private static final Set<ActivityType> NOT_LOGGED_IN_ACTIVITIES_SET;
        /**
         * The only types that fixRootActivity leaves in place when they start a task.
         */
        private static final Set<ActivityType> ALLOWED_ROOT_ACTIVITIES_SET;
        static {
            LOGGED_IN_ACTIVITIES_SET = new HashSet<>();
            LOGGED_IN_ACTIVITIES_SET.add(ActivityType.CHAT);
            LOGGED_IN_ACTIVITIES_SET.add(ActivityType.CONTACT_TABS);
            LOGGED_IN_ACTIVITIES_SET.add(ActivityType.DIALER);
            LOGGED_IN_ACTIVITIES_SET.add(ActivityType.CALL);
            LOGGED_IN_ACTIVITIES_SET.add(ActivityType.SETTINGS);
            LOGGED_IN_ACTIVITIES_SET.add(ActivityType.USER_PROFILE);
            LOGGED_IN_ACTIVITIES_SET.add(ActivityType.WEB_SEARCH);
            LOGGED_IN_ACTIVITIES_SET.add(ActivityType.CONFERENCE_SETTINGS);

            NOT_LOGGED_IN_ACTIVITIES_SET = new HashSet<>();
            NOT_LOGGED_IN_ACTIVITIES_SET.add(ActivityType.LOGIN);
            NOT_LOGGED_IN_ACTIVITIES_SET.add(ActivityType.REGISTER);
            // SETTINGS is also in the logged-in set, and callers test that set first.
            NOT_LOGGED_IN_ACTIVITIES_SET.add(ActivityType.SETTINGS);

            ALLOWED_ROOT_ACTIVITIES_SET = new HashSet<>();
            ALLOWED_ROOT_ACTIVITIES_SET.add(LOGIN);
            ALLOWED_ROOT_ACTIVITIES_SET.add(CONTACT_TABS);
            ALLOWED_ROOT_ACTIVITIES_SET.add(CHAT);
            ALLOWED_ROOT_ACTIVITIES_SET.add(CALL);
        }

        /**
         * Only Call instances resolve, to CALL. Null raises IllegalArgumentException, and any
         * other activity raises UnsupportedOperationException.
         */
        public static ActivityType getType(Activity caller) {
            if (caller == null)
                throw new IllegalArgumentException("null value is not valid");

            if (caller instanceof Call) {
                return CALL;
            }

            throw new UnsupportedOperationException("Logic for process " + caller + " not implemented yet!");
        }

        public boolean isAllowedLaunchApp() {
            return ALLOWED_ROOT_ACTIVITIES_SET.contains(this);
        }

        public boolean isLoggedInModeActivity() {
            return LOGGED_IN_ACTIVITIES_SET.contains(this);
        }

        public boolean isNotLoggedInModeActivity() {
            return NOT_LOGGED_IN_ACTIVITIES_SET.contains(this);
        }
    }
}
