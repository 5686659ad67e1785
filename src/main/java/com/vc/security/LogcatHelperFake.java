/*
 * A null-object ILogcat: every lifecycle and capture call returns at once.
 */
package com.vc.security;

import com.vc.interfaces.ILogcat;

/**
 * Logcat helper used while the app is not in NORMAL state: no log file is written.
 */
public class LogcatHelperFake implements ILogcat {

    @Override
    public void configureManager() {

    }

    @Override
    public void startManager() {

    }

    @Override
    public void stopManager() {

    }

    @Override
    public void prepareNewLogFile() {

    }

    /**
     * filterSpecs is ignored, so any value, null included, has no effect.
     */
    @Override
    public void start(String filterSpecs) {

    }

    @Override
    public void stop() {

    }
}
