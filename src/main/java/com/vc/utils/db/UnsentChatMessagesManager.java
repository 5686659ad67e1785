/*
 * Keeps a context so the unsent-messages database can be deleted by its file name.
 */
package com.vc.utils.db;

import android.content.Context;

/**
 * Owns the database of chat messages that are still waiting to be sent.
 */
public class UnsentChatMessagesManager {

    private static final String DATA_BASE_NAME = "unsent_chat_messages.db";

    /**
     * Held for the manager's lifetime; the database is reached only through it.
     */
    private final Context mContext;

    public UnsentChatMessagesManager(Context context) {
        mContext = context;
    }

    /**
     * Drops the whole database with its files; false when there was none.
     */
    public boolean deleteDataBase() {
        return mContext.deleteDatabase(DATA_BASE_NAME);
    }
}
