/*
 * Holds one chat history row or one chat summary as an immutable record. It is ordered by date, so
 * sorting a list puts the newest message first.
 */
package com.vc.data.chat;

/**
 * A chat message as read from the chat history: the interlocutor (the other peer, or the sender in
 * a group chat), the group chat id, the text and its date. count is 1 for a single message and 0
 * for the latest message standing for a whole chat. Messages sort newest first.
 */
public class ChatMessage implements Comparable<ChatMessage> {
    public final String interlocutor;
    public final String chatId;
    public final String message;
    public final long date;
    public final int count;
    public final boolean isMultiRecipient;

    public ChatMessage(String interlocutor, String chatId, String message, long date, int count,
                       boolean isMultiRecipient) {
        this.interlocutor = interlocutor;
        this.chatId = chatId;
        this.message = message;
        this.date = date;
        this.count = count;
        this.isMultiRecipient = isMultiRecipient;
    }

    @Override
    public int compareTo(ChatMessage another) {
        // The other message's date comes first to reverse the natural order. Long.compare avoids
        // the overflow that subtracting two long dates and casting to int could give.
        return Long.compare(another.date, date);
    }
}
