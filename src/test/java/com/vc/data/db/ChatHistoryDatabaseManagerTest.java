/*
 * Checks chat history on a fresh database for each test. Messages in a group chat show up as one
 * opened page, carrying its unread count and the title given to openChat. A peer's unread messages
 * are counted until markChatAsRead.
 */
package com.vc.data.db;

import static org.junit.Assert.assertEquals;

import com.vc.app.App;
import com.vc.data.chat.ChatPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ChatHistoryDatabaseManagerTest {

    @Before
    public void setUp() throws Exception {
        App.AppContext = RuntimeEnvironment.getApplication();
        // The helper is a process-wide singleton; each test gets one on its own database file.
        Field instance = ChatHistoryDatabaseOpenHelper.class.getDeclaredField("INSTANCE_REF");
        instance.setAccessible(true);
        ((AtomicReference<?>) instance.get(null)).set(null);
    }

    @Test
    public void unreadGroupChatIsListedWithItsPageTitle() {
        ChatHistoryDatabaseManager manager = new ChatHistoryDatabaseManager();
        // Both messages carry the chat id chat1, so they fall under one page and give it an unread
        // count of 2.
        manager.addMsgToHistory("peer@host", "me@host", "hello", 1000L, true, false, true, true, "chat1");
        manager.addMsgToHistory("peer@host", "me@host", "again", 2000L, true, false, true, true, "chat1");
        manager.openChat("me@host", "", "chat1", "Team");

        // A limit of 10 leaves room for more pages than exist, so the single result shows the two
        // messages were not split.
        List<ChatPage> pages = manager.getOpenedChats("me@host", 10, true);

        assertEquals(1, pages.size());
        assertEquals("chat1", pages.get(0).chatId);
        assertEquals(2, pages.get(0).unreadCount);
        assertEquals("Team", pages.get(0).chatTitle);
    }

    @Test
    public void unreadPeerMessagesAreCountedUntilTheChatIsRead() {
        ChatHistoryDatabaseManager manager = new ChatHistoryDatabaseManager();
        manager.addMsgToHistory("peer@host", "me@host", "hi", 1000L, true, false, true, false, null);

        // The peer id given in upper case still finds the message, so ids are compared without
        // regard to case.
        assertEquals(1, manager.getUnreadPeerMsgsCount("me@host", "PEER@host"));

        // The page is built from the peer id; its other values are empty, zero or false.
        manager.markChatAsRead("me@host", new ChatPage("peer@host", "", 0L, false, ""));
        assertEquals(0, manager.getUnreadPeerMsgsCount("me@host", "peer@host"));
    }
}
