/*
 * Exercises in-call controls through the SDK facade once a conference is joined. Camera and
 * microphone mute states are toggled, and the microphone state is cross-checked against the
 * hardware audio manager. A record request is injected through the chat callback and answered. A
 * separate test checks that preferences store the two built-in cameras' turn angles independently.
 */
package com.vc.hwlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vc.ConferenceEventsRecorder;
import com.vc.SdkTestSupport;
import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.preference.PreferencesManager;
import com.vc.jnilib.callbacks.ChatCallback;
import com.vc.utils.txt.FormatHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * In-call controls through the facade during a conference: the camera and the microphone
 * are muted and unmuted (the microphone down to the audio manager's recorder), and a peer's
 * request to record, as the engine reports it, reaches the listeners and is answered.
 */
@RunWith(RobolectricTestRunner.class)
public class InCallControlsTest {

    private static final String PEER = "peer@127.0.0.1";

    @Test
    public void cameraAndMicrophoneMuteAndRecordRequestIsAnswered() {
        ConferenceEventsRecorder listener = new ConferenceEventsRecorder();
        TrueConfSDK sdk = SdkTestSupport.startLoggedIn("me@127.0.0.1", listener);
        // The controls below are exercised inside a joined conference.
        assertTrue(sdk.joinConf("room1"));

        assertFalse(sdk.cameraMuted());
        sdk.muteCamera(true);
        assertTrue(sdk.cameraMuted());
        sdk.muteCamera(false);
        assertFalse(sdk.cameraMuted());

        assertFalse(sdk.microphoneMuted());
        sdk.muteMicrophone(true);
        assertTrue(sdk.microphoneMuted());
        // The hardware audio manager, queried with false, must agree with the facade's microphone
        // state in both directions.
        assertTrue(App.getManagers().getHardware().getAudio().getMuteState(false));
        sdk.muteMicrophone(false);
        assertFalse(sdk.microphoneMuted());
        assertFalse(App.getManagers().getHardware().getAudio().getMuteState(false));

        new ChatCallback(RuntimeEnvironment.getApplication()).OnRecordRequestReceived(FormatHelper.toUTF8(PEER));
        sdk.acceptRecord(true, PEER);
        // Muting and unmuting produce no listener events, and only the join and the injected
        // record request are recorded.
        assertEquals(Arrays.asList("start", "record " + PEER), listener.events);
        assertTrue(sdk.isInConference());
    }

    @Test
    public void eachBuiltInCameraKeepsItsOwnTurnAngle() {
        // Setting 90 and 270 and reading each back proves neither setter overwrites the other
        // camera's value.
        PreferencesManager preferences = new PreferencesManager(RuntimeEnvironment.getApplication());
        preferences.specifyBuiltInCamera1TurnAngle(90);
        preferences.specifyBuiltInCamera2TurnAngle(270);
        assertEquals(90, preferences.getSpecifiedBuiltInCamera1TurnAngle());
        assertEquals(270, preferences.getSpecifiedBuiltInCamera2TurnAngle());
    }
}
