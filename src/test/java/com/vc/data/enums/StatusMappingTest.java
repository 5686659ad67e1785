/*
 * Checks the enum code mappings. Every peer status survives a round trip through its int code and
 * has a user status of the same name, and unknown codes fall back. A conference creation result
 * code yields its text resource, and link and profile field strings are parsed.
 */
package com.vc.data.enums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class StatusMappingTest {

    @Test
    public void presenceCodesMapBothWays() {
        for (PeerStatus status : PeerStatus.values()) {
            assertEquals(status, PeerStatus.getType(status.toInt()));
            // Matching by name ties the two enums together: a peer status added without a user
            // status of the same name fails here.
            assertEquals(status.name(), UserStatus.getType(status.toInt()).name());
        }
        assertEquals(PeerStatus.LOGOFF, PeerStatus.getType(0));
        // 1000 is used as a code that no status has.
        assertEquals(UserStatus.UNDEFINED, UserStatus.getType(1000));
    }

    @Test
    public void conferenceCreatedResultGivesItsText() {
        Context context = RuntimeEnvironment.getApplication();
        // 0x1000 (ERR_RET) + 0x80 (VSTRCL_CONF) + 3 is the access-denied result.
        JniConferenceCreatedResult.Values result = JniConferenceCreatedResult.Values.getType(0x1000 + 0x80 + 3);
        assertEquals(JniConferenceCreatedResult.Values.VSTRCL_CONF_ACCDEN, result);
        assertEquals("Access to the conference is denied", context.getString(result.getDescriptionResId()));
        // A code that has no description gives resource id 0.
        assertEquals(0, JniConferenceCreatedResult.Values.getType(1).getDescriptionResId());
    }

    @Test
    public void linkActionsAndProfileFieldsAreParsed() {
        Pair<WebActions, String> chat = WebActions.getWebActionCommand("//user@host?do=chat", true);
        assertEquals(WebActions.CHAT, chat.first);
        assertEquals("user@host", chat.second);
        // With no do= part, the link defaults to a call.
        assertEquals(WebActions.CALL, WebActions.getWebActionCommand("user@host", true).first);
        assertEquals(WebActions.UNKNOWN, WebActions.getWebActionCommand("user@host?do=dance", true).first);

        assertEquals(Collections.singleton(ProfileField.PASSWORD_PLAIN),
                ProfileField.parseFieldsSet("display_name, password_plain"));
        assertTrue(ProfileField.parseFieldsSet("").isEmpty());
    }
}
