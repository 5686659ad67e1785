/*
 * Builds the SELECT statement that SQLiteDatabase.query would run for these arguments, but only
 * when print is set, and writes it to the info log. The shorter overload is the same call with a
 * null limit, so its statement has no LIMIT clause.
 */
package com.vc.utils.log;

import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import java.util.Arrays;

/**
 * Logs the SQL that a SQLiteDatabase.query call with the same arguments runs, and its arguments.
 */
public class SqlQueryLogHelper {

    private static final String TAG = "SqlQuery";

    public static void query(boolean print, String table, String[] columns, String selection, String[] selectionArgs,
                             String groupBy, String having, String orderBy) {
        query(print, table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    public static void query(boolean print, String table, String[] columns, String selection, String[] selectionArgs,
                             String groupBy, String having, String orderBy, String limit) {
        if (!print) {
            return;
        }
        // The ? placeholders stay in the built SQL, and the selection args are appended
        // separately; a null array prints as null.
        String sql = SQLiteQueryBuilder.buildQueryString(false, table, columns, selection, groupBy, having, orderBy, limit);
        Log.i(TAG, sql + " args = " + Arrays.toString(selectionArgs));
    }
}
