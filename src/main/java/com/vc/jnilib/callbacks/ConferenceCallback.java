/*
 * Serves the native conference engine in two directions. It returns the resources native asks for,
 * namely localized strings re-encoded as UTF-8 and text rendered into bitmaps. It also reacts to
 * conference events: it decodes UTF-8 peer ids and names, updates the conference manager, the
 * audio and hardware managers and the SDK listener, and posts EventBus events for the UI. Nested
 * enums map the integer codes that native passes, either by explicit value or by ordinal. Audio is
 * started on media handshake and is stopped and released when the conference is deleted.
 */
package com.vc.jnilib.callbacks;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.Log;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.CallRejectCause;
import com.vc.data.enums.LogType;
import com.vc.data.enums.ParticipantRole;
import com.vc.gui.activities.Call;
import com.vc.intent.EventConferenceJoinReceived;
import com.vc.intent.EventConferenceRoleNotify;
import com.vc.intent.EventConferenceUsersClicked;
import com.vc.intent.EventHangUp;
import com.vc.intent.EventOnHardwareSenderRequest;
import com.vc.intent.EventOnPodiumInvitationResult;
import com.vc.intent.EventUpdatePeerList;
import com.vc.intent.EventUpdatePeerStatusInNavigationMenu;
import com.vc.interfaces.IManagersStorage;
import com.vc.jnilib.convention.IClassRegisterTag;
import com.vc.jnilib.convention.IConferenceCallback;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.OsVersionInfo;
import com.vc.utils.graphics.bitmap.BitmapGenerator;
import com.vc.utils.log.TraceHelper;
import com.vc.utils.txt.FormatHelper;

import de.greenrobot.event.EventBus;

public class ConferenceCallback extends ContextWrapper implements IConferenceCallback, IClassRegisterTag {

    private static final String TAG = ConferenceCallback.class.getSimpleName();

    /**
     * Single ellipsis character appended to text that GetTextBitmap cuts short.
     */
    private static final String STR_THREE_DOTS = "…";

    /**
     * Gates the trace output of GetString, GetTextBitmap and OnInviteReceived; the other handlers
     * trace unconditionally.
     */
    private static final boolean PRINT_LOG = true;

    /**
     * Native conference state codes, each constant holding its code explicitly; toInt returns that
     * code.
     */
    public enum JniConferenceState {
        CONNECT(0), HANDSHAKE_REQUEST(1), HANDSHAKE_ANSWER(2), READY(3), CLOSE(4);

        private int value;

        private JniConferenceState(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }
    }

    /**
     * Declared without explicit values, unlike the other coded enums here, so only declaration
     * order distinguishes these causes numerically.
     */
    public enum JniRejectCause {
        REJECTED_BY_PARTICIPANT, CONFERENCE_IS_BUSY, PARTISIPANT_IS_BUSY, PARTISIPANT_NOT_AVAILABLE_NOW, INVALID_CONFERENCE, INVALID_PARTISIPANT, JOIN_OK,
        REACH_MONEY_LIMIT, REJECTED_BY_ACCESS_DENIED, REJECTED_BY_LOGOUT, REJECTED_BY_RESOURCE_LIMIT, REJECTED_BY_LOCAL_RES, CONFERENCE_PASSWORD_REQUIRED,
        REJECTED_BY_WRONG_PASSWORD, REJECTED_BY_NOFRIEND, REJECTED_BY_BADRATING, REJECTED_BY_TIMEOUT
    }

    public enum InviteConferenceType {
        UNKNOWN(-1),
        CT_PRIVATE(0),
        CT_PRIVATE_DIRECTLY(1),
        CT_PUBLIC(2),
        CT_HALF_PRIVATE(3),
        CT_BROADCAST(4),
        CT_MULTISTREAM(5),
        CT_INTERCOM(6),
        CT_VIPPUBLIC(7);

        private int value;

        private InviteConferenceType(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }

