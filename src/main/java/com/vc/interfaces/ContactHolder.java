/*
 * Exposes the contact id and view type, and shows, hides or reports the row's menu.
 */
package com.vc.interfaces;

/**
 * A view holder of a contact row in a list.
 */
public interface ContactHolder {

    String getContactId();

    int getViewType();

    void hideContactMenu();

    boolean isContactMenuVisible();

    void showContactMenu();
}
