/*
 * Starts the SDK connected, waits until the run-time receiver has registered with a non-empty
 * filter, and clears the services the start itself queued. It then sends three system broadcasts
 * in turn. A battery change must update the battery state the managers report. A screen-off
 * broadcast must post one ScreenEvent on the bus. A boot-completed broadcast must start the
 * notification service with the background-start action.
 */
package com.vc.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import com.vc.SdkTestSupport;
import com.vc.app.App;
import com.vc.intent.CustomIntent;
import com.vc.intent.ScreenEvent;
import com.vc.service.AppNotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * With the SDK running, the boot, screen-off and run-time receivers react to the
 * broadcasts the system sends.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    /**
     * Records every ScreenEvent the bus delivers while this listener is registered.
     */
    public static class ScreenListener {
        final List<ScreenEvent> events = new ArrayList<>();

        public void onEvent(ScreenEvent event) {
            events.add(event);
        }
    }

    @Test
    public void receiversReactToTheirBroadcasts() {
        SdkTestSupport.startConnected();
        Application app = RuntimeEnvironment.getApplication();
        // the start registers the run-time receiver on its own thread, after connecting
        SdkTestSupport.waitFor(() -> shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof RunTimeReceiver && w.intentFilter.countActions() > 0), 8000);
        // Draining the queue of started-service intents here means that getNextStartedService
        // after the boot broadcast returns the intent that broadcast caused. Without the drain it
        // could return one queued by the start. The waitFor before it requires at least one action
        // in the filter, not just a registration.
        while (shadowOf(app).getNextStartedService() != null) {
            // drop what the start itself started
        }

        // run-time receiver, registered by the start: battery level 45 of 50
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50));
        // The short idle lets the broadcast be delivered before the state is read.
        SdkTestSupport.idleFor(50);
        // A level of 45 on a scale of 50 is 45 * 100 / 50 = 90 percent.
        assertEquals(90, App.getManagers().getHardware().getBattery().getState().batteryPercentage());

        // screen-off receiver of the manifest
        ScreenListener screen = new ScreenListener();
        // The listener is registered only around the screen-off broadcast, so it counts events
        // from that broadcast alone.
        EventBus.getDefault().register(screen);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        SdkTestSupport.idleFor(50);
        EventBus.getDefault().unregister(screen);
        // Exactly one event is expected for one broadcast. A receiver that posted twice would fail
        // here.
        assertEquals(1, screen.events.size());

        // boot receiver: autorun is on by default, so the notification service starts
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling lets the boot receiver run before the queue of started services is read.
        SdkTestSupport.idleFor(50);
        // This is the first service started since the drain above.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AppNotificationService.class.getName(), started.getComponent().getClassName());
        assertEquals(CustomIntent.ACTION_START_SERVICE_BACKGROUND, started.getAction());
    }
}
