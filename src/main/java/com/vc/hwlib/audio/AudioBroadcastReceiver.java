/*
 * Relays system audio broadcasts to one listener. An audio-becoming-noisy broadcast or a wired
 * headset plug event is turned into a HeadsetType, and a ringer mode change is passed on as the
 * ringer-mode integer. register stores the listener and registers this receiver on the application
 * context, using the filter from SystemActions.getAudioIntentFilter(). unregister undoes both. A
 * non-null m_listener is what marks the receiver as registered.
 */
package com.vc.hwlib.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.vc.app.App;
import com.vc.data.enums.HeadsetType;
import com.vc.intent.SystemActions;
import com.vc.utils.log.TraceHelper;

public class AudioBroadcastReceiver  extends BroadcastReceiver {
	//---------------------------------------------------------------------------------------------------------------
	// interface IAudioBroadcastListener
	//---------------------------------------------------------------------------------------------------------------
	public interface IAudioBroadcastListener {
		/**
		 * Called with NONE when output is about to leave headphones, or with the type derived from
		 * a plug event.
		 */
		void setWiredHeadset(HeadsetType type);
		/**
		 * Receives the raw AudioManager ringer-mode value from the broadcast.
		 */
		void setRingerMode(int mode);
	}

	//---------------------------------------------------------------------------------------------------------------
	// constants
	//---------------------------------------------------------------------------------------------------------------
	private static final String TAG = AudioBroadcastReceiver.class.getSimpleName();
	private static final boolean PRINT_LOG = false;

	//---------------------------------------------------------------------------------------------------------------
	// fields
	//---------------------------------------------------------------------------------------------------------------
	private IAudioBroadcastListener m_listener = null;
	
	//---------------------------------------------------------------------------------------------------------------
	// override onReceive
	//---------------------------------------------------------------------------------------------------------------
	@Override
	public void onReceive(Context ctx, Intent intent) {
		String action = intent.getAction();
		if (App.getConfig().isShowReceivedIntents) {
			TraceHelper.printTraceMethodName("action =  " + action);
		}

		// This broadcast arrives when output is about to move off headphones, so it is reported as
		// no headset, before any plug event.
		if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
			m_listener.setWiredHeadset(HeadsetType.NONE);
		} else if (action.equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
			// If the extra is absent, the mode falls back to RINGER_MODE_NORMAL.
			int ringMode = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_NORMAL);
			m_listener.setRingerMode(ringMode);
		} else if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
	        // For a plug broadcast, a non-zero "state" means plugged in and a non-zero
	        // "microphone" means the plug carries a mic.
	        int state = intent.getIntExtra("state", 0);
	        int mic = intent.getIntExtra("microphone", 0);
	        boolean hasHeadset = (state != 0);
	        boolean hasMic = (mic != 0);
	        // Trace: state=1 and mic=1 gives HEADSET; state=1 and mic=0 gives HEADPHONES; state=0
	        // gives NONE, whatever mic is.
	        HeadsetType type = hasHeadset ? hasMic ? HeadsetType.HEADSET : HeadsetType.HEADPHONES : HeadsetType.NONE;
			m_listener.setWiredHeadset(type);
			
		} else {
			// Any action other than the three handled above throws, so the intent filter and this
			// chain must list the same actions.
			throw new IllegalStateException("Unknown action: " + action);
		}
	}

	//---------------------------------------------------------------------------------------------------------------
	// method register
	//---------------------------------------------------------------------------------------------------------------
	public void register(IAudioBroadcastListener listener) {
		// Clearing the previous registration first means a second register call swaps the listener
		// instead of registering the receiver twice.
		unregister();
		m_listener = listener;
		Context ctx = App.getAppContext();
		ctx.registerReceiver(this, SystemActions.getAudioIntentFilter());
	}

	//---------------------------------------------------------------------------------------------------------------
	// method unregister
	//---------------------------------------------------------------------------------------------------------------
	public void unregister() {
		// Unregistering a receiver that is not registered throws on Android, so the listener
		// doubles as the registration flag.
		if (m_listener != null) {
			Context ctx = App.getAppContext();
			ctx.unregisterReceiver(this);
			m_listener = null;
		}
	}
}
