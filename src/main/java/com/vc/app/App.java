/*
 * Static application-wide registry that holds the application Context, shared helpers and state,
 * and a rotating list of server hosts. setHosts splits a comma-separated list and marks a first
 * connection as pending, and each connectToServer call then asks the SDK to connect to the next
 * host, wrapping round after the last. The other static accessors build or return shared objects
 * (run config, device preset, manager storage, GUI and custom-logic helpers) and resolve activity
 * classes and native library paths. Several of them read AppContext, which must be assigned before
 * they are called.
 */
package com.vc.app;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Pair;

import com.vc.TrueConfSDK;
import com.vc.data.enums.AppState;
import com.vc.data.value_object.JniExternalStorageDir;
import com.vc.gui.activities.Call;
import com.vc.gui.activities.PermissionActivity;
import com.vc.gui.activities.TCBaseActivity;
import com.vc.gui.logic.GuiHelper;
import com.vc.gui.model.AppCustomLogic;
import com.vc.hwlib.DevicePreset;
import com.vc.interfaces.AppCustomizableBehavior;
import com.vc.interfaces.AppGuiCompatibilityHelper;
import com.vc.interfaces.ILightHandler;
import com.vc.interfaces.IManagersStorage;
import com.vc.model.ActivitySwitcher;
import com.vc.model.JsonDeviceDataParser;
import com.vc.model.RunConfig;
import com.vc.security.LightHandler;
import com.vc.security.ManagersStorage;
import com.vc.utils.PackageHelper;
import com.vc.videochat.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class App {

	public static String ACCOUNT_TYPE = "";
	public static String ACCOUNT_NAME = "";
	public static Context AppContext;
	public static final int STOP_APP_CODE = -1;
	public static final String LOAD_NATIVE_LIBRARY_FAILED = "loadNativeLibrary() failed";

	/**
	 * Starts at INIT. getAppState hands out this reference itself rather than its value, so
	 * callers can read and swap the state atomically.
	 */
	private final static AtomicReference<AppState> mState = new AtomicReference<>(AppState.INIT);
	public static Context getAppContext() {
		return AppContext;
	}

	/**
	 * Looks up raw contacts whose account type equals ACCOUNT_TYPE. It returns true only for a
	 * non-null cursor with at least one row, and closes the cursor on both paths; a null cursor
	 * gives false.
	 */
	public static boolean checkIsAccountExist() {
		String[] projection = null;
		String selection = ContactsContract.RawContacts.ACCOUNT_TYPE + "= ?";
		String[] selectionArgs = { ACCOUNT_TYPE };
		String sortOrder = null;
		Cursor cs = getAppContext().getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, projection,
				selection, selectionArgs, sortOrder);

		if (cs != null && cs.getCount() > 0) {
			cs.close();
			return true;
		}

		if (cs != null)
			cs.close();

		return false;
	}

	public static String getName() {
		return getAppContext().getString(R.string.app_name);
	}

	private static JniExternalStorageDir jniExternalStorageDir = new JniExternalStorageDir();

	/**
	 * Builds a fresh RunConfig from AppContext on every call rather than caching one.
	 */
	public static RunConfig getConfig() {
		return new RunConfig(AppContext);
	}

	public static AtomicReference<AppState> getAppState() {
		return mState;
	}

	public static void setJniExternalStoragePath(String path) {
		jniExternalStorageDir.path = path;
	}

	public static String getJniExternalStorageDirPath() {
		return jniExternalStorageDir.path;
	}

	private final static GuiHelper mGuiHelper = new GuiHelper();

	public static AppGuiCompatibilityHelper getGuiHelper() {
		return mGuiHelper;
	}

	private final static AppCustomLogic mAppCustomLogic = new AppCustomLogic();

	public static AppCustomizableBehavior getCustomizableLogicHelper() {
		return mAppCustomLogic;
	}

	public static String getVersionName() {
		return PackageHelper.getVersionName(getAppContext(), true);
	}

	public static boolean isAppForeground() {
		return TCBaseActivity.isAppForeground();
	}

	public static boolean isCrashReportMode() {
		return false;
	}

	public static String getHost() {
		return "";
	}

	public static String getCrashInfo() {
		return "";
	}

	public static LightHandler handler;

	/**
	 * Fetches the handler from the SDK on the first call and caches it in the public field. Every
	 * call then returns its safe handler with the flag false.
	 */
	public static ILightHandler getHandler() {

		if (handler == null) {
			handler = TrueConfSDK.getInstance().getHandler();
		}
		return handler.getSafeHandler(false);
	}

	/**
	 * Host rotation state shared by setHosts and connectToServer: the parsed list, the index of
	 * the last host used, and whether a first connection is still pending.
	 */
	private static List<String> hosts = new ArrayList<>();
	private static int index = 0;
	private static boolean firstConnect = false;

	public static void setHosts(String serverList) {
		hosts.clear();
		index = 0;

		if (serverList != null && !serverList.isEmpty()) {
			firstConnect = true;
			String[] server = serverList.split(",");
			for(int i = 0; i < server.length; i++)
			{
				hosts.add(server[i]);
			}
		}
	}

	public static void connectToServer() {
		// Returns early when there are no hosts or the SDK is already connected, unless a first
		// connection is pending.
		if((hosts.isEmpty() || TrueConfSDK.getInstance().isConnectedToServer()) && !firstConnect){
			return;
		}

		// Advances to the next host, wrapping to index 0 after the last one. With hosts a,b,c and
		// index 0 after setHosts, successive calls connect to b, c, a, then b; a single host is
		// reused on every call.
		if (index == hosts.size() - 1) {
			index = 0;
			TrueConfSDK.getInstance().connectToServer(hosts.get(0));
		} else {
			index += 1;
			TrueConfSDK.getInstance().connectToServer(hosts.get(index));
		}

		// Clears the pending flag, so later calls are again skipped while connected.
		if(firstConnect){
			firstConnect = false;
		}
	}

	/**
	 * Returns null for any type other than CALL and PERMISSIONS.
	 */
	public static Class<?> getActivity(ActivitySwitcher.ActivityType type) {
		Class<?> res = null;
		switch (type) {
		case CALL:
			res = Call.class;
			break;
		case PERMISSIONS:
			res = PermissionActivity.class;
			break;
		}
		return res;
	}

	private static DevicePreset m_devicePreset = new DevicePreset();

	private static ManagersStorage managersStorage = new ManagersStorage();

	/**
	 * Instance method that replaces the shared static preset returned by getDevPreset.
	 */
	public void initDeviceInfo() {
		m_devicePreset = JsonDeviceDataParser.fillPresetData(getAppContext());
	}

	public static DevicePreset getDevPreset() {
		return m_devicePreset;
	}

	public static IManagersStorage getManagers() {
		return managersStorage;
	}

	/**
	 * Builds two candidate files in dir without checking that they exist. For example, "TrueConf"
	 * gives libTrueConf.so and libTrueConfv7a.so.
	 */
	public static Pair<File, File> getCustomNativeLibs(String dir, String libraryName) {
		File libDir = new File(dir);
		File commonFile = new File(libDir, "lib" + libraryName + ".so");
		File v7afile = new File(libDir, "lib" + libraryName + "v7a.so");
		return new Pair<>(commonFile, v7afile);
	}

	/**
	 * Pairs the app's installed native library directory with the base library name used for
	 * loading.
	 */
	public static Pair<String, String> getNativeLibPath() {
		final String libName = "TrueConf";
		return new Pair<>(getAppContext().getApplicationInfo().nativeLibraryDir, libName);
	}
}
