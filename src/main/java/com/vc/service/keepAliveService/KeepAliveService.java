/*
 * An unbound, sticky background service whose work is logging its lifecycle and, when the app's
 * task is removed, stopping the JNI transport and resetting the stored address-book scroll
 * position. isServiceRunning lets callers check by class name whether it is running.
 */
package com.vc.service.keepAliveService;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;

import com.vc.app.App;
import com.vc.data.preference.PreferencesManager;
import com.vc.model.NetworkStateHandler;

import java.util.List;

/**
 * Service for prevent app closing by system in background
 */
public class KeepAliveService extends Service {

    public static final String TAG_S = "KeepALive";

    public static final int NOTIFICATION_ID = 2236962;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        Log.e(TAG_S, "KeepAliveService Started");
    }

    @Override
    public void onDestroy() {
        Log.e(TAG_S, "KeepAliveServiceDestroyed");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY has the system recreate the service after it is killed while started.
        return START_STICKY;

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Runs when the app's task is removed: the JNI transport is stopped first, then the saved
        // scroll position is reset to 0, 0.
        Log.e(TAG_S, "onTaskRemoved");
        NetworkStateHandler.getInstance().stopJniTransport();
        PreferencesManager preferencesManager = new PreferencesManager(App.getAppContext());
        preferencesManager.putAddressBookScrollPosition(0, 0);
        super.onTaskRemoved(rootIntent);
    }

    public static boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) App.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for all running services; the first whose component class name
        // equals this class counts as running, and a null list counts as not running.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service.getClassName().equals(KeepAliveService.class.getName())) {
                return true;
            }
        }
        return false;
    }
}
