/*
 * Accepts a file name when it is one of the known app log names or ends in ".log", so the logs
 * directory can be listed for zipping.
 */
package com.vc.utils.file;

import com.vc.utils.log.LogcatHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashSet;
import java.util.Set;

/**
 * Picks the log files out of the logs directory: the logcat file the app writes and every file
 * ending in ".log", such as the native file log.
 */
public class LogsFilenameFilter implements FilenameFilter {

    /**
     * The suffix test is case-sensitive, so ".LOG" does not match.
     */
    private static final String LOG_SUFFIX = ".log";

    /**
     * Names of the log files the app itself writes.
     */
    protected final Set<String> logFileNamesSet = new HashSet<>();

    /**
     * The logcat output name is registered, so it is accepted whatever its suffix.
     */
    public LogsFilenameFilter() {
        logFileNamesSet.add(LogcatHelper.LOG_FILE_NAME);
    }

    @Override
    public boolean accept(File dir, String fileName) {
        // The directory is not looked at; only the name decides.
        return logFileNamesSet.contains(fileName) || fileName.endsWith(LOG_SUFFIX);
    }
}
