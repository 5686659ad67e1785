/*
 * Plays PCM blocks pulled from the native side through a streaming AudioTrack, optionally copying
 * them to a WAV file. Static helpers probe or validate the output sample rate and buffer size and
 * store them in the session before playback. createPlayer builds the track from those session
 * values, runPlayer switches to PLAYING and pulls data at once, and loadNewAudioData keeps writing
 * blocks until the native side has none left. stopPlayer halts the track and destroyPlayer
 * releases it. addedBuffersCount together with the track's play head tells the native side how
 * many blocks are queued but not yet played.
 */
package com.vc.hwlib.audio;

import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

import com.vc.app.App;
import com.vc.interfaces.observer.OnPeriodicEventListener;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.utils.convertvalues.Numbers;
import com.vc.utils.file.AppFilesHelper;
import com.vc.utils.file.WavFile;

import java.io.IOException;

public class AudioPlayerJava {
    private final static boolean PRINT_LOG = false;
    private static final String TAG = "AudioPlayerJava";

    private final OnPeriodicEventListener mOnPeriodicEventListener;
    private AudioTrack mAudioTrack = null;
    private WavFile mWavFile = null;
    private AudioSettings mAudioSettings;
    /**
     * Blocks of sampleSizeInFrames frames written since creation or the last stop; compared with
     * the play head to estimate the backlog.
     */
    private int addedBuffersCount = 0;
    private boolean mSaveToFile = false;

    AudioPlayerJava(OnPeriodicEventListener notificationListener) {
        mOnPeriodicEventListener = notificationListener;
    }

    /** Probes the device output sample rate and buffer size and stores them in the session.
     * @return true if the probe succeeded
     * */
    public static boolean checkAndSetParams(AudioSession session, int preferredSamplerate, int preferredBufferSizeInSamples){
        // Only API level N and later probe; earlier versions, a track that fails to initialise and
        // any exception all give false. The probe track is released in the finally block even
        // after a successful return.
        if(Build.VERSION_CODES.N <= android.os.Build.VERSION.SDK_INT) {
            AudioTrack at = null;
            try {
                // The probe track is sized from the minimum buffer at 48000 Hz; if the device rate
                // differs, the buffer is resized below.
                int size = AudioTrack.getMinBufferSize(48000, 4, 2);
                // sample rate 0 lets the track use the device output rate
                at = new AudioTrack(session.getStream(), 0,
                        4, 2, size, AudioTrack.MODE_STREAM);
                if (at.getState() == AudioTrack.STATE_INITIALIZED) {
                    int requestedSamplingRate = at.getSampleRate();
                    int newBufferSizeInSamples = -1;
                    // At a different device rate, the minimum buffer for that rate is converted to
                    // samples and applied as frames. A negative result from setBufferSizeInFrames
                    // is an error and leaves -1, so the track's current size is used. At exactly
                    // 48000 Hz no resize happens and the track's own buffer size is stored.
                    if(requestedSamplingRate != 48000){
                        final int minBufferSize = AudioTrack.getMinBufferSize(requestedSamplingRate, 4, 2);
                        final int newMinBufferSizeInSamples = AudioSettings.getSamplesCountFromBufferSize(minBufferSize);
                        final int setBufferSizeInSamples = at.setBufferSizeInFrames(newMinBufferSizeInSamples);
                        if(setBufferSizeInSamples < 0) {
                            Log.e(TAG, "Can't set new buffer size " + minBufferSize + " bytes");
                        } else {
                            newBufferSizeInSamples = setBufferSizeInSamples;
                        }
                    }

                    if (newBufferSizeInSamples < 0) {
                        newBufferSizeInSamples = at.getBufferSizeInFrames();
                    }

                    session.setDevParams(requestedSamplingRate, newBufferSizeInSamples);
                    return true;
                } else {
                    Log.e(TAG, "Can't create player");
                    return false;
                }
            } catch (Exception e) {
                Log.e(TAG, "Test player " + e.getMessage());
            } finally {
                if (at != null) at.release();
            }
        }
        return false;
    }

    private JniMethodConvention getJniManager(){return App.getManagers().getAppLogic().getJniManager();}

