/*
 * Stores chat messages in the chat_history table and, per owner, the list of chat pages in the
 * chat_pages table, using the singleton open helper from getChatDbHelper. Most methods fetch that
 * helper first and return a default (nothing, 0, an empty list or null) when it is null.
 * One-to-one chats are identified by the interlocutor id, compared case-insensitively. Group chats
 * (multi_recipient = 1) are identified by chat_id. getOpenedChats merges unread-message groups
 * with stored open pages, while saveOpenedChats and closeEmptyChatPages write the page list back
 * through private builders that assemble IN-lists and CASE updates with bound arguments.
 */
package com.vc.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import com.vc.app.App;
import com.vc.data.chat.ChatMessage;
import com.vc.data.chat.ChatPage;
import com.vc.data.enums.NotifyVisibilityType;
import com.vc.data.metadata.databases.ChatsHistory;
import com.vc.data.metadata.databases.ChatsHistory.Tables.ChatHistoryTable;
import com.vc.data.metadata.databases.ChatsHistory.Tables.ChatPageTable;
import com.vc.interfaces.IChatHistoryDatabaseManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds no instance state besides static constants, so every call works directly against the
 * database and instances are interchangeable.
 */
public class ChatHistoryDatabaseManager implements IChatHistoryDatabaseManager {

  private static final String TAG = "ChatHistoryDatabaseManager";

  private static final boolean PRINT_LOG = false;

  /**
   * Used alone through COUNT_COLUMN_ARR for row counts, and next to grouped columns in
   * getUnreadPeers and getNotEmptyChatSets, where it counts the rows in each group.
   */
  private static final String COUNT_COLUMN = "count(_id)";

  private static final String[] COUNT_COLUMN_ARR = new String[]{COUNT_COLUMN};

  private static final String[] ID_COLUMN_ARR = new String[]{"_id"};

  /**
   * In SQLite, when a grouped query selects plain columns next to a single max(), those plain
   * columns are taken from the row holding the maximum, so the message text returned with this
   * column belongs to the newest message of the group.
   */
  private static final String CHAT_HISTORY_MESSAGE_MAX_DATE = "max(date_message)";

  /**
   * Built from the full column name so it can be used in getOpenedChats, whose group-chat query
   * joins chat_pages to chat_history.
   */
  private static final String CHAT_HISTORY_COUNT = "count(" + ChatsHistory.Tables.ChatHistoryTable.FullColumnName._ID + ")";

  private static final String SELECTION_ROW_ID = "_id = ?";

  /**
   * ContentValues stores Java booleans as 1 and 0, so these strings are the bind values for
   * boolean columns in selections.
   */
  private static final String ONE = "1";

  private static final String ZERO = "0";

  /**
   * SQLite reads "offset,count" in LIMIT, so offset 3 produces "3,1", which skips three rows and
   * returns the fourth in the chosen order.
   */
  private static final String LIMIT_FORMAT = "%s,1";

  /**
   * Inserts one message row. A null chatId is stored as an empty string, and a null time is
   * replaced by the current clock. Read messages get notify type NONE and unread ones
   * APP_AND_STATUS_BAR, so getNotifyMessages and getGroupNotifyMessages can later select them by
   * type.
   */
  public void addMsgToHistory(String senderId, String recipientId, String text, Long time, boolean incoming,
                              boolean alreadyRead, boolean sent, boolean multiRecipient , String chatId) {
    ChatHistoryDatabaseOpenHelper chatDbHelper = getChatDbHelper();

    if (chatDbHelper == null) {
      return;
    }

    ContentValues values = null;
    SQLiteDatabase db = null;
    Long timeLong;
    NotifyVisibilityType notifyType;
    String chat_id;
    if (chatId == null) {
      chat_id = "";
    } else {
      chat_id = chatId;
    }
    // The notify type is derived only from alreadyRead, so callers cannot request other visibility
    // types through this method.
    notifyType = (alreadyRead ? NotifyVisibilityType.NONE : NotifyVisibilityType.APP_AND_STATUS_BAR);
    int type = notifyType.toInt();
    values = new ContentValues();
    timeLong = time == null ? Long.valueOf(System.currentTimeMillis()) : time;
    values.put("userid_from", senderId);
    values.put("userid_to", recipientId);
    values.put("message", text);
    values.put("date_message", timeLong);
    values.put("already_read", alreadyRead);
    values.put("notify_type", type);
    values.put("sent", sent);
    values.put("outgoing", !incoming);
    values.put("multi_recipient", multiRecipient);
    values.put("chat_id", chat_id);
    // text must be non-null because equals is called on it. Only a message whose whole text is
    // ":!:" is flagged as buzzed, which getBuzzPeers then looks for.
    values.put("buzzed", text.equals(":!:"));

    db = chatDbHelper.getWritableDatabase();

    db.insert("chat_history", null, values);
  }

  /**
   * Marks every currently opened page of the owner as closed. Rows are kept, so a later openChat
   * finds them and reopens them by update instead of inserting.
   */
  public void closeAllChats(String ownerId) {
    ChatHistoryDatabaseOpenHelper chatDbHelper = getChatDbHelper();

    if (chatDbHelper == null) {
      return;
    }


    String selection = "page_opened = ? AND page_owner_id COLLATE NOCASE = ?";

    String[] args = {ONE, ownerId};

    SQLiteDatabase db = chatDbHelper.getWritableDatabase();

    ContentValues values = new ContentValues();
    values.put("page_opened", false);

    db.update("chat_pages", values, selection, args);
  }

  /**
   * The helper check runs before the argument checks, so null arguments only throw when a database
   * is available.
   */
  public void closeChat(String ownerId, ChatPage page) {
    ChatHistoryDatabaseOpenHelper chatDbHelper = getChatDbHelper();

    if (chatDbHelper == null) {
      return;
    }


    if (ownerId == null) {
      throw new IllegalArgumentException();
    }
    if (page == null) {
      throw new IllegalArgumentException();
    }

    String selection;
    String partnerId;
    String partnerColumnName;
    // A group page is matched by its exact chat_id, and a one-to-one page by interlocutor id
    // ignoring case, mirroring how openChat stores the two kinds.
    if (page.isMultiRecipient) {
      partnerId = page.chatId;
      partnerColumnName = "chat_id";
    } else {
      partnerId = page.interlocutorId;
      partnerColumnName = "page_interlocutor_id COLLATE NOCASE";
    }
    selection = "page_owner_id COLLATE NOCASE = ? AND " + partnerColumnName + " = ?";

    String[] args = {ownerId, partnerId};

    SQLiteDatabase db = chatDbHelper.getWritableDatabase();

    ContentValues values = new ContentValues();
    values.put("page_opened", false);

    db.update("chat_pages", values, selection, args);
  }

