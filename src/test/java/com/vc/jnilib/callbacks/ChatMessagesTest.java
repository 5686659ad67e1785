/*
 * Logs in with a chat listener that formats each event as "from>to: text", sends one message to
 * the peer, tries a group message outside and then inside a conference, and injects an incoming
 * message through ChatCallback. After idling it compares the heard list, queries the chat history
 * provider for rows from the peer, creates the unsent-messages database file, then hangs up and
 * logs out and checks that the file is gone.
 */
package com.vc.jnilib.callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.vc.SdkTestSupport;
import com.vc.TrueConfSDK;
import com.vc.interfaces.TrueConfListener;
import com.vc.jnilib.data.ChatV2MessageJni;
import com.vc.utils.txt.FormatHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Chat: messages sent through the facade to a peer and to the conference group, a message
 * handed in by the engine reaching the listeners and the chat history (read through
 * ChatHistoryProvider), and the engine's unsent-messages database dropped on logout.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMessagesTest {

    private static final String ME = "me@127.0.0.1";
    private static final String PEER = "peer@127.0.0.1";
    private static final Uri CHAT_HISTORY = Uri.parse("content://com.vc.videochat.chat_provider/chat_histrory");

    @Test
    public void messagesGoToPeerAndGroupAndReceivedOnesReachListenersAndHistory() {
        List<String> heard = new ArrayList<>();
        // The cast picks ChatEventsCallback as the lambda's interface, so startLoggedIn receives
        // it as a chat listener.
        TrueConfSDK sdk = SdkTestSupport.startLoggedIn(ME,
                (TrueConfListener.ChatEventsCallback) (from, name, text, to) -> heard.add(from + ">" + to + ": " + text));
        Application app = RuntimeEnvironment.getApplication();

        assertTrue(sdk.sendChatMessage(PEER, "hi peer"));
        // A group message needs a multistream conference.
        assertFalse(sdk.sendChatMessage("", "hi nobody"));
        assertTrue(sdk.joinConf("room1"));
        // Inside the conference an empty recipient means the group; the heard list shows it
        // addressed to room1.
        assertTrue(sdk.sendChatMessage("", "hi room"));

        // A message from the peer, as the engine hands it in (incoming, one-to-one).
        new ChatCallback(app).OnChatMessageReceived(new ChatV2MessageJni(41, 0, utf8(PEER), utf8(PEER),
                utf8(ME), utf8("hello me"), System.currentTimeMillis(), 2, null, 0));
        // Idles so work posted by the callback has run before the listener list and the history
        // are read.
        SdkTestSupport.idleFor(200);

        // The engine stand-in echoes what was sent; the peer's message comes last.
        assertEquals(Arrays.asList(ME + ">" + PEER + ": hi peer", ME + ">room1: hi room",
                PEER + ">" + ME + ": hello me"), heard);
        // Selects rows sent by the peer: exactly one, addressed to ME, with outgoing 0 for a
        // received message.
        try (Cursor c = app.getContentResolver().query(CHAT_HISTORY,
                new String[]{"userid_to", "message", "outgoing"}, "userid_from = ?", new String[]{PEER}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(ME, c.getString(0));
            assertEquals("hello me", c.getString(1));
            assertEquals(0, c.getInt(2));
            assertFalse(c.moveToNext());
        }

        // Messages still waiting to be sent are the engine's; its database goes with the session.
        app.openOrCreateDatabase("unsent_chat_messages.db", 0, null).close();
        sdk.hangup();
        assertTrue(sdk.logout());
        // logout returning true does not yet mean the session is over, so the test waits for
        // isLoggedIn to turn false before checking the file.
        assertTrue(SdkTestSupport.waitFor(() -> !sdk.isLoggedIn()));
        assertFalse(app.getDatabasePath("unsent_chat_messages.db").exists());
    }

    /**
     * Encodes a string as UTF-8 bytes, the form ChatV2MessageJni takes for ids and text.
     */
    private static byte[] utf8(String s) {
        return FormatHelper.toUTF8(s);
    }
}