        /**
         * Linear search by code. Any code not listed, such as 9, yields UNKNOWN rather than an
         * exception, while 5 yields CT_MULTISTREAM.
         */
        public static InviteConferenceType getType(int conferenceType) {
            for (InviteConferenceType type : values()) {
                if (type.toInt() == conferenceType)
                    return type;
            }
            return UNKNOWN;
        }
    }

    public enum JniConferenceDeletedResult {
        CONFERENCE_DOESNT_EXIST, CONFERENCE_DELETED_OK
    }

    /**
     * Created once from the base context's resources and reused for every GetTextBitmap call.
     */
    private final BitmapGenerator sBitmapGenerator;

    public ConferenceCallback(Context base) {
        super(base);
        sBitmapGenerator = new BitmapGenerator(base.getResources());

    }

    @Override
    public byte[] GetString(int resID) {
        if (PRINT_LOG)
            TraceHelper.print("resId = " + resID);
        // Resolves the resource in this context and returns it UTF-8 encoded for native.
        return FormatHelper.toUTF8(getString(resID));
    }

    @Override
    public byte[] GetString(int resID, byte[][] params) {
        if (PRINT_LOG)
            TraceHelper.print("resId = " + resID + " formatArgs = " + params);
        // Each native argument is decoded from UTF-8 before it fills the format string, and the
        // formatted result is encoded back.
        return FormatHelper.toUTF8(getString(resID, FormatHelper.fromUTF8Array(params)));
    }

    @Override
    public Bitmap GetTextBitmap(byte[] text, final boolean isHtml, final int maxLineChars, final float maxFontSize, final int txtColor, final int bkColor, final int width,
            final int height, final int paddingX, final int paddingY, final float width_multiplier, final float height_multiplier, final float max_acceptable_height,
            final int title_char_count, final int title_font_height) {
        String txt = FormatHelper.fromUTF8(text);
        if (isHtml) {
            // HTML markup is reduced to its visible text and trimmed before the length is
            // measured.
            txt = Html.fromHtml(txt).toString().trim();
        }
        // A positive maxLineChars caps the text. With 10 and a 25-character text, the first 10
        // characters plus the ellipsis remain, 11 characters in all; a text of exactly 10
        // characters, or a limit of 0 or less, is kept whole.
        if (maxLineChars > 0) {
            if (maxLineChars < txt.length())
                txt = txt.substring(0, maxLineChars) + STR_THREE_DOTS;
        }
        if (PRINT_LOG)
            TraceHelper.print("text = " + txt + " color = " + txtColor + " bgColor = " + bkColor);
        // The remaining layout arguments go to the generator unchanged; isHtml and maxLineChars
        // are consumed here.
        final Bitmap listFooterBitmap = sBitmapGenerator.textToBitmap(txt, maxFontSize, txtColor, bkColor, width, height, paddingX, paddingY,
                width_multiplier, height_multiplier, max_acceptable_height, title_char_count, title_font_height);
        if (PRINT_LOG)
            TraceHelper.print("bimap = " + listFooterBitmap + " txt = " + txt);
        return listFooterBitmap;
    }

    @Override
    public void OnAcceptReceived(byte[] peerID, byte[] conferenceName) {
        final String fromPeerId = FormatHelper.fromUTF8(peerID);
        final String conferenceId = FormatHelper.fromUTF8(conferenceName);
        TraceHelper.print(fromPeerId + " " + conferenceId);

        // Here the join event carries a null peer and a null conference name, unlike
        // OnConferenceJoinReceived, which passes the decoded values.
        EventBus.getDefault().post(new EventConferenceJoinReceived(null, null));
        TrueConfSDK.getInstance().onAccept(fromPeerId);
    }

