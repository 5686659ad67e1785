/*
 * Java-side bridge to the native client library: it loads the shared library, prepares and opens
 * the native client, and exposes native calls through the JniMethodConvention interface. Public
 * methods are largely direct native declarations or thin wrappers that convert Strings to and from
 * UTF-8 byte arrays with FormatHelper around a private native counterpart. The lifecycle runs
 * loadNativeLibrary, then configureManager, then startManager, and ends with stopManager or
 * Shutdown. configureManager opens the file log, calls PrepareJni, tunes the log and creates the
 * callback holder bound to this object. startManager calls OpenClient with the detected GL ES
 * version, and Shutdown frees the callbacks and closes the client. Shared state is the running
 * flag and the callback holder; several settings go through integer state-variable slots numbered
 * by the private StateVar enum, and device properties are sent in batches of reset, add each
 * non-empty pair, then send.
 */
package com.vc.jnilib;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

import com.vc.app.App;
import com.vc.data.contacts.PeerConference;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.contacts.PhoneDescription;
import com.vc.data.enums.AudioEngineType;
import com.vc.data.enums.AutoLoginType;
import com.vc.data.enums.ConferenceType;
import com.vc.data.enums.LogType;
import com.vc.data.preference.PreferencesManager;
import com.vc.hwlib.DeviceInfo;
import com.vc.hwlib.display.DeviceScreenInfo;
import com.vc.interfaces.ProfileHelperInterface;
import com.vc.jnilib.callbacks.JniCallbackHolder;
import com.vc.jnilib.convention.IClassRegisterTag;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.jnilib.data.ChatV2MessageJni;
import com.vc.jnilib.data.URLProtocolForVisicall;
import com.vc.jnilib.data.VCodecDescriptor;
import com.vc.listeners.CameraErrorsSender;
import com.vc.model.Participant;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.PackageHelper;
import com.vc.utils.file.AppFilesHelper;
import com.vc.utils.txt.FormatHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The instance itself is handed to JniCallbackHolder.initCallbackManagers in configureManager, so
 * the callback managers are set up against this same object.
 */
public class JniMethods implements JniMethodConvention {

    private static final String TAG = JniMethods.class.getSimpleName();
    private static final boolean PRINT_LOG = false;
    /**
     * Log file size limit, passed first to FileLogTune: 200 * 1024 = 204800 bytes.
     */
    private static final int FILE_SIZE = 200 * 1024;
    /**
     * Passed as FileLogTune's second argument, the one named portion there: 5 * 1024 * 1024 =
     * 5242880 bytes.
     */
    private static final int DIR_SIZE = 5 * 1024 * 1024;
    /**
     * Timeout argument of FileLogTune: 14 * 24 * 3600 = 1209600, the number of seconds in 14 days.
     */
    private static final int FILE_TIMEOUT = 14 * 24 * 3600;
    private static final int RECYCLER_TIME = 0;
    /**
     * Bit flags OR-ed into jniConfigFlags for PrepareJni. Bit 0 (value 1) marks Android TV UI mode
     * and bit 1 (value 2) marks an emulator, so a TV emulator sends 3.
     */
    private static final int JCF_UI_MODE_ANDROID_TV = 1 << 0;
    private static final int JCF_IS_EMULATOR = 1 << 1;

    /**
     * Slot numbers for SetStateVar and GetStateVarInt. Each constant is derived from Dummy or
     * TrackCount, giving Dummy 0, TrackCount 1, ScreenSharing 2, Miracast 3 and
     * DisableDirectConnection 4. Changing TrackCount's base shifts every slot computed from it.
     */
    private enum StateVar {
        Dummy(0),
        TrackCount(Dummy.toInt() + 1),
        ScreenSharing(TrackCount.toInt() + 1),
        Miracast(TrackCount.toInt() + 2),
        DisableDirectConnection(TrackCount.toInt() + 3);

        private int value;

        StateVar(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }
    }

    /**
     * Values written into the Miracast slot: Disabled 0, Enabled 1, Casting 2, Silence 3.
     * Availability and running state share that one slot, so whichever setter ran last decides
     * what the native side reads.
     */
    private enum MiracastState {
        Disabled(0),
        Enabled(1 <<0),
        Casting(2),
        Silence(3);

        private int value;

        MiracastState(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }
    }

    /**
     * True between startManager and Shutdown; stopManager consults it so that Shutdown runs only
     * while the client is open.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private boolean m_isRunning = false;
    /**
     * Created and bound to this object in configureManager. Shutdown frees its callback managers
     * and then drops the reference, so a second Shutdown skips the free.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private JniCallbackHolder m_jniCallbacks = null;

    /**
     * startManager passes the packed GL ES version as renderMode and true as alwaysOpen.
     */
    private native int OpenClient(int renderMode, boolean alwaysOpen);
    /**
     * Called once from configureManager with the app files directory, the external-storage
     * directory as the temporary path, the device UUID, the version name, the AssetManager, the
     * SDK level and the JCF_ flag bits.
     */
    @Override
    public native void PrepareJni(String pathWritableDirectory,
                                   String pathTemporaryDirectory,
                                   String uuid, String applicationVersion,
                                   Object assets, int androidVersion, int jniConfigFlags);

