/*
 * Wraps a PeerDescription with a view type and a menu flag that callers set and read.
 */
package com.vc.interfaces;

import com.vc.data.contacts.PeerDescription;

/**
 * A row of a contacts list.
 */
public interface ContactRow {

    PeerDescription getPeerDesc();

    int getViewType();

    void setShowMenuFlag(boolean value);

    boolean getShowMenuFlag();
}
