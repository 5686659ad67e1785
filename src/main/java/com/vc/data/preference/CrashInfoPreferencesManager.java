/*
 * Stores crash and memory diagnostics in a separate preferences file named crash_info, opened in
 * multi-process mode so that values written by another process are picked up on read. Each key is
 * a string resource resolved through mContext on every call. Every put goes through the inherited
 * mSettingsEditor and then commits, except the ABI flag, which is applied. Callers record an
 * exception with a put method, later test haveLastUncaughtException, read the text and remove it
 * with clearLastUncaughtException.
 */
package com.vc.data.preference;

import android.annotation.SuppressLint;
import android.content.Context;

import com.vc.app.App;
import com.vc.utils.PackageHelper;
import com.vc.videochat.R;

public class CrashInfoPreferencesManager extends PreferencesManager {
    private static final String TAG = CrashInfoPreferencesManager.class.getSimpleName();
    private static final String PREFERENCES_FILE_NAME = "crash_info";
    @SuppressLint("InlinedApi")
    private static final int PREFERENCES_FILE_MODE = Context.MODE_MULTI_PROCESS;

    public CrashInfoPreferencesManager() {
        super(App.getAppContext(), PREFERENCES_FILE_NAME, PREFERENCES_FILE_MODE);
    }


    /**
     * When nothing is stored under this key, the result comes from
     * PackageHelper.getVersionName(mContext, true) rather than an empty string. No method in this
     * class writes this key.
     */
    public String getCrashReportVersionName() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_crash_report_version_name),
        		PackageHelper.getVersionName(mContext, true));
    }
    
    public String getCrashReportNativeVersionName() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_crash_report_native_version_name),
        		"");
    }
    
    public void putCrashReportNativeVersionName(String native_version){
    	mSettingsEditor.putString(mContext.getString(R.string.pref_crash_report_native_version_name), native_version);
        mSettingsEditor.commit();
    }

    public void putLastUncaughtException(String exception) {
        mSettingsEditor.putString(mContext.getString(R.string.pref_last_uncaught_exception), exception);
        mSettingsEditor.commit();
    }
    
    /**
     * Uses the same key as putLastUncaughtException, so getLastUncaughtException returns whichever
     * of the two ran last.
     */
    public void putJniFailure(String exception) {
    	mSettingsEditor.putString(mContext.getString(R.string.pref_last_uncaught_exception), exception);
        mSettingsEditor.commit();
    }
    
    /**
     * Puts both keys into one editor batch with one commit. The line is read back through
     * getLastJniFailureString, which returns an empty string when none was saved.
     */
    public void putJniFailure(String exception, String jni_line) {
    	mSettingsEditor.putString(mContext.getString(R.string.pref_last_uncaught_exception), exception);
    	mSettingsEditor.putString(mContext.getString(R.string.pref_last_jni_uncaught_exception_line), jni_line);
        mSettingsEditor.commit();
    }
    
    public String getLastJniFailureString() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_last_jni_uncaught_exception_line), "");
    }

    public String getLastUncaughtException() {
        return mCustomPreferences.getString(mContext.getString(R.string.pref_last_uncaught_exception), "");
    }

    /**
     * True only for a non-empty stored value; a missing key reads as empty and counts as none.
     */
    public boolean haveLastUncaughtException() {
        return getLastUncaughtException().length() > 0;
    }

    /**
     * Removes only the exception text; the JNI line key written by putJniFailure stays in place.
     */
    public void clearLastUncaughtException() {
        mSettingsEditor.remove(mContext.getString(R.string.pref_last_uncaught_exception));
        mSettingsEditor.commit();

        if (App.getConfig().isDebug) {
            haveLastUncaughtException();
        }
    }

    public void putLowDeviceMemoryState(boolean memoryState) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_is_low_device_memory), memoryState);
        mSettingsEditor.commit();
    }

    public boolean isLowDeviceMemoryState() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_is_low_device_memory), false);
    }
    
    public void putLowMemoryDialogShowed(boolean memoryShowed) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.pref_is_low_memory_dialog_showed), memoryShowed);
        mSettingsEditor.commit();
    }

    /**
     * Defaults to true, so before the first put the dialog is treated as already shown.
     */
    public boolean isLowMemoryDialogShowed() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.pref_is_low_memory_dialog_showed), true);
    }
    
    public void possibleAbiIncompatibilityStateChecking(boolean state) {
        mSettingsEditor.putBoolean(mContext.getString(R.string.is_possible_abi_incompability_occurred), state);
        // apply schedules the disk write asynchronously, unlike the commit used elsewhere, but
        // reads through mCustomPreferences see the new value at once.
        mSettingsEditor.apply();
    }

    public boolean isPossibleAbiIncompatibilityOccurred() {
        return mCustomPreferences.getBoolean(mContext.getString(R.string.is_possible_abi_incompability_occurred), false);
    }
}
