/*
 * Stores and queries the call history kept in the "calls" table, fetching the shared
 * CallsHistoryDatabaseOpenHelper singleton on each call instead of holding a connection. Write
 * methods insert call rows, rewrite the notify_type column or delete rows. Read methods count
 * rows, list peers or return cursors ordered newest first by call_time. A row counts as pending
 * notification while notify_type is above zero, and every pending-row selection here tests exactly
 * that. Methods that return a Cursor leave it open for the caller, while the count and list
 * methods close theirs before returning.
 */
package com.vc.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.core.database.DatabaseUtilsCompat;

import com.vc.app.App;
import com.vc.data.enums.CallHistoryRow;
import com.vc.data.enums.CallTypes;
import com.vc.data.enums.NotifyVisibilityType;
import com.vc.data.metadata.databases.CallsHistory;
import com.vc.interfaces.ICallHistoryDatabaseManager;
import com.vc.utils.log.SqlQueryLogHelper;
import com.vc.utils.log.TraceHelper;

import java.util.ArrayList;

public class CallsHistoryDatabaseManager implements ICallHistoryDatabaseManager {

    private static final String TAG = "CallsHistoryDatabaseManager";

    private static final boolean PRINT_LOG = false;
    private static final String ZERO = "0";
    /**
     * Bound as the right-hand side of "notify_type > ?", so WHERE_NOTIFY with this argument
     * matches every pending row of every account.
     */
    private static final String[] WHERE_NOTIFY_ARG = new String[]{ZERO};
    /**
     * COLLATE NOCASE compares account ids ignoring ASCII letter case, so "Alice" and "alice"
     * select the same rows; callers here always bind "0" as the first argument.
     */
    private static final String SELECTION_NOTIFY_MY_USER_ID = "notify_type > ? AND my_user_id COLLATE NOCASE = ?";
    private static final String WHERE_NOTIFY = "notify_type > ?";
    private static final String SELECTION_CALL_HISTORY_ROW_ID = "_id = ?";
    /**
     * Produces SQLite's "offset,count" LIMIT form: a limit argument of 3 gives "3,1", which skips
     * the three newest rows and returns only the fourth.
     */
    private static final String LIMIT_FORMAT = "%s,1";
    private static final String SELECTION_MY_USER_ID = "my_user_id COLLATE NOCASE = ?";
    private static final String SELECTION_USER_ID = "user_id COLLATE NOCASE = ?";


    private static final String[] ID_COLUMNS = new String[]{"_id"};
    /**
     * The aggregate yields one row even on an empty table, so count queries read column 0 of the
     * first row.
     */
    private static final String[] COUNT_COLUMNS = new String[]{"count(_id)"};

    /**
     * getInstance returns null when the database could not be opened even after its file was
     * deleted and recreated, which is why most methods return early on a null helper.
     */
    private CallsHistoryDatabaseOpenHelper getCallDbHelper() {
        return CallsHistoryDatabaseOpenHelper.getInstance(App.getAppContext());
    }


    /**
     * The lifecycle methods hold no state; each operation fetches the helper itself, so they need
     * no particular call order.
     */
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
    protected void finalize() throws Throwable {
        super.finalize();
    }


