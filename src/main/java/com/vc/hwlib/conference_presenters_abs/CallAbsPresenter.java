/*
 * Base presenter for a call screen that forwards conference actions to a LibUtils instance and to
 * the app's hardware managers, and turns EventBus events into calls to its hook methods.
 * bindCallbackListener registers it so the onEventMainThread handlers receive camera, role, entry
 * and hang-up events on the main thread, and unbind removes it. Role notices drive two pieces of
 * state: the single peer currently saying a replica and the list of peers known to be on the
 * podium. Camera preview setup relies on a CameraView14 or TextureView being supplied before
 * runCamera.
 */
package com.vc.hwlib.conference_presenters_abs;

import static com.vc.data.enums.ParticipantRole.PR_LEADER;
import static com.vc.data.enums.ParticipantRole.PR_PODIUM;
import static com.vc.data.enums.ParticipantRole.PR_REMARK;
import static com.vc.data.enums.ParticipantRole.PR_REPORTER;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.TextureView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.enums.AudioOutDevice;
import com.vc.data.enums.ParticipantRole;
import com.vc.gui.views.CameraView14;
import com.vc.hwlib.video.VideoManager;
import com.vc.intent.EventCameraCountChanged;
import com.vc.intent.EventConferenceChangeRoleRequest;
import com.vc.intent.EventConferenceEntryRequest;
import com.vc.intent.EventConferenceRoleNotify;
import com.vc.intent.EventHangUp;
import com.vc.interfaces.IAudioManager;
import com.vc.interfaces.ICameraManager;
import com.vc.model.Participant;
import com.vc.utils.LibUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class CallAbsPresenter implements IBaseCallPresenter {

    private static final int DEFAULT_ERROR_CODE = 666;
    private LibUtils jniCall;
    private CameraView14 mCameraView;
    private TextureView mTextureView;
    private boolean isRestrictedVideoTransfer;
    private boolean isStartReplica;
    /**
     * The peer that started the current replica; it is set and cleared together with
     * isStartReplica.
     */
    private String mReplicaReporterId;
    /**
     * Peers seen with a podium or reporter role, with no duplicates; a removal triggers
     * onPodiumLeave.
     */
    private List<String> mPodiumReporters;

    public static IAudioManager getAudioManager() {
        return App.getManagers().getHardware().getAudio();
    }

    public static ICameraManager getCameraManager() {
        return App.getManagers().getHardware().getVideo().getCameraManager();
    }

    /**
     * Throws while the conference is idle. A leader counts only when also flagged as on podium,
     * while the podium and reporter roles always count.
     */
    public static boolean isOnPodium(String peer) throws Exception {
        if (App.getManagers().getAppLogic().getConferenceManager().isIdle()) {
            throw new Exception("Conference state is Idle");
        }
        Participant participant = LibUtils.getInstance().getParticipantInfo(peer, LibUtils.getInstance().getConferenceSID());
        return (participant.getRole() == PR_LEADER && participant.isOnPodium()) || participant.getRole() == PR_PODIUM || participant.getRole() == PR_REPORTER;
    }

    public CallAbsPresenter() {
        // The presenter keeps its own LibUtils instance for instance calls, while the static
        // isOnPodium uses the shared LibUtils.getInstance().
        jniCall = new LibUtils();
        mPodiumReporters = new ArrayList<>();
    }

    @Override
    public void accept() {
        App.getManagers().getAppLogic().getConferenceManager().acceptCall();
    }

    @Override
    public void bindCallbackListener() {
        // Must be paired with unbind; until registration, no onEventMainThread handler runs.
        EventBus.getDefault().register(this);
    }

    @Override
    public Bitmap getAvatar(String uuid, int width, int height) {
        return jniCall.getAvatar(uuid, width, height);
    }

    @Override
    public String getConferenceName() {
        return jniCall.getConferenceName();
    }

    @Override
    public String getConferenceOwner() {
        return jniCall.getConferenceOwner();
    }

    @Override
    public int getConferenceType() {
        return jniCall.getConferenceType();
    }

    @Override
    public ArrayList<PeerDescription> getContactsList() {
        // The list is refreshed before each read, so every call returns current data.
        MyProfile.getContacts().update();
        return MyProfile.getContacts().getContactList();
    }

    @Override
    public ArrayList<String> getParticipantIdsList() {
        MyProfile.getConferenceInterlocutors().update();
        return MyProfile.getConferenceInterlocutors().getIdList();
    }

    @Override
    public int getRole(String uuid) {
        return 0;
    }

    @Override
    public int getStatus(String uuid) {
        // Passes reload as false; the two-argument overload lets the caller request a reload.
        return jniCall.getStatus(uuid, false);
    }

    @Override
    public int getStatus(String uuid, boolean reload) {
        return jniCall.getStatus(uuid, reload);
    }

    @Override
    public byte[] getThumbnail(String uuid, int width, int height) {
        return jniCall.getThumbnail(uuid, width, height);
    }

    @Override
    public void goOnPodium() {
        jniCall.goOnPodium();
    }

    @Override
    public void hangup(boolean dismiss) {
        jniCall.hangup(dismiss);
    }

    public boolean hasVideoTransferRestricted() {
        return isRestrictedVideoTransfer;
    }

    @Override
    public void invite(String to) {
        jniCall.invitePeer(to);
    }

    @Override
    public void kickOff(String uuid) {
        jniCall.kickOff(uuid);
    }

    @Override
    public void leavePodium() {
        jniCall.leavePodium();
    }

    @Override
    public void muteAudioStream(boolean mute) {
        App.getManagers().getHardware().getAudio().muteRecorder(mute);
    }

    /**
     * Any camera error is reported with the fixed DEFAULT_ERROR_CODE rather than a code from the
     * event.
     */
    public void onEventMainThread(EventCameraCountChanged data) {
        if (data.isError()) {
            onCameraError(CallAbsPresenter.DEFAULT_ERROR_CODE);
        } else {
            onCameraCountChanged(data.getCameraId(), data.getCameraCount());
        }
    }

    public void onEventMainThread(EventConferenceChangeRoleRequest data) {
        onPodiumRequest(data.getPeerId(), data.getRole());
    }

    public void onEventMainThread(EventConferenceEntryRequest data) {
        onInviteRequest(data.getPeerId());
    }

    public void onEventMainThread(EventConferenceRoleNotify data) {
        final String id = data.getPeerId();
        final int code = data.getRole();
        // Notices with an empty peer id or a role code of -1 are ignored.
        if (TextUtils.isEmpty(id) || code == -1) {
            return;
        }

        final ParticipantRole role = ParticipantRole.getRoleByIndex(code);

        // Only one replica speaker is tracked. A second PR_REMARK arriving while one is active
        // falls through to the podium branch, where it only ends podium tracking of that peer
        // because it is not a podium role.
        if (!isStartReplica && role == PR_REMARK) {
            isStartReplica = true;
            mReplicaReporterId = id;
            onSayReplica(id, true);
        } else if (id.equals(mReplicaReporterId) && isStartReplica && role != PR_REMARK) {
            isStartReplica = false;
            mReplicaReporterId = null;
            onSayReplica(id, false);
        } else {
            // A tracked id that gets a non-podium role triggers onPodiumLeave and is removed.
            if (role != PR_REPORTER && role != PR_PODIUM) {
                if (mPodiumReporters.remove(id)) {
                    onPodiumLeave(id);
                }
                return;
            }

            // A podium or reporter role adds the id once, and repeated notices are ignored.
            if (!mPodiumReporters.contains(id)) {
                mPodiumReporters.add(id);
            }
        }
    }

    public void onEventMainThread(EventHangUp data) {
        onHangup();
    }

    @Override
    public void reject(String to) {
        jniCall.reject(to);
    }

    @Override
    public void restrictVideoTransfer(boolean keepTranslate) {
        // setCameraState returns the previous state, so camera info is pushed only when the state
        // actually changes.
        final boolean previousState = VideoManager.CameraStateHolder.getInstance().setCameraState(keepTranslate);
        if (previousState != keepTranslate) {
            App.getManagers().getHardware().getVideo().updateCameraStateInfo();
        }
        // The restricted flag is the inverse of keepTranslate.
        isRestrictedVideoTransfer = !keepTranslate;
    }

    @Override
    public void runCamera(boolean run) {
        if (run) {
            // Camera API 2 previews into a TextureView. The camera view's own view, prepared by
            // initPreviewHolder, takes precedence over one given by setTextureView, and
            // requireNonNull throws if neither exists.
            if (App.getManagers().getHardware().getVideo().getCameraApiVersion(false) == 2) {
                final TextureView view;
                if (mCameraView != null) {
                    mCameraView.initPreviewHolder();
                    view = mCameraView.getTextureView();
                } else {
                    view = mTextureView;
                }

                Objects.requireNonNull(view, "TextureView musn't be null");
                getCameraManager().prepareTextureView(view);
            }
            // Resumes the camera when run is true and a manager exists, whatever the API version.
            if (getCameraManager() != null) {
                getCameraManager().onBackForeground();
            }
        } else {
            if (getCameraManager() != null) {
                getCameraManager().onRunInBackground();
                // Moving to the background also switches the flashlight off if it was on.
                if (getCameraManager().isFlashlightModeEnabled()) {
                    App.getManagers().getHardware().getVideo().getCameraManager().commandSetFlashlightMode(false);
                }
            }
        }
    }

    @Override
    public void sayReplica(boolean add) {
        jniCall.sayReplica(add);
    }

    @Override
    public ArrayList<PeerDescription> searchContact(String query) {
        return jniCall.getSearchList(query);
    }

    @Override
    public boolean selectAudio(AudioOutDevice device) {
        // Only NONEXISTENT is accepted and any other device throws; the accepted value switches
        // the output with -1.
        if (device != AudioOutDevice.NONEXISTENT) {
            throw new IllegalStateException("get device id");
        }
        App.getManagers().getHardware().getAudio().switchAudioOut(-1);
        return true;
    }

    @Override
    public void setCameraView(CameraView14 cameraView) {
        mCameraView = cameraView;
    }

    @Override
    public void setTextureView(TextureView textureView) {
        mTextureView = textureView;
    }

    @Override
    public void setVideoFragment(FragmentActivity activity, Fragment fragment, int id) {
        final FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.add(id, fragment);
        // commitAllowingStateLoss lets the fragment be added even after the activity has saved its
        // state, though that addition is lost if the state is restored.
        transaction.commitAllowingStateLoss();
    }

    public void switchCamera() {
        App.getManagers().getHardware().getVideo().switchCamera();
    }

    @Override
    public void switchFlashLight(boolean turnOn) {
        App.getManagers().getHardware().getVideo().getCameraManager().commandSetFlashlightMode(turnOn);
    }

    @Override
    public void unbind() {
        EventBus.getDefault().unregister(this);
    }

}
