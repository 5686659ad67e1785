/*
 * Discovers the device's VP8 and H.264 codecs through MediaCodecList, filters them by device
 * preset, colour format and profile, and records each survivor in parallel encoder and decoder
 * lists. inquiryInstalledCodecList drives the work: it clears the lists, runs selectCodec, turns
 * the lists into VCodecDescriptor objects (encoders first, then decoders) and hands them to the
 * native layer through SetMediaCodecs, whose result becomes encoderIndex. It then syncs the
 * hardware encode and decode flags between preferences and CodecState. The getters only read the
 * lists and indices left by the last inquiry, so it must run before they return data.
 */
package com.vc.security;

import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import com.vc.app.App;
import com.vc.data.enums.DevicePropertyType;
import com.vc.data.preference.PreferencesManager;
import com.vc.hwlib.DevicePreset;
import com.vc.hwlib.codec.CodecState;
import com.vc.interfaces.ICodecHelper;
import com.vc.jnilib.data.VCodecDescriptor;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Codec helper whose state lives in the instance lists below, so every lookup reflects the most
 * recent inquiryInstalledCodecList call.
 */
@TargetApi(value = 19)
public class CodecManager implements ICodecHelper {

    public static final String TAG = "CodecManager";
    private static final boolean PRINT_LOG = false;
    /**
     * MIME tags matched case-insensitively against each reported type in selectCodec and turned
     * into integer codes by fourccByTag.
     */
    public static final String CODEC_TAG_VP8 = "video/x-vnd.on2.vp8";
    public static final String CODEC_TAG_MP4 = "video/avc";
    /**
     * Any codec whose lower-cased name contains this substring is skipped during discovery.
     */
    private static final String SECURE_SUBSTR = ".secure";
    //Encoders
    private int encoderIndex = -1;
    /**
     * The six encoder lists are parallel: entry i of each describes the same codec and MIME pair,
     * so a codec supporting both tags appears twice. encoderIndex points into them.
     */
    private ArrayList<MediaCodecInfo> encoderList = new ArrayList<>();
    private ArrayList<String> encoderNameList = new ArrayList<>();
    private ArrayList<String> encoderTagList = new ArrayList<>();
    private ArrayList<Integer> encoderProfileList = new ArrayList<>();
    private ArrayList<Integer> encoderLevelList = new ArrayList<>();
    private ArrayList<Integer> encoderColorList = new ArrayList<>();
    //Decoders
    private int decoderIndex = -1;
    /**
     * Decoder lists follow the same parallel-index rule and are filled by the same branches of
     * selectCodec.
     */
    private ArrayList<MediaCodecInfo> decoderList = new ArrayList<>();
    private ArrayList<String> decoderNameList = new ArrayList<>();
    private ArrayList<String> decoderTagList = new ArrayList<>();
    private ArrayList<Integer> decoderProfileList = new ArrayList<>();  //Currently not needed
    private ArrayList<Integer> decoderLevelList = new ArrayList<>();    //Currently not needed
    private ArrayList<Integer> decoderColorList = new ArrayList<>();
    //Common data
    private ArrayList<String> supportedMimeList = new ArrayList<>();

    /**
     * This order fixes the order in which selectCodec compares each reported type; a type can
     * match at most one entry.
     */
    public CodecManager() {
        supportedMimeList.add(CODEC_TAG_VP8);
        supportedMimeList.add(CODEC_TAG_MP4);
    }


    //Private methods
    private <T> T[] concatenate(T[] first, T[] second) {
        // The result uses the runtime component type of first, so elements of second must be
        // storable in it; for {a} and {b, c} it returns {a, b, c}.
        int firstLength = first.length;
        int secondLength = second.length;
        T[] concatenated = (T[]) Array.newInstance(first.getClass().getComponentType(), firstLength + secondLength);
        System.arraycopy(first, 0, concatenated, 0, firstLength);
        System.arraycopy(second, 0, concatenated, firstLength, secondLength);
        return concatenated;
    }

    /**
     * Unboxes both lists into one int array, first list first; sizes 2 and 1 give length 3. A null
     * element throws NullPointerException on unboxing.
     */
    private int[] convertPrimitive(ArrayList<Integer> listColorFirst, ArrayList<Integer> listVoidColorSecond) {
        int[] array = new int[listColorFirst.size() + listVoidColorSecond.size()];
        int pos = 0;
        for (int i : listColorFirst) {
            array[pos++] = i;
        }
        for (int i : listVoidColorSecond) {
            array[pos++] = i;
        }
        return array;
    }

