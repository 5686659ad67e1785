/*
 * Builds a DevicePreset for the running device from the bundled devices.json asset. fillPresetData
 * reads the asset and uses the build's manufacturer, board and model as a lookup path. It hands
 * the root object to parseLevel, which walks down one path element per level, pulls in listed
 * parents, and falls back to "*" objects when a level has no match. Each object reached goes to
 * setPreset, which passes every key to setPresetByName; h264 and vp8 sub-objects recurse through
 * it with a codec name so their keys map to codec-specific properties. The root and a text log sit
 * in static fields that each fillPresetData call resets.
 */
package com.vc.model;

import android.content.Context;
import android.os.Build;

import com.vc.app.App;
import com.vc.data.enums.DevicePropertyType;
import com.vc.hwlib.DevicePreset;
import com.vc.utils.txt.FormatHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonDeviceDataParser {
    private static final String TAG = App.class.getSimpleName();

    /**
     * Root of the parsed file, kept so that parent paths containing "/" can be resolved from the
     * top. It is null until parsing succeeds.
     */
    private static JSONObject mainJsonObj;
    /**
     * Lookup path in manufacturer, board, model order. parseLevel takes a parameter with the same
     * name, which hides this field inside it.
     */
    private static String[] deviceInfo;
    private static String manufacturer = "";
    private static String hwPlatform = "";
    private static String model = "";
    /**
     * Collects comment text and parent notes during one parse. It is reset at the start of
     * fillPresetData and is only appended to in this class.
     */
    private static String parseJobInfo = "";

    // json properties
    private static final String PARENTS_JSON_OBJECT = "parents";
    /**
     * A value here is logged only when it is itself an object holding this same key. setPreset
     * skips this key.
     */
    private static final String JSON_OBJECT_COMMENT = "__comment";
    /**
     * Marks a level that takes its parent's "*" object when the path has no match at that level.
     * setPreset skips it as a key.
     */
    private static final String DEFAULT_PRESENT_JSON_OBJECT = "default-preset";

    // preset property keys
    private static final String PRESET_IGNORE_PROXIMITY_ = "ignore-proxmity";
    private static final String PRESET_FORCE_AEC_JSON = "force-aec";
    private static final String PRESET_MAX_WINDOW_GEOMETRY_JSON = "max-window-geometry";
    private static final String PRESET_EXTERNAL_CAMERA_JSON = "external-camera";
    private static final String PRESET_DEC = "dec";
    private static final String PRESET_DECSURFACE = "decsurface";
    private static final String PRESET_ENC = "enc";
    private static final String PRESET_HWENCSTEPS = "hwencsteps";
    private static final String PRESET_CHECK_BAD_ECHO_JSON = "check-bad-echo";
    private static final String PRESET_ECHO_OFFSET = "echo-offset";
    private static final String PRESET_ENC_FORMAT = "encformat";
    private static final String PRESET_DEC_FORMAT = "decformat";
    private static final String PRESET_CAMERA_API_OVERRIDE_JSON = "cameraApiOverride";
    /**
     * parseCodecState maps these words to 3, 1 and 2. Any other word counts as "default" outside
     * debug builds.
     */
    private static final String VCODEC_STATE_WHITE = "white";
    private static final String VCODEC_STATE_BLACK = "black";
    private static final String VCODEC_STATE_DEFAULT = "default";

    // preset name defines
    private static final String DEFAULT_PRESENT_JSON_OBJECT_ASTERISK = "*";

    // json device parambeters
    private static final String IGNORELIST_JSON_ARRAY = "ignorelist";

    // codec names
    private static final String H264_VIDEOCODEC_JSON_OBJECT = "h264";
    /**
     * Names of the codec sub-objects. setPresetByName recurses into them with the name, and only
     * keys under them reach codec-specific properties.
     */
    private static final String VP8_VIDEOCODEC_JSON_OBJECT = "vp8";

    // default parameter value
    private static final String DEFAULT_VALUE = "default";

    // helper data
    private static final String UNKNOWN_PRESET = "unknown preset ";

    /**
     * If the asset cannot be opened or its text is not a JSON object, the preset is returned as
     * constructed. Open, read and parse errors are only printed.
     */
    public static DevicePreset fillPresetData(Context context) {
        DevicePreset ret = new DevicePreset();
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open("devices.json");
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The static state is cleared before the stream is checked, so an early return on a
        // missing asset does not leave the previous run's root behind.
        mainJsonObj = null;
        parseJobInfo = "";

        manufacturer = Build.MANUFACTURER;
        model = Build.MODEL;
        hwPlatform = Build.BOARD;
        // parseLevel uses one element per level, so the file must nest manufacturer, then board,
        // then model. For example, {"acme":{"x1":{"m7":{...}}}} matches manufacturer acme, board
        // x1 and model m7.
        deviceInfo = new String[] { manufacturer, hwPlatform, model };

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        if (inputStream == null) {
            return ret;
        }

        int nRead = 0;
        byte[] data = new byte[1024];

        try {
            // Copies the stream in 1 KB chunks until read returns -1. A read error keeps the bytes
            // already copied.
            while ((nRead = inputStream.read(data)) != -1) {
                byteArrayOutputStream.write(data, 0, nRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Decodes the bytes with the platform default charset.
        String jsonStr = byteArrayOutputStream.toString();

        try {
            mainJsonObj = new JSONObject(jsonStr);
            parseLevel(ret, null, mainJsonObj, deviceInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Matches keys case-insensitively, so path element "ACME" finds key "acme", and the first
     * matching key wins. Returns null when nothing matches. If the matching value is not an
     * object, getJSONObject throws; parseLevel prints the error and falls through to its "*"
     * fallbacks.
     */
    private static JSONObject findNextLevelForDevice(JSONObject jsonObject, String searchValue) throws JSONException {
        Iterator keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            if (searchValue.equalsIgnoreCase(key)) {
                return jsonObject.getJSONObject(key);
            }
        }
        return null;
    }

    /**
     * Applies each entry of the "parents" array to the same preset. For an entry containing "/",
     * the first "/" is removed and the rest is split on "/", so "/acme/x1" becomes ["acme","x1"]
     * and is walked from the root. Any other entry is passed as a one-element path from the
     * current object. Returns false when the array is missing or empty; parseLevel ignores the
     * result.
     */
    private static boolean getParentProperty(DevicePreset preset, JSONObject currentDeviceJsonObject) {
        JSONArray parrentsJSONArrays = null;
        try {
            parrentsJSONArrays = currentDeviceJsonObject.getJSONArray(PARENTS_JSON_OBJECT);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (parrentsJSONArrays == null || parrentsJSONArrays.length() <= 0) {
            parseJobInfo += "parent is empty" + "\n";
            return false;
        }

        for (int iteratorPosition = 0; iteratorPosition < parrentsJSONArrays.length(); iteratorPosition++) {
            String parentValue = null;
            try {
                parentValue = parrentsJSONArrays.getString(iteratorPosition);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String[] parentForParse;
            if (parentValue != null && parentValue.contains("/")) {
                parentValue = parentValue.replaceFirst("/", "");
                parentForParse = parentValue.split("/");
                // Passing null as the parent means a "default-preset" marker met along this path
                // gets no fallback. Only a "*" key on the level itself applies.
                parseLevel(preset, null, mainJsonObj, parentForParse);
            } else {
                parentForParse = new String[] { parentValue };
                parseLevel(preset, null, currentDeviceJsonObject, parentForParse);
            }
        }
        return true;
    }

    /**
     * Matches white, black and default case-insensitively. Other words throw in debug builds, but
     * setPresetByName's catch swallows that, so the property stays unset; in other builds they
     * yield 2.
     */
    private static final int parseCodecState(final String value)  {
        if (value.equalsIgnoreCase(VCODEC_STATE_WHITE)) {
            return 3;
        }

        if (value.equalsIgnoreCase(VCODEC_STATE_BLACK)) {
            return 1;
        }

        if (!value.equalsIgnoreCase(VCODEC_STATE_DEFAULT) && App.getConfig().isDebug) {
            throw new IllegalStateException("Unknown codec state: " + value);
        }
        return 2;
    }

    /**
     * Handles one level of the tree: it logs a comment, applies parents, then descends by
     * deviceInfo[0] or applies the current object once the path is empty. parent is the object one
     * level up. It is null at the root and on parent lookups.
     */
    private static void parseLevel(DevicePreset preset, JSONObject parent, JSONObject currentDeviceJsonObject, String[] deviceInfo) {
        boolean commentObject = currentDeviceJsonObject.has(JSON_OBJECT_COMMENT);
        boolean parentsObject = currentDeviceJsonObject.has(PARENTS_JSON_OBJECT);
        boolean defaultPresetAsteriskObject = currentDeviceJsonObject.has(DEFAULT_PRESENT_JSON_OBJECT_ASTERISK);
        boolean defaultPreset = currentDeviceJsonObject.has(DEFAULT_PRESENT_JSON_OBJECT);

        if (commentObject) {
            JSONObject commentJSONObject = null;
            try {
                commentJSONObject = currentDeviceJsonObject.getJSONObject(JSON_OBJECT_COMMENT);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (commentJSONObject != null) {
                    // Only the nested form {"__comment":{"__comment":text}} is logged. A plain
                    // string value makes getJSONObject throw, and that error is printed and
                    // skipped.
                    parseJobInfo += commentJSONObject.get(JSON_OBJECT_COMMENT) + "\n";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Parents are applied before this level's own keys and before deeper levels. As a result,
        // values the device's own entries set are written after the inherited ones.
        if (parentsObject) {
            getParentProperty(preset, currentDeviceJsonObject);
        }


        JSONObject nextLevelJsonObject = null;
        int countOfDeviceInfoForParse = deviceInfo.length;
        boolean doesNextLevelJsonObjectExist = false;
        // A non-empty path means the device is not fully matched yet. An empty path means this
        // object is the device's entry, so its keys are applied now, and a "*" key on it is still
        // applied below.
        if (countOfDeviceInfoForParse > 0) {
            String nextLevelNodeName = deviceInfo[0];
            try {
                nextLevelJsonObject = findNextLevelForDevice(currentDeviceJsonObject, nextLevelNodeName);
                if (nextLevelJsonObject != null) {
                    doesNextLevelJsonObjectExist = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            setPreset(preset, currentDeviceJsonObject);
        }

        // Fallback order is: a matching child first, then this level's "*" object. Otherwise, if
        // this level carries "default-preset" and has a parent, the parent's "*" object is used.
        if (doesNextLevelJsonObjectExist) {
            parseLevel(preset, currentDeviceJsonObject, nextLevelJsonObject, Arrays.copyOfRange(deviceInfo, 1, deviceInfo.length));
        } else if (defaultPresetAsteriskObject) {
            JSONObject nextLevelDeviceJSONObject;
            try {
                nextLevelDeviceJSONObject = currentDeviceJsonObject.getJSONObject(DEFAULT_PRESENT_JSON_OBJECT_ASTERISK);
                boolean nextLevelDefaultPresetAsteriskObject;
                // Follows nested "*" objects to the innermost one. For example,
                // {"*":{"*":{"enc":"black"}}} ends at the object holding "enc", and only that
                // innermost object is passed to setPreset.
                do {
                    nextLevelDefaultPresetAsteriskObject = nextLevelDeviceJSONObject.has(DEFAULT_PRESENT_JSON_OBJECT_ASTERISK);
                    if (nextLevelDefaultPresetAsteriskObject) {
                        nextLevelDeviceJSONObject = nextLevelDeviceJSONObject.getJSONObject(DEFAULT_PRESENT_JSON_OBJECT_ASTERISK);
                    }
                } while (nextLevelDefaultPresetAsteriskObject);

                setPreset(preset, nextLevelDeviceJSONObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (!defaultPresetAsteriskObject && defaultPreset && parent != null) {
            JSONObject nextLevelDeviceJSONObject;
            try {
                // If the parent has no "*" object, getJSONObject throws; the error is printed and
                // nothing is applied.
                nextLevelDeviceJSONObject = parent.getJSONObject(DEFAULT_PRESENT_JSON_OBJECT_ASTERISK);
                boolean nextLevelDefaultPresetAsteriskObject;
                do {
                    nextLevelDefaultPresetAsteriskObject = nextLevelDeviceJSONObject.has(DEFAULT_PRESENT_JSON_OBJECT_ASTERISK);
                    if (nextLevelDefaultPresetAsteriskObject) {
                        nextLevelDeviceJSONObject = nextLevelDeviceJSONObject.getJSONObject(DEFAULT_PRESENT_JSON_OBJECT_ASTERISK);
                    }
                } while (nextLevelDefaultPresetAsteriskObject);

                setPreset(preset, nextLevelDeviceJSONObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * codecName is empty here, so codec-specific keys such as enc, dec, decsurface or encformat do
     * nothing at this level. Keys that match no case, including child path names and "*", are
     * ignored as well.
     */
    private static void setPreset(DevicePreset preset, JSONObject deviceInfo) {
        Iterator deviceInfoKeys = deviceInfo.keys();
        while (deviceInfoKeys.hasNext()) {
            String key = (String) deviceInfoKeys.next();
            switch (key) {
                case PARENTS_JSON_OBJECT:
                case DEFAULT_PRESENT_JSON_OBJECT:
                case JSON_OBJECT_COMMENT:
                    break;
                default:
                    setPresetByName(preset, key, deviceInfo, "");
            }
        }
    }

    /**
     * Sets one property from the value stored under key, and codecName picks the H264 or VP8
     * variant. Any exception, such as a value of the wrong JSON type, is caught at the end. A bad
     * key therefore skips only itself, and setPreset goes on with the rest.
     */
    private static void setPresetByName(DevicePreset preset, String key, final JSONObject currentDeviceJsonObject, final String codecName) {
        try {
            switch (key) {
                case PRESET_IGNORE_PROXIMITY_:
                    // Boolean properties receive the value as the string returned by getString,
                    // not as a parsed boolean.
                    preset.setBoolean
                            (DevicePropertyType.IGNORE_PROXIMITY, currentDeviceJsonObject.getString(PRESET_IGNORE_PROXIMITY_));
                    break;
                case PRESET_FORCE_AEC_JSON:
                    preset.setBoolean
                            (DevicePropertyType.FORCE_AEC, currentDeviceJsonObject.getString(PRESET_FORCE_AEC_JSON));
                    break;
                case PRESET_MAX_WINDOW_GEOMETRY_JSON:
                    preset.setBoolean
                            (DevicePropertyType.MAX_WINDOW_GEOMETRY, currentDeviceJsonObject.getString(PRESET_MAX_WINDOW_GEOMETRY_JSON));
                    break;
                case PRESET_CHECK_BAD_ECHO_JSON:
                    preset.setBoolean
                            (DevicePropertyType.CHECK_BAD_ECHO, currentDeviceJsonObject.getString(PRESET_CHECK_BAD_ECHO_JSON));
                    break;
                case PRESET_EXTERNAL_CAMERA_JSON:
                    preset.setBoolean
                            (DevicePropertyType.EXTERNAL_CAMERA, currentDeviceJsonObject.getString(PRESET_EXTERNAL_CAMERA_JSON));
                    break;
                case PRESET_DECSURFACE:
                    // Codec-specific keys pick their property from codecName. With an empty or
                    // unknown name, the break leaves the switch without setting anything.
                    DevicePropertyType type = null;
                    if (codecName.equalsIgnoreCase(H264_VIDEOCODEC_JSON_OBJECT)) {
                        type = DevicePropertyType.H264_DECSURFACE;
                    } else if (codecName.equalsIgnoreCase(VP8_VIDEOCODEC_JSON_OBJECT)) {
                        type = DevicePropertyType.VP8_DECSURFACE;
                    } else {
                        break;
                    }
                    preset.setBoolean
                            (type, currentDeviceJsonObject.getString(PRESET_DECSURFACE));
                    break;
                case PRESET_ENC:
                    if (codecName.equalsIgnoreCase(H264_VIDEOCODEC_JSON_OBJECT)) {
                        String rawValue = currentDeviceJsonObject.getString(PRESET_ENC);
                        int codecState = parseCodecState(rawValue);
                        preset.setInteger(DevicePropertyType.H264_ENC, codecState);
                    } else if (codecName.equalsIgnoreCase(VP8_VIDEOCODEC_JSON_OBJECT)) {
                        String rawValue = currentDeviceJsonObject.getString(PRESET_ENC);
                        int codecState = parseCodecState(rawValue);
                        preset.setInteger(DevicePropertyType.VP8_ENC, codecState);
                    }
                    break;
                case PRESET_DEC:
                    if (codecName.equalsIgnoreCase(H264_VIDEOCODEC_JSON_OBJECT)) {
                        String rawValue = currentDeviceJsonObject.getString(PRESET_DEC);
                        int codecState = parseCodecState(rawValue);
                        preset.setInteger(DevicePropertyType.H264_DEC, codecState);
                    } else if (codecName.equalsIgnoreCase(VP8_VIDEOCODEC_JSON_OBJECT)) {
                        String rawValue = currentDeviceJsonObject.getString(PRESET_DEC);
                        int codecState = parseCodecState(rawValue);
                        preset.setInteger(DevicePropertyType.VP8_DEC, codecState);
                    }
                    break;
                case PRESET_HWENCSTEPS:
                    // getInt throws for values that are not numeric, and the catch below drops the
                    // key.
                    preset.setInteger(DevicePropertyType.HWENCSTEPS, currentDeviceJsonObject.getInt(PRESET_HWENCSTEPS));
                    break;
                case PRESET_ECHO_OFFSET:
                    preset.setInteger(DevicePropertyType.ECHO_OFFSET, currentDeviceJsonObject.getInt(PRESET_ECHO_OFFSET));
                    break;
                case PRESET_CAMERA_API_OVERRIDE_JSON:
                    preset.setInteger(DevicePropertyType.CAMERA_API_OVERRIDE, currentDeviceJsonObject.getInt(PRESET_CAMERA_API_OVERRIDE_JSON));
                    break;
                case PRESET_ENC_FORMAT:
                    DevicePropertyType encFormatProp = null;
                    if (codecName.equalsIgnoreCase(H264_VIDEOCODEC_JSON_OBJECT)) {
                        encFormatProp = DevicePropertyType.H264_ENC_FORMAT;
                    } else if (codecName.equalsIgnoreCase(VP8_VIDEOCODEC_JSON_OBJECT)) {
                        encFormatProp = DevicePropertyType.VP8_ENC_FORMAT;
                    } else {
                        break;
                    }

                    String encFormatValue = currentDeviceJsonObject.getString(PRESET_ENC_FORMAT);
                    setVEncoderFormat(preset, encFormatProp, encFormatValue);

                    break;
                case PRESET_DEC_FORMAT:
                    DevicePropertyType decFormatProp = null;
                    if (codecName.equalsIgnoreCase(H264_VIDEOCODEC_JSON_OBJECT)) {
                        decFormatProp = DevicePropertyType.H264_DEC_FORMAT;
                    } else if (codecName.equalsIgnoreCase(VP8_VIDEOCODEC_JSON_OBJECT)) {
                        decFormatProp = DevicePropertyType.VP8_DEC_FORMAT;
                    } else {
                        break;
                    }

                    String decFormatValue = currentDeviceJsonObject.getString(PRESET_DEC_FORMAT);
                    setVEncoderFormat(preset, decFormatProp, decFormatValue);
                    break;
                // Recurses with the codec name, so enc or decformat inside {"h264":{...}} map to
                // the H264 properties. Keys that are not codec-specific, such as force-aec, are
                // also applied here because the whole switch is reused.
                case H264_VIDEOCODEC_JSON_OBJECT:
                    JSONObject h264VideoCodecJSONObject = currentDeviceJsonObject.getJSONObject(H264_VIDEOCODEC_JSON_OBJECT);
                    Iterator h264VideoCodecJSONObjectIT = h264VideoCodecJSONObject.keys();

                    while (h264VideoCodecJSONObjectIT.hasNext()) {
                        String h264VideoCodecPresetName = (String) h264VideoCodecJSONObjectIT.next();
                        setPresetByName(preset, h264VideoCodecPresetName, h264VideoCodecJSONObject, H264_VIDEOCODEC_JSON_OBJECT);
                    }
                    h264VideoCodecJSONObjectIT.remove();
                    break;
                case VP8_VIDEOCODEC_JSON_OBJECT:
                    JSONObject vp8VideoCodecJSONObject = currentDeviceJsonObject.getJSONObject(VP8_VIDEOCODEC_JSON_OBJECT);
                    Iterator vp8VideoCodecJSONObjectIT = vp8VideoCodecJSONObject.keys();
                    while (vp8VideoCodecJSONObjectIT.hasNext()) {
                        String vp8VideoCodecPresetName = (String) vp8VideoCodecJSONObjectIT.next();
                        setPresetByName(preset, vp8VideoCodecPresetName, vp8VideoCodecJSONObject, VP8_VIDEOCODEC_JSON_OBJECT);
                    }
                    vp8VideoCodecJSONObjectIT.remove();
                    break;
                case IGNORELIST_JSON_ARRAY:
                    JSONArray ignoreListJSONArray = currentDeviceJsonObject.getJSONArray(IGNORELIST_JSON_ARRAY);
                    String[] ignoreListStringArray = null;
                    // An empty array passes null to setStringList, not a zero-length array.
                    if (ignoreListJSONArray.length() != 0) {
                        ignoreListStringArray = new String[ignoreListJSONArray.length()];
                        for (int i = 0; i < ignoreListJSONArray.length(); i++) {
                            ignoreListStringArray[i] = ignoreListJSONArray.getString(i);
                        }
                    }
                    preset.setStringList(DevicePropertyType.IGNORE_LIST, ignoreListStringArray);
                    break;
            }
        } catch (Exception ex) {
            // incorrect preset parameters are ignored
        }
    }


    /**
     * Clears the property for null or "default", and otherwise stores the parsed number. The
     * second parse uses a different fallback: when it returns -2 the text did not parse, while a
     * literal "-1" returns -1 both times and is stored as -1. Unparseable text throws in debug
     * builds, which setPresetByName catches so nothing is stored; otherwise it stores 0.
     */
    private static final void setVEncoderFormat(DevicePreset preset, DevicePropertyType key, String value) {
        if ((value != null) && (value.equalsIgnoreCase(DEFAULT_VALUE) == false)) {
            int format = FormatHelper.parseIntSafe(value, -1);
            boolean unknown = (format == -1);
            if (unknown) {
                boolean notDefaultFormat = (FormatHelper.parseIntSafe(value, -2) == -2);
                if (notDefaultFormat) {
                    boolean isStable = App.getConfig().isDebug;
                    if (isStable) {
                        throw new IllegalStateException("Wrong encoder format: " + value + " prop " + key);
                    }
                    format = 0;
                }
            }
            preset.setInteger(key, format);
        } else {
            preset.clearProperty(key);
        }
    }
}
