/*
 * Conference events that the native engine reports to Java, plus a few services it asks Java for:
 * localized strings and rendered text bitmaps. Peer ids and names arrive as raw byte arrays. Role
 * calls come in two sets, OnMyRole methods for the local user and OnRole methods that name a peer
 * by raw id.
 */
package com.vc.jnilib.convention;

import android.graphics.Bitmap;

/**
 * Conference callbacks of the native engine.
 */
public interface IConferenceCallback {

    /**
     * Returns a string resource as bytes for the native side.
     */
    byte[] GetString(int resID);

    /**
     * This overload also receives parameters as byte arrays along with the resource id.
     */
    byte[] GetString(int resID, byte[][] params);

    /**
     * Renders text into a Bitmap that the engine can draw. The layout arguments limit its size,
     * line length, font size and title.
     */
    Bitmap GetTextBitmap(byte[] text, boolean isHtml, int maxLineChars, float maxFontSize, int txtColor, int bkColor, int width, int height, int paddingX, int paddingY, float width_multiplier, float height_multiplier, float max_acceptable_height, int title_char_count, int title_font_height);

    void OnAcceptReceived(byte[] peerID, byte[] conferenceName);

    void OnConferenceCreated(int result);

    void OnConferenceDeleted();

    void OnConferenceJoinReceived(byte[] peerID, byte[] conferenceName);

    void OnConferencePeersUpdated();

    void OnConferenceUsersClicked(boolean status);

    void OnHardwareReceiverRelease(byte[] peerID);

    void OnHardwareReceiverRequest(byte[] peerID);

    void OnHardwareSenderRelease();

    void OnHardwareSenderRequest();

    void OnInviteReceived(byte[] peerID, byte[] displayName, byte[] conferenceName, int param, boolean isVideoCall);

    void OnInviteSended(byte[] peerID);

    void OnListenersFilterChanged(int conferenceId);

    void OnMediaHandshakeReady();

    void OnMyRoleAnswer(byte[] peerIdByte, int old_role, int new_role, int answer);

    void OnMyRoleConfirm(int _participantRole);

    void OnMyRoleInquiry(byte[] peerIdByte, int _participantRole);

    void OnMyRoleNotify(int participantRole);

    void OnRegistrationInfoReceived(byte[] message);

    void OnRejectReceived(byte[] peerID, byte[] displayName, int cause);

    /**
     * Asks Java to create an audio player or recorder, chosen by isPlayer, under the given audio
     * id.
     */
    void OnRequestCreateAudio(boolean isPlayer, int audioId);

    void OnRequestInviteReceived(byte[] peerIdByte);

    void OnRequestInviteSended(byte[] peerIdByte);

    void OnRoleConfirm(byte[] peerIdByte, int _participantRole);

    void OnRoleInquiry(byte[] peerIdByte, int _participantRole);

    void OnRoleNotify(byte[] peerIdByte, int _participantRole);

    void SetCameraCaptureMode(int mode);
}
