/*
 * Stores chat messages and open chat pages, and nearly every method takes an ownerId, so data is
 * grouped per owner. Messages are added with sender, recipient, read, sent and multi-recipient
 * flags and an optional chat id. Pages are opened, closed and saved, and rows are read through
 * counts, lists and Cursor queries with an SQL-style selection.
 */
package com.vc.interfaces;

import android.database.Cursor;

import com.vc.data.chat.ChatMessage;
import com.vc.data.chat.ChatPage;
import com.vc.data.enums.NotifyVisibilityType;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat history database: messages and open chat pages.
 */
public interface IChatHistoryDatabaseManager extends IManagers {

    Cursor getMsgsIds(String selection, String[] selectionArgs);

    ArrayList<ChatMessage> getNotSendMessages(String ownerId);

    ArrayList<String> getUnreadPeers(String ownerId, boolean calcPerMessage);

    ArrayList<String> getBuzzPeers(String ownerId);

    /**
     * time is a boxed Long, so a null can be passed here, unlike the primitive long that
     * multipleAddMsgTest takes.
     */
    void addMsgToHistory(String senderId, String recipientId, String text, Long time, boolean incoming, boolean alreadyRead, boolean sent, boolean multiRecipient, String chatId);

    void multipleAddMsgTest(int count, String msgSender, String msgReceiver, String message, long time, boolean isNotified);

    void markMessagesAsSend(String ownerId);

    ArrayList<ChatMessage> getMessages(String ownerId, List<String> newChats, List<String> newMultiChats);

    void deleteAllChats(String ownerId);

    void deleteChat(String ownerId, ChatPage page);

    /**
     * setChatBuzzed and markChatAsRead return an int rather than nothing.
     */
    int setChatBuzzed(String ownerId, boolean buzz);

    int markChatAsRead(String ownerId, ChatPage page);

    ArrayList<ChatMessage> getGroupNotifyMessages(String chatId, NotifyVisibilityType notifyType);

    ArrayList<ChatMessage> getNotifyMessages(String ownerId, NotifyVisibilityType notifyType);

    /**
     * Two forms: one with a chat id and title, the other with only the interlocutor.
     */
    void openChat(String ownerId, String interlocutorId, String chatId, String chatTitle);

    void openChat(String ownerId, String interlocutorId);

    void closeChat(String ownerId, ChatPage page);

    void closeAllChats(String ownerId);

    /**
     * Takes the currently opened pages and returns a List of ChatPage.
     */
    List<ChatPage> closeEmptyChatPages(String ownerId, List<ChatPage> openedChats);

    ArrayList<ChatPage> getOpenedChats(String ownerId, int limit, boolean isMultiRecipient);

    void saveOpenedChats(String ownerId, List<ChatPage> openedChats);

    int getUnreadPeerMsgsCount(String ownerId, String uin);

    Cursor getChatHistoryRow(String[] columns, long rowId);

    /**
     * Three getChatHistoryRow forms: one by row id, one by selection with an offset, and this one,
     * which adds an isDesc flag.
     */
    Cursor getChatHistoryRow(String[] columns, String selection, String[] args, int offset, boolean isDesc);

    Cursor getChatHistoryRow(String[] columns, String selection, String[] args, int offset);

    int getMsgsCount(String selection, String[] selectionArgs);
}
