/*
 * Holds one opened chat. Every field is fixed at construction except the date, which setDate moves
 * when the page is shown again.
 */
package com.vc.data.chat;

/**
 * An opened chat of the local user: a single chat is keyed by interlocutorId, a group chat
 * (isMultiRecipient) by chatId. The date is when the page was last shown.
 */
public class ChatPage {
    public final String interlocutorId;
    public final String chatId;
    public final boolean isMultiRecipient;
    public final int unreadCount;
    public final String chatTitle;
    private long mDate;

    /**
     * Shortcut for a page with no unread messages; it passes 0 as unreadCount to the full
     * constructor.
     */
    public ChatPage(String interlocutorId, String chatId, long date, boolean isMultiRecipient,
                    String chatTitle) {
        this(interlocutorId, chatId, date, isMultiRecipient, 0, chatTitle);
    }

    public ChatPage(String interlocutorId, String chatId, long date, boolean isMultiRecipient,
                    int unreadCount, String chatTitle) {
        this.interlocutorId = interlocutorId;
        this.chatId = chatId;
        this.mDate = date;
        this.isMultiRecipient = isMultiRecipient;
        this.unreadCount = unreadCount;
        this.chatTitle = chatTitle;
    }

    public long getDate() {
        return mDate;
    }

    /**
     * Changes the date in place, so every holder of this instance sees the new value.
     */
    public void setDate(long date) {
        mDate = date;
    }

    @Override
    public String toString() {
        return "ChatPage [interlocutorId=" + interlocutorId + ", chatId=" + chatId + ", isMultiRecipient="
                + isMultiRecipient + ", date=" + mDate + ", unreadCount=" + unreadCount + "]";
    }
}
