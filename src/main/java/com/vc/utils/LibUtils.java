/*
 * Provides one shared facade over the native JNI manager for conference control, peer details,
 * podium and ban-list actions, chat sending, and profile, password and session calls. Most methods
 * pass their arguments straight to the matching native call. The JNI manager is looked up through
 * the application's managers on every call rather than stored, so calls reach whatever manager the
 * app logic holds at that moment. A few methods do extra work around the native call, such as
 * building the chat message, filling a new Participant or formatting the participant counter text.
 */
package com.vc.utils;

import android.graphics.Bitmap;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.contacts.PhoneDescription;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.jnilib.data.ChatV2MessageJni;
import com.vc.model.Participant;
import com.vc.tasks.DecodeAvatarRunnable;
import com.vc.videochat.R;

import java.util.ArrayList;

public class LibUtils {

    /**
     * Returns the single instance, created lazily when the holder class first loads; JVM class
     * initialisation makes this happen once, even across threads.
     */
    public static LibUtils getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public int getConferencePeerLimit(int subType)
    {
        return getJniManager().GetConferencePeerLimit(subType);
    }

    public String getDisplayName(String peerId)
    {
        return getJniManager().GetDisplayName(peerId);
    }

    public String getFirstName(String peerId)
    {
        return getJniManager().GetFirstName(peerId);
    }

    public String getLastName(String peerId)
    {
        return getJniManager().GetLastName(peerId);
    }

    public String getCompany(String peerId)
    {
        return getJniManager().GetCompany(peerId);
    }

    public String getConferenceName()
    {
        return getJniManager().GetConferenceName();
    }

    public String getConferenceSID()
    {
        return getJniManager().GetConferenceSID();
    }

    public String getConferenceOwner()
    {
        return getJniManager().GetConferenceOwner();
    }

    public ArrayList<PhoneDescription> getPhoneList(String pid, ArrayList<PhoneDescription> oldList)
    {
        return getJniManager().GetPhoneList(pid, oldList);
    }

    public int getStatus(String peerId, boolean checkPodium)
    {
        return getJniManager().GetStatus(peerId, checkPodium);
    }

    public int getConferenceType()
    {
        return getJniManager().GetConferenceType() ;
    }

    public int getConferenceSubType()
    {
        return getJniManager().GetConferenceSubType();
    }

    public void reject(String peerId)
    {
        getJniManager().RejectPeer(peerId);
    }

    public void kickOff(String pid)
    {
        getJniManager().KickPeer(pid);
    }

    public void hangup(boolean goToBackground)
    {
        getJniManager().HangupStack(goToBackground);
    }

    public void leavePodium()
    {
        getJniManager().LeaveFromPodium();
    }

    public void goOnPodium()
    {
        getJniManager().GotoPodium();
    }

    public void inviteToPodium(String peerId)
    {
        getJniManager().InviteToPodium(peerId);
    }

    public void kickFromPodium(String peerId)
    {
        getJniManager().KickFromPodium(peerId);
    }

    public Participant getParticipantInfo(String participantId, String confId){
        // The Participant is created with its ids first, then handed to the native side, which
        // fills in role information on that same object before it is returned.
        Participant participant = new Participant(participantId, confId);
        getJniManager().GetRoleInfo(confId, participantId, participant);
        return participant;
    }

    public void sayReplica(boolean replyOn){
        getJniManager().SayReplica(replyOn);
    }

    public void addToBanList(String pid){
        getJniManager().AddToBanList(pid);
    }

    public void removeFromBanList(String pid){
        getJniManager().RemoveFromBanList(pid);
    }

    public boolean isInBanListWithLog(String pid){
        return getJniManager().IsInBanListWithLog(pid);
    }

    public void invitePeer(String peerId)
    {
        getJniManager().InvitePeer(peerId);
    }

    public void saveProfile(String firstName, String lastName, String displayName, String company, String email, String description){
        getJniManager().SaveProfile(firstName, lastName, displayName, company, email, description);
    }

    public String getParticipantsString(int participantsCount){
        // Joins the localised participants label, the given count and the native maximum; a count
        // of 3 with a maximum of 10 gives the label followed by " 3/10".
        return App.getAppContext().getResources().getString(R.string.participants) + " " + participantsCount
                + '/' + getJniManager().GetConferenceMaxParticipants();
    }

    public boolean sendChatMessage(String peer, String text){
        // The sender id comes from the local profile and the message is addressed to one peer; the
        // native call's boolean result is returned as is.
        ChatV2MessageJni message = new ChatV2MessageJni(MyProfile.getMyId(), text);
        message.setTargetPeer(peer);
        return getJniManager().SendChatMessage(message);
    }

    public boolean sendChatGroupMessage(String text, String conference){
        // Same as sendChatMessage, except the message targets a conference instead of a peer.
        ChatV2MessageJni message = new ChatV2MessageJni(MyProfile.getMyId(), text);
        message.setTargetConference(conference);
        return getJniManager().SendChatMessage(message);
    }

    public void setProximity(boolean on){
        getJniManager().SetProximity(on);
    }

    public void setPeerDisplayName(String peer, String displayName){
        getJniManager().SetPeerDisplayName(peer, displayName);
    }

    public ArrayList<PeerDescription> getSearchList(String filter) {
        // Served from the contacts search handler rather than the native layer.
        return MyProfile.getSearchHandler().getImageOfContacts(filter).getPeerList();
    }

    public byte[] getThumbnail(String fullImg, int width, int height){
        return getJniManager().GetThumbnail(fullImg, width, height);
    }

    public Bitmap getAvatar(String peerId, int width, int height){
        // Decodes through the avatar task's helper instead of the native thumbnail call.
        return DecodeAvatarRunnable.getAvatarByPeerIdInternal(peerId, width, height, true);
    }

    public String getShortPeerId(String peerId) {
        return getJniManager().GetShortPeerId(peerId);
    }

    public String getServerAddress() {
        return getJniManager().GetServerAddress();
    }

    public boolean logOut(boolean force) {
        return getJniManager().Logout(force);
    }


    //region wi-fi. miracast.
    public void setVisibilityOfTheCastButton(boolean show) {
        // Only forwards the availability flag to native code; no view is touched here.
        getJniManager().SetMiracastAvailable(show);
    }

    public void applyCastButtonState(boolean setCastState) {
        getJniManager().SetMiracastRunning(setCastState);
    }
    /////////////////////////

    public void changePassword(String login, String password, String oldpassword, boolean needLogoutOthers){
        // The native call takes the inverse flag, so needLogoutOthers true is passed as false.
        getJniManager().ChangePassword(login, password, oldpassword, !needLogoutOthers);
    }

    public String getTariffName(String tarriff){
        return getJniManager().GetTariffName();
    }

    public String getLoginSessionKey(){
        return getJniManager().GetLoginSessionKey();
    }

    /**
     * Protected so a subclass can supply a different manager; every forwarding method goes through
     * it.
     */
    protected JniMethodConvention getJniManager(){
        return App.getManagers().getAppLogic().getJniManager();
    }

    private static class InstanceHolder {
        private static LibUtils INSTANCE = new LibUtils();
    }
}
