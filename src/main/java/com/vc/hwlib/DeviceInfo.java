/*
 * Collects device, OS, CPU, network and native-library details and formats them into strings for
 * diagnostics and reports. Values come from android.os.Build constants, system properties, /proc
 * and /sys files, Android system services, and the app's managers reached through
 * App.getManagers(). getFullInfo and getModeInfo are the two report builders: they call the
 * smaller readers and join their results, and getModeInfo expects a capability list shaped like
 * the one getHWCapabilities returns. Three pieces of state are shared: m_isEmulator and
 * hasNeonCpuFeature cache their first result, and DeviceFeatures is built once on the first
 * getDeviceFeatures call, which itself calls isNeonCPU.
 */
package com.vc.hwlib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.vc.app.App;
import com.vc.data.enums.AppState;
import com.vc.data.enums.DevicePefomanceMode;
import com.vc.hwlib.audio.AudioConfig;
import com.vc.utils.file.AppFilesHelper;
import com.vc.utils.file.ListFilesUtils;
import com.vc.utils.txt.AppName;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class DeviceInfo {

    /**
     * Separator placed after every label and value in getFullInfo, and after every line that
     * readInfo reads.
     */
    private static final String GO_TO_NEXT_LINE = "\n";

    private static final String TAG = DeviceInfo.class.getSimpleName();
    private static final boolean PRINT_LOG = false;

    public static final String DEVICE_PLATFORM = Build.BOARD;
    public static final String DEVICE_MODEL = Build.MODEL;
    public static final String DEVICE = Build.DEVICE;

    /**
     * Resolved once, when the class is initialised, from DevicePefomanceMode.getDefault().
     */
    public static final DevicePefomanceMode PERFOMANCE_MODE = DevicePefomanceMode.getDefault();

    /**
     * Produces a string such as "abi:X abi-2:Y", with X and Y taken from Build.CPU_ABI and
     * Build.CPU_ABI2.
     */
    public static String getAbi() {
        StringBuffer str = new StringBuffer();
        str.append("abi:").append(Build.CPU_ABI).append(" abi-2:").append(Build.CPU_ABI2);
        return str.toString();
    }

    /**
     * Runs the getprop tool and keeps only the first line of its output. An IOException leaves the
     * result as the empty string. If the tool prints nothing, readLine returns null and so does
     * this method.
     */
    public static String getAndroidBuildNumber() {
        Process process;
        String buildNumber = "";
        try {
            process = Runtime.getRuntime().exec(new String[]{ "getprop", "ro.build.display.id" });
            BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(process.getInputStream())
            );

            buildNumber = bufferedReader.readLine();
            // The process is destroyed once its first line has been read, so any further output is
            // discarded.
            process.destroy();

        } catch (IOException e1) { }

        return buildNumber;
    }

    /**
     * Reads the ANDROID_ID secure setting through the application-wide context.
     */
    public static String getAndroidId() {
        return Settings.Secure.getString(
            App.getAppContext().getContentResolver(),
            Settings.Secure.ANDROID_ID
        );
    }

    /**
     * Get default Audio Properties
     */
    public static String getAudioPropertiesAsString() {
        // The AudioConfig singleton supplies both the low-latency flag and the professional-audio
        // flag used below.
        AudioConfig system = AudioConfig.getInstance();
        App.getManagers().getHardware().getAudio();

        int echoCancellationMode = App.getManagers().getData().getPreferenceHolder().getEchoCancellationMode();
        // Echo-cancellation mode 2 maps to flag 0 and every other mode maps to 1. For example,
        // mode 1 with low latency and no pro audio gives "aec1 lowl:1 pro:0".
        int aecFlag = 1;
        if (echoCancellationMode == 2) {
            aecFlag = 0;
        }
        String lowLatencyFlag = system.getSystemLowLatency() ? "1" : "0";
        String proAudioFlag = system.getSystemProfessionalAudio() ? "1" : "0";

        String audioPropertiesStr =
            "aec"   + Integer.toString(aecFlag) + " " +
            "lowl:" + lowLatencyFlag + " " +
            "pro:" + proAudioFlag;

        return audioPropertiesStr;
    }

    private static String getCamerasInfo() {
        return App.getManagers().getHardware().getVideo().getCameraManager().getStringCamerasInfo();
    }

    /**
     * Returns false only when Build.MANUFACTURER contains "Samsung" or "samsung". A null
     * manufacturer, or any other spelling such as all capitals, returns true.
     */
    public static boolean getDeviceAppCameraWithoutErrors() {
        boolean appCameraWithoutErrors = true;
        String manufacturer = Build.MANUFACTURER;

        if (manufacturer != null) {
            if (manufacturer.contains("Samsung") || manufacturer.contains("samsung")) {
                appCameraWithoutErrors = false;
            }
        }
        return appCameraWithoutErrors;
    }

    public static DeviceFeatures getDeviceFeatures() {
        return DeviceFeatures.getInstance();
    }

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return DEVICE_MODEL;
    }

    /**
     * Each section is a label line followed by its value. readCPUinfo already ends with a newline,
     * so an empty line follows the cpuinfo block. The files listing comes last and gets no
     * trailing separator.
     */
    public static String getFullInfo() {
        StringBuffer buf = new StringBuffer();
        buf.append("sys_conf:").append(GO_TO_NEXT_LINE);
        buf.append(getUname()).append(GO_TO_NEXT_LINE);
        buf.append("/proc/cpuinfo:").append(GO_TO_NEXT_LINE);
        buf.append(readCPUinfo()).append(GO_TO_NEXT_LINE);
        buf.append("Architecture:").append(GO_TO_NEXT_LINE);
        buf.append(getAbi()).append(GO_TO_NEXT_LINE);
        buf.append("Manufacturer:").append(GO_TO_NEXT_LINE);
        buf.append(getDeviceManufacturer()).append(GO_TO_NEXT_LINE);
        buf.append("OEM name:").append(GO_TO_NEXT_LINE);
        buf.append(DEVICE_MODEL).append(GO_TO_NEXT_LINE);
        buf.append("Platform name:").append(GO_TO_NEXT_LINE);
        buf.append(DEVICE_PLATFORM).append(GO_TO_NEXT_LINE).append("Device name:").append(GO_TO_NEXT_LINE);
        buf.append(DEVICE).append(GO_TO_NEXT_LINE);
        buf.append(GO_TO_NEXT_LINE);
        buf.append("Files listing:").append(GO_TO_NEXT_LINE);
        buf.append(ListFilesUtils.listFiles(AppFilesHelper.getAppDir()));

        return buf.toString();

    }

    /**
     * Load hardware capabilities from the native library
     */
    public static List<String> getHWCapabilities() {
        // The native layer returns capabilities as a single string separated by "|".
        String str = App.getManagers().getAppLogic().getJniManager().GetHardwareCapabilities();
        // Pattern.quote is needed because split takes a regex, and a bare "|" would split between
        // every character. The ArrayList copy is needed because the list from Arrays.asList has a
        // fixed size and its remove would throw.
        List<String> strings = new ArrayList<>(Arrays.asList(str.split(Pattern.quote("|"))));
        if (strings.size() > 0) {
            // drop a trailing empty entry
            if (strings.get(strings.size() - 1).isEmpty()) {
                strings.remove(strings.size() - 1);
            }
        }
        return strings;
    }

    /**
     * Gives the "ka+" or "ka-" marker that getModeInfo places inside the server section.
     */
    private static String getKeepAlliveStatus() {
        if (App.getManagers().getAppLogic().getConnectionChangesHandler().isKeepAlive()) {
            return "ka+";
        }

        return "ka-";
    }

    /**
     * Reads the link speed of the current Wi-Fi connection and formats it with the default locale,
     * so a speed of 72 becomes "72 Mbps".
     */
    public static String getLinkRate() {
        WifiManager wifiMgr =
            (WifiManager) App.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        int linkSpeed = wifiInfo.getLinkSpeed(); //measured using WifiInfo.LINK_SPEED_UNITS
        return String.format(Locale.getDefault(), "%d Mbps", linkSpeed);
    }

    /**
     * Get info about current Video or Audio mode
     *
     * @param printAudioParams - if true - add audio parameters to string
     */
    public static String getModeInfo(boolean printAudioParams, List<String> hwCapList) {
        StringBuilder strResBuilder = new StringBuilder();

        List<String> hwCap = hwCapList;

        String libBuild = App.getManagers().getAppLogic().getJniManager().GetLibraryBuild();
        String libAbi= App.getManagers().getAppLogic().getJniManager().GetLibraryAbi();
        String sysAbi;
        // Before Lollipop only Build.CPU_ABI exists. From Lollipop on, the first element of
        // SUPPORTED_ABIS is the device's preferred ABI.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {
            sysAbi = Build.CPU_ABI;
        } else {
            sysAbi = Build.SUPPORTED_ABIS[0];
        }

        // The result has the form "<version> <libAbi> (sys:<sysAbi>), <build>, server: <sid>
        // (<address>:<port> ka±), <cap0>, video: (<cap1>) <cap2>", followed by the optional parts.
        strResBuilder.append(AppName.formatVersion());
        strResBuilder.append(" ");
        strResBuilder.append(libAbi);
        strResBuilder.append(" (sys:");
        strResBuilder.append(sysAbi);
        strResBuilder.append("), ");
        // The library build string may span several lines; replacing newlines with spaces keeps
        // the mode info on one line.
        strResBuilder.append(libBuild.replace("\n", " "));
        strResBuilder.append(", server: ");
        strResBuilder.append(App.getManagers().getAppLogic().getJniManager().GetSID());
        strResBuilder.append(
            " (" + App.getManagers().getAppLogic().getJniManager().GetServerAddress() + ":" +
                App.getManagers().getAppLogic().getJniManager().GetServerDefaultPort() + " " +
                getKeepAlliveStatus() + ")"
        );
        strResBuilder.append(", ");
        strResBuilder.append(hwCap.get(0));
        strResBuilder.append(", video: (");
        strResBuilder.append(hwCap.get(1));
        strResBuilder.append(") ");
        strResBuilder.append(hwCap.get(2));

        if (hwCap.size() > 3) {
            strResBuilder.append(", ");
            strResBuilder.append(hwCap.get(3));
        }

        AppState appState = App.getAppState().get();
        // In the CRASH_REPORT state the string ends after the capabilities, with no audio, device
        // type or connection type parts.
        if (appState != AppState.CRASH_REPORT) {
            strResBuilder.append(", audio: ");
            strResBuilder.append(App.getManagers().getHardware().getAudio().getEngineType().toString());

            if (printAudioParams) {
                strResBuilder.append(" ");
                strResBuilder.append(getAudioPropertiesAsString());
            }

            strResBuilder.append(", device type: ");
            strResBuilder.append(DeviceInfo.getDeviceFeatures().deviceType);
            strResBuilder.append(", connection type: ");
            strResBuilder.append(App.getManagers().getAppLogic().getCheckNetworkHelper().getAvailableNetworkName());
        }

        return strResBuilder.toString();
    }

    /**
     * Gets number of processor cores. If couldn't determine it, returns 1 (to be
     * safe)
     */
    public static int getNumCores() {
        // Pattern.matches must match the whole name, so it accepts exactly cpu0 through cpu9 and
        // excludes sibling entries such as cpufreq and cpuidle.
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }

        int numCores;
        try {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());
            // If listFiles returns null because the directory cannot be listed, reading length
            // throws a NullPointerException, which the catch turns into 1.
            numCores = files.length;
        } catch (Exception e) {
            numCores = 1;
        }

        return numCores;
    }

    public static String getOpenGl() {
        return "";
    }

    /**
     * Keeps the line-1 number only for GSM and CDMA phone types. PHONE_TYPE_NONE and any other
     * type give "". A null number, or a SecurityException when permission is missing, also gives
     * "".
     */
    public static String getPhone() {
        String phoneNumber = "";
        TelephonyManager telephonyManager = (TelephonyManager) App.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);

        try {
            String tempPhone = telephonyManager.getLine1Number();
            final int phoneType = telephonyManager.getPhoneType();

            switch (phoneType) {
            case (TelephonyManager.PHONE_TYPE_NONE):
                tempPhone = "";
                break;

            case (TelephonyManager.PHONE_TYPE_GSM):
                break;

            case (TelephonyManager.PHONE_TYPE_CDMA):
                break;

            default:
                tempPhone = "";
                break;
            }

            if (tempPhone != null) {
                phoneNumber = tempPhone;
            }

        } catch (SecurityException ignored) { }

        return phoneNumber;
    }

    /**
     * Unlike getPhone, a SecurityException from getDeviceId is not caught here and reaches the
     * caller.
     */
    public static String getTelephonyDeviceId() {
        TelephonyManager telephonyManager = (TelephonyManager) App.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    /**
     * Joins the JVM os.name, os.version and os.arch properties with the Android release, e.g.
     * "Linux <kernel> <arch> Android <release>".
     */
    public static String getUname() {
        StringBuffer buff = new StringBuffer();
        buff.append(System.getProperty("os.name")).append(" ");
        buff.append(System.getProperty("os.version")).append(" ");
        buff.append(System.getProperty("os.arch")).append(" ");
        buff.append("Android ").append(Build.VERSION.RELEASE);
        return buff.toString();
    }

    /**
     * Returns the MAC address reported in the current Wi-Fi connection info.
     */
    public static String getWiFiMac() {
        WifiManager wifiMgr =
            (WifiManager) App.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        return wifiInfo.getMacAddress();
    }

    /**
     * Cache with three states: -1 means not yet computed, 0 means not an emulator, 1 means
     * emulator. isEmulator fills it on its first call.
     */
    private static int m_isEmulator = -1;

    /**
     * Builds a score from hints in system properties and Build fields, and reports an emulator
     * only when the score exceeds 4.
     */
    public static boolean isEmulator() {
        if (m_isEmulator < 0) {
            int emulatorScore = 0;
            
            try {
                // android.os.SystemProperties is not public API, so it is reached through
                // reflection. Any failure here leaves the score unchanged.
                Class sc = Class.forName("android.os.SystemProperties");
                Method method = sc.getMethod("get", String.class);
                Object[] args = new Object[1];
                args[0] = "ro.kernel.qemu";
                // get is static, so the receiver passed to invoke is ignored. A non-empty
                // ro.kernel.qemu value is the strongest hint and adds two points.
                String qemuProperty = (String)method.invoke(sc, args);
                if (qemuProperty.length() > 0) {
                    emulatorScore++;
                    emulatorScore++;
                }
                
            } catch (Exception e) { }
            
            // Each of the seven Build checks that follow adds one point, so the highest possible
            // score is 9.
            String product = Build.PRODUCT;
            if (product.contains("sdk") && (product.equals("sdk") || product.contains("_sdk") || product.contains
                ("sdk_")) 
                || product.equals("vbox86p")) {
                emulatorScore++;
            } 
            String manufacturer = Build.MANUFACTURER;
            if (manufacturer.equals("unknown") || manufacturer.equals("Genymotion")) {
                emulatorScore++;
            }
            String brand = Build.BRAND;
            if (brand.equals("generic") || brand.contains("generic_x86")) {
                emulatorScore++;
            }
            String device = Build.DEVICE;
            if (device.equals("generic") || device.equals("generic_x86") || device.equals("vbox86p")) {
                emulatorScore++;
            }
            String model = Build.MODEL;
            if (model.equals("sdk") || model.equals("google_sdk") || model.equals("Android SDK built for x86")) {
                emulatorScore++;
            }
            String hardware = Build.HARDWARE;
            if (hardware.equals("goldfish") || hardware.equals("vbox86") || hardware.equals("ranchu")) {
                emulatorScore++;
            }
            String fingerprint = Build.FINGERPRINT;
            if (fingerprint.contains("generic/sdk/generic") 
                || fingerprint.contains("generic_x86/sdk_x86/generic_x86") 
                || fingerprint.contains("generic/google_sdk/generic")
                || fingerprint.contains("generic/vbox86p/vbox86p")) {
                emulatorScore++;
            }
            
            // For example, the qemu property (2), goldfish hardware (1) and an sdk model (1) total
            // 4, which is still reported as not an emulator. One more matching hint raises the
            // total to 5 and flips the result.
            if (emulatorScore > 4) {
                m_isEmulator = 1;
            } else {
                m_isEmulator = 0;
            }
        }
        
        return m_isEmulator > 0;
    }

    public static boolean isNeonCPU() {
        // The cache is set to false before the file is read. As a result, /proc/cpuinfo is read at
        // most once, and a missing file or a read failure keeps returning false on later calls.
        if (hasNeonCpuFeature == null) {
            hasNeonCpuFeature = false;
        } else {
            return hasNeonCpuFeature;
        }

        File cpuData = new File("/proc/cpuinfo");

        if (!cpuData.exists()) {
            return false;
        }

        BufferedReader bReader = null;

        try {
            bReader = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
            String string;

            while ((string = bReader.readLine()) != null) {
                // A line matches only if it contains "Features" and also " neon " with a space on
                // both sides.
                if ((string != null) && (string.contains("Features")) && (string.contains(" neon "))) {
                    hasNeonCpuFeature = true;
                    break;
                }
            }

            bReader.close();

        } catch (IOException e) { }

        return hasNeonCpuFeature;
    }

    /**
     * Get NEON CPU feature information as string
     *
     * @return - string
     */
    public static String isNeonCPUStr() {
        if (isNeonCPU()) {
            return "neon";
        } else {
            return "no neon";
        }
    }

    /**
     * A null value means the NEON check has not run yet; after the first isNeonCPU call it holds
     * the cached answer.
     */
    private static Boolean hasNeonCpuFeature = null;

    /**
     * Is device described as tablet
     *
     * @return true if this device is of tablet type
     */
    public static boolean isTabletDevice() {
        // TABLET here means no telephony feature was reported; see DeviceFeatures.
        return DeviceInfo.getDeviceFeatures().deviceType == DeviceType.TABLET;
    }

    /**
     * Gets available features & library
     */
    public static void printFeaturesAndSharedLibraries() {
        PackageManager pm = App.getAppContext().getPackageManager();
        pm.getSystemSharedLibraryNames(); // sharedLibraryFiles
        pm.getSystemAvailableFeatures(); // reqFeatures
    }

    /**
     * Read CPU frequency from OS
     *
     * @return - CPU Frequency as string
     */
    public static String readCPUFrequencyCurrent() {
        // cpufreq files report frequencies in kHz. readInfo returns "" when the file is absent.
        return readInfo("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");// cpu0
    }

    /**
     * Read CPU max frequency from OS
     *
     * @return - CPU Max Frequency as string
     */
    public static String readCPUFrequencyMax() {
        return readInfo("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");// cpu0
    }

    /**
     * Read CPU min frequency from OS
     *
     * @return - CPU Min Frequency as string
     */
    public static String readCPUFrequencyMin() {

        return readInfo("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");// cpu0
    }

    /**
     * Read CPU information from OS
     *
     * @return - CPU information as string
     */
    public static String readCPUinfo() {

        return readInfo("/proc/cpuinfo");
    }

    /**
     * Read system string from file
     *
     * @param filePath - path to the file
     * @return - system information as single string
     */
    private static String readInfo(String filePath) {
        BufferedReader reader = null;
        StringBuffer procCpuBuffer = new StringBuffer();
        String cpuData;

        File file = new File(filePath);
        if (!file.exists()) {
            return procCpuBuffer.toString();
        }

        try {
            reader = new BufferedReader(new FileReader(new File(filePath)));
            while ((cpuData = reader.readLine()) != null) {
                procCpuBuffer.append(cpuData).append(GO_TO_NEXT_LINE);
            }
            reader.close();
        } catch (IOException e) {
        }

        return procCpuBuffer.toString();
    }

    private enum DeviceType {
        PHONE, TABLET
    }

    /**
     * Snapshot of PackageManager feature flags, built once through the holder below.
     */
    public static class DeviceFeatures {
        public final boolean isEmulator;
        public final boolean hasTelephony;
        public final boolean hasTelephonyCDMA;
        public final boolean hasTelephonyGSM;
        public final boolean hasBluetooth;
        public final boolean hasMicrophone;
        public final boolean hasNeonCpu;

        public final DeviceType deviceType;

        private DeviceFeatures() {
            PackageManager pm = App.getAppContext().getPackageManager();

            hasTelephony     = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
            hasTelephonyGSM  = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM);
            hasTelephonyCDMA = pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_CDMA);
            // Any of the three telephony features makes the device a PHONE; a device with none of
            // them is classed as a TABLET.
            boolean isPhone  = hasTelephony || hasTelephonyGSM || hasTelephonyCDMA;

            deviceType    = isPhone ? DeviceType.PHONE : DeviceType.TABLET;
            // Uses the shared NEON cache, so this reads /proc/cpuinfo only if isNeonCPU has not
            // already run.
            hasNeonCpu    = isNeonCPU();
            hasMicrophone = pm.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
            hasBluetooth  = pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
            isEmulator    = false;
        }

        /**
         * The JVM initialises this holder class on the first getInstance call and does so only
         * once, which makes the construction lazy and thread-safe.
         */
        private static class SingletonHolder {
            public static final DeviceFeatures HOLDER_INSTANCE = new DeviceFeatures();
        }

        private static DeviceFeatures getInstance() {
            return SingletonHolder.HOLDER_INSTANCE;
        }
    }

}
