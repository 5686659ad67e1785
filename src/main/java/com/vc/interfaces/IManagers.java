/*
 * Three void hooks with no arguments; each implementation defines what its steps do.
 */
package com.vc.interfaces;

/**
 * Life cycle of a manager held by ManagersStorage: configured, then started, and stopped when the
 * application state no longer needs it.
 */
public interface IManagers {

    void configureManager();

    void startManager();

    void stopManager();
}
