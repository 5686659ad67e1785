/*
 * Fixed-value IPreferenceHolder that stores nothing: update and every setter ignore their
 * argument, and every getter returns a constant. One instance is shared and created lazily through
 * a nested holder class. Because nothing is written, a value set through this object is never read
 * back.
 */
package com.vc.security;

import com.vc.data.enums.AllowedVideoRecordingType;
import com.vc.data.enums.AudioEngineType;
import com.vc.data.enums.PreferredCoderType;
import com.vc.data.preference.PreferencesManager;
import com.vc.interfaces.IPreferenceHolder;

public class PreferenceHolderFake implements IPreferenceHolder {

    /**
     * Typed as IPreferenceHolder, so callers see only the interface. The nested class is loaded on
     * the first call, and the JVM builds the instance once at that point.
     */
    public static IPreferenceHolder getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }


    /**
     * Ignores the new settings, so the getters below keep returning the same values after an
     * update.
     */
    @Override
    public void update(PreferencesManager newSettings) {

    }


    @Override
    public AudioEngineType getAudioEngineType() {
        // Reports AudioEngineType.stub whatever setAudioEngineType was given.
        return AudioEngineType.stub;
    }

    @Override
    public void setAudioEngineType(AudioEngineType val) {

    }

    @Override
    public PreferredCoderType getPreferredEncoderType() {
        // The encoder and decoder getters both report H264, and their setters leave this
        // unchanged.
        return PreferredCoderType.H264;
    }

    @Override
    public void setPreferedEncoderType(PreferredCoderType type) {

    }

    @Override
    public PreferredCoderType getPreferredDecoderType() {
        return PreferredCoderType.H264;
    }

    @Override
    public void setPreferedDecoderType(PreferredCoderType type) {

    }

    @Override
    public boolean isUseHardwareEncoded_H264() {
        // All four hardware codec flags read false, so a caller that checks them takes its
        // non-hardware path.
        return false;
    }

    @Override
    public void setHardwareEncoded_H264(boolean val) {

    }

    @Override
    public boolean isUseHardwareEncoded_VP8() {
        return false;
    }

    @Override
    public boolean isUseHardwareDecoded_H264() {
        return false;
    }

    @Override
    public void setHardwareEncoded_VP8(boolean val) {

    }

    @Override
    public void setUseHardwareDecoded_H264(boolean val) {

    }

    @Override
    public boolean isUseHardwareDecoded_VP8() {
        return false;
    }

    @Override
    public void setUseHardwareDecoded_VP8(boolean val) {

    }

    @Override
    public String getNetworkUsagePolicy() {
        // Returns an empty string, not null, so callers can use it without a null check.
        return "";
    }

    @Override
    public void setNetworkUsagePolicy(String val) {

    }

    @Override
    public int getEchoCancellationMode() {
        return 0;
    }

    @Override
    public void setEchoCancellationMode(int val) {

    }

    @Override
    public String getAntibandingParam() {
        // The only String getter with a word value; setAntibandingParam does not change it.
        return "off";
    }

    @Override
    public void setAntibandingParam(String val) {

    }

    @Override
    public boolean isCustomBandwidth() {
        return false;
    }

    @Override
    public void setCustomBandwidth(boolean val) {

    }

    @Override
    public int getCustomBandwithInput() {
        // The custom and default bandwidth getters, input and output, all return 512 and ignore
        // their setters.
        return 512;
    }

    @Override
    public void setCustomBandwithInput(int val) {

    }

    @Override
    public int getCustomBandwithOutput() {
        return 512;
    }

    @Override
    public void setCustomBandwithOutput(int val) {

    }

    @Override
    public int getDefaultBandwidthInput() {
        return 512;
    }

    @Override
    public int getDafaultBandwidthOutput() {
        return 512;
    }

    @Override
    public void setDefaultBandwidthInput(int val) {

    }

    @Override
    public void setDefaultBandwidthOutput(int val) {

    }

    @Override
    public boolean isIgnoreNetworkStates() {
        return false;
    }

    @Override
    public void setIgnoreNetworkStates(boolean val) {

    }

    @Override
    public boolean isIgnoreProximitySensor() {
        return false;
    }

    @Override
    public void setIgnoreProximitySensor(boolean val) {

    }

    @Override
    public boolean isUseCameraSetDisplayOrientation() {
        return false;
    }

    @Override
    public void setUseCameraSetDisplayOrientation(boolean val) {

    }

    @Override
    public boolean isBlockUnknownSourceCall() {
        return false;
    }

    @Override
    public void setBlockUnknownSourceCall(boolean val) {

    }

    @Override
    public boolean isBlockUnknownSourceMsg() {
        return false;
    }

    @Override
    public void setBlockUnknownSourceMsg(boolean val) {

    }

    @Override
    public boolean isSaveMicrophoneAudio() {
        return false;
    }

    @Override
    public void setSaveMicrophoneAudio(boolean val) {

    }

    @Override
    public boolean isSaveReceivedAudio() {
        return false;
    }

    @Override
    public void setSaveReceivedAudio(boolean val) {

    }

    @Override
    public String isUseCardBoard() {
        // Returns the text "0", since the interface types this getter as String, not boolean.
        return "0";
    }

    @Override
    public void setUseCardBoard(String val) {

    }

    @Override
    public AllowedVideoRecordingType getAllowVideoRecordingType() {
        // Reports BY_REQUEST whatever the setter was given.
        return AllowedVideoRecordingType.BY_REQUEST;
    }

    @Override
    public void setAllowVideoRecordingType(AllowedVideoRecordingType val) {

    }

    @Override
    public String getPreferredCallType() {
        // Returns null, unlike getNetworkUsagePolicy, so callers must handle a missing value.
        return null;
    }

    @Override
    public void setPreferredCallType(String val) {

    }

    @Override
    public String getUUID() {
        // Returns null as well, and setUUID does not store anything.
        return null;
    }

    @Override
    public void setUUID(String val) {

    }

    @Override
    public boolean isUseBuzzDeliveryEffects() {
        return false;
    }

    @Override
    public void setUseBuzzDeliveryEffects(boolean val) {

    }

    /**
     * Initialised on first access to getInstance, holding the one shared instance.
     */
    private static class SingletonHolder {
        public static final IPreferenceHolder HOLDER_INSTANCE = new PreferenceHolderFake();
    }
}
