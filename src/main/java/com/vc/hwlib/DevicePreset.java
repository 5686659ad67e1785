/*
 * Holds per-device tuning overrides (boolean flags, range-checked integers, H.264 and VP8 codec
 * states and colour formats, and a codec ignore list) as nullable fields, where null means no
 * override is set. Setters fill the fields from text or ints. Getters map a DevicePropertyType to
 * its field and fall back to the caller's default when that field is null. getColourFormat,
 * getDecodeToSurface and getVCodecState first turn a codec FOURCC into the matching H.264 or VP8
 * property, then read it through the generic getters. Every accessor has its own switch, so a new
 * property must be added to each switch it belongs in, including getPropertyByName, which
 * isVariableDefined and getFullPresets depend on.
 */
package com.vc.hwlib;

import com.vc.data.enums.DevicePropertyType;
import com.vc.hwlib.codec.CodecState;

import java.util.HashSet;
import java.util.Set;

public class DevicePreset {

	private static final String TAG = DevicePreset.class.getSimpleName();

	// Integer ranges
	private static final int HWENCSTEPS_MIN = 0;
	/**
	 * Bounds are inclusive: setInteger accepts 0 through 7 and throws for anything else.
	 */
	private static final int HWENCSTEPS_MAX = 7;
	/**
	 * Accepted echo offsets run from -1500 to 1500 inclusive.
	 */
	private static final int ECHO_OFFSET_MIN = -1500;
	private static final int ECHO_OFFSET_MAX = 1500;
	/**
	 * Only the upper bound is a constant; setInteger hard-codes the lower bound of 1, so the
	 * accepted values are 1 and 2.
	 */
	private static final int CAMERA_API_MAX = 2;

	// Boolean
	private Boolean checkBadEcho;
	/**
	 * Flags are boxed so that null can mean "not set". getBoolean then returns the caller's
	 * default, and isVariableDefined reports false.
	 */
	private Boolean ignoreProximity;
	private Boolean maxWindowGeometry;
	private Boolean forceAEC;
	private Boolean externalCamera;
	// Integers
	private Integer hwencSteps;
	private Integer cameraApiOverride;
	private Integer echoOffset;

	// Video codecs
	private Integer h264Enc;
	/**
	 * The enc/dec fields hold codec states that getVCodecState reads, with UNTESTED as the
	 * fallback. The format fields hold colour formats that getColourFormat reads.
	 */
	private Integer h264Dec;
	private Integer h264Encformat;
	private Integer h264Decformat;
	private Boolean h264DecSurface;
	private Integer VP8Enc;
	private Integer VP8Dec;
	private Integer VP8Encformat;
	private Integer VP8Decformat;
	private Boolean VP8DecSurface;

	// Set
	private Set<String> ignoreList;

	/**
	 * Returns the raw boxed field, or the set, for any property kind. A null result is how
	 * isVariableDefined detects that nothing is stored.
	 */
	private Object getPropertyByName(DevicePropertyType name) {
		switch (name) {
		case IGNORE_PROXIMITY:
			return ignoreProximity;
		case FORCE_AEC:
			return forceAEC;
		case MAX_WINDOW_GEOMETRY:
			return maxWindowGeometry;
		case CHECK_BAD_ECHO:
			return checkBadEcho;
		case EXTERNAL_CAMERA:
			return externalCamera;
		case HWENCSTEPS:
			return hwencSteps;
		case ECHO_OFFSET:
			return echoOffset;
		case CAMERA_API_OVERRIDE:
			return cameraApiOverride;
		case H264_ENC:
			return h264Enc;
		case H264_DEC:
			return h264Dec;
		case H264_ENC_FORMAT:
			return h264Encformat;
		case H264_DEC_FORMAT:
			return h264Decformat;
		case H264_DECSURFACE:
			return h264DecSurface;
		case VP8_ENC:
			return VP8Enc;
		case VP8_DEC:
			return VP8Dec;
		case VP8_ENC_FORMAT:
			return VP8Encformat;
		case VP8_DEC_FORMAT:
			return VP8Decformat;
		case VP8_DECSURFACE:
			return VP8DecSurface;
		case IGNORE_LIST:
			return ignoreList;
		default:
			throw new IllegalStateException("Not support property " + name.name());
		}
	}

