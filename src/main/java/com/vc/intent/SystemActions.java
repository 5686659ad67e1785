/*
 * Builds a new IntentFilter on every call for three run-time receivers, so no two registrations
 * ever share a filter object. The methods keep no state and may be called in any order. An
 * IntentFilter matches any one of its actions, so each receiver must branch on the intent's
 * action.
 */
package com.vc.intent;

import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

/**
 * Filters of the Android system actions that the run-time registered receivers handle. Each
 * filter holds exactly the actions its receiver checks.
 */
public class SystemActions {

	/**
	 * Actions of RunTimeReceiver: connectivity, unlock, battery, media button, USB devices and
	 * volume.
	 */
	public static IntentFilter getIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering with this filter also
		// delivers the current battery state at once.
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction(Intent.ACTION_MEDIA_BUTTON);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		// The volume action is added as a literal string because AudioManager does not expose it
		// as a public constant; receivers must compare against the same string.
		filter.addAction("android.media.VOLUME_CHANGED_ACTION");
		return filter;
	}

	/**
	 * The three actions of AudioBroadcastReceiver; it throws on any other.
	 */
	public static IntentFilter getAudioIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		return filter;
	}

	/**
	 * Actions of the Wi-Fi signal receiver in NetworkStateHandler: signal strength, doze and
	 * power save.
	 */
	public static IntentFilter getWiFiIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
		// A filter action that the platform never broadcasts is simply never matched, so adding
		// these power actions does not fail on devices that lack them.
		filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
		filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
		return filter;
	}

}
