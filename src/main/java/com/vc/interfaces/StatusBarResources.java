/*
 * Maps each kind of status bar notification to the drawable ids that an implementation supplies.
 */
package com.vc.interfaces;

/**
 * Icons of the status bar notifications, picked by the kind of notification.
 */
public interface StatusBarResources {

    enum StatusBarResource {
        IN_CONFERENCE,
        CALL_MISSED,
        MSG,
        NEW_CONTACT_ADDED,
        ONLINE,
        WARNING
    }

    int getBigIconId(StatusBarResource barResource);

    int getIconId(StatusBarResource barResource);

    /**
     * Takes a raw integer type instead of the enum, and the mapping is left to the implementation.
     */
    int getNumericBarResourceId(int barResourceType);
}
