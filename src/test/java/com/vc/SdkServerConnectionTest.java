/*
 * Drives the server connection through a listener that counts state changes and records each
 * status as connected host:port. It covers the first connect and then a dropped transport, after
 * which the engine's unavailable report moves on to the other host. Last comes a handshake
 * refusal, which is reported and flags the client as old.
 */
package com.vc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vc.app.App;
import com.vc.interfaces.TrueConfListener;
import com.vc.jnilib.callbacks.TransportCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The start connects round robin over the server setting; listeners get the status. */
@RunWith(RobolectricTestRunner.class)
public class SdkServerConnectionTest {

    private final List<String> statuses = new ArrayList<>();
    private int stateChanges;

    private final TrueConfListener.ServerStatusEventsCallback listener = new TrueConfListener.ServerStatusEventsCallback() {
        @Override
        public void onServerStateChanged() {
            stateChanges++;
        }

        @Override
        public void onServerStatus(boolean connected, String host, int port) {
            statuses.add(connected + " " + host + ":" + port);
        }
    };

    @Test
    public void connectsRoundRobinAndReportsTheStatus() {
        // The permission check is off, so the start goes straight to connecting; both listed hosts
        // name this machine.
        TrueConfSDK sdk = SdkTestSupport.start("127.0.0.1,localhost", false, listener);
        assertTrue(SdkTestSupport.waitFor(sdk::isConnectedToServer));
        // The extra idling gives any further status callback time to arrive, so the list check
        // shows there was exactly one.
        SdkTestSupport.idleFor(100);
        // The first connect goes to the second host of the list.
        assertEquals("[true localhost:4307]", statuses.toString());
        assertTrue(stateChanges > 0);

        // The transport drops (the engine reports the server unavailable): the next host is tried.
        App.getManagers().getAppLogic().getJniManager().DisconnectServer();
        assertFalse(sdk.isConnectedToServer());
        new TransportCallback(App.getAppContext())
                .OnServerUnavailable("localhost".getBytes(StandardCharsets.UTF_8), true);
        assertTrue(SdkTestSupport.waitFor(sdk::isConnectedToServer));
        assertEquals("[true localhost:4307, true 127.0.0.1:4307]", statuses.toString());

        // A failed handshake reaches the listeners and marks the client too old.
        new TransportCallback(App.getAppContext()).OnServerUpdate(false, "127.0.0.1".getBytes(StandardCharsets.UTF_8),
                4307, TransportCallback.ServerUpdateResults.HANDSHAKE_ERROR_OLD_CLIENT.toInt(), false, false);
        SdkTestSupport.idleFor(100);
        // Only the count of the third status is checked, not its text.
        assertEquals(3, statuses.size());
        assertTrue(App.getManagers().getAppLogic().getConnectionChangesHandler().isOldClient());
    }
}
