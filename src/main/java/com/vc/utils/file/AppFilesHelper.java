/*
 * Gives the paths of the app's directories, the internal files, logs, cache and external files,
 * and gathers files for sending. collectFiles zips the filtered log files and any extras into the
 * cache directory. copyToExternalStorageFromCache then copies named cache files into the external
 * files directory. Each path helper reads the application context anew on every call, and the
 * external-storage helpers return null or false when that storage is not available.
 */
package com.vc.utils.file;

import android.content.Context;
import android.util.Log;

import com.vc.app.App;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Where the app keeps its files, and gathering of files for sending: log files are zipped into the
 * cache directory and copied from there to the app's external files directory.
 */
public class AppFilesHelper {

    /**
     * Log tag, taken from the class name.
     */
    private static final String TAG = AppFilesHelper.class.getSimpleName();

    private static final String LOGS_DIR_NAME = "logs";

    /**
     * Every helper goes through the application context, so none depends on an activity's
     * lifetime.
     */
    private static Context getContext() {
        return App.getAppContext();
    }

    /**
     * The app's private data directory, holding files, cache and databases.
     */
    public static String getAppDir() {
        return getContext().getApplicationInfo().dataDir;
    }

    /**
     * The internal files directory, with a trailing separator.
     */
    public static String getAppFilesDirPath() {
        // The trailing separator lets callers add a file name directly.
        return getContext().getFilesDir().getPath() + File.separator;
    }

    /**
     * The storage directory given to the native library. Until start has chosen one, internal
     * storage is used, which is also the start's default.
     */
    public static String getJniExternalStorageDirPath() {
        String path = App.getJniExternalStorageDirPath();
        // App.getJniExternalStorageDirPath gives null until a directory is chosen, so the fallback
        // is the internal files path.
        return path != null ? path : getAppFilesDirPath();
    }

    /**
     * The "logs" directory inside the files directory, with a trailing separator; it is created
     * if missing.
     */
    public static String getLogsDirPath() {
        File logsDir = new File(getContext().getFilesDir(), LOGS_DIR_NAME);
        // A failed mkdirs is only logged; the path is still returned, so later file writes there
        // will fail instead.
        if (!logsDir.exists() && !logsDir.mkdirs()) {
            Log.e(TAG, "can't create " + logsDir);
        }
        return logsDir.getPath() + File.separator;
    }

    /**
     * Removes the named file from the external files directory and returns its path, so that the
     * caller can write it anew. Null when external storage is not available.
     */
    public static String deleteExternalAppFile(String fileName) {
        File externalDir = getContext().getExternalFilesDir(null);
        if (externalDir == null) {
            return null;
        }
        File file = new File(externalDir, fileName);
        // A failed delete is only logged and the path is still returned, so the caller may find
        // the old file there.
        if (file.exists() && !file.delete()) {
            Log.e(TAG, "can't delete " + file);
        }
        return file.getAbsolutePath();
    }

    /**
     * Zips the files of the logs directory that the filter accepts, plus the extra files if any,
     * into zipFileName in the cache directory. An earlier zip of that name is replaced. Returns
     * the zip, or null when it could not be written.
     */
    public static File collectFiles(String zipFileName, FilenameFilter filter, File[] extraFiles) {
        List<File> files = new ArrayList<>();
        // listFiles gives null when the directory cannot be read, which leaves only the extra
        // files.
        File[] logs = new File(getLogsDirPath()).listFiles(filter);
        if (logs != null) {
            files.addAll(Arrays.asList(logs));
        }
        if (extraFiles != null) {
            files.addAll(Arrays.asList(extraFiles));
        }
        // The zip goes into the cache directory, the directory the copy method below reads from.
        File zipFile = new File(getContext().getCacheDir(), zipFileName);
        try {
            CopyFileUtils.zipFiles(files.toArray(new File[0]), zipFile);
        } catch (IOException e) {
            // On failure the error is logged and null returned, so callers must check the result
            // before using it.
            Log.e(TAG, "can't zip " + zipFile, e);
            return null;
        }
        return zipFile;
    }

    /**
     * Copies the named files from the cache directory to the external files directory, replacing
     * files of the same name there. False when external storage is not available.
     */
    public static boolean copyToExternalStorageFromCache(String[] fileNames) {
        File externalDir = getContext().getExternalFilesDir(null);
        if (externalDir == null) {
            return false;
        }
        File cacheDir = getContext().getCacheDir();
        for (String fileName : fileNames) {
            // Source and target share the file name, so each file keeps its name in external
            // storage.
            CopyFileUtils.copyFile(new File(cacheDir, fileName), new File(externalDir, fileName));
        }
        return true;
    }
}