    /**
     * A null or empty myUserName is dropped without writing anything; notifyToStatusBar chooses
     * APP_AND_STATUS_BAR or NONE as the row's starting notify_type.
     */
    @Override
    public void addCall(CallTypes callType, String myUserName, String userName, String userDisplayName, long callTime, boolean notifyToStatusBar) {
        CallsHistoryDatabaseOpenHelper callDbHelper = getCallDbHelper();

        if (myUserName == null || myUserName.length() <= 0) {
            return;
        }

        NotifyVisibilityType notifyVisibilityType = notifyToStatusBar ? NotifyVisibilityType.APP_AND_STATUS_BAR : NotifyVisibilityType.NONE;
        int notifyType = notifyVisibilityType.toInt();

        ContentValues valuesCallsHistory = new ContentValues();
        valuesCallsHistory.put("call_type", callType.toInt());
        valuesCallsHistory.put("my_user_id", myUserName);
        valuesCallsHistory.put("user_id", userName);
        valuesCallsHistory.put("user_name", userDisplayName);
        valuesCallsHistory.put("call_time", callTime);
        valuesCallsHistory.put("notify_type", notifyType);

        SQLiteDatabase db = callDbHelper.getWritableDatabase();
        // endTransaction in the finally block commits only if setTransactionSuccessful was
        // reached, otherwise it rolls back; insert reports a failed row by returning -1 rather
        // than throwing, and that result is ignored.
        db.beginTransaction();
        try {
            db.insert("calls", null, valuesCallsHistory);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Writes NONE into notify_type for every pending call from this peer, across all local
     * accounts, because my_user_id is not part of the filter.
     */
    @Override
    public void clearMissedFromUser(String user_id) {
        SQLiteOpenHelper callDbHelper = getCallDbHelper();
        if (callDbHelper == null)
            return;

        if (user_id == null || user_id.isEmpty())
            return;

        SQLiteDatabase db = callDbHelper.getWritableDatabase();
        ContentValues valuesUpdate = new ContentValues();
        valuesUpdate.put("notify_type", NotifyVisibilityType.NONE.toInt());

        db.beginTransaction();
        try {
            db.update("calls", valuesUpdate,
                    "user_id COLLATE NOCASE = ? and notify_type > ?", new String[]{user_id, ZERO});

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    @Override
    public void clearUserCallHistory(String myUserName) {
        SQLiteOpenHelper callDbHelper = getCallDbHelper();
        if (callDbHelper == null)
            return;

        if (myUserName == null || myUserName.isEmpty())
            return;

        SQLiteDatabase db = callDbHelper.getWritableDatabase();
        // This selection has no COLLATE NOCASE, so matching follows the column's own collation
        // rather than the case folding used elsewhere in this class.
        String where = "my_user_id = ?";
        db.delete("calls", where, new String[]{myUserName});
    }


    @Override
    public void clearAllUsersCallHistory() {
        SQLiteOpenHelper callDbHelper = getCallDbHelper();
        if (callDbHelper == null)
            return;

        SQLiteDatabase db = callDbHelper.getWritableDatabase();
        // Drops and recreates the table, so the rows of every user are gone.
        db.execSQL(CallsHistory.Tables.Calls.DROP_QUERY);
        db.execSQL(CallsHistory.Tables.Calls.CREATE_QUERY);
    }

    /**
     * Inserts the same prepared row iterationCount times in one transaction, so all copies commit
     * together or none do; a count of zero or below commits an empty transaction.
     */
    @Override
    public void multipleAddCallTest(int iterationCount, CallTypes callType, String myUserName, String userName, String userDisplayName,
                                    long callTime, boolean notifyToStatusBar) {
        SQLiteOpenHelper callDbHelper = getCallDbHelper();
        if (callDbHelper == null) // Return if cant get db
            return;

        if (myUserName == null || myUserName.length() <= 0) {
            return;
        }

        NotifyVisibilityType notifyVisibilityType = notifyToStatusBar ? NotifyVisibilityType.APP_AND_STATUS_BAR : NotifyVisibilityType.NONE;
        int notifyType = notifyVisibilityType.toInt();

        ContentValues valuesCallsHistory = new ContentValues();
        valuesCallsHistory.put("call_type", callType.toInt());
        valuesCallsHistory.put("my_user_id", myUserName);
        valuesCallsHistory.put("user_id", userName);
        valuesCallsHistory.put("user_name", userDisplayName);
        valuesCallsHistory.put("call_time", callTime);
        valuesCallsHistory.put("notify_type", notifyType);

        SQLiteDatabase db = callDbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (int i = 0; i < iterationCount; i++) {
                db.insert("calls", null, valuesCallsHistory);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Returns the peer id of each pending row for the account, one entry per call row, so a peer
     * with three pending calls appears three times; there is no ORDER BY.
     */
    @Override
    public ArrayList<String> getMissedPeers(String myUserId) {
        ArrayList<String> res = new ArrayList<>();

        SQLiteOpenHelper callDbHelper = getCallDbHelper();
        if (callDbHelper == null) // Return if cant get db
            return res;

        if (myUserId == null || myUserId.length() <= 0)
            return res;

        String[] args = new String[]{"0", myUserId};
        TraceHelper.printTraceMethodName(PRINT_LOG);
        SqlQueryLogHelper.query(PRINT_LOG, "calls", new String[]{"user_id"}, SELECTION_NOTIFY_MY_USER_ID, args, null, null, null);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = callDbHelper.getReadableDatabase();
            cursor = db.query("calls",
                    new String[]{"user_id"},
                    SELECTION_NOTIFY_MY_USER_ID, args, null, null, null);

            // moveToFirst is false on an empty result, which leaves the list empty instead of
            // reading a missing row.
            if (cursor.moveToFirst()) {
                do {
                    res.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
    }


    /**
     * Writes NONE over every pending row of every account, with no user filter.
     */
    @Override
    public void markAllCallsAsReaded() {
        SQLiteOpenHelper callDbHelper = getCallDbHelper();
        if (callDbHelper == null) // Return if cant get db
            return;

        ContentValues valuesUpdate = new ContentValues();
        valuesUpdate.put("notify_type", NotifyVisibilityType.NONE.toInt());

        SQLiteDatabase db = callDbHelper.getWritableDatabase();
        db.update("calls", valuesUpdate, WHERE_NOTIFY, WHERE_NOTIFY_ARG);
    }


    /**
     * Rewrites every pending row of every account to APP, where markAllCallsAsReaded writes NONE
     * instead.
     */
    public void clearCallStatusBarNotifications() {
        SQLiteOpenHelper callDbHelper = getCallDbHelper();
        if (callDbHelper == null)
            return;

        ContentValues valuesUpdate = new ContentValues();
        valuesUpdate.put("notify_type", NotifyVisibilityType.APP.toInt());

        SQLiteDatabase db = callDbHelper.getWritableDatabase();
        db.update("calls", valuesUpdate, WHERE_NOTIFY, WHERE_NOTIFY_ARG);
    }


    // Get history table elements count
    @Override
    public int getCallsHistoryCount(String myUserId, String userId, CallHistoryRow callHistoryRow) {
        SQLiteOpenHelper callDbHelper = getCallDbHelper();
        if (callDbHelper == null)
            return 0;

        if (myUserId == null || myUserId.length() <= 0) {
            return 0;
        }

        String selection = null;
        String[] selectionArgs = null;

        // UNREAD keeps only the account's pending rows and ANY keeps all of the account's rows;
        // other values leave selection null. A null callHistoryRow throws NullPointerException
        // from the switch.
        switch (callHistoryRow) {
            case UNREAD:
                selection = SELECTION_NOTIFY_MY_USER_ID;
                selectionArgs = new String[]{"0", myUserId};
                break;
            case ANY:
                selection = SELECTION_MY_USER_ID;
                selectionArgs = new String[]{myUserId};
                break;
            default:
                break;
        }

        // concatenateWhere wraps both clauses in parentheses, or returns the peer clause alone
        // when selection is null. Example: UNREAD with userId "bob" gives "(notify_type > ? AND
        // my_user_id COLLATE NOCASE = ?) AND (user_id COLLATE NOCASE = ?)" bound to "0", myUserId,
        // "bob".
        if (userId != null && userId.length() > 0) {
            selection = DatabaseUtilsCompat.concatenateWhere(selection, SELECTION_USER_ID);
            selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(selectionArgs, new String[]{userId});
        }

        TraceHelper.printTraceMethodName(PRINT_LOG);
        SqlQueryLogHelper.query(PRINT_LOG, "calls", COUNT_COLUMNS, selection, selectionArgs, null, null, null, null);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = callDbHelper.getReadableDatabase();
            cursor = db.query("calls",
                    COUNT_COLUMNS, selection, selectionArgs, null, null, null, null);

            // The value is read before the finally block closes the cursor.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    // Get history table elements count
    @Override
    public int getCallsHistoryCount(String selection, String[] selectionArgs) {
        // Counts rows for a selection the caller builds; a null selection counts the whole table.
        SQLiteOpenHelper callDbHelper = getCallDbHelper();
        if (callDbHelper == null)
            return 0;

        TraceHelper.printTraceMethodName(PRINT_LOG);
        SqlQueryLogHelper.query(PRINT_LOG, "calls", COUNT_COLUMNS, selection, selectionArgs, null, null, null);
        Cursor cursor = null;
        try {
            SQLiteDatabase db = callDbHelper.getReadableDatabase();
            cursor = db.query("calls",
                    COUNT_COLUMNS, selection, selectionArgs, null, null, null);

            return cursor.moveToFirst() ? cursor.getInt(0) : 0;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Get history table elements ids
    @Override
    public Cursor getCallsHistoryIds(String selection, String[] selectionArgs) {
        // Returns an open cursor of _id values, newest call first, which the caller must close;
        // returns null when no helper is available.
        SQLiteOpenHelper callDbHelper = getCallDbHelper();
        if (callDbHelper == null)
            return null;

        TraceHelper.printTraceMethodName(PRINT_LOG);
        SqlQueryLogHelper.query(PRINT_LOG, "calls", ID_COLUMNS, selection, selectionArgs, null, null, "call_time DESC", null);
        SQLiteDatabase db = callDbHelper.getReadableDatabase();
        return db.query("calls",
                ID_COLUMNS, selection, selectionArgs, null, null, "call_time DESC", null);
    }


    // Get history table element rows
    @Override
    public Cursor getCallsHistoryRow(String[] columns, String selection, String[] selectionArgs, int limit) {
        SQLiteOpenHelper callDbHelper = getCallDbHelper();
        if (callDbHelper == null)
            return null;

        String limitParam = String.format(LIMIT_FORMAT, limit);

        TraceHelper.printTraceMethodName(PRINT_LOG);
        SqlQueryLogHelper.query(PRINT_LOG, "calls", columns, selection, selectionArgs, null, null, "call_time DESC", limitParam);
        SQLiteDatabase db = callDbHelper.getReadableDatabase();
        return db.query("calls",
                columns, selection, selectionArgs, null, null, "call_time DESC", limitParam);
    }


    // Get history table element rows by row id
    @Override
    public Cursor getCallsHistoryRow(String[] columns, long rowId) {
        // rowId is bound as a string argument to "_id = ?"; the caller owns and closes the
        // returned cursor.
        SQLiteOpenHelper historyDbHelper = getCallDbHelper();
        if (historyDbHelper == null)
            return null;

        String[] args = new String[]{String.valueOf(rowId)};
        TraceHelper.printTraceMethodName(PRINT_LOG);
        SqlQueryLogHelper.query(PRINT_LOG, "calls", columns, SELECTION_CALL_HISTORY_ROW_ID, args, null, null, "call_time DESC", null);
        SQLiteDatabase db = historyDbHelper.getReadableDatabase();
        return db.query("calls",
                columns, SELECTION_CALL_HISTORY_ROW_ID, args, null, null, "call_time DESC", null);
    }
}