    /**
     * Int-based form; the public overload converts the AudioEngineType enum with toInt and
     * forwards every other argument in order.
     */
    private native boolean InitAudioEngine(boolean on, int engine, int rate, int samplesPerChannel,
                                           int awaitBufferMs, int deviceIn, int deviceOut, int flags);
    private native void SwitchOffAudioEngine(boolean on, int engine, int deviceIn, int deviceOut);
    @Override
    public native Object GetAudioRoutingObject(boolean input);
    @Override
    public native boolean OnAudioRecordReady(byte[] data, int off, int len);
    /**
     * Camera frame entry point taking one raw byte array plus rotation, source size, frame rate
     * and flags; the variant below takes the frame as separate plane buffers instead.
     */
    @Override
    public native boolean OnVideoRecordReady(
            byte[] data, int world_rotation_120, int source_width, int source_height,
            int fps,
            int flags);
    /**
     * The Y, U and V planes each arrive as their own ByteBuffer with a row stride and a step
     * between neighbouring samples. This lets both planar and interleaved chroma layouts of the
     * YUV_420_888 format pass through one signature.
     */
    @Override
    public native boolean OnVideoRecordReady21_YUV_420_888(
            java.nio.ByteBuffer Y_in, int Y_rowstride, int Y_step,
            java.nio.ByteBuffer U_in, int U_rowstride, int U_step,
            java.nio.ByteBuffer V_in, int V_rowstride, int V_step,
            int world_rotation_120,
            int source_width, int source_height,
            int fps,
            int flags);

    // screenshare
    @Override
    public native boolean OnVideoScreenImageReady(
            java.nio.ByteBuffer data, int width, int height, int stride, int capfrom,
            int capmode);

    private native void CloseClient();
    /**
     * Native getters ending in _ba exchange text as UTF-8 byte arrays. Each has a public String
     * wrapper further down that decodes the result with FormatHelper.fromUTF8 and, where a login
     * is taken, first encodes it with FormatHelper.toUTF8.
     */
    private native byte[] GetLogin_ba();
    private native byte[] GetDomain_ba();
    @Override
    public native int GetRating();
    private native byte[] GetFirstName_ba(byte[] login);
    private native byte[] GetLastName_ba(byte[] login);
    private native byte[] GetDisplayName_ba(byte[] login);
    private native byte[] GetPhone_ba(byte[] login);
    private native byte[] GetCompany_ba(byte[] login);
    private native byte[] GetTariffName_ba();
    /**
     * StackGetPicture forwards here, passing its origin flag as b_default.
     */
    public native byte[] GetPicture(String login, boolean b_default);
    @Override
    public native ProfileHelperInterface GetProfile(String login);
    @Override
    public native boolean SetMyPicture(byte[] data);
    @Override
    public native boolean SetDefaultAvatar(byte[] data);
    @Override
    public native byte[] GetMyPicture();
    @Override
    public native byte[] GetThumbnail(String login, int size, int orient);
    @Override
    public native void SetThumbnail(String login, int size, int orient, byte[] data);

    @Override
    public native void LoadFont(String name, byte[] data);

    private native byte[] GetProfileDisplayName_ba();
    @Override
    public native boolean SaveProfile(String firstName,
                                      String lastName,
                                      String midleName,
                                      String phone,
                                      String mail,
                                      String company);

    @Override
    public native boolean SayReplica(boolean allways_en);

    /**
     * Receives the log type as its int code and the message as UTF-8 bytes; FileLog is the String
     * entry point that does both conversions.
     */
    private native void FileLog_ba(int type, String tag, byte[] msg);

    @Override
    public native void FileLogFlush();
    /**
     * Tuned once in configureManager with the FILE_SIZE, DIR_SIZE, FILE_TIMEOUT and RECYCLER_TIME
     * constants, after PrepareJni.
     */
    @Override
    public native void FileLogTune(int fsize, int portion, int timeout, int recycler);
    /**
     * configureManager calls this with the logs directory before PrepareJni, so the log is already
     * open when native preparation runs.
     */
    @Override
    public native boolean FileLogOpen(String path);
    @Override
    public native void FileLogSetLevels(int hi, int lo);
    @Override
    public native void FileLogClose();
    private native int GetAutoLoginType_i();
    private native byte[] GetLoginSessionKey_ba();
    @Override
    public native boolean LoginUser(String login, String password, boolean remeber, boolean keepon);
    @Override
    public native boolean ConnectService();
    @Override
    public native boolean ConnectLast();
    @Override
    public native boolean ConnectServer(String address, int port);
    @Override
    public native int GetServerDefaultPort();
    @Override
    public native void DisconnectServer();
    private native byte[] GetServerAddress_ba();
    @Override
    public native boolean Logout(boolean forget);
    @Override
    public native boolean MakeCallP2P(String peerId, boolean need_video);
    @Override
    public native boolean AcceptPeer(String peerId);
    @Override
    public native boolean RejectPeer(String peerId);
    @Override
    public native boolean KickPeer(String peerId);
    /**
     * Public; HangupStack forwards its flag here as force.
     */
    public native boolean Hangup(boolean force);
    @Override
    public native boolean SendChatMessage(ChatV2MessageJni m);
    @Override
    public native boolean AcceptRole(String peerId, int roles);
    @Override
    public native boolean RejectRole(String peerId, int roles);
    @Override
    public native boolean InviteAccept();
    @Override
    public native boolean InviteRequest(String peerId);
    @Override
    public native boolean InvitePeer(String peerId);
    @Override
    public native boolean InvitePeerIds(String[] peerIds);
    @Override
    public native boolean InviteToPodium(String peerId);
    @Override
    public native boolean GotoPodium();
    @Override
    public native boolean LeaveFromPodium();
    /**
     * Fills the supplied Participant and reports success as a boolean. The public String overload
     * encodes the peer id and the role before calling it.
     */
    private native boolean GetRoleInfo(byte[] peerId, byte[] role, Participant out);
    private native byte[] GetSID_ba();
    private native byte[] GetConferenceSID_ba();
    @Override
    public native int JoinConference(String sid);