    // Prefers the highest baseline level up to 3.1; a level above 3.1 is replaced by any lower one.
    private MediaCodecInfo.CodecProfileLevel SelectCodecTypeProfile264(MediaCodecInfo.CodecProfileLevel[] codecsArray) {
        // Android's AVC level constants grow with the level, so integer comparison ranks them.
        // Trace for baseline levels 4.0, 1.3, 3.1: 4.0 is taken first, 1.3 replaces it because 4.0
        // is above 3.1 and 1.3 is lower, then 3.1 replaces 1.3 as higher and not above 3.1.
        // Non-baseline entries are ignored, and the result is null when none is baseline.
        MediaCodecInfo.CodecProfileLevel result = null;
        for (MediaCodecInfo.CodecProfileLevel key : codecsArray) {
            if (key.profile != MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline) {
                continue;
            }
            // A key is skipped only when it is neither a higher level within 3.1 nor a drop from a
            // result above 3.1; either case makes it the new result.
            if ((result != null)
                    && ((key.level <= result.level) || (key.level > MediaCodecInfo.CodecProfileLevel.AVCLevel31))
                    && ((result.level <= MediaCodecInfo.CodecProfileLevel.AVCLevel31) || (key.level >= result.level))) {
                continue;
            }
            result = key;
        }
        return result;
    }

    /**
     * Returns the first entry with Main profile and Version0 level, or null when none matches,
     * including for an empty array.
     */
    private MediaCodecInfo.CodecProfileLevel SelectCodecTypeProfileVP8(MediaCodecInfo.CodecProfileLevel[] codecsArray) {
        MediaCodecInfo.CodecProfileLevel result = null;
        for (MediaCodecInfo.CodecProfileLevel key : codecsArray) {
            if ((key.profile == MediaCodecInfo.CodecProfileLevel.VP8ProfileMain) && (key.level == MediaCodecInfo.CodecProfileLevel.VP8Level_Version0)) {
                result = key;
                break;
            }
        }
        return result;
    }

    /**
     * Seeds the four hardware encode and decode preferences from the preset; the boolean passed to
     * getVCodecState picks the encoder (true) or decoder (false) state, and each preference
     * becomes true only when isWhiteListed accepts that state.
     */
    private void firstInit(PreferencesManager preferencesManager) {
        DevicePreset devicePreset = App.getDevPreset();
        preferencesManager.putUseHardwareEncoded_VP8(isWhiteListed(devicePreset.getVCodecState(
                fourccByTag(CODEC_TAG_VP8), true)));
        preferencesManager.putUseHardwareEncoded_H264(isWhiteListed(devicePreset.getVCodecState(
                fourccByTag(CODEC_TAG_MP4), true)));
        preferencesManager.putUseHardwareDecoded_VP8(isWhiteListed(devicePreset.getVCodecState(
                fourccByTag(CODEC_TAG_VP8), false)));
        preferencesManager.putUseHardwareDecoded_H264(isWhiteListed(devicePreset.getVCodecState(
                fourccByTag(CODEC_TAG_MP4), false)));
    }

    /**
     * True only for a preset state of exactly 3; every other state, including the 1 that
     * selectCodec uses to drop a codec, gives false.
     */
    private static boolean isWhiteListed(int codecState) {
        return codecState == 3;
    }

