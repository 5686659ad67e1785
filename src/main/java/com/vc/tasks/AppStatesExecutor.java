/*
 * Runs the application start and stop sequences on one background thread. runInit and runStop drop
 * any commands still queued, enqueue one START or STOP command carrying the caller's
 * AtomicReference<AppState>, and submit AppActionRunnable, which drains the queue on the executor
 * thread. start loads the native library, prepares and starts the native side and writes NORMAL or
 * CRASH_REPORT into the shared state, then posts further setup to the App handler. stop tears down
 * the receiver, notifications and the native manager and writes SUSPENDED unless the state is
 * CRASH_REPORT.
 */
package com.vc.tasks;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.vc.app.App;
import com.vc.data.NotificationsStorage;
import com.vc.data.enums.AppState;
import com.vc.data.enums.LogType;
import com.vc.data.preference.CrashInfoPreferencesManager;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.logic.opengl.sdl.SDLJniHelper;
import com.vc.hwlib.DeviceInfo;
import com.vc.intent.EventLibLoad;
import com.vc.intent.EventUpdateFormOrder;
import com.vc.interfaces.INotificationsStorage;
import com.vc.interfaces.SimpleBroadcastReceiver;
import com.vc.jnilib.JniMethods;
import com.vc.jnilib.callbacks.JniCallbackHolder;
import com.vc.receivers.RunTimeReceiver;
import com.vc.security.ManagersStorage;
import com.vc.service.AppNotificationService;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.OsVersionInfo;
import com.vc.utils.PackageHelper;
import com.vc.utils.log.MemoryCheckHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

public class AppStatesExecutor {

    private static final boolean PRINT_LOG = true;
    private static final String  TAG       = "AppStatesExecutor";

    /**
     * Sizes handed to FileLogTune: 1024 * 200 = 204800 for a file and 1024 * 1024 * 5 = 5242880
     * for the directory; FILE_TIMEOUT is 60 * 60 * 24 * 14 = 1209600, the number of seconds in
     * fourteen days.
     */
    private static final int FILE_SIZE      = 1024 * 200;
    private static final int DIR_SIZE       = 1024 * 1024 * 5;
    private static final int FILE_TIMEOUT   = 60 * 60 * 24 * 14;
    private static final int RECYCLER_TIME  = 0;
    /**
     * Bit flags combined into jcFlags for PrepareJni; an emulator in Android TV mode sets both,
     * giving 0x3.
     */
    private static final int JCF_UI_MODE_ANDROID_TV = 0x00000001;
    private static final int JCF_IS_EMULATOR = 0x00000002;

    /**
     * A single worker thread means start and stop never overlap and run in submission order.
     */
    private final ExecutorService                 mThreadExecutor     = Executors.newSingleThreadExecutor();
    /**
     * Pending commands; each runInit or runStop empties it before adding its own, so an earlier
     * command the worker has not yet polled is dropped and only the latest request runs.
     */
    private final ConcurrentLinkedQueue<AppCommand> mCustomCommandsQueue = new ConcurrentLinkedQueue<>();
    private final    AppActionRunnable mAppActionRunnable  = new AppActionRunnable();
    private final SimpleBroadcastReceiver mSystemBroadcastReceiver = RunTimeReceiver.newInstance();

    /**
     * Pairs the requested action with the caller's state holder, which start and stop update so
     * the caller sees NORMAL, CRASH_REPORT or SUSPENDED.
     */
    private static final class AppCommand {

        private final AppAction action;
        private final AtomicReference<AppState> state;

        public AppCommand(final AppAction action, final AtomicReference<AppState> state) {
            this.action = action;
            this.state = state;
        }
    }

    private enum AppAction {
        START, STOP
    }

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and class
     * initialization makes that happen once.
     */
    private static class SingletonHolder {
        public static final AppStatesExecutor HOLDER_INSTANCE = new AppStatesExecutor();
    }

