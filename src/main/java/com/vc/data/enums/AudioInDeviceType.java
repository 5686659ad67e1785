/*
 * Maps numeric input-device codes to constants and back, and pairs a few inputs with the output
 * device of the same kind. Every constructor registers its constant in a shared map, and find
 * reads that map, logging and returning NONEXISTENT for any code it does not hold.
 */
package com.vc.data.enums;

import android.annotation.SuppressLint;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public enum AudioInDeviceType {
	BLUETOOTH_HEADSET(7) {

		@Override
		public AudioOutDevice getOutputDevice() {
			return AudioOutDevice.BLUETOOTH_HEADSET;
		}
	},
	TYPE_BUILTIN_MIC(15),
	WIRED_HEADSET(3) {

		@Override
		public AudioOutDevice getOutputDevice() {
			return AudioOutDevice.WIRED_HEADSET;
		}
	},
	TYPE_USB_ACCESSORY(12),
	TYPE_USB_DEVICE(11),
	TYPE_USB_HEADSET(22) {

		@Override
		public AudioOutDevice getOutputDevice() {
			return AudioOutDevice.TYPE_USB_HEADSET;
		}
	},
	TYPE_HDMI_ARC(10) {

		@Override
		public AudioOutDevice getOutputDevice() {
			return AudioOutDevice.TYPE_HDMI;
		}
	},
	TYPE_IP(20),
	TYPE_BUS(21),
	TYPE_DOCK(13),
	TYPE_LINE_DIGITAL(6),
	TYPE_LINE_ANALOG(5),
	USB_CAM(101),//virtual one
	TYPE_FM_TUNER(16),
	TYPE_TV_TUNER(17),

	TYPE_UNKNOWN(0),

	NONEXISTENT(200);

	/**
	 * Enum constructors may not touch the enum's own static fields, so the map lives in this
	 * nested class, which is initialized by the first constructor call.
	 */
	private static class Holder{
		@SuppressLint("UseSparseArrays")
		static Map<Integer, AudioInDeviceType> valueMap = new HashMap<Integer, AudioInDeviceType>();
	}

	public static AudioInDeviceType find(int val){
		AudioInDeviceType type = Holder.valueMap.get(val);
		if (type == null){
			Log.e("AudioInDeviceType", "Unsupported type " + val);
			return NONEXISTENT;
		}
		return type;
	}

	private int value;

	AudioInDeviceType(int val){
		value = val;
		Holder.valueMap.put(val, this);
	}

	public int toInt(){
		return value;
	}	
	
	/**
	 * Default for constants without a paired output, such as TYPE_BUILTIN_MIC or USB_CAM.
	 */
	public AudioOutDevice getOutputDevice(){
		return AudioOutDevice.NONEXISTENT;
	}
};