    /**
     * Appends to the lists without clearing them, so callers must clear first, as
     * inquiryInstalledCodecList does.
     */
    private void selectCodec() {
        int sdkApi = Build.VERSION.SDK_INT;
        MediaCodecInfo[] codecsArray = null;
        int major = 0;
        // API 21 and later read a MediaCodecList snapshot, older releases use the static index
        // accessors; any exception while listing sets major to 0, so nothing is recorded.
        try {
            if (sdkApi >= 21) {
                MediaCodecList infoList = new MediaCodecList(MediaCodecList.ALL_CODECS);
                codecsArray = infoList.getCodecInfos();
                major = codecsArray.length;
            }
            else {
                major = MediaCodecList.getCodecCount();
            }
        } catch (Exception e) {
            major = 0;
        }
        MediaCodecInfo info = null;
        DevicePreset devicePreset = App.getDevPreset();
        // The same sdkApi test picks the source again, so codecsArray is read only when it was
        // filled.
        for (int k = 0; k < major; k++) {
            if (sdkApi >= 21) {
                info = codecsArray[k];
            }
            else {
                info = MediaCodecList.getCodecInfoAt(k);
            }
            // The name is lower-cased only for the ignore and secure checks; the lists keep the
            // name as reported.
            String codecName = info.getName().toLowerCase();
            if (devicePreset.isVideoCodecIgnored(codecName) || codecName.contains(SECURE_SUBSTR)) {
                continue;   //someone mark him as not valid.
            }

            //choose correct type
            String types[] = info.getSupportedTypes();
            for (String type : types) {
                try {
                    MediaCodecInfo.CodecCapabilities capabilities = info.getCapabilitiesForType(type);
                    // A type with no accepted colour format is dropped before its MIME is
                    // compared.
                    int confirmedColourFormat = selectColorSpaceFromArray(capabilities.colorFormats);
                    if (confirmedColourFormat < 0) {
                        continue; //No appropriate tags for codec here.
                    }
                    for (String mime : supportedMimeList) {
                        // Each matching MIME leads to exactly one append, to either the encoder or
                        // the decoder lists.
                        if (type.equalsIgnoreCase(mime)) {
                            //check blacklist here
                            boolean isVP8 = type.equals(CODEC_TAG_VP8);
                            boolean isH264 = false;
                            if (!isVP8) {
                                isH264 = type.equals(CODEC_TAG_MP4);
                            }
                            boolean isEncoder = info.isEncoder();
                            int fourcc = -1;
                            if (isVP8) {
                                fourcc = fourccByTag(CODEC_TAG_VP8);
                            } else if (isH264) {
                                fourcc = fourccByTag(CODEC_TAG_MP4);
                            }
                            // A preset state of 1 for this code and direction excludes the codec.
                            if (devicePreset.getVCodecState(fourcc, isEncoder) == 1) {
                                continue;
                            }
                            MediaCodecInfo.CodecProfileLevel profileLevel = null;
                            if (isH264) {
                                profileLevel = SelectCodecTypeProfile264(capabilities.profileLevels);
                            }
                            else if (isVP8) {
                                profileLevel = SelectCodecTypeProfileVP8(capabilities.profileLevels);
                            }
                            // With a profile and level found their values are stored; otherwise
                            // the codec is still recorded with -1 for both, so a missing match
                            // does not remove it.
                            if (profileLevel != null) {
                                if (isEncoder) {
                                    encoderList.add(info);
                                    encoderNameList.add(info.getName());
                                    encoderTagList.add(type);
                                    encoderProfileList.add(profileLevel.profile);
                                    encoderLevelList.add(profileLevel.level);
                                    encoderColorList.add(confirmedColourFormat);
                                    Log("Found encoder " + info.getName() + " " + type);
                                }
                                else {
                                    decoderList.add(info);
                                    decoderNameList.add(info.getName());
                                    decoderTagList.add(type);
                                    decoderProfileList.add(profileLevel.profile);
                                    decoderLevelList.add(profileLevel.level);
                                    decoderColorList.add(confirmedColourFormat);
                                    Log("Found decoder " + info.getName() + " " + type);
                                }
                            }
                            else  {
                                if (isEncoder) {
                                    encoderList.add(info);
                                    encoderNameList.add(info.getName());
                                    encoderTagList.add(type);
                                    encoderProfileList.add(-1);
                                    encoderLevelList.add(-1);
                                    encoderColorList.add(confirmedColourFormat);
                                    Log("Found encoder " + info.getName() + " " + type);
                                }
                                else {
                                    decoderList.add(info);
                                    decoderNameList.add(info.getName());
                                    decoderTagList.add(type);
                                    decoderProfileList.add(-1);
                                    decoderLevelList.add(-1);
                                    decoderColorList.add(confirmedColourFormat);
                                    Log("Found decoder " + info.getName() + " " + type);
                                }
                            }
                        } //matching string
                    } //searching string at localList
                } catch(Exception e) { //Incompatible encoding
                    // A failure in the capabilities query or any later step abandons only this
                    // type; remaining types and codecs are still examined.
                    Log("Codec " + type + " capabilities failed, search next.");

                }
            } //if instance of correct type
        }
    }

