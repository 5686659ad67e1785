/*
 * Declares the contract between the call screens and the code that runs the conference. The
 * screens call methods to answer, hang up, invite, kick off, move on or off the podium, mute, and
 * route camera and audio, and they read conference data such as name, owner, type, participants
 * and contacts. Participants are addressed by uuid strings throughout, and video is connected by
 * handing over a CameraView14, a TextureView, or a fragment together with its activity and an id.
 */
package com.vc.hwlib.conference_presenters_abs;

import android.graphics.Bitmap;
import android.view.TextureView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.vc.data.contacts.PeerDescription;
import com.vc.data.enums.AudioOutDevice;
import com.vc.data.enums.ParticipantRole;
import com.vc.gui.views.CameraView14;

import java.util.ArrayList;

/**
 * Presenter of the call screens: the actions of the call UI, and the on* callbacks through which
 * the presenter reports conference events to its implementation.
 */
public interface IBaseCallPresenter {

    void accept();

    void bindCallbackListener();

    /**
     * The avatar comes back as a Bitmap and the thumbnail as raw bytes, both requested for one
     * participant at a given width and height.
     */
    Bitmap getAvatar(String uuid, int width, int height);

    String getConferenceName();

    String getConferenceOwner();

    int getConferenceType();

    ArrayList<PeerDescription> getContactsList();

    ArrayList<String> getParticipantIdsList();

    int getRole(String uuid);

    int getStatus(String uuid);

    /**
     * Overload of getStatus with a reload flag. Both return the participant's status as an int.
     */
    int getStatus(String uuid, boolean reload);

    byte[] getThumbnail(String uuid, int width, int height);

    void goOnPodium();

    void hangup(boolean dismiss);

    void invite(String to);

    void kickOff(String uuid);

    void leavePodium();

    void muteAudioStream(boolean mute);

    void reject(String to);

    void restrictVideoTransfer(boolean keepTranslate);

    void runCamera(boolean run);

    void sayReplica(boolean add);

    ArrayList<PeerDescription> searchContact(String query);

    boolean selectAudio(AudioOutDevice device);

    void setCameraView(CameraView14 cameraView);

    void setTextureView(TextureView textureView);

    void setVideoFragment(FragmentActivity activity, Fragment fragment, int id);

    void switchFlashLight(boolean turnOn);

    void unbind();

    /**
     * The callbacks identify the peer by its id string. onPodiumRequest also carries a
     * ParticipantRole, and onSayReplica carries whether speaking starts.
     */
    void onCameraError(int errorCode);

    void onCameraCountChanged(int cameraId, int cameraCount);

    void onPodiumRequest(String peerId, ParticipantRole role);

    void onInviteRequest(String peerId);

    void onSayReplica(String peerId, boolean start);

    void onPodiumLeave(String peerId);

    void onHangup();
}
