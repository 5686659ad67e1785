/*
 * The action methods for outgoing calls, incoming calls or conferences, creating, joining by id,
 * accepting and finishing all return a boolean result. Getter and setter pairs keep conference
 * settings, roles, topic and timing, plus GUI state such as the user grid, chat panel and camera
 * preview.
 */
package com.vc.interfaces;

import android.content.Context;

import com.vc.data.ConferenceProperties;
import com.vc.data.enums.CallState;
import com.vc.data.enums.CameraPreviewState;
import com.vc.data.enums.ChatState;
import com.vc.data.enums.ConferenceEntranceType;
import com.vc.data.enums.ConferenceType;
import com.vc.data.enums.ParticipantRole;
import com.vc.data.enums.UserGridType;
import com.vc.data.gui.GridLayoutParams;

import java.util.List;

/**
 * State of the current call or conference and the actions on it.
 */
public interface IConferenceManager extends IManagers {

    boolean acceptCall();

    /**
     * isAudioCall chooses an audio-only call for the given peer instead of one with video.
     */
    boolean call(Context context, String peerId, String peerName, boolean isAudioCall);

    boolean canEnterByConferenceId();

    boolean createConference(Context context, boolean isPrivate, List<String> peerIds, String inviteMessage);

    boolean finishCall();

    boolean forgotCallFromBackground();

    CallState getCallState();

    CameraPreviewState getCameraPreviewState();

    ChatState getChatState();

    List<ConferenceProperties> getConferenceSettings();

    long getConferenceStartTime();

    String getConferenceTopic();

    /**
     * Two conference types are kept: getCurrentConferenceType, which has a setter here, and
     * getCurrentJniConferenceType, which has none.
     */
    ConferenceProperties getCurrentConferenceSettings();

    ConferenceType getCurrentConferenceType();

    ConferenceType getCurrentJniConferenceType();

    ConferenceEntranceType getEntranceType();

    String getGroupChatName();

    String getInterlocutorId();

    String getInterlocutorName();

    long getLastConferenceDuration();

    String getLastConferenceOwner();

    UserGridType getShowUserGridType();

    GridLayoutParams getUserGridParams();

    void handleInvite(String userId);

    /**
     * Role offers and role requests come through separate methods, each with the user id and the
     * new ParticipantRole.
     */
    void handleRoleOffer(String userId, ParticipantRole newRole);

    void handleRoleRequest(String userId, ParticipantRole newRole);

    boolean incomingCall(Context context, String peerId, boolean isCallAudio);

    /**
     * typeOfConference arrives as a raw int, unlike the ConferenceType enum that
     * setCurrentConferenceType takes.
     */
    boolean incomingConference(Context context, String peerId, int typeOfConference);

    boolean isAutomaticEntryToConference();

    boolean isConference();

    boolean isConferenceOwner();

    boolean isConferenceOwnerOnPodium();

    boolean isGroupCall();

    boolean isIdle();

    boolean isMinimizeUserGridAvailable();

    boolean isP2PCall();

    boolean isPhoneStateIdle();

    boolean isPlaceCall();

    boolean isPublicConference();

    boolean isReceiveCall();

    boolean isShowAddUserList();

    boolean isShowUserGrid();

    boolean joinByConferenceId(Context context, String conferenceId);

    boolean joinConference(Context context, String conferenceId);

    /**
     * The registerListener flag decides whether the phone state listener is registered or removed
     * for the given context.
     */
    void listenerPhoneState(Context context, boolean registerListener);

    void onCallFinished();

    /**
     * The conference creation result arrives as an int code, while showConferenceCreatedResult in
     * AppGuiCompatibilityHelper takes a JniConferenceCreatedResult.Values instead.
     */
    void onConferenceCreated(int resultCode);

    void onRejectReceived(String from);

    void printConferenceState();

    void setAutomaticEntryToConference(boolean enabled);

    void setCameraPreviewState(CameraPreviewState cameraPreviewState);

    void setConferenceOwnerPodiumState(boolean ownerOnPodium);

    void setConferenceTopic(String topic);

    void setCurrentConferenceType(ConferenceType conferenceType);

    void setEntranceType(ConferenceEntranceType type);

    void setMinimizeUserGridAvailable(boolean available);

    void setPublicConference(boolean publicConference);

    void setShowAddUserList(boolean show);

    void setShowUserGridState(boolean state);

    void setShowUserGridType(UserGridType gridType);

    void setUserGridParams(GridLayoutParams params);

    void startConference();

    /**
     * startRinging and stopRinging form a pair and take no arguments.
     */
    void startRinging();

    void stopRinging();

    void switchChatShowing(ChatState state);
}
