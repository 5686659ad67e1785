/*
 * Starts the SDK through the launcher and checks that it connects, reaches NORMAL, reports
 * started, and uses the real JNI manager and connection-state handler. It then calls stop and
 * waits for SUSPENDED, after which the SDK must report that it is no longer started.
 */
package com.vc.videochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vc.SdkTestSupport;
import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.enums.AppState;
import com.vc.jnilib.JniMethods;
import com.vc.model.ServerConnectionStateHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher starts the SDK into NORMAL with the real managers; stop() suspends it. */
@RunWith(RobolectricTestRunner.class)
public class StartStopTest {

    @Test
    public void launcherStartsTheSdkAndStopSuspendsIt() {
        TrueConfSDK sdk = SdkTestSupport.startThroughLauncher("127.0.0.1");
        // The connection completes asynchronously, so waitFor polls until it holds or its timeout
        // ends, and its boolean is asserted.
        assertTrue(SdkTestSupport.waitFor(sdk::isConnectedToServer));
        assertEquals(AppState.NORMAL, App.getAppState().get());
        assertTrue(sdk.isClientStarted());
        assertTrue(App.getManagers().getAppLogic().getJniManager() instanceof JniMethods);
        assertTrue(App.getManagers().getAppLogic().getConnectionChangesHandler()
                instanceof ServerConnectionStateHandler);

        // stop() does not suspend at once. The state is polled for SUSPENDED before the started
        // flag is checked.
        sdk.stop();
        assertTrue(SdkTestSupport.waitFor(() -> App.getAppState().get() == AppState.SUSPENDED));
        assertFalse(sdk.isClientStarted());
    }
}
