/*
 * Tests the external-scheme login path. A scheduled login is turned into a start intent for the
 * helper service, and the service's private parsing steps must rebuild the same parameters. A
 * refused login from the engine must make the service stop itself. Reflection helpers call the
 * service's private parse methods and read its private fields in the order onStartCommand uses
 * them.
 */
package com.vc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.vc.SdkTestSupport;
import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.jnilib.callbacks.LoginCallback;
import com.vc.utils.txt.FormatHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ExternalSchemeLoginTest {

    @Test
    public void scheduledLoginIsParsedBackByTheService() throws Exception {
        App.AppContext = RuntimeEnvironment.getApplication();
        // login, password, encrypt, callTo, autoClose, loginTemp, loginForce, domain, servers, conference
        TrueConfSDK.getInstance().scheduleLoginAs("user@srv", "p@ss w%rd+ü", true, "room 7@srv",
                false, true, false, "corp.example", "127.0.0.1,srv.example", true);
        // scheduleLoginAs only starts the service, so the intent is taken from Robolectric's
        // record of started services.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ExternalSchemeHelperService.class.getName(), intent.getComponent().getClassName());

        // The service's parse steps, in the order onStartCommand runs them.
        ServiceController<ExternalSchemeHelperService> controller =
                Robolectric.buildService(ExternalSchemeHelperService.class).create();
        ExternalSchemeHelperService service = controller.get();
        call(service, "parseIntent", Intent.class, intent);
        // parseIntent stores the intent's specific part in a field, and that stored string is what
        // parseCommandString splits into the command map.
        call(service, "parseCommandString", String.class, field(service, "specificPart"));

        // The password with @, space, %, + and ü must come back unchanged, so the encoding
        // round-trips. autoClose and loginForce were false and have no keys, true flags appear as
        // "1", and the conference flag appears as conftype multi.
        Map<String, String> expected = new HashMap<>();
        expected.put("id", "room 7@srv");
        expected.put("login", "user@srv");
        expected.put("password", "p@ss w%rd+ü");
        expected.put("encrypt", "1");
        expected.put("templogin", "1");
        expected.put("d", "corp.example");
        expected.put("h", "127.0.0.1,srv.example");
        expected.put("conftype", "multi");
        assertEquals(expected, field(service, "commandsStore"));
        controller.destroy();
    }

    @Test
    public void refusedLoginEndsTheLink() {
        SdkTestSupport.startConnected();
        App.AppContext = RuntimeEnvironment.getApplication();
        // Older started services are cleared so the next one read is the intent from this
        // scheduling.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        TrueConfSDK.getInstance().scheduleLoginAs("alice", "secret", false, "peer@127.0.0.1",
                false, false, false, null, null, false);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<ExternalSchemeHelperService> controller =
                Robolectric.buildService(ExternalSchemeHelperService.class, intent).create();
        // The link's login is sent; the call waits for it.
        controller.get().onStartCommand(intent, 0, 1);
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());

        // The engine refuses the login, so the link ends and its call is not placed.
        new LoginCallback(RuntimeEnvironment.getApplication()).OnLogin(FormatHelper.toUTF8("alice"),
                LoginCallback.LoginResult.ACCESS_DENIED.toInt(), FormatHelper.toUTF8(""), FormatHelper.toUTF8(""));
        // Only after the ACCESS_DENIED login result does the service stop itself.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    private static void call(Object target, String name, Class<?> type, Object arg) throws Exception {
        // getDeclaredMethod searches only the service class itself, so the parse methods must be
        // declared there, not inherited.
        Method method = target.getClass().getDeclaredMethod(name, type);
        method.setAccessible(true);
        method.invoke(target, arg);
    }

    private static Object field(Object target, String name) throws Exception {
        // Like the method lookup, getDeclaredField sees only fields declared on the exact class.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
