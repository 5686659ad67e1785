/*
 * Moves the managers storage through NORMAL, BGSLEEP and SUSPENDED and checks which implementation
 * each accessor returns. In NORMAL every accessor returns a real manager. BGSLEEP swaps the JNI,
 * notifications, logcat and codec managers for fakes but keeps the network-check instance already
 * in use. SUSPENDED replaces the network check as well. Setup sets the application context and
 * requires the native library load to report no error (null). Teardown always returns the storage
 * to SUSPENDED.
 */
package com.vc.security;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.vc.app.App;
import com.vc.data.NotificationsStorage;
import com.vc.data.enums.AppState;
import com.vc.interfaces.ICheckNetworkHelper;
import com.vc.interfaces.IManagersStorage;
import com.vc.jnilib.JniDummy;
import com.vc.jnilib.JniMethods;
import com.vc.model.NetworkStateHandler;
import com.vc.utils.log.LogcatHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManagersStorageStateTest {

    /**
     * This is the concrete storage behind App.getManagers(), kept so that updateState can be
     * called on it.
     */
    private ManagersStorage storage;

    @Before
    public void setUp() {
        App.AppContext = RuntimeEnvironment.getApplication();
        // The cast needs App.getManagers() to return a ManagersStorage; anything else throws
        // ClassCastException in setup.
        storage = (ManagersStorage) App.getManagers();
        // The start loads the native engine (here its stand-in) before it switches to NORMAL.
        assertNull(new JniMethods().loadNativeLibrary(true));
    }

    @After
    public void tearDown() {
        // A null previous state is passed so teardown works whatever state the test reached.
        // Because the managers are reached through App's static accessor, this keeps a
        // non-suspended state from carrying over to later tests.
        storage.updateState(null, AppState.SUSPENDED);
    }

    @Test
    public void realManagersRunOnlyInTheStatesThatNeedThem() {
        IManagersStorage managers = App.getManagers();
        // The first transition passes null as its previous state, because no state came before it.
        storage.updateState(null, AppState.NORMAL);
        assertTrue(managers.getAppLogic().getJniManager() instanceof JniMethods);
        assertTrue(managers.getAppLogic().getCheckNetworkHelper() instanceof NetworkStateHandler);
        assertTrue(managers.getData().getNotificationsStorage() instanceof NotificationsStorage);
        assertTrue(managers.getUtils().getLogcat() instanceof LogcatHelper);
        assertTrue(managers.getAppLogic().getCodecManager() instanceof CodecManager);

        // BGSLEEP keeps the network check that is already running and swaps the rest for fakes.
        ICheckNetworkHelper network = managers.getAppLogic().getCheckNetworkHelper();
        // The previous state is passed along with the new one, so the storage knows this is a move
        // from NORMAL.
        storage.updateState(AppState.NORMAL, AppState.BGSLEEP);
        // assertSame checks identity, not type: the very network helper that was running in NORMAL
        // must survive into BGSLEEP.
        assertSame(network, managers.getAppLogic().getCheckNetworkHelper());
        assertTrue(managers.getAppLogic().getJniManager() instanceof JniDummy);
        assertTrue(managers.getData().getNotificationsStorage() instanceof NotificationsStorageFake);
        assertTrue(managers.getUtils().getLogcat() instanceof LogcatHelperFake);
        assertTrue(managers.getAppLogic().getCodecManager() instanceof CodecManagerFake);

        // Only the network check is asserted after SUSPENDED; the other accessors were already
        // fakes in BGSLEEP.
        storage.updateState(AppState.BGSLEEP, AppState.SUSPENDED);
        assertTrue(managers.getAppLogic().getCheckNetworkHelper() instanceof CheckNetworkHelperFake);
    }
}