    @Override
    public void OnConferenceCreated(int result) {
        TraceHelper.print("result = " + result);
        // Written to the native file log before the result is handed to the conference manager.
        App.getManagers().getAppLogic().getJniManager().FileLog(LogType.ANDROID_LOG_DEBUG, "CONFERENCE", "conference created");
        App.getManagers().getAppLogic().getConferenceManager().onConferenceCreated(result);
    }

    @Override
    public void OnConferenceDeleted() {
        TraceHelper.print();
        final IManagersStorage.HardwareManagers hardware = App.getManagers().getHardware();
        // Audio is stopped and released before the conference manager marks the call finished;
        // then connection info is refreshed and the UI events follow.
        hardware.getAudio().stopAudioSession();
        hardware.getAudio().releaseAudioTask();
        App.getManagers().getAppLogic().getConferenceManager().onCallFinished();
        App.getManagers().getAppLogic().getCheckNetworkHelper().refreshConnectionInfo(false);
        EventBus.getDefault().post(new EventUpdatePeerStatusInNavigationMenu());
        EventBus.getDefault().post(new EventHangUp());

        hideNotificationIfAppIsNotForeground();
    }

    @Override
    public void OnConferenceJoinReceived(byte[] peerID, byte[] conferenceName) {
        TraceHelper.print();
        final String jnPeerId = FormatHelper.fromUTF8(peerID);
        final String jnConferenceName = FormatHelper.fromUTF8(conferenceName);

        EventBus.getDefault().post(new EventConferenceJoinReceived(jnPeerId, jnConferenceName));
    }

    @Override
    public void OnConferencePeersUpdated() {
        TraceHelper.print();
        // The interlocutor list is refreshed before subscribers are told that the peer list
        // changed.
        MyProfile.getConferenceInterlocutors().update();
        EventBus.getDefault().post(new EventUpdatePeerList());
    }

    @Override
    public void OnConferenceUsersClicked(boolean status) {
        TraceHelper.print("show = " + status);
        // The grid state is stored in the conference manager before the event is posted.
        App.getManagers().getAppLogic().getConferenceManager().setShowUserGridState(status);
        EventBus.getDefault().post(new EventConferenceUsersClicked());
    }

    @Override
    public void OnHardwareReceiverRelease(byte[] peerID) {
        TraceHelper.print("peerId " + FormatHelper.fromUTF8(peerID));
        // Receiver and sender requests and releases map one to one onto the hardware manager's
        // acquire and release calls; the peer id is only traced.
        App.getManagers().getHardware().hardwareReleaseReceiver();
    }

    @Override
    public void OnHardwareReceiverRequest(byte[] peerID) {
        TraceHelper.print("peerId " + FormatHelper.fromUTF8(peerID));
        App.getManagers().getHardware().hardwareAcquireReceiver();
    }

    @Override
    public void OnHardwareSenderRelease() {
        TraceHelper.print();
        App.getManagers().getHardware().hardwareReleaseSender();
    }

    @Override
    public void OnHardwareSenderRequest() {
        TraceHelper.print();
        App.getManagers().getHardware().hardwareAcquireSender();

        // Only in Android TV mode does a sender request also notify the UI through an event.
        if (ConfigurationHelper.isAndroidTvMode(App.getAppContext())) {
            EventBus.getDefault().post(new EventOnHardwareSenderRequest());
        }
    }

