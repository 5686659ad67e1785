/*
 * Drives audio capture for a session through the native engine reached via the JNI manager, with a
 * Java recorder also started and stopped when the session's engine type is not native. create
 * initialises the native engine with the input device parameters and, on Android N and later,
 * applies routing. start applies the native start action after the Java recorder is running, stop
 * reverses that, and destroy stops, clears routing and switches the engine off. Mute requests go
 * to the native input stream.
 */
package com.vc.hwlib.audio;

import android.media.AudioDeviceInfo;
import android.os.Build;
import android.util.Log;

import com.vc.app.App;
import com.vc.data.enums.AudioEngineType;

public class AudioRecorder extends AudioChannel {

    private static final boolean PRINT_LOG = App.getConfig().isDebug;
    private static final String TAG = AudioRecorder.class.getSimpleName();

    private AudioRecorderJava m_javaAudioRecorder = null;

    protected int getDefaultSamplerate(){return AudioSettings.getSampleRateDefaultRecorder();};
    @Override
    protected void setMuteState(boolean isMuted){
        App.getManagers().getAppLogic().getJniManager().MuteAudioStream(false, isMuted);
    }

    /**
     * The Java recorder is only instantiated here and kept for later sessions; capture begins in
     * start, so a failed native init returns false with no Java cleanup.
     */
    public boolean create(AudioSession session, boolean saveAudio) {
        if(isExists()) throw new IllegalStateException("Nested start recorder");

        final AudioEngineType engineType = session.getEngineType();
        if(!engineType.isNative())
            if(m_javaAudioRecorder == null)
                m_javaAudioRecorder = new AudioRecorderJava();

        AudioDeviceDescriptor device = session.device();
        AudioDeviceDescriptor.DevParams params = device.getInParams();
        boolean recorderCreateFailed =
                ! App.getManagers().getAppLogic().getJniManager().InitAudioEngine(false,
                        engineType, params.getSystemId(), device.getTypeIn().toInt(), session.getStream(),
                        params.sampleRate, params.bufferSizeInSamples, session.getBufferedSamplesPreset());

        // On API level N and later the routing object always comes from the native side, whatever
        // the engine type, and is pointed at the requested input device.
        if(Build.VERSION_CODES.N <= android.os.Build.VERSION.SDK_INT && !recorderCreateFailed) {
            setRoutingObject(App.getManagers().getAppLogic().getJniManager().GetAudioRoutingObject(false));
            setAudioRouting(device.getInParams().getSysParams());
        }

        if(PRINT_LOG)Log.i(TAG, "Create recorder for "+session+". Success: "+(!recorderCreateFailed));

        if(!recorderCreateFailed)
            onCreate(session, saveAudio);
        else {

            return false;
        }
        return true;
    }

    @Override
    public void destroy() {
        // Stopping first means a running recorder gets action 2 before the input engine is
        // switched off; nothing happens if create never succeeded.
        if(isExists()) {
            stop();
            clearRoutingObject();
            final AudioEngineType engineType = m_session.getEngineType();
            final AudioDeviceDescriptor device = m_session.device();
            App.getManagers().getAppLogic().getJniManager().SwitchOffAudioEngine(false,
                    engineType, device.getInParams().getSystemId(), device.getTypeIn().toInt());
            if(PRINT_LOG)Log.i(TAG, "Recorder destroyed for "+m_session);

            onDestroy();
        }
    }

    /**
     * Requires m_state to be exactly CREATED rather than merely existing. For a non-native engine,
     * the Java recorder gets m_saveToFile and the input sample rate before the native start action
     * is applied.
     */
    public boolean start() {
        if(m_state != EngineStateEnum.CREATED)
            throw new IllegalStateException("Recorder state "+m_state);

        if(!m_session.getEngineType().isNative())
          m_javaAudioRecorder.startRecord(m_saveToFile, m_session.device().getInParams().sampleRate);

        // action 1 starts recording
        final boolean recorderStartFailed =
            ! App.getManagers().getAppLogic().getJniManager().ApplyAudioAction(false,
                    1,AudioHelper.getTimeMs());

        if(Build.VERSION_CODES.N <= android.os.Build.VERSION.SDK_INT && !recorderStartFailed && PRINT_LOG){
            final AudioDeviceInfo requestedAdi = m_session.device().getInParams().getSysParams();
            if(requestedAdi != null) {
                final AudioDeviceInfo routedDevice = getRoutedDevice();
                if(routedDevice != null && routedDevice.getId() != requestedAdi.getId())
                    Log.w(TAG, "Requested routing is differ. Dev "+requestedAdi+" actual "+routedDevice);
            }
        }
        onStart(!recorderStartFailed);
        if(PRINT_LOG)Log.i(TAG, "Start recorder for "+m_session+". Success: "+(!recorderStartFailed));
        return !recorderStartFailed;
    }

    public void stop() {
        // Nothing happens unless the recorder is running; the Java recorder stops before the
        // native stop action, mirroring the order in start.
        if(isRunning()){
            if(!m_session.getEngineType().isNative())
              m_javaAudioRecorder.stopRecord();
            // action 2 stops recording
            App.getManagers().getAppLogic().getJniManager().ApplyAudioAction(false,
                    2,0L);
            if(PRINT_LOG)Log.i(TAG, "Recorder stopped for "+m_session);
            onStop();
        }
    }
}
