/*
 * start takes logcat filter specs, stop ends saving, and prepareNewLogFile begins another file.
 */
package com.vc.interfaces;

/**
 * Saving of the system log (logcat) to the application's log files.
 */
public interface ILogcat extends IManagers {

    void prepareNewLogFile();

    void start(String filterSpecs);

    void stop();
}
