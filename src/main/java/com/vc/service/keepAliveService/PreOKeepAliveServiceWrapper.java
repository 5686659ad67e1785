/*
 * Starts, stops and checks KeepAliveService through the SDK application context, but only on
 * Android versions before O; from O on, startService and stopService do nothing and isRunning
 * returns false.
 */
package com.vc.service.keepAliveService;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.vc.TrueConfSDK;

/**
 * Consumer class for start/stop KeepAliveService class
 */
public class PreOKeepAliveServiceWrapper {

    public static void stopService() {
        if (verifyIsPreO()) {
            Context appContext = TrueConfSDK.getInstance().getAppContext();
            appContext.stopService(new Intent(appContext, KeepAliveService.class));
        }
    }

    public static void startService() {
        if (verifyIsPreO()) {
            TrueConfSDK.getInstance().getAppContext().startService(
                    new Intent(TrueConfSDK.getInstance().getAppContext(), KeepAliveService.class));
        }
    }

    public static boolean isRunning() {
        // The short-circuit skips the running-service query entirely on O and later.
        return verifyIsPreO() && KeepAliveService.isServiceRunning();
    }

    private static boolean verifyIsPreO() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

}
