/*
 * Declares every call the Java side makes into the native engine. These cover connection and
 * login, profile and contacts, conference control, media setup and feeding captured audio and
 * video, the SDL-based rendering surface, and file logging. Strings passed in are mostly logins,
 * peer ids and paths, and many calls return a boolean that says whether the engine accepted the
 * request. Callback objects are attached with RegisterClazz and detached with UnregisterClazz.
 */
package com.vc.jnilib.convention;

import android.graphics.Bitmap;

import com.vc.data.contacts.PeerConference;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.contacts.PhoneDescription;
import com.vc.data.enums.AudioEngineType;
import com.vc.data.enums.AutoLoginType;
import com.vc.data.enums.LogType;
import com.vc.interfaces.IManagers;
import com.vc.interfaces.ProfileHelperInterface;
import com.vc.jnilib.data.ChatV2MessageJni;
import com.vc.jnilib.data.URLProtocolForVisicall;
import com.vc.jnilib.data.VCodecDescriptor;
import com.vc.model.Participant;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Calls into the native conferencing engine. JniMethods is the real bridge; JniDummy stands in
 * while the engine is not loaded.
 */
public interface JniMethodConvention extends IManagers {

    boolean isRunning();

    /**
     * Returns the current state of the connection state machine, whose transitions arrive as
     * OnFSMStateChanged(oldState, newState).
     */
    int GetFSMState();

    /**
     * Reports the active network to the engine: type and subtype, mobile country and network
     * codes, and whether the device is roaming.
     */
    void SetNetworkTypeStack(int networkType, int subNetworkType, int mcc, int mnc, boolean is_roamming);

    /**
     * There are three ways to connect: ConnectService with no target, ConnectServer to an explicit
     * address and port, and ConnectLast to reuse the previous server.
     */
    boolean ConnectService();

    boolean ConnectServer(String address, int port);

    boolean ConnectLast();

    void DisconnectServer();

    boolean LoginUser(String login, String password, boolean remeber, boolean keepon);

    boolean Logout(boolean forget);

    AutoLoginType GetAutoLoginType();

    String GetDomain();

    String GetServerAddress();

    int GetServerDefaultPort();

    String GetLibraryBuild();

    String GetLibraryAbi();

    boolean isInCall();

    String GetLogin();

    String GetSID();

    boolean SaveProfile(String firstName, String lastName, String midleName, String phone, String mail, String company);

    void SetIMEI(String imei);

    String GetPeerId(String peerId);

    String GetFirstName(String login);

    String GetLastName(String login);

    String GetCompany(String login);

    String GetPhone(String login);

    String GetProperty(String key);

    int GetType();

    /**
     * Returns the bit mask that ClientRights.currentRights decodes with its RIGHT_ constants.
     */
    int GetRights();

    int GetRating();

    String GetShortPeerId(String peerId);

    byte[] GetMyPicture();

    boolean SetMyPicture(byte[] data);

    boolean SetDefaultAvatar(byte[] data);

    String GetProfileDisplayName();

    boolean SetMyStatus(int flag);

    /**
     * Returns the profile of the given login as ProfileHelperInterface.
     */
    ProfileHelperInterface GetProfile(String login);

    String GetDisplayName(String login);

    boolean SetPeerDisplayName(String peerName, String displayName);

    String[] GetPeerList();

    ArrayList<PhoneDescription> GetPhoneList(String login, ArrayList<PhoneDescription> out);

    ArrayList<PeerDescription> UpdateContactList(ArrayList<PeerDescription> contactsList);

    /**
     * The second overload adds flags for the engine, and the first leaves them out.
     */
    ArrayList<PeerDescription> UpdateContactList(ArrayList<PeerDescription> contactsList, int flags);

    boolean UpdateConferencePeerList(ArrayList<PeerConference> conferencePeerList);

    void Shutdown();

    void SetProximity(boolean value);

    void SetHardwareCapabilites(int video_res, int video_fps, boolean screen);

    void SetMiracastAvailable(boolean available);