    @Override
    public native void SDL_Native_Init(Class<?> context_class);

    @Override
    public native void SetHardwareCapabilites(int video_res, int video_fps, boolean screen);
    /**
     * Also reachable through SetNetworkTypeStack, which forwards its five arguments unchanged.
     */
    public native void SetNetworkType(int type, int subtype, int mcc, int mnc, boolean roaming);
    private native byte[] GetConferenceName_ba();
    private native byte[] GetConferenceOwner_ba();

    /**
     * Array getters return one UTF-8 byte array per entry; the public wrappers turn them into
     * String arrays with FormatHelper.fromUTF8Array.
     */
    private native byte[][] GetPeerList_ba();
    private native byte[][] GetSearchResults_ba();
    private native byte[][] GetBanList_ba();
    private native byte[] GetPeerId_ba(byte[] peerId);

    private native boolean AddToContactList_ba(byte[] login);
    private native byte[] GetShortPeerId_ba(byte[] peerId);
    @Override
    public native boolean AddToContactList(String[] login);
    @Override
    public native boolean AddToContactList(String[] login, String[] phone);

    @Override
    public native void SDL_Native_Resume();
    @Override
    public native void SDL_Native_LowMemory();
    @Override
    public native void SDL_View_Update(int x, int y, int width, int height, float scale);
    @Override
    public native ArrayList<PhoneDescription> GetPhoneList(String login, ArrayList<PhoneDescription> out);
    /**
     * Takes the participants as an array of UTF-8 arrays; MakeConferenceRoom builds it with
     * FormatHelper.toUTF8Array.
     */
    private native boolean MakeConferenceRoom_ba(int type,
                                                 boolean accent,
                                              byte[][] pn,
                                              byte[] sid,
                                              byte[] name);
    @Override
    public native boolean AddToExternalContactList(String phone, String name);

    @Override
    public native boolean ApplyAudioAction(boolean out, int act, long addr);
    @Override
    public native void MuteAudioStream(boolean in, boolean out);

    @Override
    public native boolean ChangePassword(String login, String oldpass, String newpass, boolean savenew);
    @Override
    public native int GetStatus(String login, boolean cache);

    /**
     * Integer slot store keyed by StateVar numbers. The boolean setters below write 1 or 0, and
     * the getter treats any nonzero value as true.
     */
    private native void SetStateVar(int var, int value);
    private native int GetStateVarInt(int var);

    private native byte[] GetPropertyByteArray(byte[] key);

    /**
     * Device properties are collected one key/value pair at a time. The Send methods below reset
     * first, add each non-empty pair, then call the login or conference send.
     */
    private native boolean AddDeviceProperty(String key, String value);
    private native boolean ResetDeviceProperties();
    private native boolean SendDevicePropertiesLogin();
    private native boolean SendDevicePropertiesConf();

    @Override
    public native boolean SlideShowStop(String groupId);

    //Parsing Visicall URI string
    private native boolean ParseVisicallUri_native(String ask, URLProtocolForVisicall urlProtocolForVisicall);


    /**
     * Defaults the cache flag to false.
     */
    @Override
    public int GetStatus(String login) {
        return GetStatus(login, false);
    }
    @Override
    public String GetServerAddress() {
        return FormatHelper.fromUTF8(GetServerAddress_ba());
    }
    @Override
    public String[] GetSearchResults() {
        return FormatHelper.fromUTF8Array(GetSearchResults_ba());
    }
    @Override
    public boolean AddToContactList(String login) {
        return AddToContactList_ba(FormatHelper.toUTF8(login));
    }
    @Override
    public native byte[] GetAudioData(int count2cap_or_count2play);
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Any FSM state code above 3 counts as being in a call; a code of 3 or lower returns false.
     */
    @Override
    public boolean isInCall() {
        return GetFSMState() > 3;
    }

