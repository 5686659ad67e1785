/*
 * Writes the system log into a file in the logs directory by running a logcat process with the
 * file as its output. One lock guards the process handle, so start, stop and the file reset do not
 * interleave. start does nothing while a process runs, stop destroys the process and clears the
 * handle, and prepareNewLogFile deletes the file before a fresh start.
 */
package com.vc.utils.log;

import android.util.Log;

import com.vc.interfaces.ILogcat;
import com.vc.utils.file.AppFilesHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Saves the system log of the app to LOG_FILE_NAME in the logs directory, through a logcat process
 * that writes the file itself.
 */
public class LogcatHelper implements ILogcat {

    private static final String TAG = LogcatHelper.class.getSimpleName();

    /**
     * LogsFilenameFilter accepts this name when log files are collected.
     */
    public static final String LOG_FILE_NAME = "app.log";

    /**
     * Guards mLogcatProcess and the log file across threads.
     */
    private final Object mLock = new Object();
    /**
     * Null when no logcat process was started or after stop; non-null means one is running.
     */
    private Process mLogcatProcess;

    private static File getLogFile() {
        return new File(AppFilesHelper.getLogsDirPath(), LOG_FILE_NAME);
    }

    /**
     * Drops the previous log file, so the next start writes a new one.
     */
    @Override
    public void prepareNewLogFile() {
        synchronized (mLock) {
            File logFile = getLogFile();
            if (logFile.exists() && !logFile.delete()) {
                Log.e(TAG, "can't delete " + logFile);
            }
        }
    }

    /**
     * Starts logcat appending to the log file, unless it already runs. filterSpecs are logcat
     * filter expressions separated by spaces, for example "ActivityManager:I *:S"; null keeps
     * every message.
     */
    @Override
    public void start(String filterSpecs) {
        synchronized (mLock) {
            if (mLogcatProcess != null) {
                return;
            }
            // "-v threadtime" adds date, time, process and thread ids to each line; "-f" makes
            // logcat write the file itself, so nothing here reads its output.
            List<String> command = new ArrayList<>(Arrays.asList("logcat", "-v", "threadtime", "-f", getLogFile().getPath()));
            if (filterSpecs != null && !filterSpecs.trim().isEmpty()) {
                // Specs are split on runs of whitespace, so "ActivityManager:I  *:S" gives two
                // arguments.
                command.addAll(Arrays.asList(filterSpecs.trim().split("\\s+")));
            }
            try {
                // stderr is merged into stdout, so the process has a single output stream.
                mLogcatProcess = new ProcessBuilder(command).redirectErrorStream(true).start();
            } catch (IOException e) {
                // After a failure the handle stays null, so a later start tries again.
                Log.e(TAG, "can't start logcat", e);
            }
        }
    }

    @Override
    public void stop() {
        synchronized (mLock) {
            if (mLogcatProcess != null) {
                mLogcatProcess.destroy();
                // Clearing the handle lets the next start launch a new process.
                mLogcatProcess = null;
            }
        }
    }

    /**
     * Left empty: nothing is set up before the process runs.
     */
    @Override
    public void configureManager() {
    }

    /**
     * Left empty: start launches the process.
     */
    @Override
    public void startManager() {
    }

    @Override
    public void stopManager() {
        // Stopping the manager stops the logcat process, as stop does.
        stop();
    }
}
