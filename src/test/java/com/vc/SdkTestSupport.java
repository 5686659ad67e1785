/*
 * Test helpers built on one another. setUpHost prepares the Robolectric environment, and start or
 * startThroughLauncher brings the SDK up on it. startConnected and startLoggedIn add waits for the
 * connection and the login. waitFor drives the main looper, so that work the SDK posts there runs
 * on the test thread. Listeners go through start because they are added before sdk.start, so they
 * are registered before any events come. Every starter returns TrueConfSDK.getInstance().
 */
package com.vc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.vc.videochat.StartActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

/**
 * Host set-up shared by the tests that run the SDK from its start under Robolectric:
 * a wifi network (Robolectric's default one has no type name), a media player provider for the
 * ringtones, the start through the launcher or the facade, and waiting while the main looper runs.
 */
public final class SdkTestSupport {

    /**
     * Two entries that both name this machine, so the round robin has a second host to move to.
     */
    public static final String SERVERS = "127.0.0.1,localhost";

    private SdkTestSupport() {
    }

    /** Wifi as the active network and a media player that prepares any source. */
    public static Application setUpHost() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removes Robolectric's default networks before wifi is added, so that wifi is the only
        // network.
        shadowOf(cm).clearAllNetworks();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(1), wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // Every data source reports a 1000 ms duration and a 0 preparation delay, so ringtone
        // playback can prepare and start.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        return app;
    }

    /** Starts the program as it starts: the launcher with {@code servers} in its setting. */
    public static TrueConfSDK startThroughLauncher(String servers) {
        Application app = setUpHost();
        // commit rather than apply, so the value is written before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(StartActivity.SERVER_LIST, servers).commit();
        // setup runs create, start and resume, so the activity's onCreate starts the SDK.
        Robolectric.buildActivity(StartActivity.class).setup();
        return TrueConfSDK.getInstance();
    }

    /** Starts the SDK through the facade as the app does, listeners added first. */
    public static TrueConfSDK start(String servers, boolean checkPermission, Object... listeners) {
        Application app = setUpHost();
        TrueConfSDK sdk = TrueConfSDK.getInstance();
        for (Object listener : listeners) {
            sdk.addTrueconfListener(listener);
        }
        sdk.start(app, servers, checkPermission);
        return sdk;
    }

    /** Starts (no permission check) and waits until the SDK is connected to a server. */
    public static TrueConfSDK startConnected(Object... listeners) {
        TrueConfSDK sdk = start(SERVERS, false, listeners);
        // Throwing AssertionError makes a missing connection fail the test here, not at some later
        // and less clear step.
        if (!waitFor(sdk::isConnectedToServer)) {
            throw new AssertionError("the SDK did not connect to a server");
        }
        return sdk;
    }

    /** Starts, connects and logs in as {@code login}; waits until logged in. */
    public static TrueConfSDK startLoggedIn(String login, Object... listeners) {
        TrueConfSDK sdk = startConnected(listeners);
        // The result of loginAs is not checked; only the logged-in state that follows is waited
        // on.
        sdk.loginAs(login, "secret", false, false);
        if (!waitFor(sdk::isLoggedIn)) {
            throw new AssertionError("the SDK did not log in as " + login);
        }
        return sdk;
    }

    /** Idles the main looper until {@code condition} holds, up to 5 s; returns whether it held. */
    public static boolean waitFor(BooleanSupplier condition) {
        return waitFor(condition, 5000);
    }

    /**
     * The timing uses the wall clock. Each round idles the main looper, checks the condition and
     * then sleeps 20 ms, so the condition is checked at least once even with a zero timeout.
     */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and reports the condition as not met.
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Lets the SDK run for {@code ms} while the main looper is idled. */
    public static void idleFor(long ms) {
        // A condition that never holds makes waitFor run the looper for the whole period; its
        // false result is ignored.
        waitFor(() -> false, ms);
    }
}