    /**
     * Reads the OpenGL ES version the device reports through PackageManager, packed with the major
     * number in the upper 16 bits and the minor in the lower 16, e.g. 0x00030001 for 3.1. The
     * 0x0002_0000 default (2.0) is returned when the feature list is null or empty, or when no
     * usable entry is found.
     */
    private final int getGLESVersionFromPackageManager(final Context c) {
        int result = 0x0002_0000;
        FeatureInfo[] infos = c.getPackageManager().getSystemAvailableFeatures();
        if (infos != null && infos.length > 0) {
            for (FeatureInfo info : infos) {
                //noinspection deprecation
                if (info.name == null) {
                    // Android reports the GL ES version on the feature entry whose name is null. A
                    // zero value there keeps the 2.0 default, and the loop stops at that entry
                    // either way.
                    if (info.reqGlEsVersion != 0) {
                        //noinspection deprecation
                        result = info.reqGlEsVersion;
                    }
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Returns null on success and an error text otherwise, so callers test the result instead of
     * catching exceptions. Any Throwable in the body, including UnsatisfiedLinkError, becomes that
     * text.
     */
    public String loadNativeLibrary(boolean neon) {
        Log.e(TAG, "started native library loading");
        String error = null;
        try {
            // The first element of the pair is used as the library directory and the second as the
            // library base name.
            Pair<String, String> libNameAndPathPair = App.getNativeLibPath();
            String libPath = libNameAndPathPair.first;
            String suffix = libNameAndPathPair.second;
            // From API 23 (M) on, the library is loaded by name through System.loadLibrary; lower
            // API levels load explicit file paths.
            boolean needCheckNativeLibAbi =
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
            if (!needCheckNativeLibAbi) {
                // Below API 23, two candidate files are built from the directory and the suffix:
                // the first a NEON build and the second a plain one.
                Pair<File, File> pair = App.getCustomNativeLibs(libPath, suffix);
                File fileNeon = pair.first;
                File fileNoNeon = pair.second;
                String pathNeon = fileNeon.toString();
                String pathNoNeon = fileNoNeon.toString();
                // When neon is true and the neon file exists, that file is loaded; otherwise
                // the non-neon file is tried. If neither file exists, an error is returned instead of
                // throwing.
                if (neon && fileNeon.exists()) {
                    // isLibraryLoaded guards each load so that a repeat call does not load the
                    // same file a second time.
                    if (!isLibraryLoaded(fileNeon.getName())) {
                        System.load(pathNeon);
                    }
                } else if (fileNoNeon.exists()) {
                    if (!isLibraryLoaded(fileNoNeon.getName())) {
                        System.load(pathNoNeon);
                    }
                } else {
                    Log.e(TAG, "FAILED: error loading native library. It's not found. Neon " + neon);
                    error = "loadNativeLibrary() failed" + ". Library not found";
                }
            } else {
                // Builds the file name that System.loadLibrary maps the base name to, e.g. suffix
                // "abc" gives "libabc.so", so the loaded check and the load refer to the same
                // library.
                String neonLibName = "lib" + suffix + ".so";
                if (!isLibraryLoaded(neonLibName)) {
                    System.loadLibrary(suffix);
                } else {
                    Log.e(TAG, "Library already loaded");
                }
                // Explicitly load another library
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // On API 26 (O) and up an extra audio library is also loaded. Its own catch
                    // keeps a failure here from turning a successful main load into an error
                    // result.
                    try {
                        String streamLib = "libTCAAudio.so";
                        if (!isLibraryLoaded(streamLib)) {
                            System.loadLibrary("TCAAudio");
                        }
                    } catch (Throwable ignored) {
                        //optional library, a loading failure is ignored
                    }
                }
            }
        } catch (Throwable e) {
            // getMessage may return null, in which case the returned text ends in "null".
            String message = e.getMessage();
            Log.e(TAG, "FAILED: error loading native library " + message);
            error = "loadNativeLibrary() failed. " + message;
        }
        return error;
    }

    /**
     * Builds the set of shared-object file names mapped into this process by reading
     * /proc/<pid>/maps. Only lines ending in ".so" count, and the text after the last space is the
     * path, reduced to its file name; e.g. a line ending in /data/app/x/lib/arm64/libabc.so
     * contributes libabc.so. Any exception yields false, which makes callers attempt the load.
     */
    private static boolean isLibraryLoaded(String libName) {
        try {
            // A set collapses the several mappings of one library into a single name.
            Set<String> libraries = new HashSet<>();
            int pid = android.os.Process.myPid();
            String fileName = "/proc/" + pid + "/maps";
            BufferedReader reader = new BufferedReader(new FileReader(fileName));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.endsWith(".so")) {
                    int n = line.lastIndexOf(" ");
                    libraries.add(new File(line.substring(n + 1)).getName());
                }
            }
            reader.close();

            return libraries.contains(libName);
        } catch (Exception e) {
            return false;
        }
    }

    private void setJniPrintLog() {
    }

    /**
     * Must run before startManager. It opens the file log in the logs directory before PrepareJni,
     * then tunes the log limits, and creates the callback managers bound to this object last.
     */
    @Override
    public void configureManager() {
        Context context = App.getAppContext();
        PreferencesManager pm = new PreferencesManager(context);
        String tempDir = AppFilesHelper.getLogsDirPath();
        FileLogOpen(tempDir);
        // Starts at 0 and gains JCF_UI_MODE_ANDROID_TV (1), JCF_IS_EMULATOR (2), or both (3).
        int configFlags = 0;

        if (ConfigurationHelper.isAndroidTvMode(App.getAppContext())) {
            configFlags |= JCF_UI_MODE_ANDROID_TV;
        }
        if (DeviceInfo.isEmulator()) {
            configFlags |= JCF_IS_EMULATOR;
        }

        PrepareJni(
                AppFilesHelper.getAppFilesDirPath(),
                AppFilesHelper.getJniExternalStorageDirPath(),
                pm.getUUID(),
                PackageHelper.getVersionName(context, true),
                context.getAssets(),
                Build.VERSION.SDK_INT,
                configFlags);

        FileLogTune(FILE_SIZE, DIR_SIZE, FILE_TIMEOUT, RECYCLER_TIME);

        // Created only after PrepareJni and FileLogTune have run; the holder receives this
        // instance.
        m_jniCallbacks = new JniCallbackHolder();
        m_jniCallbacks.initCallbackManagers(this);
    }

    @Override
    public boolean isRunning() {
        return m_isRunning;
    }

    /**
     * Logs the start, detects the GL ES version and opens the native client, and only then marks
     * the manager as running.
     */
    @Override
    public void startManager() {
        Context context = App.getAppContext();
        setJniPrintLog();
        FileLog(LogType.ANDROID_LOG_ERROR, "NEW_LOGS", "Start init lib");
        int glesVersion = getGLESVersionFromPackageManager(context);
        OpenClient(glesVersion, true);
        m_isRunning = true;
    }

    /**
     * Does nothing when the manager is not running, so a second stop skips Shutdown. Shutdown
     * itself has no such check.
     */
    @Override
    public void stopManager() {
        if (m_isRunning) {
            Shutdown();
        }
    }

    /**
     * The running flag is cleared first, and the callback managers are freed before CloseClient.
     * The holder reference is dropped last. The null check covers a Shutdown without a prior
     * configureManager, or a second Shutdown.
     */
    @Override
    public void Shutdown() {
        FileLog(LogType.ANDROID_LOG_ERROR, "NEW_LOGS", "finish native");
        m_isRunning = false;
        if (null != m_jniCallbacks) {
            m_jniCallbacks.freeCallbackManagers();
        }
        CloseClient();
        m_jniCallbacks = null;
    }

    /**
     * Null objects are ignored. The object is registered natively under its own tag, and
     * UnregisterClazz removes it by that same tag, so the tag has to stay unchanged between the
     * two calls.
     */
    @Override
    public void RegisterClazz(IClassRegisterTag object) {
        if (null != object) {
            JniRegisterClass(object, object.getTag());
        }
    }

    @Override
    public void UnregisterClazz(IClassRegisterTag object) {
        if (null != object) {
            JniUnregisterClass(object.getTag());
        }
    }

    /**
     * Reports conference-related device properties as one batch. After the reset, it adds OpenGL
     * info, the last conference duration, camera auto rotation, the rating and any pending camera
     * errors, and SendDevicePropertiesConf then sends them.
     */
    @Override
    public void SendDeviceConfProperties(String lastConfDuration,
                                         String cameraAutoRotationSwitch,
                                         String ratingValue) {
        ResetDeviceProperties();
        ArrayList<Pair<String, String>> list = new ArrayList<>();
        list.add(new Pair<>("OpenGL", DeviceInfo.getOpenGl()));
        list.add(new Pair<>("Last Conf", "Duration " + lastConfDuration));
        list.add(new Pair<>("Camera auto rotation", cameraAutoRotationSwitch));
        list.add(new Pair<>("user_rating", ratingValue));
        // The pending errors are pulled here; the pair is added only when the text is non-empty.
        String cameraErrors = CameraErrorsSender.pullLastErrors();
        if (cameraErrors != null && cameraErrors.length() > 0) {
            list.add(new Pair<>("CameraErrors", cameraErrors));
        }
        for (Pair<String, String> pair : list) {
            // Pairs with a null or empty key or value are skipped rather than sent; e.g. an empty
            // rating value drops the user_rating entry.
            boolean condition = (pair.first != null && pair.second != null &&
                    pair.first.length() > 0 && pair.second.length() > 0);
            if (condition) {
                AddDeviceProperty(pair.first, pair.second);
            }
        }
        SendDevicePropertiesConf();
    }

    /**
     * Uses the same reset, add and send sequence as the conference report, with version, system,
     * CPU, ABI, manufacturer, model, platform, network, screen and audio data.
     * SendDevicePropertiesLogin finishes the batch.
     */
    @Override
    public void SendDeviceLoginProperties(boolean needReply) {
        ResetDeviceProperties();
        ArrayList<Pair<String, String>> list = new ArrayList<>();
        list.add(new Pair<>("version", App.getVersionName()));
        list.add(new Pair<>("sys_conf", DeviceInfo.getUname()));
        list.add(new Pair<>("Processor", DeviceInfo.readCPUinfo()));
        list.add(new Pair<>("Architecture", DeviceInfo.getAbi()));
        list.add(new Pair<>("Manufacturer", DeviceInfo.getDeviceManufacturer()));
        list.add(new Pair<>("OEM name", DeviceInfo.DEVICE_MODEL));
        list.add(new Pair<>("Platform name", DeviceInfo.DEVICE_PLATFORM));

        //network info report
        String networkInfo =
                App.getManagers().getAppLogic().getCheckNetworkHelper().getAvailableNetworkName() + "\n";
        // The name is concatenated with a newline, so a null name still produces the text "null"
        // plus a newline and passes the empty-value filter.
        list.add(new Pair<>("Network Info", networkInfo));

        // Screen Parameter
        DeviceScreenInfo.DisplayInfo info = DeviceScreenInfo.getFullInfo();
        list.add(new Pair<>("Screen Resolution", info.displaySize));
        list.add(new Pair<>("Screen Real Resolution", info.displayRealSize));
        // The DPI is an int field, turned into text so it fits the String pair.
        list.add(new Pair<>("Screen DPI", String.valueOf(info.densityDpi)));
        list.add(new Pair<>("Screen Info", info.displayFullInfo));

        // Audio Capture
        String audioCaptureInfo = DeviceInfo.getAudioPropertiesAsString();
        list.add(new Pair<>("Audio Capture", audioCaptureInfo));

        // GPU and system ratings
        if (needReply) {
            // needReply adds the hardware config and the system rating. hwCapabilities needs at
            // least three entries for get(2), and a fourth entry, when present, is reported as the
            // hardware rating.
            List<String> hwCapabilities = DeviceInfo.getHWCapabilities();
            String info2 = DeviceInfo.getModeInfo(false, hwCapabilities);
            list.add(new Pair<>("Hardware Config", info2));
            list.add(new Pair<>("System Rating", hwCapabilities.get(2)));
            if (hwCapabilities.size() > 3) {
                list.add(new Pair<>("System Rating Hardware", hwCapabilities.get(3)));
            }
        }

        // Same null and empty filter as in the conference report.
        for (Pair<String, String> pair : list) {
            boolean condition = (pair.first != null && pair.second != null &&
                    pair.first.length() > 0 && pair.second.length() > 0);
            if (condition) {
                AddDeviceProperty(pair.first, pair.second);
            }
        }
        SendDevicePropertiesLogin();
    }

    /**
     * Converts the enum to its int code and the message to UTF-8 bytes before calling FileLog_ba;
     * the tag is passed through as a String.
     */
    @Override
    public void FileLog(LogType gtLogType, String tag, String msg) {
        FileLog_ba(gtLogType.toInt(), tag, FormatHelper.toUTF8(msg));
    }

    /**
     * Maps the native int code back to an AutoLoginType through getType.
     */
    @Override
    public AutoLoginType GetAutoLoginType() {
        return AutoLoginType.getType(GetAutoLoginType_i());
    }

    /**
     * Forwards all as the force flag of Hangup and returns its result.
     */
    @Override
    public boolean HangupStack(boolean all) {
        Thread.currentThread().getStackTrace();
        return Hangup(all);
    }

    @Override
    public byte[] StackGetPicture (String login, boolean origin) {
        return GetPicture(login, origin);
    }

    @Override
    public boolean IsInBanListWithLog(String login) {
        return IsInBanList(login);
    }

    @Override
    public String GetHardwareCapabilities() {
        return FormatHelper.fromUTF8(GetHardwareCapabilities_ba());
    }

    @Override
    public String GetLoginSessionKey() {
        return FormatHelper.fromUTF8(GetLoginSessionKey_ba());
    }

    @Override
    public String GetTariffName() {
        return FormatHelper.fromUTF8(GetTariffName_ba());
    }

    @Override
    public String GetCompany(String login) {
        return FormatHelper.fromUTF8(GetCompany_ba(FormatHelper.toUTF8(login)));
    }

    @Override
    public String GetFirstName(String login) {
        return FormatHelper.fromUTF8(GetFirstName_ba(FormatHelper.toUTF8(login)));
    }

    @Override
    public String GetLastName(String login) {
        return FormatHelper.fromUTF8(GetLastName_ba(FormatHelper.toUTF8(login)));
    }

    @Override
    public String GetPhone(String login) {
        return FormatHelper.fromUTF8(GetPhone_ba(FormatHelper.toUTF8(login)));
    }

    @Override
    public String GetPeerId(String peerId) {
        return FormatHelper.fromUTF8(GetPeerId_ba(FormatHelper.toUTF8(peerId)));
    }

    @Override
    public String GetShortPeerId(String peerId) {
        return FormatHelper.fromUTF8(GetShortPeerId_ba(FormatHelper.toUTF8(peerId)));
    }

    @Override
    public String GetProfileDisplayName() {
        return FormatHelper.fromUTF8(GetProfileDisplayName_ba());
    }

    @Override
    public String GetProperty(String key) {
        return FormatHelper.fromUTF8(GetPropertyByteArray(FormatHelper.toUTF8(key)));
    }

    @Override
    public String GetSID() {
        return FormatHelper.fromUTF8(GetSID_ba());
    }

    @Override
    public String[] GetBanList() {
        return FormatHelper.fromUTF8Array(GetBanList_ba());
    }

    @Override
    public String GetDomain() {
        return FormatHelper.fromUTF8(GetDomain_ba());
    }

    /**
     * Lists the symmetric, asymmetric and role types, in that order, as their int codes.
     */
    @Override
    public int[] GetConferenceTypes() {
        return new int[]{ConferenceType.SYMMETRIC.toInt(), ConferenceType.ASYMMETRIC.toInt(),
                ConferenceType.ROLE.toInt()};
    }

    /**
     * Encodes sid, name and each participant to UTF-8 before calling MakeConferenceRoom_ba.
     */
    @Override
    public boolean MakeConferenceRoom(int type, boolean accent, String[] participants, String sid, String name) {
        return MakeConferenceRoom_ba(type, accent, FormatHelper.toUTF8Array(participants), FormatHelper.toUTF8(sid),
                FormatHelper.toUTF8(name));
    }

    private native byte[] GetHardwareCapabilities_ba();
    /**
     * Both overloads take the list to update and return a list; the second also takes a flags
     * value.
     */
    @Override
    public native ArrayList<PeerDescription> UpdateContactList(ArrayList<PeerDescription> contactsList);
    @Override
    public native ArrayList<PeerDescription> UpdateContactList(ArrayList<PeerDescription> contactsList, int flags);

    private native void JniRegisterClass(Object object, String tag);
    private native void JniUnregisterClass(String tag);

    @Override
    public void SetNetworkTypeStack(int networkType, int subNetworkType, int mcc, int mnc, boolean is_roamming) {
        SetNetworkType(networkType, subNetworkType, mcc, mnc, is_roamming);
    }
    @Override
    public native int GetConferenceMaxParticipants();
    @Override
    public native int GetConferenceRolePublic();
    @Override
    public native void SetEchoCancel(boolean off);
    @Override
    public native int GetConferenceSubType();
    @Override
    public native int SetMediaCodecs(VCodecDescriptor[] videoCodecs,
                                     int audioCodec,
                                     boolean screenshare);
    /**
     * Returns a new URLProtocolForVisicall filled by the native parser, or null when the parser
     * reports failure, so callers never receive a partly filled object.
     */
    @Override
    public URLProtocolForVisicall ParseVisicallUri(String ask) {
        URLProtocolForVisicall urlProtocolForVisicall = new URLProtocolForVisicall();
        if (!ParseVisicallUri_native(ask, urlProtocolForVisicall)) {
            return null;
        }
        return urlProtocolForVisicall;
    }
    @Override
    public native boolean UpdateConferencePeerList(ArrayList<PeerConference> conferencePeerList);
    @Override
    public native int GetConferenceType();
    @Override
    public native String GetLibraryBuild();
    @Override
    public String GetLogin() {
        return FormatHelper.fromUTF8(GetLogin_ba());
    }
    /**
     * Reads slot 4 (DisableDirectConnection); any nonzero value means direct connection is
     * disabled.
     */
    @Override
    public boolean GetForceDisableDirectConnection() {
        int value = GetStateVarInt(StateVar.DisableDirectConnection.toInt());
        return value != 0;
    }
    @Override
    public void SetForceDisableDirectConnection(boolean disable) {
        // Writes 1 to disable and 0 to allow, in slot 4.
        SetStateVar(StateVar.DisableDirectConnection.toInt(), disable ? 1 : 0);
    }
    @Override
    public void SetScreenSharing(boolean enabled) {
        // Slot 2 gets 1 when enabled and 0 otherwise.
        SetStateVar(StateVar.ScreenSharing.toInt(), enabled ? 1 : 0);
    }
    @Override
    public void SetMiracastAvailable(boolean available) {
        // Writes 1 (Enabled) or 0 (Disabled) into slot 3.
        SetStateVar(StateVar.Miracast.toInt(), (available ? MiracastState.Enabled : MiracastState.Disabled).toInt());
    }
    @Override
    public void SetMiracastRunning(boolean running) {
        // Writes 2 (Casting) or 3 (Silence) into the same slot 3, replacing any availability value
        // set earlier.
        SetStateVar(StateVar.Miracast.toInt(), (running ? MiracastState.Casting : MiracastState.Silence).toInt());
    }
    @Override
    public native int GetConferencePeerLimit(int limitType);
    @Override
    public native void StopEchoDebug();
    @Override
    public native void BeginDisplayEnumerate();
    @Override
    public native void CardboardBeginFrame();
    @Override
    public native int[] GetBandwidthPair();
    @Override
    public native void StartEchoDebug(String tmp_path);
    @Override
    public native void CardboardWaitCam();
    @Override
    public native int GetCameraPreviewSizeIndex();
    @Override
    public native void PushCameraResolution(int width, int height, int index, int fps);
    @Override
    public native void CardboardEnable(boolean on);
    @Override
    public native void AudioSessionDone();
    @Override
    public native void PushDisplayMode(int i_width, int i_height, float f_pixels_per_mm);
    @Override
    public native void CardboardEndFrame();
    @Override
    public String GetConferenceSID() {
        return FormatHelper.fromUTF8(GetConferenceSID_ba());
    }
    @Override
    public native boolean RemoveFromContactList(String phone);
    @Override
    public native boolean RemoveFromExternalContactList(String phone);
    @Override
    public native void EndDisplayEnumerate();
    @Override
    public native boolean AddToExternalContactList(String[] phone, String[] names);
    @Override
    public native void BeginCameraEnumerate(boolean raw);
    @Override
    public native boolean SetPeerDisplayName(String peerName, String displayName);
    @Override
    public native void SetProximity(boolean value);
    @Override
    public native void EndCameraEnumerate();
    @Override
    public native void CardboardDrawCam(int eye_selector);
    @Override
    public native void CardboardDrawEye(int eye_selector);
    @Override
    public native void SDL_View_Pause();
    @Override
    public native boolean SendCommandCameraFlash(String toLogin, boolean on);
    @Override
    public native boolean SendCommandShowTarget(String toLogin, int x, int y);
    @Override
    public native boolean SendCommandExpertMode(String toLogin, boolean on);
    @Override
    public native boolean SetMyStatus(int flag);
    @Override
    public native int GetRights();
    @Override
    public native boolean SetUiCapabilites(boolean unlimited_chat_size,
                                        boolean unlimited_chat_frequency,
                                        boolean icon_chat_animated,
                                        boolean idle_icons);
    @Override
    public native int GetTarifRestr();
    @Override
    public native boolean SendCommandRotate(String toLogin, int r);
    @Override
    public native void SetVideoCapturerCapabilites(boolean front, boolean back, boolean anyorientation, int maxfps);
    @Override
    public native boolean SetRegId(String id, String platform, boolean voip);
    @Override
    public native String GetLibraryAbi();
    @Override
    public native void SDL_View_Resume();
    @Override
    public native void SDL_Native_Accel(float x, float y, float pressure);
    @Override
    public native boolean AnswerRole(String toLogin, int roles, int accept);
    @Override
    public native void SDL_Cmd_PostMessage(int msg, int param);
    @Override
    public native void SetVideoParams(boolean enabled, int maxWidth, int maxHeight, int maxBitrate, int minBitrate, int optBitrate,
                                      int startBitrate, int targetFps, int jitterLarmerMinMs, int jitterLarmerOptMs, int blindMode,
                                      int monitorMode, int autoCpuTarget);

    @Override
    public native boolean AddToBanList(String login);
    @Override
    public native void SDL_Native_SurfaceDestroyed();
    @Override
    public native void SDL_Native_Pause();
    @Override
    public native void SetIMEI(String imei);
    @Override
    public native boolean RemoveFromBanList(String login);
    @Override
    public native void SetAudioPlaybackVolume(int percent);

    @Override
    public native void SDL_Cmd_LoadResource(String path, Bitmap image, int uniform_matrix, int shader_type);
    @Override
    public native boolean KickFromPodium(String login);
    public native boolean IsInBanList(String login);
    @Override
    public native boolean SendMyExternalContacts(String[] phones);
    @Override
    public native int GetType();
    @Override
    public String GetConferenceName() {
        return FormatHelper.fromUTF8(GetConferenceName_ba());
    }
    @Override
    public String GetConferenceOwner() {
        return FormatHelper.fromUTF8(GetConferenceOwner_ba());
    }
    @Override
    public native boolean AddToContactList(String login, String displayName);
    @Override
    public native void SetAudioCapabilites(int encoderFrameBufferMs,
                                           int receiverFrameBufferMs,
                                           int audioPlaybackForHdHdUsers,
                                           int ignoreNativeParameters,
                                           boolean useAec,
                                           boolean useNs);
    @Override
    public native boolean SlideShowPlay(String dir,
                                        String ext,
                                        String audio_file,
                                        int per_image_width,
                                        int per_image_height,
                                        int msecs_per_slide,
                                        int mimizeCameraMode,
                                        int permission_id,
                                        String uid);
    @Override
    public native boolean FindUser(String email, String phone, String id);
    @Override
    public boolean InitAudioEngine(boolean in, AudioEngineType engine, int rate, int channels, int fragmentSizeInBytes,
                                   int audioChannelForRecord,
                                   int audioStreamTypeForPlayback,
                                   int audioContentTypeForPlayback) {
        // Converts the AudioEngineType to its int code and passes the remaining values to the
        // native InitAudioEngine by position.
        return InitAudioEngine(in, engine.toInt(), rate, channels, fragmentSizeInBytes,
                audioChannelForRecord, audioStreamTypeForPlayback, audioContentTypeForPlayback);
    }
    @Override
    public void SwitchOffAudioEngine(boolean on, AudioEngineType engine, int deviceIn, int deviceOut) {
        // Applies the same enum-to-int conversion before the native switch-off call.
        SwitchOffAudioEngine(on, engine.toInt(), deviceIn, deviceOut);
    }
    @Override
    public native void AudioEchoTune(int echo_shift_in_ms);
    @Override
    public native void SetHardwareVideoDecode(int codec, boolean able);
    @Override
    public native void SetHardwareVideoEncode(int codec, boolean able);
    @Override
    public native void SDL_Native_KeyDown(int keyCode);

    @Override
    public native void SDL_Native_KeyboardFocusLost();

    @Override
    public native boolean RejectRecordRequest(String peerId);

    @Override
    public native void SDL_Native_KeyUp(int keyCode);

    @Override
    public native boolean IsNeonBuild();
    @Override
    public native int GetFSMState();

    @Override
    public native boolean AcceptRecordRequest(String peerId);

    @Override
    public native void SDL_Native_SetComposingText(String text, int cursor);

    /**
     * Encodes peerId and authRole as UTF-8. The boolean result and the participant fields both
     * come from the native GetRoleInfo.
     */
    @Override
    public boolean GetRoleInfo(String peerId, String authRole, Participant participant) {
        return GetRoleInfo(FormatHelper.toUTF8(peerId), FormatHelper.toUTF8(authRole), participant);
    }

    @Override
    public native void SDL_Native_CommitText(String text, int cursor);

    @Override
    public String[] GetPeerList() {
        return FormatHelper.fromUTF8Array(GetPeerList_ba());
    }

    @Override
    public String GetDisplayName(String login) {
        return FormatHelper.fromUTF8(GetDisplayName_ba(FormatHelper.toUTF8(login)));
    }

    @Override
    public native boolean IsDebug();

    @Override
    public native void SDL_Cmd_LoadStringId(String str, int dpi_multiplier, int offset);

    @Override
    public native void SDL_Native_Resize(int sx, int sy, int scr_orient);

    @Override
    public native void SDL_Native_Touch(int dev, int fid, int state, float x, float y, float pressure);

}
