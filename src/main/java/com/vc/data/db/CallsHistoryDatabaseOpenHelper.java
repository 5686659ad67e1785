/*
 * Owns the "calls_history" SQLite database at schema version 7 as a process-wide singleton held in
 * an AtomicReference. getInstance builds the helper and forces the database open, so onCreate or
 * onUpgrade runs at that point. If opening throws, it deletes the database file and tries once
 * more, storing null after a second failure so a later call retries. onCreate fills a calls_type
 * lookup table from the CallTypes enum and creates the calls table, and onUpgrade brings older
 * files to the same two tables.
 */
package com.vc.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vc.data.enums.CallTypes;
import com.vc.data.metadata.databases.CallsHistory;
import com.vc.utils.db.QueryBuilder;

import java.util.concurrent.atomic.AtomicReference;

public class CallsHistoryDatabaseOpenHelper extends SQLiteOpenHelper {

    private static final AtomicReference<CallsHistoryDatabaseOpenHelper> INSTANCE_REF = new AtomicReference<>();

    private static final String DATA_BASE_NAME = "calls_history";
    private static final int DATA_BASE_VERSION_LATEST = 7;

    private static final String TMP_TABLE_STUB = "tmp_calls";
    private static final String SQL_RENAME_CALL_HISTORY_TO_TMP_TABLE = "ALTER TABLE calls RENAME TO " + TMP_TABLE_STUB;

    private static final String SQL_UPGRADE_CALL_HISTORY_TO_7V = "INSERT INTO calls (call_type, my_user_id, user_id, user_name, call_time, notify_type) SELECT call_type, my_user_id, user_id, user_name, call_time, '0' FROM tmp_calls";

    private CallsHistoryDatabaseOpenHelper(Context context) {
        super(context, DATA_BASE_NAME
                , null
                , DATA_BASE_VERSION_LATEST
        );
    }



    public static CallsHistoryDatabaseOpenHelper getInstance(Context context) {
        CallsHistoryDatabaseOpenHelper dbHelper = INSTANCE_REF.get();

        if (dbHelper == null) {
            try {
                dbHelper = new CallsHistoryDatabaseOpenHelper(context);
                dbHelper.getWritableDatabase();
            } catch (Exception e) {
                e.printStackTrace();
                context.deleteDatabase(DATA_BASE_NAME);

                dbHelper = new CallsHistoryDatabaseOpenHelper(context);
                try {
                    dbHelper.getWritableDatabase();
                } catch (Exception e1) {
                    e1.printStackTrace();
                    dbHelper = null;
                }
            }
            INSTANCE_REF.set(dbHelper);
        }
        return dbHelper;
    }

    /**
     * Adds one row per CallTypes constant, keyed by toInt with toString as the name; if two
     * constants share a key, insert returns -1 instead of throwing and the row is skipped.
     */
    private void createCallTypeTable(SQLiteDatabase db) {
        db.execSQL(CallsHistory.Tables.CallType.CREATE_QUERY);

        for (CallTypes callTypes : CallTypes.values()) {
            ContentValues values = new ContentValues();
            values.put("_id", callTypes.toInt());
            values.put("name", callTypes.toString());

            db.insert("calls_type", null, values);
        }
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        createCallTypeTable(db);

        db.execSQL(CallsHistory.Tables.Calls.CREATE_QUERY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper only calls onUpgrade when the stored version is lower, so this guard
        // fires only on a direct call with reversed versions.
        if (oldVersion > newVersion)
            throw new IllegalStateException("Old db version = " + oldVersion + " higher than new version = " + newVersion);

        // Versions 3 to 6 keep their calls by copying them through tmp_calls, with notify_type set
        // to '0' so no copied call is pending; versions 1 and 2 lose all call history. An
        // exception in the copy path is printed and swallowed, and calls_type is rebuilt either
        // way.
        if (oldVersion < 7) {
            if (oldVersion > 2 && oldVersion < 7) {
                try {
                    db.execSQL(SQL_RENAME_CALL_HISTORY_TO_TMP_TABLE);
                    db.execSQL(CallsHistory.Tables.Calls.CREATE_QUERY);
                    db.execSQL(SQL_UPGRADE_CALL_HISTORY_TO_7V);
                    db.execSQL(QueryBuilder.dropTableQuery(TMP_TABLE_STUB));
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                db.execSQL(CallsHistory.Tables.Calls.DROP_QUERY);
                db.execSQL(CallsHistory.Tables.Calls.CREATE_QUERY);
            }

            db.execSQL(CallsHistory.Tables.CallType.DROP_QUERY);
            createCallTypeTable(db);
        }
    }
}
