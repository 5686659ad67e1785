/*
 * Creates, updates and clears status bar notifications, either by NotifyType or through topic
 * methods for chat, calls, peers and app state. Chat notifications can be blocked per peer id,
 * checked with isChatNotifyBlocked, and unblocked per peer or all at once.
 */
package com.vc.interfaces;

import com.vc.data.NotificationsStorage.NotifyType;
import com.vc.data.chat.ChatMessage;

import java.util.HashSet;
import java.util.List;

/**
 * Status bar notifications of the application.
 */
public interface INotificationsStorage extends IManagers {

    void blockChatNotify(String peerId);

    void clearAll();

    void clearAllCallHistoryNotify();

    void clearAllCameBackNotify();

    void clearChatNotify();

    void clearNotify(NotifyType type);

    void clearPeerAddedNotify();

    void clearSentMessagesNotify();

    /**
     * Title, text, ticker text and extra text arrive as four separate strings.
     */
    void createNotify(NotifyType type, String title, String text, String tickerText, String extraText);

    String getBigContentTitleForMultipleMessages(int count);

    boolean isChatNotifyBlocked(String peerId);

    void stopAppStateNotify();

    void unBlockAllChatNotify();

    void unBlockChatNotify(String peerId);

    void updateAppStateNotify();

    void updateAutologinFailedNotify();

    void updateCallHistoryNotify();

    /**
     * updateChatNotify has one form with an isAlert flag and one without.
     */
    void updateChatNotify();

    void updateChatNotify(boolean isAlert);

    void updatePeerAddedNotify(HashSet<String> peers);

    void updateSentMessagesNotify(List<ChatMessage> messages);
}
