/*
 * Holds settings for bandwidth, echo cancellation, audio engine, codec choice, recording, call
 * blocking, proximity and network flags, each with a getter and a setter. It also has update,
 * which takes a PreferencesManager. Unlike the managers, it does not extend IManagers.
 */
package com.vc.interfaces;

import com.vc.data.enums.AllowedVideoRecordingType;
import com.vc.data.enums.AudioEngineType;
import com.vc.data.enums.PreferredCoderType;
import com.vc.data.preference.PreferencesManager;

/**
 * Settings kept in memory for quick reads.
 */
public interface IPreferenceHolder {

    AllowedVideoRecordingType getAllowVideoRecordingType();

    String getAntibandingParam();

    String getNetworkUsagePolicy();

    AudioEngineType getAudioEngineType();

    /**
     * The custom getters and setters spell Bandwith, while the default ones spell Bandwidth;
     * search for both spellings when changing either.
     */
    int getCustomBandwithInput();

    int getCustomBandwithOutput();

    /**
     * getDafaultBandwidthOutput and setDefaultBandwidthOutput are spelled differently, so a search
     * for one name misses the other.
     */
    int getDafaultBandwidthOutput();

    int getDefaultBandwidthInput();

    int getEchoCancellationMode();

    String getUUID();

    boolean isBlockUnknownSourceCall();

    boolean isBlockUnknownSourceMsg();

    boolean isCustomBandwidth();

    boolean isSaveMicrophoneAudio();

    boolean isSaveReceivedAudio();

    boolean isUseBuzzDeliveryEffects();

    boolean isUseCameraSetDisplayOrientation();

    void setAllowVideoRecordingType(AllowedVideoRecordingType allowVideoRecordingType);

    void setAntibandingParam(String antiband);

    void setAudioEngineType(AudioEngineType audioEngine);

    void setBlockUnknownSourceCall(boolean value);

    void setBlockUnknownSourceMsg(boolean value);

    void setCustomBandwidth(boolean value);

    void setCustomBandwithInput(int customBandwithInputValue);

    void setCustomBandwithOutput(int customBandwithOutputValue);

    void setDefaultBandwidthInput(int value);

    void setDefaultBandwidthOutput(int value);

    void setEchoCancellationMode(int mode);

    void setNetworkUsagePolicy(String networkPolicy);

    void setSaveMicrophoneAudio(boolean value);

    void setSaveReceivedAudio(boolean value);

    void setUUID(String uuid);

    void setUseBuzzDeliveryEffects(boolean value);

    void setUseCameraSetDisplayOrientation(boolean value);

    void update(PreferencesManager preferenceManager);

    /**
     * The setters spell Prefered, while the getters below spell Preferred.
     */
    void setPreferedEncoderType(PreferredCoderType type);

    void setPreferedDecoderType(PreferredCoderType type);

    PreferredCoderType getPreferredDecoderType();

    PreferredCoderType getPreferredEncoderType();

    boolean isIgnoreProximitySensor();

    void setIgnoreProximitySensor(boolean ignore);

    void setUseCardBoard(String use);

    /**
     * isUseCardBoard returns a String, not a boolean, matching the String that setUseCardBoard
     * takes.
     */
    String isUseCardBoard();

    boolean isUseHardwareEncoded_VP8();

    boolean isUseHardwareEncoded_H264();

    boolean isUseHardwareDecoded_VP8();

    boolean isUseHardwareDecoded_H264();

    /**
     * Encoder flags are set with setHardwareEncoded_ methods and decoder flags with
     * setUseHardwareDecoded_ methods, while all four are read with isUseHardware methods.
     */
    void setHardwareEncoded_VP8(boolean use);

    void setHardwareEncoded_H264(boolean use);

    void setUseHardwareDecoded_VP8(boolean use);

    void setUseHardwareDecoded_H264(boolean use);

    boolean isIgnoreNetworkStates();

    void setIgnoreNetworkStates(boolean isIgnore);

    String getPreferredCallType();

    void setPreferredCallType(String type);
}
