/*
 * Couples an audio device descriptor to one direction and an engine type, and tracks where that
 * direction is in its start and stop cycle. The session stores no parameters itself: getParams,
 * isUsable and setDevParams go straight to the descriptor's DevParams for input or output, and
 * getBufferedSamplesPreset derives the engine buffer from them. The run state is a volatile field
 * with plain setters, so any thread can read it, and no order of transitions is enforced here.
 */
package com.vc.hwlib.audio;

import com.vc.data.enums.AudioEngineType;

/**
 * One direction (input 0 or output 1) of an audio device in use, with the engine type it runs on
 * and its run state. The sample rate and buffer size live in the device's parameters for that
 * direction, so a session made again for the same device finds them already checked.
 */
public final class AudioSession {

    public enum RunState {
        IDLE,
        STARTING,
        RUNNING,
        STOPPING
    }

    private final AudioDeviceDescriptor m_device;
    private final int m_direction;
    private final AudioEngineType m_engineType;
    /**
     * Starts as IDLE. Volatile, so a state set on one thread is seen by others without locking.
     */
    private volatile RunState m_runState = RunState.IDLE;

    private AudioSession(AudioDeviceDescriptor device, int direction, AudioEngineType engineType) {
        // A null device is rejected at construction, so later calls use m_device without checking
        // it.
        if (device == null) {
            throw new IllegalArgumentException("No device");
        }
        m_device = device;
        m_direction = direction;
        m_engineType = engineType;
    }

    public static AudioSession createInput(AudioDeviceDescriptor device, AudioEngineType engineType) {
        return new AudioSession(device, AudioSettings.DIRECTION_IN, engineType);
    }

    public static AudioSession createOutput(AudioDeviceDescriptor device, AudioEngineType engineType) {
        return new AudioSession(device, AudioSettings.DIRECTION_OUT, engineType);
    }

    public AudioDeviceDescriptor device() {
        return m_device;
    }

    /**
     * 0 for input, 1 for output.
     */
    public int getDirection() {
        return m_direction;
    }

    public AudioEngineType getEngineType() {
        return m_engineType;
    }

    private boolean isOutput() {
        return m_direction == AudioSettings.DIRECTION_OUT;
    }

    public AudioDeviceDescriptor.DevParams getParams() {
        // isOutput selects the descriptor's output parameters, otherwise its input parameters. Two
        // sessions for the same device and direction therefore share one DevParams.
        return m_device.getParams(isOutput());
    }

    /**
     * Usable once its sample rate and buffer size have been checked.
     */
    public boolean isUsable() {
        return getParams().isChecked();
    }

    public void setDevParams(int sampleRate, int bufferSizeInSamples) {
        getParams().setParameters(sampleRate, bufferSizeInSamples);
    }

    /**
     * Audio stream of the session: the output's own type, or for an input the output type that
     * belongs to its input type.
     */
    public int getStream() {
        return AudioSettings.getAudioPlayerStream(isOutput() ? m_device.getTypeOut() : m_device.getTypeIn().getOutputDevice());
    }

    /**
     * Samples the engine keeps buffered: the device buffer, enlarged when it holds less than
     * 100 ms. Without a checked sample rate the device buffer is returned as it is.
     */
    public int getBufferedSamplesPreset() {
        final AudioDeviceDescriptor.DevParams params = getParams();
        // If the rate or buffer size has not been set and is 0 or below, no adjustment is made and
        // the raw size, which may be 0, is returned.
        if (params.sampleRate <= 0 || params.bufferSizeInSamples <= 0) {
            return params.bufferSizeInSamples;
        }
        // The engine type is passed along, so the same device can get different presets for
        // different engines.
        return AudioSettings.adjustSamplesCount(params.sampleRate, params.bufferSizeInSamples, m_engineType);
    }

    public RunState getRunState() {
        return m_runState;
    }

    public boolean isIdle() {
        return m_runState == RunState.IDLE;
    }

    public boolean isStarting() {
        return m_runState == RunState.STARTING;
    }

    public boolean isRunning() {
        return m_runState == RunState.RUNNING;
    }

    public boolean isStopping() {
        return m_runState == RunState.STOPPING;
    }

    public void stateIdle() {
        m_runState = RunState.IDLE;
    }

    public void stateStarting() {
        m_runState = RunState.STARTING;
    }

    public void stateRunning() {
        m_runState = RunState.RUNNING;
    }

    public void stateStopping() {
        m_runState = RunState.STOPPING;
    }

    @Override
    public String toString() {
        return "AudioSession [" + (isOutput() ? "out" : "in") + " engine=" + m_engineType
                + " state=" + m_runState + " device=" + m_device + "]";
    }
}
