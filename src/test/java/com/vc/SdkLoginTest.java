/*
 * Starts the SDK connected to the test servers with a login listener, then makes a series of
 * checks. A login with an empty password is refused, and a real login reports the user id with the
 * server host appended. A second login is refused while logged in, and logout is reported and
 * clears the id.
 */
package com.vc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vc.interfaces.TrueConfListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** loginAs / logout through the facade, events to a registered listener. */
@RunWith(RobolectricTestRunner.class)
public class SdkLoginTest {

    private final List<String> events = new ArrayList<>();

    private final TrueConfListener.LoginEventsCallback listener = new TrueConfListener.LoginEventsCallback() {
        @Override
        public void onLogin(boolean isLogged, String userId) {
            events.add("login " + isLogged + " " + userId);
        }

        @Override
        public void onLogout() {
            events.add("logout");
        }
    };

    @Test
    public void loginAndLogoutReachTheListener() {
        // startConnected adds the listener before starting and waits until a server connection
        // exists, which login needs.
        TrueConfSDK sdk = SdkTestSupport.startConnected(listener);
        // An empty password never reaches the engine.
        assertFalse(sdk.loginAs("alice", "", false, false));
        assertFalse(sdk.isLoggedIn());

        assertTrue(sdk.loginAs("alice", "secret", false, false));
        // The login event arrives through the main looper, so the test idles until the list has an
        // entry.
        SdkTestSupport.waitFor(() -> !events.isEmpty());
        assertEquals("[login true alice@localhost]", events.toString());
        assertTrue(sdk.isLoggedIn());
        assertEquals("alice@localhost", sdk.getMyId());
        assertEquals("alice", sdk.getMyName());

        // Logged in is a state login is not possible in.
        assertFalse(sdk.loginAs("bob", "secret", false, false));

        assertTrue(sdk.logout());
        // Logout gives no state to wait on, so the looper runs for a fixed 200 ms before the
        // events are checked.
        SdkTestSupport.idleFor(200);
        assertEquals("[login true alice@localhost, logout]", events.toString());
        assertFalse(sdk.isLoggedIn());
        assertEquals("", sdk.getMyId());
    }
}