	/**
	 * The match is a substring test, so any value containing "default" clears the flag in
	 * setBoolean.
	 */
	private static boolean isDefault(String value) {
		return value.contains("default");
	}

	/**
	 * Matching is by substring, and "true"/"on" is tested before "false"/"off". For example, "on"
	 * gives TRUE and "off" gives FALSE; any other text throws, and setBoolean catches that.
	 */
	private static Boolean convertStringToBoolean(String value) {
		if (value.contains("true") || value.contains("on")) {
			return Boolean.TRUE;
		} else if (value.contains("false") || value.contains("off")) {
			return Boolean.FALSE;
		} else {
			throw new IllegalStateException("Can't convert " + value + " to boolean value");
		}
	}

	/**
	 * Nulling a field makes later getters return the caller's default and makes isVariableDefined
	 * return false for that name.
	 */
	public void clearProperty(DevicePropertyType name) {
		switch (name) {
		case IGNORE_PROXIMITY:
			ignoreProximity = null;
			break;
		case FORCE_AEC:
			forceAEC = null;
			break;
		case MAX_WINDOW_GEOMETRY:
			maxWindowGeometry = null;
			break;
		case CHECK_BAD_ECHO:
			checkBadEcho = null;
			break;
		case EXTERNAL_CAMERA:
			externalCamera = null;
			break;
		case HWENCSTEPS:
			hwencSteps = null;
			break;
		case ECHO_OFFSET:
			echoOffset = null;
			break;
		case CAMERA_API_OVERRIDE:
			cameraApiOverride = null;
			break;
		case H264_ENC:
			h264Enc = null;
			break;
		case H264_DEC:
			h264Dec = null;
			break;
		case H264_ENC_FORMAT:
			h264Encformat = null;
			break;
		case H264_DEC_FORMAT:
			h264Decformat = null;
			break;
		case H264_DECSURFACE:
			h264DecSurface = null;
			break;
		case VP8_ENC:
			VP8Enc = null;
			break;
		case VP8_DEC:
			VP8Dec = null;
			break;
		case VP8_ENC_FORMAT:
			VP8Encformat = null;
			break;
		case VP8_DEC_FORMAT:
			VP8Decformat = null;
			break;
		case VP8_DECSURFACE:
			VP8DecSurface = null;
			break;
		case IGNORE_LIST:
			ignoreList = null;
			break;
		default:
			throw new IllegalStateException("Unknown property " + name.name());
		}
	}

	/**
	 * Treats an unset flag as false.
	 */
	public boolean getBoolean(DevicePropertyType name) throws IllegalStateException {
		return getBoolean(name, false);
	}

	/**
	 * Only the seven boolean properties are accepted; integer or list names throw rather than
	 * being coerced.
	 */
	public boolean getBoolean(DevicePropertyType name, boolean defaultValue) throws IllegalStateException {
		Boolean value;

		switch (name) {
		case IGNORE_PROXIMITY:
			value = ignoreProximity;
			break;
		case FORCE_AEC:
			value = forceAEC;
			break;
		case MAX_WINDOW_GEOMETRY:
			value = maxWindowGeometry;
			break;
		case CHECK_BAD_ECHO:
			value = checkBadEcho;
			break;
		case EXTERNAL_CAMERA:
			value = externalCamera;
			break;
		case H264_DECSURFACE:
			value = h264DecSurface;
			break;
		case VP8_DECSURFACE:
			value = VP8DecSurface;
			break;
		default:
			throw new IllegalStateException("Not support property " + name.name());
		}
		return (value != null) ? value : defaultValue;
	}

