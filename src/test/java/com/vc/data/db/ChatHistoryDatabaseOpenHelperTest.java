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
        try (Cursor cursor = db.rawQuery(
                "SELECT name FROM sqlite_master WHERE type = 'table' AND name IN (?, ?) ORDER BY name",
                new String[]{"chat_history", "chat_pages"})) {
            assertEquals(2, cursor.getCount());
        }
    }
}
