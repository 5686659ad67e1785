/*
 * Owns a chat database at schema version 10 as a process-wide singleton, holding chat_history for
 * messages and chat_pages for conversation pages. getInstance creates the helper and forces the
 * database open, which runs onCreate or onUpgrade. If that throws, it deletes the file, retries
 * once and stores null after a second failure so a later call tries again. onCreate and the oldest
 * upgrade path share createTables, whose CREATE TABLE IF NOT EXISTS statements leave existing
 * tables untouched. onUpgrade runs exactly one branch chosen by the old version, and each branch
 * adds the columns introduced after that version.
 */
package com.vc.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.concurrent.atomic.AtomicReference;

public class ChatHistoryDatabaseOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = ChatHistoryDatabaseOpenHelper.class.getSimpleName();

    private static final boolean PRINT_LOG = false;

    private static final String DATA_BASE_NAME = "trueconf.db";
    private static final int DATA_BASE_VERSION_CURRENT = 10;

    private static final String SQL_CREATE_CHAT_PAGES = "CREATE TABLE IF NOT EXISTS chat_pages (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,page_owner_id TEXT DEFAULT '',page_interlocutor_id TEXT DEFAULT '',chat_id TEXT DEFAULT '',chat_title TEXT DEFAULT '',page_date_last_showing INTEGER,multi_recipient BOOLEAN DEFAULT 0,page_opened BOOLEAN DEFAULT 0);";

    private static final String SQL_CREATE_MESSAGES_HISTORY = "CREATE TABLE IF NOT EXISTS chat_history (_id INTEGER PRIMARY KEY,date_message INTEGER,userid_from TEXT DEFAULT '',userid_to TEXT DEFAULT '',message TEXT DEFAULT '',chat_id TEXT DEFAULT '',multi_recipient BOOLEAN DEFAULT 0,outgoing BOOLEAN DEFAULT 0,sent BOOLEAN DEFAULT 0,already_read BOOLEAN DEFAULT 0,notify_type INTEGER DEFAULT 0,buzzed BOOLEAN DEFAULT 0);";


    private static final AtomicReference<ChatHistoryDatabaseOpenHelper> INSTANCE_REF = new AtomicReference<>();

    private ChatHistoryDatabaseOpenHelper(Context context) {
        super(context, DATA_BASE_NAME
                , null
                , DATA_BASE_VERSION_CURRENT
        );
    }

    /**
     * Each statement has its own try, so a failure creating chat_history is only logged and
     * chat_pages is still attempted; neither failure reaches the caller.
     */
    private void createTables(SQLiteDatabase db) {
        try {
            db.execSQL(SQL_CREATE_MESSAGES_HISTORY);
        } catch (Exception e) {
            Log.w(TAG, "Error create or upgrade database: " + e.getMessage());
        }

        try {
            db.execSQL(SQL_CREATE_CHAT_PAGES);
        } catch (Exception e) {
            Log.w(TAG, "Error create or upgrade database: " + e.getMessage());
        }
    }





    public static ChatHistoryDatabaseOpenHelper getInstance(Context context) {
        ChatHistoryDatabaseOpenHelper dbHelper = INSTANCE_REF.get();
        if (dbHelper == null) {
            try {
                dbHelper = new ChatHistoryDatabaseOpenHelper(context);
                // The first open happens here, so an upgrade that throws lands in the catch below:
                // the file is deleted and rebuilt empty through onCreate.
                dbHelper.getWritableDatabase();
            } catch (Exception e) {
                e.printStackTrace();
                context.deleteDatabase(DATA_BASE_NAME);

                dbHelper = new ChatHistoryDatabaseOpenHelper(context);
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

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // These texts are bound as arguments against page_opened to find rows that hold the words
        // TRUE or FALSE instead of numbers.
        String TRUE_REPLACEMENT = "TRUE";
        String FALSE_REPLACEMENT = "FALSE";

        String CHAT_PAGES_TABLE_NAME = "chat_pages";
        Boolean FALSE = Boolean.valueOf(false);

        Boolean TRUE = Boolean.valueOf(true);
        String WHERE_CHAT_PAGE_OPENED = "page_opened = ?";

        if (oldVersion > newVersion)
            throw new IllegalStateException("Old db version = " + oldVersion + " higher than new version = " + newVersion);

        // Only the first matching test runs, so each branch must carry every later addition
        // itself. Example: oldVersion 8 fails the first two tests and runs the third, adding
        // buzzed, chat_id and multi_recipient to chat_history plus three chat_pages columns. Every
        // test also requires newVersion to equal DATA_BASE_VERSION_CURRENT, otherwise nothing
        // runs.
        if (oldVersion < 5 && newVersion == DATA_BASE_VERSION_CURRENT) {
            // Versions below 5 lose their chat history and chat pages; both tables are recreated
            // with the current schema.
            db.execSQL("DROP TABLE IF EXISTS chat_history");
            db.execSQL("DROP TABLE IF EXISTS " + CHAT_PAGES_TABLE_NAME);

            createTables(db);
        } else if (oldVersion < 7 && newVersion == DATA_BASE_VERSION_CURRENT) {
            db.execSQL("ALTER TABLE chat_history ADD COLUMN already_read BOOLEAN DEFAULT 0");
            db.execSQL("ALTER TABLE chat_history ADD COLUMN notify_type INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE chat_history ADD COLUMN buzzed BOOLEAN DEFAULT 0");

            db.execSQL("ALTER TABLE chat_history ADD COLUMN chat_id TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE chat_history ADD COLUMN multi_recipient BOOLEAN DEFAULT 0");
            db.execSQL("ALTER TABLE " + CHAT_PAGES_TABLE_NAME + " ADD COLUMN multi_recipient BOOLEAN DEFAULT 0");
            db.execSQL("ALTER TABLE " + CHAT_PAGES_TABLE_NAME + " ADD COLUMN chat_id TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + CHAT_PAGES_TABLE_NAME + " ADD COLUMN chat_title TEXT DEFAULT ''");
            // Rows whose page_opened holds the text 'TRUE' become true and rows holding 'FALSE'
            // become false; Android binds a Boolean as 1 or 0.
            ContentValues trueCV = new ContentValues();
            trueCV.put("page_opened", TRUE);
            db.update(CHAT_PAGES_TABLE_NAME, trueCV, WHERE_CHAT_PAGE_OPENED, new String[] {TRUE_REPLACEMENT});
            ContentValues falseCV = new ContentValues();
            falseCV.put("page_opened", FALSE);
            db.update(CHAT_PAGES_TABLE_NAME, falseCV, WHERE_CHAT_PAGE_OPENED, new String[] {FALSE_REPLACEMENT});
        } else if (oldVersion < 8 && newVersion == DATA_BASE_VERSION_CURRENT) {
            db.execSQL("ALTER TABLE chat_history ADD COLUMN notify_type INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE chat_history ADD COLUMN buzzed BOOLEAN DEFAULT 0");

            db.execSQL("ALTER TABLE chat_history ADD COLUMN chat_id TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE chat_history ADD COLUMN multi_recipient BOOLEAN DEFAULT 0");
            db.execSQL("ALTER TABLE " + CHAT_PAGES_TABLE_NAME + " ADD COLUMN multi_recipient BOOLEAN DEFAULT 0");
            db.execSQL("ALTER TABLE " + CHAT_PAGES_TABLE_NAME + " ADD COLUMN chat_id TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + CHAT_PAGES_TABLE_NAME + " ADD COLUMN chat_title TEXT DEFAULT ''");
            ContentValues trueCV = new ContentValues();
            trueCV.put("page_opened", TRUE);
            db.update(CHAT_PAGES_TABLE_NAME, trueCV, WHERE_CHAT_PAGE_OPENED, new String[] {TRUE_REPLACEMENT});
            ContentValues falseCV = new ContentValues();
            falseCV.put("page_opened", FALSE);
            db.update(CHAT_PAGES_TABLE_NAME, falseCV, WHERE_CHAT_PAGE_OPENED, new String[] {FALSE_REPLACEMENT});
        } else if (oldVersion < 9 && newVersion == DATA_BASE_VERSION_CURRENT) {
            db.execSQL("ALTER TABLE chat_history ADD COLUMN buzzed BOOLEAN DEFAULT 0");
            db.execSQL("ALTER TABLE chat_history ADD COLUMN chat_id TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE chat_history ADD COLUMN multi_recipient BOOLEAN DEFAULT 0");
            db.execSQL("ALTER TABLE " + CHAT_PAGES_TABLE_NAME + " ADD COLUMN multi_recipient BOOLEAN DEFAULT 0");
            db.execSQL("ALTER TABLE " + CHAT_PAGES_TABLE_NAME + " ADD COLUMN chat_id TEXT DEFAULT ''");
            db.execSQL("ALTER TABLE " + CHAT_PAGES_TABLE_NAME + " ADD COLUMN chat_title TEXT DEFAULT ''");
            ContentValues trueCV = new ContentValues();
            trueCV.put("page_opened", TRUE);
            db.update(CHAT_PAGES_TABLE_NAME, trueCV, WHERE_CHAT_PAGE_OPENED, new String[] {TRUE_REPLACEMENT});
            ContentValues falseCV = new ContentValues();
            falseCV.put("page_opened", FALSE);
            db.update(CHAT_PAGES_TABLE_NAME, falseCV, WHERE_CHAT_PAGE_OPENED, new String[] {FALSE_REPLACEMENT});
        } else if (oldVersion < DATA_BASE_VERSION_CURRENT && newVersion == DATA_BASE_VERSION_CURRENT) {
            db.execSQL("ALTER TABLE chat_history ADD COLUMN buzzed BOOLEAN DEFAULT 0");
        }
    }
}
