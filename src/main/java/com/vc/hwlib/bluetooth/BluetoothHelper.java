/*
 * Tracks the Bluetooth headset (SCO) and A2DP profiles for one audio client and turns SCO audio on
 * and off through AudioManager. Profile proxy callbacks and system broadcasts are captured on the
 * thread that delivers them and re-posted as Runnables onto the Handler created in start(). As a
 * result, profile state is changed on that one looper thread, and each Runnable checks isRunning()
 * again before it acts. Each profile is a BTProfile state machine, and reportStateChange turns its
 * transitions into listener callbacks. Callers must call start() first, then call startSco(),
 * stopSco() and stop() on the looper thread given to start().
 */
package com.vc.hwlib.bluetooth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.vc.app.App;
import com.vc.utils.log.TraceHelper;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class BluetoothHelper {
    private static final boolean PRINT_LOG = false;
    private static final String TAG = "BluetoothHelper";

    // Delay before re-calculating when an audio device has last changed state
    // to prevent times very close together.
    private static final long  PROFILES_SETTLE_DELAY          = 1000;
    /**
     * Bounds how many times scoConnectTimeout restarts SCO before it gives up and calls
     * onScoConnectTimeout.
     */
    private static final int   MAX_SCO_CONNECTION_ATTEMPTS    = 3;
    /**
     * Each SCO start gets this long to report audio connected before scoConnectTimeout runs.
     */
    private static final int   BLUETOOTH_SCO_TIMEOUT_MS       = 4000;
    /**
     * True only for one specific device model and device code on API level 23 (Android M). When
     * set, getProxySco never requests the headset proxy and profilesSettled ignores the SCO start
     * time.
     */
    private static final boolean m_scoBroken = Build.MODEL.equals("Wileyfox Spark") && Build.DEVICE.equals("porridge")
            && Build.VERSION.SDK_INT == Build.VERSION_CODES.M;

    /**
     * start() sets NO_PERMISSIONS or UNAVAILABLE when it returns false and RUNNING on success;
     * stop() sets UNINITIALISED again.
     */
    enum State {
        UNINITIALISED,
        NO_PERMISSIONS,
        UNAVAILABLE,
        RUNNING
    }

    /**
     * Holds the state of one profile: its proxy, the single tracked device, an attempt counter
     * used by the SCO retry logic, and startTime, the last change that profilesSettled waits out
     * (0 means there is nothing to wait for).
     */
    private abstract static class BTProfile {
        public BluetoothDevice device;
        public State state = State.UNINITIALISED;
        protected BluetoothProfile proxy = null;
        public int connectionAttempts;
        public long        startTime = 0;

        /**
         * UNINITIALISED means no proxy was requested. UNAVAILABLE means the profile is initialised
         * but has no connected device. AVAILABLE means a device is connected but audio is not. The
         * last three states track the audio link.
         */
        enum State {
            UNINITIALISED,
            UNAVAILABLE,
            AVAILABLE,
            DISCONNECTING,
            CONNECTING,
            CONNECTED
        }

        /**
         * Check if profile is exist
         * @param state
         * @return exist state
         */
        public static boolean isExists(State state) {
            // Every state from AVAILABLE onward counts as existing, so an audio transition never
            // hides that a device is present.
            switch (state) {
                case UNINITIALISED:
                case UNAVAILABLE:
                    return false;
                default:
                    return true;
            }
        }

        /**
         * Check if profile is connected
         * @param state
         * @return connected state
         */
        public static boolean isConnected(State state) {
            return state == State.CONNECTED;
        }

        /**
         * Check if profile is in connecting state
         * @param state
         * @return if connecting
         */
        public static boolean isConnecting(State state) {
            return state == State.CONNECTING;
        }

        /**
         * Check if profile is disconnecting
         * @param state
         * @return disconnecting flag
         */
        public static boolean isDisconnecting(State state) {
            return state == State.DISCONNECTING;
        }

        public final boolean isExists() {
            return isExists(state);
        }

        public final boolean isConnected() {
            return isConnected(state);
        }

        public final boolean isConnecting() {
            return isConnecting(state);
        }

        public final boolean isDisconnecting() {
            return isDisconnecting(state);
        }

        public final boolean initialized() {
            return state != State.UNINITIALISED;
        }

        public final BluetoothProfile getProxy() {
            return proxy;
        }

        public final void setProxy(BluetoothProfile proxyValue) {
            proxy = proxyValue;
        }

        /**
         * Used when the profile service disconnects: the proxy is released, but the profile stays
         * initialised (UNAVAILABLE), so init() is not called for it again.
         */
        public final void clearProxy(BluetoothAdapter bta) {
            if (proxy != null) {
                bta.closeProfileProxy(getProfile(), proxy);
                proxy = null;
            }
            clearDevice();
        }

        public final void clearDevice() {
            device = null;
            // UNINITIALISED is kept so that a later init() still passes its state check.
            if (state != State.UNINITIALISED)
                state = State.UNAVAILABLE;
        }

        /**
         * Used when the adapter turns off and in stop(). Unlike clearProxy, it resets the state to
         * UNINITIALISED so that init() can run again. The device field is left unchanged.
         */
        public final void closeProxy(BluetoothAdapter bta) {
            if (proxy != null) {
                bta.closeProfileProxy(getProfile(), proxy);
                proxy = null;
            }
            state = State.UNINITIALISED;
        }

        public abstract void onStateChanged(IBluetoothEventListener listener, boolean profileExists, BluetoothDevice device);
        public abstract void onAudioChanged(IBluetoothEventListener listener, boolean state);


        /**
         * Reports callbacks in a fixed order: audio off, then exists changed, then audio on.
         * Callers capture oldState before they change state. Nothing is reported when the listener
         * is null or the state is unchanged. Example: CONNECTED to AVAILABLE gives only
         * onAudioChanged(false), and CONNECTED to UNAVAILABLE gives only onStateChanged(false),
         * because audio off is reported only while the profile still exists.
         */
        public final void reportStateChange(State oldState, IBluetoothEventListener listener) {
            if (listener == null)
                return;
            if (oldState == state)
                return;

            boolean oldExists       = isExists(oldState);
            boolean newExists       = isExists(state);
            boolean oldConnected    = isConnected(oldState);
            boolean newConnected    = isConnected(state);
            boolean oldDisconnecting = isDisconnecting(oldState);
            boolean oldConnecting   = isConnecting(oldState);
            boolean newConnecting   = isConnecting(state);

            // A connected profile also counts as connecting, so leaving CONNECTING or CONNECTED
            // for a non-audio state reports audio off, while CONNECTING to CONNECTED reports no
            // audio off.
            oldConnecting |= oldConnected;
            newConnecting |= newConnected;

            if (newExists && (oldConnecting || oldDisconnecting) && !newConnecting)
                onAudioChanged(listener, false);

            if (newExists != oldExists) {
                onStateChanged(listener, newExists, device);
            }

            if (!oldConnected && newConnected)
                onAudioChanged(listener, true);
        }

        /**
         * Throws unless the proxy is closed and the state is UNINITIALISED. Stamping startTime
         * with the current time keeps profilesSettled false for about a second after init.
         */
        public final void init() {
            if (proxy != null || state != State.UNINITIALISED)
                throw new IllegalStateException("Proxy is not closed " + state);
            state = State.UNAVAILABLE;
            connectionAttempts = 0;
            startTime = System.currentTimeMillis();
        }

        public abstract int getProfile();

    }

    private static class A2DpProfile extends BTProfile {
        public final BluetoothA2dp getA2dpProxy() {
            return (BluetoothA2dp)proxy;
        }

        @Override
        public final int getProfile() {
            return BluetoothProfile.A2DP;
        }

        @Override
        public void onStateChanged(IBluetoothEventListener listener, boolean profileExist, BluetoothDevice device) {
            // deviceInfo stays null when the proxy was already closed, as after adapter off, or
            // when no device is tracked; the raw device is passed either way.
            BluetoothDeviceInfo deviceInfo = null;
            if (getProxy() != null && device != null)
                deviceInfo = new BluetoothDeviceInfo(getA2dpProxy(), device);
            listener.onA2dpStateChanged(profileExist, deviceInfo, device);
        }

        @Override
        public void onAudioChanged(IBluetoothEventListener listener, boolean audioOn) {
            listener.onA2dpAudioChanged(audioOn);
        }
    }


    private static class ScoProfile extends BTProfile {
        public final BluetoothHeadset getHeadsetProxy() {
            return (BluetoothHeadset)proxy;
        }

        @Override
        public final int getProfile() {
            return BluetoothProfile.HEADSET;
        }

        @Override
        public void onStateChanged(IBluetoothEventListener listener, boolean profileExists, BluetoothDevice device) {
            // As for A2DP, deviceInfo is null without a proxy or device.
            BluetoothDeviceInfo deviceInfo = null;
            if (getProxy() != null && device != null)
                deviceInfo = new BluetoothDeviceInfo(getHeadsetProxy(), device);

            listener.onScoStateChanged(profileExists, deviceInfo, device);
        }

        @Override
        public void onAudioChanged(IBluetoothEventListener listener, boolean audioOn) {
            listener.onScoAudioChanged(audioOn);
        }

        public final void reportConnectTimeout(IBluetoothEventListener listener) {
           listener.onScoConnectTimeout();
        }
    }

    /**
     * Every callback is made on the helper's looper thread, and none follow stop(), because stop()
     * clears the listener.
     */
    public interface IBluetoothEventListener {
        void onA2dpStateChanged(boolean exists, BluetoothDeviceInfo deviceInfo, BluetoothDevice device);
        void onA2dpAudioChanged(boolean playing);

        void onScoStateChanged(boolean exists, BluetoothDeviceInfo deviceInfo, BluetoothDevice device);
        void onScoAudioChanged(boolean audioEnabled);
        void onScoConnectTimeout();
    }

    private BluetoothAdapter m_bluetoothAdapter;

    private A2DpProfile m_a2dp = new A2DpProfile();
    private ScoProfile  m_sco = new ScoProfile();

    private State m_state = State.UNINITIALISED;

    private IBluetoothEventListener m_listener;

    private AudioManager m_audioManager;

    /**
     * Bound to the looper given to start() and null outside RUNNING. It is atomic because post()
     * reads it on the threads that deliver broadcasts and proxy callbacks.
     */
    private final AtomicReference<Handler> m_handler = new AtomicReference<>();

    private BluetoothProfile.ServiceListener m_bluetoothServiceListener;

    /**
     * Drops the task silently when no handler is set, that is, before start() succeeds or after
     * stop().
     */
    private void post(Runnable task) {
        Handler handler = m_handler.get();
        if (handler != null)
            handler.post(task);
    }

    /**
     * Throws IllegalStateException if the helper is not started or the caller is not on the
     * handler's looper thread. On a thread with no looper, myLooper() is null and the check below
     * throws NullPointerException instead.
     */
    private final Handler checkStartThread() {
        Handler handler = m_handler.get();
        if (handler == null)
            throw new IllegalStateException("Null handler");

        long hcreationTid = handler.getLooper().getThread().getId();
        long currentTid = Looper.myLooper().getThread().getId();
        if (hcreationTid != currentTid)
            throw new IllegalStateException("Handler was created for tid=" + hcreationTid);

        return handler;
    }

    public BluetoothHelper(AudioManager am) {
        m_audioManager = am;
    }

    /**
     * Only forwards proxy connect and disconnect events to the looper thread; profile ids other
     * than A2DP and HEADSET are ignored.
     */
    private class BluetoothServiceListener implements BluetoothProfile.ServiceListener {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            switch (profile) {
                case BluetoothProfile.A2DP:
                    post(new OnA2DpProfileConnected().init(proxy));
                    break;
                case BluetoothProfile.HEADSET:
                    post(new OnScoProfileConnected().init(proxy));
                    break;
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            switch (profile) {
                case BluetoothProfile.A2DP:
                    post(new OnA2DpProfileDisconnected());
                    break;
                case BluetoothProfile.HEADSET:
                    post(new OnScoProfileDisconnected());
                    break;
            }
        }
    }

    private class BluetoothBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the state extra on the delivering thread and posts a snapshot of it.
            // isInitialStickyBroadcast is read here because it describes only the broadcast being
            // handled in onReceive. A missing extra defaults to the off or disconnected value.
            final String action = intent.getAction();

            boolean stickyBroadcast = isInitialStickyBroadcast();
            boolean debugEnabled = App.getConfig().isShowReceivedIntents;

            TraceHelper.printTraceMethodName("action =  "+action+". Sticky : "+stickyBroadcast);

            int state;
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                post(new OnBroadcastIntent(BroadcastActionEnum.ADAPTER_STATE, state, stickyBroadcast));
            } else if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
                state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE,
                        BluetoothHeadset.STATE_DISCONNECTED);
                post(new OnBroadcastIntent(BroadcastActionEnum.HEADSET_CONNECTION, state, stickyBroadcast));
            } else if (action.equals(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED)) {
                state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE,
                        BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
                post(new OnBroadcastIntent(BroadcastActionEnum.HEADSET_AUDIO, state, stickyBroadcast));
            } else if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
                state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE,
                    AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
                post(new OnBroadcastIntent(BroadcastActionEnum.SCO_AUDIO, state, stickyBroadcast));
            } else if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
                state = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, BluetoothA2dp.STATE_DISCONNECTED);
                post(new OnBroadcastIntent(BroadcastActionEnum.A2DP_CONNECTION, state, stickyBroadcast));
            } else if (action.equals(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED)) {
                state = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, BluetoothA2dp.STATE_NOT_PLAYING);
                post(new OnBroadcastIntent(BroadcastActionEnum.A2DP_AUDIO, state, stickyBroadcast));
            } else {
                Log.e(TAG, "Got unknoun action " + action);
            }
        }
    }

    private enum BroadcastActionEnum {
        ADAPTER_STATE,
        HEADSET_CONNECTION,
        HEADSET_AUDIO,
        SCO_AUDIO,
        A2DP_CONNECTION,
        A2DP_AUDIO,
    }

    /**
     * Applies one broadcast to profile state on the looper thread. The sco and a2dp locals keep
     * the states from before any change, so that reportStateChange can describe the transition.
     */
    private class OnBroadcastIntent implements Runnable {
        protected final BroadcastActionEnum action;
        protected final int    state;
        protected final boolean initialStickyBroadcast;

        public OnBroadcastIntent(BroadcastActionEnum action, int state, boolean stickyBroadcast) {
            this.action = action;
            this.state = state;
            this.initialStickyBroadcast = stickyBroadcast;
        }

        @Override
        public void run() {
            // Tasks queued before stop() emptied the handler, or posted in a race with it, end
            // here.
            if (!isRunning())
                return;
            BTProfile.State sco, a2dp;
            sco = m_sco.state;
            a2dp = m_a2dp.state;
            switch (action) {
                case ADAPTER_STATE:
                    switch (state) {
                        default:
                            return;
                        case BluetoothAdapter.STATE_OFF:
                            // On adapter off, the SCO timeout is dropped and both proxies are
                            // closed to UNINITIALISED. The reports below then send exists=false
                            // with no deviceInfo.
                            cancelTimer(m_scoTimeoutRunnable);
                            m_sco.closeProxy(m_bluetoothAdapter);
                            m_a2dp.closeProxy(m_bluetoothAdapter);
                            break;
                        case BluetoothAdapter.STATE_ON:
                            // On adapter on, init() runs only when the proxy request was accepted.
                            // Nothing is reported yet: the Runnable posted when the proxy connects
                            // reports the result.
                            if (m_a2dp.state == BTProfile.State.UNINITIALISED && getProxyA2dp())
                                m_a2dp.init();
                            if (m_sco.state == BTProfile.State.UNINITIALISED && getProxySco())
                                m_sco.init();
                            return;
                    }
                    m_a2dp.reportStateChange(a2dp, m_listener);
                    m_sco.reportStateChange(sco, m_listener);
                    break;
                case HEADSET_CONNECTION:
                    sco = m_sco.state;
                    switch (state) {
                        default:
                            // Transient headset states change nothing, so this report finds old
                            // and new equal and sends no callback.
                            m_sco.reportStateChange(sco, m_listener);
                            return;
                        case BluetoothHeadset.STATE_DISCONNECTED:
                            // stopSco first ends any SCO attempt or link, then clearDevice forces
                            // UNAVAILABLE. For example, CONNECTED to UNAVAILABLE yields only
                            // onScoStateChanged(false).
                            stopSco();
                            m_sco.clearDevice();
                            break;
                        case BluetoothHeadset.STATE_CONNECTED:
                            // updateDevices takes the first connected headset and moves
                            // UNAVAILABLE to AVAILABLE.
                            updateDevices(m_sco);
                            m_sco.connectionAttempts = 0;
                            break;
                    }
                    m_sco.reportStateChange(sco, m_listener);
                    return;
                case HEADSET_AUDIO:
                    // The sticky replay delivered at registration describes earlier audio, so only
                    // live changes drive CONNECTED and AVAILABLE.
                    if (initialStickyBroadcast)
                        return;
                    sco = m_sco.state;
                    switch(state) {
                        case BluetoothHeadset.STATE_AUDIO_CONNECTED:
                            // Cancelling the timeout stops scoConnectTimeout from restarting SCO
                            // once audio is up.
                            cancelTimer(m_scoTimeoutRunnable);
                            m_sco.state = BTProfile.State.CONNECTED;
                            m_sco.connectionAttempts = 0;
                            break;
                        case BluetoothHeadset.STATE_AUDIO_DISCONNECTED:
                            // A disconnect while still CONNECTING is ignored, so the timeout path
                            // keeps retrying instead of falling back to AVAILABLE.
                            if (m_sco.state == BTProfile.State.CONNECTED || m_sco.state == BTProfile.State.DISCONNECTING) {
                                m_sco.state = BTProfile.State.AVAILABLE;
                            }
                            break;
                        default:
                            break;
                    }
                    m_sco.reportStateChange(sco, m_listener);
                    break;
                case SCO_AUDIO:
                    sco = m_sco.state;
                    // Only the disconnected value is acted on, and only from CONNECTED or
                    // DISCONNECTING. This case is not filtered for sticky replays.
                    if (state == AudioManager.SCO_AUDIO_STATE_DISCONNECTED
                    && (m_sco.state == BTProfile.State.CONNECTED || m_sco.state == BTProfile.State.DISCONNECTING)) {
                        m_sco.state = BTProfile.State.AVAILABLE;
                    }
                    m_sco.reportStateChange(sco, m_listener);
                    break;
                case A2DP_CONNECTION:
                    a2dp = m_a2dp.state;
                    switch(state) {
                        case BluetoothProfile.STATE_CONNECTED:
                            updateDevices(m_a2dp);
                            break;
                        case BluetoothProfile.STATE_DISCONNECTED:
                            m_a2dp.clearDevice();
                            break;
                    }
                    m_a2dp.reportStateChange(a2dp, m_listener);
                    break;
                case A2DP_AUDIO:
                    if (initialStickyBroadcast)
                        return;
                    sco = m_sco.state;
                    a2dp = m_a2dp.state;
                    switch (state) {
                        case BluetoothA2dp.STATE_PLAYING:
                            // Playing marks A2DP as CONNECTED, whatever its earlier state.
                            m_a2dp.state = BTProfile.State.CONNECTED;
                            break;
                        case BluetoothA2dp.STATE_NOT_PLAYING:
                            if (m_a2dp.state == BTProfile.State.CONNECTED) {
                                m_a2dp.state = BTProfile.State.AVAILABLE;
                                // Moving a starting SCO link to DISCONNECTING makes the report
                                // below send onScoAudioChanged(false). The pending timeout then
                                // finds SCO no longer CONNECTING and does nothing, and startSco
                                // accepts DISCONNECTING for a new try.
                                if (m_sco.state == BTProfile.State.CONNECTING)
                                    m_sco.state = BTProfile.State.DISCONNECTING;
                            }
                            break;
                        default:
                            break;
                    }
                    m_a2dp.reportStateChange(a2dp, m_listener);
                    m_sco.reportStateChange(sco, m_listener);
                    break;
                default:
                    throw new IllegalStateException("Unknown action");
            }
        }

    }

    private BroadcastReceiver m_broadcastReceiver;

    /**
     * Throws if already RUNNING. Returns false without registering anything when the BLUETOOTH
     * permission is missing or there is no adapter. The handler is set before any proxy request so
     * that posted proxy callbacks are not dropped. Proxies are requested only if the adapter is
     * already on; otherwise the STATE_ON broadcast requests them.
     */
    public boolean start(Looper looper, IBluetoothEventListener listener) {
        if (this.m_state == State.RUNNING) {
            throw new IllegalStateException("Already initialised");
        }

        if (ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            if (m_state != State.NO_PERMISSIONS)
                m_state = State.NO_PERMISSIONS;
            return false;
        }

        m_bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (m_bluetoothAdapter == null) {
            if (m_state != State.UNAVAILABLE)
                m_state = State.UNAVAILABLE;
            return false;
        }
        m_handler.set(new Handler(looper));
        m_state = State.RUNNING;

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);

        m_bluetoothServiceListener = new BluetoothServiceListener();
        if (m_bluetoothAdapter.isEnabled()) {
            // When start() runs on the handler's looper thread, the posted proxy-connected
            // Runnable can only run after this init(), so it finds the profile UNAVAILABLE.
            if (getProxySco())
                m_sco.init();
            if (getProxyA2dp())
                m_a2dp.init();
        }
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
        m_listener = listener;
        m_broadcastReceiver = new BluetoothBroadcastReceiver();
        // Registering delivers current sticky broadcasts, such as the adapter state, flagged as
        // initial sticky; the returned intent is only logged.
        Intent stickyPeek = App.getAppContext().registerReceiver(m_broadcastReceiver , intentFilter);
        Log.i(TAG, "Intent " + (stickyPeek == null ? "null" : stickyPeek.toString()));
        return true;
    }

    /**
     * Requests the headset proxy only if SCO is available off-call and m_scoBroken is false. The
     * return value tells whether the request was accepted; the proxy itself arrives later through
     * the service listener.
     */
    private boolean getProxySco() {
        if (!m_scoBroken && m_audioManager.isBluetoothScoAvailableOffCall()) {
            if (m_bluetoothAdapter.getProfileProxy(App.getAppContext(), m_bluetoothServiceListener, BluetoothProfile.HEADSET))
                return true;
            else {
                Log.e(TAG, "BluetoothAdapter.getProfileProxy(HEADSET) failed");
                return false;
            }
        }
        else
            return false;
    }

    /**
     * Same as getProxySco but for A2DP, with no availability precondition.
     */
    private boolean getProxyA2dp() {
        if (m_bluetoothAdapter.getProfileProxy(App.getAppContext(), m_bluetoothServiceListener, BluetoothProfile.A2DP))
            return true;
        else
            Log.e(TAG, "BluetoothAdapter.getProfileProxy(A2DP) failed");
        return false;
    }

    private class OnA2DpProfileConnected extends OnBluetoothProfileConnected {
        @Override
        protected void handleStopAudio() {}

        @Override
        public void run() {
            if (!isRunning())
                return;
            process(m_a2dp);
        }
    }

    private class OnScoProfileConnected extends OnBluetoothProfileConnected {
        @Override
        protected void handleStopAudio() {
            stopSco();
        }

        @Override
        public void run() {
            if (!isRunning())
                return;
            process(m_sco);
        }
    }

    private abstract class OnBluetoothProfileConnected implements Runnable {
        protected BluetoothProfile proxy;

        /**
         * Returns this so that the Runnable can be built and posted in one expression.
         */
        public Runnable init(BluetoothProfile proxy) {
            this.proxy = proxy;
            return this;
        }

        protected abstract void handleStopAudio();

        /**
         * Stores the proxy, refreshes device and state from it, and reports the change; an already
         * existing profile is only logged. Example: UNAVAILABLE with one connected headset becomes
         * AVAILABLE, and the listener gets exists=true with a BluetoothDeviceInfo.
         */
        protected void process(BTProfile profile) {
            if (profile.isExists())
                Log.e(TAG, "Unexpected profile connect in state " + profile.state);
            BTProfile.State oldState = profile.state;
            profile.setProxy(proxy);
            updateDevices(profile);

            profile.reportStateChange(oldState, m_listener);
        }
    }

    private final class OnA2DpProfileDisconnected implements Runnable {
        @Override
        public void run() {
            if (!isRunning())
                return;
            Log.i(TAG, "ServiceListener.onServiceDisconnected: A2DP state=" + m_a2dp.state);
            BTProfile.State oldA2DP = m_a2dp.state;

            // The proxy is released and A2DP is left UNAVAILABLE but still initialised, and the
            // change is reported.
            stopA2Dp();
            m_a2dp.clearProxy(m_bluetoothAdapter);
            m_a2dp.reportStateChange(oldA2DP, m_listener);
            Log.i(TAG, "onServiceDisconnected done: A2DP state=" + m_a2dp.state);
        }
    }

    private final class OnScoProfileDisconnected implements Runnable {
        @Override
        public void run() {
            if (!isRunning())
                return;
            Log.i(TAG, "ServiceListener.onServiceDisconnected: SCO state=" + m_sco.state);
            BTProfile.State oldSco = m_sco.state;

            // Any SCO attempt or link is ended before the proxy is released, so the report sends
            // exists=false from UNAVAILABLE.
            stopSco();
            m_sco.clearProxy(m_bluetoothAdapter);
            m_sco.reportStateChange(oldSco, m_listener);
            Log.i(TAG, "onServiceDisconnected done: SCO state=" + m_sco.state);
        }
    }

    private boolean stopA2Dp() {
        return false;
    }


    @SuppressLint("MissingPermission")
    private final void updateDevices(BTProfile profile) {
        BluetoothProfile proxy = profile.getProxy();
        if (proxy == null) {
            profile.clearDevice();
            return;
        } else {
            List<BluetoothDevice> devices = null;
            try {
                devices = proxy.getConnectedDevices();
            } catch (SecurityException e) {
                /* do nothing -- assuming we have no devices. */
            }

            if (devices == null || devices.isEmpty()) {
                profile.device = null;
                profile.state = BTProfile.State.UNAVAILABLE;
                profile.startTime = 0;
            } else {
                profile.device = devices.get(0);
                if (profile.state == BTProfile.State.UNAVAILABLE) {
                    if (profile instanceof ScoProfile)
                        ((ScoProfile)profile).getHeadsetProxy().getConnectionState(profile.device);
                    else if (profile instanceof A2DpProfile)
                        ((A2DpProfile)profile).getA2dpProxy().getConnectionState(profile.device);
                    else
                        throw new IllegalStateException("Unknown profile type");
                    profile.state = BTProfile.State.AVAILABLE;
                    profile.startTime = 0;
                }
                if (proxy instanceof BluetoothA2dp) {
                    if (((BluetoothA2dp)proxy).isA2dpPlaying(profile.device)) {
                        profile.state = BTProfile.State.CONNECTED;
                        profile.startTime = System.currentTimeMillis();
                    }
                }
            }
        }
    }

    /**
     * True when not running, or when PROFILES_SETTLE_DELAY has passed since the later startTime of
     * the existing profiles; a result of 0 counts as settled. Example: with an A2DP startTime of
     * 10000 and the time now 10500, 11000 < 10500 is false; at 11001 it is true.
     */
    public final boolean profilesSettled() {
        if (m_state == State.RUNNING) {
            long lastChange = 0;
            if (!m_scoBroken && isScoExists()) {
                lastChange = m_sco.startTime;
            }
            if (isA2dpExists()) {
                long second = m_a2dp.startTime;
                if (lastChange < second)
                    lastChange = second;
            }
            long timeNow = System.currentTimeMillis();
            return lastChange == 0 || lastChange + PROFILES_SETTLE_DELAY < timeNow;
        }
        return true;
    }

    public final boolean isRunning() {
        return m_state == State.RUNNING;
    }

    /**
     * Must run on the looper thread; removes a pending run of r and does nothing if none is
     * pending.
     */
    private final void cancelTimer(Runnable r) {
        Handler h = checkStartThread();
        h.removeCallbacks(r);
    }

    /**
     * One shared instance, so that cancelTimer removes exactly what startTimer posted.
     */
    private final Runnable m_scoTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            scoConnectTimeout();
        }
    };

    @SuppressLint("MissingPermission")
    private void scoConnectTimeout() {
        checkStartThread();

        if (isRunning() && m_sco.getHeadsetProxy() != null && m_sco.state == BTProfile.State.CONNECTING) {
            boolean connected = false;
            try {
                List<BluetoothDevice> devices = m_sco.getHeadsetProxy().getConnectedDevices();
                if (devices.size() > 0) {
                    BluetoothDevice dev = devices.get(0);
                    if (m_sco.getHeadsetProxy().isAudioConnected(m_sco.device)) {
                        connected = true;
                        m_sco.device = dev;
                    }
                }
            } catch (SecurityException e) {
            }

            if (connected) {
                BTProfile.State oldSco = m_sco.state;
                m_sco.state = BTProfile.State.CONNECTED;
                m_sco.connectionAttempts = 0;
                m_sco.reportStateChange(oldSco, m_listener);
            } else {
                // The post-increment compares the count from before this timeout. startSco leaves
                // it at 1, so the first three timeouts (1, 2, 3) restart SCO, and the fourth (4)
                // gives up. That makes at most four starts, about 16000 ms in all.
                if (m_sco.connectionAttempts++ <= MAX_SCO_CONNECTION_ATTEMPTS) {
                    // Restart SCO and wait again
                    m_audioManager.stopBluetoothSco();
                    m_audioManager.startBluetoothSco();
                    startTimer(m_scoTimeoutRunnable);
                } else {
                    // stopSco moves CONNECTING to AVAILABLE and turns SCO routing off. The
                    // listener gets only onScoConnectTimeout, because no reportStateChange
                    // follows.
                    stopSco();
                    m_sco.state = BTProfile.State.AVAILABLE;
                    m_sco.reportConnectTimeout(m_listener);
                }
            }
        }
    }

    private void startTimer(Runnable timerTick) {
        Handler h = checkStartThread();
        h.postDelayed(timerTick, BLUETOOTH_SCO_TIMEOUT_MS);
    }


    /**
     * Throws unless called on the looper thread while RUNNING. Returns false unless SCO is
     * AVAILABLE or DISCONNECTING. On success, SCO becomes CONNECTING with one attempt counted and
     * the timeout armed, and no callback is sent. CONNECTED comes later from the audio broadcast
     * or the timeout check.
     */
    public boolean startSco() {
        checkStartThread();

        if (this.m_state != State.RUNNING) {
            throw new IllegalStateException("Call out of order");
        }

        m_sco.connectionAttempts = 0;
        switch(m_sco.state) {
            case AVAILABLE:
            case DISCONNECTING:
                break;
            default:
                return false;
        }
        m_sco.state = BTProfile.State.CONNECTING;
        m_audioManager.startBluetoothSco();
        m_audioManager.setBluetoothScoOn(true);
        m_sco.connectionAttempts++;
        startTimer(m_scoTimeoutRunnable);
        return true;
    }

    /**
     * Must be called on the looper thread. From CONNECTING or CONNECTED, it cancels the timeout
     * and turns SCO off. It then moves CONNECTED to DISCONNECTING, which the audio-disconnected
     * broadcast later turns into AVAILABLE, or moves CONNECTING directly to AVAILABLE. It returns
     * isBluetoothScoOn(), or true when running with nothing to stop, and it sends no callback.
     */
    public boolean stopSco() {
        checkStartThread();

        if (m_state == State.RUNNING) {
            if (m_sco.state == BTProfile.State.CONNECTING || m_sco.state == BTProfile.State.CONNECTED) {
                cancelTimer(m_scoTimeoutRunnable);
                m_audioManager.setBluetoothScoOn(false);
                m_audioManager.stopBluetoothSco();
                m_sco.state = m_sco.state == BTProfile.State.CONNECTED ? BTProfile.State.DISCONNECTING : BTProfile.State.AVAILABLE;
            } else {
                return true;
            }
        }
        return m_audioManager.isBluetoothScoOn();
    }

    /**
     * Must be called on the looper thread and acts only while RUNNING. The listener is cleared
     * first so that teardown reports nothing. Clearing the handler before emptying its queue makes
     * post() drop later callbacks. Afterwards, start() may be called again.
     */
    public void stop() {
        if (m_state == State.RUNNING) {
            Handler h = checkStartThread();
            m_listener = null;
            App.getAppContext().unregisterReceiver(m_broadcastReceiver);
            m_broadcastReceiver = null;

            m_a2dp.closeProxy(m_bluetoothAdapter);
            m_sco.closeProxy(m_bluetoothAdapter);
            m_bluetoothServiceListener = null;

            m_handler.set(null);
            h.removeCallbacksAndMessages(null);
            m_state = State.UNINITIALISED;
        }
    }

    public boolean isScoExists() {
        // Exists means a device is connected (AVAILABLE or beyond), whether or not audio is up.
        return m_sco.isExists();
    }

    public boolean isScoConnected() {
        return m_sco.isConnected();
    }

    public boolean isScoConnecting() {
        return m_sco.isConnecting();
    }

    public final boolean isScoDisconnecting() {
        return m_sco.isDisconnecting();
    }

    public boolean isA2dpExists() { return m_a2dp.isExists(); }
    public boolean isA2dpConnected() { return m_a2dp.isConnected(); }
    public boolean isA2dpConnecting() { return m_a2dp.isConnecting(); }

}
