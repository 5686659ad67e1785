/*
 * Checks the chat database helper. getInstance returns one shared helper whose database holds both
 * chat tables, and onUpgrade brings hand-built older schemas up to the columns the current code
 * reads.
 */
package com.vc.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatHistoryDatabaseOpenHelperTest {

    @Test
    public void createsChatTablesOnceInTheAppDatabase() {
        Context context = RuntimeEnvironment.getApplication();
        ChatHistoryDatabaseOpenHelper helper = ChatHistoryDatabaseOpenHelper.getInstance(context);
        assertSame(helper, ChatHistoryDatabaseOpenHelper.getInstance(context));

        SQLiteDatabase db = helper.getWritableDatabase();
        // Binding both names and counting the returned rows checks that both tables exist, without
        // depending on the order they were created in.
        try (Cursor cursor = db.rawQuery(
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name IN (?, ?) ORDER BY name",
                new String[]{"chat_history", "chat_pages"})) {
            assertEquals(2, cursor.getCount());
        }
    }

    @Test
    public void upgradesOlderDatabasesToTheCurrentColumns() {
        ChatHistoryDatabaseOpenHelper helper = ChatHistoryDatabaseOpenHelper.getInstance(RuntimeEnvironment.getApplication());
        // create(null) gives an in-memory database, so the upgrade runs on a schema the test
        // writes and not on the helper's own file.
        SQLiteDatabase version8 = SQLiteDatabase.create(null);
        version8.execSQL("CREATE TABLE chat_history (_id INTEGER PRIMARY KEY,date_message INTEGER,userid_from TEXT,"
                + "userid_to TEXT,message TEXT,outgoing BOOLEAN,sent BOOLEAN,already_read BOOLEAN,notify_type INTEGER)");
        version8.execSQL("CREATE TABLE chat_pages (_id INTEGER PRIMARY KEY,page_owner_id TEXT,"
                + "page_interlocutor_id TEXT,page_date_last_showing INTEGER,page_opened BOOLEAN)");
        // onUpgrade is called directly from version 8 to 10; the helper's own open path is not
        // involved.
        helper.onUpgrade(version8, 8, 10);
        // The query throws if any added column is missing; the cursor is closed at once because
        // only the absence of an error matters.
        version8.rawQuery("SELECT buzzed, chat_id, multi_recipient FROM chat_history", null).close();

        SQLiteDatabase version4 = SQLiteDatabase.create(null);
        // The version 4 layout has no chat_history table and only three columns in chat_pages, so
        // the upgrade has more to add than from version 8.
        version4.execSQL("CREATE TABLE chat_pages (_id INTEGER PRIMARY KEY,page_owner_id TEXT,page_opened BOOLEAN)");
        helper.onUpgrade(version4, 4, 10);
        version4.rawQuery("SELECT chat_id, chat_title, multi_recipient FROM chat_pages", null).close();
    }
}
