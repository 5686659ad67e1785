/*
 * All link handling goes through open(), which reads a scheme from the helper's private SCHEME_SET
 * and passes "<scheme>:<peer>?do=<action>" to handleUrl on a plain activity. The test adds and
 * removes ROLF, bans SVEN, injects one message each from SVEN and ULLA, queries the chat history
 * for messages to ME, and finally unbans SVEN. The ban must be in place before the messages arrive
 * for the history check to hold.
 */
package com.vc.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.vc.SdkTestSupport;
import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.jnilib.callbacks.ChatCallback;
import com.vc.jnilib.data.ChatV2MessageJni;
import com.vc.utils.txt.FormatHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Set;

/**
 * Contact links handled by the app's logic helper: a contact added and removed again, a peer
 * banned, its chat message left out of the history while another peer's is kept, and unbanned.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactLinksTest {

    private static final String ME = "pia@127.0.0.1";
    private static final String ROLF = "rolf@127.0.0.1";
    private static final String SVEN = "sven@127.0.0.1";
    private static final String ULLA = "ulla@127.0.0.1";
    private static final Uri CHAT_HISTORY = Uri.parse("content://com.vc.videochat.chat_provider/chat_histrory");

    @Test
    public void linksRemoveAContactAndBanAndUnbanAPeer() throws Exception {
        SdkTestSupport.startLoggedIn(ME);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();

        // Each action is checked twice: handleUrl must accept the link and the contact state must
        // change.
        assertTrue(open(activity, ROLF + "?do=add_to_addressbook"));
        assertTrue(MyProfile.getContacts().isPeerInAb(ROLF));
        assertTrue(open(activity, ROLF + "?do=remove_from_addressbook"));
        assertFalse(MyProfile.getContacts().isPeerInAb(ROLF));

        assertTrue(open(activity, SVEN + "?do=ban"));
        // The ban is checked through the JNI manager's ban list, not through the contacts.
        assertTrue(App.getManagers().getAppLogic().getJniManager().IsInBanListWithLog(SVEN));

        ChatCallback chat = new ChatCallback(app);
        // Distinct ids (51, 52) keep the two as separate messages.
        chat.OnChatMessageReceived(message(51, SVEN, "from sven"));
        chat.OnChatMessageReceived(message(52, ULLA, "from ulla"));
        SdkTestSupport.idleFor(200);
        try (Cursor c = app.getContentResolver().query(CHAT_HISTORY,
                new String[]{"userid_from"}, "userid_to = ?", new String[]{ME}, null)) {
            // Only ULLA's message is stored; SVEN's is dropped while he is banned.
            assertEquals(1, c.getCount());
            assertTrue(c.moveToFirst());
            assertEquals(ULLA, c.getString(0));
        }

        assertTrue(open(activity, SVEN + "?do=unban"));
        // The unban reverses the ban check; the dropped message is not looked at again.
        assertFalse(App.getManagers().getAppLogic().getJniManager().IsInBanListWithLog(SVEN));
    }

    /** opens "<scheme>:link" with a scheme the helper handles */
    private static boolean open(Activity activity, String link) throws Exception {
        // SCHEME_SET is read from the helper's runtime class; get(null) below works only because
        // the field is static.
        Field schemes = App.getCustomizableLogicHelper().getClass().getDeclaredField("SCHEME_SET");
        schemes.setAccessible(true);
        // Any element of the set will do; the first in iteration order is taken.
        String scheme = ((Set<?>) schemes.get(null)).iterator().next().toString();
        return App.getCustomizableLogicHelper().handleUrl(activity, Uri.parse(scheme + ":" + link));
    }

    /**
     * Builds an incoming one-to-one message from the sender to ME, with the sender also as the
     * second id and the current time as timestamp.
     */
    private static ChatV2MessageJni message(long id, String from, String text) {
        return new ChatV2MessageJni(id, 0, FormatHelper.toUTF8(from), FormatHelper.toUTF8(from),
                FormatHelper.toUTF8(ME), FormatHelper.toUTF8(text), System.currentTimeMillis(), 2, null, 0);
    }
}