    /**
     * Returns YUV420Planar as soon as it appears, since that ends the loop; otherwise
     * YUV420SemiPlanar if it was seen, or if a value has 0x7f000 above its low 12 bits and low
     * bits other than 0x789; otherwise -1, also for null or empty input. Both {SemiPlanar, Planar}
     * and {Planar, SemiPlanar} give Planar.
     */
    private int selectColorSpaceFromArray(int[] inputArray) {
        int confirmedCodec = -1;
        if (inputArray != null) {
            for (int k : inputArray) {
                if (k == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                    confirmedCodec = k;
                }
                if (k == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                    confirmedCodec = k;
                    break;
                }
                if ((k >> 12 == 0x7f000) && ((k & 0xfff) != (0x789))) {
                    confirmedCodec = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
                }
            }
        }
        return confirmedCodec;
    }

    /**
     * On first launch the preferences are seeded from the preset before the launch is marked, so
     * seeding happens once; after that the stored values are pushed into CodecState on every call.
     */
    private void updateCodecStates(final PreferencesManager preferencesManager){
        if (preferencesManager.isFirstAppLaunch()) {
            firstInit(preferencesManager);
            preferencesManager.firstLaunchOccurred();
        }
        CodecState.setHardwareVideoEncode_VP8(preferencesManager.isUseHardwareEncoded_VP8());
        CodecState.setHardwareVideoEncode_H264(preferencesManager.isUseHardwareEncoded_H264());
        CodecState.setHardwareVideoDecode_VP8(preferencesManager.isUseHardwareDecoded_VP8());
        CodecState.setHardwareVideoDecode_H264(preferencesManager.isUseHardwareDecoded_H264());
    }

