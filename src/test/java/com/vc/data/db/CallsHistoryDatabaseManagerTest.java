/*
 * Checks the call-history store through the manager, which adds calls per owner and then counts,
 * lists and clears them. The tests cover unread missed calls, marking all read, and wiping every
 * owner's history. Before each test, the open helper's shared instance is reset so the manager
 * opens a new one.
 */
package com.vc.data.db;

import static org.junit.Assert.assertEquals;

import com.vc.app.App;
import com.vc.data.enums.CallHistoryRow;
import com.vc.data.enums.CallTypes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CallsHistoryDatabaseManagerTest {

    @Before
    public void setUp() throws Exception {
        // The application context is installed before any manager is built, because each test
        // constructs its manager after this runs.
        App.AppContext = RuntimeEnvironment.getApplication();
        // The helper is a process-wide singleton; each test gets one on its own database file.
        Field instance = CallsHistoryDatabaseOpenHelper.class.getDeclaredField("INSTANCE_REF");
        instance.setAccessible(true);
        ((AtomicReference<?>) instance.get(null)).set(null);
    }

    @Test
    public void missedCallIsUnreadUntilMarkedRead() {
        CallsHistoryDatabaseManager manager = new CallsHistoryDatabaseManager();
        // Only this call passes true as its last argument, and it is the one row the unread count
        // below finds.
        manager.addCall(CallTypes.DEFAULT_MISSED_CALL, "me@host", "peer@host", "Peer", 1000L, true);
        manager.addCall(CallTypes.DEFAULT_OUTGOING_CALL, "me@host", "peer@host", "Peer", 2000L, false);

        // The owner is given as ME@host here but was stored as me@host, and both rows still count,
        // so the owner match ignores case.
        assertEquals(2, manager.getCallsHistoryCount("ME@host", null, CallHistoryRow.ANY));
        assertEquals(1, manager.getCallsHistoryCount("me@host", "peer@host", CallHistoryRow.UNREAD));
        // The peer of the missed call appears exactly once.
        assertEquals(Collections.singletonList("peer@host"), manager.getMissedPeers("me@host"));

        manager.markAllCallsAsReaded();
        assertEquals(0, manager.getCallsHistoryCount("me@host", null, CallHistoryRow.UNREAD));
    }

    @Test
    public void clearingAllUsersHistoryEmptiesItWithoutError() {
        CallsHistoryDatabaseManager manager = new CallsHistoryDatabaseManager();
        manager.addCall(CallTypes.DEFAULT_MISSED_CALL, "me@host", "peer@host", "Peer", 1000L, true);
        manager.addCall(CallTypes.DEFAULT_OUTGOING_CALL, "other@host", "peer@host", "Peer", 2000L, false);

        // Rows of two different owners were added, so both must be empty afterwards.
        manager.clearAllUsersCallHistory();
        assertEquals(0, manager.getCallsHistoryCount("me@host", null, CallHistoryRow.ANY));
        assertEquals(0, manager.getCallsHistoryCount("other@host", null, CallHistoryRow.ANY));
    }
}
