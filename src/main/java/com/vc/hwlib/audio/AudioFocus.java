/*
 * Tracks audio focus for one stream type and hides the difference between the AudioFocusRequest
 * API (SDK 26 and later) and the older listener-based API. create picks the subclass.
 * requestAudioFocus and releaseAudioFocus keep m_state and m_streamType, while onAudioFocusChange
 * updates m_state from system callbacks and forwards loss and gain events to the listener. m_state
 * holds AudioManager focus constants, with AUDIOFOCUS_NONE meaning no request is held.
 */
package com.vc.hwlib.audio;

import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;

import androidx.annotation.RequiresApi;

public abstract class AudioFocus  implements AudioManager.OnAudioFocusChangeListener {
    protected static final String TAG = AudioFocus.class.getSimpleName();
    private final static boolean PRINT_LOG = false;

    // Focus gained for a short time. Exclusive use, You may now play.
    public static final int AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE;

    public static final int AUDIOFOCUS_NONE = AudioManager.AUDIOFOCUS_NONE;
    // Compared with the request result.
    public static final int AUDIOFOCUS_REQUEST_DELAYED = AudioManager.AUDIOFOCUS_REQUEST_DELAYED;

    protected final AudioManager mAudioManager;
    protected final IFocusChangeListener m_listener;
    /**
     * Only AUDIOFOCUS_GAIN counts as holding focus. A delayed request is held as
     * AUDIOFOCUS_LOSS_TRANSIENT.
     */
    protected int m_state = AUDIOFOCUS_NONE;
    /**
     * Set by granted or delayed requests and not cleared on release.
     */
    protected int m_streamType;

    public static AudioFocus create(AudioManager am,IFocusChangeListener l){
        if(26 > Build.VERSION.SDK_INT) {
            return new AudioFocusPre26API (am,l);
        }else{
            return new AudioFocus26API(am,l);
        }
    }

    protected AudioFocus(AudioManager am,IFocusChangeListener l){
        mAudioManager = am;
        m_listener = l;
    }

    public int getState() {
        return m_state;
    }

    public int getStreamType(){
        return m_streamType;
    }

    public boolean hasFocus() {
        return m_state == AudioManager.AUDIOFOCUS_GAIN;
    }

    public boolean hasFocus(int stream_type){
        return hasFocus() && sameStreams(stream_type,m_streamType);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Loss codes and a full gain are stored and forwarded. Transient gains, and any other
        // code, leave the state as it is and are not forwarded.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                m_state = focusChange;
                m_listener.onAudioFocusChange(focusChange);
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                m_state = AudioManager.AUDIOFOCUS_GAIN;
                m_listener.onAudioFocusChange(focusChange);
                break;
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
            default:
                break;
        }
    }

    public void releaseAudioFocus() {
        // Calls the API only while some request is held, so a second release does nothing.
        if (m_state != AUDIOFOCUS_NONE) {
            releaseAudioFocus_api();

            m_state = AUDIOFOCUS_NONE;
        }
    }

    protected abstract int releaseAudioFocus_api();

    public int requestAudioFocus(int newStreamType) {
        // Already holding focus for a matching stream is reported as granted without asking the
        // system again.
        if (hasFocus() && sameStreams(newStreamType, m_streamType))
            return AudioManager.AUDIOFOCUS_REQUEST_GRANTED;

        // Holding focus for another stream is released first, so only one request is outstanding
        // at a time.
        if (hasFocus()) releaseAudioFocus();

        int res = requestAudioFocus_api(newStreamType);
        // A delayed request keeps its stream type and waits in LOSS_TRANSIENT until the system
        // sends AUDIOFOCUS_GAIN through onAudioFocusChange.
        if (res == AUDIOFOCUS_REQUEST_DELAYED) {
            m_streamType = newStreamType;
            m_state = AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
            return res;
        }
        else if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            m_streamType = newStreamType;
            m_state = AudioManager.AUDIOFOCUS_GAIN;
            return AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        else{
            if (res != AudioManager.AUDIOFOCUS_REQUEST_FAILED)
                releaseAudioFocus_api();//to release all possible delayed audio focus
            m_state = AUDIOFOCUS_NONE;
            return AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        }
    }

    protected abstract int requestAudioFocus_api(int newStreamType);

    public abstract boolean sameStreams(int newStreamType, int lastStreamType);

    @RequiresApi
    private static class AudioFocus26API extends AudioFocus{

        private AudioFocusRequest m_focusRequest = null;

        public AudioFocus26API(AudioManager am,IFocusChangeListener l){
            super(am,l);
        }

        private int getUsageFromStreamType(int streamType){
            // STREAM_MUSIC maps to USAGE_MEDIA, and every other stream type maps to
            // USAGE_VOICE_COMMUNICATION.
            return (streamType == AudioManager.STREAM_MUSIC) ? AudioAttributes.USAGE_MEDIA :
                    AudioAttributes.USAGE_VOICE_COMMUNICATION;
        }

        @Override
        protected int releaseAudioFocus_api() {
            if(m_focusRequest != null){
                AudioFocusRequest fr = m_focusRequest;
                // The field is cleared before abandoning, so a later call takes the else branch
                // and does not abandon the request a second time.
                m_focusRequest = null;
                return mAudioManager.abandonAudioFocusRequest(fr);
            }else{
                return AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            }
        }

        @Override
        protected int requestAudioFocus_api(int newStreamType) {
            int audioAttributesUsage = getUsageFromStreamType(newStreamType);

            AudioAttributes mAttr =
                    new AudioAttributes.Builder()
                            .setUsage(audioAttributesUsage)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build();
            // Each request replaces the stored one. Accepting a delayed gain is what makes
            // AUDIOFOCUS_REQUEST_DELAYED a possible result.
            m_focusRequest =
                    new AudioFocusRequest
                            .Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(mAttr)
                            .setAcceptsDelayedFocusGain(true)
                            .setOnAudioFocusChangeListener(AudioFocus26API.this)
                            .build();
            return mAudioManager.requestAudioFocus(m_focusRequest);
        }

        @Override
        public boolean sameStreams(int newStreamType, int lastStreamType) {
            // Two different non-music stream types both map to USAGE_VOICE_COMMUNICATION, so they
            // count as the same stream.
            return newStreamType == lastStreamType
                    ||  getUsageFromStreamType(newStreamType) == getUsageFromStreamType(lastStreamType);
        }
    }

    private static class AudioFocusPre26API extends AudioFocus{

        public AudioFocusPre26API(AudioManager am,IFocusChangeListener l){
            super(am,l);
        }

        @Override
        protected int releaseAudioFocus_api() {
            // Abandons using this object, which is the listener passed to requestAudioFocus.
            return mAudioManager.abandonAudioFocus(this);
        }

        @Override
        protected int requestAudioFocus_api(int newStreamType) {
            return mAudioManager.requestAudioFocus(this, newStreamType,
                    AudioManager.AUDIOFOCUS_GAIN);
        }

        @Override
        public boolean sameStreams(int newStreamType, int lastStreamType) {
            // Without usage mapping, only identical stream types count as the same.
            return newStreamType == lastStreamType;
        }
    }

    interface IFocusChangeListener{
        void onAudioFocusChange(int eventType);
    }
}
