/*
 * Provides an IConferenceManager that takes part in no conference: every method is a no-op or
 * returns a fixed value, so callers see a device with no call, no conference and no participants.
 * One shared instance is created eagerly when the class loads and returned by getInstance.
 * Placing, joining and accepting report failure with false, state queries report IDLE, UNKNOWN,
 * NONE or DEFAULT, and string getters return empty strings rather than null. Setters store
 * nothing, so a value set is never read back.
 */
package com.vc.security;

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
import com.vc.interfaces.IConferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no fields beyond its singleton, so repeated calls always give the same answers.
 */
public class ConferenceManagerFake implements IConferenceManager {

    /**
     * Created during class initialisation, before any caller asks for it.
     */
    private static final IConferenceManager INSTANCE = new ConferenceManagerFake();

    public static IConferenceManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void configureManager() {

    }

    @Override
    public void startManager() {

    }

    @Override
    public void stopManager() {

    }

    @Override
    public void setAutomaticEntryToConference(boolean isAutomaticEntryToConference) {

    }

    /**
     * Reports automatic entry as on even though setAutomaticEntryToConference ignores its
     * argument.
     */
    @Override
    public boolean isAutomaticEntryToConference() {
        return true;
    }

    @Override
    public void startConference() {

    }

    @Override
    public void onRejectReceived(String IMSI) {

    }

    @Override
    public boolean canEnterByConferenceId() {
        return false;
    }

    /**
     * A new empty list each call, so a caller adding to it changes nothing for later calls.
     */
    @Override
    public List<ConferenceProperties> getConferenceSettings() {
        return new ArrayList<>();
    }

    @Override
    public void onConferenceCreated(int handle) {

    }

    /**
     * Creation, calls and joins below all return false without touching the context or arguments.
     */
    @Override
    public boolean createConference(Context context, boolean isGroupChat, List<String> users, String topic) {
        return false;
    }

    @Override
    public boolean call(Context context, String cleanedNumber, String callerName, boolean isVideoCall) {
        return false;
    }

    @Override
    public boolean incomingCall(Context context, String cleanedNumber, boolean isVideoCall) {
        return false;
    }

    @Override
    public void onCallFinished() {

    }

    @Override
    public boolean finishCall() {
        return false;
    }

    @Override
    public boolean joinByConferenceId(Context context, String conferenceId) {
        return false;
    }

    @Override
    public boolean incomingConference(Context context, String conferenceId, int conferenceType) {
        return false;
    }

    @Override
    public boolean joinConference(Context context, String conferenceId) {
        return false;
    }

    @Override
    public boolean isP2PCall() {
        return false;
    }

    @Override
    public boolean isPhoneStateIdle() {
        return false;
    }

    @Override
    public void listenerPhoneState(Context context, boolean isStart) {

    }

    @Override
    public String getConferenceTopic() {
        return "";
    }

    @Override
    public void setConferenceTopic(String topic) {

    }

    /**
     * Fixed at BY_CONFERENCE_ID, while canEnterByConferenceId returns false.
     */
    @Override
    public ConferenceEntranceType getEntranceType() {
        return ConferenceEntranceType.BY_CONFERENCE_ID;
    }

    @Override
    public void setEntranceType(ConferenceEntranceType confEntranceType) {

    }

    @Override
    public boolean isGroupCall() {
        return false;
    }

    /**
     * Builds a new ConferenceProperties with UNKNOWN type and 0 on each call, in line with
     * getCurrentConferenceType.
     */
    @Override
    public ConferenceProperties getCurrentConferenceSettings() {
        return new ConferenceProperties(ConferenceType.UNKNOWN, 0);
    }

    @Override
    public ConferenceType getCurrentConferenceType() {
        return ConferenceType.UNKNOWN;
    }

    @Override
    public ConferenceType getCurrentJniConferenceType() {
        return ConferenceType.UNKNOWN;
    }

    @Override
    public void setCurrentConferenceType(ConferenceType confType) {

    }

    @Override
    public boolean isConference() {
        return false;
    }

    @Override
    public boolean isConferenceOwner() {
        return false;
    }

    @Override
    public void setConferenceOwnerPodiumState(boolean isConferenceOwnerOnPodium) {

    }

    @Override
    public boolean isConferenceOwnerOnPodium() {
        return false;
    }

    @Override
    public boolean isPlaceCall() {
        return false;
    }

    @Override
    public boolean isReceiveCall() {
        return false;
    }

    @Override
    public void printConferenceState() {

    }

    /**
     * Durations and start time are 0 and the last owner is empty.
     */
    @Override
    public long getLastConferenceDuration() {
        return 0L;
    }

    @Override
    public String getLastConferenceOwner() {
        return "";
    }

    @Override
    public boolean forgotCallFromBackground() {
        return false;
    }

    @Override
    public void startRinging() {

    }

    @Override
    public void stopRinging() {

    }

    @Override
    public UserGridType getShowUserGridType() {
        return UserGridType.NONE;
    }

    @Override
    public void setShowUserGridType(UserGridType showUserGridType) {

    }

    @Override
    public boolean isMinimizeUserGridAvailable() {
        return false;
    }

    @Override
    public void setMinimizeUserGridAvailable(boolean minimizeUserGridAvailable) {

    }

    @Override
    public boolean isShowUserGrid() {
        return false;
    }

    @Override
    public void setShowUserGridState(boolean showUserGrid) {

    }

    @Override
    public boolean isShowAddUserList() {
        return false;
    }

    @Override
    public void setShowAddUserList(boolean showAddUserList) {

    }

    @Override
    public String getInterlocutorName() {
        return "";
    }

    @Override
    public String getInterlocutorId() {
        return "";
    }

    @Override
    public ChatState getChatState() {
        return ChatState.IDLE;
    }

    @Override
    public void switchChatShowing(ChatState chatState) {

    }

    @Override
    public String getGroupChatName() {
        return "";
    }

    @Override
    public CameraPreviewState getCameraPreviewState() {
        return CameraPreviewState.DEFAULT;
    }

    @Override
    public void setCameraPreviewState(CameraPreviewState cameraPreviewState) {

    }

    /**
     * Unlike the other getters this returns null, so callers must handle a null GridLayoutParams.
     */
    @Override
    public GridLayoutParams getUserGridParams() {
        return null;
    }

    @Override
    public void setUserGridParams(GridLayoutParams gridLayoutParams) {

    }

    @Override
    public long getConferenceStartTime() {
        return 0L;
    }

    @Override
    public void setPublicConference(boolean isPublicConference) {

    }

    @Override
    public boolean isPublicConference() {
        return false;
    }

    /**
     * isIdle and CallState.IDLE agree, while isPhoneStateIdle returns false.
     */
    @Override
    public boolean isIdle() {
        return true;
    }

    @Override
    public CallState getCallState() {
        return CallState.IDLE;
    }

    /**
     * Accepting fails, and the invite and role handlers below ignore their input.
     */
    @Override
    public boolean acceptCall() {
        return false;
    }

    @Override
    public void handleInvite(String conferenceId) {

    }

    @Override
    public void handleRoleOffer(String userId, ParticipantRole role) {

    }

    @Override
    public void handleRoleRequest(String userId, ParticipantRole role) {

    }
}