  /**
   * Returns the pages from openedChats that have at least one message in chat_history, and marks
   * the others as closed in chat_pages. If ownerId is empty or there is no helper, it returns an
   * empty list and changes nothing.
   */
  public List<ChatPage> closeEmptyChatPages(String ownerId, List<ChatPage> openedChats) {
    List<ChatPage> notEmptyOpenedChats = new ArrayList<ChatPage>();

    if (TextUtils.isEmpty(ownerId)) {
      return notEmptyOpenedChats;
    }

    HashSet<String> chatIdSet = new HashSet<String>();
    HashSet<String> interlocutorIdSet = new HashSet<String>();
    // Fills the two sets with the chat ids and interlocutor ids that have history. It throws
    // IllegalArgumentException for a page lacking its key, before anything is written.
    getNotEmptyChatSets(ownerId, openedChats, chatIdSet, interlocutorIdSet);

    ArrayList<String> listToClose = new ArrayList<String>();
    ArrayList<String> chatIdsToClose = new ArrayList<String>();

    ChatHistoryDatabaseOpenHelper chatDbHOpenHelper = getChatDbHelper();

    if (chatDbHOpenHelper == null) {
      return notEmptyOpenedChats;
    }

    for (int i = 0; i < openedChats.size(); i++) {
      // A group page counts as empty when its chat_id is not in chatIdSet, and a one-to-one page
      // when its interlocutor id is not in interlocutorIdSet. These HashSet lookups are exact
      // string matches.
      boolean isInvalidChat = openedChats.get(i).isMultiRecipient
          ? !chatIdSet.contains(openedChats.get(i).chatId)
          : !interlocutorIdSet.contains(openedChats.get(i).interlocutorId);

      if (isInvalidChat) {
        if (openedChats.get(i).isMultiRecipient) {
          chatIdsToClose.add(openedChats.get(i).chatId);
        } else {
          listToClose.add(openedChats.get(i).interlocutorId);
        }
      } else {
        notEmptyOpenedChats.add(openedChats.get(i));
      }
    }

    // The first bind argument always matches page_opened = 1, so only pages that are still open
    // are closed.
    List<String> args = new ArrayList<String>();

    StringBuilder selection = new StringBuilder();
    selection.append("page_opened");
    selection.append(" = ?");
    args.add("1");
    boolean isThereAnyInvalid = false;

    // With chat ids [c1, c2] and interlocutors [u1], the result is "page_opened = ? AND (chat_id
    // IN(?, ?) OR page_interlocutor_id COLLATE NOCASE IN(?))" with args ["1", "c1", "c2", "u1"].
    // The parenthesis opened here is closed either right away or after the interlocutor list.
    if (chatIdsToClose.size() > 0) {
      isThereAnyInvalid = true;
      String[] chatIds = chatIdsToClose.toArray(new String[chatIdsToClose.size()]);
      selection.append(" AND (");
      selection.append("chat_id");
      selection.append(" IN(");
      selection.append("?");
      args.add(chatIds[0]);
      for (int i = 1; i < chatIds.length; i++) {
        selection.append(", ?");
        args.add(chatIds[i]);
      }
      selection.append(")");

      // The group is closed here only when no interlocutor clause will follow, because otherwise
      // the OR branch below must sit inside the same parentheses.
      if (listToClose.size() == 0) {
        selection.append(")");
      }
    }

    if (listToClose.size() > 0) {
      String[] interlocutorIds = listToClose.toArray(new String[listToClose.size()]);
      isThereAnyInvalid = true;

      // OR joins both id lists under the one AND when group ids exist. Otherwise the interlocutor
      // list becomes the only condition besides page_opened.
      if (chatIdsToClose.size() > 0) {
        selection.append(" OR ");
      } else {
        selection.append(" AND ");
      }

      selection.append("page_interlocutor_id COLLATE NOCASE");
      selection.append(" IN(");
      selection.append("?");
      args.add(interlocutorIds[0]);
      for (int i = 1; i < interlocutorIds.length; i++) {
        selection.append(", ?");
        args.add(interlocutorIds[i]);
      }
      selection.append(")");

      if (chatIdsToClose.size() > 0) {
        selection.append(")");
      }
    }

    // The update runs only when at least one IN-list was added, so an empty batch never issues an
    // update that would close every open page.
    if (isThereAnyInvalid) {
      SQLiteDatabase db = chatDbHOpenHelper.getWritableDatabase();
      String[] argsArr = args.toArray(new String[args.size()]);
      ContentValues values = new ContentValues();
      values.put("page_opened", false);
      db.update("chat_pages", values, selection.toString(), argsArr);
    }

    return notEmptyOpenedChats;
  }

  public void configureManager() {

  }

  /**
   * Deletes every message the owner sent or received, ignoring case and including group rows.
   * chat_pages is not touched.
   */
  public void deleteAllChats(String ownerId) {
    ChatHistoryDatabaseOpenHelper chatDbHelper = getChatDbHelper();

    if (chatDbHelper == null) {
      return;
    }

    if (ownerId == null) {
      throw new IllegalArgumentException();
    }

    String selection = "("
        + "userid_from COLLATE NOCASE = ? OR "
        + "userid_to COLLATE NOCASE = ?)";

    String[] args = {ownerId, ownerId};

    SQLiteDatabase db = chatDbHelper.getWritableDatabase();
    db.delete("chat_history", selection, args);
  }

  /**
   * Removes one conversation's messages. For a group, these are the rows with that chat_id that
   * the owner sent or received. For a one-to-one chat, they are the messages in both directions
   * between the owner and the interlocutor.
   */
  public void deleteChat(String ownerId, ChatPage page) {
    ChatHistoryDatabaseOpenHelper chatDbHelper = getChatDbHelper();

    if (chatDbHelper == null) {
      return;
    }

    if (ownerId == null) {
      throw new IllegalArgumentException();
    }

    if (page == null) {
      throw new IllegalArgumentException();
    }

    String selection;
    String[] args;

    if (page.isMultiRecipient) {
      selection = "chat_id = ? AND ("
          + "userid_to COLLATE NOCASE = ? OR "
          + "userid_from COLLATE NOCASE = ?)";

      String[] tempArgs = {page.chatId, ownerId, ownerId};
      args = tempArgs;
    } else {
      selection = "("
          + "userid_from COLLATE NOCASE = ? AND "
          + "userid_to COLLATE NOCASE = ?) OR ("
          + "userid_from COLLATE NOCASE = ? AND "
          + "userid_to COLLATE NOCASE = ?)";

      // The argument order follows the placeholders: owner to interlocutor first, then
      // interlocutor to owner.
      String[] tempArgs = {ownerId, page.interlocutorId, page.interlocutorId, ownerId};
      args = tempArgs;
    }

    SQLiteDatabase db = chatDbHelper.getWritableDatabase();
    db.delete("chat_history", selection, args);
  }

  protected void finalize() throws Throwable {
    super.finalize();
  }

  /**
   * Lists senders who buzzed the owner in one-to-one chats and whose buzz is still unread.
   * Grouping by sender ignoring case yields each sender once. An empty or null ownerId returns an
   * empty list without a query.
   */
  public ArrayList<String> getBuzzPeers(String ownerId) {
    ArrayList<String> buzzedPeers = new ArrayList<String>();
    if (ownerId != null && ownerId.length() != 0) {
      ChatHistoryDatabaseOpenHelper chatDbHelper = getChatDbHelper();

      if (chatDbHelper == null) {
        return buzzedPeers;
      }

      String[] columns = {"userid_from"};
      String selection = "already_read = ? and "
          + "multi_recipient = ? and "
          + "userid_to COLLATE NOCASE = ? and "
          + "buzzed = ?";

      // Bind order matches the selection: already_read 0, multi_recipient 0, recipient ownerId,
      // buzzed 1.
      String[] selectionArgs = {ZERO, ZERO, ownerId, ONE};

      Cursor c = null;

      try {
        c = chatDbHelper.getReadableDatabase().query("chat_history",
            columns, selection, selectionArgs,
            "userid_from COLLATE NOCASE",
            null, "date_message ASC");
        if (c.moveToFirst()) {
          do {
            String senderId = c.getString(0);
            buzzedPeers.add(senderId);
          } while (c.moveToNext());
        }
      } finally {
        if (c != null) {
          c.close();
        }
      }
    }
    return buzzedPeers;
  }


  /**
   * Returns a cursor over the row with this _id, or null when there is no helper. The caller owns
   * the cursor and must close it.
   */
  public Cursor getChatHistoryRow(String[] columns, long rowId) {
    ChatHistoryDatabaseOpenHelper chatDbHelper = getChatDbHelper();

    if (chatDbHelper == null) {
      return null;
    }


    Cursor cursor = null;

    String[] arguments = new String[1];
    arguments[0] = String.valueOf(rowId);

    SQLiteDatabase db = chatDbHelper.getReadableDatabase();
    cursor = db.query("chat_history", columns, SELECTION_ROW_ID, arguments,
        null, null, "date_message ASC", null);

    return cursor;
  }

  public Cursor getChatHistoryRow(String[] columns, String selection,
                                  String[] args, int offset) {
    // Same as the five-argument form with ascending date order.
    return getChatHistoryRow(columns, selection, args, offset, false);
  }

  /**
   * Returns at most one row: the one at position offset among the rows matching selection, ordered
   * by date_message. For example, offset 0 with isDesc true gives the newest matching message. The
   * caller must close the returned cursor.
   */
  public Cursor getChatHistoryRow(String[] columns, String selection,
                                  String[] args, int offset, boolean isDesc) {
    ChatHistoryDatabaseOpenHelper chatDbHelper = getChatDbHelper();

    if (chatDbHelper == null) {
      return null;
    }


    Cursor result = null;

    String limit = String.format(LIMIT_FORMAT, offset);
    String orderBy = isDesc
        ? "date_message DESC"
        : "date_message ASC";

    SQLiteDatabase db = chatDbHelper.getReadableDatabase();
    result = db.query("chat_history", columns, selection, args, null, null,
        orderBy, limit);

    return result;
  }