    /**
     * Builds the stream track from the session's output rate and its buffer size in samples
     * converted to bytes. It throws if a track already exists or fails to initialise, so any
     * previous track must be released first, as createPlayer does.
     */
    private void initAudioTrack(AudioSession session){
        mAudioSettings = AudioSettings.getSettingsForRate(session.device().getOutParams().sampleRate);

        if (App.getConfig().isShowAudioRenderCallbacks) Log.i(TAG, "initAudioTrack. sample size in frames = " + mAudioSettings.sampleSizeInFrames + " audio buffer size = " + mAudioSettings.sampleSizeInBytes);
        if(mAudioTrack != null) throw new IllegalStateException("AudioTrack already exist!");

        AudioDeviceDescriptor.DevParams params = session.device().getOutParams();
        mAudioTrack = new AudioTrack(session.getStream(), params.sampleRate,
                4, 2,
                AudioSettings.getBufferSizeFromSamplesCount(params.bufferSizeInSamples),
                AudioTrack.MODE_STREAM);
        if (mAudioTrack.getState() != AudioTrack.STATE_INITIALIZED){
            throw new IllegalStateException("Filed init AudioTrack. " + mAudioSettings);
        }

        mWavFile = null;
        // Saving is best effort: if no file name comes back or the WAV file fails to open,
        // playback goes on without a copy.
        if (mSaveToFile) {
            final String fileName = AppFilesHelper.deleteExternalAppFile("received.wav");
            if(fileName != null) {
                try {
                    mWavFile = new WavFile(fileName, AudioSettings.CHANNEL_NUMBER, mAudioSettings.sampleRate, AudioSettings.AUDIO_FORMAT_BITS_PER_SAMPLE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Does no probing. A non-positive rate throws. A non-positive buffer size is replaced by the
     * platform minimum for that rate converted to samples, giving false if the platform rejects
     * the rate. For example, (16000, 0) stores 16000 and the minimum size in samples, while
     * (16000, 320) stores both as given.
     */
    public static boolean setParams(AudioSession session, int preferredSamplingRate, int preferredBufferSizeInSamples) {
        if(preferredSamplingRate <= 0)
            throw new IllegalStateException("No samplerate");
        if(preferredBufferSizeInSamples <= 0){
            final int minBufferSize = AudioTrack.getMinBufferSize(preferredSamplingRate, 4, 2);
            if(minBufferSize == AudioTrack.ERROR_BAD_VALUE || minBufferSize == AudioTrack.ERROR){
                return false;
            }
            preferredBufferSizeInSamples = AudioSettings.getSamplesCountFromBufferSize(minBufferSize);
        }

        // Catches a derived buffer size that converted to zero or less.
        if(preferredSamplingRate <= 0 || preferredBufferSizeInSamples <= 0){
            Log.e(TAG, "Sample rate "+preferredSamplingRate+
                    " samples "+preferredBufferSizeInSamples);
            return false;
        }

        session.setDevParams(preferredSamplingRate, preferredBufferSizeInSamples);
        return true;
    }

    //region commands
    public boolean createPlayer(AudioSession session, boolean saveAudio){
        // Any earlier track and WAV file are released first, so initAudioTrack's single-track
        // check passes and block counting restarts.
        destroyPlayer();
        mSaveToFile = saveAudio;
        initAudioTrack(session);

        // The play head starts at 0 to match addedBuffersCount being reset below; both channels
        // are set to full volume.
        mAudioTrack.setPlaybackHeadPosition(0);
        mAudioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());

        addedBuffersCount = 0;

        // Returns true once the track is initialised; initAudioTrack throws on failure.
        return mAudioTrack != null;
    }
    /**
     * Does nothing when nothing exists. The position listener is cleared, and stop() is called
     * only on an initialised track that is not already stopped; then the track and WAV file are
     * released and nulled.
     */
    public void destroyPlayer(){
        if(mAudioTrack != null) {
            mAudioTrack.setPlaybackPositionUpdateListener(null);
            if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED
                    && mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                mAudioTrack.stop();
            }
            mAudioTrack.release();
            mAudioTrack = null;
        }

        if(mWavFile != null) {
            try {
                mWavFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mWavFile = null;
        }
    }
    //endregion commands
    // region states
    public enum PlaybackState{IDLE, PLAYING}
    private PlaybackState mPlaybackState = PlaybackState.IDLE;

    public boolean isIdleState(){return mPlaybackState == PlaybackState.IDLE;}
    public boolean isPlayingState(){return mPlaybackState == PlaybackState.PLAYING;}

    private int mAudioCallbackRunCount = 0;
    private int mLoadAudioDataCount = 0;
    private int mExtraLoopCount = 0;
    private int mLoopCount = 0;
    private long mLoadAudioDataTime = 0;
    // endregion

    // region playback commands

    public static final int AUDIO_DATA_OFFSET = 4;

    /**
     * Pulls blocks until GetAudioData returns null or the state leaves PLAYING. The fields are
     * read once into locals, so the whole pass uses the same track and file even if they are
     * reassigned meanwhile. A missing or released track skips the loop, but the listener is still
     * notified.
     */
    public void loadNewAudioData(){
        if (!isPlayingState()) return;

        mAudioCallbackRunCount ++;
        long startTime = System.currentTimeMillis();

        AudioTrack audioTrack = mAudioTrack;
        WavFile savedFile = mWavFile;
        int loopCount = 0;
        int renderState;//AudioTrack.STATE_UNINITIALIZED; (released) or STATE_INITIALIZED; (inited)
        if(audioTrack != null  && (renderState = audioTrack.getState()) != AudioTrack.STATE_UNINITIALIZED) {

            if (App.getConfig().isShowAudioRenderCallbacks) Log.i(TAG, "Run add audio data. Render state = " + renderState + " sample size in frames = " + mAudioSettings.sampleSizeInFrames + " sample size in bytes = " + mAudioSettings.sampleSizeInBytes);

            while( isPlayingState() ) {//loops while buffers have data
                final int playbackHeadPosInFrames = audioTrack.getPlaybackHeadPosition();
                // Backlog in blocks. For example, 10 blocks added, a play head at 3000 frames and
                // 480-frame blocks give 10 - 3000/480 = 10 - 6 = 4 queued blocks, passed to
                // GetAudioData.
                final int addedBufferMinusPlayed = addedBuffersCount - playbackHeadPosInFrames / mAudioSettings.sampleSizeInFrames;
                final byte[] buffer = getJniManager().GetAudioData(addedBufferMinusPlayed);
                if (buffer == null) break;

                loopCount ++;

                // the first AUDIO_DATA_OFFSET bytes hold the payload size
                int dataSize = Numbers.byteArrayToInt(buffer);
                // The payload must be positive, a whole number of blocks and fit after the 4-byte
                // header; anything else throws and ends the pass.
                if (dataSize <= 0 || dataSize%mAudioSettings.sampleSizeInBytes != 0 || dataSize > buffer.length - 4) {
                    throw new IllegalArgumentException("" + dataSize);
                }

                // For example, 1920 bytes with 960-byte blocks adds 2 to the count.
                addedBuffersCount += ( dataSize / mAudioSettings.sampleSizeInBytes );

                int playState = audioTrack.getPlayState();//AudioTrack.PLAYSTATE_STOPPED = 1; AudioTrack.PLAYSTATE_PAUSED = 2; AudioTrack.PLAYSTATE_PLAYING = 3;
                switch (playState) {
                    // A stopped track is started on the first block. If playback was stopped
                    // meanwhile, the pass returns without updating the statistics or notifying the
                    // listener.
                    case AudioTrack.PLAYSTATE_STOPPED:
                        if(!isPlayingState()) return;
                        audioTrack.play();
                        // falls through to write the data
                    case AudioTrack.PLAYSTATE_PAUSED:
                    case AudioTrack.PLAYSTATE_PLAYING:
                        if(App.getConfig().isShowAudioRenderCallbacks) Log.i(TAG, "add fo play " + dataSize + " bytes. buffer size = " + buffer.length);
                        mLoadAudioDataCount++;
                        if (savedFile != null) {
                            try {
                                savedFile.write(buffer, AUDIO_DATA_OFFSET, dataSize);
                            } catch (IOException ignored) {
                            }
                        }
                        audioTrack.write(buffer, AUDIO_DATA_OFFSET, dataSize);
                        break;
                }

            }

            if (App.getConfig().isShowAudioRenderCallbacks) Log.i(TAG, "all available audio data loaded to render");
        }
        long totalTime = (System.currentTimeMillis() - startTime);
        mLoadAudioDataTime += totalTime;

        // Counts loops beyond the first in this pass: 3 loops count 2 extra, while 0 or 1 loops
        // count none.
        final int extraLoopCount = loopCount == 1 ? 0 : loopCount > 1 ? loopCount - 1 : 0;
        mExtraLoopCount += extraLoopCount;
        mLoopCount += loopCount;

        mOnPeriodicEventListener.onPeriodicNotification();
    }

    /**
     * Throws if already playing; resets the statistics and then loads the first data synchronously
     * on the caller's thread.
     */
    public void runPlayer(){
        if(isPlayingState()) throw new IllegalStateException("Try to start player in invalid state");
        mPlaybackState = PlaybackState.PLAYING;
        mAudioCallbackRunCount = 0;
        mLoadAudioDataCount = 0;
        mLoadAudioDataTime = 0;
        mExtraLoopCount = 0;
        mLoopCount = 0;
        loadNewAudioData();
    }

    public void stopPlayer(){
        // Stopping keeps the track for the next runPlayer(); destroyPlayer() releases it. The
        // queued data is dropped, and the play head counts from zero again.
        if (mAudioTrack != null && mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
            mAudioTrack.stop();
            mAudioTrack.flush();
        }
        // Reset together with the play head, so the backlog computed in loadNewAudioData starts
        // again from 0.
        addedBuffersCount = 0;
        mPlaybackState = PlaybackState.IDLE;
        mAudioCallbackRunCount = 0;
        mLoadAudioDataCount = 0;
        mLoadAudioDataTime = 0;
        mExtraLoopCount = 0;
        mLoopCount = 0;
    }

    // endregion
}
