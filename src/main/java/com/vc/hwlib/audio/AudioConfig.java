/*
 * Reads the device's audio capabilities once, when the lazily built singleton is first used, and
 * exposes them through read-only getters. The output sample rate and frames per buffer come from
 * AudioManager properties; each stays -1 when the service or the property is missing, or its text
 * is not a number. Low-latency and pro audio support come from PackageManager feature checks.
 * Native audio is also flagged as broken for a fixed set of brand, manufacturer, model and API
 * level matches.
 */
package com.vc.hwlib.audio;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;

import com.vc.app.App;
import com.vc.utils.txt.FormatHelper;

public final class AudioConfig {

    final int m_propertyOutputSampleRate;
    final int m_propertyOutputFramesPerBuffer;
    final boolean m_propertyLowLatency;
	final boolean m_propertyProfessionalAudio;

    final boolean m_brokenNative;

    AudioConfig() {
		int outputSampleRate = -1;
		int framesPerBuffer = -1;
		boolean lowLatency = false;
		boolean professionalAudio = false;
		AudioManager myAudioMgr = (AudioManager) App.getAppContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		if(myAudioMgr!=null) {
			String str = myAudioMgr.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
			// parseIntSafe falls back to -1, the same value used when the property is missing.
			if(str!=null){outputSampleRate = FormatHelper.parseIntSafe(str, -1);}
			str = myAudioMgr.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
			if(str!=null){framesPerBuffer = FormatHelper.parseIntSafe(str, -1);}
		}
		PackageManager pm = App.getAppContext().getPackageManager();
		if (pm != null) {
			lowLatency = pm.hasSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY);
			// The pro audio feature is only queried from API level 23; on earlier levels it is
			// always reported false.
			if (Build.VERSION.SDK_INT >= 23) {
				professionalAudio = pm.hasSystemFeature(PackageManager.FEATURE_AUDIO_PRO);
			}
		}

        m_propertyOutputSampleRate = outputSampleRate;
        m_propertyOutputFramesPerBuffer = framesPerBuffer;
        m_propertyLowLatency = lowLatency;
        m_propertyProfessionalAudio = professionalAudio;
	// Each check compares exact Build strings, case-sensitive, combined with an API level bound.
	final boolean haveBrokenNativeAudio = ( isYusu() || isMicromax() || isKyleopen() || isHTCOneXL() );
	m_brokenNative = haveBrokenNativeAudio;
    }

    public static AudioConfig getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }

    private static boolean isHTCOneXL() {
        return android.os.Build.MANUFACTURER.equals("HTC") &&
                android.os.Build.MODEL.equals("HTC One XL") &&
                android.os.Build.VERSION.SDK_INT >= 14;
    }

	private static boolean isKyleopen() {
		return android.os.Build.MANUFACTURER.equals("samsung") &&
				android.os.Build.MODEL.equals("GT-S7562") &&
				android.os.Build.VERSION.SDK_INT >= 14;
	}

    private static boolean isMicromax() {
        return Build.VERSION.SDK_INT <= 10 &&
                android.os.Build.MODEL.equals("Micromax A72");
    }

    private static boolean isYusu() {
        return Build.BRAND.equals("yusu") &&
                Build.VERSION.SDK_INT <= 10;
    }

	public boolean getSystemLowLatency() {
		return m_propertyLowLatency;
	}

	public int getSystemOutputFramesPerBuffer() {
		return m_propertyOutputFramesPerBuffer;
	}

	public int getSystemOutputSampleRate() {
		return m_propertyOutputSampleRate;
	}

	public boolean getSystemProfessionalAudio(){
		return m_propertyProfessionalAudio;
	}

	public boolean isNativeAudioBroken() {
		return m_brokenNative;
	}

	/**
	 * Holder class: the instance is built only when getInstance first touches this class, and JVM
	 * class initialisation makes that happen exactly once across threads.
	 */
	private static class SingletonHolder {
		public static final AudioConfig HOLDER_INSTANCE = new AudioConfig();
	}
}