    void SetMiracastRunning(boolean running);

    int GetConferenceType();

    int GetConferenceSubType();

    int[] GetConferenceTypes();

    String GetConferenceOwner();

    int GetConferencePeerLimit(int limitType);

    /**
     * Tunes audio with encoder and receiver buffer lengths in milliseconds, playback options, and
     * switches for echo cancellation and noise suppression.
     */
    void SetAudioCapabilites(int encoderFrameBufferMs, int receiverFrameBufferMs, int audioPlaybackForHdHdUsers, int ignoreNativeParameters, boolean useAec, boolean useNs);

    void SetAudioPlaybackVolume(int percent);

    void SetVideoCapturerCapabilites(boolean front, boolean back, boolean anyorientation, int maxfps);

    void SendDeviceLoginProperties(boolean needReply);

    void SendDeviceConfProperties(String lastConfDuration, String cameraAutoRotationSwitch, String ratingValue);

    /**
     * Sets video limits in one call: maximum size, bitrate bounds and starting rate, target frame
     * rate, jitter buffer timings and mode switches.
     */
    void SetVideoParams(boolean enabled, int maxWidth, int maxHeight, int maxBitrate, int minBitrate, int optBitrate, int startBitrate, int targetFps, int jitterLarmerMinMs, int jitterLarmerOptMs, int blindMode, int monitorMode, int autoCpuTarget);

    void SetHardwareVideoEncode(int codec, boolean able);

    void SetHardwareVideoDecode(int codec, boolean able);

    /**
     * Hands over the hardware codecs as VCodecDescriptor objects, together with an audio codec id
     * and a screenshare flag.
     */
    int SetMediaCodecs(VCodecDescriptor[] videoCodecs, int audioCodec, boolean screenshare);

    /**
     * Display modes are reported as a sequence: BeginDisplayEnumerate, then one PushDisplayMode
     * per mode, then EndDisplayEnumerate.
     */
    void BeginDisplayEnumerate();

    void PushDisplayMode(int i_width, int i_height, float f_pixels_per_mm);

    void EndDisplayEnumerate();

    /**
     * Camera resolutions use the same begin, push and end sequence, with an index and fps for each
     * size.
     */
    void BeginCameraEnumerate(boolean raw);

    void PushCameraResolution(int width, int height, int index, int fps);

    void EndCameraEnumerate();

    boolean IsDebug();

    String GetHardwareCapabilities();

    int[] GetBandwidthPair();

    /**
     * Audio moves as byte arrays. GetAudioData pulls a buffer from the engine, and
     * OnAudioRecordReady pushes len bytes of data starting at off.
     */
    byte[] GetAudioData(int count2cap_or_count2play);

    boolean OnAudioRecordReady(byte[] data, int off, int len);

    /**
     * Thumbnails are addressed by login, size and orientation, and SetThumbnail takes the same key
     * with the data.
     */
    byte[] GetThumbnail(String login, int size, int orient);

    void SetThumbnail(String login, int size, int orient, byte[] data);

    String GetConferenceName();

    String GetConferenceSID();

    /**
     * Prepares the audio engine for the direction chosen by in, using the engine type, sample
     * rate, channel count, fragment size in bytes and Android stream settings.
     */
    boolean InitAudioEngine(boolean in, AudioEngineType engine, int rate, int channels, int fragmentSizeInBytes, int audioChannelForRecord, int audioStreamTypeForPlayback, int audioContentTypeForPlayback);

    void SwitchOffAudioEngine(boolean on, AudioEngineType engine, int deviceIn, int deviceOut);

    int GetConferenceMaxParticipants();

    int GetTarifRestr();

    String GetTariffName();

    boolean ChangePassword(String login, String oldpass, String newpass, boolean savenew);

    int GetCameraPreviewSizeIndex();

    String GetLoginSessionKey();

    boolean MakeCallP2P(String peerId, boolean need_video);

    boolean HangupStack(boolean all);

    boolean FindUser(String email, String phone, String id);

