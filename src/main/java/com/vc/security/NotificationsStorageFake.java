/*
 * A null-object INotificationsStorage: every create, update and clear call returns without effect.
 * No block state is kept, so blockChatNotify followed by isChatNotifyBlocked still gives false.
 */
package com.vc.security;

import com.vc.data.NotificationsStorage;
import com.vc.data.chat.ChatMessage;
import com.vc.interfaces.INotificationsStorage;

import java.util.HashSet;
import java.util.List;

/**
 * Notifications storage used while the app is not in NORMAL state: nothing is shown or cleared,
 * and no chat is blocked.
 */
public class NotificationsStorageFake implements INotificationsStorage {

    @Override
    public void configureManager() {

    }

    @Override
    public void startManager() {

    }

    @Override
    public void stopManager() {

    }

    @Override
    public void blockChatNotify(String peerId) {

    }

    @Override
    public void clearAll() {

    }

    @Override
    public void clearAllCallHistoryNotify() {

    }

    @Override
    public void clearAllCameBackNotify() {

    }

    @Override
    public void clearChatNotify() {

    }

    @Override
    public void clearNotify(NotificationsStorage.NotifyType type) {

    }

    @Override
    public void clearPeerAddedNotify() {

    }

    @Override
    public void clearSentMessagesNotify() {

    }

    /**
     * All arguments are ignored, including null ones.
     */
    @Override
    public void createNotify(NotificationsStorage.NotifyType type, String title, String text, String tickerText, String extraText) {

    }

    @Override
    public String getBigContentTitleForMultipleMessages(int count) {
        // Returns an empty title for any count, including zero or a negative number.
        return "";
    }

    @Override
    public boolean isChatNotifyBlocked(String peerId) {
        // Always returns false, because block requests are discarded.
        return false;
    }

    @Override
    public void stopAppStateNotify() {

    }

    @Override
    public void unBlockAllChatNotify() {

    }

    @Override
    public void unBlockChatNotify(String peerId) {

    }

    @Override
    public void updateAppStateNotify() {

    }

    @Override
    public void updateAutologinFailedNotify() {

    }

    @Override
    public void updateCallHistoryNotify() {

    }

    @Override
    public void updateChatNotify() {

    }

    @Override
    public void updateChatNotify(boolean isAlert) {

    }

    /**
     * The set is neither read nor stored.
     */
    @Override
    public void updatePeerAddedNotify(HashSet<String> peers) {

    }

    /**
     * The message list is ignored, and nothing is recorded.
     */
    @Override
    public void updateSentMessagesNotify(List<ChatMessage> messages) {

    }
}
