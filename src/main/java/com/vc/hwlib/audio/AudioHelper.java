/*
 * Routes the app's audio-device requests through one background HandlerThread. Most public methods
 * of AudioHelper only post an AudioManagerCommand message, or block on one in sendCommandWait, and
 * the inner AudioManagerHandler applies it to its own player, recorder, input and output sessions,
 * device list, Bluetooth helper and pending-task list. The handler mirrors the current sessions,
 * engine type and echo-canceller availability into atomic fields of the outer object, which
 * getters read on the caller's thread, while the mute flags travel the other way. Wired-headset
 * broadcasts, Bluetooth SCO and A2DP callbacks and device-list differences mostly lead to
 * checkSwitchDevices, which picks devices, builds sessions, starts streams, queues observer
 * notifications and pushes capability states to native code. Slow Bluetooth starts and stops are
 * tracked as AudioDevTask entries whose start or timeout callbacks resume that switching, and
 * startManager must run before any other call.
 */
package com.vc.hwlib.audio;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.Pair;

import androidx.fragment.app.FragmentActivity;

import com.vc.app.App;
import com.vc.data.AudioDeviceConstants;
import com.vc.data.enums.AudioEngineType;
import com.vc.data.enums.AudioInDeviceType;
import com.vc.data.enums.AudioOutDevice;
import com.vc.data.enums.DevicePropertyType;
import com.vc.data.enums.HeadsetType;
import com.vc.data.struct.AudioTask;
import com.vc.hwlib.bluetooth.BluetoothDeviceInfo;
import com.vc.hwlib.bluetooth.BluetoothHelper;
import com.vc.hwlib.conference_presenters_abs.CallAbsPresenter;
import com.vc.intent.EventAudioOutChanged;
import com.vc.interfaces.IAudioManager;
import com.vc.interfaces.IPreferenceHolder;
import com.vc.jnilib.SendStatesToJniHelper;
import com.vc.utils.ConfigurationHelper;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class AudioHelper implements IAudioManager {
    private static final String TAG = AudioHelper.class.getSimpleName();
    /**
     * Static, so observers are shared by every AudioHelper instance; add, remove and the handler's
     * notify loops lock on the set itself, and stopManager empties it.
     */
    private static HashSet<IDeviceListObserver> m_devlistListeners = new HashSet<>();
    /**
     * Created in the constructor but started only by startManager; it runs at
     * THREAD_PRIORITY_AUDIO and hosts every AudioManagerHandler message.
     */
    private final HandlerThread mAudioManagerHandlerThread;
    /**
     * Written by the handler's setEchoMode with the built-in canceller's usability, or false when
     * echo mode 2 is chosen; isBuiltInEchoCancellation reads it on any thread.
     */
    private final AtomicBoolean mBuiltInEchoCancelHolder;
    private final AtomicInteger mRingerModeHolder;
    /**
     * Null until startManager and again after stopManager; every command method dereferences it,
     * so commands are only valid between those two calls.
     */
    private AudioManagerHandler mAudioManagerHandler;
    /**
     * Mirror of the handler's input session, set in setInputSession and cleared in
     * clearInputSession, so getCurrentDevice can read it without going through the message queue;
     * null means no input session.
     */
    private AtomicReference<AudioSession> m_sInput;
    /**
     * Mirror of the handler's output session, read by getCurrentDevice and getOutputStream; the
     * placeholder A2DP session created at session start is not copied here.
     */
    private AtomicReference<AudioSession> m_sOutput;
    /**
     * Mirror of the handler's engine type; after construction only updateEngineList changes it.
     */
    private AtomicReference<AudioEngineType> m_engineType;
    /**
     * The two mute flags are owned by the caller side: mutePlayer and muteRecorder flip them, and
     * the handler reads them when a player or recorder is created or a MUTE_STATE message arrives,
     * so a mute set before the stream exists still takes effect.
     */
    private final AtomicBoolean m_playerMuted;
    private final AtomicBoolean m_recorderMuted;

    /**
     * Builds the holders only; the handler thread is not started and mAudioManagerHandler stays
     * null until startManager.
     */
    public AudioHelper() {
        this.m_engineType = new AtomicReference<AudioEngineType>(AudioSettings.getDefaultEngineType());
        this.mBuiltInEchoCancelHolder = new AtomicBoolean(false);
        // Updated later from broadcasts through AudioBroadcastListener.setRingerMode.
        this.mRingerModeHolder = new AtomicInteger(AudioManager.RINGER_MODE_NORMAL);
        this.m_sInput = new AtomicReference<AudioSession>(null);
        this.m_sOutput = new AtomicReference<AudioSession>(null);
        this.m_playerMuted = new AtomicBoolean(false);
        this.m_recorderMuted = new AtomicBoolean(false);
        this.mAudioManagerHandlerThread = new HandlerThread("AudioManager", Process.THREAD_PRIORITY_AUDIO);
    }

    /**
     * Creates a fresh EchoCancelerManager on each call and reports whether it is usable; the
     * handler's setEchoMode calls it only on its first preference change and caches the answer.
     */
    private static boolean isHaveBuiltInEchoCancellation() {
        EchoCancelerManager echoCancelerManager = EchoCancelerManager.create();
        return echoCancelerManager.isUsable();
    }

    /**
     * Converts the monotonic nanoTime clock to milliseconds rounded half away from zero: 1,499,999
     * ns gives (1,499,999 + 500,000) / 1,000,000 = 1, 1,500,000 ns gives 2, and -1,500,000 ns
     * gives -2,000,000 / 1,000,000 = -2, since integer division truncates toward zero.
     */
    public static long getTimeMs() {
        long nanoTime = System.nanoTime();
        if (nanoTime < 0L) {
            nanoTime -= 500000L;
        } else {
            nanoTime += 500000L;
        }

        return nanoTime / 1000000L;
    }

    @Override
    public boolean defineIfSilentModeSetting() {
        return getRingerMode() == AudioManager.RINGER_MODE_SILENT;
    }

    /**
     * Registers an observer for device-list and active-device callbacks; an observer already
     * present is not added twice.
     */
    public void addDevListListener(IDeviceListObserver observer) {
        synchronized (AudioHelper.m_devlistListeners) {
            if (!AudioHelper.m_devlistListeners.contains(observer))
                AudioHelper.m_devlistListeners.add(observer);
        }
    }

    public void configureManager() {
    }

    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Rebuilds the device list and reads it on the caller's thread instead of through the handler
     * queue; direction 0 is input and 1 output, as in getCurrentDevice.
     */
    public List<AudioDeviceDescriptor> getAudioDevicesList(int direction) {
        this.mAudioManagerHandler.adm.initDevicesList();
        return this.mAudioManagerHandler.adm.getDevicesList(direction);
    }

    /**
     * Returns the handler's device manager itself, so callers share the instance the handler
     * changes.
     */
    public AudioDevicesManager getAudioDevicesManager() {
        return this.mAudioManagerHandler.adm;
    }

    /**
     * Answers from the atomic session mirrors, so the result reflects the last session the handler
     * installed; null when that direction has no session or its session is not usable.
     */
    public AudioDeviceDescriptor getCurrentDevice(int direction) {
        AudioSession session = null;
        AudioDeviceDescriptor result = null;
        switch (direction) {
            case 0:
                session = m_sInput.get();
                break;
            case 1:
                session = m_sOutput.get();
                break;
            default:
                // Only 0 (input) and 1 (output) are valid directions.
                throw new IllegalStateException("Direction " + direction);
        }
        if ((session != null) && (session.isUsable())) {
            result = session.device();
        }
        return result;
    }

    /**
     * Refreshes the list first so a device that appeared since the last scan can be found by its
     * uuid.
     */
    public AudioDeviceDescriptor getDeviceByUuid(String uuid) {
        this.mAudioManagerHandler.adm.initDevicesList();
        return this.mAudioManagerHandler.adm.getDeviceByUuid(uuid);
    }

    /**
     * Reads the mirror kept by updateEngineList, not the preference.
     */
    public AudioEngineType getEngineType() {
        return this.m_engineType.get();
    }

    /**
     * isPlayer picks the player flag, otherwise the recorder flag; these are the requested states,
     * not a confirmation from the streams.
     */
    public boolean getMuteState(boolean isPlayer) {
        return isPlayer ? this.m_playerMuted.get() : this.m_recorderMuted.get();
    }

    /**
     * Integer.MIN_VALUE marks no output session, the same value the handler uses as its initial
     * m_currOutputStream.
     */
    public int getOutputStream() {
        AudioSession session = m_sOutput.get();
        return (session != null) ? session.getStream() : Integer.MIN_VALUE;
    }

    public int getRingerMode() {
        return this.mRingerModeHolder.get();
    }

    /**
     * Posts NATIVE_AUDIO_DESTINATION_CREATED, which the handler turns into a recorder start
     * request; returns before it runs.
     */
    public void hardwareAudioCaptureAcquire() {
        this.mAudioManagerHandler.sendCommand(AudioManagerCommand.NATIVE_AUDIO_DESTINATION_CREATED);
    }

    /**
     * Blocks until the handler has processed NATIVE_AUDIO_DESTINATION_RELEASED, which stops both
     * audio channels when a session is active, so on return the input and output sessions are
     * already torn down.
     */
    public void hardwareAudioCaptureReleaseSync() {
        this.mAudioManagerHandler.sendCommandWait(AudioManagerCommand.NATIVE_AUDIO_DESTINATION_RELEASED);
    }

    /**
     * Posts NATIVE_AUDIO_SOURCE_CREATED, handled by requestStartPlayer on the handler thread.
     */
    public void hardwareAudioRenderAcquire() {
        this.mAudioManagerHandler.sendCommand(AudioManagerCommand.NATIVE_AUDIO_SOURCE_CREATED);
    }

    /**
     * Blocks until NATIVE_AUDIO_SOURCE_RELEASED is processed, which drops the source flag and
     * destroys the player unless the input is tied to the output device.
     */
    public void hardwareAudioRenderReleaseSync() {
        this.mAudioManagerHandler.sendCommandWait(AudioManagerCommand.NATIVE_AUDIO_SOURCE_RELEASED);
    }

    /**
     * Reads the device manager directly on the caller's thread.
     */
    public boolean isAudioHeadSetPresents() {
        return this.mAudioManagerHandler.adm.isHeadsetPresent();
    }

    public boolean isBuiltInEchoCancellation() {
        return this.mBuiltInEchoCancelHolder.get();
    }

    /**
     * Reports true regardless of whether the handler thread is running.
     */
    public boolean isRunning() {
        return true;
    }

    /**
     * compareAndSet(!mute, mute) succeeds only when the flag actually changes, so repeated calls
     * with the same value post nothing; arg 1 tells MUTE_STATE to update the player.
     */
    public void mutePlayer(boolean mute) {
        if (this.m_playerMuted.compareAndSet(!mute, mute))
            this.mAudioManagerHandler.sendCommand(AudioManagerCommand.MUTE_STATE, 1);
    }

    /**
     * Same as mutePlayer with arg 0, which MUTE_STATE maps to the recorder.
     */
    public void muteRecorder(boolean mute) {
        if (this.m_recorderMuted.compareAndSet(!mute, mute))
            this.mAudioManagerHandler.sendCommand(AudioManagerCommand.MUTE_STATE, 0);
    }

    /**
     * Stops the ringtone player on the handler thread.
     */
    public void releaseAudioTask() {
        this.mAudioManagerHandler.sendCommand(AudioManagerCommand.RELEASE_AUDIO_TASK);
    }

    /**
     * Locks the same set that the handler's notify loops iterate.
     */
    public void removeDevListListener(IDeviceListObserver observer) {
        synchronized (AudioHelper.m_devlistListeners) {
            AudioHelper.m_devlistListeners.remove(observer);
        }
    }

    /**
     * Only sets m_reinitNativeAudio; engine, echo mode and echo offset are re-read from
     * preferences at the next startAudioSession that finds the session idle.
     */
    public void reqReinitNativeAudio() {
        this.mAudioManagerHandler.sendCommand(AudioManagerCommand.REQ_REINIT);
    }

    /**
     * A samplerate of 0 or less keeps the player's previous initial rate; the handler also starts
     * the audio session first if it is idle.
     */
    public void requestPlayer(int samplerate) {
        this.mAudioManagerHandler.sendCommand(AudioManagerCommand.REQ_PLAYER, samplerate);
    }

    /**
     * Recorder counterpart of requestPlayer, also starting an idle session first.
     */
    public void requestRecorder(int samplerate) {
        this.mAudioManagerHandler.sendCommand(AudioManagerCommand.REQ_RECORDER, samplerate);
    }

    /**
     * The handler plays the task only while no audio session is active; otherwise the task is
     * dropped.
     */
    public void runAudioTask(AudioTask audioTask) {
        this.mAudioManagerHandler.sendCommand(AudioManagerCommand.RUN_AUDIO_TASK, audioTask);
    }

    /**
     * Handled by setEchoMode: 2 turns echo cancellation off, 1 forces it on, and other values
     * leave the choice to the sessions' requirements.
     */
    public void setEchoCancellerMode(int mode) {
        this.mAudioManagerHandler.sendCommand(AudioManagerCommand.SET_ECHO_MODE, mode);
    }

    /**
     * Sent to native code only if it differs from the current offset and a session is active; a
     * value set while idle is still stored and pushed at the next session start.
     */
    public void setEchoOffset(int offset) {
        this.mAudioManagerHandler.sendCommand(AudioManagerCommand.SET_ECHO_OFFSET, offset);
    }

    /**
     * Encoded as 1 or 0 in arg1; true lets the handler move a speakerphone output to the quiet
     * speaker.
     */
    public void setFaceProximity(boolean despeaker) {
        this.mAudioManagerHandler.sendCommand(AudioManagerCommand.UPDATE_FACE_PROXIMITY_STRATEGY, despeaker ? 1 : 0);
    }

    /**
     * Moves an idle session to STARTING; an active session is left untouched.
     */
    public void startAudioSession() {
        this.mAudioManagerHandler.sendCommand(AudioManagerCommand.START_AUDIO_SESSION);
    }

    /**
     * Must precede every other command: getLooper blocks until the new thread has a looper, and
     * the handler constructor then runs on this calling thread, building the device list and
     * starting the Bluetooth helper.
     */
    public void startManager() {
        this.mAudioManagerHandlerThread.start();
        this.mAudioManagerHandler = new AudioManagerHandler(this.mAudioManagerHandlerThread.getLooper());
    }

    /**
     * Tears down sessions, focus and tasks on the handler thread without waiting.
     */
    public void stopAudioSession() {
        this.mAudioManagerHandler.sendCommand(AudioManagerCommand.STOP_AUDIO_SESSION);
    }

    /**
     * Waits for STOP_AUDIO_MANAGER to stop Bluetooth, end the session and unregister the broadcast
     * receiver, then quits the looper; a HandlerThread can be started only once, so this instance
     * cannot run again after this.
     */
    public void stopManager() {
        this.mAudioManagerHandler.sendCommandWait(AudioManagerCommand.STOP_AUDIO_MANAGER);
        // Drops any commands of this handler still queued behind the stop.
        this.mAudioManagerHandler.removeCallbacksAndMessages(null);
        this.mAudioManagerHandlerThread.quit();
        this.mAudioManagerHandler = null;
        // Observers and mirrors are reset so later readers see no active devices.
        AudioHelper.m_devlistListeners.clear();
        m_sInput.set(null);
        m_sOutput.set(null);
    }

    /**
     * The check runs on the caller's thread, so below API 23 the exception is thrown immediately
     * instead of a command being queued.
     */
    public void switchAudioIn(int dev_id) {
        if (23 > Build.VERSION.SDK_INT) {
            throw new IllegalStateException("Can't switch input audio dev before api 23");
        }
        this.mAudioManagerHandler.sendCommand(AudioManagerCommand.SWITCH_AUDIO_IN_DEVICE, dev_id);
    }

    /**
     * dev_id is a device id from the device manager; a negative id makes switchAudioOut pick the
     * next output after the current one.
     */
    public void switchAudioOut(int dev_id) {
        this.mAudioManagerHandler.sendCommand(AudioManagerCommand.SWITCH_AUDIO_OUT_DEVICE, dev_id);
    }

    /**
     * Each constant's ordinal is the Message.what code, and handleMessage decodes it with
     * values()[what], so the order of these constants defines the message codes.
     */
    enum AudioManagerCommand {
        NATIVE_AUDIO_SOURCE_CREATED, NATIVE_AUDIO_SOURCE_RELEASED, NATIVE_AUDIO_DESTINATION_CREATED, NATIVE_AUDIO_DESTINATION_RELEASED, UPDATE_FACE_PROXIMITY_STRATEGY, SWITCH_AUDIO_IN_DEVICE, SWITCH_AUDIO_OUT_DEVICE, ADD_AUDIO_DEVICE, REMOVE_AUDIO_DEVICE, RELEASE_AUDIO_TASK, RUN_AUDIO_TASK, START_AUDIO_SESSION, STOP_AUDIO_SESSION, REQ_REINIT, REQ_PLAYER, REQ_RECORDER, NOTIFY_DEVLIST_CHANGED, NOTIFY_ACTIVE_DEV_CHANGED, AUDIOFOCUS_CHANGE, SET_ECHO_MODE, SET_ECHO_OFFSET, MUTE_STATE, STOP_AUDIO_MANAGER
    }

    /**
     * Session lifecycle: startAudioSession moves IDLE to STARTING, checkFirstSession moves
     * STARTING to RUNNING once Bluetooth profiles have settled, and stopAudioSession returns to
     * IDLE; device switching acts only in RUNNING.
     */
    private enum SessState {
        IDLE,
        STARTING,
        RUNNING;

        SessState() {
        }
    }

    /**
     * Holds all mutable routing state; commands reach it as messages on its looper, and the
     * listener classes at the end call back into it.
     */
    private final class AudioManagerHandler extends Handler {
        /**
         * Bits of m_requiredDirections: 1 is set when native code reports a destination (recorder
         * side), 2 when it reports a source (player side).
         */
        private static final int HAS_AUDIO_DESTINATION = 1;
        private static final int HAS_AUDIO_SOURCE = 2;
        /**
         * Used as the timeout of the STARTDEV task queued by checkFirstSession while Bluetooth
         * profiles are still settling.
         */
        private static final int MAX_RECORD_START_WAIT_TIME = 1000;
        private static final int MAX_RECORD_STOP_WAIT_TIME = 1000;
        private final DevicesListEventListener m_devListEventListener;
        private final BluetoothEventListener m_bluetoothEventListener;
        private final RingtonePlayer mRingtonePlayer;
        private final AudioFocus.IFocusChangeListener mAfChangeListener;
        private final AudioBroadcastListener m_audioIntentListener;
        /**
         * False in Android TV mode, where best-device switching is off: checkSwitchDevices falls
         * back to checkFirstSession and added devices keep their ready state.
         */
        private final boolean m_autoSwitchBestDevice;
        /**
         * Device list, also read by the outer getters on other threads.
         */
        private final AudioDevicesManager adm;
        /**
         * Queue of timed STARTDEV and STOPDEV tasks on this looper; its callbacks are in
         * AudioTasksListInt.
         */
        private final AudioTasksListInt m_taskList;
        private final BluetoothHelper m_bluetoothControl;
        private AudioManager mAudioManager;
        /**
         * Track the best input and output candidates reported since the last check;
         * addOutputDevice feeds m_bestOutDev, and checkSwitchDevices reads both and clears them.
         */
        private AudioDevicesManager.BetterDevice m_bestInDev;
        private AudioDevicesManager.BetterDevice m_bestOutDev;
        /**
         * Bitmask of HAS_AUDIO_DESTINATION and HAS_AUDIO_SOURCE, reset to 0 when the channels or
         * the session stop.
         */
        private int m_requiredDirections;
        /**
         * Exists only between startAudioSession and stopAudioSession.
         */
        private AudioFocus m_focusControl;
        private AudioBroadcastReceiver m_audioBcastReceiver;
        /**
         * -1 until the first setEchoMode, which uses that to probe the built-in canceller once.
         */
        private int m_EcmPreference;
        /**
         * Loaded from preferences in initNativeAudio and pushed to native code at each session
         * start and on change.
         */
        private int m_echoOffset;
        private boolean m_faceProximity;
        /**
         * Set when the quiet speaker becomes the running output by an explicit switch; while set,
         * turning face proximity off does not move back to the speakerphone.
         */
        private boolean m_quietSpeakerEnabledManually;
        private boolean m_javaEchoCancellerAvailable;
        private AudioSettings.EcmState m_ecmState;
        private AudioEngineType m_engineType;
        /**
         * Starts true so the first session reads engine and echo settings; REQ_REINIT sets it
         * again.
         */
        private boolean m_reinitNativeAudio;
        private SessState m_sessionActive;
        /**
         * Handler-side sessions; changes go through setInputSession, setOutputSession or the clear
         * methods so the outer mirrors stay equal, except the A2DP placeholder set directly in
         * startAudioSession.
         */
        private AudioSession m_sInput;
        private AudioSession m_sOutput;
        /**
         * Created per session in startAudioSession; they carry pending create and start requests
         * that survive destroy and drive checkInput and checkOutput.
         */
        private AudioPlayer m_player;
        private AudioRecorder m_recorder;
        /**
         * Last stream announced through EventAudioOutChanged; Integer.MIN_VALUE before the first
         * one.
         */
        private int m_currOutputStream;
        /**
         * Dirty flag: set when devices, sessions or echo state change, and cleared by
         * sendHardwareStates after reporting to native code.
         */
        private boolean m_sendStates;

        /**
         * Runs on the thread calling startManager. The device manager must exist before the two
         * BetterDevice trackers, which are its inner objects, and the Bluetooth helper is started
         * last on this looper, after every field its listener reaches is set.
         */
        public AudioManagerHandler(Looper looper) {
            super(looper);
            this.mRingtonePlayer = new RingtonePlayer();
            this.mAfChangeListener = new OnCallAudioFocusChangeListener();
            this.m_audioIntentListener = new AudioBroadcastListener();
            this.m_devListEventListener = new DevicesListEventListener();
            this.m_bluetoothEventListener = new BluetoothEventListener();
            this.m_requiredDirections = 0;
            this.m_focusControl = null;
            this.m_audioBcastReceiver = null;
            this.m_EcmPreference = -1;
            this.m_echoOffset = 0;
            this.m_faceProximity = false;
            this.m_quietSpeakerEnabledManually = false;
            this.m_javaEchoCancellerAvailable = false;
            this.m_ecmState = AudioSettings.EcmState.ECM_OFF;
            this.m_engineType = AudioSettings.getDefaultEngineType();
            this.m_reinitNativeAudio = true;
            this.m_sessionActive = AudioHelper.SessState.IDLE;
            // Android TV mode disables automatic best-device switching.
            this.m_autoSwitchBestDevice = !ConfigurationHelper.isAndroidTvMode(App.getAppContext());
            this.m_sInput = null;
            this.m_sOutput = null;
            this.m_player = null;
            this.m_recorder = null;
            this.m_currOutputStream = Integer.MIN_VALUE;
            this.m_sendStates = false;
            this.mAudioManager = (AudioManager) App.getAppContext().getSystemService(Context.AUDIO_SERVICE);
            this.adm = AudioDevicesManager.create(this.mAudioManager, this, this.m_devListEventListener, this.m_autoSwitchBestDevice);
            // Fills the device list before any command can arrive.
            this.adm.initDevicesList();
            this.m_taskList = new AudioTasksListInt();
            this.m_bluetoothControl = new BluetoothHelper(this.mAudioManager);
            this.m_bestInDev = this.adm.new BetterDevice(0);
            this.m_bestOutDev = this.adm.new BetterDevice(1);
            this.m_bluetoothControl.start(looper, this.m_bluetoothEventListener);
        }

        /**
         * Merges a reported input device into the list and returns whether anything changed;
         * callers then re-run device switching.
         */
        private boolean addInputDevice(AudioDeviceDescriptor dev) {
            boolean recheck;
            recheck = false;
            // Looks for an existing entry of the same kind in the input direction.
            AudioDeviceDescriptor descr = this.adm.getSimilarDevice(0, dev);
            // A missing entry, or one whose input parameters were invalidated, is replaced by the
            // new descriptor.
            if ((descr == null) || (descr.getInParams().isInvalid())) {
                if (descr != null) {
                    // An invalid entry may not be replaced while it, or its output complement,
                    // backs a live session; that state is treated as a broken invariant.
                    if (this.inDevExists() && this.m_sInput.device().equals(descr)) {
                        throw new IllegalStateException("Invalid input device is in use" + descr);
                    } else {
                        AudioDeviceDescriptor complementary = descr.getComplementary();
                        if (this.outDevExists() && this.m_sOutput.device().equals(complementary)) {
                            throw new IllegalStateException("Invalid input device but complementary output is in use" + descr);
                        } else {
                            // The stale entry is removed by id before the replacement is added.
                            this.adm.removeDevice(descr.getId());
                        }
                    }
                }
                descr = this.adm.addDevice(dev);
                // With automatic switching, a ready device whose input type usableInPhone rejects
                // is added as not ready, so getNextDevice skips it until something marks it ready.
                if (this.m_autoSwitchBestDevice && descr.isReady() && !AudioDeviceConstants.usableInPhone(descr.getTypeIn().toInt())) {
                    descr.setReady(false);
                }
                recheck = true;
            } else {
                // An existing valid entry is updated in place; updateFrom reports whether any
                // field changed.
                recheck = descr.updateFrom(dev);
            }

            if (recheck) {
                this.m_sendStates = true;
            }

            return recheck;
        }

        /**
         * Output counterpart of addInputDevice, also used for descriptors with both directions,
         * such as the SCO pair and the wired headset.
         */
        private boolean addOutputDevice(AudioDeviceDescriptor dev) {
            AudioDeviceDescriptor descr = this.adm.getSimilarDevice(1, dev);
            boolean recheck = false;
            if ((descr == null) || (descr.getOutParams().isInvalid())) {
                if (descr != null) {
                    if (this.outDevExists() && this.m_sOutput.device().equals(descr)) {
                        throw new IllegalStateException("Invalid output device is in use" + descr);
                    } else {
                        AudioDeviceDescriptor complementary = descr.getComplementary();
                        if (this.inDevExists() && this.m_sInput.device().equals(complementary)) {
                            throw new IllegalStateException("Invalid output device but complementary input is in use" + descr);
                        } else {
                            this.adm.removeDevice(descr.getId());
                        }
                    }
                }
                descr = this.adm.addDevice(dev);
                if (this.m_autoSwitchBestDevice && descr.isReady() && !AudioDeviceConstants.usableInPhone(descr.getTypeOut().toInt())) {
                    descr.setReady(false);
                }
                recheck = true;
            } else {
                recheck = descr.updateFrom(dev);
            }

            if (recheck) {
                this.m_sendStates = true;
                // With automatic switching, the next eligible output becomes a candidate in
                // m_bestOutDev, weighed against the current output session; checkSwitchDevices
                // reads it later.
                if (this.m_autoSwitchBestDevice) {
                    AudioDeviceDescriptor bestDev = this.getNextDevice(new AudioDevicesManager.DeviceFilter(1));
                    if (bestDev != null) {
                        this.m_bestOutDev.update(this.m_sOutput, bestDev);
                    }
                }
            }
            return recheck;
        }

        /**
         * Applies a scan difference: removals first, so replaced entries release their sessions,
         * then additions, and one checkSwitchDevices if either direction changed.
         */
        private void applyDevicesListDifference(Pair<List<AudioDeviceDescriptor>, List<AudioDeviceDescriptor>> difference) {
            boolean recheckOutput = false;
            boolean recheckInput = false;
            List<AudioDeviceDescriptor> added = difference.first;
            List<AudioDeviceDescriptor> removed = difference.second;
            if (removed != null) {
                Iterator<AudioDeviceDescriptor> removedIterator = removed.iterator();
                while (removedIterator.hasNext()) {
                    AudioDeviceDescriptor device = removedIterator.next();
                    // removeDevice tears down any session on the device or its complement and
                    // reports whether anything changed.
                    if (this.removeDevice(device)) {
                        if (!recheckInput && device.isInput()) {
                            recheckInput = true;
                        }
                        if (!recheckOutput && device.isOutput()) {
                            recheckOutput = true;
                        }
                    }
                }
            }
            if (added != null) {
                Iterator<AudioDeviceDescriptor> addedIterator = added.iterator();
                while (addedIterator.hasNext()) {
                    AudioDeviceDescriptor device = addedIterator.next();
                    boolean changed;
                    // Anything with an output side goes through addOutputDevice; only input-only
                    // descriptors use addInputDevice.
                    if (device.isOutput()) {
                        changed = this.addOutputDevice(device);
                    } else {
                        changed = this.addInputDevice(device);
                    }
                    if (changed) {
                        if (!recheckInput && device.isInput()) {
                            recheckInput = true;
                        }
                        if (!recheckOutput && device.isOutput()) {
                            recheckOutput = true;
                        }
                    }
                }
            }
            if (recheckInput || recheckOutput) {
                this.checkSwitchDevices();
            }
        }

        /**
         * Drives session start-up and the non-automatic routing path. It acts only while the
         * player or recorder has a create or start request: it first promotes STARTING to RUNNING,
         * then restores the devices saved in preferences, and finally creates and starts the
         * channels unless an output start or stop is still recent.
         */
        private final void checkFirstSession() {
            if (this.m_player.isCreatePending() || this.m_player.isStartPending() || this.m_recorder.isCreatePending() || this.m_recorder.isStartPending()) {
                if (this.m_sessionActive == AudioHelper.SessState.STARTING) {
                    // Until the Bluetooth helper reports its profiles settled, the session stays
                    // STARTING and no device is chosen.
                    if (this.m_bluetoothControl.profilesSettled()) {
                        this.m_sessionActive = AudioHelper.SessState.RUNNING;
                        // Drops a STARTDEV task that was queued below while waiting.
                        this.m_taskList.popTask(AudioDevTask.Action.STARTDEV);
                    } else {
                        // While still waiting, one STARTDEV task for the next output is queued
                        // with MAX_RECORD_START_WAIT_TIME as timeout; its start or timeout
                        // callback re-enters checkSwitchDevices. The hasTask check keeps repeated
                        // requests from queuing a second one.
                        if ((this.m_player.isStartPending() || this.m_recorder.isStartPending()) && !this.m_taskList.hasTask()) {
                            AudioDeviceDescriptor nextDev = this.getNextDevice(new AudioDevicesManager.DeviceFilter(1));
                            if (nextDev != null) {
                                this.m_taskList.addTask(new AudioDevTask(AudioDevTask.Action.STARTDEV, 1, nextDev.getId()), 0,
                                        (long) AudioHelper.AudioManagerHandler.MAX_RECORD_START_WAIT_TIME);
                            }
                        }
                        return;
                    }
                }
                // Previous devices are kept so observers are told only when the active device
                // really changes.
                AudioDeviceDescriptor prevInputDev = this.inDevExists() ? this.m_sInput.device() : null;
                AudioDeviceDescriptor prevOutputDev = this.outDevExists() ? this.m_sOutput.device() : null;
                AudioDeviceDescriptor device;
                if (!this.outDevExists()) {
                    // Restores the output saved in preferences by uuid, and its input complement
                    // for a two-way device; a device that is gone, not ready or of the wrong
                    // direction is ignored.
                    String uuid = this.getSavedDeviceUUID(1);
                    if (uuid != null) {
                        device = this.adm.getDeviceByUuid(uuid);
                        if ((device != null) && (device.isOutput()) && (device.isReady())) {
                            this.createOutputSession(device);
                            if (device.hasComplementary()) {
                                this.createInputSession(device.getComplementary());
                            }
                        }
                    }
                }
                if (!this.inDevExists()) {
                    // Restores the saved input. For a two-way input whose output is missing, the
                    // complementary output is created first; if an output already exists, inputdev
                    // stays null and createInputSession picks the output's complement or the next
                    // stand-alone input.
                    String uuid = this.getSavedDeviceUUID(0);
                    if (uuid != null) {
                        device = this.adm.getDeviceByUuid(uuid);
                        if ((device != null) && (device.isInput()) && device.isReady()) {
                            AudioDeviceDescriptor inputdev = null;
                            if (device.hasComplementary()) {
                                if (!this.outDevExists()) {
                                    this.createOutputSession(device.getComplementary());
                                    inputdev = device;
                                }
                            } else {
                                inputdev = device;
                            }
                            this.createInputSession(inputdev);
                        }
                    }
                }
                // Creation and start are skipped while hasRecentOutputOperation reports an output
                // start or stop task that has run for at most 1000.
                if (!this.hasRecentOutputOperation()) {
                    // A recorder about to start on a two-way device needs the player as well, so
                    // when no player exists its start is requested; the device is the current
                    // input, the current output's complement, or the next input.
                    if (this.m_recorder.isStartPending() && !this.m_recorder.isExists()) {
                        AudioDeviceDescriptor recdev;
                        if (this.inDevExists()) {
                            recdev = this.m_sInput.device();
                        } else {
                            if (this.outDevExists()) {
                                recdev = this.m_sOutput.device().getComplementary();
                            } else {
                                recdev = this.getNextDevice(new AudioDevicesManager.DeviceFilter(0));
                            }
                        }
                        if ((recdev != null) && recdev.hasComplementary() && !this.m_player.isExists()) {
                            this.m_player.requestStart();
                        }
                    }
                    boolean waitRec = false;
                    if (this.m_player.isStartPending()) {
                        // While the output is stopping the player waits for the stop to finish;
                        // for Bluetooth headphones whose head task is the matching STOPDEV, the
                        // task is dropped and the session forced idle so the player can start at
                        // once.
                        if ((this.outDevExists()) && (this.m_sOutput.isStopping())) {
                            waitRec = true;
                            if (this.m_sOutput.device().getTypeOut() == AudioOutDevice.BLUETOOTH_HEADPHONES) {
                                AudioDevTask task = this.m_taskList.getTask();
                                if ((task != null) && (task.isActionStop()) && (task.getDeviceId() == this.m_sOutput.device().getId())) {
                                    this.m_taskList.removeTasks(AudioDevTask.Action.STOPDEV, 1);
                                    this.m_sOutput.stateIdle();
                                    waitRec = false;
                                }
                            }
                        }
                        if (!waitRec) {
                            this.checkOutput();
                        }
                    }
                    if (this.m_recorder.isStartPending()) {
                        this.checkInput();
                    }
                    // Pushes states only if something above set m_sendStates.
                    this.checkSendHardwareStates();
                }
                // With safe=true the queued notification is skipped when the device did not
                // change.
                if (this.inDevExists()) {
                    this.queueNotifyActiveDevChanged(0, prevInputDev, this.m_sInput.device(), true);
                }

                if (this.outDevExists()) {
                    this.queueNotifyActiveDevChanged(1, prevOutputDev, this.m_sOutput.device(), true);
                }
            }
        }

        /**
         * Creates the input session and recorder when requested and starts the recorder. A
         * recorder on a device with a complement starts only once the output session is running; a
         * device without a complement starts at once.
         */
        private final void checkInput() {
            if (this.m_sessionActive != AudioHelper.SessState.RUNNING) {
                return;
            }
            if (this.m_recorder.isCreatePending()) {
                // Without an input session, one is created only if a start, not just a create, is
                // pending.
                if (!this.inDevExists()) {
                    if (!this.m_recorder.isStartPending()) {
                        return;
                    }
                    if (!this.createInputSession(null)) {
                        return;
                    }
                }
                if (!this.createRecorder()) {
                    return;
                }

            }
            // start() is evaluated last, so it runs only after the device checks pass; success
            // tells native code the destination stream started.
            if ((this.m_recorder.isStartPending()) && ((!this.m_sInput.device().hasComplementary()) || ((this.outDevExists()) && (this.m_sOutput.isRunning()))) && (this.m_recorder.start())) {
                this.notifyStreamStarted(false);
            }
        }

        /**
         * Chooses and applies a sample rate for an input session and reports whether one was
         * accepted. An SCO headset input is held to 8000. On a low-latency system it tries the
         * checked output rate, then the system output rate; otherwise, and when those do not
         * settle it, checkAndSetParams with -1 decides.
         */
        private boolean checkInputDevice(AudioSession sess) {
            // A device without an input type cannot record.
            if (!AudioDeviceConstants.isInput(sess.device().getTypeIn().toInt())) {
                return false;
            } else {
                boolean good = false;
                AudioConfig conf = AudioConfig.getInstance();
                boolean lowlatency = conf.getSystemLowLatency();
                int systemOutputSR = -1;
                int dev_samplerate = -1;
                // dev_samplerate stays -1 for an unusable session, so every comparison below
                // misses and a set call is tried.
                if (sess.isUsable()) {
                    dev_samplerate = sess.getParams().sampleRate;
                }
                boolean btSco = sess.device().getTypeIn() == AudioInDeviceType.BLUETOOTH_HEADSET;
                if (btSco) {
                    return (dev_samplerate == 8000) || AudioRecorderJava.checkAndSetParams(sess, 8000);
                } else if (lowlatency) {
                    int baseSR = -1;
                    // The output rate counts only once the output parameters are checked; an
                    // output checked at 48000 makes 48000 the first rate tried.
                    if ((this.m_sOutput != null) && (this.m_sOutput.device().getOutParams().isChecked())) {
                        baseSR = this.m_sOutput.device().getOutParams().sampleRate;
                    }

                    if (baseSR > 0) {
                        good = (dev_samplerate == baseSR) || AudioRecorderJava.checkAndSetParams(sess, baseSR);
                    }
                    if ((baseSR <= 0) || (!good)) {
                        systemOutputSR = conf.getSystemOutputSampleRate();
                        // The system rate is tried only if positive and different from the rate
                        // that just failed; with a checked output at 48000 and a system rate of
                        // 48000 this step is skipped.
                        if ((systemOutputSR > 0) && (systemOutputSR != baseSR)) {
                            good = (dev_samplerate == systemOutputSR) || AudioRecorderJava.checkAndSetParams(sess, systemOutputSR);
                        }
                    }
                    // Returns early only when a set succeeded and the session's rate now differs
                    // from the one read on entry; every other path ends in the final
                    // checkAndSetParams.
                    if ((good) && (dev_samplerate != sess.getParams().sampleRate)) {
                        return true;
                    }
                }
                return AudioRecorderJava.checkAndSetParams(sess, -1);
            }
        }

        /**
         * Output check that may also queue a STARTDEV task when a Bluetooth output is still
         * connecting.
         */
        private final void checkOutput() {
            this.checkOutput(true);
        }

        /**
         * Loops while the session is RUNNING. With a pending create it builds the output session
         * and player, configures routing and retries with another device when setup fails;
         * otherwise it starts the streams and returns.
         */
        private final void checkOutput(boolean scheduleStart) {
            for (; this.m_sessionActive == AudioHelper.SessState.RUNNING; ) {
                if (this.m_player.isCreatePending()) {
                    // A missing output session is created from the next eligible output; none
                    // available ends the check.
                    if (!this.outDevExists() && !this.createOutputSession(null)) {
                        return;
                    }
                    boolean recreate = false;
                    // An input that does not match the output's pairing is destroyed: a two-way
                    // output accepts only its complement as input, and a stand-alone output cannot
                    // keep a two-way input.
                    if ((this.inDevExists()) && ((this.m_sInput.device().hasComplementary() != this.m_sOutput.device().hasComplementary()) || ((this.m_sOutput.device().hasComplementary()) && (this.m_sOutput.device().getComplementary().getId() != this.m_sInput.device().getId())))) {
                        recreate = true;
                    }

                    if (recreate) {
                        this.destroyInputSession();
                    }
                    // Mode is reset to normal before focus is requested; setupOutputDevice sets
                    // the device-specific mode afterwards.
                    this.mAudioManager.setMode(AudioManager.MODE_NORMAL);
                    // Focus is requested only for a stream not already focused; a refusal leaves
                    // the create request pending for a later check.
                    if (!this.m_focusControl.hasFocus(this.m_sOutput.getStream())) {
                        if (this.m_focusControl.requestAudioFocus(this.m_sOutput.getStream()) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                            return;
                        }
                    }
                    // For a two-way output the complementary input session is created now, before
                    // the player exists.
                    if ((!this.inDevExists()) && (this.m_sOutput.device().hasComplementary())) {
                        this.checkInput();
                    }
                    if (!this.createPlayer()) {
                        return;
                    }
                    // When routing setup fails the device is undone and marked failed, the player
                    // destroyed (which re-arms its request) and the session cleared, and the loop
                    // retries with the next output.
                    if (!this.setupOutputDevice()) {
                        this.stopOutputDevice();
                        this.m_sOutput.device().getOutParams().markFailed();
                        this.destroyPlayer();
                        this.clearOutputSession();
                        continue;
                    }
                    // A two-way output always gets a player start request, since checkInput starts
                    // the paired recorder only after this output runs.
                    if (this.m_sOutput.device().hasComplementary()) {
                        this.m_player.requestStart();
                    }
                    // A Bluetooth output whose link is not connected yet stays STARTING and gets a
                    // STARTDEV task; task callbacks pass scheduleStart false because their own
                    // task already tracks the start.
                    if (this.m_sOutput.isStarting()) {
                        if (scheduleStart) {
                            this.scheduleStartOutput();
                        }
                    }
                    // Loops again so the start branch below runs for the new player.
                    continue;
                }
                {
                    boolean same = false;
                    // same means the input is the output's complement, so both streams start
                    // together.
                    if ((this.inDevExists()) && (this.outDevExists())) {
                        same = this.devComplementary(this.m_sInput.device(), this.m_sOutput.device());
                    }
                    if (this.outDevExists()) {
                        // A player start waits for the output to run only when input and output
                        // are a pair; the recorder starts with it when paired or when it exists
                        // with a start pending.
                        if ((this.m_player.isStartPending()) && ((this.m_sOutput.isRunning()) || (!same))) {
                            this.startStreams(same || ((this.m_recorder.isExists()) && (this.m_recorder.isStartPending())));
                        }
                        // Once an output runs, Bluetooth devices that failed setup earlier become
                        // eligible again.
                        if (this.m_sOutput.isRunning()) {
                            this.unmarkBluetoothDevices();
                        }
                    }
                    return;
                }
            }
        }

        /**
         * Picks sample rate and buffer size for an output session and reports whether they were
         * accepted.
         */
        private boolean checkOutputDevice(AudioSession sess) {
            AudioConfig conf = AudioConfig.getInstance();
            int baseSR = -1;
            int dev_samplerate = -1;
            if (sess.isUsable()) {
                dev_samplerate = sess.getParams().sampleRate;
            }
            boolean lowlatency = conf.getSystemLowLatency();
            switch (sess.device().getTypeOut()) {
                // SCO output is fixed at 8000.
                case BLUETOOTH_HEADSET:
                    return (dev_samplerate == 8000) || (AudioPlayerJava.setParams(sess, 8000, -1));
                case BLUETOOTH_HEADPHONES:
                    // A2DP output uses the player's initial rate, capped at 16000 on
                    // non-low-latency systems, or 16000 when none was requested: 48000 becomes
                    // 16000 without low latency and stays 48000 with it.
                    baseSR = this.m_player.getInitialSamplerate();
                    if (baseSR > 0) {
                        if ((!lowlatency) && (baseSR > 16000)) {
                            baseSR = 16000;
                        }
                    } else {
                        baseSR = 16000;
                    }
                    if (dev_samplerate == baseSR) {
                        return true;
                    }
                    return AudioPlayerJava.setParams(sess, baseSR, -1);
                default:
                    boolean returnstatus = false;

                    // From API 24 without low latency, outputs other than the speaker and wired
                    // types first try their own parameters through checkAndSetParams with -1.
                    if ((!lowlatency) && (Build.VERSION.SDK_INT >= 24)) {
                        switch (sess.device().getTypeOut()) {
                            case QUIET_SPEAKER:
                            case SPEAKERPHONE:
                            case WIRED_HEADPHONES:
                            case WIRED_HEADSET:
                                break;
                            default:
                                returnstatus = AudioPlayerJava.checkAndSetParams(sess, -1, -1);
                        }
                    }
                    if (returnstatus) {
                        return true;
                    }
                    conf.getSystemOutputSampleRate();
                    conf.getSystemOutputFramesPerBuffer();
                    int outputFramesPerBuffer = -1;


                    // Low latency prefers the system output rate with its frames per buffer and
                    // falls back to the player's rate; otherwise the player's rate comes first and
                    // the system values are the fallback. Frames per buffer is passed only
                    // together with a system rate, else -1.
                    if (lowlatency) {
                        baseSR = conf.getSystemOutputSampleRate();
                        if (baseSR <= 0) {
                            baseSR = this.m_player.getInitialSamplerate();
                        } else {
                            outputFramesPerBuffer = conf.getSystemOutputFramesPerBuffer();
                        }
                    } else {
                        baseSR = this.m_player.getInitialSamplerate();
                        if (baseSR <= 0) {
                            baseSR = conf.getSystemOutputSampleRate();
                            if (baseSR > 0) {
                                outputFramesPerBuffer = conf.getSystemOutputFramesPerBuffer();
                            }
                        }
                    }
                    // No rate from either source is treated as a broken invariant.
                    if (baseSR <= 0) {
                        throw new IllegalStateException("Samplerate is undefined");
                    } else {
                        // An already matching rate skips the set call.
                        if ((dev_samplerate == baseSR) || (AudioPlayerJava.setParams(sess, baseSR, outputFramesPerBuffer))) {
                            return true;
                        } else {
                            return false;
                        }
                    }
            }
        }

        private final void checkSendHardwareStates() {
            if (this.m_sendStates) {
                this.sendHardwareStates();
            }
        }

        /**
         * Central re-evaluation after device, focus and task events. It does nothing outside
         * RUNNING and only reports states while a head task is pending; otherwise it applies the
         * best devices found since the last check and then fills in any missing or pending
         * channel.
         */
        private void checkSwitchDevices() {
            if (this.m_sessionActive != AudioHelper.SessState.RUNNING) {
                return;
            }
            // A running head task owns the output, so switching waits for its start or timeout
            // callback.
            if (this.m_taskList.checkHeadTask()) {
                this.checkSendHardwareStates();
                return;
            }
            AudioDeviceDescriptor nextInputdev = null;
            AudioDeviceDescriptor nextOutputDev = null;

            boolean input = this.inDevExists();
            boolean output = this.outDevExists();
            // A starting or stopping output is expected to come with a STARTDEV or STOPDEV task;
            // without one the state is treated as broken.
            if ((output) && ((this.m_sOutput.isStopping()) || (this.m_sOutput.isStarting()))) {
                throw new IllegalStateException("No tasks when starting " + this.m_sOutput.isStarting() + ", stopping " + this.m_sOutput.isStopping() + " dev " + m_sOutput.device());
            }
            // Without automatic switching only the first-session path runs.
            if (!this.m_autoSwitchBestDevice) {
                this.checkFirstSession();
                return;
            }
            // Best devices are taken only when Bluetooth profiles are settled; the trackers are
            // cleared either way, so candidates from unsettled periods are dropped.
            if (this.m_bluetoothControl.profilesSettled()) {
                if (output) {
                    nextOutputDev = this.m_bestOutDev.getBestDevice(this.m_sOutput);
                }
                if (input) {
                    nextInputdev = this.m_bestInDev.getBestDevice(this.m_sInput);
                }
            }
            this.m_bestOutDev.clear();
            this.m_bestInDev.clear();
            // When both directions change and either pick is two-way, only the output switch runs
            // and pairs its own input; when only output changes and the current input or the new
            // output is two-way, the input is destroyed so it can be rebuilt to match.
            if (nextOutputDev != null) {
                if (nextInputdev != null) {
                    if ((nextInputdev.hasComplementary()) || (nextOutputDev.hasComplementary())) {
                        nextInputdev = null;
                    }
                } else if ((this.inDevExists()) && ((this.m_sInput.device().hasComplementary()) || (nextOutputDev.hasComplementary()))) {
                    this.destroyInputSession();
                }
            }
            if (nextOutputDev != null) {
                this.switchAudioOut(nextOutputDev.getId());
            }
            if (nextInputdev != null) {
                this.switchAudioIn(nextInputdev.getId());
            }


            // Channels are rebuilt when a session is missing or a start is pending, unless an
            // output start or stop is within the recent window.
            if (((!this.outDevExists()) || (this.m_player.isStartPending()) || (!this.inDevExists()) || (this.m_recorder.isStartPending())) && (!this.hasRecentOutputOperation())) {

                AudioDeviceDescriptor prevInputDev = this.inDevExists() ? this.m_sInput.device() : null;
                AudioDeviceDescriptor prevOutputDev = this.outDevExists() ? this.m_sOutput.device() : null;

                // An output is needed when native code has a source, one already exists, or the
                // next output is two-way and so also serves the recorder.
                boolean needsOutput = (this.hasAudioSource()) || (this.outDevExists());
                if (!needsOutput) {
                    AudioDeviceDescriptor nextDev = this.getNextDevice(new AudioDevicesManager.DeviceFilter(1));
                    needsOutput = (nextDev != null) && (nextDev.hasComplementary());
                }

                if (needsOutput) {
                    this.checkOutput();
                }

                this.checkInput();
                if (inDevExists()) {
                    this.queueNotifyActiveDevChanged(0, prevInputDev, this.m_sInput.device(), true);
                }
                if (outDevExists()) {
                    this.queueNotifyActiveDevChanged(1, prevOutputDev, this.m_sOutput.device(), true);
                }
            }
            this.checkSendHardwareStates();
        }

        /**
         * Clears the handler field and the outer mirror together; a no-op when already null.
         */
        private final void clearInputSession() {
            if (null != this.m_sInput) {
                this.m_sInput = null;
                AudioHelper.this.m_sInput.set(null);
            }
        }

        /**
         * Output version; it does not touch the player or announce a stream change.
         */
        private final void clearOutputSession() {
            if (null != this.m_sOutput) {
                this.m_sOutput = null;
                AudioHelper.this.m_sOutput.set(null);
            }
        }

        /**
         * Creates and installs an input session on nextdev, or, when it is null, on the output's
         * complement or the next stand-alone input. For a two-way device it makes sure the
         * complementary output exists first. Returns false when no device is found or its
         * parameters cannot be set, in which case the device is invalidated.
         */
        private final boolean createInputSession(AudioDeviceDescriptor nextdev) {
            if (nextdev == null) {
                if ((this.outDevExists()) && (this.m_sOutput.device().hasComplementary())) {
                    nextdev = this.m_sOutput.device().getComplementary();
                } else {
                    nextdev = this.getNextDevice(new AudioDevicesManager.DeviceFilter(0,
                            -1, AudioDevicesManager.DeviceFilterFlags.NONCOMPLEMENTARY));
                    if (nextdev == null) {
                        return false;
                    }
                }
            }

            // An unusable device or replacing a non-idle session is treated as a broken invariant.
            if (!isUsableIn(nextdev)) {
                throw new IllegalStateException("Dev unusable " + nextdev.description);
            } else if ((this.inDevExists()) && (!this.m_sInput.isIdle())) {
                throw new IllegalStateException("Not idle dev: " + this.m_sInput.device() + " expected dev: " + nextdev);
            } else if (nextdev.hasComplementary()) {
                AudioDeviceDescriptor complementary = nextdev.getComplementary();
                // With no output, the complement becomes the output, a player create is requested
                // and the output checked; a different existing output is treated as a broken
                // invariant.
                if (!this.outDevExists()) {
                    if (!this.createOutputSession(complementary)) {
                        return false;
                    }
                    this.m_player.requestCreate();
                    this.checkOutput();
                } else if (complementary.getId() != m_sOutput.device().getId()) {
                    throw new IllegalStateException("Non-complementary output device in use: " + m_sOutput.device() + " input: " + nextdev);
                }
            }

            AudioSession sess = AudioSession.createInput(nextdev, this.m_engineType);
            // A usable session is taken as is; otherwise checkInputDevice must find parameters, or
            // the device is invalidated so isUsableIn rejects it afterwards.
            if (sess.isUsable() || this.checkInputDevice(sess)) {
                this.setInputSession(sess);
                return true;
            } else {
                nextdev.invalidate();
                return false;
            }
        }

        /**
         * Output counterpart of createInputSession without pairing logic; a null nextdev picks the
         * next eligible output.
         */
        private final boolean createOutputSession(AudioDeviceDescriptor nextdev) {
            if (nextdev == null) {
                nextdev = this.getNextDevice(new AudioDevicesManager.DeviceFilter(1));
                if (nextdev == null) {
                    return false;
                }
            }

            if (!isUsableOut(nextdev)) {
                throw new IllegalStateException("Dev unusable " + nextdev.description);
            } else if ((this.outDevExists()) && (!this.m_sOutput.isIdle())) {
                throw new IllegalStateException("Not idle dev: " + this.m_sOutput.device() + " expected dev: " + nextdev);
            } else {
                AudioSession sess = AudioSession.createOutput(nextdev, this.m_engineType);
                if ((sess.isUsable()) || (this.checkOutputDevice(sess))) {
                    this.setOutputSession(sess);
                    return true;
                } else {
                    nextdev.invalidate();
                    return false;
                }
            }
        }

        /**
         * Creates the player for the current output, passing the preference that asks to save
         * received audio, and applies a mute requested before the player existed.
         */
        private boolean createPlayer() {
            if (!this.outDevExists()) {
                return false;
            } else if (!this.m_sOutput.device().isOutput()) {
                throw new IllegalStateException("Not output device");
            } else {
                boolean success = this.m_player.create(this.m_sOutput, this.getPreferenceHolder().isSaveReceivedAudio());
                if (success) {
                    if (AudioHelper.this.m_playerMuted.get()) {
                        this.m_player.updateMuteState(true);
                    }
                }
                return success;
            }

        }

        /**
         * Recorder counterpart, using the save-microphone-audio preference.
         */
        private boolean createRecorder() {
            if (!this.inDevExists()) {
                return false;
            } else if (!this.m_sInput.device().isInput()) {
                throw new IllegalStateException("Not input device");
            } else {
                boolean success = this.m_recorder.create(this.m_sInput, this.getPreferenceHolder().isSaveMicrophoneAudio());
                if (success) {
                    if (AudioHelper.this.m_recorderMuted.get()) {
                        this.m_recorder.updateMuteState(true);
                    }
                }
                return success;
            }
        }

        /**
         * Runs only once both player and recorder are gone: native code is told through
         * ApplyAudioAction when the session's engine is native, and the audio mode returns to
         * normal.
         */
        private final void destroyBothDirections(boolean useNative) {
            if (!this.m_player.isExists() && !this.m_recorder.isExists()) {
                if (useNative) {
                    App.getManagers().getAppLogic().getJniManager().ApplyAudioAction(false, 5, 0L);
                }
                this.mAudioManager.setMode(AudioManager.MODE_NORMAL);
            }
        }

        /**
         * Destroys the recorder but re-arms its request, start if it was running or about to
         * start, create otherwise, so the next checkInput rebuilds it on whichever input is
         * chosen. The session itself is cleared only if it is idle.
         */
        private final void destroyInputSession() {
            if ((this.m_sessionActive != AudioHelper.SessState.IDLE) && (this.m_recorder.isExists())) {
                boolean isRunning = this.m_recorder.isRunning() || this.m_recorder.isStartPending();
                this.m_recorder.destroy();
                if (isRunning) {
                    this.m_recorder.requestStart();
                } else {
                    this.m_recorder.requestCreate();
                }

                this.destroyBothDirections(this.m_sInput.getEngineType().isNative());
            }

            if ((null != this.m_sInput) && (this.m_sInput.isIdle())) {
                this.clearInputSession();
                this.m_sendStates = true;
            }
        }

        /**
         * Destroys the player and undoes device routing; when the link stops asynchronously it
         * either queues a STOPDEV task (scheduleStop) or forces the session idle. An idle session
         * is then cleared; a stopping one is kept until its stop completes.
         */
        private final void destroyOutputSession(boolean scheduleStop) {
            if (this.m_sessionActive != AudioHelper.SessState.IDLE) {
                if (this.m_player.isExists()) {
                    this.destroyPlayer();
                    this.stopOutputDevice();
                    this.destroyBothDirections(this.m_sOutput.getEngineType().isNative());

                    if (this.m_sOutput.isStopping()) {
                        if (scheduleStop) {
                            this.scheduleStopOutput(this.m_sOutput.device());
                        } else {
                            this.m_sOutput.stateIdle();
                        }
                    }
                }
                // After teardown the session must be idle or stopping.
                if ((null != this.m_sOutput) && (!this.m_sOutput.isIdle()) && (!this.m_sOutput.isStopping())) {
                    throw new IllegalStateException("State " + this.m_sOutput.getRunState());
                }
            }

            if ((null != this.m_sOutput) && (this.m_sOutput.isIdle())) {
                this.clearOutputSession();
                this.m_sendStates = true;
            }
        }


        /**
         * Releases audio focus and destroys the player while re-arming its request like
         * destroyInputSession; an input paired with this output is destroyed too.
         */
        private final void destroyPlayer() {
            if ((this.m_sessionActive != AudioHelper.SessState.IDLE) && (this.m_player.isExists())) {
                this.m_focusControl.releaseAudioFocus();
                boolean wasRunning = this.m_player.isRunning() || this.m_player.isStartPending();
                this.m_player.destroy();
                if (wasRunning) {
                    this.m_player.requestStart();
                } else {
                    this.m_player.requestCreate();
                }
                if ((this.inputComplementary())) {
                    this.destroyInputSession();
                }
            }
        }

        /**
         * True when out has a complement with the same id as in.
         */
        private final boolean devComplementary(AudioDeviceDescriptor in, AudioDeviceDescriptor out) {
            return (out.hasComplementary()) && (in.getId() == out.getComplementary().getId());
        }

        /**
         * Null-aware equality: both null counts as equal, exactly one null as different.
         */
        private boolean devicesEqual(AudioDeviceDescriptor first, AudioDeviceDescriptor second) {
            boolean eq = false;
            boolean firstExists = first != null;
            boolean secondExists = second != null;
            if ((firstExists == secondExists) && ((!firstExists) || (first.equals(second)))) {
                eq = true;
            }
            return eq;
        }

        /**
         * Finds the next eligible device after devFilter.next_after_dev_id in the filter's
         * direction. An input query follows the current two-way output's complement directly.
         * Otherwise it walks the device manager's order, skipping devices that are not ready,
         * failed setup or lack their Bluetooth profile, and gives null once the walk returns to
         * the first id it saw. The filter's next_after_dev_id is overwritten during the walk.
         */
        private final AudioDeviceDescriptor getNextDevice(AudioDevicesManager.DeviceFilter devFilter) {
            int direction = devFilter.direction;
            int after_id = devFilter.next_after_dev_id;
            int curr_id = after_id;
            boolean outputDevExists = this.outDevExists();

            if ((direction == 0) && (outputDevExists)) {
                AudioDeviceDescriptor outdev = this.m_sOutput.device();
                if (outdev.hasComplementary()) {
                    AudioDeviceDescriptor inputComplDev = outdev.getComplementary();
                    // Returns the complement unless it is the device to skip, in which case no
                    // input is offered.
                    return ((null == inputComplDev) || (inputComplDev.getId() != after_id)) ? inputComplDev : null;
                }
            }

            AudioDeviceDescriptor nextdev = null;
            int first_id = -1;
            boolean listVisited = false;
            boolean wiredHeadsetExists = false;
            do {

                devFilter.next_after_dev_id = curr_id;
                nextdev = this.adm.getNextDevice(devFilter);

                if (nextdev != null) {
                    int id = nextdev.getId();

                    // first_id remembers the first result; meeting it again means every device was
                    // seen, so results 7, 3, 7 end at the second 7 with null.
                    if (first_id >= 0) {
                        if (id == first_id) {
                            // the whole list has been walked through
                            nextdev = null;
                            break;
                        }
                    } else {
                        first_id = id;
                    }


                    curr_id = id;

                    if (!nextdev.isReady()) {
                        continue; // next
                    }
                    if (direction == 1) {
                        AudioOutDevice outType = nextdev.getTypeOut();
                        if (nextdev.getOutParams().isSetupFailed()) {
                            continue; // next
                        }

                        // Bluetooth headphones count only when A2DP exists and profiles are
                        // settled, never while a wired device is present, and, with automatic
                        // switching, not while a ready SCO headset exists.
                        if (outType == AudioOutDevice.BLUETOOTH_HEADPHONES) {
                            if ((!this.m_bluetoothControl.isA2dpExists()) || (!this.m_bluetoothControl.profilesSettled())) {
                                continue;
                            }
                            // The wired-device lookup runs once per walk.
                            if (!listVisited) {
                                wiredHeadsetExists = this.adm.getWiredDevice() != null;
                                listVisited = true;
                            }
                            if (wiredHeadsetExists) {
                                continue;
                            }
                            if (!this.m_autoSwitchBestDevice) {
                                break;
                            }
                            AudioDeviceDescriptor headset = this.adm.getDevice(AudioOutDevice.BLUETOOTH_HEADSET);
                            if ((null != headset) && (headset.isReady())) {
                                continue;
                            }
                            break;
                        } else {
                            // An SCO output needs an SCO link and an input complement.
                            if ((outType == AudioOutDevice.BLUETOOTH_HEADSET) && ((!this.m_bluetoothControl.isScoExists()) || (!nextdev.hasComplementary()))) {
                                continue;
                            }
                            break;
                        }
                    } else {
                        AudioInDeviceType inType = nextdev.getTypeIn();
                        if (nextdev.getInParams().isSetupFailed()) {
                            continue; // next
                        }


                        // An SCO input likewise needs an SCO link and a complement.
                        if ((inType == AudioInDeviceType.BLUETOOTH_HEADSET) && ((!this.m_bluetoothControl.isScoExists()) || (!nextdev.hasComplementary()))) {
                            continue; // next
                        }
                        // A two-way input is skipped unless it pairs with the current output.
                        if ((nextdev.hasComplementary()) && (outputDevExists) && (!this.devComplementary(nextdev, this.m_sOutput.device()))) {
                            continue; // next
                        }
                        break;

                    }
                } else {
                    break;
                }
            } while (true);

            if (nextdev == null) {
                return nextdev;
            } else {
                // The device to skip is never returned, even when it is the only eligible one.
                if (nextdev.getId() == after_id) {
                    return null;
                }
                // The complement held by the descriptor must equal the list entry with the same
                // id; a mismatch is treated as a broken invariant.
                if (nextdev.hasComplementary()) {
                    AudioDeviceDescriptor compl = nextdev.getComplementary();
                    AudioDeviceDescriptor listcompl = this.adm.getDevice(compl.getId());
                    if (null == listcompl) {
                        throw new IllegalStateException("Dev's " + nextdev + " complementary " + compl + " not in list ");
                    } else if (!compl.equals(listcompl)) {
                        throw new IllegalStateException("Dev's " + nextdev + " complementary " + compl + " in list " + listcompl);
                    }
                }
                return nextdev;
            }

        }

        private IPreferenceHolder getPreferenceHolder() {
            return App.getManagers().getData().getPreferenceHolder();
        }

        /**
         * Looks up the device whose uuid is saved under the microphone or speaker preference key
         * and returns it only if it has the requested direction; unknown directions and empty
         * values give null.
         */
        private AudioDeviceDescriptor getSavedDevice(int direction) {
            int deviceNameResID = -1;
            boolean isInput = true;
            switch (direction) {
                case 0:
                    deviceNameResID = R.string.pr_list_available_microphone_list;
                    isInput = true;
                    break;
                case 1:
                    deviceNameResID = R.string.pr_list_available_speakers_list;
                    isInput = false;
                    break;
                default:
                    return null;
            }
            String savedDeviceName = PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getString(App.getAppContext().getResources().getString(deviceNameResID), "");

            if (savedDeviceName != null) {
                if (!savedDeviceName.isEmpty()) {
                    AudioDeviceDescriptor savedDevice = this.adm.getDeviceByUuid(savedDeviceName);
                    if ((null != savedDevice) && ((!isInput) || (savedDevice.isInput())) && ((isInput) || (savedDevice.isOutput()))) {
                        return savedDevice;
                    }
                }
            }
            return null;
        }

        /**
         * Returns the saved uuid for direction 0 (microphone key) or 1 (speaker key), or null when
         * the preference is unset or empty.
         */
        private final String getSavedDeviceUUID(int direction) {
            int deviceNameResID = -1;
            switch (direction) {
                case 0:
                    deviceNameResID = R.string.pr_list_available_microphone_list;
                    break;
                case 1:
                    deviceNameResID = R.string.pr_list_available_speakers_list;
                    break;
                default:
                    return null;
            }
            String savedDeviceName = PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getString(App.getAppContext().getResources().getString(deviceNameResID), null);

            if (savedDeviceName != null) {
                if (!savedDeviceName.isEmpty()) {
                    return savedDeviceName;
                }
            }
            return null;
        }

        /**
         * STARTDEV timeout: 12400 for Bluetooth outputs, -1 for other outputs.
         */
        private final long getStartTaskTimeout(AudioDeviceDescriptor device) {
            switch (device.getTypeOut()) {
                case BLUETOOTH_HEADPHONES:
                case BLUETOOTH_HEADSET:
                    return 12400L;
                default:
                    return -1L;
            }
        }

        /**
         * STOPDEV timeout: 2000 for Bluetooth outputs, -1 for other outputs.
         */
        private final long getStopTaskTimeout(AudioDeviceDescriptor device) {
            switch (device.getTypeOut()) {
                case BLUETOOTH_HEADPHONES:
                case BLUETOOTH_HEADSET:
                    return 2000L;
                default:
                    return -1L;
            }
        }

        private final boolean hasAudioSource() {
            return (this.m_requiredDirections & HAS_AUDIO_SOURCE) != 0;
        }

        /**
         * Reports whether an output start or stop task has run for more than 0 and at most 1000,
         * checking the task invariants on the way: a starting or stopping output needs a head
         * task, an output in another state may only have an idle STARTDEV task, and no output
         * means no task.
         */
        private final boolean hasRecentOutputOperation() {
            AudioDevTask lastTask = this.m_taskList.getTask();
            long delta = 0L;
            if (this.outDevExists()) {
                if (this.m_sOutput.isStarting()) {
                    if (lastTask == null) {
                        throw new IllegalStateException("Starting without task");
                    }
                    delta = lastTask.getRunTime();
                } else if (this.m_sOutput.isStopping()) {
                    if (lastTask == null) {
                        throw new IllegalStateException("Stopping without task");
                    }

                    delta = lastTask.getRunTime();
                } else if (lastTask != null) {
                    if ((!lastTask.isActionStart()) || (!lastTask.isIdle())) {
                        throw new IllegalStateException("Output not in progress. Task " + lastTask);
                    }
                }
            } else {
                if (lastTask != null) {
                    throw new IllegalStateException("No output. Task " + lastTask);
                }
            }


            // Example: a stopping output whose task has run 400 gives true; 1500, or a delta of 0
            // in any other state, gives false.
            return (delta > 0L) && (delta <= 1000L);
        }

        /**
         * A session whose params are invalid counts as absent, so callers treat invalidated
         * sessions like missing ones.
         */
        private boolean inDevExists() {
            return (this.m_sInput != null) && (!this.m_sInput.getParams().isInvalid());
        }

        /**
         * Reads engine, echo mode and echo offset from preferences and registers the broadcast
         * receiver once. Broken native audio forces the java engine, and aaudio below Android O
         * falls back to opensl.
         */
        private void initNativeAudio() {
            AudioConfig conf = AudioConfig.getInstance();
            IPreferenceHolder pref = App.getManagers().getData().getPreferenceHolder();
            AudioEngineType engine = pref.getAudioEngineType();

            if (conf.isNativeAudioBroken()) {
                engine = AudioEngineType.java;
            } else if ((engine == AudioEngineType.aaudio) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)) {
                engine = AudioEngineType.opensl;
            }

            int algorithm = pref.getEchoCancellationMode();
            // A changed engine resets the device manager's checked parameters before the echo mode
            // is applied.
            this.updateEngineList(engine);
            this.setEchoMode(algorithm);
            // The saved echo offset defaults to the device preset's ECHO_OFFSET.
            this.m_echoOffset = PreferenceManager.getDefaultSharedPreferences(App.getAppContext()).getInt(App.getAppContext().getString(R.string.pr_audio_echo_tune_setting), App.getDevPreset().getInteger(DevicePropertyType.ECHO_OFFSET));
            // The receiver outlives sessions and is unregistered only in stopAudioManager.
            if (this.m_audioBcastReceiver == null) {
                this.m_audioBcastReceiver = new AudioBroadcastReceiver();
                this.m_audioBcastReceiver.register(this.m_audioIntentListener);
            }
        }

        /**
         * True when the input is tied to the output: it is the current output's complement, or the
         * input device itself has a complement.
         */
        private final boolean inputComplementary() {
            return (this.inDevExists()) && ((((this.outDevExists()) && (this.devComplementary(this.m_sInput.device(), this.m_sOutput.device()))) || (this.m_sInput.device().hasComplementary())));
        }

        private boolean isUsableIn(AudioDeviceDescriptor dev) {
            return (dev != null) && (!dev.getInParams().isInvalid());
        }

        private boolean isUsableOut(AudioDeviceDescriptor dev) {
            return (dev != null) && (!dev.getOutParams().isInvalid());
        }

        /**
         * Calls observers synchronously while holding the observer-set lock; direction 0 goes to
         * inputDeviceChanged, any other value to outputDeviceChanged.
         */
        private void notifyActiveDevChanged(int direction, AudioDeviceDescriptor dev, boolean apply) {
            synchronized (AudioHelper.m_devlistListeners) {
                IDeviceListObserver observer;
                for (Iterator<IDeviceListObserver> iterator = AudioHelper.m_devlistListeners.iterator(); iterator.hasNext(); ) {
                    observer = iterator.next();
                    if (direction == 0) {
                        observer.inputDeviceChanged(dev, apply);
                    } else {
                        observer.outputDeviceChanged(dev, apply);
                    }
                }
            }

        }

        /**
         * In Android TV mode observers are called in groups: call presenters, then activities,
         * then preference listeners. The loop index picks the group, so with one observer
         * registered only presenters are visited and with two the preference listeners are not.
         * Elsewhere each observer is called once.
         */
        private void notifyDevlistChanged(int direction, AudioDeviceDescriptor dev) {
            synchronized (AudioHelper.m_devlistListeners) {
                IDeviceListObserver observer;
                if (ConfigurationHelper.isAndroidTvMode(App.getAppContext())) {
                    int i = 0;

                    for (i = 0; i < m_devlistListeners.size(); i++) {
                        switch (i) {
                            case 0:
                                for (Iterator<IDeviceListObserver> iterator = m_devlistListeners.iterator(); iterator.hasNext(); ) {
                                    observer = iterator.next();
                                    if (observer instanceof CallAbsPresenter) {
                                        observer.deviceListChanged(direction, dev);
                                    }
                                }
                                break;
                            case 1:
                                for (Iterator<IDeviceListObserver> iterator = m_devlistListeners.iterator(); iterator.hasNext(); ) {
                                    observer = iterator.next();
                                    if (observer instanceof FragmentActivity) {
                                        observer.deviceListChanged(direction, dev);
                                    }
                                }
                                break;
                            case 2:
                                for (Iterator<IDeviceListObserver> iterator = m_devlistListeners.iterator(); iterator.hasNext(); ) {
                                    observer = iterator.next();
                                    if (observer instanceof Preference.OnPreferenceChangeListener) {
                                        observer.deviceListChanged(direction, dev);
                                    }
                                }
                                break;
                        }
                    }
                } else {
                    for (Iterator<IDeviceListObserver> iterator = m_devlistListeners.iterator(); iterator.hasNext(); ) {
                        observer = iterator.next();
                        observer.deviceListChanged(direction, dev);
                    }
                }
            }
        }

        /**
         * Echo state goes to native code only while both streams run.
         */
        private final void notifyEcmState() {
            if ((this.m_player.isRunning()) && (this.m_recorder.isRunning())) {
                App.getManagers().getAppLogic().getJniManager().SetEchoCancel(this.m_ecmState == AudioSettings.EcmState.ECM_ON);
            }
        }

        /**
         * Tells native code a stream started, then refreshes its echo state; the flag separates
         * the player (true) from the recorder (false).
         */
        private final void notifyStreamStarted(boolean has_audio_source) {
            boolean wasSource = has_audio_source;
            App.getManagers().getAppLogic().getJniManager().ApplyAudioAction(wasSource, 3, 0L);
            this.notifyEcmState();
        }

        private boolean outDevExists() {
            return (null != this.m_sOutput) && (!this.m_sOutput.getParams().isInvalid());
        }

        /**
         * Reacts to focus changes only in RUNNING. Gain restores mode and speaker for the current
         * output and rechecks devices. Any loss resolves the head task or rebuilds a paired output
         * session, then stops a player or recorder whose stream lost focus and re-arms its start.
         */
        private void processAudioFocusChange(int focusState) {

            if (this.m_sessionActive == AudioHelper.SessState.RUNNING) {
                boolean needrestore = false;
                switch (focusState) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        needrestore = true;
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        if (this.outDevExists()) {
                            AudioDevTask task = this.m_taskList.getTask();
                            if (task != null) {
                                // A pending stop is completed at once, and a pending start is
                                // restarted by recreating the session on the same device; both pop
                                // the task.
                                if (task.isActionStop()) {
                                    if ((this.inputComplementary())) {
                                        this.destroyInputSession();
                                    }
                                    this.destroyOutputSession(false);
                                    this.m_taskList.popTask();
                                } else if (task.isActionStart()) {
                                    if ((this.inputComplementary())) {
                                        this.destroyInputSession();
                                    }
                                    AudioDeviceDescriptor outdev = this.m_sOutput.device();
                                    this.destroyOutputSession(false);
                                    this.createOutputSession(outdev);
                                    this.m_taskList.popTask();
                                }
                            } else if ((this.inputComplementary())) {
                                this.destroyInputSession();
                                AudioDeviceDescriptor outdev = this.m_sOutput.device();
                                this.destroyOutputSession(false);
                                this.createOutputSession(outdev);
                            }
                        }
                        // A channel whose stream lost focus is stopped with its start re-armed, so
                        // a later check restarts it.
                        if (this.m_recorder.isRunning()) {
                            if (!this.m_focusControl.hasFocus(this.m_sInput.getStream())) {
                                this.m_recorder.stop();
                                this.m_recorder.requestStart();
                            }
                        }
                        if (this.m_player.isRunning()) {
                            if (!this.m_focusControl.hasFocus(this.m_sOutput.getStream())) {
                                this.m_player.stop();
                                this.m_player.requestStart();
                            }
                        }
                        break;
                }
                // Reapplies the mode and speaker setting that belong to the current output type.
                if (needrestore) {
                    AudioOutDevice type = this.m_sOutput.device().getTypeOut();
                    boolean speaker = AudioSettings.getSpeakerState(type);
                    int mode = AudioSettings.getAudioMode(type);
                    this.mAudioManager.setMode(mode);
                    this.mAudioManager.setSpeakerphoneOn(speaker);
                    this.checkSwitchDevices();
                }
            }
        }

        /**
         * Posts the notification rather than calling observers directly, so they run after the
         * current message. safe=true skips unchanged devices and arrives as apply=true; false
         * always posts and arrives as apply=false.
         */
        private void queueNotifyActiveDevChanged(int direction, AudioDeviceDescriptor prevdev, AudioDeviceDescriptor nextdev, boolean safe) {
            if ((!safe) || (!this.devicesEqual(prevdev, nextdev))) {
                this.sendCommand(AudioManagerCommand.NOTIFY_ACTIVE_DEV_CHANGED, direction, safe ? 1 : 0, nextdev);
            }
        }

        /**
         * Switches output without task bookkeeping, as used by face-proximity changes: the new
         * session is validated first, the old one destroyed with a stop task if needed, and an old
         * session still stopping is treated as a broken invariant.
         */
        private final boolean quickSwitchAudioOutDev(AudioDeviceDescriptor nextdev) {
            if (this.isUsableOut(nextdev)) {
                AudioSession sess = AudioSession.createOutput(nextdev, this.m_engineType);
                if ((sess.isUsable()) || (this.checkOutputDevice(sess))) {
                    this.destroyOutputSession(true);
                    if ((this.outDevExists()) && (this.m_sOutput.isStopping())) {
                        throw new IllegalStateException("Isn't quick");
                    } else {
                        this.setOutputSession(sess);
                        this.checkOutput();
                        this.checkSendHardwareStates();
                        return true;
                    }
                }
            }

            return false;
        }

        private void removeCommands(AudioManagerCommand cmd) {
            this.removeMessages(cmd.ordinal());
        }

        /**
         * Removes dev and its complement from the list, destroying any session on either. A
         * stopping output is dropped with its STOPDEV task, and a starting one loses its STARTDEV
         * task first. Returns true and marks states dirty if anything was removed or torn down.
         */
        private boolean removeDevice(AudioDeviceDescriptor dev) {
            AudioDeviceDescriptor complementary = dev.getComplementary();
            int devid = dev.getId();
            int complid = complementary != null ? complementary.getId() : -1;
            boolean setting = false;
            boolean removed = false;
            if ((this.m_sInput != null) && ((this.m_sInput.device().equals(dev)) || (this.m_sInput.device().equals(complementary)))) {
                this.destroyInputSession();
                setting = true;
            }

            if ((null != this.m_sOutput) && ((this.m_sOutput.device().equals(dev)) || (this.m_sOutput.device().equals(complementary)))) {
                if (this.m_sOutput.isStopping()) {
                    clearOutputSession();
                    this.m_taskList.popTask(AudioDevTask.Action.STOPDEV);
                } else {
                    if (this.m_sOutput.isStarting()) {
                        this.m_taskList.popTask(AudioDevTask.Action.STARTDEV);
                    }
                    this.destroyOutputSession(false);
                }
                removed = true;
            }

            boolean complfound = false;
            if (complid >= 0) {
                complfound = this.adm.removeDevice(complid);
            }

            if (this.adm.removeDevice(devid) || complfound || setting || removed) {
                this.m_sendStates = true;
                return true;
            }
            return false;
        }

        /**
         * Looks the device up by type; false when that type is not listed.
         */
        private boolean removeInputDevice(AudioInDeviceType deviceType) {
            AudioDeviceDescriptor descriptor = this.adm.getDevice(deviceType);
            return descriptor != null ? this.removeDevice(descriptor) : false;
        }

        private boolean removeOutputDevice(AudioOutDevice deviceType) {
            AudioDeviceDescriptor descriptor = this.adm.getDevice(deviceType);
            return descriptor != null ? this.removeDevice(descriptor) : false;
        }

        /**
         * A positive rate becomes the player's initial rate; a create request is raised only when
         * no player exists.
         */
        private void requestPlayer(int samplerate) {
            if (samplerate > 0) {
                this.m_player.setInitialSamplerate(samplerate);
            }

            if (!this.m_player.isExists()) {
                this.m_player.requestCreate();
                this.checkFirstSession();
            }
        }

        private void requestRecorder(int samplerate) {
            if (samplerate > 0) {
                this.m_recorder.setInitialSamplerate(samplerate);
            }

            if (!this.m_recorder.isExists()) {
                this.m_recorder.requestCreate();
                this.checkFirstSession();
            }
        }

        /**
         * Marks native code as having a source; when a session is active and the player is not
         * running, the native connector is stopped and a player start requested. Repeated calls do
         * nothing while the bit is set.
         */
        private void requestStartPlayer() {
            if (!this.hasAudioSource()) {
                this.m_requiredDirections |= HAS_AUDIO_SOURCE;
                if ((this.m_sessionActive != AudioHelper.SessState.IDLE) && (!this.m_player.isRunning())) {
                    this.stopNativeAudioConnector(true);
                    this.m_player.requestStart();
                    this.checkFirstSession();
                }
            }
        }

        /**
         * Recorder counterpart, except that the destination bit is set only during an active
         * session.
         */
        private void requestStartRecorder() {
            if (this.m_sessionActive != AudioHelper.SessState.IDLE) {
                if ((this.m_requiredDirections & HAS_AUDIO_DESTINATION) == 0) {
                    this.m_requiredDirections |= HAS_AUDIO_DESTINATION;
                    if (!this.m_recorder.isRunning()) {
                        this.stopNativeAudioConnector(false);
                        this.m_recorder.requestStart();
                        this.checkFirstSession();
                    }
                }
            }
        }

        /**
         * Used when SCO drops while the output is starting: drops the STARTDEV task, tears the
         * output down with a stop task, and queues a new STARTDEV for the same device when no head
         * task is active, no input remains and the output is still stopping.
         */
        private final void restartBluetoothHeadset() {
            AudioDeviceDescriptor outdev = this.m_sOutput.device();
            this.m_taskList.popTask(AudioDevTask.Action.STARTDEV);
            if (this.inputComplementary()) {
                this.destroyInputSession();
            }
            this.destroyOutputSession(true);
            if ((!this.m_taskList.checkHeadTask()) && (!this.inDevExists()) && (this.outDevExists()) && (this.m_sOutput.isStopping())) {
                this.scheduleStartOutput(outdev);
            }

        }

        /**
         * Queues a STARTDEV task for the current output with the Bluetooth start timeout.
         */
        private final void scheduleStartOutput() {
            AudioDeviceDescriptor outdev = this.m_sOutput.device();
            this.m_taskList.addTask(new AudioDevTask(AudioDevTask.Action.STARTDEV, 1, outdev.getId()), 0,
                    this.getStartTaskTimeout(outdev));
        }

        /**
         * Same task for a given device, as used while the old output is still stopping.
         */
        private final void scheduleStartOutput(AudioDeviceDescriptor outdev) {
            this.m_taskList.addTask(new AudioDevTask(AudioDevTask.Action.STARTDEV, 1, outdev.getId()), -1,
                    this.getStartTaskTimeout(outdev));
        }

        /**
         * Queues STOPDEV so that a Bluetooth output stopping asynchronously is cleared by
         * onTaskTimeout if no stop event arrives in time.
         */
        private final void scheduleStopOutput(AudioDeviceDescriptor outdev) {
            this.m_taskList.addTask(new AudioDevTask(AudioDevTask.Action.STOPDEV, 1, outdev.getId()), 0,
                    this.getStopTaskTimeout(outdev));
        }

        private void sendAudioOutChangedEvent(int oldstream, int newstream) {
            EventBus.getDefault().post(new EventAudioOutChanged(oldstream, newstream));
        }

        /**
         * A delay of 0 or less sends at once.
         */
        private boolean sendCommandDelay(int what, long delay) {
            Message msg = this.obtainMessage(what);
            return delay > 0L ? this.sendMessageDelayed(msg, delay) : this.sendMessage(msg);
        }

        /**
         * Reports active device types, valid device counts and echo state to native code. needEcm
         * is true when both sessions require echo cancellation but it is off, for example two such
         * sessions with echo preference 2.
         */
        private final void sendHardwareStates() {
            boolean input = this.inDevExists();
            boolean output = this.outDevExists();
            int nodevicescount = this.adm.getValidDevicesCount(1);
            int nidevicecount = this.adm.getValidDevicesCount(0);
            AudioInDeviceType inputType = null;
            AudioOutDevice outputType = null;
            inputType = input ? this.m_sInput.device().getTypeIn() : AudioInDeviceType.NONEXISTENT;
            outputType = output ? this.m_sOutput.device().getTypeOut() : AudioOutDevice.NONEXISTENT;
            boolean isdupex = (input) && (output) && (this.m_sInput.getParams().echoCancelRequired) && (this.m_sOutput.getParams().echoCancelRequired);
            boolean needEcm = (isdupex) && (this.m_ecmState == AudioSettings.EcmState.ECM_OFF);
            SendStatesToJniHelper.sendAudioCapabilities(inputType, outputType, nidevicecount, nodevicescount,
                    this.m_ecmState == AudioSettings.EcmState.ECM_ON, needEcm);
            this.m_sendStates = false;
        }

        /**
         * Applies an echo mode: 2 disables, 1 or FORCE_AEC enables, other values follow the
         * sessions. The built-in canceller is probed on the first call, and native code is updated
         * only during a session when the resulting state changed.
         */
        private void setEchoMode(int algorithm) {
            if (this.m_EcmPreference == algorithm) {
                return;
            }

            // -1 marks the first call, so the probe runs once per handler.
            if (this.m_EcmPreference < 0) {
                this.m_javaEchoCancellerAvailable = AudioHelper.isHaveBuiltInEchoCancellation();
            }

            this.m_EcmPreference = algorithm;
            // With FORCE_AEC the stored preference becomes 1, so a later call with the original
            // value is not seen as a repeat.
            if (App.getDevPreset().getBoolean(DevicePropertyType.FORCE_AEC)) {
                this.m_EcmPreference = 1;
            }
            // Availability follows the requested algorithm, not the forced one.
            if (algorithm != 2) {
                AudioHelper.this.mBuiltInEchoCancelHolder.set(this.m_javaEchoCancellerAvailable);
            } else {
                AudioHelper.this.mBuiltInEchoCancelHolder.set(false);
            }
            AudioSettings.EcmState prevstate = this.m_ecmState;
            this.updateEchoCancellationMode();
            if ((this.m_sessionActive == AudioHelper.SessState.IDLE) || (this.m_ecmState == prevstate)) {
                return;
            }

            this.notifyEcmState();
        }

        /**
         * Stores a changed offset and, during a session, sends it to native code; an unchanged
         * offset is not resent.
         */
        private void setEchoOffsetInt(int offset) {
            if (this.m_echoOffset != offset) {
                this.m_echoOffset = offset;
                if (this.m_sessionActive != AudioHelper.SessState.IDLE) {
                    App.getManagers().getAppLogic().getJniManager().AudioEchoTune(this.m_echoOffset);
                }

            }
        }


        /**
         * Installs the session, mirrors it and re-derives echo state; passing the current session
         * again changes nothing.
         */
        private void setInputSession(AudioSession sess) {
            if (sess == null) {
                throw new IllegalStateException("Null input session");
            }
            if (this.m_sInput != sess) {
                this.m_sInput = sess;
                AudioHelper.this.m_sInput.set(sess);
                this.m_sendStates = true;
                this.updateEchoCancellationMode();
            }
        }

        /**
         * Output counterpart; the stream check runs even for the same session, posting
         * EventAudioOutChanged only when the stream changed.
         */
        private final void setOutputSession(AudioSession sess) {
            if (sess == null) {
                throw new IllegalStateException("Null output session");
            }

            if (this.m_sOutput != sess) {
                this.m_sOutput = sess;
                AudioHelper.this.m_sOutput.set(sess);
                this.m_sendStates = true;
                this.updateEchoCancellationMode();
            }
            updateOutputStream(this.m_sOutput.getStream());
        }

        /**
         * Sets mode and speakerphone for the output type, starts SCO for a Bluetooth headset, and
         * marks the session running when the link is up or starting while it connects. Returns
         * false only when the Bluetooth headset cannot be started.
         */
        private boolean setupOutputDevice() {
            AudioDeviceDescriptor device = this.m_sOutput.device();
            AudioOutDevice type = device.getTypeOut();
            boolean speaker = AudioSettings.getSpeakerState(type);
            int mode = AudioSettings.getAudioMode(type);
            this.mAudioManager.setMode(mode);
            this.mAudioManager.setSpeakerphoneOn(speaker);
            boolean isconnected = true;
            switch (type) {
                case BLUETOOTH_HEADSET:
                    if (!startBluetoothDev(device)) {
                        return false;
                    }
                    isconnected = this.m_bluetoothControl.isScoConnected();
                    break;
                case BLUETOOTH_HEADPHONES:
                    isconnected = this.m_bluetoothControl.isA2dpConnected();
                    break;
                default:
                    break;
            }
            if (isconnected == true) {
                this.m_sOutput.stateRunning();
            } else if (!isconnected) {
                this.m_sOutput.stateStarting();
            }
            return true;
        }

        /**
         * Begins a session once: optionally reinitialises native settings, stops any ringtone,
         * creates focus control, player and recorder, and pushes the echo offset. The session
         * stays STARTING until checkFirstSession promotes it.
         */
        private void startAudioSession() {
            if (this.m_sessionActive != AudioHelper.SessState.IDLE) {
                return;
            }

            if (this.m_reinitNativeAudio) {
                this.m_reinitNativeAudio = false;
                this.initNativeAudio();
            }
            this.mRingtonePlayer.release();
            this.m_focusControl = AudioFocus.create(this.mAudioManager, this.mAfChangeListener);
            this.m_player = new AudioPlayer();
            this.m_recorder = new AudioRecorder();
            App.getManagers().getAppLogic().getJniManager().AudioEchoTune(this.m_echoOffset);
            this.mAudioManager.setMode(AudioManager.MODE_NORMAL);
            // An A2DP link already up at start gets a placeholder output session in the stopping
            // state and a STOPDEV task, so routing waits for that link to stop or time out. It is
            // assigned directly, so the outer mirror and stream event are not updated here.
            if ((this.m_bluetoothControl.isA2dpConnected())) {
                AudioDeviceDescriptor dev = this.adm.getDevice(AudioOutDevice.BLUETOOTH_HEADPHONES);
                if (dev != null) {
                    this.m_sOutput = AudioSession.createOutput(dev, this.m_engineType);
                    this.m_sOutput.stateStopping();
                    this.scheduleStopOutput(dev);
                }
            }
            this.m_sessionActive = AudioHelper.SessState.STARTING;
        }

        /**
         * Makes sure the Bluetooth link for dev is available: a two-way device needs SCO
         * connected, connecting or startable, otherwise its output and input params are
         * invalidated and a session on the input destroyed; a one-way device needs A2DP. A
         * non-Bluetooth device is treated as a broken invariant.
         */
        private boolean startBluetoothDev(AudioDeviceDescriptor dev) {
            if (!AudioDeviceConstants.isBlueTooth(dev.getTypeOut().toInt())) {
                throw new IllegalStateException("Device not ready " + dev.toString());
            } else {
                if (dev.hasComplementary()) {
                    if ((!this.m_bluetoothControl.isScoConnected()) && (!this.m_bluetoothControl.isScoConnecting()) && (!this.m_bluetoothControl.startSco())) {
                        AudioDeviceDescriptor indev = dev.getComplementary();
                        dev.getOutParams().invalidate(true);
                        if (indev != null) {
                            if ((this.inDevExists()) && (this.m_sInput.device().equals(indev))) {
                                this.destroyInputSession();
                            }
                            indev.getInParams().invalidate(true);
                        }
                        return false;
                    }
                } else if (!this.m_bluetoothControl.isA2dpExists()) {
                    return false;
                }

                return true;
            }
        }

        /**
         * Creates the output an input needs, its complement or the next stand-alone output;
         * runChecks is passed to checkOutput and decides whether a STARTDEV task may be queued.
         */
        private final boolean startOutputForInput(AudioDeviceDescriptor indev, boolean runChecks) {
            AudioDeviceDescriptor outdev;
            if (indev.hasComplementary()) {
                outdev = indev.getComplementary();
            } else {
                outdev = this.getNextDevice(new AudioDevicesManager.DeviceFilter(1,
                        -1, AudioDevicesManager.DeviceFilterFlags.NONCOMPLEMENTARY));
            }

            if (outdev != null && this.isUsableOut(outdev)) {
                if (!this.createOutputSession(outdev)) {
                    return false;
                } else {
                    this.checkOutput(runChecks);
                    return true;
                }
            } else {
                return false;
            }
        }

        /**
         * Starts an existing player and reports it to native code once the output runs, then
         * starts the recorder when asked and ready.
         */
        private final void startStreams(boolean startRecorder) {
            if (this.m_player.isExists()) {
                boolean started = (this.m_player.isRunning()) || ((this.m_player.isStartPending()) && (this.m_player.start()));
                if ((started) && (this.m_sOutput.isRunning())) {
                    this.notifyStreamStarted(true);
                }
            }
            if ((startRecorder) && (this.m_recorder.isStartPending()) && (this.m_recorder.isExists()) && (this.m_recorder.start())) {
                this.notifyStreamStarted(false);
            }

        }

        /**
         * Drops pending STARTDEV tasks for both directions, destroys both sessions without stop
         * tasks and clears the native direction bits.
         */
        private final void stopAudioChannels() {
            this.m_taskList.removeTasks(AudioDevTask.Action.STARTDEV, 0);
            this.m_taskList.removeTasks(AudioDevTask.Action.STARTDEV, 1);
            this.destroyInputSession();
            this.destroyOutputSession(false);
            this.m_requiredDirections = 0;
        }

        /**
         * Full shutdown for stopManager: the Bluetooth helper is stopped before the session and
         * the broadcast receiver.
         */
        private void stopAudioManager() {
            this.m_bluetoothControl.stop();
            this.stopAudioSession();
            if (this.m_audioBcastReceiver != null) {
                this.m_audioBcastReceiver.unregister();
                this.m_audioBcastReceiver = null;
            }
        }

        /**
         * Ends an active session: destroys sessions, releases focus, clears tasks, drops player
         * and recorder, clears the direction bits and tells native code the session is done. The
         * recorder mute resets to false; the player mute is kept.
         */
        private void stopAudioSession() {
            if (this.m_sessionActive != AudioHelper.SessState.IDLE) {
                this.destroyInputSession();
                this.destroyOutputSession(false);
                // An output still stopping after destroyOutputSession is cleared anyway.
                this.clearOutputSession();
                this.m_focusControl.releaseAudioFocus();
                this.m_focusControl = null;
                this.m_taskList.clearTaskList();
                this.m_recorder = null;
                this.m_player = null;
                this.m_requiredDirections = 0;

                this.mAudioManager.setMode(AudioManager.MODE_NORMAL);
                App.getManagers().getAppLogic().getJniManager().AudioSessionDone();
                AudioHelper.this.m_recorderMuted.set(false);
                this.m_sessionActive = AudioHelper.SessState.IDLE;
            }
        }

        private final void stopNativeAudioConnector(boolean isplayer) {
            App.getManagers().getAppLogic().getJniManager().ApplyAudioAction(isplayer, 4, 0L);
        }

        /**
         * Stops the current output. A starting session is first marked running so
         * destroyOutputSession tears it down. Returns true when the output is gone and false while
         * the stop continues asynchronously.
         */
        private final boolean stopOutput() {
            if ((this.m_sOutput.isStarting())) {
                this.m_sOutput.stateRunning();
            }
            if (this.m_sOutput.isRunning()) {
                this.destroyOutputSession(true);
                return !this.outDevExists();
            } else {
                return !this.m_sOutput.isStopping();
            }
        }

        /**
         * Undoes routing for the current output: stops SCO, turns the speakerphone off and sets
         * the current mode. Bluetooth outputs whose link is still up become stopping and finish on
         * a later event; other outputs go idle at once.
         */
        private final void stopOutputDevice() {
            AudioDeviceDescriptor device = this.m_sOutput.device();
            boolean stopsImmediately = true;
            switch (device.getTypeOut()) {
                case BLUETOOTH_HEADSET:
                    this.m_bluetoothControl.stopSco();
                    break;
                default:
                    break;
            }
            switch (device.getTypeOut()) {
                case SPEAKERPHONE:
                    this.mAudioManager.setSpeakerphoneOn(false);
                    break;
                default:
                    break;
            }
            this.mAudioManager.setMode(AudioManager.MODE_CURRENT);

            switch (device.getTypeOut()) {
                case BLUETOOTH_HEADPHONES:
                    if (!device.getOutParams().isInvalid()) {
                        if ((!this.m_sOutput.isIdle()) && (this.m_bluetoothControl.isA2dpConnected())) {
                            stopsImmediately = false;
                        } else {
                            stopsImmediately = true;
                        }
                    }
                    break;
                case BLUETOOTH_HEADSET:
                    if (!device.getOutParams().isInvalid()) {
                        if ((!this.m_sOutput.isIdle()) && ((this.m_bluetoothControl.isScoConnected()) || (this.m_bluetoothControl.isScoDisconnecting()))) {
                            stopsImmediately = false;
                        } else {
                            stopsImmediately = true;
                        }
                    }
                    break;
                default:
                    stopsImmediately = true;

            }
            // Reaching idle from a stopping session would mean the stop ran twice, which is
            // treated as a broken invariant.
            if (stopsImmediately) {
                if (this.m_sOutput.isStopping()) {
                    throw new IllegalStateException("Nested stopOutputDevice()");
                }
                this.m_sOutput.stateIdle();
            } else {
                this.m_sOutput.stateStopping();
            }
        }

        /**
         * Switches input to dev_id. Within the recent-output window, or when the id is unknown,
         * not input, not ready or invalid, nextdev stays null and the switch is reported as
         * failed. Otherwise the current input is destroyed; if the new input pairs differently
         * with the output, the output is stopped and the input waits in a STARTDEV task while that
         * stop is asynchronous.
         */
        private final void switchAudioIn(int dev_id) {
            AudioDeviceDescriptor prev_input = null;
            if (this.inDevExists()) {
                prev_input = this.m_sInput.device();
            }

            AudioDeviceDescriptor nextdev = null;

            if (!this.hasRecentOutputOperation()) {
                if (dev_id >= 0) {
                    if ((prev_input != null) && (prev_input.getId() == dev_id)) {
                        // is current/stays
                        return;
                    }
                    nextdev = this.adm.getDevice(dev_id);
                    if (nextdev != null) {
                        if ((!nextdev.isInput())
                                || (!nextdev.isReady())
                                || (nextdev.getInParams().isInvalid())) {
                            nextdev = null;
                        }
                    }
                }
            }

            // coupled means the output must change with the input, pending means a task finishes
            // the switch, and removeDevice means failure is reported.
            boolean coupled = false;
            boolean startInput = false;
            boolean removeDevice = false;
            boolean pending = false;

            if (this.isUsableIn(nextdev)) {
                this.destroyInputSession();
                boolean stopped = true;

                if (this.outDevExists()) {
                    AudioDeviceDescriptor outdev = this.m_sOutput.device();
                    if (outdev.hasComplementary()) {
                        // With a two-way output, any input other than its complement forces an
                        // output change; with a stand-alone output, only a two-way input does.
                        coupled = !outdev.getComplementary().equals(nextdev);
                    } else {
                        coupled = nextdev.hasComplementary();
                    }
                    if (coupled) {
                        stopped = this.stopOutput();
                    }
                } else {
                    coupled = nextdev.hasComplementary();
                }

                startInput = true;
                if (coupled) {
                    this.m_taskList.removeTasks(AudioDevTask.Action.STARTDEV, 1);
                    this.m_taskList.removeTasks(AudioDevTask.Action.STARTDEV, 0);

                    // Output stop still running: the input waits as a STARTDEV task.
                    if (!stopped) {
                        this.m_taskList.addTask(new AudioDevTask(AudioDevTask.Action.STARTDEV, 0, nextdev.getId()), -1,
                                this.getStartTaskTimeout(nextdev));
                        startInput = false;
                        pending = true;
                    } else {
                        // Output already gone: its replacement is created now, and failure reports
                        // the input as removed.
                        removeDevice = !this.startOutputForInput(nextdev, true);
                    }
                }


                if (startInput) {
                    // Creation is skipped when startOutputForInput already built this input
                    // through checkOutput.
                    if (!(this.inDevExists() && (this.m_sInput.device().getId() == nextdev.getId())) && !this.createInputSession(nextdev)) {
                        removeDevice = true;
                    }
                    this.checkInput();
                }
            } else {
                this.m_sendStates = true;
                removeDevice = true;
            }

            this.checkSendHardwareStates();


            // Failure re-sends the previous input with apply false; success notifies unless a
            // pending task will finish the switch.
            if (removeDevice) {
                this.queueNotifyActiveDevChanged(0, null, prev_input, false);
            } else if (!pending) {
                this.queueNotifyActiveDevChanged(0, prev_input, nextdev, true);
            }

        }

        /**
         * Switches output to the given id, or with a negative id to the next output after the
         * current one. Decides whether the input must go, stops the old output, drops queued
         * starts, then either waits in a STARTDEV task or creates the new session. Returns false
         * when the switch was refused or failed.
         */
        private final boolean switchAudioOut(int switch_to_dev_id) {
            AudioDeviceDescriptor prev_output = null;
            if (this.outDevExists()) {
                prev_output = this.m_sOutput.device();
            }

            AudioDeviceDescriptor nextdev = null;
            if (!this.hasRecentOutputOperation()) {
                if (switch_to_dev_id < 0) {
                    nextdev = this.getNextDevice(new AudioDevicesManager.DeviceFilter(1,
                            (prev_output != null) ? prev_output.getId() : -1, AudioDevicesManager.DeviceFilterFlags.SAME_EMBD_SPEAKER));
                } else {
                    if ((prev_output != null) && (prev_output.getId() == switch_to_dev_id)) {
                        // is current/stays
                        return true;
                    }
                    nextdev = this.adm.getDevice(switch_to_dev_id);
                    if (nextdev != null) {
                        // Bluetooth headphones are refused while a wired device is present.
                        if ((!nextdev.isOutput()) || (nextdev.getOutParams().isInvalid()) || (!nextdev.isReady())
                                || ((nextdev.getTypeOut() == AudioOutDevice.BLUETOOTH_HEADPHONES) && ((this.adm.getWiredDevice() != null)))) {
                            nextdev = null;
                        }
                    }
                }
            }

            boolean removeDevice = false;
            boolean startOut = true;
            if (this.isUsableOut(nextdev)) {
                boolean wasBluetoothOutput = false;
                boolean stopInput = false;

                // stopInput starts true when leaving a two-way output; wasBluetoothOutput notes a
                // stand-alone A2DP output on either side.
                if (prev_output != null) {
                    if (prev_output.hasComplementary()) {
                        stopInput = true;
                    } else {
                        wasBluetoothOutput = prev_output.getTypeOut() == AudioOutDevice.BLUETOOTH_HEADPHONES;
                        stopInput = false;
                    }
                } else {
                    wasBluetoothOutput = false;
                    stopInput = false;
                }

                // A two-way target keeps the input only if it is the target's complement; with no
                // input, stopInput is set when a recorder create is pending.
                if (nextdev.hasComplementary()) {
                    if (this.inDevExists()) {
                        stopInput = !nextdev.getComplementary().equals(this.m_sInput.device());
                    } else {
                        stopInput = this.m_recorder.isCreatePending();
                    }
                } else {
                    wasBluetoothOutput = nextdev.getTypeOut() == AudioOutDevice.BLUETOOTH_HEADPHONES;
                }

                // Moving from or to A2DP headphones also recreates an existing recorder.
                if ((!stopInput) && (wasBluetoothOutput)) {
                    stopInput = this.m_recorder.isExists();
                }

                if (stopInput) {
                    this.destroyInputSession();
                }

                boolean stopped = true;
                if (prev_output != null) {
                    stopped = this.stopOutput();
                }
                this.m_taskList.removeTasks(AudioDevTask.Action.STARTDEV, 1);
                this.m_taskList.removeTasks(AudioDevTask.Action.STARTDEV, 0);

                // Old output still stopping: a STARTDEV task completes the switch, keyed to the
                // input complement when the input was dropped for a two-way target.
                if (!stopped) {
                    startOut = false;
                    if (!stopInput || !nextdev.hasComplementary()) {
                        this.m_taskList.addTask(new AudioDevTask(AudioDevTask.Action.STARTDEV, 1, nextdev.getId()), -1,
                                this.getStartTaskTimeout(nextdev));
                    } else {
                        this.m_taskList.addTask(new AudioDevTask(AudioDevTask.Action.STARTDEV, 0, nextdev.getComplementary().getId()), -1,
                                this.getStartTaskTimeout(nextdev));
                    }
                } else if (this.createOutputSession(nextdev)) {
                    this.checkOutput();
                    if (stopInput) {
                        this.checkInput();
                    }
                    if (this.outDevExists()) {
                        if (this.m_sOutput.isRunning()) {
                            // An explicit switch to the quiet speaker is remembered so face
                            // proximity leaves it alone.
                            if(this.m_sOutput.device().getTypeOut() == AudioOutDevice.QUIET_SPEAKER) {
                                m_quietSpeakerEnabledManually = true;
                            }
                        }
                    } else {
                        removeDevice = true;
                        startOut = false;
                    }
                } else {
                    removeDevice = true;
                    startOut = false;
                }
            } else {
                this.m_sendStates = true;
                removeDevice = true;
            }

            this.checkSendHardwareStates();

            // Failure re-sends the previous output with apply false; a queued start defers the
            // notification to its task.
            if (removeDevice) {
                this.queueNotifyActiveDevChanged(1, null, prev_output, false);
            } else if (startOut) {
                this.queueNotifyActiveDevChanged(1, prev_output, nextdev, true);
            }
            return (!removeDevice);
        }

        /**
         * Clears failed-setup marks on the Bluetooth devices, only while the Bluetooth helper is
         * running, so getNextDevice can offer them again.
         */
        private final void unmarkBluetoothDevices() {
            if (this.m_bluetoothControl.isRunning()) {
                AudioDeviceDescriptor device = this.adm.getDevice(AudioOutDevice.BLUETOOTH_HEADPHONES);
                if ((device != null) && (device.getOutParams().isSetupFailed())) {
                    device.resetFailedState();
                }

                device = this.adm.getDevice(AudioOutDevice.BLUETOOTH_HEADSET);
                if ((device != null) && (device.getOutParams().isSetupFailed())) {
                    device.resetFailedState();
                }
                device = this.adm.getDevice(AudioInDeviceType.BLUETOOTH_HEADSET);
                if ((device != null) && (device.getInParams().isSetupFailed())) {
                    device.resetFailedState();
                }
            }
        }

        /**
         * Derives ECM_ON or ECM_OFF. Preference 2 turns it off; preference 1, or every existing
         * session requiring it, turns it on, so with no sessions it is on. When enabled it stays
         * off only if output and input both exist on non-native engines and no built-in canceller
         * is available. A change marks states dirty.
         */
        private void updateEchoCancellationMode() {
            boolean input = this.inDevExists();
            boolean output = this.outDevExists();
            AudioSettings.EcmState prevstate = this.m_ecmState;
            boolean enabled;
            if (this.m_EcmPreference == 2) {
                enabled = false;
            } else if ((this.m_EcmPreference == 1) || (((!input) || (this.m_sInput.getParams().echoCancelRequired)) && ((!output) || (this.m_sOutput.getParams().echoCancelRequired)))) {
                enabled = true;
            } else {
                enabled = false;
            }

            if (enabled) {
                if (output) {
                    if (!this.m_sOutput.getEngineType().isNative()) {
                        if ((input) && (!this.m_sInput.getEngineType().isNative()) && (!this.m_javaEchoCancellerAvailable)) {
                            this.m_ecmState = AudioSettings.EcmState.ECM_OFF;
                        } else {
                            this.m_ecmState = AudioSettings.EcmState.ECM_ON;
                        }
                    } else {
                        this.m_ecmState = AudioSettings.EcmState.ECM_ON;
                    }
                } else {
                    this.m_ecmState = AudioSettings.EcmState.ECM_ON;
                }
            } else {
                this.m_ecmState = AudioSettings.EcmState.ECM_OFF;
            }

            if (prevstate != this.m_ecmState) {
                this.m_sendStates = true;
            }
        }

        /**
         * Returns true and resets the device manager's checked parameters only when the engine
         * really changes.
         */
        private boolean updateEngineList(AudioEngineType engtype) {
            if (this.m_engineType != engtype) {
                this.m_engineType = engtype;
                AudioHelper.this.m_engineType.set(this.m_engineType);
                this.adm.resetCheckState();
                return true;
            }
            return false;
        }

        /**
         * Turning proximity on moves a speakerphone output to the quiet speaker and clears the
         * manual flag; turning it off moves back to the speakerphone unless the quiet speaker was
         * picked explicitly. Outside RUNNING only the flag is stored.
         */
        private void updateFaceProximityStrategy(boolean depseaker) {
            if (depseaker != this.m_faceProximity) {
                this.m_faceProximity = depseaker;
                this.adm.mFaceProximity.set(this.m_faceProximity);
                if ((this.m_sessionActive == AudioHelper.SessState.RUNNING) && (this.outDevExists())) {
                    if (depseaker) {
                        if (this.m_sOutput.device().getTypeOut() == AudioOutDevice.SPEAKERPHONE) {
                            AudioDeviceDescriptor quiet = this.adm.getDevice(AudioOutDevice.QUIET_SPEAKER);
                            if ((quiet != null) && (this.quickSwitchAudioOutDev(quiet))) {
                                this.m_quietSpeakerEnabledManually = false;
                            }
                        }
                    } else if (this.m_sOutput.device().getTypeOut() == AudioOutDevice.QUIET_SPEAKER) {
                        if (!this.m_quietSpeakerEnabledManually) {
                            AudioDeviceDescriptor ispeaker = this.adm.getDevice(AudioOutDevice.SPEAKERPHONE);
                            if (ispeaker != null) {
                                this.quickSwitchAudioOutDev(ispeaker);
                            }
                        }
                    }
                }
            }
        }

        /**
         * Reapplies the current flag rather than a value carried by the message, so queued
         * messages converge on the latest state.
         */
        private void updateMuteState(boolean isPlayer) {
            if (this.m_sessionActive != AudioHelper.SessState.IDLE) {
                AudioChannel audChannel = isPlayer ? this.m_player : this.m_recorder;
                AtomicBoolean muteState = isPlayer ? AudioHelper.this.m_playerMuted : AudioHelper.this.m_recorderMuted;
                audChannel.updateMuteState(muteState.get());
            }
        }

        private void updateOutputStream(int stream) {
            if (this.m_currOutputStream != stream) {
                this.sendAudioOutChangedEvent(this.m_currOutputStream, stream);
                this.m_currOutputStream = stream;
            }
        }

        /**
         * Decodes the command from what and dispatches it. Commands sent with sendCommandWait set
         * waitExit and, at the end, wake the waiting caller through the AtomicBoolean in obj, so
         * those commands must be sent that way.
         */
        @Override
        public void handleMessage(Message message) {
            boolean waitExit = false;
            AudioManagerCommand command = AudioManagerCommand.values()[message.what];
            switch (command) {
                case NOTIFY_DEVLIST_CHANGED: {
                    // obj is the device passed by notifyDevlistObservers.
                    this.notifyDevlistChanged(message.arg1, (AudioDeviceDescriptor) message.obj);
                    break;
                }
                case REMOVE_AUDIO_DEVICE: {
                    boolean removedIn = false;
                    boolean removedOut;
                    // arg1 1 removes by output type, any other value by input type; obj carries
                    // the enum.
                    if (message.arg1 == 1) {
                        removedOut = this.removeOutputDevice((AudioOutDevice) message.obj);
                    } else {
                        removedIn = this.removeInputDevice((AudioInDeviceType) message.obj);
                        removedOut = false;
                    }
                    if (removedOut || removedIn) {
                        this.checkSwitchDevices();
                        return;
                    }
                    break;
                }
                case ADD_AUDIO_DEVICE: {
                    boolean addedOut = false;
                    boolean addedIn = false;
                    // arg1 1 adds through the output path, any other value through the input path.
                    if (message.arg1 == 1) {
                        addedOut = this.addOutputDevice((AudioDeviceDescriptor) message.obj);
                    } else {
                        addedIn = this.addInputDevice((AudioDeviceDescriptor) message.obj);
                    }
                    if (addedIn || addedOut) {
                        this.checkSwitchDevices();
                        return;
                    }
                    break;
                }
                case NATIVE_AUDIO_DESTINATION_CREATED: {
                    this.requestStartRecorder();
                    return;
                }
                case NATIVE_AUDIO_SOURCE_CREATED: {
                    this.requestStartPlayer();
                    return;
                }
                case NATIVE_AUDIO_DESTINATION_RELEASED: {
                    // Stops both channels only during a session; the waiting caller is released
                    // either way.
                    if (this.m_sessionActive != AudioHelper.SessState.IDLE) {
                        this.stopAudioChannels();
                    }
                    waitExit = true;
                    break;
                }
                case NATIVE_AUDIO_SOURCE_RELEASED: {
                    if (this.m_sessionActive != AudioHelper.SessState.IDLE) {
                        // A paired input keeps the player, and the source bit stays set in that
                        // case.
                        if ((this.hasAudioSource()) && (!this.inputComplementary())) {
                            this.m_requiredDirections &= ~HAS_AUDIO_SOURCE;

                            if (this.m_player.isExists()) {
                                this.destroyPlayer();
                                this.stopOutputDevice();
                            }
                            // Clears the player's pending requests so no later check recreates it.
                            this.m_player.clearRequests();
                        }
                    }
                    waitExit = true;
                    break;
                }
                case SWITCH_AUDIO_OUT_DEVICE: {
                    this.switchAudioOut(message.arg1);
                    return;
                }
                case SWITCH_AUDIO_IN_DEVICE: {
                    this.switchAudioIn(message.arg1);
                    return;
                }
                // The session is started first so the request finds a player and recorder.
                case REQ_RECORDER: {
                    this.startAudioSession();
                    this.requestRecorder(message.arg1);
                    return;
                }
                case REQ_PLAYER: {
                    this.startAudioSession();
                    this.requestPlayer(message.arg1);
                    break;
                }
                case STOP_AUDIO_SESSION: {
                    this.stopAudioSession();
                    break;
                }
                case START_AUDIO_SESSION: {
                    this.startAudioSession();
                    break;
                }
                case REQ_REINIT: {
                    this.m_reinitNativeAudio = true;
                    break;
                }
                case RUN_AUDIO_TASK: {
                    // Ringtones play only between sessions.
                    if (this.m_sessionActive == AudioHelper.SessState.IDLE) {
                        this.mRingtonePlayer.play((AudioTask) message.obj);
                    }
                    break;
                }
                case RELEASE_AUDIO_TASK: {
                    this.mRingtonePlayer.release();
                    break;
                }
                case UPDATE_FACE_PROXIMITY_STRATEGY: {
                    this.updateFaceProximityStrategy(message.arg1 != 0);
                    break;
                }
                case NOTIFY_ACTIVE_DEV_CHANGED: {
                    boolean apply = false;
                    // arg2 is the safe flag posted by queueNotifyActiveDevChanged.
                    if (message.arg2 > 0) {
                        apply = true;
                    }
                    this.notifyActiveDevChanged(message.arg1, (AudioDeviceDescriptor) message.obj, apply);
                    break;
                }
                case AUDIOFOCUS_CHANGE: {
                    this.processAudioFocusChange(message.arg1);
                    return;
                }

                case SET_ECHO_MODE: {
                    this.setEchoMode(message.arg1);
                    return;
                }
                case SET_ECHO_OFFSET: {
                    this.setEchoOffsetInt(message.arg1);
                    return;
                }
                case MUTE_STATE: {
                    this.updateMuteState(message.arg1 > 0);
                    break;
                }
                // Last case, so control leaves the switch into the wake-up below.
                case STOP_AUDIO_MANAGER: {
                    this.stopAudioManager();
                    waitExit = true;
                }
            }

            if (waitExit) {
                // wake up the thread blocked in sendCommandWait()
                AtomicBoolean waitFlag = (AtomicBoolean) message.obj;
                // Setting the flag before notify lets a caller that has not reached wait yet see
                // it and skip waiting.
                synchronized (waitFlag) {
                    waitFlag.set(true);
                    waitFlag.notify();
                    return;
                }
            }
            return;
        }

        /**
         * what is the command's ordinal.
         */
        protected boolean sendCommand(AudioManagerCommand cmd) {
            Message msg = this.obtainMessage(cmd.ordinal());
            return this.sendMessage(msg);
        }

        protected boolean sendCommand(AudioManagerCommand cmd, int arg1) {
            Message msg = this.obtainMessage(cmd.ordinal(), arg1, 0);
            return this.sendMessage(msg);
        }

        protected boolean sendCommand(AudioManagerCommand cmd, int arg1, int arg2, Object obj) {
            Message msg = this.obtainMessage(cmd.ordinal(), arg1, arg2, obj);
            return this.sendMessage(msg);
        }

        protected boolean sendCommand(AudioManagerCommand cmd, Object obj) {
            Message msg = this.obtainMessage(cmd.ordinal(), obj);
            return this.sendMessage(msg);
        }

        protected boolean sendCommandDelay(AudioManagerCommand cmd, long delay) {
            return this.sendCommandDelay(cmd.ordinal(), delay);
        }

        /**
         * Blocks the calling thread until handleMessage wakes it; must not be called on the
         * handler's own thread, where the message could never run. Returns false when the message
         * cannot be queued or the wait is interrupted.
         */
        protected boolean sendCommandWait(AudioManagerCommand cmd) {
            AtomicBoolean res = new AtomicBoolean(false);
            Message msg = this.obtainMessage(cmd.ordinal(), res);
            if (this.sendMessage(msg)) {
                synchronized (res) {
                    try {
                        // The flag is checked under the lock, so a wake-up that came before wait
                        // is not missed.
                        if (!res.get()) {
                            res.wait();
                        }
                    } catch (InterruptedException e) {
                        return false;
                    }

                }
                return true;
            } else {
                return false;
            }
        }

        /**
         * Task list on the handler's looper; its callbacks continue a Bluetooth start or stop once
         * the head task starts or times out.
         */
        private class AudioTasksListInt extends AudioTasksList {
            AudioTasksListInt() {
                super(AudioManagerHandler.this.getLooper());
            }

            /**
             * When a STARTDEV task reaches the head: if an output already exists the task is just
             * popped; for an input task the needed output and the input are created; for an output
             * task the output session is created and checked. Each path pops the task when done or
             * failed, notifies observers and rechecks devices.
             */
            protected void onTaskStart(AudioDevTask task) {
                boolean notify = false;
                boolean notifyOut = false;

                int dev_id = task.getDeviceId();
                switch (task.getAction()) {
                    case STARTDEV:
                        if (AudioManagerHandler.this.outDevExists()) {
                            AudioManagerHandler.this.m_taskList.popTask();
                        } else if (task.isInput()) {
                            AudioDeviceDescriptor input = AudioManagerHandler.this.adm.getDevice(dev_id);
                            if ((input == null) || (!AudioManagerHandler.this.startOutputForInput(input, false))) {
                                notify = true;
                                AudioManagerHandler.this.m_taskList.popTask();
                            } else {
                                // The task stays until the output runs; a Bluetooth output still
                                // connecting keeps it for its start event or timeout.
                                if (AudioManagerHandler.this.m_sOutput.isRunning()) {
                                    AudioManagerHandler.this.m_taskList.popTask();
                                }
                                if ((AudioManagerHandler.this.inDevExists() && (AudioManagerHandler.this.m_sInput.device().getId() == input.getId())) || (AudioManagerHandler.this.createInputSession(input))) {
                                    AudioManagerHandler.this.checkInput();
                                    notify = false;
                                } else {
                                    notify = true;
                                }
                            }

                            if (notify) {
                                // notify true reports failure with apply false.
                                AudioManagerHandler.this.queueNotifyActiveDevChanged(0, null, input, false);
                            } else {
                                AudioManagerHandler.this.queueNotifyActiveDevChanged(0, null, input, true);
                            }
                        } else if (task.isOutput()) {
                            AudioDeviceDescriptor output = AudioManagerHandler.this.adm.getDevice(dev_id);
                            if (output == null || !AudioManagerHandler.this.createOutputSession(output)) {
                                AudioManagerHandler.this.m_taskList.popTask();
                                notifyOut = true;
                            } else {
                                AudioManagerHandler.this.checkOutput(false);
                                if (AudioManagerHandler.this.outDevExists()) {
                                    if (AudioManagerHandler.this.m_sOutput.isRunning()) {
                                        AudioManagerHandler.this.m_taskList.popTask();
                                        if(AudioManagerHandler.this.m_sOutput.device().getTypeOut() == AudioOutDevice.QUIET_SPEAKER) {
                                            m_quietSpeakerEnabledManually = true;
                                        }
                                    }
                                } else {

                                    AudioManagerHandler.this.m_taskList.popTask();
                                    notifyOut = true;
                                }
                            }

                            if (notifyOut) {
                                // Failure is reported only for a non-negative device id.
                                if (dev_id >= 0) {
                                    AudioManagerHandler.this.queueNotifyActiveDevChanged(1, null, output, false);
                                }
                            } else {
                                AudioManagerHandler.this.queueNotifyActiveDevChanged(1, null, output, true);
                            }
                        }

                        AudioManagerHandler.this.checkSwitchDevices();
                        return;
                    default:
                        throw new IllegalStateException("Action: " + task.getAction());
                }
            }

            /**
             * On timeout a STARTDEV whose output is still starting marks the output failed and
             * destroys it with any paired input; a STOPDEV whose output is still stopping clears
             * it. Devices are rechecked when no task remains, and states are pushed.
             */
            protected void onTaskTimeout(AudioDevTask task) {
                int dev_id = task.getDeviceId();

                AudioDeviceDescriptor dev = AudioManagerHandler.this.adm.getDevice(dev_id);
                switch (task.getAction()) {
                    case STARTDEV:
                        if ((AudioManagerHandler.this.outDevExists()) && (AudioManagerHandler.this.m_sOutput.isStarting())) {
                            int compl_dev_id;

                            if (dev != null) {
                                if (dev.hasComplementary()) {
                                    compl_dev_id = dev.getComplementary().getId();
                                } else {
                                    compl_dev_id = -1;
                                }
                            } else {
                                compl_dev_id = -1;
                            }

                            // Matches an input task whose complement is the starting output or
                            // which has no complement (compl_dev_id -1), or an output task for the
                            // starting device.
                            if (((task.isInput()) && ((AudioManagerHandler.this.m_sOutput.device().getId() == compl_dev_id) || (compl_dev_id < 0)))
                                    || ((task.isOutput()) && (AudioManagerHandler.this.m_sOutput.device().getId() == dev_id))) {

                                if (AudioManagerHandler.this.inDevExists() && (AudioManagerHandler.this.m_sOutput.device().hasComplementary()) && (AudioManagerHandler.this.m_sOutput.device().getComplementary().getId() == AudioManagerHandler.this.m_sInput.device().getId())) {
                                    AudioManagerHandler.this.destroyInputSession();
                                }

                                AudioManagerHandler.this.m_sOutput.device().getOutParams().markFailed();
                                AudioManagerHandler.this.destroyOutputSession(false);
                            }
                        }
                        break;
                    case STOPDEV:
                        if ((AudioManagerHandler.this.outDevExists()) && (AudioManagerHandler.this.m_sOutput.isStopping()) && (AudioManagerHandler.this.m_sOutput.device().getId() == dev_id)) {


                            if (AudioManagerHandler.this.inDevExists() && AudioManagerHandler.this.m_sOutput.device().hasComplementary() && (AudioManagerHandler.this.m_sOutput.device().getComplementary().getId() == AudioManagerHandler.this.m_sInput.device().getId())) {
                                AudioManagerHandler.this.destroyInputSession();
                            }
                            AudioManagerHandler.this.clearOutputSession();
                        }

                        break;
                    default:
                        throw new IllegalStateException("Action: " + task.getAction());

                }
                if (!AudioManagerHandler.this.m_taskList.hasTask()) {
                    AudioManagerHandler.this.checkSwitchDevices();
                }
                AudioManagerHandler.this.checkSendHardwareStates();

            }
        }

        /**
         * Bridge from the device manager: differences are applied directly on the calling thread,
         * while list notifications are posted as NOTIFY_DEVLIST_CHANGED.
         */
        private class DevicesListEventListener implements AudioDevicesManager.IDevicesListEventListener {
            public void applyDevListDifference(List<AudioDeviceDescriptor> added, List<AudioDeviceDescriptor> removed) {
                AudioManagerHandler.this.applyDevicesListDifference(new Pair<List<AudioDeviceDescriptor>, List<AudioDeviceDescriptor>>(added, removed));
            }

            public void notifyDevlistObservers(int direction, AudioDeviceDescriptor newdev) {
                AudioManagerHandler.this.sendCommand(AudioManagerCommand.NOTIFY_DEVLIST_CHANGED, direction, 0, newdev);
            }
        }

        /**
         * Turns focus callbacks into AUDIOFOCUS_CHANGE messages so they are handled on the handler
         * thread.
         */
        private class OnCallAudioFocusChangeListener implements AudioFocus.IFocusChangeListener {
            public final void onAudioFocusChange(int mode) {
                AudioManagerHandler.this.sendCommand(AudioManagerCommand.AUDIOFOCUS_CHANGE, mode);
            }
        }

        private class AudioBroadcastListener implements AudioBroadcastReceiver.IAudioBroadcastListener {
            /**
             * Posts cmd with the output type, skipping NONEXISTENT.
             */
            private void notifyDeviceListChanges(AudioManagerCommand cmd, AudioOutDevice wiredHeadsetType) {
                if (wiredHeadsetType != AudioOutDevice.NONEXISTENT) {
                    AudioManagerHandler.this.sendCommand(cmd, 1, 0, wiredHeadsetType);
                }
            }

            /**
             * Maps a headset kind to its output type; other kinds give NONEXISTENT.
             */
            private AudioOutDevice wiredHeadset(HeadsetType type) {
                switch (type) {
                    case HEADPHONES:
                        return AudioOutDevice.WIRED_HEADPHONES;
                    case HEADSET:
                        return AudioOutDevice.WIRED_HEADSET;
                    default:
                        return AudioOutDevice.NONEXISTENT;
                }
            }

            /**
             * Stores the mode for getRingerMode and stops vibration for any mode but vibrate.
             */
            public final void setRingerMode(int mode) {
                AudioHelper.this.mRingerModeHolder.set(mode);
                if (mode != AudioManager.RINGER_MODE_VIBRATE) {
                    App.getManagers().getHardware().getVibrationManager().stopVibrate();
                }
            }

            /**
             * Handles a wired headset change: the new kind is stored atomically, a descriptor for
             * it is added and the previous kind removed, both as queued commands so the add runs
             * first. Example: HEADSET to HEADPHONES queues ADD for wired headphones, then REMOVE
             * for WIRED_HEADSET. An unchanged kind does nothing.
             */
            public final void setWiredHeadset(HeadsetType type) {
                HeadsetType previousType = AudioManagerHandler.this.adm.mWiredHeadset.getAndSet(type);
                if (previousType != type) {
                    AudioDeviceDescriptor wiredDevice = null;
                    switch (type) {
                        case HEADPHONES:
                            wiredDevice = new AudioDeviceDescriptor(AudioOutDevice.WIRED_HEADPHONES);
                            break;
                        case HEADSET:
                            wiredDevice = new AudioDeviceDescriptor(AudioInDeviceType.WIRED_HEADSET, AudioOutDevice.WIRED_HEADSET);
                            break;
                        default:
                            break;
                    }

                    if (wiredDevice != null) {
                        sendCommand(AudioManagerCommand.ADD_AUDIO_DEVICE, 1, 0, wiredDevice);
                    }
                    notifyDeviceListChanges(AudioManagerCommand.REMOVE_AUDIO_DEVICE, wiredHeadset(previousType));
                }
            }
        }

        private class BluetoothEventListener implements BluetoothHelper.IBluetoothEventListener {
            /**
             * Copies the Bluetooth name and info onto the descriptor when info is present.
             */
            private final void gatherBtInfo(AudioDeviceDescriptor dev, BluetoothDeviceInfo devInfo, BluetoothDevice device) {
                if (devInfo != null) {
                    dev.description = devInfo.getName();
                    dev.setBluetoothInfo(devInfo);
                }
            }

            /**
             * Shared by SCO audio changes and connect timeouts; SCO input and output entries must
             * both exist or both be absent. On connect SCO routing is turned on and a starting SCO
             * output completed; on disconnect a starting output that sees SCO disconnecting is
             * restarted, otherwise SCO sessions are torn down, a stopping output finished, and a
             * starting one marked failed with its task dropped.
             */
            private final void handleConnected(boolean connected) {
                AudioDeviceDescriptor btOutdev = AudioManagerHandler.this.adm.getDevice(AudioOutDevice.BLUETOOTH_HEADSET);
                AudioDeviceDescriptor btInputDev = AudioManagerHandler.this.adm.getDevice(AudioInDeviceType.BLUETOOTH_HEADSET);
                boolean btOutExists = btOutdev != null;
                boolean btInputExists = btInputDev != null;
                if (!btOutExists || !btInputExists) {
                    if (btOutExists != btInputExists) {
                        throw new IllegalStateException("Out BT " + btOutExists + ", inp. BT " + btInputExists);
                    }
                } else {

                    boolean outBT = AudioManagerHandler.this.outDevExists() && AudioManagerHandler.this.m_sOutput.device().equals(btOutdev);
                    boolean inpBT = AudioManagerHandler.this.inDevExists() && AudioManagerHandler.this.m_sInput.device().equals(btInputDev);

                    boolean recheck = true;
                    if (connected) {
                        AudioManagerHandler.this.mAudioManager.setBluetoothScoOn(true);
                        if (outBT) {
                            this.processAudioStarted(btInputDev, btOutdev);
                        }
                    } else {
                        if (outBT && (AudioManagerHandler.this.m_sOutput.isStarting())
                                && (AudioManagerHandler.this.m_bluetoothControl.isScoDisconnecting())) {
                            AudioManagerHandler.this.restartBluetoothHeadset();
                        } else {
                            if (inpBT) {
                                AudioManagerHandler.this.destroyInputSession();
                            }

                            if (outBT) {
                                if (AudioManagerHandler.this.m_sOutput.isStopping()) {
                                    this.onOutputStopped();
                                    recheck = false;
                                } else {
                                    if (AudioManagerHandler.this.m_sOutput.isStarting()) {
                                        btOutdev.getOutParams().markFailed();
                                        if (btOutdev.hasComplementary()) {
                                            btOutdev.getComplementary().getInParams().markFailed();
                                        }
                                        AudioManagerHandler.this.m_taskList.popTask(AudioDevTask.Action.STARTDEV);
                                    }

                                    AudioManagerHandler.this.destroyOutputSession(false);
                                }
                            }


                        }

                        if (recheck) {
                            AudioManagerHandler.this.checkSwitchDevices();
                        }
                    }
                }

            }

            /**
             * Finishes a pending stop: clears the output, pops STOPDEV and rechecks devices.
             */
            private final void onOutputStopped() {
                AudioManagerHandler.this.clearOutputSession();
                AudioManagerHandler.this.m_taskList.popTask(AudioDevTask.Action.STOPDEV);
                AudioManagerHandler.this.checkSwitchDevices();
            }


            /**
             * Completes a start only if the output is starting: marks it running, starts streams
             * (the recorder only when an input device is given), pops a matching STARTDEV task and
             * rechecks devices.
             */
            private final void processAudioStarted(AudioDeviceDescriptor btInputDev, AudioDeviceDescriptor btOutdev) {
                if (AudioManagerHandler.this.m_sOutput.isStarting()) {
                    AudioManagerHandler.this.m_sOutput.stateRunning();
                    AudioManagerHandler.this.startStreams(btInputDev != null);
                    AudioDevTask task = AudioManagerHandler.this.m_taskList.getTask();
                    if ((task != null) && (task.getAction() == AudioDevTask.Action.STARTDEV)) {

                        if (((task.isOutput()) && (btOutdev.getId() == task.getDeviceId()))
                                || ((task.isInput()) && (btInputDev != null) && (btInputDev.getId() == task.getDeviceId()))) {
                            AudioManagerHandler.this.m_taskList.popTask();
                        }
                    }
                    AudioManagerHandler.this.checkSwitchDevices();
                }
            }

            /**
             * During a session, A2DP audio start completes a starting headphones output; a stop
             * destroys a running headphones output or finishes a stopping one, and with no output
             * session a stop finishes any pending stop.
             */
            public void onA2dpAudioChanged(boolean started) {
                if (AudioManagerHandler.this.m_sessionActive != AudioHelper.SessState.IDLE) {
                    AudioDeviceDescriptor btOutdev = AudioManagerHandler.this.adm.getDevice(AudioOutDevice.BLUETOOTH_HEADPHONES);
                    if (btOutdev == null) {
                        return;
                    }

                    if (AudioManagerHandler.this.outDevExists()) {
                        if (AudioManagerHandler.this.m_sOutput.device().equals(btOutdev)) {
                            if (started) {
                                this.processAudioStarted(null, btOutdev);
                            } else if (AudioManagerHandler.this.m_sOutput.isRunning()) {
                                AudioManagerHandler.this.destroyOutputSession(false);
                                AudioManagerHandler.this.checkSwitchDevices();
                            } else if (AudioManagerHandler.this.m_sOutput.isStopping()) {
                                this.onOutputStopped();
                            }
                        }
                    } else {
                        if (!started) {
                            this.onOutputStopped();
                        }
                    }

                    AudioManagerHandler.this.checkSendHardwareStates();

                }

            }

            /**
             * A2DP connect adds the headphones and marks them ready; disconnect removes them.
             * During a session with A2DP connected and a two-way output active, that output is
             * replaced by a headphones session marked running and stopped at once, leaving a
             * stopping placeholder with a STOPDEV task as at session start, or rechecking devices
             * if it went idle.
             */
            public void onA2dpStateChanged(boolean connected, BluetoothDeviceInfo devInfo, BluetoothDevice device) {
                boolean recheck = true;

                boolean isstarted = (AudioManagerHandler.this.m_sessionActive != AudioHelper.SessState.IDLE);
                if (connected) {
                    AudioDeviceDescriptor btOutdev = new AudioDeviceDescriptor(AudioOutDevice.BLUETOOTH_HEADPHONES);
                    this.gatherBtInfo(btOutdev, devInfo, device);
                    // success needs both a list change and an active session.
                    boolean success = AudioManagerHandler.this.addOutputDevice(btOutdev) && isstarted;
                    AudioDeviceDescriptor btOutadev = AudioManagerHandler.this.adm.getDevice(AudioOutDevice.BLUETOOTH_HEADPHONES);
                    if (btOutadev != null) {
                        btOutadev.setReady(true);
                        AudioManagerHandler.this.m_sendStates = true;
                    }

                    if (success) {
                        if (AudioManagerHandler.this.m_bluetoothControl.isA2dpConnected()) {
                            boolean output = AudioManagerHandler.this.outDevExists();
                            boolean isbtout = (output) && (AudioManagerHandler.this.m_sOutput.device().getTypeOut() == AudioOutDevice.BLUETOOTH_HEADPHONES);
                            if ((output) && (!isbtout) && (btOutadev != null) && (AudioManagerHandler.this.m_sOutput.device().hasComplementary())) {
                                boolean input = AudioManagerHandler.this.inputComplementary();
                                AudioManagerHandler.this.destroyOutputSession(false);
                                if (input) {
                                    AudioManagerHandler.this.destroyInputSession();
                                }
                                AudioManagerHandler.this.setOutputSession(AudioSession.createOutput(btOutadev, AudioManagerHandler.this.m_engineType));
                                AudioManagerHandler.this.m_sOutput.stateRunning();
                                AudioManagerHandler.this.stopOutputDevice();
                                if (AudioManagerHandler.this.m_sOutput.isIdle()) {
                                    AudioManagerHandler.this.checkSwitchDevices();
                                } else if (AudioManagerHandler.this.m_sOutput.isStopping()) {
                                    AudioManagerHandler.this.scheduleStopOutput(AudioManagerHandler.this.m_sOutput.device());
                                }
                                recheck = false;
                            }
                        }
                    } else {
                        recheck = false;
                    }

                } else if (!AudioManagerHandler.this.removeOutputDevice(AudioOutDevice.BLUETOOTH_HEADPHONES) || !isstarted) {
                    recheck = false;
                }

                if (recheck) {
                    AudioManagerHandler.this.checkSwitchDevices();
                }
            }

            /**
             * SCO audio changes are handled only during a session.
             */
            public void onScoAudioChanged(boolean started) {
                if (AudioManagerHandler.this.m_sessionActive != AudioHelper.SessState.IDLE) {
                    this.handleConnected(started);
                }
            }

            @Override
            public void onScoConnectTimeout() {
                if (AudioManagerHandler.this.m_sessionActive != AudioHelper.SessState.IDLE) {
                    this.handleConnected(false);
                }
            }

            /**
             * SCO connect adds the paired SCO descriptor through the output path and makes both
             * entries ready; disconnect removes both. Devices are rechecked only during a session
             * and only if something changed.
             */
            public void onScoStateChanged(boolean connected, BluetoothDeviceInfo devInfo, BluetoothDevice device) {
                boolean notify = false;
                if (connected) {
                    AudioDeviceDescriptor btDev = new AudioDeviceDescriptor(AudioInDeviceType.BLUETOOTH_HEADSET, AudioOutDevice.BLUETOOTH_HEADSET);

                    this.gatherBtInfo(btDev, devInfo, device);
                    if (AudioManagerHandler.this.addOutputDevice(btDev)) {
                        notify = true;
                    }

                    AudioDeviceDescriptor btIn = AudioManagerHandler.this.adm.getDevice(AudioInDeviceType.BLUETOOTH_HEADSET);
                    AudioDeviceDescriptor btOut = AudioManagerHandler.this.adm.getDevice(AudioOutDevice.BLUETOOTH_HEADSET);
                    if ((null != btIn) && (!btIn.isReady())) {
                        btIn.setReady(true);
                        AudioManagerHandler.this.m_sendStates = true;
                        notify = true;
                    }
                    if ((null != btOut) && (btOut != btIn) && (!btOut.isReady())) {
                        btOut.setReady(true);
                        AudioManagerHandler.this.m_sendStates = true;
                        notify = true;
                    }
                } else {
                    boolean success = AudioManagerHandler.this.removeInputDevice(AudioInDeviceType.BLUETOOTH_HEADSET);
                    if (AudioManagerHandler.this.removeOutputDevice(AudioOutDevice.BLUETOOTH_HEADSET)) {
                        success = true;
                    }
                    if (success) {
                        notify = true;
                    }
                }

                if ((notify) && (AudioManagerHandler.this.m_sessionActive != AudioHelper.SessState.IDLE)) {
                    AudioManagerHandler.this.checkSwitchDevices();
                }
            }
        }
    }
}
