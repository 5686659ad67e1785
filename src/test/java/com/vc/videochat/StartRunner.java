/*
 * Builds and resumes the launcher activity under Robolectric and prints each server status the SDK
 * reports. It then keeps the main looper running for a set time and prints the application state
 * and the SDK's started, connected and logged-in flags.
 */
package com.vc.videochat;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vc.SdkTestSupport;
import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.interfaces.TrueConfListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the program in its host (README, "Start"): builds and resumes the launcher activity under
 * Robolectric, lets the SDK work for a few seconds and prints what it reports.
 * Not a test: surefire runs it only when named, -Dtest=StartRunner.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRunner {

    @Test
    public void run() throws InterruptedException {
        // Robolectric's ShadowLog sends android.util.Log output to standard out, so the SDK's log
        // lines show in the console.
        ShadowLog.stream = System.out;
        // Host only: Robolectric's default network has no type name (a device's has), so wifi is set.
        SdkTestSupport.setUpHost();
        // Only server status is printed. onServerStateChanged is left empty.
        TrueConfSDK.getInstance().addTrueconfListener(new TrueConfListener.ServerStatusEventsCallback() {
            @Override
            public void onServerStateChanged() {
            }

            @Override
            public void onServerStatus(boolean connected, String host, int port) {
                System.out.println("SDK server status: connected " + connected + ", " + host + ":" + port);
            }
        });
        // setup() takes the activity through create, start, post-create and resume, and makes it
        // visible.
        Robolectric.buildActivity(StartActivity.class).setup();
        // The run time comes from the system property start.seconds, defaulting to 5. For example,
        // -Dstart.seconds=10 runs for 10 000 ms.
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 5) * 1000;
        while (System.currentTimeMillis() < end) {
            // The main looper does not run by itself under Robolectric, so it is idled every 100
            // ms. Work posted to the main thread then runs while the SDK's own threads proceed.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        TrueConfSDK sdk = TrueConfSDK.getInstance();
        System.out.println("SDK state: " + App.getAppState().get()
                + ", started: " + sdk.isClientStarted()
                + ", connected to server: " + sdk.isConnectedToServer()
                + ", logged in: " + sdk.isLoggedIn());
    }
}
