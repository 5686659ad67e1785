/*
 * Does for output devices what the input-device enum does for inputs. Constants register their
 * codes in a shared map, and find turns a code back into a constant. Some constants override
 * getInputDevice to name their paired input, for example TYPE_HDMI to TYPE_HDMI_ARC.
 */
package com.vc.data.enums;

import android.annotation.SuppressLint;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public enum AudioOutDevice {
	QUIET_SPEAKER(1),
	SPEAKERPHONE(2),
	BLUETOOTH_HEADPHONES(8),
	BLUETOOTH_HEADSET(7) {

		@Override
		public AudioInDeviceType getInputDevice(){
			return AudioInDeviceType.BLUETOOTH_HEADSET;
		}
	},
	WIRED_HEADPHONES(4),
	WIRED_HEADSET(3) {

		@Override
		public AudioInDeviceType getInputDevice(){
			return AudioInDeviceType.WIRED_HEADSET;
		}
	},
	MIRACAST(100),
	TYPE_USB_ACCESSORY(12),
	TYPE_USB_DEVICE(11),
	TYPE_TELEPHONY(18),
	TYPE_AUX_LINE(19),
	TYPE_HDMI(9) {

		@Override
		public AudioInDeviceType getInputDevice(){
			return AudioInDeviceType.TYPE_HDMI_ARC;
		}
	},
	TYPE_IP(20),
	TYPE_FM(14),
	TYPE_BUS(21),
	TYPE_DOCK(13),
	TYPE_LINE_DIGITAL(6),
	TYPE_LINE_ANALOG(5),
	USB_CAM(101),//virtual one
	TYPE_USB_HEADSET(22)  {

		@Override
		public AudioInDeviceType getInputDevice(){
			return AudioInDeviceType.TYPE_USB_HEADSET;
		}
	},
	TYPE_UNKNOWN(0),
	NONEXISTENT(200);

	private static class Holder{
		@SuppressLint("UseSparseArrays")
		static Map<Integer, AudioOutDevice> valueMap = new HashMap<Integer, AudioOutDevice>();
	}

	public static AudioOutDevice find(int val){
		AudioOutDevice type = Holder.valueMap.get(val);
		if (type == null){
			Log.e("AudioOutDevice", "Unsupported type " + val);
			return NONEXISTENT;
		}
		return type;
	}

	/**
	 * Negative codes become TYPE_UNKNOWN without logging. Any other code goes through find, so 999
	 * logs an error and returns NONEXISTENT.
	 */
	public static AudioOutDevice getType(int type) {
		return (type < 0) ? TYPE_UNKNOWN : find(type);
	}

	private int value;

	AudioOutDevice(int val){
		value = val;
		// Codes must stay distinct, or a later constant would replace an earlier one in the map.
		Holder.valueMap.put(val, this);
	}

	public int toInt(){
		return value;
	}	
	
	/**
	 * Default for constants without a paired input, such as BLUETOOTH_HEADPHONES or SPEAKERPHONE.
	 */
	public AudioInDeviceType getInputDevice(){
		return AudioInDeviceType.NONEXISTENT;
	}
};
