/*
 * Starts a logged-in session whose listener is a recording peer, then adds a contact, sends a chat
 * message and places a call to the same address, and waits until the peer has seen every kind of
 * callback. The peer's set is written by whichever thread delivers a callback and read by the test
 * thread, so it is a concurrent set.
 */
package norsania;

import static org.junit.Assert.assertTrue;

import com.vc.SdkTestSupport;
import com.vc.TrueConfSDK;
import com.vc.data.enums.tUserPresStatus;
import com.vc.gui.logic.actions.ContactActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * The app's listener peer, added through the facade, is in each of the facade's five
 * listener lists: a session's events of each kind reach it. The peer forwards to managed code
 * through n_* methods, which cannot run here, so a subclass records what reaches the peer.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkImplListenerTest {

    /**
     * Each override replaces the forwarding to managed code, so no n_* method runs. Related
     * callbacks share one label: for example, onLogin and onLogout both add "login", so the set
     * never holds more than five labels.
     */
    static class Probe extends TrueConfAndroidSDKImpl {
        final Set<String> events = new ConcurrentSkipListSet<>();

        @Override public void onLogin(boolean p0, String p1) { events.add("login"); }
        @Override public void onLogout() { events.add("login"); }
        @Override public void onChatMessageReceived(String p0, String p1, String p2, String p3) { events.add("chat"); }
        @Override public void onAccept(String p0, String p1) { events.add("conference"); }
        @Override public void onConferenceEnd() { events.add("conference"); }
        @Override public void onConferenceStart() { events.add("conference"); }
        @Override public void onInvite(String p0, String p1) { events.add("conference"); }
        @Override public void onRecordRequest(String p0, String p1) { events.add("conference"); }
        @Override public void onReject(String p0, String p1) { events.add("conference"); }
        @Override public void onRejectTimeout(String p0, String p1) { events.add("conference"); }
        @Override public void onUserStatusUpdate(String p0, tUserPresStatus p1) { events.add("user status"); }
        @Override public void onServerStateChanged() { events.add("server"); }
        @Override public void onServerStatus(boolean p0, String p1, int p2) { events.add("server"); }
    }

    @Test
    public void aSessionReachesThePeerThroughEachList() {
        Probe peer = new Probe();
        TrueConfSDK sdk = SdkTestSupport.startLoggedIn("alice", peer);

        ContactActions.addToAb(Robolectric.buildActivity(android.app.Activity.class).setup().get(), "bob@127.0.0.1");
        sdk.sendChatMessage("bob@127.0.0.1", "hello");
        sdk.callTo("bob@127.0.0.1");
        // Because the set drops repeats, a size of 5 means each of the five labels has arrived at
        // least once, however many callbacks came.
        SdkTestSupport.waitFor(() -> peer.events.size() == 5);

        assertTrue(peer.events.toString(), peer.events.containsAll(Set.of("server", "login", "user status", "chat", "conference")));
    }
}
