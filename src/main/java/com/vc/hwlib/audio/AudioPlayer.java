/*
 * Drives audio output for a session through a native engine reached via the JNI manager, with a
 * Java AudioTrack player added when the session's engine type is not native. create prepares the
 * Java player if needed, initialises the native engine with the output device parameters and, on
 * Android N and later, applies routing. start and stop switch both sides on and off, and destroy
 * stops, clears routing and releases both. The Java player reports back through
 * onPeriodicNotification, which does nothing here.
 */
package com.vc.hwlib.audio;

import android.media.AudioDeviceInfo;
import android.os.Build;
import android.util.Log;

import com.vc.app.App;
import com.vc.data.enums.AudioEngineType;
import com.vc.interfaces.observer.OnPeriodicEventListener;

class AudioPlayer extends AudioChannel implements OnPeriodicEventListener {

    private static final boolean PRINT_LOG = App.getConfig().isDebug;
    private static final String TAG = AudioPlayer.class.getSimpleName();

    private AudioPlayerJava m_javaAudioPlayer = null;

    protected int getDefaultSamplerate(){return 16000;};

    /**
     * Returns false without calling onCreate when either the Java player or the native engine
     * fails. A Java player whose AudioTrack fails to initialise throws instead of returning false.
     * For a native engine the Java step is skipped, so InitAudioEngine alone decides success.
     */
    public boolean create(AudioSession session, boolean saveAudio) {
        if(isExists())
            throw new IllegalStateException("Nested create player");

        final AudioEngineType engineType = session.getEngineType();
        boolean playerCreateFailed = engineType.isNative() ? false : ! getJavaPlayer().createPlayer(session, saveAudio);

        AudioDeviceDescriptor device = session.device();
        if(!playerCreateFailed){
            final AudioDeviceDescriptor.DevParams Outparams = device.getOutParams();

            // Only reached once the Java player, if used, exists; the native engine gets the
            // output device id, type, stream, sample rate, buffer size in samples and
            // buffered-samples preset.
            playerCreateFailed =
                    ! App.getManagers().getAppLogic().getJniManager().InitAudioEngine(true,
                            engineType, Outparams.getSystemId(), device.getTypeOut().toInt(), session.getStream(),
                            Outparams.sampleRate, Outparams.bufferSizeInSamples, session.getBufferedSamplesPreset());
        }

        // Routing needs API level N; only a native engine fetches its routing object from JNI
        // before the output device is applied.
        if(Build.VERSION_CODES.N <= android.os.Build.VERSION.SDK_INT && ! playerCreateFailed) {
            if (engineType.isNative()) setRoutingObject(App.getManagers().getAppLogic().getJniManager().GetAudioRoutingObject(true));
            setAudioRouting(device.getOutParams().getSysParams());
        }

        if(PRINT_LOG)Log.i(TAG, "Create player for "+session+". Success: "+(!playerCreateFailed));

        if(playerCreateFailed) {
            if (!engineType.isNative()) getJavaPlayer().destroyPlayer();

            return false;
        }

        onCreate(session, saveAudio);
        return true;
    }

    @Override
    public void destroy() {
        // Stopping first means a running player gets action 2 before the native engine is switched
        // off; nothing happens if create never succeeded.
        if(isExists()) {
            stop();
            clearRoutingObject();
            final AudioEngineType engineType = m_session.getEngineType();
            if (!engineType.isNative()) getJavaPlayer().destroyPlayer();
            final AudioDeviceDescriptor device = m_session.device();
            App.getManagers().getAppLogic().getJniManager().SwitchOffAudioEngine(true,
                    engineType, device.getOutParams().getSystemId(), device.getTypeOut().toInt());
            if(PRINT_LOG)Log.i(TAG, "Player destroyed for "+m_session);

            onDestroy();
        }
    }

    public boolean start() {
        if(!isExists())
            throw new IllegalStateException("Player not created yet");

        // The Java track starts pulling data from the native side, since runPlayer loads the first
        // buffers at once, before the native start action is applied.
        if(! m_session.getEngineType().isNative())
            getJavaPlayer().runPlayer();

        // action 1 starts playback
        final boolean playerStartFailed =
        ! App.getManagers().getAppLogic().getJniManager().ApplyAudioAction(true,
                1,AudioHelper.getTimeMs());

        // Diagnostic only: with logging on, warns when the device the system actually routed to
        // differs by id from the one requested.
        if(Build.VERSION_CODES.N <= android.os.Build.VERSION.SDK_INT && !playerStartFailed && PRINT_LOG){
            final AudioDeviceInfo requestedAdi = m_session.device().getOutParams().getSysParams();
            if(requestedAdi != null) {
                final AudioDeviceInfo routedDevice = getRoutedDevice();
                if(routedDevice != null && routedDevice.getId() != requestedAdi.getId())
                    Log.w(TAG, "Requested routing is differ. Dev "+devInfoStr(requestedAdi)+" actual "+devInfoStr(routedDevice));
            }
        }
        onStart(!playerStartFailed);
        if(PRINT_LOG)Log.i(TAG, "Start player for "+m_session+". Success: "+(!playerStartFailed));
        return !playerStartFailed;
    }

    public void stop() {
        if(isRunning()){
            if(! m_session.getEngineType().isNative())
                getJavaPlayer().stopPlayer();
            // action 2 stops playback
            App.getManagers().getAppLogic().getJniManager().ApplyAudioAction(true,
                    2,0L);
            if(PRINT_LOG)Log.i(TAG, "Player stopped for "+m_session);
            onStop();
        }
    }

    @Override
    public void onPeriodicNotification() {

    }

    /**
     * Created lazily and reused across create and destroy cycles; passing this as listener sends
     * its periodic notifications to onPeriodicNotification.
     */
    private AudioPlayerJava getJavaPlayer() {
        if(m_javaAudioPlayer == null){
            m_javaAudioPlayer = new AudioPlayerJava(this);
        }
        return m_javaAudioPlayer;
    }

    @Override
    protected void setMuteState(boolean isMuted){
        App.getManagers().getAppLogic().getJniManager().MuteAudioStream(true, isMuted);
    }
}
