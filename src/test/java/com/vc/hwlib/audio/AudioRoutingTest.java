/*
 * Fills the shadow AudioManager with an earpiece, a speaker and a microphone before the SDK
 * starts, joins a conference and drives the engine callbacks that create audio and a receiver.
 * Each later step changes the system devices or calls switchAudioOut and then waits, through
 * outputBecomes, until AudioHelper's current output reports the expected type. device() builds
 * AudioDeviceInfo objects whose hidden fields are filled by reflection so they look like real
 * hardware.
 */
package com.vc.hwlib.audio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioPort;

import com.vc.SdkTestSupport;
import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.enums.AudioOutDevice;
import com.vc.jnilib.callbacks.ConferenceCallback;
import com.vc.utils.txt.FormatHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;
import java.util.Collections;

/**
 * Audio routing during a conference: the output starts on the speaker, moves to a wired
 * headset plugged in during the call, the GUI's switch (switchAudioOut(-1)) moves it on, and
 * unplugging the headset brings the speaker back.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioRoutingTest {

    @Test
    public void outputFollowsHeadsetAndSwitchDuringConference() {
        Application app = RuntimeEnvironment.getApplication();
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Registered before the SDK starts, so these devices are present from the start of the
        // session.
        shadowOf(am).setOutputDevices(Arrays.asList(device(AudioDeviceInfo.TYPE_BUILTIN_EARPIECE, true, 1),
                device(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, true, 2)));
        shadowOf(am).setInputDevices(Collections.singletonList(device(AudioDeviceInfo.TYPE_BUILTIN_MIC, false, 3)));
        TrueConfSDK sdk = SdkTestSupport.startLoggedIn("me@127.0.0.1");
        assertTrue(sdk.joinConf("room1"));
        // the engine's media start and a participant's stream, which the stand-in does not send
        ConferenceCallback engine = new ConferenceCallback(app);
        engine.OnMediaHandshakeReady();
        // Called with both values of the flag, so routing is checked with each audio path this
        // callback creates.
        engine.OnRequestCreateAudio(true, 16000);
        engine.OnRequestCreateAudio(false, 16000);
        engine.OnHardwareReceiverRequest(FormatHelper.toUTF8("peer@127.0.0.1"));
        // With earpiece and speaker both present, the first output chosen is the speaker.
        assertTrue(outputBecomes(AudioOutDevice.SPEAKERPHONE));

        AudioDeviceInfo headset = device(AudioDeviceInfo.TYPE_WIRED_HEADSET, true, 4);
        // The true argument makes the shadow notify registered device callbacks, which is how the
        // plug-in becomes visible to the app.
        shadowOf(am).addOutputDevice(headset, true);
        assertTrue(outputBecomes(AudioOutDevice.WIRED_HEADSET));

        App.getManagers().getHardware().getAudio().switchAudioOut(-1);
        // From the headset, one switch lands on the speaker and a second one returns to the
        // headset.
        assertTrue(outputBecomes(AudioOutDevice.SPEAKERPHONE));

        App.getManagers().getHardware().getAudio().switchAudioOut(-1);
        assertTrue(outputBecomes(AudioOutDevice.WIRED_HEADSET));
        // Removal also notifies callbacks; with the headset gone the output falls back to the
        // speaker.
        shadowOf(am).removeOutputDevice(headset, true);
        assertTrue(outputBecomes(AudioOutDevice.SPEAKERPHONE));
    }

    /**
     * Returns whether the helper's output device reaches the given type within waitFor's limit;
     * the null check covers the time before any output is chosen.
     */
    private static boolean outputBecomes(AudioOutDevice type) {
        AudioHelper audio = (AudioHelper) App.getManagers().getHardware().getAudio();
        return SdkTestSupport.waitFor(() -> audio.getCurrentDevice(AudioSettings.DIRECTION_OUT) != null
                && audio.getCurrentDevice(AudioSettings.DIRECTION_OUT).getTypeOut() == type);
    }

    /** A system device as a phone has it: Robolectric's builder leaves role, id and input type unset. */
    private static AudioDeviceInfo device(int type, boolean sink, int id) {
        // The builder sets only the type; role, input type and id are then written through the
        // hidden port and its handle.
        AudioDeviceInfo info = AudioDeviceInfoBuilder.newBuilder().setType(type).build();
        Object port = ReflectionHelpers.getField(info, "mPort");
        ReflectionHelpers.setField(port, "mRole", sink ? AudioPort.ROLE_SINK : AudioPort.ROLE_SOURCE);
        if (!sink) {
            // For an input device the port's type must be the internal input code, which
            // AudioDeviceInfo derives through this hidden static conversion; sinks keep the
            // builder's value.
            int internal = ReflectionHelpers.callStaticMethod(AudioDeviceInfo.class,
                    "convertDeviceTypeToInternalInputDevice", ClassParameter.from(int.class, type));
            ReflectionHelpers.setField(port, "mType", internal);
        }
        // Each device gets its own id, 1 to 4 in this test.
        ReflectionHelpers.setField(ReflectionHelpers.getField(port, "mHandle"), "mId", id);
        return info;
    }
}