    @Override
    public void OnInviteReceived(byte[] peerID, byte[] displayName, byte[] conferenceName, int param, boolean isVideoCall) {
        final String fromPeerId = FormatHelper.fromUTF8(peerID);
        final String fromDisplayName = FormatHelper.fromUTF8(displayName);
        final String strConferenceName = FormatHelper.fromUTF8(conferenceName);
        if (PRINT_LOG)
            TraceHelper.print("peerId = " + fromPeerId + " dn = " + fromDisplayName + " conferenceName = " + strConferenceName + " conferenceType = " + param);

        // Codes other than CT_PRIVATE and CT_MULTISTREAM, UNKNOWN included, are logged and not
        // handled as calls.
        InviteConferenceType conferenceType = InviteConferenceType.getType(param);
        switch (conferenceType) {
        case CT_PRIVATE:
            Log.d(TAG, "Get call from Jni");
            // A private call passes isVideoCall through to the conference manager.
            App.getManagers().getAppLogic().getConferenceManager().incomingCall(this, fromPeerId, isVideoCall);
            break;
        case CT_MULTISTREAM:
            // A multistream conference ignores isVideoCall and uses the native conference owner
            // and the raw type code instead.
            App.getManagers().getAppLogic().getConferenceManager()
                    .incomingConference(this, App.getManagers().getAppLogic().getJniManager().GetConferenceOwner(), param);
            break;
        default:
            Log.e(TAG, "Unsupported conference type! " + param);
            break;
        }
        // Runs for every invite, supported or not, and the SDK is told of the invite in all cases.
        App.getManagers().getAppLogic().getCheckNetworkHelper().refreshConnectionInfo(false);
        TrueConfSDK.getInstance().onInvite(fromPeerId);
    }

    private void hideNotificationIfAppIsNotForeground() {
        if (!OsVersionInfo.hasLolliPop())
            return;
    }

    @Override
    public void OnInviteSended(byte[] peerID) {
        TraceHelper.print(FormatHelper.fromUTF8(peerID));
    }

    @Override
    public void OnListenersFilterChanged(int conferenceId) {
        TraceHelper.print("filter " + conferenceId);
    }

    @Override
    public void OnMediaHandshakeReady() {
        // Counterpart of OnConferenceDeleted, which stops and releases this session.
        App.getManagers().getHardware().getAudio().startAudioSession();
    }

    @Override
    public void OnMyRoleAnswer(byte[] peerIdByte, int old_role, int new_role, int answer) {
        TraceHelper.print(FormatHelper.fromUTF8(peerIdByte) + " oldRole " + old_role + " newRole " + new_role + " res " + answer);
        // Only the answer code reaches the event; the peer and both roles are only traced.
        EventBus.getDefault().post(new EventOnPodiumInvitationResult(answer));
    }

    @Override
    public void OnMyRoleConfirm(int _participantRole) {
        TraceHelper.print("participantRole " + _participantRole);
    }

    @Override
    public void OnMyRoleInquiry(byte[] peerIdByte, int _participantRole) {
        final String peerIdStr = FormatHelper.fromUTF8(peerIdByte);
        TraceHelper.print(peerIdStr + " participantRole" + _participantRole);

        // The role code indexes ParticipantRole by ordinal, so a negative code, or one equal to or
        // above the constant count, is logged and ignored.
        if (_participantRole < 0 || _participantRole >= ParticipantRole.values().length) {
            Log.e(TAG, "Unknown role " + _participantRole);
            return;
        }
        ParticipantRole participantRole = ParticipantRole.values()[_participantRole];
        // A role offered to the local user goes to handleRoleOffer, while OnRoleInquiry sends the
        // same checked role to handleRoleRequest.
        App.getManagers().getAppLogic().getConferenceManager().handleRoleOffer(peerIdStr, participantRole);
    }

    @Override
    public void OnMyRoleNotify(int participantRole) {
        TraceHelper.print("participantRole " + participantRole);
        ParticipantRole role = ParticipantRole.getRoleByIndex(participantRole);
        if (role != ParticipantRole.PR_REPORTER) {
            role = ParticipantRole.PR_PODIUM;
        }
    }

    @Override
    public void OnRegistrationInfoReceived(byte[] message) {
        TraceHelper.print(FormatHelper.fromUTF8(message));
    }