    byte[] StackGetPicture(String login, boolean origin);

    Object GetAudioRoutingObject(boolean input);

    void CardboardEnable(boolean on);

    void CardboardDrawEye(int eye_selector);

    void CardboardDrawCam(int eye_selector);

    /**
     * Begin and end calls bracket a Cardboard frame, and eye_selector picks which eye the eye or
     * camera image is drawn for.
     */
    void CardboardBeginFrame();

    void CardboardEndFrame();

    void CardboardWaitCam();

    int JoinConference(String sid);

    /**
     * Creates a conference room of the given type for the listed participants, with a sid and a
     * name.
     */
    boolean MakeConferenceRoom(int type, boolean accent, String[] participants, String sid, String name);

    boolean InvitePeerIds(String[] peerIds);

    boolean InviteAccept();

    boolean InviteRequest(String peerId);

    boolean InvitePeer(String peerId);

    boolean KickPeer(String peerId);

    void SetScreenSharing(boolean enabled);

    boolean SetRegId(String id, String platform, boolean voip);

    boolean SetUiCapabilites(boolean unlimited_chat_size, boolean unlimited_chat_frequency, boolean icon_chat_animated, boolean idle_icons);

    boolean SayReplica(boolean allways_en);

    boolean KickFromPodium(String login);

    int GetConferenceRolePublic();

    boolean IsNeonBuild();

    /**
     * Feeds one screen-capture frame from a ByteBuffer with its width, height, row stride and
     * capture settings.
     */
    boolean OnVideoScreenImageReady(ByteBuffer data, int width, int height, int stride, int capfrom, int capmode);

    boolean GetRoleInfo(String peerId, String authRole, Participant participant);

    void SetEchoCancel(boolean off);

    void AudioEchoTune(int echo_shift_in_ms);

    void MuteAudioStream(boolean in, boolean out);

    /**
     * The SDL bridge forwards lifecycle, surface size and orientation, keys, touch, accelerometer,
     * low memory and text input from the Android view to the native layer.
     */
    void SDL_Native_Init(Class<?> context_class);

    void SDL_Native_Pause();

    void SDL_Native_Resume();

    void SDL_Native_Resize(int sx, int sy, int scr_orient);

    void SDL_Native_SurfaceDestroyed();

    void SDL_Native_KeyDown(int keyCode);

    void SDL_Native_KeyUp(int keyCode);

    void SDL_Native_KeyboardFocusLost();

    void SDL_Native_Touch(int dev, int fid, int state, float x, float y, float pressure);

    void SDL_Native_Accel(float x, float y, float pressure);

    void SDL_Native_LowMemory();

    void SDL_Native_CommitText(String text, int cursor);

    void SDL_Native_SetComposingText(String text, int cursor);

    void SDL_View_Pause();

    void SDL_View_Resume();

    void SDL_View_Update(int x, int y, int width, int height, float scale);

    /**
     * SDL_Cmd calls post messages to the renderer and load resources, images and string ids into
     * it.
     */
    void SDL_Cmd_PostMessage(int msg, int param);

    void SDL_Cmd_LoadResource(String path, Bitmap image, int uniform_matrix, int shader_type);

    void SDL_Cmd_LoadStringId(String str, int dpi_multiplier, int offset);

    void LoadFont(String name, byte[] data);

    /**
     * These calls answer role requests, and the roles and accept values are plain ints passed to
     * the engine.
     */
    boolean RejectRole(String peerId, int roles);

    boolean AcceptRole(String peerId, int roles);

    boolean AnswerRole(String toLogin, int roles, int accept);

    void StartEchoDebug(String tmp_path);

    void StopEchoDebug();

    void SetForceDisableDirectConnection(boolean disable);

    boolean GetForceDisableDirectConnection();

    boolean AddToExternalContactList(String phone, String name);

    /**
     * The contact list methods have overloads that take either one entry or arrays of entries.
     */
    boolean AddToExternalContactList(String phone[], String names[]);

    boolean RemoveFromExternalContactList(String phone);

