/*
 * Holds the state of one call or conference at a time, in atomic fields whose main value moves
 * between IDLE, PLACE_CALL, RECEIVE_CALL and CONFERENCE. Outgoing calls, incoming invitations,
 * created conferences and joins leave IDLE through compareAndSet, post a shared timeout runnable
 * and open the call screen. startConference moves a pending state to CONFERENCE. finishCall asks
 * the native layer to hang up or reject, and onCallFinished returns the state to IDLE, writes call
 * history and releases the camera. State changes are announced on EventBus, and several UI flags
 * are pushed to the native layer through SendStatesToJniHelper.
 */
package com.vc.model;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.ConferenceProperties;
import com.vc.data.NotificationsStorage;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.CallRejectCause;
import com.vc.data.enums.CallState;
import com.vc.data.enums.CallTypes;
import com.vc.data.enums.CameraPreviewState;
import com.vc.data.enums.ChatState;
import com.vc.data.enums.ConferenceEntranceType;
import com.vc.data.enums.ConferenceType;
import com.vc.data.enums.GroupConferenceSubType;
import com.vc.data.enums.JniConferenceCreatedResult;
import com.vc.data.enums.JniConferenceType;
import com.vc.data.enums.ParticipantRole;
import com.vc.data.enums.UserGridType;
import com.vc.data.gui.GridLayoutParams;
import com.vc.data.struct.AudioTask;
import com.vc.gui.dialogs.AlertGenerator;
import com.vc.hwlib.video.CameraAPI2Manager;
import com.vc.intent.CustomIntent;
import com.vc.intent.EventConferenceChangeRoleRequest;
import com.vc.intent.EventConferenceEntryRequest;
import com.vc.intent.EventConferenceFinish;
import com.vc.intent.EventConferenceRoleOffer;
import com.vc.intent.EventConferenceStateChanged;
import com.vc.intent.EventMissedCallUpdated;
import com.vc.interfaces.IAudioManager;
import com.vc.interfaces.IConferenceManager;
import com.vc.interfaces.IVibrationManager;
import com.vc.jnilib.SendStatesToJniHelper;
import com.vc.jnilib.callbacks.ConferenceCallback.InviteConferenceType;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.listeners.PhoneStateChangeHandler;
import com.vc.model.ActivitySwitcher.ActivityType;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.convertvalues.DateTimeHelper;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import static com.vc.data.enums.CallTypes.DEFAULT_INCOMING_CALL;
import static com.vc.data.enums.CallTypes.DEFAULT_MISSED_CALL;
import static com.vc.data.enums.CallTypes.DEFAULT_OUTGOING_CALL;
import static com.vc.data.enums.CallTypes.UNKNOWN;

/**
 * Most per-call state sits in atomic holders, and each entry point leaves IDLE only through
 * compareAndSet, so a second attempt while busy skips setup and only reopens the call screen.
 */
public class ConferenceManager implements IConferenceManager {

    private static final boolean PRINT_LOG = false;
    private static final boolean PRINT_RECEIVED_CONFERENCE_SETTINGS = false;
    private static final String TAG = "ConferenceManager";

    /**
     * STATE_INCOMING_CALL is raised by incomingCall and cleared by onCallFinished;
     * STATE_JOINING_TO_CONFERENCE is raised by joinConference and is not cleared anywhere in this
     * class.
     */
    public static boolean STATE_INCOMING_CALL = false;
    public static boolean STATE_JOINING_TO_CONFERENCE = false;

    /**
     * Last peer or conference id used by call, joinByConferenceId or joinConference;
     * showCallActivity passes it to the call screen as the "id" extra.
     */
    public static String id = "";

    /**
     * Milliseconds before StartConferenceTimeoutRunnable finishes an outgoing, joining or newly
     * created call that has not reached CONFERENCE.
     */
    private static final int PLACE_CALL_TIMEOUT = 100000; // 100 sec.

    /**
     * Milliseconds an incoming invitation may stay in RECEIVE_CALL before the timeout finishes it.
     */
    private static final int RECEIVE_CALL_TIMEOUT = 61000; // 61 sec.

    /**
     * Threshold in onCallFinished: the finish event is posted only for calls lasting at least this
     * many seconds.
     */
    private static final int ONE_MIN_IN_SEC = 60;

