/*
 * Works out which kind of network the device is connected to, turns that into a transport type
 * under the background usage policy, and sends the type to the native layer. A refresh first
 * cancels any pending retry. getConnectionType then detects the type, roaming flag, name and DNS
 * list, and getNetworkTypeForUsage may downgrade the type to DISABLE. setNetworkTypeStable either
 * sends it now or posts a retry one second later. The inner receiver stores the current type and
 * Wi-Fi level, handles doze and power-save broadcasts, and starts a refresh while the type is
 * WIFI.
 */
package com.vc.model;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.RouteInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.vc.app.App;
import com.vc.hwlib.DeviceInfo;
import com.vc.hwlib.wake_lock.PowerLock;
import com.vc.intent.EventCheckInet;
import com.vc.intent.SystemActions;
import com.vc.interfaces.ICheckNetworkHelper;
import com.vc.interfaces.IPreferenceHolder;
import com.vc.security.DozeModeManager;
import com.vc.service.keepAliveService.PreOKeepAliveServiceWrapper;
import com.vc.utils.log.TraceHelper;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Extending ContextWrapper over the app context lets getSystemService, registerReceiver and
 * getString be called directly on this object.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class NetworkStateHandler extends ContextWrapper implements ICheckNetworkHelper
{
    private static final boolean PRINT_LOG = false;

    public static final String NETWORK_TYPE_WIFI_STR = "WIFI";
    public static final String NETWORK_TYPE_ETHERNET_STR = "ETHERNET";
    private static final String TAG = NetworkStateHandler.class.getSimpleName();
    /**
     * DNS servers from the last detection that found any; a run that finds none keeps the previous
     * array, so the field is null only until the first successful run.
     */
    private String[] m_dnsList;

    /**
     * Name reported by getAvailableNetworkName when nothing is connected, detection is off, or no
     * connectivity info exists.
     */
    private static final String NONE = "none";
    /**
     * Name reported for a connected network whose type is not Wi-Fi, mobile, Ethernet or WiMAX.
     */
    private static final String OTHER = "other";

    private static final boolean PRINT_NETWORK_INFO = false;
    private static final String SEND_TYPE = " send type = ";
    private static final String REAL_TYPE = "real type = ";
    private static final String JNI_SET_NETWORK_TYPE_TYPE = "setNetworkTypeToJni !!! jni SetNetworkType type = ";
    private static final String STR_SET_NETWORK_TYPE_OR_WAIT_FOR_STABLE_STATE = "setNetworkTypeStable ";
    private static final String STR_SET_NETWORK_TYPE_TO_JNI = "setNetworkTypeToJni ";

    private WifiManager.WifiLock mWifiLock;
    private WifiSignalStrength mWifiSignal;

    private final String wifiLockTag = "WifiLock";
    private final int WIFI_LOCK_TYPE = WifiManager.WIFI_MODE_FULL_HIGH_PERF;

    /**
     * Roaming flag of the connected network chosen by getConnectionType; the no-roaming background
     * policy reads it.
     */
    private final AtomicBoolean mIsRoaming = new AtomicBoolean(false);
    /**
     * Milliseconds that must pass between two immediate sends in setNetworkTypeStable; also the
     * delay before the retry runnable runs.
     */
    private static final long STABLE_SET_NETWORK_TYPE_DURATION = 1000L;
    /**
     * While true, getConnectionType skips the system query and reports DISABLE.
     */
    private final AtomicBoolean mIsSdk = new AtomicBoolean(false);

    /**
     * Last type sent to the native layer; null after resetStates, so the next send counts as a
     * change.
     */
    private final AtomicReference<AvailableNetworkType> mPreviousJniSentType = new AtomicReference<AvailableNetworkType>();
    /**
     * Time of the last immediate send; 0 lets the next foreground send through at once.
     */
    private final AtomicLong mPreviousStableSetJniNetworkTypeTime = new AtomicLong(0);
    private final AtomicReference<String> mAvailableNetworkName = new AtomicReference<String>(NONE);

    /**
     * Time of the last policy-driven disconnect or reconnect in getNetworkTypeForUsage; it starts
     * at 0, so the first such call is never held back.
     */
    private long previousForegroundState;

    /**
     * The holder class is initialised on the first call, so one shared instance is built lazily,
     * and class initialisation makes that creation happen once.
     */
    public static NetworkStateHandler getInstance() {
        return NetworkStateHandler.SingletonHolder.HOLDER_INSTANCE;
    }

    private static class SingletonHolder {
        public static final NetworkStateHandler HOLDER_INSTANCE =
                new NetworkStateHandler(App.getAppContext());
    }

    /**
     * Below HONEYCOMB_MR1 the lock falls back to WIFI_MODE_FULL, because high-performance mode
     * does not exist there. If registering the receiver fails, the error is logged and the
     * receiver stays unregistered.
     */
    public NetworkStateHandler(Context cntx) {
        super(cntx);
        String AppName = App.getName();
        WifiManager wmanager = (WifiManager) App.getAppContext().getApplicationContext().getSystemService(WIFI_SERVICE);
        mWifiLock = wmanager.createWifiLock(
                Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1 ? WifiManager.WIFI_MODE_FULL : WIFI_LOCK_TYPE,
                AppName
                        + wifiLockTag);
        mWifiSignal = new WifiSignalStrength(this, wmanager);
        try {
            registerReceiver(mWifiSignal, SystemActions.getWiFiIntentFilter());
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
        }
    }

    /**
     * toInt values go straight to the native SetNetworkTypeStack. They are set explicitly, not
     * taken from ordinals, so reordering the constants does not change what is sent, but editing a
     * number does.
     */
    public static enum AvailableNetworkType {
        DISABLE(0),
        WIFI(4),
        ETHERNET(5),
        MOBILE2G(7),
        MOBILE3G(8),
        MOBILE4G(9),
        WIMAX(10);

        private int value;

        AvailableNetworkType(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }
    }

    /**
     * Order matters: stopJniTransport and resetStates both use mWifiSignal, so the receiver is
     * detached and nulled only after them. After this, configureManager must rebuild the receiver
     * before startManager can register it again.
     */
    @Override
    public void stopManager() {
        unregisterReceiver(mWifiSignal);
        stopJniTransport();
        resetStates();
        if (mWifiSignal != null) {
            mWifiSignal.mParent = null;
            mWifiSignal = null;
        }
    }

    /**
     * Registration errors are swallowed here, so a failed registration just leaves broadcasts
     * unhandled.
     */
    @Override
    public void startManager() {
        try {
            registerReceiver(mWifiSignal, SystemActions.getWiFiIntentFilter());
        } catch (Exception e) {

        }
    }

    /**
     * Rebuilds the Wi-Fi lock and receiver with no SDK check on lock mode, and does not register
     * the receiver; startManager has to follow.
     */
    @Override
    public void configureManager() {
        String AppName = App.getName();
        WifiManager wmanager = (WifiManager) App.getAppContext().getApplicationContext().getSystemService(WIFI_SERVICE);
        mWifiLock = wmanager.createWifiLock(WIFI_LOCK_TYPE, AppName + wifiLockTag);
        mWifiSignal = new WifiSignalStrength(this, wmanager);
    }

    /**
     * Holds the Wi-Fi lock only while the conference manager reports an active conference, an
     * outgoing call or an incoming call; in every other state the lock is released.
     */
    private void resetPowerLock(boolean isInInet, boolean isBackground) {
        boolean isForeground = AppUtils.isAppOnForeground();
        boolean needOnPowerLock;
        needOnPowerLock = ((App.getManagers().getAppLogic().getConferenceManager().isConference())
                || (App.getManagers().getAppLogic().getConferenceManager().isPlaceCall())
                || (App.getManagers().getAppLogic().getConferenceManager().isReceiveCall())
        );
        if (needOnPowerLock) {
            PowerLock.getInstance().lockWifi(mWifiLock);
        } else {
            PowerLock.getInstance().unlockWifi(mWifiLock);
        }
    }

    /**
     * Runs detection first, so the stored type is fresh before it is read.
     */
    private AvailableNetworkType getNetworkTypeForUsage(boolean isForeground) {
        getConnectionType();
        AvailableNetworkType realGetNetType = mWifiSignal.GetNetworkType();
        AvailableNetworkType curGetNetType = realGetNetType;
        boolean isWaitForExternalLogin = App.getManagers().getAppLogic().getConnectionChangesHandler().getExternalInitiatedLoginState().isWaitForExternalApp();
        String networkUsagePolicyString = getPreferenceHolder().getNetworkUsagePolicy();
        boolean policyDisabled = networkUsagePolicyString.equals(getString(R.string.pr_list_v_background_network_usage_policy_disabled));
        boolean policyWiFi = networkUsagePolicyString.equals(getString(R.string.pr_list_v_background_network_usage_policy_wifi));
        boolean policyNoRoaming = networkUsagePolicyString.equals(getString(R.string.pr_list_v_background_network_usage_policy_no_roaming));
        boolean applyPolicy = !isForeground && !isWaitForExternalLogin;
        // Because && binds tighter than ||, the disabled policy forces DISABLE only while idle.
        // Example in background with the Wi-Fi-only policy: ETHERNET becomes DISABLE while
        // MOBILE4G is kept, since mobile types are excluded from that test. The no-roaming policy
        // blanks any type while roaming.
        if (applyPolicy &&
                (policyDisabled && isIdle() ||
                        (policyWiFi && curGetNetType != AvailableNetworkType.WIFI && !isMobileNetwork(curGetNetType))
                        || (policyNoRoaming && mIsRoaming.get()))) {
            curGetNetType = AvailableNetworkType.DISABLE;
        }
        // The keep-alive service and app-state notification follow the policy-adjusted type, not
        // the raw one.
        boolean isInInet = curGetNetType != AvailableNetworkType.DISABLE;
        if (isInInet) {
            if (isIdle()) {
                App.getManagers().getData().getNotificationsStorage().updateAppStateNotify();
            }
            if (!PreOKeepAliveServiceWrapper.isRunning()) {
                PreOKeepAliveServiceWrapper.startService();
            }
        } else {
            App.getManagers().getData().getNotificationsStorage().stopAppStateNotify();
            if (PreOKeepAliveServiceWrapper.isRunning()) {
                PreOKeepAliveServiceWrapper.stopService();
            }
        }

        // Runs in foreground too, at most once per second and only while idle.
        // handleOnlyWIFIorDisabledBackgroundPolicy then disconnects in background or reconnects in
        // foreground. Example: calls at t=0 and t=600 ms give one action; the next at t=1200 gives
        // another.
        if (policyDisabled || (policyWiFi && isMobileNetwork(realGetNetType))) {
            long curForegroundState = System.currentTimeMillis();
            long spentTime = (curForegroundState - previousForegroundState);
            boolean isIdle = isIdle();
            if (isIdle && spentTime > 1000) {
                Log.i("BACKGROUND_MODE", "new value setted");
                previousForegroundState = curForegroundState;
                handleOnlyWIFIorDisabledBackgroundPolicy(isForeground);
            }
        }

        if(isMobileNetwork(realGetNetType)) {
        }

        return curGetNetType;
    }

    /**
     * Only the three mobile generations count; WIMAX is not treated as mobile.
     */
    private boolean isMobileNetwork(AvailableNetworkType realGetNetType) {
        return realGetNetType == AvailableNetworkType.MOBILE3G ||  realGetNetType == AvailableNetworkType.MOBILE4G ||
                realGetNetType == AvailableNetworkType.MOBILE2G;
    }

    private boolean isIdle() {
        return App.getManagers().getAppLogic().getConferenceManager().isIdle();
    }

    /**
     * Retry posted by setNetworkTypeStable. It passes true so the retry may send immediately; if
     * the one-second window has still not passed, it reposts itself.
     */
    private class SmoothingNetworkFrequentBreaksRunnable implements Runnable
    {
        @Override
        public void run() {
            refreshConnectionInfo(true);
        }
    }

    private IPreferenceHolder getPreferenceHolder() {
        return App.getManagers().getData().getPreferenceHolder();
    }

    /**
     * One shared instance, so removeCallbacks with it drops every pending retry.
     */
    private final Runnable smoothingNetworkFrequentBreaksRunnable = new SmoothingNetworkFrequentBreaksRunnable();

    // Sends the type at most once per STABLE_SET_NETWORK_TYPE_DURATION, otherwise retries later
    private void setNetworkTypeStable(AvailableNetworkType type, boolean isForceSetInternetAvailable,
                                      boolean isForeground) {
        // The third flag comes from isCallAvailableForClients, so a refresh with false, such as
        // the receiver's, never sends directly and always defers. Example: send at t=0, refresh at
        // t=400 gives a retry at t=1400, which passes because 1400 − 0 ≥ 1000.
        long curTime = System.currentTimeMillis();
        if (isForeground
                && (curTime - mPreviousStableSetJniNetworkTypeTime.get()) >= STABLE_SET_NETWORK_TYPE_DURATION) {
            mPreviousStableSetJniNetworkTypeTime.set(curTime);
            setNetworkTypeImmediately(type);
        } else {
            App.getHandler().postDelayed(smoothingNetworkFrequentBreaksRunnable, STABLE_SET_NETWORK_TYPE_DURATION);
        }
    }

    /**
     * The power lock is re-evaluated on every send. On a changed type, connection states are reset
     * before the native call and the EventCheckInet goes out after the new type is recorded. On an
     * unchanged type the value is still re-sent, which refreshes bandwidth and signal without
     * resetting connections.
     */
    private void setNetworkTypeImmediately(AvailableNetworkType type) {
        boolean isBackground = App.getManagers().getAppLogic().getConnectionChangesHandler().isKeepAlive();
        resetPowerLock(type != AvailableNetworkType.DISABLE, isBackground);

        if (mPreviousJniSentType.get() != type) {
            printSetType(type);
            App.getManagers().getAppLogic().getConnectionChangesHandler().resetConnectionStates();
            setToJni(type);
            mPreviousJniSentType.set(type);
            sendCheckInetIntent();
        } else {
            setToJni(type);
        }
    }

    private void printSetType(AvailableNetworkType netType) {
    }

    private void printConnectionsCurStates(AvailableNetworkType realGetNetType) {
    }

    /**
     * Storing the type in the receiver first makes isInInet and getSignal reflect the
     * policy-adjusted value that was sent, overwriting the raw detected one.
     */
    private void setToJni(AvailableNetworkType type) {

        int setType = type.toInt();
        TraceHelper.printTraceMethodName(PRINT_LOG, "SetNetworkType " + setType);
        mWifiSignal.SetNetworkType(type);
        // Signal is the 0–100 Wi-Fi level for WIFI, otherwise the receiver's fixed default; the
        // custom bandwidth values and flag come from preferences.
        App.getManagers().getAppLogic().getJniManager().SetNetworkTypeStack(setType,
                getPreferenceHolder().getCustomBandwithInput(),
                getPreferenceHolder().getCustomBandwithOutput(),
                mWifiSignal.getSignal(AvailableNetworkType.WIFI == type),
                getPreferenceHolder().isCustomBandwidth());
        mWifiSignal.setDefaultBandwidthSpeed();
    }

    /**
     * With the ignore-network-states preference, ETHERNET is sent without detection or policy, so
     * the DNS list and roaming flag are not refreshed on that path.
     */
    private void performRefreshConnectionInfo(boolean isCallAvailableForClients) {
        boolean isForeground = AppUtils.isAppOnForeground();
        AvailableNetworkType type = getPreferenceHolder().isIgnoreNetworkStates()
                ? AvailableNetworkType.ETHERNET
                : getNetworkTypeForUsage(isForeground);
        printConnectionsCurStates(type);
        setNetworkTypeStable(type, true, isCallAvailableForClients);
    }

    /**
     * Only posts EventCheckInet on the default EventBus; the connectivity check happens in its
     * subscribers.
     */
    @Override
    public void sendCheckInetIntent() {
        EventBus.getDefault().post(new EventCheckInet());
    }

    @Override
    public void refreshConnectionInfo(boolean isCallAvailableForClients) {
        // Cancelling first keeps an older deferred retry from running after this fresh evaluation;
        // the evaluation may post a new one.
        App.getHandler().removeCallbacks(smoothingNetworkFrequentBreaksRunnable);
        performRefreshConnectionInfo(isCallAvailableForClients);
    }

    @Override
    public boolean isInInet() {
        // Between detection and the next send this can show the raw detected type, because
        // getConnectionType writes it before policy is applied.
        return mWifiSignal.GetNetworkType() != AvailableNetworkType.DISABLE;
    }

    @Override
    public void setSdk(boolean isSdk) {
        mIsSdk.set(isSdk);
    }

    @Override
    public void resetSdk() {
        mIsSdk.set(false);
    }

    /**
     * Makes the next send pass both the change check and the throttle. The SDK flag and DNS list
     * are left as they are.
     */
    @Override
    public void resetStates() {
        mWifiSignal.SetNetworkType(AvailableNetworkType.DISABLE);
        mIsRoaming.set(false);
        mPreviousJniSentType.set(null);
        mPreviousStableSetJniNetworkTypeTime.set(0);
        mAvailableNetworkName.set(NONE);
    }

    @Override
    public void stopJniTransport() {
        App.getHandler().removeCallbacks(smoothingNetworkFrequentBreaksRunnable);
        resetStates();
        setNetworkTypeStable(AvailableNetworkType.DISABLE, false, true);
    }

    @Override
    public String getAvailableNetworkName() {
        return mAvailableNetworkName.get();
    }

    @Override
    public synchronized String[] getDNSServersList() {
        if (m_dnsList == null) {
            getConnectionType();
        }
        return m_dnsList;
    }

    /**
     * Detection order: SDK mode gives DISABLE; no ConnectivityManager gives MOBILE2G; otherwise
     * the network list is built from connected Lollipop networks, then getAllNetworkInfo, then the
     * active network. On the paths that do not find a connected network, the roaming flag keeps
     * its previous value.
     */
    private synchronized void getConnectionType() {
        if (mIsSdk.get()) {
            mWifiSignal.SetNetworkType(AvailableNetworkType.DISABLE);
            mIsRoaming.set(false);
            mAvailableNetworkName.set(NONE);
            return;
        }
        ConnectivityManager connectivityManager;
        try {
            connectivityManager = (ConnectivityManager) this
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
            connectivityManager = null;
        }

        if (connectivityManager == null) {
            mWifiSignal.SetNetworkType(AvailableNetworkType.MOBILE2G);
            mAvailableNetworkName.set(NONE);
            return;
        }

        ArrayList<String> dnsServers = new ArrayList<String>();
        NetworkInfo[] networkInfo = null;
        if (Build.VERSION.SDK_INT >= 21) {
            networkInfo = fillNetworkInfoLollipop(connectivityManager, dnsServers);
        }
        // The unbraced if covers the whole try, so the legacy call runs only when the Lollipop
        // path gave nothing.
        if (networkInfo == null)
            try {
                networkInfo = connectivityManager.getAllNetworkInfo();
            } catch (Exception e) {
                e.printStackTrace();
            }
        // Fall back to the active network when no network list is available
        if (networkInfo == null || networkInfo.length == 0) {
            try {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    networkInfo = new NetworkInfo[1];
                    networkInfo[0] = activeNetwork;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // System properties are read only when the Lollipop path produced no DNS entries.
        if (networkInfo != null && networkInfo.length != 0) {
            if (dnsServers.isEmpty()) {
                getServersMethodSystemProperties(dnsServers);
            }
            if (!dnsServers.isEmpty()) {
                m_dnsList = dnsServers.toArray(new String[dnsServers.size()]);
            }
            // The first connected entry decides and the method returns. With Wi-Fi and mobile both
            // connected, the order of the system-supplied array picks the result.
            for (int i = 0, networkInfoLength = networkInfo.length; i < networkInfoLength; i++) {
                NetworkInfo netInfo = networkInfo[i];
                String netName = netInfo.getTypeName();
                if (netInfo.getState() == NetworkInfo.State.CONNECTED || netInfo.isConnected()) {
                    switch (netInfo.getType()) {
                        case ConnectivityManager.TYPE_WIFI:
                            mWifiSignal.SetNetworkType(AvailableNetworkType.WIFI);
                            mIsRoaming.set(netInfo.isRoaming());
                            mAvailableNetworkName.set(netInfo.getTypeName());
                            break;
                        // Mobile names carry the subtype, for example a type name "MOBILE" and
                        // subtype "LTE" give "MOBILE[LTE]"; the subtype also chooses the
                        // generation.
                        case ConnectivityManager.TYPE_MOBILE:
                            int networkType = netInfo.getSubtype();
                            setTypeMobileConnection(networkType);
                            mIsRoaming.set(netInfo.isRoaming());
                            StringBuilder stringBuilder = new StringBuilder(netName);
                            stringBuilder.append("[").append(netInfo.getSubtypeName()).append("]");
                            netName = stringBuilder.toString();
                            mAvailableNetworkName.set(netName);
                            break;
                        case ConnectivityManager.TYPE_ETHERNET:
                            mWifiSignal.SetNetworkType(AvailableNetworkType.ETHERNET);
                            mIsRoaming.set(netInfo.isRoaming());
                            mAvailableNetworkName.set(netInfo.getTypeName());
                            break;
                        case ConnectivityManager.TYPE_WIMAX:
                            mWifiSignal.SetNetworkType(AvailableNetworkType.WIMAX);
                            mIsRoaming.set(netInfo.isRoaming());
                            mAvailableNetworkName.set(netInfo.getTypeName());
                            break;
                        // Any other connected type is reported as MOBILE2G and named "other".
                        default:
                            mWifiSignal.SetNetworkType(AvailableNetworkType.MOBILE2G);
                            mIsRoaming.set(netInfo.isRoaming());
                            mAvailableNetworkName.set(OTHER);
                            break;

                    }
                    return;
                }
            }
            // Entries exist but none is connected, so the result is DISABLE.
            mWifiSignal.SetNetworkType(AvailableNetworkType.DISABLE);
            mAvailableNetworkName.set(NONE);
        } else {
            // No connectivity info could be read at all; MOBILE2G is assumed, with the name
            // "none".
            mWifiSignal.SetNetworkType(AvailableNetworkType.MOBILE2G);
            mAvailableNetworkName.set(NONE);
        }
    }

    /**
     * Collects only connected networks. DNS from networks with a default route go straight into
     * dnsServers, and the rest are appended afterwards without duplicates. Example: a
     * default-route network with [a, b] and another with [b, c] give [a, b, c]. Returns null when
     * nothing is connected or a call throws, and entries added before the exception stay in
     * dnsServers.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    NetworkInfo[] fillNetworkInfoLollipop(ConnectivityManager connectivityManager,
                                          ArrayList<String> dnsServers) {
        NetworkInfo[] networkInfo = null;
        try {
            ArrayList<String> newDnsServers = new ArrayList<String>();
            Network[] networks = connectivityManager.getAllNetworks();
            if (networks != null && networks.length > 0) {
                List<NetworkInfo> allNetworks = new ArrayList<NetworkInfo>();

                for (Network network : networks) {
                    NetworkInfo info = connectivityManager.getNetworkInfo(network);
                    if (info != null) {
                        if (info.isConnected()) {
                            allNetworks.add(info);
                            LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
                            if (linkProperties != null) {
                                ArrayList<String> dnsAddress;
                                if (linkPropertiesHasDefaultRoute(linkProperties)) {
                                    dnsAddress = dnsServers;
                                } else {
                                    dnsAddress = newDnsServers;
                                }
                                for (InetAddress linkAddrStr : linkProperties.getDnsServers()) {
                                    String newDnsAddr = linkAddrStr.getHostAddress();
                                    if (!dnsAddress.contains(newDnsAddr)) {
                                        dnsAddress.add(newDnsAddr);
                                    }
                                }
                            }
                        }
                    }
                }
                for (String newDns : newDnsServers) {
                    if (!dnsServers.contains(newDns)) {
                        dnsServers.add(newDns);
                    }
                }
                if (!allNetworks.isEmpty()) {
                    networkInfo = allNetworks.toArray(new NetworkInfo[allNetworks.size()]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return networkInfo != null && networkInfo.length != 0 ? networkInfo : null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean linkPropertiesHasDefaultRoute(LinkProperties linkProperties) {
        for (RouteInfo route : linkProperties.getRoutes()) {
            if (route.isDefaultRoute()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the four net.dns properties through reflection on SystemProperties.get. A value is
     * accepted if it is four dot-separated digit groups of any length, or lowercase hex groups
     * joined by colons; duplicates are skipped. Any exception stops the scan but keeps entries
     * already added. Returns whether anything was added.
     */
    private boolean getServersMethodSystemProperties(ArrayList<String> dnsServers) {
        int found = 0;
        try {
            final Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            final Method get = SystemProperties.getMethod("get",
                    String.class);
            final String[] properties = new String[]{"net.dns1", "net.dns2",
                    "net.dns3", "net.dns4"};
            for (final String property : properties) {
                final String value = (String) get.invoke(null, property);
                if (value != null &&
                        (value.matches("^\\d+(\\.\\d+){3}$")
                                || value.matches("^[0-9a-f]+(:[0-9a-f]*)+:[0-9a-f]+$"))
                        && !dnsServers.contains(value)) {
                    dnsServers.add(value);
                    ++found;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception detecting DNS servers using SystemProperties method", e);
        }
        return found > 0;
    }

    /**
     * HSPA counts as MOBILE4G while HSDPA and HSUPA count as MOBILE3G; any subtype not listed,
     * including unknown values, falls to MOBILE2G.
     */
    private void setTypeMobileConnection(int netSubtype) {
        switch (netSubtype) {
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                mWifiSignal.SetNetworkType(AvailableNetworkType.MOBILE3G);
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_LTE:
                mWifiSignal.SetNetworkType(AvailableNetworkType.MOBILE4G);
                break;
            default:
                mWifiSignal.SetNetworkType(AvailableNetworkType.MOBILE2G);
                break;
        }
    }

    /**
     * Background leads to a server disconnect, foreground to reconnecting the last connection.
     */
    public void handleOnlyWIFIorDisabledBackgroundPolicy(boolean isForeground) {
        if (!isForeground) {
            Log.i("BACKGROUND_MODE", "background");
            App.getManagers().getAppLogic().getJniManager().DisconnectServer();
        } else if (isForeground) {
            Log.i("BACKGROUND_MODE", "foreground");
            App.getManagers().getAppLogic().getJniManager().ConnectLast();
        }
    }

    /**
     * Owns the current transport type shared with the outer class and the latest Wi-Fi signal
     * level, and reacts to the broadcasts in the Wi-Fi intent filter.
     */
    class WifiSignalStrength extends BroadcastReceiver {

        // not connected signal
        private final int DEFAULT = 80;
        private final String TAG = WifiSignalStrength.class.getSimpleName();
        private NetworkStateHandler mParent;
        private final WifiManager mWifiManager;
        /**
         * 0–100 level while the type is WIFI, otherwise DEFAULT.
         */
        private int mSignal;
        /**
         * Last successfully computed level, reused when reading the RSSI throws.
         */
        private int mSignalCash;
        private WifiInfo mWifiInfo;
        private final AtomicReference<AvailableNetworkType> mAvailableNetworkType =
                new AtomicReference<AvailableNetworkType>(AvailableNetworkType.DISABLE);
        private DeviceInfo.DeviceFeatures mDevFeatures = null;

        /**
         * On an emulator the type is pinned to ETHERNET from the start.
         */
        public WifiSignalStrength(NetworkStateHandler parent,
                                  WifiManager manager) {
            mWifiManager = manager;
            mParent = parent;
            mDevFeatures = DeviceInfo.getDeviceFeatures();
            mAvailableNetworkType.set(mDevFeatures.isEmulator ? AvailableNetworkType.ETHERNET
                    : AvailableNetworkType.DISABLE);
        }

        AvailableNetworkType GetNetworkType() {
            return mAvailableNetworkType.get();
        }

        public void SetNetworkType(AvailableNetworkType type) {
            // On an emulator every value, including DISABLE from resetStates, is replaced with
            // ETHERNET, so the emulator always looks connected.
            mAvailableNetworkType.set(mDevFeatures.isEmulator ? AvailableNetworkType.ETHERNET : type);
        }

        public int getSignal(boolean isWiFi) {
            return isWiFi ? mSignal : DEFAULT;
        }

        /**
         * Device-idle changes go to the doze manager and return early without touching the signal.
         * Power-save changes, and every other action, continue to the signal update below.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            int sdkInt = Build.VERSION.SDK_INT;
            if (intent.getAction().equals(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)) {
                if (sdkInt >= Build.VERSION_CODES.M) {
                    PowerManager pm = (PowerManager) context
                            .getSystemService(android.content.Context.POWER_SERVICE);
                    if (pm.isDeviceIdleMode()) {
                        Log.i("Doze", "true");
                        DozeModeManager.getInstance().processIdleState();
                    } else {
                        Log.i("Doze", "false");
                        DozeModeManager.getInstance().processReturnFromIdle();
                    }
                }
                return;
            } else if (intent.getAction().equals(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)) {
                if (sdkInt >= Build.VERSION_CODES.M) {
                    // Kept final so the delayed runnable can re-check the same PowerManager two
                    // seconds after logout.
                    final PowerManager pm = (PowerManager) context
                            .getSystemService(android.content.Context.POWER_SERVICE);
                    if (pm.isPowerSaveMode()) {
                        App.getManagers().getAppLogic().getJniManager().Logout(true);
                        // Two seconds after logout, checks the power-save state again. If it is
                        // still on, the server is disconnected; otherwise the last connection is
                        // restored.
                        App.getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (pm.isPowerSaveMode()) {
                                    App.getManagers().getAppLogic().getJniManager().DisconnectServer();
                                } else {
                                    App.getManagers().getAppLogic().getJniManager().ConnectLast();
                                }
                            }
                        }, 2000);
                    } else {
                        App.getManagers().getAppLogic().getJniManager().ConnectLast();
                    }
                }
            }

            // calculateSignalLevel with 101 levels maps the RSSI onto 0–100. The refresh passes
            // false, so it never sends directly: it posts the one-second retry, which then sends
            // through refreshConnectionInfo(true).
            if (AvailableNetworkType.WIFI == mAvailableNetworkType.get()) {
                mWifiInfo = mWifiManager.getConnectionInfo();
                try {
                    mSignal = WifiManager.calculateSignalLevel(mWifiInfo.getRssi(), 101);
                    mSignalCash = mSignal;
                } catch (Exception e) {
                    mSignal = mSignalCash;
                }
                mParent.refreshConnectionInfo(false);
            } else {
                mSignal = DEFAULT;
            }
        }

        /**
         * Starts both directions at 512 and takes each non-zero entry of GetBandwidthPair, index 0
         * for input and 1 for output; a null pair keeps both defaults.
         */
        public void setDefaultBandwidthSpeed() {
            int inputBandwidth = 512;
            int outputBandwidth = 512;

            if (App.getManagers().getAppLogic().getJniManager().GetBandwidthPair() != null) {
                if (App.getManagers().getAppLogic().getJniManager().GetBandwidthPair()[0] != 0) {
                    inputBandwidth = App.getManagers().getAppLogic().getJniManager().GetBandwidthPair()[0];
                }
                if (App.getManagers().getAppLogic().getJniManager().GetBandwidthPair()[1] != 0) {
                    outputBandwidth = App.getManagers().getAppLogic().getJniManager()
                            .GetBandwidthPair()[1];
                }
            }
        }
    }
}
