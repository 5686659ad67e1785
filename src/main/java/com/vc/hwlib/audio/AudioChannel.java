/*
 * Base class for an audio engine channel that tracks two things separately. One is the engine's
 * actual state: NOTEXIST, CREATED or RUNNING. The other is a pending request (NONE, REQCREATE or
 * REQSTART) that callers record before the engine acts on it. Subclasses implement create,
 * destroy, start, stop and setMuteState, and report outcomes through onCreate, onStart, onStop and
 * onDestroy, which update the state and clear requests that are now met. The mute flag lives here
 * and reaches the engine only while it runs, and again on each successful start. An optional
 * AudioRouting object lets subclasses set and read the routed device.
 */
package com.vc.hwlib.audio;

import android.media.AudioDeviceInfo;
import android.media.AudioRouting;
import android.util.Log;

import androidx.annotation.RequiresApi;

abstract public class AudioChannel {
    private static final String TAG = "AudioChannel";
    //------------------------------------------------------------------------------------------------------------------
    // protected enums
    //------------------------------------------------------------------------------------------------------------------
    protected enum EngineStateEnum {
        NOTEXIST,
        CREATED,
        RUNNING
    }

    /**
     * What a caller has asked for but the engine has not yet reached; REQSTART also implies
     * creation when no engine exists.
     */
    protected enum RequestStateEnum {
        NONE,
        REQCREATE,
        REQSTART
    }

    //------------------------------------------------------------------------------------------------------------------
    // final methods (no override)
    //------------------------------------------------------------------------------------------------------------------
    public final boolean checkRestart() {
        if (isExists()) {
            boolean was_started = isRunning();
            // The session and save flag are captured before destroy, because onDestroy clears
            // m_session.
            AudioSession session = m_session;
            boolean save_file = m_saveToFile;
            destroy();

            requestCreate();
            boolean res = create(session, save_file);

            // The start request is recorded even if create failed, so a start stays pending for a
            // later attempt.
            if (was_started) {
                requestStart();
            }

            // Trace: if it was running and create succeeds, start's result is returned; if it was
            // only created, create's result is returned.
            if (res && was_started) {
                res = start();
            }
            return res;
        }

        return false;
    }

    //------------------------------------------------------------------------------------------------------------------
    public final void clearRequests() {
        m_pendingRequest = RequestStateEnum.NONE;
    }

    //------------------------------------------------------------------------------------------------------------------
    protected final void clearRoutingObject() {
        m_audioRouting = null;
    }

    //------------------------------------------------------------------------------------------------------------------
    abstract public boolean create(AudioSession session, boolean saveToFile);

    //------------------------------------------------------------------------------------------------------------------
    abstract public void destroy();

    //------------------------------------------------------------------------------------------------------------------
    @RequiresApi
    protected final String devInfoStr(AudioDeviceInfo info) {
        StringBuilder sb = new StringBuilder();
        sb.append("name:"). append(info.getProductName());
        sb.append(" type:").append(info.getType());
        sb.append(" dir:[");
        boolean sink = false;
        if (info.isSink()) {
            sb.append("sink");
            sink = true;
        }
        if (info.isSource()) {
            if (sink) {
                sb.append(',');
            }
            sb.append("source");
        }
        sb.append(']');
        return sb.toString();
    }

    //------------------------------------------------------------------------------------------------------------------
    abstract protected int getDefaultSamplerate();

    //------------------------------------------------------------------------------------------------------------------
    public final int getInitialSamplerate() {
        // Any value of 0 or less falls back to the subclass default. For example, 0 uses
        // getDefaultSamplerate(), while 48000 is returned as is.
        return m_initialSamplerate > 0 ? m_initialSamplerate : getDefaultSamplerate();
    }

    //------------------------------------------------------------------------------------------------------------------
    @RequiresApi
    protected final AudioDeviceInfo getRoutedDevice() {
        // Returns null when no routing object has been set, so callers must handle a missing
        // device.
        AudioRouting routing = getRoutingObject();
        return routing != null ? routing.getRoutedDevice() : null;
    }

    //------------------------------------------------------------------------------------------------------------------
    @RequiresApi
    protected final AudioRouting getRoutingObject() {
        return (AudioRouting) m_audioRouting;
    }