    /**
     * The check in call lowercases the id first, so "#RTSP:" also matches; matching ids skip
     * fixPeerId and keep any "/" in the address.
     */
    private static final String RTSP_PREFIX = "#rtsp:";
    /**
     * Central call state; starts IDLE and returns to IDLE only in onCallFinished or after a failed
     * invite request in joinConference.
     */
    private final AtomicReference<CallState> mCallStateHolder = new AtomicReference(CallState.IDLE);
    private final AtomicReference<String> mPeerNameHolder = new AtomicReference();
    private final AtomicReference<ConferenceType> mCurrentConferenceTypeHolder = new AtomicReference(ConferenceType.UNKNOWN);
    /**
     * Defaults to BY_CONFERENCE_ID until setEntranceType changes it.
     */
    private final AtomicReference<ConferenceEntranceType> mEntranceTypeHolder = new AtomicReference(ConferenceEntranceType.BY_CONFERENCE_ID);
    /**
     * While true, handleInvite sends InvitePeer at once; while false, it asks the UI through an
     * event.
     */
    private final AtomicBoolean mAutomaticEntryToConferenceHolder = new AtomicBoolean(true);
    private final AtomicBoolean mPublicConferenceHolder = new AtomicBoolean(true);
    private final AtomicReference<String> mPeerIdHolder = new AtomicReference();
    private final AtomicReference<String> mConferenceOwnerIdHolder = new AtomicReference();
    /**
     * Chooses which history record saveCallInfo writes; UNKNOWN falls into the empty default
     * branch, so no record is written.
     */
    private final AtomicReference<CallTypes> mCallType = new AtomicReference<CallTypes>(DEFAULT_OUTGOING_CALL);
    private final AtomicReference<ChatState> mChatStateHolder = new AtomicReference(ChatState.IDLE);
    /**
     * Passed to addCall as the store flag for incoming and missed calls; outgoing calls always
     * pass false.
     */
    private final AtomicBoolean mNotifyCallHistory = new AtomicBoolean(false);
    /**
     * When true at the end of an outgoing call, saveCallInfo posts one "no response" notification
     * and clears it.
     */
    private final AtomicBoolean mPlaceCallNoResponse = new AtomicBoolean(false);
    /**
     * True for one-to-one calls and false for conferences; isGroupCall reports the opposite.
     */
    private final AtomicBoolean mIsP2PCall = new AtomicBoolean(false);
    /**
     * Set by showCallActivity when the screen was started from a non-activity context while the
     * app was not in the foreground; read once through forgotCallFromBackground.
     */
    private final AtomicBoolean mIsCallFromBackground = new AtomicBoolean(false);
    private final AtomicReference<CameraPreviewState> mCameraPreviewStateHolder = new AtomicReference(CameraPreviewState.DEFAULT);
    /**
     * Shared phone-state handler: isPhoneStateIdle reads it, finishCall resets it, and
     * listenerPhoneState registers or unregisters it with the telephony service.
     */
    private final PhoneStateChangeHandler mPhoneStateListener = PhoneStateChangeHandler.getInstance();
    /**
     * One instance is reused for every post, so a single removeCallbacks cancels every pending
     * timeout at once.
     */
    private final Runnable mStartConferenceTimeoutRunnable = new StartConferenceTimeoutRunnable();
    /**
     * Zero means no conference is running; startConference stamps it and onCallFinished clears it.
     */
    private final AtomicLong mConferenceStartTimeHolder = new AtomicLong(0L);
    private final AtomicLong mLastConferenceDurationHolder = new AtomicLong(0L);
    private final AtomicReference<String> mConferenceTopicHolder = new AtomicReference("");
    /**
     * Updated by getGroupChatName whenever it finds a conference owner.
     */
    private final AtomicReference<String> mLastConferenceOwnerIdHolder = new AtomicReference<String>("");
    private final AtomicReference<GridLayoutParams> mGridLayoutParamsHolder = new AtomicReference<GridLayoutParams>(null);
    private final AtomicReference<UserGridType> mUserGridTypeHolder = new AtomicReference<UserGridType>(UserGridType.NONE);
    /**
     * Raised by finishCall to mark a locally requested finish; onCallFinished clears it when
     * leaving PLACE_CALL and uses it to choose between stopping the tone and playing a busy tone.
     */
    private final AtomicBoolean mWaitForFinishByRequestHolder = new AtomicBoolean(false);
    /**
     * Lock for the call dialog buttons: acceptCall takes it, finishCall sets it for pending calls,
     * and onCallFinished releases it.
     */
    private final AtomicBoolean mLockCallDialogButtonsStateHolder = new AtomicBoolean(false);
    private final AtomicBoolean mUserPanelStateHolder = new AtomicBoolean(false);
    private final AtomicBoolean mMinimizeUserGridAvailableHolder = new AtomicBoolean(false);
    private final AtomicBoolean mShowAddUserListHolder = new AtomicBoolean(false);
    private final AtomicBoolean mConferenceOwnerPodiumStateHolder = new AtomicBoolean(false);

    /**
     * Delegates to the call database manager; needStoreInDB is the flag chosen by saveCallInfo.
     */
    private void addCall(final CallTypes myCallType, final String myId, final String peerId,
                         final String peerName, final long ts, final boolean needStoreInDB) {
        App.getManagers().getData().getCallDbManager().addCall(myCallType, myId, peerId, peerName,
                ts, needStoreInDB);
    }

    /**
     * Fires after the place or receive timeout. An outgoing attempt still in PLACE_CALL is marked
     * unanswered and falls through to finishCall; an invitation still in RECEIVE_CALL is finished,
     * which finishCall records as missed. In CONFERENCE or IDLE it does nothing, so a stale post
     * is harmless.
     */
    private class StartConferenceTimeoutRunnable implements Runnable {

