/*
 * Implements the chat-history manager with no storage behind it. Every write, open, close, mark
 * and delete call does nothing, and list queries return new empty ArrayLists. Counts and the int
 * results of the mark and buzz calls are zero, and cursor queries return null. closeEmptyChatPages
 * is the one list-returning method that gives null instead of an empty list.
 */
package com.vc.security;

import android.database.Cursor;

import com.vc.data.chat.ChatMessage;
import com.vc.data.chat.ChatPage;
import com.vc.data.enums.NotifyVisibilityType;
import com.vc.interfaces.IChatHistoryDatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class ChatHistoryDatabaseManagerFake implements IChatHistoryDatabaseManager {



	// ============= ACTIONS ALL ======================

	@Override
	public void configureManager() {

	}

	@Override
	public void startManager() {

	}

	@Override
	public void stopManager() {

	}

	// ============= ACTIONS (FOR MY USER) ======================

	@Override
	public Cursor getMsgsIds(String ownerId, String[] peerIds) {
		return null;
	}

	@Override
	public ArrayList<ChatMessage> getNotSendMessages(String ownerId) {
		return new ArrayList<>();
	}

	@Override
	public ArrayList<String> getUnreadPeers(String ownerId, boolean isSkipDialogs) {
		return new ArrayList<>();
	}

	@Override
	public ArrayList<String> getBuzzPeers(String ownerId) {
		return new ArrayList<>();
	}

	@Override
	public void addMsgToHistory(String ownerId, String peerId, String sipChatId, Long dateTime, boolean isAllParticipantsBuzzed, boolean isRead, boolean isIncoming, boolean isBuzz, String content) {

	}

	@Override
	public void multipleAddMsgTest(int count, String myId, String peerId, String sipChatId, long nofifyTime, boolean isIncoming) {

	}

	@Override
	public void markMessagesAsSend(String ownerId) {

	}

	@Override
	public ArrayList<ChatMessage> getMessages(String ownerId, List<String> peerIds, List<String> sipChatIds) {
		// The peer and chat id filters are never read, so any input, null lists included, yields
		// an empty list.
		return new ArrayList<>();
	}

	@Override
	public void deleteAllChats(String accountUserId) {

	}

	@Override
	public void deleteChat(String ownerId, ChatPage chatPage) {

	}

	@Override
	public int setChatBuzzed(String ownerId, boolean isBuzzed) {
		// Always 0, whatever the owner or flag.
		return 0;
	}

	@Override
	public int markChatAsRead(String ownerId, ChatPage chatPage) {
		// Always 0, whatever chat page is passed.
		return 0;
	}

	@Override
	public ArrayList<ChatMessage> getGroupNotifyMessages(String ownerId, NotifyVisibilityType visibilityType) {
		return new ArrayList<>();
	}

	@Override
	public ArrayList<ChatMessage> getNotifyMessages(String ownerId, NotifyVisibilityType visibilityType) {
		return new ArrayList<>();
	}

	// ============= ACTIONS (FOR MY USER'S-PEERS) ======================

	@Override
	public void openChat(String ownerId, String url, String title, String authorName) {

	}

	@Override
	public void openChat(String myId, String dialogId) {

	}

	@Override
	public void closeChat(String ownerId, ChatPage chatPage) {

	}

	@Override
	public void closeAllChats(String accountUserId) {

	}

	@Override
	public List<ChatPage> closeEmptyChatPages(String accountUserId, List<ChatPage> chatPages) {
		// Returns null, not the given chatPages or an empty list, so a caller that uses the result
		// must check for null.
		return null;
	}

	@Override
	public ArrayList<ChatPage> getOpenedChats(String myId, int maxNumToReturn, boolean skipAddData) {
		// maxNumToReturn and skipAddData are ignored, and the result is always empty.
		return new ArrayList<>();
	}

	@Override
	public void saveOpenedChats(String ownerId, List<ChatPage> openedChats) {

	}

	@Override
	public int getUnreadPeerMsgsCount(String ownerId, String peerId) {
		return 0;
	}

	@Override
	public Cursor getChatHistoryRow(String[] projection, long rawId) {
		return null;
	}

	@Override
	public Cursor getChatHistoryRow(String[] columns, String selection, String[] selectArgs, int limit, boolean active) {
		// The selection and its arguments are never read, and no query runs.
		return null;
	}

	@Override
	public Cursor getChatHistoryRow(String[] projection, String ownerId, String[] peerId, int limit) {
		return null;
	}

	@Override
	public int getMsgsCount(String myId, String[] peerId) {
		return 0;
	}

}
