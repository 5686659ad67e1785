/*
 * Adds audio control to the IManagers life cycle: switching input and output by device id, muting
 * the player or the recorder, echo settings, sample-rate requests, audio tasks and hardware
 * acquire/release pairs. Callers register and remove IDeviceListObserver objects through
 * addDevListListener and removeDevListListener, and those observers receive device list and active
 * device changes. The int direction argument of the list methods picks input or output.
 */
package com.vc.interfaces;

import com.vc.data.enums.AudioEngineType;
import com.vc.data.struct.AudioTask;
import com.vc.hwlib.audio.AudioDeviceDescriptor;

import java.util.List;

/**
 * Audio devices, routing, capture and playback of the conference.
 */
public interface IAudioManager extends IManagers {

    /**
     * Told when the list of audio devices or the active input/output device changes.
     */
    interface IDeviceListObserver {

        /**
         * Carries the direction and the changed device; the other two callbacks instead carry the
         * new device with an apply flag.
         */
        void deviceListChanged(int direction, AudioDeviceDescriptor device);

        void inputDeviceChanged(AudioDeviceDescriptor device, boolean apply);

        void outputDeviceChanged(AudioDeviceDescriptor device, boolean apply);
    }

    void switchAudioIn(int dev_id);

    void switchAudioOut(int dev_id);

    void setFaceProximity(boolean despeaker);

    int getRingerMode();

    boolean defineIfSilentModeSetting();

    void requestPlayer(int samplerate);

    void requestRecorder(int samplerate);

    /**
     * An isPlayer value of true asks for the player's mute state, and false asks for the
     * recorder's.
     */
    boolean getMuteState(boolean isPlayer);

    void muteRecorder(boolean mute);

    void mutePlayer(boolean mute);

    void setEchoCancellerMode(int mode);

    void startAudioSession();

    void stopAudioSession();

    void releaseAudioTask();

    void setEchoOffset(int offset);

    List<AudioDeviceDescriptor> getAudioDevicesList(int direction);

    AudioDeviceDescriptor getCurrentDevice(int direction);

    /**
     * Capture and render each have an acquire method and a matching release method whose name ends
     * in Sync.
     */
    void hardwareAudioCaptureAcquire();

    void hardwareAudioCaptureReleaseSync();

    void hardwareAudioRenderAcquire();

    void hardwareAudioRenderReleaseSync();

    int getOutputStream();

    AudioDeviceDescriptor getDeviceByUuid(String uuid);

    void addDevListListener(IAudioManager.IDeviceListObserver observer);

    void removeDevListListener(IAudioManager.IDeviceListObserver observer);

    boolean isAudioHeadSetPresents();

    AudioEngineType getEngineType();

    void runAudioTask(AudioTask audioTask);

    void reqReinitNativeAudio();

    boolean isBuiltInEchoCancellation();
}