	/**
	 * An unknown FOURCC returns defColourFormat untouched. For a known codec, the encoder or
	 * decoder format field is chosen by forEncode. For example, VP8 with forEncode true and
	 * VP8Encformat null returns defColourFormat through getInteger's fallback.
	 */
	public final int getColourFormat(int format, boolean forEncode, int defColourFormat) {
		int colourFormat = defColourFormat;
		switch (format) {
		case CodecState.h264_FOURCC:
			colourFormat = getInteger(forEncode ? DevicePropertyType.H264_ENC_FORMAT
					: DevicePropertyType.H264_DEC_FORMAT, defColourFormat);
			break;
		case CodecState.VP8_FOURCC:
			colourFormat = getInteger(forEncode ? DevicePropertyType.VP8_ENC_FORMAT : DevicePropertyType.VP8_DEC_FORMAT,
					defColourFormat);
			break;
		}
		return colourFormat;
	}

	/**
	 * An unknown FOURCC returns false without reading any field. A known codec with no stored
	 * value also gives false, through getBoolean's default.
	 */
	public final boolean getDecodeToSurface(int format) {
		DevicePropertyType type;

		switch (format) {
		case CodecState.h264_FOURCC:
			type = DevicePropertyType.H264_DECSURFACE;
			break;
		case CodecState.VP8_FOURCC:
			type = DevicePropertyType.VP8_DECSURFACE;
			break;
		default:
			return false;
		}

		return getBoolean(type);
	}

	/**
	 * Builds one "name = value" line per property, with "not defined" for null fields, and adds
	 * plain header lines before the codec groups. The ignore list is not included.
	 */
	public String getFullPresets() {
		StringBuilder sb = new StringBuilder();

		// Boolean
		sb.append("ignoreProximity = ")
				.append((isVariableDefined(DevicePropertyType.IGNORE_PROXIMITY)) ? ignoreProximity.toString() : "not defined").append("\n");
		sb.append("maxWindowGeometry = ")
				.append((isVariableDefined(DevicePropertyType.MAX_WINDOW_GEOMETRY)) ? maxWindowGeometry : "not defined").append("\n");
		sb.append("forceAEC = ").append((isVariableDefined(DevicePropertyType.FORCE_AEC)) ? forceAEC : "not defined").append("\n");
		sb.append("checkBadEcho = ")
				.append((isVariableDefined(DevicePropertyType.CHECK_BAD_ECHO)) ? checkBadEcho : "not defined").append("\n");
		sb.append("externalCamera = ")
				.append((isVariableDefined(DevicePropertyType.EXTERNAL_CAMERA)) ? externalCamera : "not defined").append("\n");

		// Integers
		sb.append("hwencSteps = ")
				.append((isVariableDefined(DevicePropertyType.HWENCSTEPS)) ? hwencSteps : "not defined").append("\n");
		sb.append("echoOffset = ")
				.append((isVariableDefined(DevicePropertyType.ECHO_OFFSET)) ? echoOffset : "not defined").append("\n");
		sb.append("cameraApiOverride = ")
				.append((isVariableDefined(DevicePropertyType.CAMERA_API_OVERRIDE)) ? cameraApiOverride : "not defined")
				.append("\n");

		// Video codecs
		sb.append("videoCodecs ").append("\n");

		// H264
		sb.append("H264").append("\n");
		sb.append("enc = ").append((isVariableDefined(DevicePropertyType.H264_ENC)) ? h264Enc : "not defined").append("\n");
		sb.append("dec = ").append((isVariableDefined(DevicePropertyType.H264_DEC)) ? h264Dec : "not defined").append("\n");
		sb.append("enc_format = ").append((isVariableDefined(DevicePropertyType.H264_ENC_FORMAT)) ? 
				h264Encformat
				: "not defined").append("\n");
		sb.append("dec_format = ").append((isVariableDefined(DevicePropertyType.H264_DEC_FORMAT)) ? 
				h264Decformat
				: "not defined").append("\n");
		sb.append("decsurface = ")
				.append((isVariableDefined(DevicePropertyType.H264_DECSURFACE)) ? h264DecSurface : "not defined")
				.append("\n");

		// VP8
		sb.append("VP8").append("\n");
		sb.append("enc = ").append((isVariableDefined(DevicePropertyType.VP8_ENC)) ? VP8Enc : "not defined").append("\n");
		sb.append("dec = ").append((isVariableDefined(DevicePropertyType.VP8_DEC)) ? VP8Dec : "not defined").append("\n");
		sb.append("enc_format = ").append((isVariableDefined(DevicePropertyType.VP8_ENC_FORMAT)) ? 
				VP8Encformat
				: "not defined").append("\n");
		sb.append("dec_format = ").append((isVariableDefined(DevicePropertyType.VP8_DEC_FORMAT)) ? 
				VP8Decformat
				: "not defined").append("\n");
		sb.append("decsurface = ")
				.append((isVariableDefined(DevicePropertyType.VP8_DECSURFACE)) ? VP8DecSurface : "not defined")
				.append("\n");

		return sb.toString();
	}

