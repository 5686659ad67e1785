/*
 * Writes calls for an owner and a peer, marks or clears missed calls, and reads history through
 * counts and Cursor queries that take an SQL-style selection with its arguments.
 */
package com.vc.interfaces;

import android.database.Cursor;

import com.vc.data.enums.CallHistoryRow;
import com.vc.data.enums.CallTypes;

import java.util.ArrayList;

/**
 * The call history database.
 */
public interface ICallHistoryDatabaseManager extends IManagers {

    void addCall(CallTypes callType, String myUserName, String userName, String userDisplayName, long callTime, boolean notifyToStatusBar);

    void clearMissedFromUser(String user_id);

    void clearUserCallHistory(String myUserName);

    void clearAllUsersCallHistory();

    void multipleAddCallTest(int iterationCount, CallTypes callType, String myUserName, String userName, String userDisplayName, long callTime, boolean notifyToStatusBar);

    ArrayList<String> getMissedPeers(String myUserId);

    void markAllCallsAsReaded();

    /**
     * Counts either by owner, peer and a CallHistoryRow value, or by a raw selection with
     * arguments.
     */
    int getCallsHistoryCount(String myUserId, String userId, CallHistoryRow callHistoryRow);

    int getCallsHistoryCount(String selection, String[] selectionArgs);

    Cursor getCallsHistoryIds(String selection, String[] selectionArgs);

    /**
     * Two overloads read rows: one by selection, arguments and an int limit, the other by a single
     * row id.
     */
    Cursor getCallsHistoryRow(String[] columns, String selection, String[] selectionArgs, int limit);

    Cursor getCallsHistoryRow(String[] columns, long rowId);
}