    //------------------------------------------------------------------------------------------------------------------
    public final boolean isCreatePending() {
        switch (m_pendingRequest) {
            case REQCREATE:
                return true;
            case REQSTART:
                // A start request counts as a pending create while no engine exists, since
                // starting needs creation first.
                return !isExists();
            default:
                return false;
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    public final boolean isExists() {
        return m_state != EngineStateEnum.NOTEXIST;
    }

    //------------------------------------------------------------------------------------------------------------------
    public final boolean isMuted() {
        return m_muted;
    }

    //------------------------------------------------------------------------------------------------------------------
    public final boolean isRunning() {
        return m_state == EngineStateEnum.RUNNING;
    }

    //------------------------------------------------------------------------------------------------------------------
    public final boolean isStartPending() {
        return m_pendingRequest == RequestStateEnum.REQSTART;
    }

    //------------------------------------------------------------------------------------------------------------------
    protected final void onCreate(AudioSession session, boolean saveToFile) {
        m_session = session;
        m_saveToFile = saveToFile;
        m_state = EngineStateEnum.CREATED;

        // Only REQCREATE is cleared, so a pending REQSTART survives creation and start stays
        // pending.
        if (m_pendingRequest == RequestStateEnum.REQCREATE) {
            m_pendingRequest = RequestStateEnum.NONE;
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    protected final void onDestroy() {
        m_audioRouting = null;
        m_state = EngineStateEnum.NOTEXIST;
        // Destruction also drops any pending request, including a pending start.
        m_pendingRequest = RequestStateEnum.NONE;
        m_session = null;
    }

    //------------------------------------------------------------------------------------------------------------------
    protected final void onStart(boolean res) {
        // On failure, both the state and the pending request stay as they were, so REQSTART
        // remains outstanding.
        if (res) {
            m_state = EngineStateEnum.RUNNING;
            m_pendingRequest = RequestStateEnum.NONE;
            // The stored mute flag is reapplied because updateMuteState does not touch the engine
            // while it is not running.
            setMuteState(isMuted());
        }
    }

    protected final void onStop() {
        // Stopping returns to CREATED and leaves pending requests alone.
        m_state = EngineStateEnum.CREATED;
    }

    //------------------------------------------------------------------------------------------------------------------
    public final void requestCreate() {
        // Never replaces an existing request such as REQSTART, and does nothing once an engine
        // exists.
        if ((m_pendingRequest == RequestStateEnum.NONE) &&
                !isExists()) {
            m_pendingRequest = RequestStateEnum.REQCREATE;
        }
    }

    //------------------------------------------------------------------------------------------------------------------
    public final void requestStart() {
        // Overwrites any pending request unconditionally.
        m_pendingRequest = RequestStateEnum.REQSTART;
    }

    //------------------------------------------------------------------------------------------------------------------
    @RequiresApi
    protected final boolean setAudioRouting(AudioDeviceInfo device) {
        // Returns true only when a routing object exists and accepts the device. A null preferred
        // device afterwards is logged as "default".
        AudioRouting routing = getRoutingObject();
        if (routing != null) {
            if (routing.setPreferredDevice(device)) {
                AudioDeviceInfo preferred = routing.getPreferredDevice();
                Log.i(TAG, "Successfully set routing to " + (preferred != null ? devInfoStr(preferred) : "default") +
                        " routing object " + routing);
                return true;
            } else {
                Log.e(TAG, "Can't set audio routing to " + devInfoStr(device) +
                        " routing object " + routing + "; current " + routing.getPreferredDevice());
            }
        }
        return false;
    }

    //------------------------------------------------------------------------------------------------------------------
    @SuppressWarnings("SameParameterValue")
    public final void setInitialSamplerate(int initialSamplerate) {
        m_initialSamplerate = initialSamplerate;
    }

    //------------------------------------------------------------------------------------------------------------------
    abstract protected void setMuteState(boolean muted);

    @RequiresApi
    protected final void setRoutingObject(Object o) {
        // Any object that is not an AudioRouting is stored as null, so the cast in
        // getRoutingObject cannot fail.
        m_audioRouting = o instanceof AudioRouting ? o : null;
    }

    //------------------------------------------------------------------------------------------------------------------
    abstract public boolean start();

    //------------------------------------------------------------------------------------------------------------------
    abstract public void stop();

    public final void updateMuteState(boolean muted) {
        // Only a real change is acted on; while not running, the value is just stored and applied
        // at the next successful onStart.
        if (m_muted != muted) {
            m_muted = muted;
            if (isRunning()) {
                setMuteState(muted);
            }
        }
    }


    //------------------------------------------------------------------------------------------------------------------
    ///@protected declaration
    //------------------------------------------------------------------------------------------------------------------
    protected EngineStateEnum m_state = EngineStateEnum.NOTEXIST;
    /**
     * Kept so checkRestart can recreate the engine with the same setting.
     */
    protected boolean m_saveToFile;
    /**
     * 0 means no override, so getInitialSamplerate uses the subclass default.
     */
    protected int m_initialSamplerate = 0;
    protected boolean m_muted = false;
    protected RequestStateEnum m_pendingRequest = RequestStateEnum.NONE;

    protected AudioSession m_session = null;
    private Object m_audioRouting = null;
}
