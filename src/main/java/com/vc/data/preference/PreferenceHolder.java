/*
 * Keeps an in-memory copy of call, audio, video and network settings, each in its own atomic
 * field, so getters and setters can be called from any thread without locking. update copies a
 * snapshot out of a PreferencesManager into these fields. The individual setters then change
 * single values without writing anything back to the manager. Because every field is published by
 * its own set call, a thread reading while update runs can see some new values next to some old
 * ones.
 */
package com.vc.data.preference;

import android.util.Log;

import com.vc.data.enums.AllowShowVideoTypes;
import com.vc.data.enums.AllowedVideoRecordingType;
import com.vc.data.enums.AudioEngineType;
import com.vc.data.enums.PreferredCoderType;
import com.vc.interfaces.IPreferenceHolder;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class PreferenceHolder implements IPreferenceHolder {

    private final AtomicBoolean mBlockUnknownSourceCallHolder = new AtomicBoolean();
    private final AtomicBoolean mBlockUnknownSourceMsgHolder = new AtomicBoolean();
    private final AtomicBoolean mUseBuzzDeliveryEffectsHolder = new AtomicBoolean();
    private final AtomicBoolean mUseCameraSetDisplayOrientation = new AtomicBoolean();
    private final AtomicBoolean mSaveReceivedAudio = new AtomicBoolean();
    private final AtomicBoolean mSaveMicrophoneAudio = new AtomicBoolean();
    /**
     * Held as a plain int and passed through as given; no range check is made here.
     */
    private final AtomicInteger m_echoCancellerMode = new AtomicInteger();
    /**
     * Starts as opensl, so getAudioEngineType returns a value before the first update.
     */
    private final AtomicReference<AudioEngineType> m_audioEngineType = new AtomicReference<AudioEngineType>(AudioEngineType.opensl);

    /**
     * The flag and the two values are separate. update fills the values from the manager's current
     * bandwidth readings whether or not the flag is set.
     */
    private final AtomicBoolean mCustomBandwith = new AtomicBoolean();
    private final AtomicInteger mCustomBandwidthInput = new AtomicInteger();
    private final AtomicInteger mCustomBandwidthOutput = new AtomicInteger();
    
    private final AtomicInteger mDefaultBandwidthInput = new AtomicInteger();
    private final AtomicInteger mDefaultBandwidthOutput = new AtomicInteger();

    /**
     * Null until update or setUUID stores a value, so getUUID can return null.
     */
    private final AtomicReference<String> mUUID = new AtomicReference<String>();

    /**
     * Starts at BY_REQUEST until the first update replaces it with the manager's policy value.
     */
    private final AtomicReference<AllowedVideoRecordingType> mAllowVideoRecording = new AtomicReference<AllowedVideoRecordingType>(AllowedVideoRecordingType.BY_REQUEST);
    private final AtomicReference<String> mNetworkUsagePolicy = new AtomicReference<String>("");
    
    private final AtomicBoolean mSuppressDirectConnection = new AtomicBoolean(false);
    /**
     * Encoder and decoder both start as H264 and are replaced by update or by the setPrefered
     * setters.
     */
    private final AtomicReference<PreferredCoderType> mPreferredEncoderType = new AtomicReference<PreferredCoderType>(PreferredCoderType.H264);
    private final AtomicReference<PreferredCoderType> mPreferredDecoderType = new AtomicReference<PreferredCoderType>(PreferredCoderType.H264);
    private final AtomicBoolean mIgnoreProximitySensor = new AtomicBoolean();
    /**
     * Card-board use is kept as a string, not a boolean, and starts empty.
     */
    private final AtomicReference<String> mUseCardBoard = new AtomicReference<String>("");
    /**
     * No initial value, so getAntibandingParam returns null until update or setAntibandingParam
     * runs.
     */
    private final AtomicReference<String> mAntibandingParam = new AtomicReference<String>();
    
    private final AtomicBoolean mUseHardwareEncoded_VP8 = new AtomicBoolean(false);
    private final AtomicBoolean mUseHardwareEncoded_H264 = new AtomicBoolean(false);
    
    private final AtomicBoolean mUseHardwareDecoded_VP8= new AtomicBoolean(false);
    private final AtomicBoolean mUseHardwareDecoded_H264 = new AtomicBoolean(false);
    
    private final AtomicBoolean mIgnoreNetworkStates = new AtomicBoolean(false);
    /**
     * Null at start; getPreferredCallType replaces a null value with AllowShowVideoTypes.ASK when
     * it is read.
     */
    private final AtomicReference<String> mAllowShowVideo = new AtomicReference<String>();
    
    @Override
    public AllowedVideoRecordingType getAllowVideoRecordingType() {
        return mAllowVideoRecording.get();
    }

    @Override
    public String getAntibandingParam() {
    	return mAntibandingParam.get();
    }
    
    @Override
    public String getNetworkUsagePolicy() {
        return mNetworkUsagePolicy.get();
    }
    
    @Override
    public AudioEngineType getAudioEngineType() {
        return m_audioEngineType.get();
    }

    /**
     * Returns the value last stored by update from the manager's current input bandwidth, or by
     * setCustomBandwithInput, regardless of isCustomBandwidth.
     */
    @Override
    public int getCustomBandwithInput() {
        return mCustomBandwidthInput.get();
    }

    @Override
    public int getCustomBandwithOutput() {
        return mCustomBandwidthOutput.get();
    }
    
    /**
     * Returns only what setDefaultBandwidthOutput stored, or zero if it was never called.
     */
    @Override
    public int getDafaultBandwidthOutput() {
    	return mDefaultBandwidthOutput.get();
    }
    
    @Override
    public int getDefaultBandwidthInput() {
    	return mDefaultBandwidthInput.get();
    }
    
    @Override
    public int getEchoCancellationMode() {
        return m_echoCancellerMode.get();
    }

    @Override
    public String getUUID() {
        return mUUID.get();
    }

    @Override
    public boolean isBlockUnknownSourceCall() {
        return mBlockUnknownSourceCallHolder.get();
    }

    @Override
    public boolean isBlockUnknownSourceMsg() {
        return mBlockUnknownSourceMsgHolder.get();
    }

    @Override
    public boolean isCustomBandwidth() {
        return mCustomBandwith.get();
    }

    @Override
    public boolean isSaveMicrophoneAudio() {
        return mSaveMicrophoneAudio.get();
    }

    @Override
    public boolean isSaveReceivedAudio() {
        return mSaveReceivedAudio.get();
    }

    @Override
    public boolean isUseBuzzDeliveryEffects() {
        return mUseBuzzDeliveryEffectsHolder.get();
    }

    @Override
    public boolean isUseCameraSetDisplayOrientation() {
        return mUseCameraSetDisplayOrientation.get();
    }

    /**
     * Each setter changes only the in-memory value. The next update overwrites it with the
     * manager's value.
     */
    @Override
    public void setAllowVideoRecordingType(AllowedVideoRecordingType allowVideoRecordingType) {
        mAllowVideoRecording.set(allowVideoRecordingType);
    }

    @Override
    public void setAntibandingParam(String antiband) {
    	mAntibandingParam.set(antiband);
    }

    @Override
    public void setAudioEngineType(AudioEngineType audioEngine) {
        m_audioEngineType.set(audioEngine);
    }
    
    @Override
    public void setBlockUnknownSourceCall(boolean value) {
        mBlockUnknownSourceCallHolder.set(value);
    }

    @Override
    public void setBlockUnknownSourceMsg(boolean value) {
        mBlockUnknownSourceMsgHolder.set(value);
    }

    @Override
    public void setCustomBandwidth(boolean value) {
        mCustomBandwith.set(value);
    }

    @Override
    public void setCustomBandwithInput(int customBandwithInputValue) {
        mCustomBandwidthInput.set(customBandwithInputValue);
    }

    @Override
    public void setCustomBandwithOutput(int customBandwithOutputValue) {
        mCustomBandwidthOutput.set(customBandwithOutputValue);
    }
    
    /**
     * Unlike the custom values, the default bandwidths are never written by update, so they keep
     * whatever was last set here.
     */
    @Override
    public void setDefaultBandwidthInput(int value) {
    	mDefaultBandwidthInput.set(value);
    }
    
    @Override
    public void setDefaultBandwidthOutput(int value) {
    	mDefaultBandwidthOutput.set(value);
    }

    @Override
    public void setEchoCancellationMode(int mode) {
        m_echoCancellerMode.set(mode);
    }

    @Override
    public void setNetworkUsagePolicy(String networkPolicy) {
    	mNetworkUsagePolicy.set(networkPolicy);
    }

    @Override
    public void setSaveMicrophoneAudio(boolean value) {
        mSaveMicrophoneAudio.set(value);
    }

    @Override
    public void setSaveReceivedAudio(boolean value) {
        mSaveReceivedAudio.set(value);
    }

    @Override
    public void setUUID(String uuid) {
        mUUID.set(uuid);
    }

    @Override
    public void setUseBuzzDeliveryEffects(boolean value) {
        mUseBuzzDeliveryEffectsHolder.set(value);
    }

    @Override
    public void setUseCameraSetDisplayOrientation(boolean value) {
        mUseCameraSetDisplayOrientation.set(value);
    }

    /**
     * Every read from the manager except isIgnoreNetworkStates happens before the first field is
     * written. An exception from one of those reads therefore leaves all fields unchanged. An
     * exception from isIgnoreNetworkStates leaves the earlier fields updated and the call type
     * untouched. Values are stored as returned, with no null or range checks.
     */
    @Override
    public void update(PreferencesManager preferenceManager) {
        boolean blockUnknownSourceCall = preferenceManager.isBlockUnknownSourceCall();
        boolean blockUnknownSourceMsg = preferenceManager.isBlockUnknownSourceMsg();
        boolean useBuzzDeliveryEffects = preferenceManager.isUseBuzzDeliveryEffects();
        boolean isUseCameraSetDisplayOrientation = preferenceManager.isUseCameraSetDisplayOrientation();
        boolean isSaveReceivedAudio = preferenceManager.isSaveReceivedAudio();
        boolean isSaveMicrophoneAudio = preferenceManager.isSaveMicrophoneAudio();
        AllowedVideoRecordingType allowVideoRecordingPolicyEnumVal = preferenceManager.getAllowVideoRecordingPolicyEnumVal();
        String networkUsagePolicy = preferenceManager.getNetworkUsagePolicy();
        
        boolean direct_connection_suppressed = preferenceManager.getDirectConnectionState();
        
        int echo_canceller_mode = preferenceManager.getEchoCancellerMode();
        AudioEngineType audio_engine = preferenceManager.getAudioEngineTypeEnumValue();

        // These readings go into the custom bandwidth fields, not the default ones.
        int inputBandwidth = preferenceManager.getCurrentInputBandwidth();
        int outputBandwidth = preferenceManager.getCurrentOutputBandwidth();
        boolean isCustomBandwidth = preferenceManager.isUseCustomBandwidth();

        String uuid = preferenceManager.getUUID();
        
        
        PreferredCoderType preferredEncoder = preferenceManager.getPreferredEncodedEnumValue();
        PreferredCoderType preferredDecoder = preferenceManager.getPreferredDecoderEnumValue();
        
        boolean ignoreProximitySensor = preferenceManager.isIgnoreProximitySensor();
        String useCardBoard = preferenceManager.isUseCardBoard();
        
        String antibandingParam = preferenceManager.getAntibandingParam();
        
        boolean isHardwareEncoded_VP8 = preferenceManager.isUseHardwareEncoded_VP8();
        boolean isHardwareEncoded_H264 = preferenceManager.isUseHardwareEncoded_H264();
        
        boolean isHardwareDecoded_VP8 = preferenceManager.isUseHardwareDecoded_VP8();
        boolean isHardwareDecoded_H264 = preferenceManager.isUseHardwareDecoded_H264();
        
        // If the manager returns null here, the next getPreferredCallType call turns it into ASK.
        String isShowVideo = preferenceManager.getPreferredCallType();
        
        mCustomBandwidthInput.set(inputBandwidth);
        mCustomBandwidthOutput.set(outputBandwidth);

        m_echoCancellerMode.set(echo_canceller_mode);
        m_audioEngineType.set(audio_engine);
        
        mBlockUnknownSourceCallHolder.set(blockUnknownSourceCall);
        mBlockUnknownSourceMsgHolder.set(blockUnknownSourceMsg);
        mUseBuzzDeliveryEffectsHolder.set(useBuzzDeliveryEffects);
        mUseCameraSetDisplayOrientation.set(isUseCameraSetDisplayOrientation);
        mSaveReceivedAudio.set(isSaveReceivedAudio);
        mSaveMicrophoneAudio.set(isSaveMicrophoneAudio);
        mAllowVideoRecording.set(allowVideoRecordingPolicyEnumVal);
        mNetworkUsagePolicy.set(networkUsagePolicy);
        
        mSuppressDirectConnection.set(direct_connection_suppressed);
        
        mCustomBandwith.set(isCustomBandwidth);
        
        mUUID.set(uuid);
        
        mPreferredEncoderType.set(preferredEncoder);
        mPreferredDecoderType.set(preferredDecoder);
        
        mIgnoreProximitySensor.set(ignoreProximitySensor);
        mUseCardBoard.set(useCardBoard);
        
        mAntibandingParam.set(antibandingParam);
        
        mUseHardwareEncoded_VP8.set(isHardwareEncoded_VP8);
        mUseHardwareEncoded_H264.set(isHardwareEncoded_H264);
        
        mUseHardwareDecoded_VP8.set(isHardwareDecoded_VP8);
        mUseHardwareDecoded_H264.set(isHardwareDecoded_H264);
        
        // Read here rather than with the others above, so this is the only manager call made after
        // writing has started.
        mIgnoreNetworkStates.set(preferenceManager.isIgnoreNetworkStates());
        
        mAllowShowVideo.set(isShowVideo);
    }

	@Override
	public void setPreferedEncoderType(PreferredCoderType type) {
		mPreferredEncoderType.set(type);
	}

	@Override
	public void setPreferedDecoderType(PreferredCoderType type) {
		mPreferredDecoderType.set(type);
	}
	
	@Override
	public PreferredCoderType getPreferredDecoderType() {
		return mPreferredDecoderType.get();
	}

	@Override
	public PreferredCoderType getPreferredEncoderType() {
		return mPreferredEncoderType.get();
	}

	@Override
	public boolean isIgnoreProximitySensor() {
		return mIgnoreProximitySensor.get();
	}

	@Override
	public void setIgnoreProximitySensor(boolean ignore) {
		mIgnoreProximitySensor.set(ignore);
	}

	@Override
	public void setUseCardBoard(String use) {
		mUseCardBoard.set(use);
	}

	/**
	 * Returns a String despite the is prefix; the value is empty until set.
	 */
	@Override
	public String isUseCardBoard() {
		return mUseCardBoard.get();
	}
	
	@Override
	public boolean isUseHardwareEncoded_VP8() {
		return mUseHardwareEncoded_VP8.get();
	}

	@Override
	public boolean isUseHardwareEncoded_H264() {
		return mUseHardwareEncoded_H264.get();
	}

	@Override
	public boolean isUseHardwareDecoded_VP8() {
		return mUseHardwareDecoded_VP8.get();
	}

	@Override
	public boolean isUseHardwareDecoded_H264() {
		return mUseHardwareDecoded_H264.get();
	}

	/**
	 * Sets the flag read by isUseHardwareEncoded_VP8, even though the name lacks the Use prefix
	 * that the decoder setters carry.
	 */
	@Override
	public void setHardwareEncoded_VP8(boolean use) {
		mUseHardwareEncoded_VP8.set(use);
		
	}

	@Override
	public void setHardwareEncoded_H264(boolean use) {
		mUseHardwareEncoded_H264.set(use);
		
	}

	@Override
	public void setUseHardwareDecoded_VP8(boolean use) {
		mUseHardwareDecoded_VP8.set(use);
		
	}

	@Override
	public void setUseHardwareDecoded_H264(boolean use) {
		mUseHardwareDecoded_H264.set(use);
		
	}

	/**
	 * False at start. Set by update from the manager's isIgnoreNetworkStates, or by the setter
	 * below.
	 */
	@Override
	public boolean isIgnoreNetworkStates() {
		return mIgnoreNetworkStates.get();
	}

	@Override
	public void setIgnoreNetworkStates(boolean isIgnore) {
		mIgnoreNetworkStates.set(isIgnore);
	}

	/**
	 * The log line prints the raw value before the null check, so a first call logs null. The
	 * check and the set are separate atomic steps, so two threads can both find null and both
	 * store ASK, which gives the same result. Example: after update stores null from the manager,
	 * this call stores AllowShowVideoTypes.ASK.toString() and returns it.
	 */
	@Override
	public String getPreferredCallType() {
		Log.i("PrefHolder", "GetCallType " + mAllowShowVideo.get());
		if(mAllowShowVideo.get() == null){
			setPreferredCallType(AllowShowVideoTypes.ASK.toString());
		}
		return mAllowShowVideo.get();
	}

	/**
	 * Accepts any string, including null, which the next getPreferredCallType turns into ASK.
	 */
	@Override
	public void setPreferredCallType(String type) {
		Log.i("PrefHolder", "SetCallType " + type);
		mAllowShowVideo.set(type);
	}
}
