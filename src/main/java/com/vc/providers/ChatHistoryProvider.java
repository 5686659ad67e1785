/*
 * Stores chat messages in the chat_history table of the chat database and gives cursors over it
 * ordered by message time. onCreate stores a helper from the database helper's getInstance in a
 * static field and registers two URI shapes, which getType alone consults. query, insert, update
 * and delete act on the whole table whatever URI they receive, narrowed only by the caller's
 * selection. insert fills in a date and an empty message when absent, requires sender and
 * recipient ids, and returns a row URI built from a string resource. Exceptions in insert, update
 * and delete are caught and printed, so callers then see null or 0 instead of an error.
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

import com.vc.data.db.ChatHistoryDatabaseOpenHelper;
import com.vc.videochat.R;

import java.util.HashMap;

/**
 * Provedor de persistencia para los mensajes de la conversaciones
 */
public class ChatHistoryProvider extends ContentProvider {
    /**
     * Static, so every instance shares it; it is assigned in onCreate and query returns null while
     * it is still null.
     */
    private static ChatHistoryDatabaseOpenHelper mDBHelper;

    /**
     * Columns a query may name, each mapped to itself; SQLiteQueryBuilder rejects other requested
     * columns.
     */
    private static final HashMap<String, String> mChatHistoryMap;

    static {
        mChatHistoryMap = new HashMap<String, String>();
        mChatHistoryMap.put("_id", "_id");
        mChatHistoryMap.put("date_message", "date_message");

        mChatHistoryMap.put("userid_from", "userid_from");
        mChatHistoryMap.put("userid_to", "userid_to");
        mChatHistoryMap.put("message", "message");
        mChatHistoryMap.put("outgoing",
                "outgoing");
        mChatHistoryMap.put("sent", "sent");
        mChatHistoryMap.put("already_read",
                "already_read");
        mChatHistoryMap.put("notify_type",
                "notify_type");
    }

    /**
     * Matcher codes used only by getType to choose between the list and single-item MIME types.
     */
    public final int CHAT_LIST_URI = 1;
    public final int CHAT_ITEM_URI = 2;
    private UriMatcher mUriMatcher;

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        int affected = 0;
        try {
        	SQLiteDatabase db = mDBHelper.getWritableDatabase();
            // The URI is not consulted; a null where removes every row of the table.
            affected = db.delete("chat_history", where, whereArgs);

            getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return affected;
    }

    @Override
    public String getType(Uri uri) {
        switch (mUriMatcher.match(uri)) {
            case CHAT_LIST_URI:
                return "vnd.android.cursor.dir/vnd.videochat.chat_history";

            case CHAT_ITEM_URI:
                return "vnd.android.cursor.item/vnd.videochat.chat_history";

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
    	Uri resUri = null;
        try {
            // Comprobar si tiene fecha el mensaje
            if (values.containsKey("date_message") == false) {
                values.put("date_message", System.currentTimeMillis());
            }
            
            if (values.containsKey("userid_from") == false) {
                // These throws land in the catch below, so a missing sender or recipient yields a
                // null result and a printed stack trace rather than an exception for the caller.
                throw new SQLException("Failed to insert: " + "userid_from" + " is null");
            }

            if (values.containsKey("userid_to") == false) {
                throw new SQLException("Failed to insert: " + "userid_to" + " is null");
            }

            // Si el mensaje es nulo se sutrtituye por blanco
            if (values.containsKey("message") == false) {
                values.put("message", "");
            }
                        
            SQLiteDatabase db;
            long rowId = 0;

            db = mDBHelper.getWritableDatabase();

            // "message" is passed as the null-column hack for empty values; the checks above
            // guarantee sender and recipient are set before this call.
            rowId = db.insert("chat_history",
            		"message", values);

            if (rowId > 0) {
                Context ctx = getContext();
                // The returned URI is built from a string resource and the new row id, not from
                // the request URI, and only that row URI is notified.
                Uri imgUri = Uri.parse(ctx.getString(R.string.uri_content_chat,
                        ctx.getPackageName(), "chat_history"));
                Uri insertedMsgUri = ContentUris.withAppendedId(imgUri, rowId);
                resUri = insertedMsgUri;
                ctx.getContentResolver().notifyChange(insertedMsgUri, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resUri;
    }

    @Override
    public boolean onCreate() {
        Context ctx = getContext();

        String packageName = ctx.getPackageName();
        String authority = ctx.getString(R.string.uri_authority_chat, packageName);

        mDBHelper = ChatHistoryDatabaseOpenHelper.getInstance(ctx);

        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(authority, "chat_histrory", CHAT_LIST_URI);
        mUriMatcher.addURI(authority, "chat_histrory/#", CHAT_ITEM_URI);
        
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
		
		// No hay que petarrlo si la BBDD está caida
		if (mDBHelper == null) {
			return null;
		}
        
    	String table = "chat_history";

        SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
        sqb.setTables(table);
        sqb.setProjectionMap(mChatHistoryMap);

        // Always ordered by message date, the requested sort order is ignored
        String orderBy = "date_message ASC";

        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // Neither the URI nor the matcher narrows the query; only the caller's selection does.
        Cursor c = sqb.query(db, projection, selection, selectionArgs, null, null, orderBy);

        // Tell the cursor what uri to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int affected = 0;
        try {
        	SQLiteDatabase db = mDBHelper.getWritableDatabase();
            // Like delete, this ignores the URI and applies the selection across the whole table;
            // a null selection updates every row.
            affected = db.update("chat_history",
            		values,
            		selection,
            		selectionArgs);

            getContext().getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return affected;
    }
}