    /**
     * Manages the ban list: add, remove and read back logins, while IsInBanListWithLog checks a
     * single login.
     */
    boolean AddToBanList(String login);

    boolean RemoveFromBanList(String login);

    String[] GetBanList();

    boolean IsInBanListWithLog(String login);

    boolean AddToContactList(String login);

    boolean AddToContactList(String login, String displayName);

    boolean AddToContactList(String login[]);

    boolean AddToContactList(String login[], String phone[]);

    boolean RemoveFromContactList(String phone);

    /**
     * Controls the podium for the local user and for peers through GotoPodium, LeaveFromPodium,
     * InviteToPodium and KickFromPodium.
     */
    boolean GotoPodium();

    boolean LeaveFromPodium();

    boolean InviteToPodium(String peerId);

    boolean AcceptPeer(String peerId);

    boolean RejectPeer(String peerId);

    int GetStatus(String login);

    /**
     * The boolean overload lets the caller choose whether a cached status may be used.
     */
    int GetStatus(String login, boolean cache);

    String[] GetSearchResults();

    /**
     * Answers a peer's record request, the kind announced by
     * IChatCallback.OnRecordRequestReceived.
     */
    boolean AcceptRecordRequest(String peerId);

    boolean RejectRecordRequest(String peerId);

    boolean SendChatMessage(ChatV2MessageJni m);

    /**
     * These are the outgoing counterparts of ICommandCallback: target point, rotation, flash and
     * expert mode, each addressed by login.
     */
    boolean SendCommandShowTarget(String toLogin, int x, int y);

    boolean SendCommandRotate(String toLogin, int r);

    boolean SendCommandCameraFlash(String toLogin, boolean on);

    boolean SendCommandExpertMode(String toLogin, boolean on);

    /**
     * Starts a slide show from the images in dir with extension ext, an audio file, a size per
     * image and a time per slide, and SlideShowStop ends it by group id.
     */
    boolean SlideShowPlay(String dir, String ext, String audio_file, int per_image_width, int per_image_height, int msecs_per_slide, int mimizeCameraMode, int permission_id, String uid);

    boolean SlideShowStop(String groupId);

    boolean ApplyAudioAction(boolean out, int act, long addr);

    void AudioSessionDone();

    boolean SendMyExternalContacts(String[] phones);

    boolean OnVideoRecordReady(byte[] data, int world_rotation_120, int source_width, int source_height, int fps, int flags);

    /**
     * Takes a camera frame split into Y, U and V planes as Android's YUV_420_888 format delivers
     * them. Each plane comes with its row stride and pixel step, followed by rotation, source
     * size, fps and flags.
     */
    boolean OnVideoRecordReady21_YUV_420_888(ByteBuffer Y_in, int Y_rowstride, int Y_step, ByteBuffer U_in, int U_rowstride, int U_step, ByteBuffer V_in, int V_rowstride, int V_step, int world_rotation_120, int source_width, int source_height, int fps, int flags);

    URLProtocolForVisicall ParseVisicallUri(String ask);

    /**
     * Attaches a callback object that names itself through getTag(), and UnregisterClazz detaches
     * it.
     */
    void RegisterClazz(IClassRegisterTag object);

    void UnregisterClazz(IClassRegisterTag object);

    /**
     * Gives the engine its writable and temporary directories, a uuid, the app version, the assets
     * object, the Android version and config flags.
     */
    void PrepareJni(String pathWritableDirectory, String pathTemporaryDirectory, String uuid, String applicationVersion, Object assets, int androidVersion, int jniConfigFlags);

    /**
     * In file logging, FileLogOpen starts a log at path, FileLog appends an entry with a level and
     * tag, and FileLogFlush and FileLogClose finish it.
     */
    void FileLog(LogType gtLogType, String tag, String msg);

    boolean FileLogOpen(String path);

    void FileLogClose();

    void FileLogFlush();

    void FileLogTune(int fsize, int portion, int timeout, int recycler);

    void FileLogSetLevels(int hi, int lo);
}
