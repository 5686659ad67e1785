/*
 * Decodes the int from GetRights into four booleans, one per bit, and currentRights builds a new
 * immutable snapshot each time.
 */
package com.vc.model;

import com.vc.app.App;

/**
 * What the logged-in user may do, read from the rights bit mask the native library reports.
 */
public class ClientRights {

    /**
     * These are bits 0 to 3, and any higher bits in the mask are ignored.
     */
    public static final int RIGHT_CALL = 1;
    public static final int RIGHT_START_MULTICONFERENCE = 1 << 1;
    public static final int RIGHT_ADD_OR_DELETE_CONTACTS = 1 << 2;
    public static final int RIGHT_CALL_TO_MOBILE_NUMBERS = 1 << 3;

    public final boolean call;
    public final boolean startMulticonference;
    public final boolean addOrDeleteContacts;
    public final boolean callToMobileNumbers;

    private ClientRights(int rights) {
        // For example, rights 5 (binary 101) makes call and addOrDeleteContacts true and the other
        // two false, and rights 0 makes all four false.
        call = (rights & RIGHT_CALL) != 0;
        startMulticonference = (rights & RIGHT_START_MULTICONFERENCE) != 0;
        addOrDeleteContacts = (rights & RIGHT_ADD_OR_DELETE_CONTACTS) != 0;
        callToMobileNumbers = (rights & RIGHT_CALL_TO_MOBILE_NUMBERS) != 0;
    }

    /**
     * Read anew on each call, so rights updated by the server apply at once.
     */
    public static ClientRights currentRights() {
        return new ClientRights(App.getManagers().getAppLogic().getJniManager().GetRights());
    }
}