    public static AppStatesExecutor getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }

    private class AppActionRunnable implements Runnable {

        /**
         * Polls until the queue is empty; because every submit schedules another run, a later run
         * may find the queue already drained and return at once. An exception from start or stop
         * is printed and ends this pass, leaving any remaining commands for the next submitted
         * run.
         */
        @Override
        public void run() {
            try {
                AppCommand command;
                while(true) {
                    command = mCustomCommandsQueue.poll();
                    if (command == null) break;
                    switch (command.action) {
                        case START:
                            AppStatesExecutor.this.start(command);
                            break;
                        case STOP:
                            AppStatesExecutor.this.stop(command);
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Discards every queued command by polling until poll returns null; a command the worker has
     * already taken keeps running.
     */
    private void clearTasks() {

        AppCommand command;

        //noinspection StatementWithEmptyBody
        while( (command = mCustomCommandsQueue.poll()) != null) {
        }

    }

    /**
     * Returns the OpenGL ES version from the system feature list, with the major number in the
     * upper 16 bits and the minor in the lower, so 2 << 16 = 131072 stands for 2.0. That value is
     * also returned when there is no feature list, no unnamed feature, or an undefined version.
     */
    public static int getVersionFromPackageManager(Context context) {
        FeatureInfo[] featureInfos = context.getPackageManager().getSystemAvailableFeatures();

        if (featureInfos != null && featureInfos.length > 0) {
            for (FeatureInfo featureInfo : featureInfos) {
                // Null feature name means this feature is the open gl es version feature.
                if (featureInfo.name == null) {
                    if (featureInfo.reqGlEsVersion != FeatureInfo.GL_ES_VERSION_UNDEFINED) {
                        return featureInfo.reqGlEsVersion;
                    } else {
                        return 2 << 16; // Fall back to OpenGL ES version 2
                    }
                }
            }
        }
        return 2 << 16;
    }

    /**
     * Runs on the executor thread. It ensures a UUID, records a version change, then either goes
     * straight to CRASH_REPORT or loads the native library and, only if loading reports no error,
     * brings up the native side; the steps after both branches run in every case.
     */
    private void start(AppCommand command) {

        Context context = App.getAppContext();

        PreferencesManager preferencesManager = new PreferencesManager(context);

        String previousLaunchedVersion = preferencesManager.getPreviousLaunchVersionName();

        String currentVersion = PackageHelper.getVersionName(context, true);

        // A UUID is generated only while none is stored, so the same one is reused on later
        // starts.
        if (preferencesManager.getUUID() == null) {
            uuidToPM(preferencesManager);
        }
        // The new name is saved right away, so the next start with the same version does not set
        // the changed flag again.
        if (previousLaunchedVersion.equals(currentVersion) == false) {
            preferencesManager.putPreviousLaunchVersionName(currentVersion);
            preferencesManager.putAppVersionChanged(true);
        }

        CrashInfoPreferencesManager crashInfoPreferencesManager = new CrashInfoPreferencesManager();
        // Takes the crash-report path without loading native code when OsVersionInfo.hasICS() is
        // false, memory is below the minimum and the low-memory dialog flag is set; both
        // low-memory flags are updated and the form order refreshed through EventUpdateFormOrder.
        if (OsVersionInfo.hasICS() == false &&
                MemoryCheckHelper.isHaveNotMinMemory() &&
                crashInfoPreferencesManager.isLowMemoryDialogShowed()) {
            crashInfoPreferencesManager.putLowDeviceMemoryState(true);
            crashInfoPreferencesManager.putLowMemoryDialogShowed(false);
            command.state.set(AppState.CRASH_REPORT);
            EventBus.getDefault().post(new EventUpdateFormOrder());
        } else {
            // The ABI-incompatibility checking flag is raised just before loadNativeLibrary and
            // lowered right after it, so the stored state brackets the library load.
            crashInfoPreferencesManager.possibleAbiIncompatibilityStateChecking(true);

            String error = new JniMethods().loadNativeLibrary(DeviceInfo.isNeonCPU());

            crashInfoPreferencesManager.possibleAbiIncompatibilityStateChecking(false);

            Log.i("UncaughtExcHandler", error != null ? error : "null");

            // A non-null error string from the load, or a stored ABI-incompatibility mark, sends
            // the app to CRASH_REPORT; the error is kept for the report and the native version
            // name is blanked.
            if (error != null || crashInfoPreferencesManager.isPossibleAbiIncompatibilityOccurred()) {
                crashInfoPreferencesManager.putLastUncaughtException(error);
                crashInfoPreferencesManager.putCrashReportNativeVersionName("");
                command.state.set(AppState.CRASH_REPORT);
                EventBus.getDefault().post(new EventUpdateFormOrder());
            } else {
                // A second JniMethods instance serves the rest of start; its callback managers are
                // set up before any other native call on it.
                JniMethods jni = new JniMethods();

                JniCallbackHolder callbackHolder = new JniCallbackHolder();
                callbackHolder.initCallbackManagers(jni);

                if (PRINT_LOG) {
                    Log.i(TAG, "Native part inited");
                }

                StringBuilder sb = new StringBuilder();

                // Log files go to the app files directory plus "logs" and a trailing separator.
                String internalStoragePath = context.getFilesDir().getPath() + File.separator;

                sb.append(internalStoragePath);
                sb.append("logs");
                sb.append(File.separator);

                // The external storage path defaults to the internal files directory and is
                // replaced by the app's external files directory only when external storage is not
                // emulated, is mounted, and getExternalFilesDir returns non-null.
                App.setJniExternalStoragePath(internalStoragePath);

                if (!Environment.isExternalStorageEmulated()
                        && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                    File extStore = context.getExternalFilesDir(null);
                    if(extStore != null) {
                        App.setJniExternalStoragePath(extStore.getAbsolutePath() + File.separator);
                    }
                }

                if (PRINT_LOG) {
                    Log.i(TAG, "OpenClient");
                }

                int jcFlags = 0;
                if (ConfigurationHelper.isAndroidTvMode(App.getAppContext())) {
                    jcFlags |= JCF_UI_MODE_ANDROID_TV;
                }
                if (DeviceInfo.isEmulator()) {
                    jcFlags |= JCF_IS_EMULATOR;
                }

                // The file log is opened before PrepareJni and tuned after it with the sizes and
                // timeout declared above.
                jni.FileLogOpen(sb.toString());

                jni.PrepareJni(
                        internalStoragePath,
                        App.getJniExternalStorageDirPath(),
                        preferencesManager.getUUID(),
                        currentVersion,
                        context.getAssets(),
                        Build.VERSION.SDK_INT,
                        jcFlags);

                jni.FileLogTune(FILE_SIZE, DIR_SIZE, FILE_TIMEOUT, RECYCLER_TIME);

                // Stored as three lines: library build, "debug" or "release", and the NEON string
                // from DeviceInfo.
                crashInfoPreferencesManager.putCrashReportNativeVersionName(jni.GetLibraryBuild() + '\n' +
                        (jni.IsDebug() ? "debug" : "release") + '\n' +
                        DeviceInfo.isNeonCPUStr());

                // NORMAL is published to the caller before the managers are started.
                command.state.set(AppState.NORMAL);

                // The checking flag is raised again unless an incompatibility mark is already
                // stored, and is lowered after connectToServer only if such a mark is then
                // present.
                if (crashInfoPreferencesManager.isPossibleAbiIncompatibilityOccurred() == false) {
                    crashInfoPreferencesManager.possibleAbiIncompatibilityStateChecking(true);
                }

                jni.FileLog(LogType.ANDROID_LOG_ERROR, "NEW_LOGS", "Start init lib");

                // startManager precedes configureManager; afterwards the managers' state is set to
                // NORMAL, EventLibLoad is posted and the server connection begins.
                jni.startManager();
                jni.configureManager();

                ((ManagersStorage) App.getManagers()).updateState(null, AppState.NORMAL);
                EventBus.getDefault().post(new EventLibLoad());
                App.connectToServer();

                if (crashInfoPreferencesManager.isPossibleAbiIncompatibilityOccurred()) {
                    crashInfoPreferencesManager.possibleAbiIncompatibilityStateChecking(false);
                }

                Log.i("UncaughtExcHandler", "Client opened");

                // The runtime broadcast receiver is registered only on this successful path; stop
                // unregisters it.
                mSystemBroadcastReceiver.register();
            }
        }

        Log.e(TAG, "version 7");
        // Posted on every start, crash-report paths included, so afterAppInitedRunnable runs on
        // the App handler's thread rather than the executor thread.
        App.getHandler().post(afterAppInitedRunnable);

        // Display.Mode exists from API 23, matching the TargetApi on updateDisplayModes.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            updateDisplayModes();
        }

        // A non-default app theme forces Android TV mode on.
        if(PreferencesManager.isDefaultAppTheme() == false) {
            ConfigurationHelper.forceAndroidTvMode(true);
        }
    }

    /**
     * Unregisters the runtime receiver, stops ringing, resets login form states, stops
     * AppNotificationService and clears the autologin notification, then shuts down the native
     * manager last.
     */
    private void stop(AppCommand command) {
        if (PRINT_LOG) {
            Log.i(TAG, "Stop application");
        }

        PreferencesManager preferencesManager = new PreferencesManager(App.getAppContext());

        mSystemBroadcastReceiver.unregister();

        App.getManagers().getAppLogic().getConferenceManager().stopRinging();
        App.getManagers().getAppLogic().getLoginFormsStateHelper().resetFormStates();

        Intent appNotificationServiceIntent = new Intent(App.getAppContext(),
                AppNotificationService.class);

        App.getAppContext().stopService(appNotificationServiceIntent);

        INotificationsStorage notificationStorage = App.getManagers().getData().getNotificationsStorage();
        notificationStorage.clearNotify(NotificationsStorage.NotifyType.AUTOLOGIN_FILED);

        preferencesManager.putNeedQuit(false);

        // A CRASH_REPORT state survives stop so it is not overwritten; any other state becomes
        // SUSPENDED and the suspended preference is set.
        if (command.state.get() != AppState.CRASH_REPORT) {
            preferencesManager.setAppSuspended(true);
            command.state.set(AppState.SUSPENDED);
        }

        App.getManagers().getAppLogic().getJniManager().Shutdown();
    }

    /**
     * Reloads the preference holder from storage first, so later steps, including the cardboard
     * check, read current values; then reinitializes native audio, refreshes network state, asks
     * for the codec list and calls SDLJniHelper.getInstance().
     */
    private static final Runnable afterAppInitedRunnable = new Runnable() {
        @Override
        public void run() {

            App.getManagers().getData().getPreferenceHolder()
                    .update(new PreferencesManager(App.getAppContext()));

            App.getManagers().getHardware().getAudio().reqReinitNativeAudio();
            App.getManagers().getAppLogic().getCheckNetworkHelper().resetSdk();
            App.getManagers().getAppLogic().getCheckNetworkHelper().refreshConnectionInfo(false);

            App.getManagers().getAppLogic().getCodecManager().inquiryInstalledCodecList();

            SDLJniHelper.getInstance();

            // CardboardEnable receives true only when the stored value is exactly the string "1".
            App.getManagers().getAppLogic().getJniManager().CardboardEnable(App.getManagers().getData().getPreferenceHolder().isUseCardBoard().equals("1"));

            if (PRINT_LOG) {
                Log.e(TAG, "App start logic sequence finished");
            }
        }
    };

    /**
     * A random UUID string from UUID.randomUUID, stored as this client's identifier for
     * PrepareJni.
     */
    private void uuidToPM(PreferencesManager preferencesManager) {
        String uuidToSave = UUID.randomUUID().toString();
        preferencesManager.putUUID(uuidToSave);
    }

    // region Package Interface
    public void runInit(final AtomicReference<AppState> state) {
        // Pending requests are discarded first, so the newest call wins over any the worker has
        // not started.
        clearTasks();
        mCustomCommandsQueue.add(new AppCommand(AppAction.START, state));
        mThreadExecutor.submit(mAppActionRunnable);
    }

    public void runStop(final AtomicReference<AppState> state) {
        // Same pattern as runInit with STOP; stop reads and updates the caller's AtomicReference.
        clearTasks();
        mCustomCommandsQueue.add(new AppCommand(AppAction.STOP, state));
        mThreadExecutor.submit(mAppActionRunnable);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void updateDisplayModes() {

        // Modes reach the native manager between BeginDisplayEnumerate and EndDisplayEnumerate,
        // one PushDisplayMode per supported mode of the default display, with physical width,
        // height and refresh rate.
        App.getManagers().getAppLogic().getJniManager().BeginDisplayEnumerate();

        WindowManager windowManager = (WindowManager)App.getAppContext().getSystemService(Context.WINDOW_SERVICE);

        for(Display.Mode mode : windowManager.getDefaultDisplay().getSupportedModes()) {
            App.getManagers().getAppLogic().getJniManager().
                    PushDisplayMode(mode.getPhysicalWidth(), mode.getPhysicalHeight(), mode.getRefreshRate());
        }

        App.getManagers().getAppLogic().getJniManager().EndDisplayEnumerate();
    }
    // endregion

}