  /**
   * Collects group messages of one chat that carry the given notify type. An empty chatId or a
   * missing helper gives an empty list. No order is requested, so rows come in whatever order
   * SQLite returns them.
   */
  public ArrayList<ChatMessage> getGroupNotifyMessages(String chatId, NotifyVisibilityType notifyType) {
    ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();

    if (TextUtils.isEmpty(chatId)) {
      return chatMessages;
    }

    ChatHistoryDatabaseOpenHelper chatDbHelper = getChatDbHelper();

    if (chatDbHelper == null) {
      return chatMessages;
    }

    Cursor cursor = null;
    String selection = "multi_recipient = ? AND "
        + "notify_type = ? AND "
        + "chat_id = ?";
    // "1" restricts the query to group rows. The notify type is bound as its integer code, as
    // addMsgToHistory stores it.
    String[] args = new String[]{"1", String.valueOf(notifyType.toInt()), chatId};
    String[] columns = new String[]{"userid_from",
        "chat_id",
        "message",
        "date_message"};
    SQLiteDatabase db;
    db = chatDbHelper.getReadableDatabase();

    try {
      cursor = db.query("chat_history", columns, selection, args, null, null, null, null);
      if (cursor.moveToFirst()) {
        do {
          String chatMessSender = cursor.getString(0);
          String chatMessChat = cursor.getString(1);
          String chatMessText = cursor.getString(2);
          long chatMessDate = cursor.getLong(3);
          ChatMessage chatMess = new ChatMessage(chatMessSender, chatMessChat,
              chatMessText, chatMessDate, 1, true);
          chatMessages.add(chatMess);
        } while (cursor.moveToNext());
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }


    return chatMessages;
  }

  /**
   * Returns the latest message per one-to-one chat listed in newChats, followed by the latest
   * message per group chat in newMultiChats. Each part is queried separately and is empty when its
   * list is null or empty.
   */
  public ArrayList<ChatMessage> getMessages(String ownerId,
                                            List<String> newChats, List<String> newMultiChats) {

    ArrayList<ChatMessage> chatMessages = getSingleRecipientMessages(ownerId, newChats);
    ArrayList<ChatMessage> multiChatMessages = getMultiRecipientMessages(ownerId, newMultiChats);
    chatMessages.addAll(multiChatMessages);

    return chatMessages;
  }

  /**
   * Counts chat_history rows matching the caller's selection. A null selection counts all rows,
   * and a missing helper gives 0.
   */
  public int getMsgsCount(String selection, String[] selectionArgs) {
    int count = 0;
    ChatHistoryDatabaseOpenHelper chatDbHelper = getChatDbHelper();

    if (chatDbHelper == null) {
      return count;
    }

    Cursor cursor = null;
    SQLiteDatabase db;
    db = chatDbHelper.getReadableDatabase();

    try {
      cursor = db.query("chat_history", COUNT_COLUMN_ARR, selection, selectionArgs,
          null, null, null, null);
      if (cursor.moveToFirst()) {
        count = cursor.getInt(0);
      }

    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return count;
  }

  /**
   * Returns a cursor over the _id values of matching messages in ascending date order, or null
   * without a helper. The caller must close it.
   */
  public Cursor getMsgsIds(String selection, String[] selectionArgs) {
    ChatHistoryDatabaseOpenHelper chatDbHelper = getChatDbHelper();

    if (chatDbHelper == null) {
      return null;
    }

    Cursor result = null;
    SQLiteDatabase db;
    db = chatDbHelper.getReadableDatabase();
    result = db.query("chat_history", ID_COLUMN_ARR, selection, selectionArgs,
        null, null, "date_message ASC", null);

    return result;
  }

  /**
   * Finds the owner's outgoing one-to-one messages still marked unsent. Each one becomes a
   * ChatMessage addressed by its recipient id, with chat id, text and date.
   */
  public ArrayList<ChatMessage> getNotSendMessages(String ownerId) {
    ArrayList<ChatMessage> unSend = new ArrayList<ChatMessage>();
    if (ownerId != null && ownerId.length() != 0) {
      ChatHistoryDatabaseOpenHelper chatDbHelper = getChatDbHelper();

      if (chatDbHelper == null) {
        return unSend;
      }
      String selection_not_send = "sent = ? and "
          + "outgoing = ? and "
          + "multi_recipient = ? and "
          + "userid_from COLLATE NOCASE = ?";
      String[] columns = {"userid_to",
          "chat_id", "date_message",
          "message",
          "already_read"};
      // Binds sent 0, outgoing 1, multi_recipient 0 and the owner as sender.
      String[] selection_not_send_args = {"0", ONE, ZERO, ownerId};
      Cursor c = null;
      SQLiteDatabase db;
      db = chatDbHelper.getReadableDatabase();
      try {
        c = db.query("chat_history", columns, selection_not_send,
            selection_not_send_args, null, null, null, null);
        if (c.moveToFirst()) {
          do {
            String user = c.getString(0);
            String chatId = c.getString(1);
            long date = c.getLong(2);
            String message = c.getString(3);
            ChatMessage chatMess = new ChatMessage(user, chatId, message, date, 1, false);
            unSend.add(chatMess);
          } while (c.moveToNext());
        }
      } finally {
        if (c != null) {
          c.close();
        }
      }
    }
    return unSend;
  }

  /**
   * Collects one-to-one messages sent to the owner that carry the given notify type. An empty
   * ownerId or missing helper yields an empty list.
   */
  public ArrayList<ChatMessage> getNotifyMessages(String ownerId, NotifyVisibilityType notifyType) {
    ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();

    if (TextUtils.isEmpty(ownerId)) {
      return chatMessages;
    }

    ChatHistoryDatabaseOpenHelper chatDbHelper = getChatDbHelper();
    Cursor cursor = null;

    if (chatDbHelper == null) {
      return chatMessages;
    }

    String selection = "multi_recipient = ? AND "
        + "notify_type = ? AND "
        + "userid_to COLLATE NOCASE = ?";
    String[] args = new String[]{"0", String.valueOf(notifyType.toInt()), ownerId};
    String[] columns = new String[]{"userid_from",
        "chat_id",
        "message",
        "date_message"};
    SQLiteDatabase db;
    db = chatDbHelper.getReadableDatabase();

    try {
      cursor = db.query("chat_history", columns, selection, args, null, null, null, null);
      if (cursor.moveToFirst()) {
        do {
          String chatMessSender = cursor.getString(0);
          String chatMessChat = cursor.getString(1);
          String chatMessText = cursor.getString(2);
          long chatMessDate = cursor.getLong(3);
          ChatMessage chatMess = new ChatMessage(chatMessSender, chatMessChat,
              chatMessText, chatMessDate, 1, false);
          chatMessages.add(chatMess);
        } while (cursor.moveToNext());
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }


    return chatMessages;
  }

  /**
   * Builds the owner's chat page list in three passes. First, unread incoming messages are grouped
   * per sender (or per chat_id for groups) into pages stamped with the current time and carrying
   * their unread count. Second, stored open pages are added newest first until limit is reached,
   * and keys already present are set aside. Third, each set-aside page's stored time is moved onto
   * the matching page when it is later.
   */
  public ArrayList<ChatPage> getOpenedChats(String ownerId, int limit, boolean isMultiRecipient) {
    long currentTime = System.currentTimeMillis();
    Set<String> chatPagesKeys = new HashSet<String>();
    ArrayList<ChatPage> result = new ArrayList<ChatPage>();

    ChatHistoryDatabaseOpenHelper chatDbHelper = getChatDbHelper();
    if (chatDbHelper == null) {
      return result;
    }

    // The flag selects one kind of chat per call, so one-to-one and group pages never mix in a
    // single result.
    String multiRecipientText =  isMultiRecipient ? "1" : "0";

    SQLiteDatabase db;
    String selection = ChatHistoryTable.FullColumnName.IS_READED + " = ? and "
        + ChatHistoryTable.FullColumnName.IS_MULTI_RECIPIENT + " = ? and "
        + ChatHistoryTable.FullColumnName.RECIPIENT_ID + " COLLATE NOCASE = ?";
    String[] selectionArgs = new String[]{ZERO, multiRecipientText , ownerId};

    // Group pages are grouped by chat_id. One-to-one pages are grouped by sender ignoring case, so
    // "Bob" and "bob" form one page.
    String groupBy = isMultiRecipient ?
        ChatHistoryTable.FullColumnName.CHAT_ID :
        (ChatHistoryTable.FullColumnName.SENDER_ID + " COLLATE NOCASE");

    String[] columns;
    String tableName;

    if (isMultiRecipient) {
      columns = new String[]{
          ChatHistoryTable.FullColumnName.SENDER_ID,
          ChatHistoryTable.FullColumnName.CHAT_ID,
          CHAT_HISTORY_COUNT,
          ChatPageTable.FullColumnName.CHAT_TITLE
      };

      // The left outer join keeps unread group messages whose chat has no chat_pages row. Their
      // title then reads as null and is replaced by an empty string below.
      tableName = "chat_history LEFT OUTER JOIN chat_pages ON " +
          ChatHistoryTable.FullColumnName.CHAT_ID + " = " + ChatPageTable.FullColumnName.CHAT_ID;
    } else {
      columns = new String[]{
          ChatHistoryTable.FullColumnName.SENDER_ID,
          ChatHistoryTable.FullColumnName.CHAT_ID,
          CHAT_HISTORY_COUNT
      };

      tableName = "chat_history";
    }

    Cursor cursor = null;

    try {
      db = chatDbHelper.getReadableDatabase();
      cursor = db.query(tableName, columns, selection, selectionArgs,
          groupBy, null, null, null);

      if (cursor.moveToFirst()) {
        do {
          String interlocutorId = cursor.getString(0);
          String chatId = cursor.getString(1);
          int unreadedCount = cursor.getInt(2);
          String chatTitle = isMultiRecipient ? cursor.getString(3) : null;
          String key = isMultiRecipient ? chatId : interlocutorId;
          // The page date is the time of this call rather than a message date, so the third pass
          // can only move it later.
          result.add(new ChatPage(interlocutorId, chatId, currentTime, isMultiRecipient, unreadedCount, chatTitle == null ? "" : chatTitle));
          chatPagesKeys.add(key);
        } while (cursor.moveToNext());
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    // second iteration

    String secondIterationSelection = "page_opened = ? AND "
        + "multi_recipient = ? AND "
        + "page_owner_id COLLATE NOCASE = ?";
    String[] secondIterationArgs = new String[]{"1", multiRecipientText, ownerId};

    String[] secondIterationColumns = new String[]{"page_interlocutor_id",
        "chat_id",
        "page_date_last_showing",
        "chat_title"};

    ArrayList<Pair<String, Long>> badItems = new ArrayList<Pair<String, Long>>();

    // With limit 10 and 3 unread groups, the page query gets LIMIT "7". If the first pass already
    // exceeds limit, the value is negative, and SQLite treats a negative LIMIT as no limit, so all
    // open pages are read.
    String badLimit = String.valueOf(limit - result.size());
    try {
      db = chatDbHelper.getReadableDatabase();
      cursor = db.query("chat_pages", secondIterationColumns, secondIterationSelection,
          secondIterationArgs, null, null,
          "page_date_last_showing DESC", badLimit);

      if (cursor.moveToFirst()) {
        do {
          String interlocutorId = cursor.getString(0);
          String chatId = cursor.getString(1);
          long lastShown = cursor.getLong(2);
          String chatTitle = cursor.getString(3);

          String key = isMultiRecipient ? chatId : interlocutorId;

          // Keys taken from the first pass are matched exactly here. A duplicate keeps its
          // first-pass page and only its stored time is remembered.
          if (!chatPagesKeys.contains(key)) {
            result.add(new ChatPage(interlocutorId, chatId, lastShown, isMultiRecipient, chatTitle));
            chatPagesKeys.add(key);
          } else {
            badItems.add(new Pair<String, Long>(key, lastShown));
          }
        } while (cursor.moveToNext());
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    // third iteration
    for (Pair<String, Long> badKey : badItems) {

      for (ChatPage page : result) {
        // This lookup ignores case, and break stops at the first match, so only one page per
        // remembered key is updated.
        if (badKey.first.equalsIgnoreCase(isMultiRecipient ? page.chatId : page.interlocutorId)) {
          if (page.getDate() < badKey.second) {
            page.setDate(badKey.second);
          }
          break;
        }
      }
    }

    return result;
  }

  /**
   * Counts unread one-to-one messages from uin to the owner. The sender is fixed, so grouping by
   * sender yields at most one row. No rows, an empty id or a missing helper all give 0.
   */
  public int getUnreadPeerMsgsCount(String ownerId, String uin) {
    int msgsCount = 0;
    if (ownerId != null && ownerId.length() != 0) {
      if (uin != null && uin.length() != 0) {
        ChatHistoryDatabaseOpenHelper chatDbHelper = getChatDbHelper();

        if (chatDbHelper == null) {
          return 0;
        }
        String selection = "already_read = ? and "
            + "multi_recipient = ? and "
            + "userid_to COLLATE NOCASE = ? and "
            + "userid_from COLLATE NOCASE = ?";
        String[] selectionArgs = {ZERO, ZERO, ownerId, uin};
        Cursor cursor = null;
        SQLiteDatabase db;
        db = chatDbHelper.getReadableDatabase();
        try {
          cursor = db.query("chat_history", COUNT_COLUMN_ARR, selection, selectionArgs,
              "userid_from COLLATE NOCASE", null, null);
          if (cursor.moveToFirst()) {
            msgsCount = cursor.getInt(0);
          }
        } finally {
          if (cursor != null) {
            cursor.close();
          }
        }

      }
    }
    return msgsCount;
  }

  /**
   * Returns sender ids of unread one-to-one messages to the owner. With calcPerMessage true, each
   * sender appears once. With false, each sender is repeated once per unread message, so a sender
   * with 3 unread messages appears as [A, A, A] and the list size equals the total unread count.
   */
  public ArrayList<String> getUnreadPeers(String ownerId, boolean calcPerMessage) {
    ArrayList<String> unreadPeers = new ArrayList<String>();
    if (ownerId != null && ownerId.length() != 0) {
      ChatHistoryDatabaseOpenHelper chatDbHelper = getChatDbHelper();

      if (chatDbHelper == null) {
        return unreadPeers;
      }
      String selection = "already_read = ? and "
          + "multi_recipient = ? and "
          + "userid_to COLLATE NOCASE = ?";
      String[] columns = {"userid_from",
          "message", CHAT_HISTORY_MESSAGE_MAX_DATE,
          COUNT_COLUMN};
      String[] selectionArgs = {ZERO, ZERO, ownerId};
      Cursor cursor = null;
      SQLiteDatabase db;
      db = chatDbHelper.getReadableDatabase();

      try {
        cursor = db.query("chat_history", columns, selection, selectionArgs, "userid_from COLLATE NOCASE", null, null);
        if (cursor.moveToFirst()) {
          do {
            String senderId = cursor.getString(0);

            if (calcPerMessage) {
              unreadPeers.add(senderId);
            } else {

              int count = cursor.getInt(3);
              for (int i = 0; i < count; i++) {
                unreadPeers.add(senderId);
              }
            }
          } while (cursor.moveToNext());
        }
      } finally {
        if (cursor != null) {
          cursor.close();
        }
      }
    }
    return unreadPeers;
  }

  /**
   * Marks every message of the page's conversation as read, clears buzzed and resets notify type
   * to NONE, returning the number of updated rows. For a one-to-one page, rows match when the
   * interlocutor is either sender or recipient. ownerId is only checked for null.
   */
  public int markChatAsRead(String ownerId, ChatPage page) {
    ChatHistoryDatabaseOpenHelper chatDbHelper = getChatDbHelper();

    if (chatDbHelper == null) {
      return 0;
    }

    if (ownerId == null) {
      throw new IllegalArgumentException();
    }

    if (page == null) {
      throw new IllegalArgumentException();
    }

    ContentValues values = new ContentValues();
    values.put("already_read", true);
    values.put("buzzed", false);
    values.put("notify_type", NotifyVisibilityType.NONE.toInt());

    StringBuilder selection = new StringBuilder();
    String[] args;

    if (page.isMultiRecipient) {
      selection.append("");
      selection.append("multi_recipient");
      selection.append(" = ? AND ");
      selection.append("chat_id");
      selection.append(" = ?");

      // Group pages bind multi_recipient 1 and their chat_id.
      String[] argsArr = {"1", page.chatId};
      args = argsArr;
    } else {
      selection.append("multi_recipient");
      selection.append(" = ? AND (");
      selection.append("userid_to");
      selection.append(" COLLATE NOCASE = ?");
      selection.append(" OR ");
      selection.append("userid_from");
      selection.append(" COLLATE NOCASE = ?)");

      String[] argsArr = {"0", page.interlocutorId, page.interlocutorId};
      args = argsArr;
    }

    SQLiteDatabase db = chatDbHelper.getWritableDatabase();
    return db.update("chat_history", values, selection.toString(), args);
  }

  /**
   * Sets sent = 1 on every message whose sender equals ownerId ignoring case, whatever its chat
   * kind, so getNotSendMessages returns nothing for that owner afterwards.
   */
  public void markMessagesAsSend(String ownerId) {
    ChatHistoryDatabaseOpenHelper chatDbHelper = getChatDbHelper();

    if (chatDbHelper == null) {
      return;
    }

    String selection;
    selection = "userid_from COLLATE NOCASE = ?";

    String[] args = {ownerId};

    SQLiteDatabase db = chatDbHelper.getWritableDatabase();

    ContentValues values = new ContentValues();
    values.put("sent", true);

    db.update("chat_history", values, selection, args);
  }

  /**
   * Inserts count identical rows built from one ContentValues, inside one transaction. Either all
   * rows are committed or, if an insert throws, endTransaction rolls back all of them. Columns not
   * put, such as chat_id and multi_recipient, take the table defaults.
   */
  public void multipleAddMsgTest(int count, String msgSender, String msgReceiver, String message,
                                 long time, boolean isNotified) {

    ChatHistoryDatabaseOpenHelper chatDbHelper = getChatDbHelper();

    if (chatDbHelper == null) {
      return;
    }

    if (msgSender == null || msgSender.length() <= 0
        || msgReceiver == null || msgReceiver.length() <= 0) {
      return;
    }

    NotifyVisibilityType notifyType = NotifyVisibilityType.NONE;

    if (isNotified) {
      notifyType = NotifyVisibilityType.APP_AND_STATUS_BAR;
    }

    int type = notifyType.toInt();
    ContentValues values;
    values = new ContentValues();

    values.put("userid_from", msgSender);
    values.put("userid_to", msgReceiver);
    values.put("message", message);
    values.put("date_message",
        Long.valueOf(System.currentTimeMillis()));
    // A notified message is stored unread with APP_AND_STATUS_BAR. Otherwise it is stored read
    // with NONE, matching the pairing in addMsgToHistory.
    values.put("already_read", !isNotified);
    values.put("notify_type", type);
    values.put("sent", true);
    values.put("outgoing", true);

    SQLiteDatabase db = chatDbHelper.getWritableDatabase();

    db.beginTransaction();
    try {
      for (int i = 0; i < count; i++) {
        db.insert("chat_history", null, values);
      }
      db.setTransactionSuccessful();

    } finally {
      db.endTransaction();
    }

  }

  /**
   * Opens a one-to-one page, passing empty chat id and title.
   */
  public void openChat(String ownerId, String interlocutorId) {
    openChat(ownerId, interlocutorId, "", "");
  }

  /**
   * Reopens an existing page or creates one for the owner, stamping its last-shown time. An empty
   * ownerId does nothing. Null interlocutorId or chatId throws IllegalArgumentException, and both
   * empty throws IllegalStateException.
   */
  public void openChat(String ownerId, String interlocutorId, String chatId, String chatTitle) {
    if (TextUtils.isEmpty(ownerId)) {
      return;
    }

    if (interlocutorId == null || chatId == null) {
      throw new IllegalArgumentException();
    }

    if (TextUtils.isEmpty(interlocutorId) && TextUtils.isEmpty(chatId)) {
      throw new IllegalStateException();
    }

    // A non-empty chatId makes this a group page, even when an interlocutor id is also given.
    boolean multiRecipient = !TextUtils.isEmpty(chatId);

    // partnerColumnName ends up holding the key value, not a column name: the chat id for a group
    // page, the interlocutor id otherwise. It is bound into both the existence check and the
    // write.
    String partnerColumnName;
    if (multiRecipient) {
      partnerColumnName = "";
    } else {
      partnerColumnName = interlocutorId;
    }

    if (multiRecipient) {
      partnerColumnName = chatId;
    }

    String selectionToCheckRecord = "";

    ChatHistoryDatabaseOpenHelper chatDbHelper = getChatDbHelper();

    if (chatDbHelper == null) {
      return;
    }

    selectionToCheckRecord = "page_owner_id COLLATE NOCASE = ? AND "
        + (multiRecipient ? "chat_id" :
        "page_interlocutor_id COLLATE NOCASE") + " = ?";

    String[] argsToCheckRecord = {ownerId, partnerColumnName};

    Cursor cursor = null;
    SQLiteDatabase db = chatDbHelper.getReadableDatabase();
    boolean contains = false;
    try {
      // Existence is decided by counting matching rows. Any count above zero takes the update
      // branch.
      cursor = db.query("chat_pages", COUNT_COLUMN_ARR, selectionToCheckRecord, argsToCheckRecord, null, null, null, null);

      if (cursor.moveToFirst()) {
        int count = cursor.getInt(0);
        if (count > 0) {
          contains = true;
        }
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    // The stored time is 10,000 ms ahead of the clock, so a page opened now compares later than
    // times taken in the next ten seconds, such as the current time getOpenedChats gives unread
    // pages.
    long currentMillis = System.currentTimeMillis() + 10000;
    if (contains) {

      ContentValues values = new ContentValues();
      values.put("page_opened", true);
      values.put("page_date_last_showing", currentMillis);

      String selection = "page_owner_id COLLATE NOCASE = ? AND "
          + (multiRecipient ? "chat_id" :
          "page_interlocutor_id COLLATE NOCASE") + " = ?";


      String[] args = {ownerId, partnerColumnName};


      db = chatDbHelper.getWritableDatabase();
      db.update("chat_pages", values, selection, args);
    } else {

      ContentValues values = new ContentValues();
      values.put("page_owner_id", ownerId);
      // For a group page chat_id is put twice with the same value. For a one-to-one page the empty
      // chatId is stored in chat_id.
      values.put(multiRecipient ? "chat_id" :
          "page_interlocutor_id", partnerColumnName);
      values.put("chat_id", chatId);

      if (multiRecipient && !TextUtils.isEmpty(chatTitle)) {
        values.put("chat_title", chatTitle);
      }

      values.put("multi_recipient", multiRecipient);
      values.put("page_date_last_showing", currentMillis);
      values.put("page_opened", true);

      db = chatDbHelper.getWritableDatabase();
      // CONFLICT_IGNORE makes the insert skip silently, instead of throwing, if a table constraint
      // rejects the row.
      db.insertWithOnConflict("chat_pages", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }
  }

  /**
   * Writes the current page list for the owner in one transaction. Listed pages that already exist
   * get their last-shown time updated and are marked opened, and listed pages with no row are
   * inserted. A page missing its key throws IllegalArgumentException before anything is written.
   */
  public void saveOpenedChats(String ownerId, List<ChatPage> openedChats) {
    if (openedChats.size() == 0) {
      return;
    }

    ChatHistoryDatabaseOpenHelper chatDbHelper = getChatDbHelper();

    if (chatDbHelper == null) {
      return;
    }

    if (TextUtils.isEmpty(ownerId)) {
      return;
    }

    List<ChatPage> singleRecipientOpenedChatPageList = new ArrayList<ChatPage>();
    List<ChatPage> multiRecipientOpenedChatPageList = new ArrayList<ChatPage>();

    for (ChatPage openedChat : openedChats) {
      if (openedChat.isMultiRecipient) {
        if (TextUtils.isEmpty(openedChat.chatId)) {
          throw new IllegalArgumentException("chat page = " + openedChat);
        } else {
          multiRecipientOpenedChatPageList.add(openedChat);
        }
      } else {
        if (TextUtils.isEmpty(openedChat.interlocutorId)) {
          throw new IllegalArgumentException("chat page = " + openedChat);
        } else {
          singleRecipientOpenedChatPageList.add(openedChat);
        }
      }
    }

    // Each builder returns INVALID for an empty list, and the isValid checks below then skip that
    // update.
    SimpleSqlQuery updateSingleRecipientSql = getUpdateSingleRecipientSql(ownerId, singleRecipientOpenedChatPageList);
    SimpleSqlQuery updateMultiRecipientSql = getUpdateMultiRecipientSql(ownerId, multiRecipientOpenedChatPageList);

    Set<String> pageInterlocutorIdSet = new HashSet<String>();
    Set<String> pageChatIdSet = new HashSet<String>();

    // Reads the keys of every stored page of the owner, opened or not, so only pages with no row
    // at all are inserted.
    getExistPageInfo(ownerId, chatDbHelper, pageInterlocutorIdSet, pageChatIdSet);

    List<ContentValues> valuesForPageInsert = new ArrayList<ContentValues>();

    for (int i = 0; i < openedChats.size(); i++) {
      // && binds tighter than ||, so this reads as (group page whose chat_id is unknown) or
      // (one-to-one page whose interlocutor is unknown). Both lookups are exact string matches.
      if (openedChats.get(i).isMultiRecipient && !pageChatIdSet.contains(openedChats.get(i).chatId) ||
          !openedChats.get(i).isMultiRecipient && !pageInterlocutorIdSet.contains(openedChats.get(i).interlocutorId)) {
        ContentValues values = new ContentValues();
        values.put("page_owner_id", ownerId);
        values.put("page_interlocutor_id", openedChats.get(i).interlocutorId);
        values.put("chat_id", openedChats.get(i).chatId);

        values.put("multi_recipient", openedChats.get(i).isMultiRecipient);
        values.put("page_date_last_showing", openedChats.get(i).getDate());
        values.put("page_opened", true);
        valuesForPageInsert.add(values);
      }

    }

    SQLiteDatabase db;
    // The lock on the class object serialises concurrent saveOpenedChats calls in this process.
    // The other methods do not take it.
    synchronized (ChatHistoryDatabaseManager.class) {
      db = chatDbHelper.getWritableDatabase();

      db.beginTransaction();
      try {
        // The updates run before the inserts, so freshly inserted rows are not touched by the CASE
        // statements, though they would already carry the same values.
        if (updateSingleRecipientSql.isValid()) {
          db.execSQL(updateSingleRecipientSql.sql, updateSingleRecipientSql.bindArgs);
        }

        if (updateMultiRecipientSql.isValid()) {
          db.execSQL(updateMultiRecipientSql.sql, updateMultiRecipientSql.bindArgs);
        }

        for (ContentValues values : valuesForPageInsert) {
          db.insertWithOnConflict("chat_pages", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
        db.setTransactionSuccessful();

      } finally {
        db.endTransaction();
      }
    }
  }

  /**
   * Sets buzzed to the given value on every one-to-one message the owner sent or received,
   * ignoring case, and returns the number of rows changed.
   */
  public int setChatBuzzed(String ownerId, boolean buzz) {
    ChatHistoryDatabaseOpenHelper chatDbHelper = getChatDbHelper();

    if (chatDbHelper == null) {
      return 0;
    }


    if (ownerId == null) {
      throw new IllegalArgumentException();
    }

    ContentValues values = new ContentValues();
    values.put("buzzed", buzz);

    StringBuilder selection = new StringBuilder();
    selection.append("");
    selection.append("multi_recipient");
    selection.append(" = ? AND (");
    selection.append("userid_to");
    selection.append(" COLLATE NOCASE = ? OR ");
    selection.append("userid_from");
    selection.append(" COLLATE NOCASE = ?)");

    String[] args = {ZERO, ownerId, ownerId};

    SQLiteDatabase db = chatDbHelper.getWritableDatabase();
    return db.update("chat_history", values, selection.toString(), args);
  }

  public void startManager() {
  }

  public void stopManager() {
  }


  // workers

  private ChatHistoryDatabaseOpenHelper getChatDbHelper() {
    // Looked up on every call with the application context, so callers must not cache the returned
    // helper across a null result.
    return ChatHistoryDatabaseOpenHelper.getInstance(App.getAppContext());
  }

  /**
   * Fills the two output sets with the keys of all the owner's stored pages: chat_id for group
   * rows and interlocutor id for one-to-one rows. The sort order has no effect on the sets.
   */
  private void getExistPageInfo(String ownerId, ChatHistoryDatabaseOpenHelper dbHelper,
                                Set<String> outPageInterlocutorIdSet, Set<String> outPageChatIdSet) {
    Cursor cursor = null;

    String selection = "page_owner_id COLLATE NOCASE = ?";

    String[] args = {ownerId};
    String[] pageInfoColumnArr = new String[]{"page_interlocutor_id",
        "chat_id",
        "multi_recipient"};

    try {
      cursor = dbHelper.getReadableDatabase().query("chat_pages",
          pageInfoColumnArr, selection, args, null, null,
          "page_date_last_showing desc", null);
      if (cursor.moveToFirst()) {
        do {
          String interlocutorId = cursor.getString(0);
          String chatId = cursor.getString(1);
          // multi_recipient is read as an integer, matching the 1 and 0 that ContentValues stores
          // for booleans.
          boolean isMultiRecipient = cursor.getInt(2) == 1;
          if (isMultiRecipient) {
            outPageChatIdSet.add(chatId);
          } else {
            outPageInterlocutorIdSet.add(interlocutorId);
          }
        } while (cursor.moveToNext());
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  /**
   * Finds which of the given pages have any history. It groups chat_history rows by conversation
   * and collects chat ids of group rows plus both participant ids of one-to-one rows, then drops
   * ownerId. An empty page list leaves both sets empty.
   */
  private void getNotEmptyChatSets(String ownerId, List<ChatPage> openedChats,
                                   HashSet<String> chatIdSet, HashSet<String> interlocutorIdSet) {
    if (openedChats.size() == 0) {
      return;
    }

    ChatHistoryDatabaseOpenHelper chatDbHelper = getChatDbHelper();
    if (chatDbHelper == null) {
      return;
    }

    List<ChatPage> singleRecipientOpenedChatPageList = new ArrayList<ChatPage>();
    List<ChatPage> multiRecipientOpenedChatPageList = new ArrayList<ChatPage>();

    for (ChatPage openedChat : openedChats) {
      if (openedChat.isMultiRecipient) {
        if (TextUtils.isEmpty(openedChat.chatId)) {
          throw new IllegalArgumentException("chat page = " + openedChat);
        } else {
          multiRecipientOpenedChatPageList.add(openedChat);
        }
      } else {
        if (TextUtils.isEmpty(openedChat.interlocutorId)) {
          throw new IllegalArgumentException("chat page = " + openedChat);
        } else {
          singleRecipientOpenedChatPageList.add(openedChat);
        }
      }
    }

    String[] columns = new String[]{"chat_id",
        "userid_to",
        "userid_from",
        "multi_recipient",
        COUNT_COLUMN};

    String selection = null;
    String groupBy;
    StringBuilder builder = new StringBuilder();
    List<String> tmpArgList = new ArrayList<String>();
    String[] args = null;

    // For interlocutors [u1, u2], group [c1] and owner o, the selection becomes "(multi_recipient
    // = ? AND ((userid_from COLLATE NOCASE IN (?, ?) AND userid_to COLLATE NOCASE = ?) OR
    // (userid_from COLLATE NOCASE = ? AND userid_to COLLATE NOCASE IN (?, ?)))) OR
    // (multi_recipient = ? AND chat_id IN (?))" with args ["0", u1, u2, o, o, u1, u2, "1", c1].
    if (singleRecipientOpenedChatPageList.size() > 0) {
      builder.append("(");
      builder.append("multi_recipient");
      builder.append(" = ? AND ");
      builder.append("((");
      tmpArgList.add("0");

      builder.append("userid_from COLLATE NOCASE");
      builder.append(" IN (?");
      tmpArgList.add(singleRecipientOpenedChatPageList.get(0).interlocutorId);
      for (int j=1;j < singleRecipientOpenedChatPageList.size(); j++){
        builder.append(", ?");
        tmpArgList.add(singleRecipientOpenedChatPageList.get(j).interlocutorId);
      }
      builder.append(") AND ");
      builder.append("userid_to COLLATE NOCASE");
      builder.append(" = ?");
      tmpArgList.add(ownerId);

      builder.append(") OR (");
      builder.append("userid_from COLLATE NOCASE");
      builder.append(" = ?");
      builder.append(" AND ");
      tmpArgList.add(ownerId);

      builder.append("userid_to COLLATE NOCASE");
      builder.append(" IN (?");
      tmpArgList.add(singleRecipientOpenedChatPageList.get(0).interlocutorId);
      for (int j=1;j < singleRecipientOpenedChatPageList.size(); j++){
        builder.append(", ?");
        tmpArgList.add(singleRecipientOpenedChatPageList.get(j).interlocutorId);
      }
      builder.append("))))");
    }

    if (multiRecipientOpenedChatPageList.size() > 0) {
      if (builder.length() > 0) {
        builder.append(" OR ");
      }
      builder.append("(");
      builder.append("multi_recipient");
      builder.append(" = ? AND ");
      tmpArgList.add("1");

      builder.append("chat_id");
      builder.append(" IN (?");
      tmpArgList.add(multiRecipientOpenedChatPageList.get(0).chatId);
      for (int j=1;j < multiRecipientOpenedChatPageList.size(); j++){
        builder.append(", ?");
        tmpArgList.add(multiRecipientOpenedChatPageList.get(j).chatId);
      }
      builder.append("))");
    }

    if (tmpArgList.size() == 0) {
      selection = null;
      args = null;
    } else {
      selection = builder.toString();
      args = tmpArgList.toArray(new String[tmpArgList.size()]);
    }

    // One result row per distinct kind, chat and direction is enough, because only whether a
    // conversation has any message matters here.
    groupBy = "multi_recipient" + ',' +
        "chat_id" + ',' +
        "userid_to COLLATE NOCASE" + ',' +
        "userid_from COLLATE NOCASE";

    Cursor cursor = null;

    try {
      cursor = chatDbHelper.getReadableDatabase().query("chat_history", columns, selection, args, groupBy, null, null, null);
      if (cursor.moveToFirst()) {
        do {
          boolean isMultiRecipient = cursor.getInt(3) == 1;
          if (isMultiRecipient) {
            chatIdSet.add(cursor.getString(0));
          } else {
            String recipientId = cursor.getString(1);
            String senderId = cursor.getString(2);
            // Both sides are added because the owner may be either sender or recipient, and the
            // owner id is removed afterwards.
            interlocutorIdSet.add(recipientId);
            interlocutorIdSet.add(senderId);
          }
        } while (cursor.moveToNext());
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    // This removal is an exact match, so an id that equals ownerId only when ignoring case stays
    // in the set.
    interlocutorIdSet.remove(ownerId);
  }

  /**
   * Returns the newest message of each listed group chat the owner sent or received. Grouping is
   * by chat_id, and the bare columns come from the max-date row. The interlocutor is the recipient
   * of outgoing messages and the sender of incoming ones.
   */
  private ArrayList<ChatMessage> getMultiRecipientMessages(String ownerId, List<String> newMultiChats) {
    ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();
    if (isListEmpty(newMultiChats)) {
      return chatMessages;
    }

    ChatHistoryDatabaseOpenHelper chatDbHelper = getChatDbHelper();
    if (chatDbHelper == null) {
      return chatMessages;
    }

    SQLiteDatabase db;
    Cursor cursor = null;
    String selection;
    String[] selectionArgs;
    String[] columns = new String[]{"userid_to",
        "userid_from",
        "chat_id",
        "outgoing",
        "message",
        CHAT_HISTORY_MESSAGE_MAX_DATE};

    StringBuilder whereValue = new StringBuilder();
    whereValue.append("(");
    whereValue.append("userid_to");
    whereValue.append(" COLLATE NOCASE = ? OR ");
    whereValue.append("userid_from");
    whereValue.append(" COLLATE NOCASE = ?) AND ");
    whereValue.append("chat_id");
    whereValue.append(" IN (");

    // The first two slots hold ownerId for the sender-or-recipient test, and the chat ids follow.
    // With chats [c1, c2, c3], args are [o, o, c1, c2, c3] and the IN-list is "(?, ?, ?)".
    int argLenght = newMultiChats.size() + 2 ;
    int lastIndex = newMultiChats.size() - 1;
    String[] argsForWhere = new String[argLenght];
    argsForWhere[0] = ownerId;
    argsForWhere[1] = ownerId;


    for (int i = 0; i < lastIndex; i++) {
      whereValue.append("?, ");
      argsForWhere[2 + i] = newMultiChats.get(i);
    }
    whereValue.append("?)");
    // The last id is bound to the final slot after the loop, which fills all but the last
    // placeholder. This requires a non-empty list, which isListEmpty guaranteed above.
    argsForWhere[argLenght-1] = newMultiChats.get(lastIndex);

    selection = whereValue.toString();
    selectionArgs = argsForWhere;
    db = chatDbHelper.getReadableDatabase();

    try {
      cursor = db.query("chat_history", columns, selection, selectionArgs, "chat_id", null, null, null);

      if (cursor.moveToFirst()) {
        do {
          String chatMessReceiver = cursor.getString(0);
          String chatMessSender = cursor.getString(1);
          String chatMesChat = cursor.getString(2);
          boolean isOutgoing = cursor.getInt(3) != 0;
          String chatMessText = cursor.getString(4);
          long chatMessDate = cursor.getLong(5);

          boolean isCurrentAppUser = isOutgoing;

          String interlocutorId = isCurrentAppUser ? chatMessReceiver : chatMessSender;
          String chatId = chatMesChat;
          long messageDate = chatMessDate;
          ChatMessage item = new ChatMessage(interlocutorId, chatId, chatMessText,
              messageDate, 0, !TextUtils.isEmpty(chatId));

          chatMessages.add(item);
        } while (cursor.moveToNext());
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return chatMessages;
  }

  /**
   * Builds one UPDATE that sets each listed group page's last-shown time through a CASE on chat_id
   * and marks it opened. For pages c1 (date 100) and c2 (date 200), args are [c1, "100", c2,
   * "200", c1, c2, "1", "0", owner, "1", c1, c2]. Args are appended in placeholder order, so any
   * edit to the SQL text must move its arguments with it.
   */
  private SimpleSqlQuery getUpdateMultiRecipientSql(String ownerId, List<ChatPage> openedChatPageList) {
    if (TextUtils.isEmpty(ownerId) || openedChatPageList == null || openedChatPageList.size() == 0) {
      return SimpleSqlQuery.INVALID;
    }

    List<String> tmpArgList = new ArrayList<String>();
    StringBuilder builder = new StringBuilder();
    builder.append("UPDATE ");
    builder.append("chat_pages");
    builder.append(" SET ");
    builder.append("page_date_last_showing");
    builder.append(" = CASE ");
    builder.append("chat_id");
    builder.append(" ");
    for (ChatPage page : openedChatPageList) {
      builder.append("WHEN ? THEN ? ");
      tmpArgList.add(page.chatId);
      tmpArgList.add(String.valueOf(page.getDate()));
    }
    builder.append("END, ");

    builder.append("page_opened");
    builder.append(" = CASE WHEN ");
    builder.append("chat_id");
    builder.append(" IN (?");
    tmpArgList.add(openedChatPageList.get(0).chatId);
    for (int j = 1; j < openedChatPageList.size(); j++) {
      builder.append(", ?");
      tmpArgList.add(openedChatPageList.get(j).chatId);
    }
    builder.append(") THEN ? ELSE ? END");

    builder.append(" WHERE ");
    builder.append("page_owner_id COLLATE NOCASE");
    builder.append(" = ? AND ");
    builder.append("multi_recipient");
    builder.append(" = ? AND ");
    // These fill the THEN and ELSE placeholders of page_opened, even though the builder has
    // already moved on to the WHERE text.
    tmpArgList.add("1");
    tmpArgList.add("0");

    tmpArgList.add(ownerId);
    tmpArgList.add("1");
    builder.append("chat_id");
    builder.append(" IN (?");
    tmpArgList.add(openedChatPageList.get(0).chatId);
    for (int j = 1; j < openedChatPageList.size(); j++) {
      builder.append(", ?");
      tmpArgList.add(openedChatPageList.get(j).chatId);
    }
    builder.append(")");

    String query = builder.toString();

    return new SimpleSqlQuery(query, tmpArgList.toArray());
  }

  /**
   * The one-to-one counterpart of getUpdateMultiRecipientSql, keyed by interlocutor id and
   * restricted to multi_recipient 0 rows. Its argument layout is the same, with interlocutor ids
   * in place of chat ids.
   */
  private SimpleSqlQuery getUpdateSingleRecipientSql(String ownerId, List<ChatPage> openedChatPageList) {
    if (TextUtils.isEmpty(ownerId) || openedChatPageList == null || openedChatPageList.size() == 0) {
      return SimpleSqlQuery.INVALID;
    }

    List<String> tmpArgList = new ArrayList<String>();
    StringBuilder builder = new StringBuilder();
    builder.append("UPDATE ");
    builder.append("chat_pages");
    builder.append(" SET ");
    builder.append("page_date_last_showing");
    builder.append(" = CASE ");
    // In SQLite, the base expression's collation applies to the CASE comparisons, so the WHEN
    // matches ignore case just like the WHERE clause.
    builder.append("page_interlocutor_id COLLATE NOCASE");
    builder.append(" ");
    for (ChatPage page : openedChatPageList) {
      builder.append("WHEN ? THEN ? ");
      tmpArgList.add(page.interlocutorId);
      tmpArgList.add(String.valueOf(page.getDate()));
    }
    builder.append("END, ");

    builder.append("page_opened");
    builder.append(" = CASE WHEN ");
    builder.append("page_interlocutor_id COLLATE NOCASE");
    builder.append(" IN (?");
    tmpArgList.add(openedChatPageList.get(0).interlocutorId);
    for (int j = 1; j < openedChatPageList.size(); j++) {
      builder.append(", ?");
      tmpArgList.add(openedChatPageList.get(j).interlocutorId);
    }
    builder.append(") THEN ? ELSE ? END");

    builder.append(" WHERE ");
    builder.append("page_owner_id COLLATE NOCASE");
    builder.append(" = ? AND ");
    builder.append("multi_recipient");
    builder.append(" = ? AND ");
    tmpArgList.add("1");
    tmpArgList.add("0");

    tmpArgList.add(ownerId);
    tmpArgList.add("0");
    builder.append("page_interlocutor_id COLLATE NOCASE");
    builder.append(" IN (?");
    tmpArgList.add(openedChatPageList.get(0).interlocutorId);
    for (int j = 1; j < openedChatPageList.size(); j++) {
      builder.append(", ?");
      tmpArgList.add(openedChatPageList.get(j).interlocutorId);
    }
    builder.append(")");

    String query = builder.toString();

    return new SimpleSqlQuery(query, tmpArgList.toArray());
  }

  /**
   * Finds the newest message per listed interlocutor in one-to-one chats. It runs one query for
   * messages received from them and one for messages sent to them, then keeps the later message of
   * each pair, comparing interlocutor ids ignoring case.
   */
  private ArrayList<ChatMessage> getSingleRecipientMessages(String ownerId, List<String> newChats) {
    ArrayList<ChatMessage> chatMessages = new ArrayList<ChatMessage>();

    if (isListEmpty(newChats)) {
      return chatMessages;
    }

    ChatHistoryDatabaseOpenHelper chatDbHelper = getChatDbHelper();
    if (chatDbHelper == null) {
      return chatMessages;
    }

    SQLiteDatabase db;
    Cursor cursor = null;
    String selection;
    String[] selectionArgs;

    StringBuilder whereValue = new StringBuilder();
    String query;
    String[] argsForWhere = new String[newChats.size()+2];

    // The first two slots bind multi_recipient 0 and the owner, and the ids follow. The same array
    // serves both queries because their placeholders line up: in the second query the owner slot
    // binds to userid_from and the ids to userid_to.
    argsForWhere[0] = ZERO;
    argsForWhere[1] = ownerId;

    whereValue.append(" IN (");
    int lastIndex = newChats.size() - 1;
    for (int i = 0; i < lastIndex; i++) {
      whereValue.append("?, ");
      argsForWhere[2+i]=newChats.get(i);
    }
    whereValue.append("?)");
    argsForWhere[2+lastIndex]=newChats.get(lastIndex);
    query = "multi_recipient = ? AND "
        + "userid_to COLLATE NOCASE = ?";
    selection = query + " AND "
        + "userid_from COLLATE NOCASE" + whereValue.toString();
    selectionArgs = argsForWhere;


    String neWithMax = CHAT_HISTORY_MESSAGE_MAX_DATE;
    // The projected value is the stored userid_from, and the collation only affects comparisons.
    String[] columns = new String[]{"userid_from COLLATE NOCASE",
        "chat_id",
        "message",
        neWithMax};
    db = chatDbHelper.getReadableDatabase();

    try {
      cursor = db.query("chat_history", columns, selection, selectionArgs, "userid_from COLLATE NOCASE", null, null, null);

      if (cursor.moveToFirst()) {
        do {
          String chatMessUser = cursor.getString(0);
          String chatId = cursor.getString(1);
          String chatMessText = cursor.getString(2);
          long chatMessDate = cursor.getLong(3);
          ChatMessage chatMess = new ChatMessage(chatMessUser, chatId, chatMessText, chatMessDate, 0, false);

          chatMessages.add(chatMess);
        } while (cursor.moveToNext());
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    ArrayList<ChatMessage> badChatMessages = new ArrayList<ChatMessage>();

    String selectionRest = "multi_recipient = ? AND "
        + "userid_from COLLATE NOCASE = ?";
    selection = selectionRest + " AND "
        + "userid_to COLLATE NOCASE" + whereValue.toString();


    String[] columnsReceiver = new String[]{"userid_to",
        "chat_id",
        "message",
        CHAT_HISTORY_MESSAGE_MAX_DATE};

    try {
      // here db is already opened previously
      cursor = db.query("chat_history", columnsReceiver, selection, selectionArgs,
          "userid_to COLLATE NOCASE", null, null, null);

      if (cursor.moveToFirst()) {
        do {
          String chatMessUser = cursor.getString(0);
          String chatId = cursor.getString(1);
          String chatMessText = cursor.getString(2);
          long chatMessDate = cursor.getLong(3);
          ChatMessage chatMess = new ChatMessage(chatMessUser, chatId, chatMessText, chatMessDate, 0, false);

          badChatMessages.add(chatMess);
        } while (cursor.moveToNext());
      }
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    // For example, if the newest message received from "A" has date 100 and the newest sent to "a"
    // has date 150, the sent message replaces it. An interlocutor with only sent messages is
    // appended at the end.
    for (ChatMessage temp : badChatMessages) {
      boolean notFound = true;
      for (int i = 0; i < chatMessages.size(); i++) {
        if (chatMessages.get(i).interlocutor.equalsIgnoreCase(temp.interlocutor)) {
          if (chatMessages.get(i).date < temp.date) {
            chatMessages.set(i, temp);
          }
          notFound = false;
          break;
        }
      }
      if (notFound) {
        chatMessages.add(temp);
      }
    }

    return chatMessages;
  }

  private boolean isListEmpty(List<?> list) {
    return list == null || list.size() == 0;
  }

  /**
   * Pairs SQL text with its bind arguments for execSQL. INVALID has empty text and null arguments,
   * so callers use isValid to skip a query they built no text for.
   */
  private static class SimpleSqlQuery {
    public static final SimpleSqlQuery INVALID = new SimpleSqlQuery();
    String sql;
    Object[] bindArgs;

    private SimpleSqlQuery() {
      sql = "";
      bindArgs = null;
    }

    private SimpleSqlQuery(String sql, Object[] bindArgs) {
      this.sql = sql;
      this.bindArgs = bindArgs;
    }

    public boolean isValid() {
      // Both the text and the argument array must be non-empty, so a statement with no
      // placeholders would also count as invalid.
      return sql != null && sql.length() > 0 && bindArgs != null && bindArgs.length > 0;
    }
  }
}
