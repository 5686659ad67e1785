/*
 * Exposes the "calls" table of the call-history database through three URI shapes: the whole
 * table, one row by _id, and one row by its position in sort order. query builds each case with a
 * SQLiteQueryBuilder limited to a fixed projection map and sorts newest call first unless the
 * caller asks otherwise. insert accepts only the table URI, stamps a call time when none is given
 * and returns the new row's URI. delete and update act on the table or on one _id. Every write
 * notifies observers of its URI, which refreshes cursors registered in query. onCreate must run
 * first, since it sets the helper, matcher, base URIs and map that every other method reads.
 */
package com.vc.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.database.DatabaseUtilsCompat;

import com.vc.data.db.CallsHistoryDatabaseOpenHelper;
import com.vc.videochat.R;

import java.util.HashMap;

public class CallHistoryProvider extends ContentProvider {
    private static final String TAG = CallHistoryProvider.class.getSimpleName();

    /**
     * Codes the matcher returns for the table URI, the single-row-by-id URI and the row-at-offset
     * URI.
     */
    private static final int CALLS = 1;
    private static final int CALL_ID = 2;
    private static final int ROW_OFFSET = 3;

    private static final String WHERE_CALL_HISTORY_ROW_ID = "_id = ?";

    private CallsHistoryDatabaseOpenHelper mOpenHelper;
    private UriMatcher mUriMatcher;
    /**
     * Base URI to which insert appends the new row id to form the URI it returns and notifies.
     */
    private Uri mContentIdUriBase;
    private Uri mContentRecordUriBase;
    private Uri mContentUri;

    /**
     * Columns callers may name in a projection, each mapped to itself; with the map set,
     * SQLiteQueryBuilder rejects any other requested column with an IllegalArgumentException.
     */
    private HashMap<String, String> mProjectionMap;

    @Override
    public boolean onCreate() {
        Context ctx = getContext();

        String packageName = ctx.getPackageName();
        String authority = ctx.getString(R.string.uri_authority_call, packageName);

        mOpenHelper = CallsHistoryDatabaseOpenHelper.getInstance(ctx);

        // Create and initialize URI matcher.
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(authority, "calls", CALLS);
        mUriMatcher.addURI(authority, "calls/#", CALL_ID);
        // "#" accepts only digits, so the offset in the last segment is always a non-negative
        // number.
        mUriMatcher.addURI(authority, "calls_ROW/#", ROW_OFFSET);

        String uriContentBase = ctx.getString(R.string.uri_content_call_id, packageName,
                "calls");
        String uriRecordBase = ctx.getString(R.string.uri_content_call_record, packageName,
                "calls");
        String uriContent = ctx.getString(R.string.uri_content_call, packageName,
                "calls");
        mContentIdUriBase = Uri.parse(uriContentBase);
        mContentRecordUriBase = Uri.parse(uriRecordBase);
        mContentUri = Uri.parse(uriContent);

        mProjectionMap = new HashMap<>();
        mProjectionMap.put("_id", "_id");
        mProjectionMap.put("call_type", "call_type");
        mProjectionMap.put("my_user_id", "my_user_id");
        mProjectionMap.put("user_id", "user_id");
        mProjectionMap.put("user_name", "user_name");
        mProjectionMap.put("call_time", "call_time");
        mProjectionMap.put("notify_type", "notify_type");

        return true;
    }

    @Override
    public String getType(Uri uri) {
        // ROW_OFFSET URIs have no MIME type here and fall to the default case, which throws.
        switch (mUriMatcher.match(uri)) {
            case CALLS:
                return "vnd.android.cursor.dir/vnd.videochat.call_history";

            case CALL_ID:
                return "vnd.android.cursor.item/vnd.videochat.call_history";

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("calls");

        String limit = null;

        // If the query ends in a specific record number, we're
        // being asked for a specific record in the database.
        // Otherwise, we're being asked for a set of items. So,
        // we want to either append the specific ID to our selection
        // criteria or just leave the selection criteria alone
        // before querying the database.

        switch (mUriMatcher.match(uri)) {
            case CALLS:
                qb.setProjectionMap(mProjectionMap);
                break;

            case CALL_ID:
                qb.setProjectionMap(mProjectionMap);
                // The condition is added to the builder itself, so it is ANDed with any caller
                // selection in the final query.
                qb.appendWhere(WHERE_CALL_HISTORY_ROW_ID);
                // The id is bound as the first argument, before any caller arguments, matching
                // where appendWhere places "_id = ?" in the clause.
                selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(
                        new String[] { uri.getLastPathSegment() },
                        selectionArgs != null ? selectionArgs : new String[0]);
                break;

            case ROW_OFFSET:
                qb.setProjectionMap(mProjectionMap);
                // Single row at the offset given by the last path segment
                limit = uri.getLastPathSegment() + ",1";
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // If no sort order specified, order by date / time
        if (TextUtils.isEmpty(sortOrder)) {
            // Applied to all three URI shapes, so the ROW_OFFSET position is counted from the
            // newest call unless the caller supplies an order.
            sortOrder = "call_time DESC";
        }

        // Get the database and run the query
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);

        // Tell the cursor what uri to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Validate the requested uri
        if (mUriMatcher.match(uri) != CALLS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // The caller's ContentValues are copied and a null argument becomes an empty set, so the
        // default call_time is added without changing the caller's object.
        ContentValues values = (initialValues != null) ? new ContentValues(initialValues) :
                new ContentValues();

        // Make sure that the fields are all set
        if (values.containsKey("call_time") == false) {
            values.put("call_time", System.currentTimeMillis());
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        // SQLiteDatabase.insert returns -1 on failure, which falls through to the SQLException
        // below.
        long rowId = db.insert("calls", null, values);

        // If the insert succeeded, then the rowId is > 0
        if (rowId > 0) {
            // Observers of the new row's URI are notified rather than the table URI passed in.
            Uri callsUri = ContentUris.withAppendedId(mContentIdUriBase, rowId);
            getContext().getContentResolver().notifyChange(callsUri, null);
            return callsUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = 0;

        switch (mUriMatcher.match(uri)) {
            case CALLS:
                count = db.delete("calls",
                        selection,
                        selectionArgs);
                break;

            case CALL_ID:
                // parseId yields a long, so only digits enter the SQL; concatenateWhere then ANDs
                // the caller's selection, whose arguments still bind only to its own placeholders.
                String where = "_id = " + ContentUris.parseId(uri);

                if (!TextUtils.isEmpty(selection)) {
                    where = DatabaseUtilsCompat.concatenateWhere(where, selection);
                }

                count = db.delete("calls",
                        where,
                        selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values,
            String selection, String[] selectionArgs) {

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = 0;

        switch (mUriMatcher.match(uri)) {
            case CALLS:
                count = db.update("calls", values, selection, selectionArgs);
                break;

            case CALL_ID:
                // Here the id placeholder comes after the caller's condition, so its value is
                // appended last: selection "call_type = ?" with ["1"] on calls/7 becomes
                // "(call_type = ?) AND (_id = ?)" with ["1", "7"]; a null selection leaves only
                // the id condition.
                selection = DatabaseUtilsCompat.concatenateWhere(selection,
                        WHERE_CALL_HISTORY_ROW_ID);
                selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(selectionArgs,
                        new String[] { String.valueOf(ContentUris.parseId(uri)) });
                count = db.update("calls",
                        values,
                        selection,
                        selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // As in delete, the change is announced on the request URI whatever the count.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