    /**
     * Rebuilds all codec state from scratch, so a repeated call replaces earlier results.
     */
    @Override
    public void inquiryInstalledCodecList() {

        try {
            //Initial values setup
            encoderIndex = -1;
            encoderList.clear();
            encoderNameList.clear();
            encoderTagList.clear();
            encoderProfileList.clear();
            encoderLevelList.clear();
            encoderColorList.clear();
            decoderIndex = -1;
            decoderList.clear();
            decoderNameList.clear();
            decoderTagList.clear();
            decoderProfileList.clear();
            decoderLevelList.clear();
            decoderColorList.clear();
            VCodecDescriptor[] availableCodecs = null;
            int hwEncSteps = 1;
            boolean maxWindowSize = false;

            // Below API 17 nothing is discovered and SetMediaCodecs gets null with hwEncSteps 1
            // and maxWindowSize false; the same defaults apply when discovery finds no codec.
            if (Build.VERSION.SDK_INT >= 17) {
                selectCodec();
                int encoderCount = encoderNameList.size();
                int decoderCount = decoderNameList.size();
                int codecCount = encoderCount + decoderCount;
                if (codecCount > 0) {
                    DevicePreset devPreset = App.getDevPreset();
                    // Encoders fill indices 0 to encoderCount-1 and decoders follow; with 2
                    // encoders and 1 decoder the array has length 3 and the decoder sits at index
                    // 2.
                    availableCodecs = new VCodecDescriptor[codecCount];
                    for (int k = 0; k < encoderCount; k++) {
                        VCodecDescriptor codec = new VCodecDescriptor();
                        codec.name = encoderNameList.get(k);
                        codec.tag = encoderTagList.get(k);
                        codec.fourCC = fourccByTag(codec.tag);
                        codec.isEncoder = true;
                        // The preset may override the colour format picked by
                        // selectColorSpaceFromArray, which is passed as the fallback.
                        codec.colourFormat = devPreset.getColourFormat(codec.fourCC, true, encoderColorList.get(k));
                        codec.decodeToSurface = false;
                        availableCodecs[k] = codec;
                    }

                    for (int k = 0; k < decoderCount; k++) {
                        VCodecDescriptor codec = new VCodecDescriptor();
                        codec.name = decoderNameList.get(k);
                        codec.tag = decoderTagList.get(k);
                        codec.fourCC = fourccByTag(codec.tag);
                        codec.isEncoder = false;
                        codec.colourFormat = devPreset.getColourFormat(codec.fourCC, false, decoderColorList.get(k));
                        // Only decoders can be set to decode to a surface; encoders always get
                        // false above.
                        codec.decodeToSurface = devPreset.getDecodeToSurface(codec.fourCC);
                        availableCodecs[encoderCount + k] = codec;
                    }

                    hwEncSteps = devPreset.getInteger(DevicePropertyType.HWENCSTEPS, 1);
                    maxWindowSize = devPreset.getBoolean(DevicePropertyType.MAX_WINDOW_GEOMETRY, false);
                }
            }
            // The native layer's return value becomes encoderIndex, which isEncodingSupported
            // tests and getEcoderMime uses as an index into encoderTagList.
            encoderIndex = App.getManagers().getAppLogic().getJniManager().SetMediaCodecs(availableCodecs, hwEncSteps, maxWindowSize);
            // A new PreferencesManager is built on the application context on each call.
            updateCodecStates(new PreferencesManager(App.getAppContext()));
        } catch (Exception e) {
            // A failure resets both indices and clears the collections listed here, then rethrows
            // as a RuntimeException carrying only the message.
            encoderIndex = -1;
            encoderList.clear();
            encoderNameList.clear();
            encoderTagList.clear();
            encoderProfileList.clear();
            encoderLevelList.clear();
            encoderColorList.clear();
            decoderIndex = -1;
            decoderList.clear();
            decoderNameList.clear();
            decoderTagList.clear();
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Finds the first encoder whose tag equals value exactly, case included, via indexOf; returns
     * null for a null value or no match.
     */
    @Override
    public MediaCodecInfo getEncoderByMime(String value) {
        int index = -1;
        if (value != null) {
            index = encoderTagList.indexOf(value);
        }
        MediaCodecInfo info = null;
        if (index != -1) info = encoderList.get(index);
        return info;
    }

    /**
     * Same lookup as getEncoderByMime over the decoder lists.
     */
    @Override
    public MediaCodecInfo getDecoderByMime(String value) {
        int index = -1;
        if (value != null) {
            index = decoderTagList.indexOf(value);
        }
        MediaCodecInfo info = null;
        if (index != -1) info = decoderList.get(index);
        return info;
    }

    /**
     * Reads the tag at encoderIndex, so the index returned by SetMediaCodecs must be below
     * encoderTagList's size; null when encoding is unsupported.
     */
    @Override
    public String getEcoderMime() {
        String result = null;
        if (isEncodingSupported()) {
            result = encoderTagList.get(encoderIndex);
        }
        return result;
    }

    /**
     * Mirrors getEcoderMime with decoderIndex and decoderTagList.
     */
    @Override
    public String getDecoderMime() {
        String result = null;
        if (isDecodingSupported()) {
            result = decoderTagList.get(decoderIndex);
        }
        return result;
    }

    /**
     * True for any index of 0 or more; the -1 reset value means no encoder was chosen.
     */
    @Override
    public boolean isEncodingSupported() {
        return encoderIndex > -1;
    }

    @Override
    public boolean isDecodingSupported() {
        return decoderIndex > -1;
    }

    /**
     * Fixed answers, independent of discovery: never blacklisted and, below, always whitelisted.
     */
    @Override
    public boolean isInBlackList() {
        return false;
    }

    @Override
    public boolean isInWhiteList() {
        return true;
    }

    /**
     * Maps the two supported tags, ignoring case, to fixed integer codes; any other tag throws
     * IllegalStateException, and null throws NullPointerException.
     */
    public static int fourccByTag(String codecTag) {
        if (codecTag.equalsIgnoreCase(CODEC_TAG_VP8)) {
            return 0x30387670;
        } else if (codecTag.equalsIgnoreCase(CODEC_TAG_MP4)) {
            return 0x34366876;
        } else {
            throw new IllegalStateException("Unknown codec tag " + codecTag);
        }
    }

    /**
     * Its body is empty, so every message passed by selectCodec is discarded.
     */
    void Log(String message) {
    }

    /**
     * Lifecycle hooks that do nothing; discovery happens only in inquiryInstalledCodecList.
     */
    @Override
    public void configureManager() {

    }

    @Override
    public void startManager() {

    }

    @Override
    public void stopManager() {

    }

    /**
     * Adds nothing beyond the superclass finalizer.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