	/**
	 * Treats an unset integer as 0.
	 */
	public int getInteger(DevicePropertyType name) throws IllegalStateException {
		return getInteger(name, 0);
	}

	/**
	 * Covers the three ranged integers plus the eight codec fields. Boolean and list names throw.
	 */
	public int getInteger(DevicePropertyType name, int defaultValue) throws IllegalStateException {
		Integer value;

		switch (name) {
		case HWENCSTEPS:
			value = hwencSteps;
			break;
		case ECHO_OFFSET:
			value = echoOffset;
			break;
		case CAMERA_API_OVERRIDE:
			value = cameraApiOverride;
			break;
		case H264_ENC_FORMAT:
			value = h264Encformat;
			break;
		case H264_DEC_FORMAT:
			value = h264Decformat;
			break;
		case H264_DEC:
			value = h264Dec;
			break;
		case H264_ENC:
			value = h264Enc;
			break;
		case VP8_ENC_FORMAT:
			value = VP8Encformat;
			break;
		case VP8_DEC_FORMAT:
			value = VP8Decformat;
			break;
		case VP8_DEC:
			value = VP8Dec;
			break;
		case VP8_ENC:
			value = VP8Enc;
			break;

		default:
			throw new IllegalStateException("Wrong property " + name.name());
		}

		return (value != null) ? value : defaultValue;
	}

	public String getString(DevicePropertyType name) throws IllegalStateException {
		switch (name) {

		default:
			throw new IllegalStateException("Wrong property " + name.name());
		}
	}

	/**
	 * UNTESTED is returned both for unknown formats and for known formats with no stored state.
	 */
	public final int getVCodecState(int format, boolean forEncode) {
		DevicePropertyType type;

		// Picks the encoder or decoder field by forEncode. For example, VP8 with forEncode false
		// reads VP8Dec.
		switch (format) {
		case CodecState.h264_FOURCC:
			type = forEncode ? DevicePropertyType.H264_ENC : DevicePropertyType.H264_DEC;
			break;
		case CodecState.VP8_FOURCC:
			type = forEncode ? DevicePropertyType.VP8_ENC : DevicePropertyType.VP8_DEC;
			break;

		default:
			return CodecState.UNTESTED;
		}
		return getInteger(type, CodecState.UNTESTED);
	}

	/**
	 * Works for every property kind because it goes through getPropertyByName.
	 */
	public boolean isVariableDefined(DevicePropertyType name) {
		return (getPropertyByName(name) != null);
	}

	/**
	 * Entries are stored lower-cased by setStringList and compared exactly, so codecname matches
	 * only when it is passed in lower case. With no list set, nothing counts as ignored.
	 */
	public final boolean isVideoCodecIgnored(String codecname) {
		return (ignoreList != null && ignoreList.contains(codecname));
	}