    @Override
    public void OnRejectReceived(byte[] peerID, byte[] displayName, final int cause) {
        final String peerIdStr = FormatHelper.fromUTF8(peerID);
        final String dispName = FormatHelper.fromUTF8(displayName);
        TraceHelper.print(peerIdStr + " " + dispName);

        // The rejection dialog is skipped while the Call screen's wired-headphones switch flag is
        // set; the manager and the SDK are still notified.
        if (!Call.isWiredHeadphonesActionSwitcher) {
            App.getGuiHelper().showCallRejected(App.getAppContext(), peerIdStr, "", cause, true);
        }

        App.getManagers().getAppLogic().getConferenceManager().onRejectReceived(peerIdStr);

        // An unknown cause code counts as REJECTED_BY_PARTICIPANT. Only a timeout adds
        // rejectByTimeout, and the general reject always follows it.
        if (CallRejectCause.fromInt(cause, CallRejectCause.REJECTED_BY_PARTICIPANT) == CallRejectCause.REJECTED_BY_TIMEOUT) {
            TrueConfSDK.getInstance().rejectByTimeout(peerIdStr);
        }
        TrueConfSDK.getInstance().reject(peerIdStr);

    }

    @Override
    public void OnRequestCreateAudio(boolean isPlayer, int audioId) {
        // isPlayer selects a player or a recorder for the same native audio id.
        if (isPlayer)
            App.getManagers().getHardware().getAudio().requestPlayer(audioId);
        else
            App.getManagers().getHardware().getAudio().requestRecorder(audioId);
    }

    @Override
    public void OnRequestInviteReceived(final byte[] peerIdByte) {
        final String peerIdStr = FormatHelper.fromUTF8(peerIdByte);
        TraceHelper.print(peerIdStr);
        // The decoded peer id of an invite request goes straight to the conference manager.
        App.getManagers().getAppLogic().getConferenceManager().handleInvite(peerIdStr);
    }

    @Override
    public void OnRequestInviteSended(final byte[] peerIdByte) {
        TraceHelper.print(FormatHelper.fromUTF8(peerIdByte));
    }

    @Override
    public void OnRoleConfirm(final byte[] peerIdByte, final int _participantRole) {
        TraceHelper.print(FormatHelper.fromUTF8(peerIdByte) + " participantRole" + _participantRole);
    }

    @Override
    public void OnRoleInquiry(final byte[] peerIdByte, final int _participantRole) {
        final String peerIdStr = FormatHelper.fromUTF8(peerIdByte);
        TraceHelper.print(peerIdStr + " participantRole" + _participantRole);
        // Same ordinal range check as OnMyRoleInquiry; out-of-range codes are logged and dropped.
        if (_participantRole < 0 || _participantRole >= ParticipantRole.values().length) {
            Log.e(TAG, "Unknown role " + _participantRole);
            return;
        }
        final ParticipantRole participantRole = ParticipantRole.values()[_participantRole];
        // The checked role goes to handleRoleRequest rather than handleRoleOffer.
        App.getManagers().getAppLogic().getConferenceManager().handleRoleRequest(peerIdStr, participantRole);
    }

    @Override
    public void OnRoleNotify(byte[] peerIdByte, int _participantRole) {
        final String peerIdStr = FormatHelper.fromUTF8(peerIdByte);
        TraceHelper.print(peerIdStr + " participantRole" + _participantRole);

        // Interlocutors are refreshed before the role event is posted, and that event carries the
        // raw integer role.
        MyProfile.getConferenceInterlocutors().update();

        final EventConferenceRoleNotify event = new EventConferenceRoleNotify();
        event.setPeerId(peerIdStr);
        event.setRole(_participantRole);
        EventBus.getDefault().post(event);
    }

    @Override
    public void SetCameraCaptureMode(int mode) {
        TraceHelper.print("capture mode = " + mode);
        // The mode is passed to the video manager as received.
        App.getManagers().getHardware().getVideo().changeVideoCaptureMode(mode);
    }

    @Override
    public String getTag() {
        // Fixed string returned as the tag required by IClassRegisterTag.
        return "com.trueconf.videochat.VSJActivityConferenceHelper";
    }

}
