/*
 * Captures PCM from the microphone on a dedicated thread and forwards each block it reads to the
 * JNI manager, optionally writing the same bytes to a WAV file. checkAndSetParams only probes: it
 * builds a throwaway recorder to test a rate and stores what it learns in the session. startRecord
 * and stopRecord own the recorder, the thread and the file, and every start first stops the
 * previous run. The record thread works on its own copies of the recorder and the file, so
 * resetting the fields does not change what it reads or writes.
 */
package com.vc.hwlib.audio;

import android.media.AudioRecord;
import android.util.Log;

import com.vc.app.App;
import com.vc.utils.file.AppFilesHelper;
import com.vc.utils.file.WavFile;

import java.io.IOException;

/**
 * Records the microphone with an AudioRecord on its own thread and hands every 10 ms block to the
 * JNI engine; it can also copy the blocks to a WAV file. Used for the non-native audio engines.
 */
public class AudioRecorderJava {
    private static final String TAG = "AudioRecorderJava";

    private AudioRecord mAudioRecord = null;
    private Thread mRecordThread = null;
    /**
     * Volatile because the record thread polls it while stopRecord clears it from another thread.
     */
    private volatile boolean mRecording = false;
    private WavFile mWavFile = null;

    AudioRecorderJava() {
    }

    /**
     * Probes the microphone at the given sample rate (the default recorder rate for -1) and stores
     * the rate and the minimum buffer size in the session.
     * @return true if the probe succeeded
     */
    public static boolean checkAndSetParams(AudioSession session, int preferredSamplerate) {
        // Any value of 0 or below falls back to the default, not only -1.
        final int sampleRate = preferredSamplerate > 0 ? preferredSamplerate : AudioSettings.getSampleRateDefaultRecorder();
        final int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioSettings.IN_CHANNEL_FORMAT, AudioSettings.AUDIO_FORMAT);
        // The AudioRecord error codes are negative, so the last test already covers them, and a
        // size of 0 is refused as well.
        if (minBufferSize == AudioRecord.ERROR_BAD_VALUE || minBufferSize == AudioRecord.ERROR || minBufferSize <= 0) {
            Log.e(TAG, "Unsupported sample rate " + sampleRate);
            return false;
        }
        AudioRecord ar = null;
        try {
            // The probe uses the minimum buffer size, the smallest the platform accepts for this
            // rate and format.
            ar = new AudioRecord(AudioSettings.AUDIO_RECORDER_SOURCE, sampleRate,
                    AudioSettings.IN_CHANNEL_FORMAT, AudioSettings.AUDIO_FORMAT, minBufferSize);
            if (ar.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.e(TAG, "Can't create recorder at " + sampleRate);
                return false;
            }
            // The byte size is converted to samples before it is stored. The rate and size end up
            // in the device's parameters through the session, which then counts as usable.
            session.setDevParams(sampleRate, AudioSettings.getSamplesCountFromBufferSize(minBufferSize));
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Test recorder " + e.getMessage());
        } finally {
            // Released on every path, including success, so the probe never keeps hold of the
            // microphone.
            if (ar != null) ar.release();
        }
        return false;
    }

    /**
     * Starts recording at the given rate. A running recording is stopped first.
     */
    public void startRecord(boolean saveToFile, int sampleRate) {
        // Stopping first means two starts in a row never leave two threads reading.
        stopRecord();

        final AudioSettings settings = AudioSettings.getSettingsForRate(sampleRate);
        mAudioRecord = new AudioRecord(AudioSettings.AUDIO_RECORDER_SOURCE, sampleRate,
                AudioSettings.IN_CHANNEL_FORMAT, AudioSettings.AUDIO_FORMAT, settings.audioRecorderBufferSizeInBytes);
        // On failure the recorder is released and the field is reset before throwing, so a later
        // stopRecord finds nothing to release twice.
        if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            mAudioRecord.release();
            mAudioRecord = null;
            throw new IllegalStateException("Filed init AudioRecord. " + settings);
        }

        mWavFile = null;
        // Without saveToFile, or when the name is null or the file cannot be created, recording
        // goes on without a file.
        if (saveToFile) {
            final String fileName = AppFilesHelper.deleteExternalAppFile("sent.wav");
            if (fileName != null) {
                try {
                    mWavFile = new WavFile(fileName, AudioSettings.CHANNEL_NUMBER, sampleRate, AudioSettings.AUDIO_FORMAT_BITS_PER_SAMPLE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        mAudioRecord.startRecording();
        // Set after startRecording and before the thread starts, so the loop's first check passes.
        mRecording = true;
        final AudioRecord audioRecord = mAudioRecord;
        final WavFile wavFile = mWavFile;
        mRecordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(audioRecord, wavFile, settings.sampleSizeInBytes);
            }
        }, TAG);
        mRecordThread.start();
    }

    private void record(AudioRecord audioRecord, WavFile wavFile, int blockSize) {
        final byte[] buffer = new byte[blockSize];
        while (mRecording) {
            // A blocking read of one block of sampleSizeInBytes. It returns once stopRecord stops
            // the recorder, which lets the loop see the cleared flag.
            final int read = audioRecord.read(buffer, 0, blockSize);
            // A read of zero bytes is retried. A negative error code ends the thread, while
            // mRecording stays true until stopRecord.
            if (read <= 0) {
                if (read < 0) {
                    Log.e(TAG, "Read error " + read);
                    break;
                }
                continue;
            }
            if (wavFile != null) {
                // Write failures are ignored, so a broken file never interrupts the feed to the
                // engine.
                try {
                    wavFile.write(buffer, 0, read);
                } catch (IOException ignored) {
                }
            }
            // Only the bytes actually read are passed on, so a short read forwards a short block
            // from the same reused buffer.
            App.getManagers().getAppLogic().getJniManager().OnAudioRecordReady(buffer, 0, read);
        }
    }

    /**
     * Stops the recording thread and releases the recorder and the WAV file.
     */
    public void stopRecord() {
        // The order matters: clear the flag, stop the recorder, wait for the thread, then release.
        // This way the thread never reads from a released recorder.
        mRecording = false;
        if (mAudioRecord != null) {
            try {
                mAudioRecord.stop();
            } catch (IllegalStateException e) {
                Log.e(TAG, "Stop " + e.getMessage());
            }
        }
        if (mRecordThread != null) {
            try {
                mRecordThread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt status for the caller; cleanup goes on afterwards.
                Thread.currentThread().interrupt();
            }
            mRecordThread = null;
        }
        if (mAudioRecord != null) {
            mAudioRecord.release();
            mAudioRecord = null;
        }
        if (mWavFile != null) {
            try {
                mWavFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mWavFile = null;
        }
    }
}