	/**
	 * A value containing "default" clears the flag; otherwise the value is parsed. If the text
	 * cannot be parsed or the name is not a boolean property, the exception is caught and the
	 * field keeps its previous value, with nothing reported to the caller.
	 */
	public void setBoolean(DevicePropertyType name, String v) {
		try {
			switch (name) {
			case IGNORE_PROXIMITY:
				if (isDefault(v)) {
					ignoreProximity = null;
				} else {
					ignoreProximity = convertStringToBoolean(v);
				}
				break;
			case FORCE_AEC:
				if (isDefault(v)) {
					forceAEC = null;
				} else {
					forceAEC = convertStringToBoolean(v);
				}
				break;
			case MAX_WINDOW_GEOMETRY:
				if (isDefault(v)) {
					maxWindowGeometry = null;
				} else {
					maxWindowGeometry = convertStringToBoolean(v);
				}
				break;
			case CHECK_BAD_ECHO:
				if (isDefault(v)) {
					checkBadEcho = null;
				} else {
					checkBadEcho = convertStringToBoolean(v);
				}
				break;
			case EXTERNAL_CAMERA:
				if (isDefault(v)) {
					externalCamera = null;
				} else {
					externalCamera = convertStringToBoolean(v);
				}
				break;
			case H264_DECSURFACE:
				if (isDefault(v)) {
					h264DecSurface = null;
				} else {
					h264DecSurface = convertStringToBoolean(v);
				}
				break;
			case VP8_DECSURFACE:
				if (isDefault(v)) {
					VP8DecSurface = null;
				} else {
					VP8DecSurface = convertStringToBoolean(v);
				}
				break;
			default:
				throw new IllegalStateException("Not support property " + name.name());
			}
		} catch (Exception e) {
		}
	}

	public void setInteger(DevicePropertyType name, int v) throws IllegalStateException {
		switch (name) {
		case HWENCSTEPS:
			// For example, v = 8 throws, and hwencSteps keeps whatever it held before; range
			// checks run before any assignment.
			if (v < HWENCSTEPS_MIN || v > HWENCSTEPS_MAX) {
				throw new IllegalStateException("Wrong value - " + v + " for property " + name.name());
			}
			hwencSteps = v;
			break;
		case ECHO_OFFSET:
			if (v < ECHO_OFFSET_MIN || v > ECHO_OFFSET_MAX) {
				throw new IllegalStateException("Wrong value - " + v + " for property " + name.name());
			}
			echoOffset = v;
			break;
		case CAMERA_API_OVERRIDE:
			// 0 and negative values are rejected here, as is 3 or more.
			if (v < 1 || v > CAMERA_API_MAX) {
				throw new IllegalStateException("Wrong value - " + v + " for property " + name.name());
			}
			cameraApiOverride = v;
			break;
		// Codec state and format values are stored without any range check.
		case H264_ENC_FORMAT:
			h264Encformat = v;
			break;
		case H264_DEC_FORMAT:
			h264Decformat = v;
			break;
		case H264_DEC:
			h264Dec = v;
			break;
		case H264_ENC:
			h264Enc = v;
			break;
		case VP8_ENC_FORMAT:
			VP8Encformat = v;
			break;
		case VP8_DEC_FORMAT:
			VP8Decformat = v;
			break;
		case VP8_DEC:
			VP8Dec = v;
			break;
		case VP8_ENC:
			VP8Enc = v;
			break;
		default:
			throw new IllegalStateException("Not support property " + name.name());
		}
	}

	public void setString(DevicePropertyType name, String v) throws IllegalStateException {
		switch (name) {

		default:
			throw new IllegalStateException("Not support property " + name.name());
		}
	}

	/**
	 * Every item is lower-cased before it is stored, which isVideoCodecIgnored relies on.
	 */
	public void setStringList(DevicePropertyType name, String[] list) throws IllegalStateException {
		switch (name) {
		case IGNORE_LIST:
			// A fresh set is created on each call, so an earlier list is replaced, not merged.
			ignoreList = new HashSet<String>();
			for (String item : list) {
				ignoreList.add(item.toLowerCase());
			}
			break;
		default:
			throw new IllegalStateException("Unknown list property " + name.name());
		}
	}
}
