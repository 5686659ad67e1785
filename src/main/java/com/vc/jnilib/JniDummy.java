/*
 * Implements the JniMethodConvention interface without doing any native work: every method returns
 * at once with a fixed result. The lifecycle and connection calls (startManager, stopManager,
 * configureManager, isRunning, GetFSMState, SetNetworkTypeStack and the Connect/Disconnect
 * methods) stay silent. Most of the remaining calls first report themselves through wrongState,
 * which hands this instance to ManagersStorage, and then return false, 0, an empty string, null or
 * an empty array. No field holds state, so calls may arrive in any order and a repeated call
 * behaves exactly like the first.
 */
package com.vc.jnilib;

import android.graphics.Bitmap;

import com.vc.data.contacts.PeerConference;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.contacts.PhoneDescription;
import com.vc.data.enums.AudioEngineType;
import com.vc.data.enums.AutoLoginType;
import com.vc.data.enums.CallRejectCause;
import com.vc.data.enums.LogType;
import com.vc.data.enums.PeerStatus;
import com.vc.interfaces.ProfileHelperInterface;
import com.vc.jnilib.convention.IClassRegisterTag;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.jnilib.data.ChatV2MessageJni;
import com.vc.jnilib.data.URLProtocolForVisicall;
import com.vc.jnilib.data.VCodecDescriptor;
import com.vc.model.Participant;
import com.vc.security.ManagersStorage;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class JniDummy implements JniMethodConvention {
    private static final String TAG = "JniDummy";

    /**
     * Lifecycle entry point that does nothing and does not call wrongState, so starting this
     * implementation produces no wrong-state notification.
     */
    @Override
    public void startManager() {

    }

    /**
     * Silent no-op like startManager; there is nothing to release because no resources or threads
     * are created here.
     */
    @Override
    public void stopManager() {

    }

    /**
     * Always reports not running, which matches startManager having done nothing; no notification
     * is sent.
     */
    @Override
    public boolean isRunning() {
        return false;
    }

    /**
     * Returns 0 as the state-machine value without notifying, so polling the state here never
     * triggers wrongState.
     */
    @Override
    public int GetFSMState() {
        return 0;
    }

    /**
     * Network parameters and timeouts are dropped silently; nothing stores them for a later
     * connect.
     */
    @Override
    public void SetNetworkTypeStack(int networkType, int connectTimeout, int readTimeout, int writeTimeout, boolean isMobileNetwork) {

    }

    /**
     * Each connect variant reports failure with false and, unlike the login and call methods
     * below, sends no wrong-state notification.
     */
    @Override
    public boolean ConnectService() {
        return false;
    }

    /**
     * Host and port are ignored; the result is false for any input, including a null host or port
     * 0.
     */
    @Override
    public boolean ConnectServer(String host, int port) {
        return false;
    }

    @Override
    public boolean ConnectLast() {
        return false;
    }

    /**
     * Silent no-op, so disconnecting without any connection is never reported.
     */
    @Override
    public void DisconnectServer() {

    }

    /**
     * сообщает о вызове метода в неверном состоянии
     */
    private void wrongState() {
        // Passes this instance rather than a method name, so the notification identifies the
        // implementation but not which call was made.
        ManagersStorage.wrongStateNotify(this);
    }

    /**
     * From here on most methods follow the same pattern: notify through wrongState first, then
     * return a neutral value; login always fails with false whatever credentials are given.
     */
    @Override
    public boolean LoginUser(String s, String s1, boolean b, boolean b1) {
        wrongState();
        return false;
    }

    @Override
    public boolean Logout(boolean reset) {
        wrongState();
        return false;
    }

    /**
     * Returns AutoLoginType.NONE rather than null, so a caller can switch on the result without a
     * null check.
     */
    @Override
    public AutoLoginType GetAutoLoginType() {
        wrongState();
        return AutoLoginType.NONE;
    }

    /**
     * Text getters in this block return an empty string rather than null after notifying.
     */
    @Override
    public String GetDomain() {
        wrongState();
        return "";
    }

    @Override
    public String GetServerAddress() {
        wrongState();
        return "";
    }

    /**
     * A default port of 0 is returned, which is not a usable port for a connection.
     */
    @Override
    public int GetServerDefaultPort() {
        wrongState();
        return 0;
    }

    @Override
    public String GetLibraryBuild() {
        wrongState();
        return "";
    }

    @Override
    public String GetLibraryAbi() {
        wrongState();
        return "";
    }

    @Override
    public boolean isInCall() {
        wrongState();
        return false;
    }

    /**
     * Unlike the other text getters this returns null and does not call wrongState, so a caller
     * must handle null here.
     */
    @Override
    public String GetLogin() {
        return null;
    }

    @Override
    public String GetSID() {
        wrongState();
        return "";
    }

    /**
     * The profile values are discarded; the result is false for any input.
     */
    @Override
    public boolean SaveProfile(String FirstName, String LastName, String Email, String Company, String phone,
                               String strPictureExt) {
        wrongState();
        return false;
    }

    @Override
    public void SetIMEI(String imei) {
        wrongState();
    }

    /**
     * Echoes the phone argument back as the peer id; for input "123" the result is "123", and a
     * null argument gives null.
     */
    @Override
    public String GetPeerId(String phone) {
        wrongState();
        return phone;
    }

    @Override
    public String GetFirstName(String id) {
        wrongState();
        return "";
    }

    @Override
    public String GetLastName(String id) {
        wrongState();
        return "";
    }

    @Override
    public String GetCompany(String id) {
        wrongState();
        return "";
    }

    @Override
    public String GetPhone(String id) {
        wrongState();
        return "";
    }

    @Override
    public String GetProperty(String name) {
        wrongState();
        return "";
    }

    /**
     * Numeric getters in this area return 0 after notifying, except GetRights and GetRating below.
     */
    @Override
    public int GetType() {
        wrongState();
        return 0;
    }

    @Override
    public int GetRights() {
        // Unlike the neighbouring getters this returns a fixed nonzero mask instead of 0, so any
        // bit test against it sees only that fixed bit set.
        wrongState();
        return 0x10000000;
    }

    @Override
    public int GetRating() {
        // Returns the fixed value 10 instead of 0, whatever the actual account state.
        wrongState();
        return 10;
    }

    @Override
    public String GetShortPeerId(String phone) {
        // Same echo behaviour as GetPeerId: the input phone is returned unchanged.
        wrongState();
        return phone;
    }

    /**
     * No picture data exists here, so null is returned rather than an empty array.
     */
    @Override
    public byte[] GetMyPicture() {
        wrongState();
        return null;
    }

    /**
     * Both picture setters ignore the byte array and report failure with false.
     */
    @Override
    public boolean SetMyPicture(byte[] pictureData) {
        wrongState();
        return false;
    }

    @Override
    public boolean SetDefaultAvatar(byte[] pictureData) {
        wrongState();
        return false;
    }

    @Override
    public String GetProfileDisplayName() {
        wrongState();
        return "";
    }

    @Override
    public boolean SetMyStatus(int status) {
        wrongState();
        return false;
    }

    /**
     * Returns null, so a caller must check the profile before dereferencing it.
     */
    @Override
    public ProfileHelperInterface GetProfile(String id) {
        wrongState();
        return null;
    }

    @Override
    public String GetDisplayName(String id) {
        // Returns the id itself as the display name and does not call wrongState, one of the few
        // silent methods outside the lifecycle group.
        return id;
    }

    @Override
    public boolean SetPeerDisplayName(String id, String DisplayName) {
        wrongState();
        return false;
    }

    /**
     * Returns an empty array rather than null, so a caller can iterate the peer list without a
     * null check.
     */
    @Override
    public String[] GetPeerList() {
        wrongState();
        return new String[0];
    }

    /**
     * Returns null rather than the list passed in, so any entries a caller placed in
     * pPhoneTypeList are not handed back.
     */
    @Override
    public ArrayList<PhoneDescription> GetPhoneList(String id, ArrayList<PhoneDescription> pPhoneTypeList) {
        wrongState();
        return null;
    }

    /**
     * Both UpdateContactList overloads return null whatever list or peer type is given.
     */
    @Override
    public ArrayList<PeerDescription> UpdateContactList(ArrayList<PeerDescription> peers) {
        wrongState();
        return null;
    }

    @Override
    public ArrayList<PeerDescription> UpdateContactList(ArrayList<PeerDescription> peers, int peerType) {
        wrongState();
        return null;
    }

    @Override
    public boolean UpdateConferencePeerList(ArrayList<PeerConference> peers) {
        wrongState();
        return false;
    }

    /**
     * Shutdown is reported as a wrong-state call, unlike stopManager, which stays silent.
     */
    @Override
    public void Shutdown() {
        wrongState();
    }

    @Override
    public void SetProximity(boolean bNear) {
        wrongState();
    }

    @Override
    public void SetHardwareCapabilites(int temperature, int chargeLevel, boolean isCharging) {
        wrongState();
    }

    @Override
    public void SetMiracastAvailable(boolean isPresented) {
        wrongState();
    }

    @Override
    public void SetMiracastRunning(boolean isStarted) {
        wrongState();
    }

    /**
     * Conference getters notify and return 0, an empty array or an empty string;
     * GetConferenceTypes gives an array of length 0.
     */
    @Override
    public int GetConferenceType() {
        wrongState();
        return 0;
    }

    @Override
    public int GetConferenceSubType() {
        wrongState();
        return 0;
    }

    @Override
    public int[] GetConferenceTypes() {
        wrongState();
        return new int[0];
    }

    @Override
    public String GetConferenceOwner() {
        wrongState();
        return "";
    }

    @Override
    public int GetConferencePeerLimit(int conferenceType) {
        wrongState();
        return 0;
    }

    /**
     * The audio capability values are discarded after notifying;
     * SendStatesToJniHelper.sendAudioCapabilities calls this method when this implementation is
     * the active JNI manager.
     */
    @Override
    public void SetAudioCapabilites(int dataType, int deviceType, int sampleRate, int channelType, boolean continuousEch,
                                    boolean waitWarming) {
        wrongState();
    }

    @Override
    public void SetAudioPlaybackVolume(int volume) {
        wrongState();
    }

    /**
     * SendStatesToJniHelper.sendVideoCaptorStates calls this method with camera state; here the
     * values are dropped after notifying.
     */
    @Override
    public void SetVideoCapturerCapabilites(boolean hasCamera, boolean isFront, boolean supportFlash, int camLimit) {
        wrongState();
    }

    @Override
    public void SendDeviceLoginProperties(boolean isTablet) {
        wrongState();
    }

    @Override
    public void SendDeviceConfProperties(String id, String force, String name) {
        wrongState();
    }

    /**
     * All thirteen video parameters are ignored; only the notification takes place.
     */
    @Override
    public void SetVideoParams(boolean allowH264, int priority, int bitrate, int resolution, int cbr, int minfps,
                               int maxFPS, int maxWidth, int maxHeight, int maxBitrate, int maxScreenBitrate,
                               int maxMobileBitrate, int maxMobileResolution) {
        wrongState();
    }

    @Override
    public void SetHardwareVideoEncode(int codecType, boolean isEnabled) {
        wrongState();
    }

    @Override
    public void SetHardwareVideoDecode(int codecType, boolean isEnabled) {
        wrongState();
    }

    /**
     * Returns -1 rather than 0 or a count, after notifying.
     */
    @Override
    public int SetMediaCodecs(VCodecDescriptor[] descriptors, int maxDec, boolean hwdPowersave) {
        wrongState();
        return -1;
    }

    /**
     * Begin, Push and End display enumeration each only notify; no display modes are collected
     * between the Begin and End calls.
     */
    @Override
    public void BeginDisplayEnumerate() {
        wrongState();
    }

    @Override
    public void PushDisplayMode(int width, int height, float density) {
        wrongState();
    }

    @Override
    public void EndDisplayEnumerate() {
        wrongState();
    }

    /**
     * The camera enumeration sequence works the same way: every Begin, Push and End call notifies
     * on its own and no resolutions are stored.
     */
    @Override
    public void BeginCameraEnumerate(boolean supportNv21) {
        wrongState();
    }

    @Override
    public void PushCameraResolution(int width, int height, int fps, int format) {
        wrongState();
    }

    @Override
    public void EndCameraEnumerate() {
        wrongState();
    }

    @Override
    public boolean IsDebug() {
        wrongState();
        return false;
    }

    /**
     * Returns a fixed capability string instead of an empty one, so a caller parsing it always
     * reads the same 320x240 values.
     */
    @Override
    public String GetHardwareCapabilities() {
        wrongState();
        return "max in: 320x240 out:320x240";
    }

    /**
     * Returns null rather than a two-element array, so indexing the result without a check throws
     * a NullPointerException.
     */
    @Override
    public int[] GetBandwidthPair() {
        wrongState();
        return null;
    }

    /**
     * Returns null whatever length is requested, including 0.
     */
    @Override
    public byte[] GetAudioData(int length) {
        wrongState();
        return null;
    }

    /**
     * The recorded buffer is not consumed; the result is false for every buffer size and sample
     * rate.
     */
    @Override
    public boolean OnAudioRecordReady(byte[] recordBuffer, int bytesRead, int sampleRate) {
        wrongState();
        return false;
    }

    @Override
    public byte[] GetThumbnail(String fileId, int reqWidth, int reqHeight) {
        wrongState();
        return null;
    }

    @Override
    public void SetThumbnail(String sessionId, int reqWidth, int reqHeight, byte[] bytes) {
        wrongState();
    }

    @Override
    public String GetConferenceName() {
        wrongState();
        return "";
    }

    @Override
    public String GetConferenceSID() {
        wrongState();
        return "";
    }

    /**
     * The audio engine is never initialised; the result is false for every engine type and latency
     * setting.
     */
    @Override
    public boolean InitAudioEngine(boolean useHeadset, AudioEngineType audioEngineType, int sampleRate, int callLatency,
                                   int callContLatency, int callBufferSize, int confLatency, int confContLatency) {
        wrongState();
        return false;
    }

    @Override
    public void SwitchOffAudioEngine(boolean useHeadset, AudioEngineType audioEngineType, int sampleRate,
                                     int latency) {
        wrongState();
    }

    @Override
    public int GetConferenceMaxParticipants() {
        wrongState();
        return 0;
    }

    @Override
    public int GetTarifRestr() {
        wrongState();
        return 0;
    }

    /**
     * Returns null, unlike GetDomain and the other text getters that return an empty string.
     */
    @Override
    public String GetTariffName() {
        wrongState();
        return null;
    }

    @Override
    public boolean ChangePassword(String login, String oldPassword, String newPassword, boolean storePassword) {
        wrongState();
        return false;
    }

    /**
     * Returns -1 as the preview size index, not a valid index into a list of sizes.
     */
    @Override
    public int GetCameraPreviewSizeIndex() {
        wrongState();
        return -1;
    }

    @Override
    public String GetLoginSessionKey() {
        wrongState();
        return "";
    }

    /**
     * создание двухстороннего call
     */
    @Override
    public boolean MakeCallP2P(String id, boolean useVideo) {
        // No call is placed; the result is false for any id, with or without video.
        wrongState();
        return false;
    }

    @Override
    public boolean HangupStack(boolean busy) {
        wrongState();
        return false;
    }

    @Override
    public boolean FindUser(String FirstName, String LastName, String DataMatch) {
        wrongState();
        return false;
    }

    /**
     * Returns null for both the large and the small picture.
     */
    @Override
    public byte[] StackGetPicture(String id, boolean isLarge) {
        wrongState();
        return null;
    }

    @Override
    public Object GetAudioRoutingObject(boolean isEarpiece) {
        wrongState();
        return null;
    }

    /**
     * Every Cardboard method, from enabling through frame begin and end, only notifies.
     */
    @Override
    public void CardboardEnable(boolean isEnable) {
        wrongState();
    }

    @Override
    public void CardboardDrawEye(int eyeIndex) {
        wrongState();
    }

    @Override
    public void CardboardDrawCam(int eyeIndex) {
        wrongState();
    }

    @Override
    public void CardboardBeginFrame() {
        wrongState();
    }

    @Override
    public void CardboardEndFrame() {
        wrongState();
    }

    @Override
    public void CardboardWaitCam() {
        wrongState();
    }

    /**
     * подключение к конференции
     */
    @Override
    public int JoinConference(String pass) {
        wrongState();
        // Returns the numeric form of CallRejectCause.INVALID_CONFERENCE, so a caller reads every
        // join attempt as a rejection of that cause, whatever password is given.
        return CallRejectCause.INVALID_CONFERENCE.toInt();
    }

    /**
     * No room is created; the conference type, peer list, password and domain are all ignored.
     */
    @Override
    public boolean MakeConferenceRoom(int conferenceType, boolean isPublic, String[] peers, String pass, String fakeDomain) {
        wrongState();
        return false;
    }

    @Override
    public boolean InvitePeerIds(String[] ids) {
        wrongState();
        return false;
    }

    @Override
    public boolean InviteAccept() {
        wrongState();
        return false;
    }

    @Override
    public boolean InviteRequest(String id) {
        wrongState();
        return false;
    }

    @Override
    public boolean InvitePeer(String peerId) {
        wrongState();
        return false;
    }

    /**
     * отключение пользователя от конф-ции
     */
    @Override
    public boolean KickPeer(String id) {
        wrongState();
        return false;
    }

    @Override
    public void SetScreenSharing(boolean isAllowed) {
        wrongState();
    }

    @Override
    public boolean SetRegId(String fcmRegId, String apnToken, boolean sendToServer) {
        wrongState();
        return false;
    }

    @Override
    public boolean SetUiCapabilites(boolean isInCall, boolean autoStartConference, boolean isTablet, boolean isPhone) {
        wrongState();
        return false;
    }

    @Override
    public boolean SayReplica(boolean isEnable) {
        wrongState();
        return false;
    }

    @Override
    public boolean KickFromPodium(String id) {
        wrongState();
        return false;
    }

    @Override
    public int GetConferenceRolePublic() {
        wrongState();
        return 0;
    }

    @Override
    public boolean IsNeonBuild() {
        wrongState();
        return false;
    }

    @Override
    public boolean OnVideoScreenImageReady(ByteBuffer buffer, int width, int height, int format, int rotation,
                                           int stride) {
        wrongState();
        return false;
    }

    /**
     * Silent no-op like the other lifecycle methods; it does not call wrongState.
     */
    @Override
    public void configureManager() {

    }

    /**
     * The Participant argument is left unchanged and false is returned.
     */
    @Override
    public boolean GetRoleInfo(String id, String propertyName, Participant propertyContent) {
        wrongState();
        return false;
    }

    @Override
    public void SetEchoCancel(boolean canceled) {
        wrongState();
    }

    @Override
    public void AudioEchoTune(int aecMode) {
        wrongState();
    }

    @Override
    public void MuteAudioStream(boolean isMute, boolean forRecord) {
        wrongState();
    }

    /**
     * Every SDL_Native_, SDL_View_ and SDL_Cmd_ method below only notifies; the class argument
     * here is not registered anywhere.
     */
    @Override
    public void SDL_Native_Init(Class<?> clazz) {
        wrongState();
    }

    /**
     * пауза модуля
     */
    @Override
    public void SDL_Native_Pause() {
        wrongState();
    }

    @Override
    public void SDL_Native_Resume() {
        wrongState();
    }

    @Override
    public void SDL_Native_Resize(int width, int height, int bpp) {
        wrongState();
    }

    @Override
    public void SDL_Native_SurfaceDestroyed() {
        wrongState();
    }

    @Override
    public void SDL_Native_KeyDown(int keyCode) {
        wrongState();
    }

    @Override
    public void SDL_Native_KeyUp(int keyCode) {
        wrongState();
    }

    @Override
    public void SDL_Native_KeyboardFocusLost() {
        wrongState();
    }

    @Override
    public void SDL_Native_Touch(int touchDevId, int pointerFingerId, int action, float x, float y, float p) {
        wrongState();
    }

    @Override
    public void SDL_Native_Accel(float x, float y, float z) {
        wrongState();
    }

    @Override
    public void SDL_Native_LowMemory() {
        wrongState();
    }

    @Override
    public void SDL_Native_CommitText(String text, int newCursorPosition) {
        wrongState();
    }

    @Override
    public void SDL_Native_SetComposingText(String text, int newCursorPosition) {
        wrongState();
    }

    @Override
    public void SDL_View_Pause() {
        wrongState();
    }

    @Override
    public void SDL_View_Resume() {
        wrongState();
    }

    @Override
    public void SDL_View_Update(int width, int height, int offsetX, int offsetY, float ratio) {
        wrongState();
    }

    @Override
    public void SDL_Cmd_PostMessage(int msg, int arg) {
        wrongState();
    }

    /**
     * The bitmap is ignored; nothing keeps a reference to it.
     */
    @Override
    public void SDL_Cmd_LoadResource(String fileName, Bitmap bm, int w, int h) {
        wrongState();
    }

    @Override
    public void SDL_Cmd_LoadStringId(String id, int maxWidth, int maxFontSize) {
        wrongState();
    }

    /**
     * Font bytes are discarded after notifying.
     */
    @Override
    public void LoadFont(String fileName, byte[] data) {
        wrongState();
    }

    /**
     * The three role responses all notify and return false, whatever the id and note values are.
     */
    @Override
    public boolean RejectRole(String id, int note) {
        wrongState();
        return false;
    }

    @Override
    public boolean AcceptRole(String id, int note) {
        wrongState();
        return false;
    }

    @Override
    public boolean AnswerRole(String id, int note, int result) {
        wrongState();
        return false;
    }

    @Override
    public void StartEchoDebug(String pszDevName) {
        wrongState();
    }

    @Override
    public void StopEchoDebug() {
        wrongState();
    }

    @Override
    public void SetForceDisableDirectConnection(boolean force) {
        wrongState();
    }

    @Override
    public boolean GetForceDisableDirectConnection() {
        wrongState();
        return false;
    }

    /**
     * Both AddToExternalContactList overloads notify and return false for a single phone and for
     * arrays alike.
     */
    @Override
    public boolean AddToExternalContactList(String phone, String contactName) {
        wrongState();
        return false;
    }

    @Override
    public boolean AddToExternalContactList(String phones[], String contactNames[]) {
        wrongState();
        return false;
    }

    @Override
    public boolean RemoveFromExternalContactList(String phone) {
        wrongState();
        return false;
    }

    @Override
    public boolean AddToBanList(String phone) {
        wrongState();
        return false;
    }

    @Override
    public boolean RemoveFromBanList(String phone) {
        wrongState();
        return false;
    }

    /**
     * Like GetPeerList, returns an empty array rather than null.
     */
    @Override
    public String[] GetBanList() {
        wrongState();
        return new String[0];
    }

    @Override
    public boolean IsInBanListWithLog(String phone) {
        wrongState();
        return false;
    }

    /**
     * All four AddToContactList overloads behave the same: notify and return false for any input.
     */
    @Override
    public boolean AddToContactList(String phone) {
        wrongState();
        return false;
    }

    @Override
    public boolean AddToContactList(String phone, String name) {
        wrongState();
        return false;
    }

    @Override
    public boolean AddToContactList(String phones[]) {
        wrongState();
        return false;
    }

    @Override
    public boolean AddToContactList(String phones[], String name[]) {
        wrongState();
        return false;
    }

    @Override
    public boolean RemoveFromContactList(String phone) {
        wrongState();
        return false;
    }

    @Override
    public boolean GotoPodium() {
        wrongState();
        return false;
    }

    @Override
    public boolean LeaveFromPodium() {
        wrongState();
        return false;
    }

    @Override
    public boolean InviteToPodium(String phone) {
        wrongState();
        return false;
    }

    @Override
    public boolean AcceptPeer(String phone) {
        wrongState();
        return false;
    }

    @Override
    public boolean RejectPeer(String phone) {
        wrongState();
        return false;
    }

    @Override
    public int GetStatus(String phone) {
        wrongState();
        // Notifies here and then again inside the two-argument overload, so one call to this
        // method produces two wrong-state notifications.
        return GetStatus(phone, false);
    }

    @Override
    public int GetStatus(String phone, boolean isOnlyExternal) {
        wrongState();
        // Returns the numeric form of PeerStatus.UNDEFINED for any phone, whether or not only
        // external contacts are requested.
        return PeerStatus.UNDEFINED.toInt();
    }

    @Override
    public String[] GetSearchResults() {
        wrongState();
        return new String[0];
    }

    @Override
    public boolean AcceptRecordRequest(String phone) {
        wrongState();
        return false;
    }

    @Override
    public boolean RejectRecordRequest(String phone) {
        wrongState();
        return false;
    }

    /**
     * The chat message is not sent; false is returned for any message, including null.
     */
    @Override
    public boolean SendChatMessage(ChatV2MessageJni message) {
        wrongState();
        return false;
    }

    @Override
    public boolean SendCommandShowTarget(String phone, int x, int y) {
        wrongState();
        return false;
    }

    @Override
    public boolean SendCommandRotate(String phone, int angle) {
        wrongState();
        return false;
    }

    @Override
    public boolean SendCommandCameraFlash(String phone, boolean camera2) {
        wrongState();
        return false;
    }

    @Override
    public boolean SendCommandExpertMode(String phone, boolean isExpert) {
        wrongState();
        return false;
    }

    /**
     * The slideshow is not started; the file list, dimensions and timings are all ignored.
     */
    @Override
    public boolean SlideShowPlay(String slideshowId, String initialFile, String fileList, int width, int height,
                                 int quality, int changeTime, int effectTime, String cacheFolder) {
        wrongState();
        return false;
    }

    @Override
    public boolean SlideShowStop(String slideshowId) {
        wrongState();
        return false;
    }

    /**
     * No tone is played; the peer id is not used.
     */
    @Override
    public boolean ApplyAudioAction(boolean isPlaying, int toneType, long peerId) {
        wrongState();
        return false;
    }

    @Override
    public void AudioSessionDone() {
        wrongState();
    }

    @Override
    public boolean SendMyExternalContacts(String[] contacts) {
        wrongState();
        return false;
    }

    /**
     * Both video-frame callbacks drop the frame data, whatever its format or size, and return
     * false.
     */
    @Override
    public boolean OnVideoRecordReady(byte[] data, int stride, int rotation, int width, int height, int format) {
        wrongState();
        return false;
    }

    @Override
    public boolean OnVideoRecordReady21_YUV_420_888(ByteBuffer pBufferY, int strideY, int pixelSizeY,
                                                    ByteBuffer pBufferU, int strideU, int pixelSizeU, ByteBuffer pBufferV, int strideV, int pixelSizeV,
                                                    int fullSize, int width, int height, int format, int stride) {
        wrongState();
        return false;
    }

    @Override
    public URLProtocolForVisicall ParseVisicallUri(String pUri) {
        wrongState();
        // Returns a freshly constructed empty URLProtocolForVisicall instead of null, so a caller
        // can read its fields without a null check.
        return new URLProtocolForVisicall();
    }

    /**
     * Class registration and unregistration only notify; no tag is kept, so Unregister needs no
     * prior Register.
     */
    @Override
    public void RegisterClazz(IClassRegisterTag tag) {
        wrongState();
    }

    @Override
    public void UnregisterClazz(IClassRegisterTag tag) {
        wrongState();
    }

    /**
     * Paths, locale, build string, application object and window size are all discarded after
     * notifying.
     */
    @Override
    public void PrepareJni(String lpath, String otherDir, String locale, String build, Object app, int winX, int winY) {
        wrongState();
    }

    /**
     * Each file-log call, including open, flush, close and tuning, only notifies; FileLogOpen
     * reports failure with false.
     */
    @Override
    public void FileLog(LogType type, String file, String message) {
        wrongState();
    }

    @Override
    public boolean FileLogOpen(String dir) {
        wrongState();
        return false;
    }

    @Override
    public void FileLogClose() {
        wrongState();
    }

    @Override
    public void FileLogFlush() {
        wrongState();
    }

    @Override
    public void FileLogTune(int internalSizeKib, int totalCount, int flushInterval, int zipInterval) {
        wrongState();
    }

    @Override
    public void FileLogSetLevels(int flog, int clog) {
        wrongState();
    }
}