        @Override
        public void run() {
            switch (mCallStateHolder.get()) {

                case PLACE_CALL:
                    mPlaceCallNoResponse.set(true);
                    mNotifyCallHistory.set(true);
                    // falls through

                case RECEIVE_CALL:
                    finishCall();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * In Android TV mode opens the TV call screen with the CONFERENCE call type and current camera
     * availability; otherwise opens the regular call screen with the "conference starts" text as
     * its action.
     */
    private void createConference(Context context, String conferenceTopic) {
        if (ConfigurationHelper.isAndroidTvMode(context)) {
            boolean isCameraAvailable = CameraAPI2Manager.getInstance().isCameraAvailable(false);

            Intent intent = new Intent(context, App.getActivity(ActivityType.TV_CALL));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(CustomIntent.CALL_TYPE_EXTRA, CallState.CONFERENCE);
            intent.putExtra(CustomIntent.IS_CAMERA_AVAILABLE_TYPE_EXTRA, isCameraAvailable);

            context.startActivity(intent);

        } else {
            showCallActivity(context,
                    context.getString(R.string.conference_starts), false, true);
        }
    }

    private void createNotify(
            NotificationsStorage.NotifyType notifyType, String title, String text, String tickerText, String extraText) {
        App.getManagers().getData().getNotificationsStorage()
                .createNotify(notifyType, title, text, tickerText, extraText);
    }

    /**
     * Keeps only the text before the first "/": "user@host/resource" becomes "user@host". A null
     * id, an id without "/", or one whose first part is empty (such as "/x") is returned
     * unchanged.
     */
    private String fixPeerId(String peerId) {
        if (peerId != null && peerId.contains("/")) {
            String[] parts = peerId.split("/");
            if (parts != null && parts.length > 0 && parts[0] != null && parts[0].length() > 0) {
                peerId = parts[0];
            }
        }
        return peerId;
    }

    private IAudioManager getAudio() {
        return App.getManagers().getHardware().getAudio();
    }

    private JniMethodConvention getJniManager() {
        return App.getManagers().getAppLogic().getJniManager();
    }

    private IVibrationManager getVibrationManager() {
        return App.getManagers().getHardware().getVibrationManager();
    }

    /**
     * Shared path for incoming one-to-one calls and conference invitations. Only the caller that
     * moves IDLE to RECEIVE_CALL stores the peer, checks the phone state and blocking, and starts
     * ringing; later invitations skip this and only reopen the call screen. Every path that
     * returns gives false.
     */
    private boolean incommingBroadcast(
            Context context, String peerId, int typeOfConference, boolean needCheckBlockUnknownSource, boolean isAudioCall) {

        log("id = " + peerId);

        // removeCallbacks drops every pending post of this runnable, so this post and the one
        // after setup are cancelled together when the call starts or finishes.
        App.getHandler().postDelayed(mStartConferenceTimeoutRunnable, RECEIVE_CALL_TIMEOUT);

        peerId = fixPeerId(peerId);

        // Fails when another call is active; the peer holders are then left untouched.
        if (mCallStateHolder.compareAndSet(CallState.IDLE, CallState.RECEIVE_CALL)) {
            mPeerIdHolder.set(peerId);
            mPeerNameHolder.set("");

            // Multistream and intercom invitations may come without a peer id; any other type
            // needs one.
            if (!isMultiStreamCall(typeOfConference) && TextUtils.isEmpty(peerId)) {
                throw new IllegalArgumentException("No peer id. Unable to start conference");
            }

            // A phone call in progress on the device ends the invitation at once; with the state
            // in RECEIVE_CALL, finishCall rejects it and records it as missed.
            if (isPhoneStateIdle() == false) {
                mPlaceCallNoResponse.set(true);
                mNotifyCallHistory.set(true);
                finishCall();
                return false;
            }

            // Blocking applies only to callers with an id that are missing from the address book.
            // The peer id is cleared so saveCallInfo() writes no history entry, although
            // finishCall() marks the call missed.
            if (needCheckBlockUnknownSource
                    && App.getManagers().getData().getPreferenceHolder().isBlockUnknownSourceCall()
                    && !TextUtils.isEmpty(peerId)
                    && !MyProfile.getContacts().isPeerInAb(peerId)) {
                mCallType.set(CallTypes.UNKNOWN);
                mPlaceCallNoResponse.set(false);
                mNotifyCallHistory.set(false);
                mPeerIdHolder.set("");
                finishCall();
                return false;
            }

            // Stays true until the call is answered (onConferenceStarted) or rejected locally
            // (finishCall), both of which clear it.
            mNotifyCallHistory.set(true);
            onCallStart();
            App.getHandler().postDelayed(mStartConferenceTimeoutRunnable, RECEIVE_CALL_TIMEOUT);

            Log.d("Call_Activity", "Need show CallActivity. is AudioCall " + isAudioCall);
            getAudio().runAudioTask(new AudioTask(R.raw.tc_ring, 2));
        }
        // Runs whether or not this invitation won the state change above.
        showCallActivity(context, context.getString(R.string.joining_a_conference), isAudioCall, false);

        return false;
    }

    /**
     * True only for the multistream and intercom invitation types; these are allowed to arrive
     * without a peer id.
     */
    private static boolean isMultiStreamCall(final int typeOfConference) {
        final InviteConferenceType conferenceType = InviteConferenceType.getType(typeOfConference);
        return conferenceType == InviteConferenceType.CT_MULTISTREAM ||
                conferenceType == InviteConferenceType.CT_INTERCOM;
    }

    /**
     * Body is empty, so log messages are discarded.
     */
    private void log(String logMessage) {
    }

    private void notifyCallStateChanged() {
        EventBus.getDefault().post(new EventConferenceStateChanged());
    }

    private void notifyConferenceFinish(final int duration) {
        EventBus.getDefault().post(new EventConferenceFinish(duration));
    }

    /**
     * Only announces the new state; the callers have already set it.
     */
    private void onCallStart() {
        notifyCallStateChanged();
    }

    /**
     * Called once a call reaches CONFERENCE. An incoming call still marked DEFAULT_MISSED_CALL
     * becomes DEFAULT_INCOMING_CALL because it was answered, while outgoing or UNKNOWN types stay
     * as they are. The ring or wait tone stops and the history flag is cleared before the state
     * change is announced.
     */
    private void onConferenceStarted() {
        setConferenceOwnerPodiumState(true);
        mCallType.compareAndSet(DEFAULT_MISSED_CALL, DEFAULT_INCOMING_CALL);
        stopRinging();

        mNotifyCallHistory.set(false);
        notifyCallStateChanged();

        TrueConfSDK.getInstance().startConference();
    }

    /**
     * Writes the history record for the call that just ended. An empty peer id writes nothing;
     * createConference and the blocked-caller path clear it for exactly that reason.
     */
    private void saveCallInfo() {

        final String peerId = mPeerIdHolder.get();

        if (TextUtils.isEmpty(peerId)) {
            return;
        }

        CallTypes myCallType = mCallType.get();

        String peerName = getInterlocutorName();
        boolean notify = mNotifyCallHistory.get();

        Context context = App.getAppContext();

        switch (myCallType) {
            case DEFAULT_INCOMING_CALL:
                addCall(myCallType, MyProfile.getMyId(), peerId, peerName, System.currentTimeMillis(), notify);
                break;

            // A missed call gets a record, a notification, and a sticky event, so subscribers that
            // register later still receive the latest missed caller.
            case DEFAULT_MISSED_CALL:
                addCall(myCallType, MyProfile.getMyId(), peerId, peerName, System.currentTimeMillis(), notify);
                createNotify(NotificationsStorage.NotifyType.CALL_HISTORY, getInterlocutorName(),
                        context.getString(R.string.msg_missed_call),
                        context.getString(R.string.msg_missed_call_from, getInterlocutorName()),
                        peerId);
                EventMissedCallUpdated missedCall = new EventMissedCallUpdated();
                missedCall.setMissedCallFrom(peerId);
                EventBus.getDefault().postSticky(missedCall);
                break;

            // Outgoing calls are stored with false; compareAndSet makes the no-response
            // notification appear once and resets the flag for the next call.
            case DEFAULT_OUTGOING_CALL:
                addCall(myCallType, MyProfile.getMyId(), peerId, peerName, System.currentTimeMillis(), false);
                if (mPlaceCallNoResponse.compareAndSet(true, false)) {
                    createNotify(NotificationsStorage.NotifyType.CALL_HISTORY,
                            context.getString(R.string.msg_outgoing_call_to, getInterlocutorName()),
                            context.getString(R.string.msg_no_response_from_peer),
                            "", peerId);
                }
                break;

            default:
        }
    }

    /**
     * Opens the call screen. CLEAR_TOP brings an existing call screen to the front instead of
     * stacking a second one, and the extras pass the static id, the action text, the audio flag
     * and whether this is a conference.
     */
    private void showCallActivity(Context context, String action, boolean isCallAudio, boolean isConference) {
        mIsCallFromBackground.set(false);
        ActivityType activityType = ActivityType.CALL;
        Log.i("ActivityType", App.getActivity(activityType).getName());
        Intent intent = new Intent(context, App.getActivity(activityType));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Recorded for forgotCallFromBackground, which hands it to the UI once.
            mIsCallFromBackground.set(!AppUtils.isAppOnForeground());
        }
        intent.putExtra("id", id);
        intent.putExtra(context.getString(R.string.extra_conference_join_or_create), action);
        intent.putExtra(context.getString(R.string.extra_is_audio_call), isCallAudio);
        intent.putExtra("isConference", isConference);
        context.startActivity(intent);
    }

    /**
     * compareAndSet lets only the first accept reach InviteAccept; repeated taps return false
     * until onCallFinished releases the lock.
     */
    @Override
    public boolean acceptCall() {
        if (mLockCallDialogButtonsStateHolder.compareAndSet(false, true)) {
            return getJniManager().InviteAccept();
        }

        return false;
    }

    /**
     * Places a one-to-one call. While the device has a phone call in progress nothing happens.
     * Only the caller that moves IDLE to PLACE_CALL sets up the call; a busy manager only reopens
     * the screen. Every path returns false.
     */
    @Override
    public boolean call(Context context, String peerId, String peerName, boolean isAudioCall) {
        if (peerId.toLowerCase().contains(RTSP_PREFIX)) {
            Log.i(TAG, "Rtsp call");
        } else {
            peerId = fixPeerId(peerId);
        }

        if (isPhoneStateIdle()) {
            if (mCallStateHolder.compareAndSet(CallState.IDLE, CallState.PLACE_CALL)) {
                // Posted before the peer is stored so an unanswered call is ended after
                // PLACE_CALL_TIMEOUT.
                App.getHandler().postDelayed(mStartConferenceTimeoutRunnable, PLACE_CALL_TIMEOUT);
                mPlaceCallNoResponse.set(false);

                mPeerIdHolder.set(peerId);
                mPeerNameHolder.set(peerName);

                if (peerId == null || peerId.length() == 0) {
                    throw new IllegalArgumentException("No peer id. Unable to start conference");
                }
                mIsP2PCall.set(true);
                mCallType.set(DEFAULT_OUTGOING_CALL);
                mNotifyCallHistory.set(false);

                onCallStart();

                // Wait tone for the caller; onConferenceStarted or onCallFinished stops it.
                getAudio().runAudioTask(new AudioTask(R.raw.tc_wait, 3));

                id = peerId;

                // MakeCallP2P is skipped only when audio recording is not granted and the SDK asks
                // for the check; the state stays PLACE_CALL until the timeout runs finishCall.
                if (ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                        && TrueConfSDK.getInstance().isNeedCheckPermission()) {
                    // Recording permission is missing: the call is not placed here.
                } else {
                    getJniManager().MakeCallP2P(peerId, isAudioCall);
                }


                Log.i("Call_Activity", "Start call. Is Audio " + isAudioCall);
            }

            showCallActivity(context, "", isAudioCall, false);
        }

        return false;
    }

    @Override
    public boolean canEnterByConferenceId() {
        return App.getAppContext().getResources().getBoolean(R.bool.canEnterByConferenceId);
    }

    @Override
    public void configureManager() {
    }

    /**
     * Creates a conference room. The state goes straight from IDLE to CONFERENCE with no pending
     * step, and the peer id and call type are cleared so no history record is written later.
     * MakeConferenceRoom gets the current type, public as the inverse of isPrivate, the invitees,
     * the stored topic and the invite message. If a call is already active, the screen reopens
     * with the current conference name and false is returned.
     */
    @Override
    public boolean createConference(Context context, boolean isPrivate, List<String> peerIds, String inviteMessage) {
        mIsP2PCall.set(false);
        final ConferenceType currentConfType = getCurrentConferenceType();
        String[] peers = peerIds.toArray(new String[]{});
        if (isPhoneStateIdle()) {
            if (mCallStateHolder.compareAndSet(CallState.IDLE,
                    CallState.CONFERENCE)) {
                mPeerIdHolder.set("");
                mPeerNameHolder.set("");
                mCallType.set(CallTypes.UNKNOWN);

                // With the state already CONFERENCE, this timeout takes no action when it fires.
                App.getHandler().postDelayed(mStartConferenceTimeoutRunnable, PLACE_CALL_TIMEOUT);

                String conferenceTopic = mConferenceTopicHolder.get();

                onCallStart();

                getJniManager().MakeConferenceRoom(currentConfType.toInt(), !isPrivate,
                        peers, conferenceTopic, inviteMessage);
                createConference(context, conferenceTopic);
                return true;
            } else {
                createConference(context, getJniManager().GetConferenceName());
            }
        }
        return false;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Set when joinByConferenceId started a join; onConferenceCreated uses it in TV mode to open
     * the TV screen once, and finishCall clears it. Unlike the other state it is a plain field.
     */
    private boolean isJoinConferenceByIdEventFired;

    /**
     * Asks the native layer to end whatever is pending and marks the finish as locally requested,
     * but does not touch mCallStateHolder itself; onCallFinished does that. PLACE_CALL hangs up
     * with true, RECEIVE_CALL rejects the inviter and records a missed call without the store
     * flag, CONFERENCE hangs up with false, and IDLE returns false.
     */
    @Override
    public boolean finishCall() {
        App.getHandler().removeCallbacks(mStartConferenceTimeoutRunnable);
        isJoinConferenceByIdEventFired = false;

        // Read by onCallFinished to skip the busy tone when the user ended an outgoing attempt.
        mWaitForFinishByRequestHolder.compareAndSet(false, true);
        mPhoneStateListener.resetToIdle();

        switch (mCallStateHolder.get()) {

            case PLACE_CALL:
                mLockCallDialogButtonsStateHolder.set(true);
                return getJniManager().HangupStack(true);

            case RECEIVE_CALL:
                mLockCallDialogButtonsStateHolder.set(true);
                mCallType.set(CallTypes.DEFAULT_MISSED_CALL);
                mNotifyCallHistory.set(false);
                return getJniManager().RejectPeer("");

            case CONFERENCE:
                return getJniManager().HangupStack(false);

            default:

                return false;
        }
    }

    /**
     * Returns true once per background start, then false until showCallActivity sets the flag
     * again.
     */
    @Override
    public boolean forgotCallFromBackground() {
        return mIsCallFromBackground.compareAndSet(true, false);
    }

    @Override
    public CallState getCallState() {
        return mCallStateHolder.get();
    }

    @Override
    public CameraPreviewState getCameraPreviewState() {
        return mCameraPreviewStateHolder.get();
    }

    @Override
    public ChatState getChatState() {
        return mChatStateHolder.get();
    }

    /**
     * Milliseconds since startConference, or 0 when none started: a start at 1,000,000 with now at
     * 1,090,000 gives 90,000.
     */
    public long getConferenceDuration() {
        final long startTime = getConferenceStartTime();
        if (startTime == 0) {
            return 0;
        }

        return System.currentTimeMillis() - startTime;
    }

    /**
     * Builds one entry per conference type reported by the native layer. ROLE takes its peer limit
     * plus GetConferenceRolePublic as third argument, SYMMETRIC repeats its peer limit, other
     * known types pass only the limit, UNKNOWN is skipped, and entries whose noPeerAllowed is true
     * are dropped.
     */
    @Override
    public List<ConferenceProperties> getConferenceSettings() {
        List<ConferenceProperties> result = new ArrayList<ConferenceProperties>();

        final int[] conferenceTypes = getJniManager().GetConferenceTypes();

        for (final int conferenceTypeValue : conferenceTypes) {
            ConferenceProperties conf = null;
            final ConferenceType type = ConferenceType.getType(conferenceTypeValue);

            if (type == ConferenceType.ROLE) {
                final int peerNumber = getJniManager().GetConferencePeerLimit(conferenceTypeValue);
                final int podium = getJniManager().GetConferenceRolePublic();

                conf = new ConferenceProperties(type, peerNumber, podium);
            } else if (type == ConferenceType.SYMMETRIC) {
                final int peerNumber = getJniManager().GetConferencePeerLimit(conferenceTypeValue);

                conf = new ConferenceProperties(type, peerNumber, peerNumber);
            } else if (type != ConferenceType.UNKNOWN) {
                final int peerNumber = getJniManager().GetConferencePeerLimit(conferenceTypeValue);

                conf = new ConferenceProperties(type, peerNumber);
            }

            if (conf != null && conf.noPeerAllowed() == false) {
                result.add(conf);
            }
        }

        return result;
    }

    @Override
    public long getConferenceStartTime() {
        return mConferenceStartTimeHolder.get();
    }

    /**
     * During a conference the native conference name is returned; otherwise the topic stored by
     * setConferenceTopic, which createConference sends when making the room.
     */
    @Override
    public String getConferenceTopic() {
        if (isConference()) {
            return getJniManager().GetConferenceName();
        } else {
            return mConferenceTopicHolder.get();
        }
    }

    /**
     * Looks up the current type among the offered settings; when it is not offered, a new entry
     * with limit 0 is returned instead of null.
     */
    @Override
    public ConferenceProperties getCurrentConferenceSettings() {
        final List<ConferenceProperties> props = getConferenceSettings();
        final ConferenceType currentType = getCurrentConferenceType();

        for (final ConferenceProperties conf : props) {
            if (conf.type == currentType) {
                return conf;
            }
        }

        return new ConferenceProperties(currentType, 0);
    }

    @Override
    public ConferenceType getCurrentConferenceType() {
        return mCurrentConferenceTypeHolder.get();
    }

    /**
     * Maps the native conference type: multistream with subtype full, all-to-owner or role gives
     * SYMMETRIC, ASYMMETRIC or ROLE; private gives P2P; a null type or subtype, or anything else,
     * gives UNKNOWN.
     */
    @Override
    public ConferenceType getCurrentJniConferenceType() {
        final JniConferenceType currentType = JniConferenceType.getCurrentType();
        if (currentType == null) {
            return ConferenceType.UNKNOWN;
        }

        switch (currentType) {

            case CT_MULTISTREAM:
                final GroupConferenceSubType currentSubType = GroupConferenceSubType.getCurrentType();
                if (currentSubType == null) {
                    return ConferenceType.UNKNOWN;
                }

                switch (currentSubType) {
                    case GCST_FULL:
                        return ConferenceType.SYMMETRIC;

                    case GCST_ALL_TO_OWNER:
                        return ConferenceType.ASYMMETRIC;

                    case GCST_ROLE:
                        return ConferenceType.ROLE;

                    default:
                        return ConferenceType.UNKNOWN;
                }

            case CT_PRIVATE:
                return ConferenceType.P2P;

        }

        return ConferenceType.UNKNOWN;
    }

    @Override
    public ConferenceEntranceType getEntranceType() {
        return mEntranceTypeHolder.get();
    }

    /**
     * Builds a title from the preferred date-time format and the owner's display name, or the date
     * alone when there is no owner, and stores the owner id as the last owner. During a conference
     * the native conference name replaces it, and an empty name is rebuilt the same way with a
     * fresh date.
     */
    @Override
    public String getGroupChatName() {
        String title = DateTimeHelper.getDateTimeInPreferredFormat();

        String ownerId = getJniManager().GetConferenceOwner();

        if (TextUtils.isEmpty(ownerId)) {
            title = App.getAppContext().getString(R.string.conference_val1, title);

        } else {
            mLastConferenceOwnerIdHolder.set(ownerId);
            ownerId = getJniManager().GetDisplayName(ownerId);
            title = App.getAppContext().getString(R.string.conference_from_val1_val2, ownerId, title);
        }

        if (isConference()) {
            String conferenceName = getJniManager().GetConferenceName();
            if (TextUtils.isEmpty(conferenceName)) {
                ownerId = getJniManager().GetConferenceOwner();
                String dateTime = DateTimeHelper.getDateTimeInPreferredFormat();

                if (TextUtils.isEmpty(ownerId)) {
                    conferenceName = App.getAppContext().getString(R.string.conference_val1, dateTime);

                } else {
                    mLastConferenceOwnerIdHolder.set(ownerId);
                    ownerId = getJniManager().GetDisplayName(ownerId);
                    conferenceName = App.getAppContext().getString(R.string.conference_from_val1_val2, ownerId, dateTime);
                }

            }
            title = conferenceName;
        }

        return title;
    }

    /**
     * Never returns null; an unset peer id becomes the empty string.
     */
    @Override
    public String getInterlocutorId() {
        String id = mPeerIdHolder.get();
        if (id == null) {
            id = "";
        }

        return id;
    }

    /**
     * Precedence: the stored peer name, then the native display name for the peer id, then the
     * empty string when no peer id is set.
     */
    @Override
    public String getInterlocutorName() {
        String name = mPeerNameHolder.get();

        if (name != null && name.isEmpty() == false) {
            return name;
        }

        final String peerId = getInterlocutorId();

        if (TextUtils.isEmpty(peerId) == false) {
            return getJniManager().GetDisplayName(peerId);
        }

        return peerId;
    }

    @Override
    public long getLastConferenceDuration() {
        return mLastConferenceDurationHolder.get();
    }

    @Override
    public String getLastConferenceOwner() {
        return mLastConferenceOwnerIdHolder.get();
    }

    @Override
    public UserGridType getShowUserGridType() {
        return mUserGridTypeHolder.get();
    }

    @Override
    public GridLayoutParams getUserGridParams() {
        return mGridLayoutParamsHolder.get();
    }

    /**
     * With automatic entry on, the native layer's InvitePeer is called at once; otherwise an
     * EventConferenceEntryRequest lets the UI decide.
     */
    @Override
    public void handleInvite(final String userId) {
        if (mAutomaticEntryToConferenceHolder.get()) {
            getJniManager().InvitePeer(userId);
        } else {
            EventBus.getDefault().post(new EventConferenceEntryRequest(userId));
        }
    }

    @Override
    public void handleRoleOffer(final String userId, final ParticipantRole newRole) {
        EventBus.getDefault().post(new EventConferenceRoleOffer(userId, newRole));
    }

    @Override
    public void handleRoleRequest(final String userId, final ParticipantRole newRole) {
        EventBus.getDefault().post(new EventConferenceChangeRoleRequest(userId, newRole));
    }

    /**
     * The type is set to missed before ringing; onConferenceStarted turns it into incoming once
     * answered. Unknown-caller blocking applies only on this path.
     */
    @Override
    public boolean incomingCall(Context context, String peerId, boolean isCallAudio) {
        Log.d(TAG, "Get incomming call");
        mIsP2PCall.set(true);

        STATE_INCOMING_CALL = true;

        mCallType.set(CallTypes.DEFAULT_MISSED_CALL);
        return incommingBroadcast(context, peerId, 0, true, isCallAudio);
    }

    /**
     * UNKNOWN type means no history record, and blocking is not checked for conference
     * invitations.
     */
    @Override
    public boolean incomingConference(Context context, String peerId, int typeOfConference) {
        mIsP2PCall.set(false);
        mCallType.set(CallTypes.UNKNOWN);
        return incommingBroadcast(context, peerId, typeOfConference, false, false);
    }

    @Override
    public boolean isAutomaticEntryToConference() {
        return mAutomaticEntryToConferenceHolder.get();
    }

    @Override
    public boolean isConference() {
        return mCallStateHolder.get() == CallState.CONFERENCE;
    }

    /**
     * True only during CONFERENCE when the native owner id equals the own id; a null on either
     * side gives false.
     */
    @Override
    public boolean isConferenceOwner() {
        boolean result = false;

        if (isConference()) {
            final String ownerId = getJniManager().GetConferenceOwner();
            final String myId = MyProfile.getMyId();

            if (ownerId != null && myId != null && ownerId.equals(myId)) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public boolean isConferenceOwnerOnPodium() {
        return mConferenceOwnerPodiumStateHolder.get();
    }

    @Override
    public boolean isGroupCall() {
        // Inverse of the P2P flag, so it is also true before any call, while the flag is still
        // false.
        return mIsP2PCall.get() == false;
    }

    @Override
    public boolean isIdle() {
        return mCallStateHolder.get() == CallState.IDLE;
    }

    @Override
    public boolean isMinimizeUserGridAvailable() {
        return mMinimizeUserGridAvailableHolder.get();
    }

    @Override
    public boolean isP2PCall() {
        return mIsP2PCall.get();
    }

    @Override
    public boolean isPhoneStateIdle() {
        return mPhoneStateListener.isCallStateIdle();
    }

    @Override
    public boolean isPlaceCall() {
        return mCallStateHolder.get() == CallState.PLACE_CALL;
    }

    @Override
    public boolean isPublicConference() {
        return mPublicConferenceHolder.get();
    }

    @Override
    public boolean isReceiveCall() {
        return mCallStateHolder.get() == CallState.RECEIVE_CALL;
    }

    @Override
    public boolean isShowAddUserList() {
        return mShowAddUserListHolder.get();
    }

    @Override
    public boolean isShowUserGrid() {
        return mUserPanelStateHolder.get();
    }

    /**
     * Joins by conference id. Only the caller that moves IDLE to PLACE_CALL proceeds. When the
     * audio check blocks, the screen opens without JoinConference. JOIN_OK marks the join and
     * opens the screen outside TV mode, which is the only path returning true; in TV mode the
     * screen waits for onConferenceCreated. Any other result shows a toast and onCallFinished
     * returns to IDLE.
     */
    @Override
    public boolean joinByConferenceId(Context context, String conferenceId) {
        if (mCallStateHolder.compareAndSet(CallState.IDLE, CallState.PLACE_CALL)) {
            mCallType.set(UNKNOWN);
            mIsP2PCall.set(false);

            App.getHandler().postDelayed(mStartConferenceTimeoutRunnable, PLACE_CALL_TIMEOUT);
            onCallStart();

            // Strip the "\c\" prefix from the conference id.
            if (conferenceId.startsWith("\\c\\")) {
                conferenceId = conferenceId.substring(3);
            }

            id = conferenceId;

            if (ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                    && TrueConfSDK.getInstance().isNeedCheckPermission()) {
                isJoinConferenceByIdEventFired = true;
                if (!ConfigurationHelper.isAndroidTvMode(App.getAppContext())) {
                    showCallActivity(context,
                            context.getString(R.string.joining_a_conference), false, true);
                }
            } else {
                final int result = getJniManager().JoinConference(conferenceId);

                boolean ok = result == CallRejectCause.JOIN_OK.toInt();
                if (ok) {
                    isJoinConferenceByIdEventFired = true;
                    // start call activity
                    if (!ConfigurationHelper.isAndroidTvMode(App.getAppContext())) {
                        showCallActivity(context,
                                context.getString(R.string.joining_a_conference), false, true);

                        return true;
                    }
                } else {
                    AlertGenerator.showToast(R.string.conf_create_invalid_conf);
                    onCallFinished();
                }
            }
        } else {
            // Another call is active; the join is refused with a toast and false.
            AlertGenerator.showToast("Rejected");
        }

        return false;
    }

    /**
     * Joins a conference through InviteRequest to the cleaned owner or peer id, which is also
     * stored for onRejectReceived. The display name and the joining flag are set before any check.
     * An empty id or a busy manager skips setup but still opens the screen, and every path returns
     * false.
     */
    @Override
    public boolean joinConference(Context context, String conferenceId) {
        String clearedId = fixPeerId(conferenceId);
        mPeerNameHolder.set(getJniManager().GetDisplayName(clearedId));

        STATE_JOINING_TO_CONFERENCE = true; // Set flag - current state is "we joining to conference".

        if (!TextUtils.isEmpty(clearedId) && mCallStateHolder.compareAndSet(CallState.IDLE, CallState.PLACE_CALL)) {
            mPeerIdHolder.set(TextUtils.isEmpty(clearedId) ? "" : clearedId);
            mCallType.set(UNKNOWN);
            mIsP2PCall.set(false);
            mConferenceOwnerIdHolder.set(clearedId);

            App.getHandler().postDelayed(mStartConferenceTimeoutRunnable, PLACE_CALL_TIMEOUT);

            onCallStart();

            getAudio().runAudioTask(new AudioTask(R.raw.tc_wait, 3));

            id = clearedId;

            // Unlike call and joinByConferenceId, this check does not consult
            // isNeedCheckPermission.
            if (ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // Recording permission is missing: no invite request is sent here.
            } else {
                // A false return from InviteRequest sends the state straight back to IDLE. It does
                // not run finishCall(); the posted timeout and the wait tone are cancelled here.
                boolean inviteFailed =
                        getJniManager().InviteRequest(clearedId) == false;

                if (inviteFailed) { // true, if we failed to initiate invitation.
                    App.getHandler().removeCallbacks(mStartConferenceTimeoutRunnable);
                    stopRinging();
                    mCallStateHolder.set(CallState.IDLE);
                    AlertGenerator.showToast(R.string.conf_create_invalid_conf);
                    return false;
                }
            }
        }

        showCallActivity(context,
                context.getString(R.string.joining_a_conference), false, true);

        return false;
    }

    /**
     * Registers the shared handler for call-state changes or unregisters it with LISTEN_NONE;
     * isPhoneStateIdle depends on it being registered.
     */
    @Override
    public void listenerPhoneState(Context context, boolean registerListener) {
        ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .listen(mPhoneStateListener,
                        registerListener ? PhoneStateListener.LISTEN_CALL_STATE : PhoneStateListener.LISTEN_NONE);
    }

    /**
     * Central teardown. The duration is saved as the last duration and sent to the native layer
     * before the start time is zeroed; each read uses the current clock. A finish event follows
     * only from one minute: 59,999 ms gives 59 and no event, 60,000 gives 60. Then chat and grid
     * state reset, the state returns to IDLE with history saved, and the SDK conference ends.
     */
    @Override
    public void onCallFinished() {
        STATE_INCOMING_CALL = false;

        App.getHandler().removeCallbacks(mStartConferenceTimeoutRunnable);

        mLastConferenceDurationHolder.set(getConferenceDuration());

        App.getManagers().getAppLogic().getJniManager().SendDeviceConfProperties(
                String.valueOf(getConferenceDuration()),
                String.valueOf(App.getManagers().getData().getPreferenceHolder().isUseCameraSetDisplayOrientation()),
                null);

        if (getConferenceDuration() / 1000 >= ONE_MIN_IN_SEC) {
            notifyConferenceFinish((int) getConferenceDuration() / 1000);
        }
        mConferenceStartTimeHolder.set(0L);

        switchChatShowing(ChatState.IDLE);

        mUserPanelStateHolder.set(false);
        mShowAddUserListHolder.set(false);

        // Leaving PLACE_CALL: a finish requested through finishCall just stops the tone, otherwise
        // a busy tone plays; the camera is then released and history saved.
        if (mCallStateHolder.compareAndSet(CallState.PLACE_CALL, CallState.IDLE)) {

            boolean alreadyFinished = mWaitForFinishByRequestHolder.compareAndSet(true, false);
            if (!alreadyFinished) {
                getAudio().runAudioTask(new AudioTask(R.raw.tc_busy, 3, 3));
            } else {
                stopRinging();
            }

            App.getManagers().getHardware().getVideo().hardwareCameraCaptureRelease();

            saveCallInfo();
            notifyCallStateChanged();

        } else if (!isIdle()) {
            mCallStateHolder.set(CallState.IDLE);

            stopRinging();

            App.getManagers().getHardware().getVideo().hardwareCameraCaptureRelease();

            saveCallInfo();
            notifyCallStateChanged();
        }

        TrueConfSDK.getInstance().endConference();

        MyProfile.getContacts().clearConferenceInterlocutors();
        mLockCallDialogButtonsStateHolder.set(false);
    }

    /**
     * On CONFERENCE_CREATED_OK, TV mode opens the TV call screen only when a join by id is
     * pending, clearing the flag so it opens once; outside TV mode nothing more happens. Any other
     * result is shown to the user, the type is set to UNKNOWN so no history is written, and
     * onCallFinished tears down.
     */
    @Override
    public void onConferenceCreated(int resultCode) {

        final JniConferenceCreatedResult.Values type = JniConferenceCreatedResult.Values.getType(resultCode);

        switch (type) {
            case CONFERENCE_CREATED_OK: // Ok;
                final Context context = App.getAppContext();
                if (ConfigurationHelper.isAndroidTvMode(context)) {
                    if (isJoinConferenceByIdEventFired) { // means - if joined to conference by id
                        isJoinConferenceByIdEventFired = false;

                        Intent intent = new Intent(context, App.getActivity(ActivityType.TV_CALL));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(CustomIntent.CALL_TYPE_EXTRA, CallState.CONFERENCE);
                        intent.putExtra(CustomIntent.IS_CAMERA_AVAILABLE_TYPE_EXTRA,
                                CameraAPI2Manager.getInstance().isCameraAvailable(false));

                        context.startActivity(intent);
                    }
                }
                break;
            default:
                App.getGuiHelper().showConferenceCreatedResult(type);
                mCallType.set(UNKNOWN);
                onCallFinished();
                break;
        }
    }

    /**
     * Finishes only when the reject comes from the owner stored by joinConference, compared
     * ignoring case, or when no owner is stored and the sender is empty. Stored "owner@host"
     * matches "OWNER@host" but not "other@host".
     */
    @Override
    public void onRejectReceived(String from) {
        final String to = mConferenceOwnerIdHolder.get();

        if ((!TextUtils.isEmpty(to) && to.equalsIgnoreCase(from))
                || (TextUtils.isEmpty(to) && from.equals(""))) {
            onCallFinished();
        }
    }

    @Override
    public void printConferenceState() {
    }

    /**
     * After storing the value, calls sendConferenceStates; setPublicConference,
     * setShowAddUserList, setShowUserGridState and switchChatShowing do the same, while the other
     * setters only store.
     */
    @Override
    public void setAutomaticEntryToConference(boolean enabled) {
        mAutomaticEntryToConferenceHolder.set(enabled);
        mSendStatesToJniHelper.sendConferenceStates();
    }

    @Override
    public void setCameraPreviewState(CameraPreviewState cameraPreviewState) {
        mCameraPreviewStateHolder.set(cameraPreviewState);
    }

    @Override
    public void setConferenceOwnerPodiumState(boolean ownerOnPodium) {
        mConferenceOwnerPodiumStateHolder.set(ownerOnPodium);
    }

    @Override
    public void setConferenceTopic(String topic) {
        mConferenceTopicHolder.set(topic);
    }

    @Override
    public void setCurrentConferenceType(ConferenceType conferenceType) {
        mCurrentConferenceTypeHolder.set(conferenceType);
    }

    @Override
    public void setEntranceType(ConferenceEntranceType type) {
        mEntranceTypeHolder.set(type);
    }

    @Override
    public void setMinimizeUserGridAvailable(boolean available) {
        mMinimizeUserGridAvailableHolder.set(available);
    }

    @Override
    public void setPublicConference(boolean publicConference) {
        mPublicConferenceHolder.set(publicConference);
        mSendStatesToJniHelper.sendConferenceStates();
    }

    @Override
    public void setShowAddUserList(boolean show) {
        mShowAddUserListHolder.set(show);
        mSendStatesToJniHelper.sendConferenceStates();
    }

    @Override
    public void setShowUserGridState(boolean state) {
        mUserPanelStateHolder.set(state);
        mSendStatesToJniHelper.sendConferenceStates();
    }

    @Override
    public void setShowUserGridType(UserGridType gridType) {
        mUserGridTypeHolder.set(gridType);
    }

    @Override
    public void setUserGridParams(GridLayoutParams params) {
        mGridLayoutParamsHolder.set(params);
    }

    /**
     * Cancels the timeout and stamps the start time before the state check. PLACE_CALL or
     * RECEIVE_CALL becomes CONFERENCE, and a conference already in CONFERENCE from
     * createConference also runs onConferenceStarted; from IDLE nothing else happens.
     */
    @Override
    public void startConference() {
        App.getHandler().removeCallbacks(mStartConferenceTimeoutRunnable);

        mPlaceCallNoResponse.set(false);
        mConferenceStartTimeHolder.set(System.currentTimeMillis());

        if (mCallStateHolder.compareAndSet(CallState.PLACE_CALL, CallState.CONFERENCE)
                || mCallStateHolder.compareAndSet(CallState.RECEIVE_CALL, CallState.CONFERENCE)
                || mCallStateHolder.get() == CallState.CONFERENCE) {
            onConferenceStarted();
        }
    }

    @Override
    public void startManager() {
    }

    /**
     * Plays the ring tone and vibrates only while the ringer mode is vibrate.
     */
    @Override
    public void startRinging() {
        getAudio().runAudioTask(new AudioTask(R.raw.tc_ring, 2));

        if (getAudio().getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            getVibrationManager().vibrate(IVibrationManager.VibrationType.RING);
        }
    }

    @Override
    public void stopManager() {
    }

    /**
     * Releases whatever audio task runs, ring or wait tone alike, and stops vibration.
     */
    @Override
    public void stopRinging() {
        getAudio().releaseAudioTask();
        getVibrationManager().stopVibrate();
    }

    /**
     * Declared after the methods that use it, but field initializers run during construction, so
     * it is set before any of them is called.
     */
    private final SendStatesToJniHelper mSendStatesToJniHelper = new SendStatesToJniHelper();

    /**
     * onCallFinished calls this with IDLE so chat state resets at the end of each call.
     */
    @Override
    public void switchChatShowing(ChatState state) {
        mChatStateHolder.set(state);
        mSendStatesToJniHelper.sendConferenceStates();
    }

}
