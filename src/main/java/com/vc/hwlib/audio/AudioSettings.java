/*
 * Holds the fixed PCM format used for capture and playback (16-bit, mono, 10 ms samples) and
 * derives, for one sample rate, frame and byte sizes plus enlarged AudioTrack and AudioRecord
 * buffer sizes. Instances come only from getSettingsForRate, whose constructor queries both
 * platform minimum buffer sizes and rounds them to whole 10 ms samples. Static helpers convert
 * between bytes and 16-bit samples, stretch short player sample counts, and map the current output
 * device to an AudioManager mode, stream and speaker flag. The static sizes are computed when the
 * class loads, so a channel count mismatch there fails class initialization.
 */
package com.vc.hwlib.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.vc.data.enums.AudioEngineType;
import com.vc.data.enums.AudioOutDevice;

@SuppressWarnings ("checkstyle:javadocvariable, checkstyle:visibilitymodifier")
public class AudioSettings {
    public static final int BLUETOOTH_A2DP_SAMPLERATE = 16000;

    public static final int BLUETOOTH_SCO_SAMPLERATE = 8000;

    /** Individual sample size in milliseconds */
    public static final int SAMPLE_SIZE_IN_MILLISECONDS = 10;

    /**
     * Sample size in seconds is SAMPLE_SIZE_IN_SECONDS_DIVIDEND / SAMPLE_SIZE_IN_SECONDS_DENOMINATOR
     * (by multiplying on first and then dividing by second guy)
     */
    public static final int SAMPLE_SIZE_IN_SECONDS_DIVIDEND = 10;

    public static final int SAMPLE_SIZE_IN_SECONDS_DENOMINATOR = 1000;

    public static final int AUDIO_PLAYER_STREAM = AudioManager.STREAM_MUSIC;

    public static final int AUDIO_PLAYER_STREAM_VOICE_CALL = AudioManager.STREAM_VOICE_CALL;

    public static final int SAMPLE_RATE_DEFAULT_PLAYER = 16000;

    // Read through getSampleRateDefaultRecorder, which the echo canceler and gain control probes
    // use to size their temporary AudioRecord.
    private static int SAMPLE_RATE_DEFAULT_RECORDER = 8000;

    public static int getSampleRateDefaultRecorder() {
        return SAMPLE_RATE_DEFAULT_RECORDER;
    }

    private static final int FLIP_FLOP_BUFFER = 2;

    // Player buffers end up four times (2 * 2) the rounded minimum, recorder buffers three times.
    private static final int AUDIO_PLAYER_BUFFER_INCREASE_FACTOR = FLIP_FLOP_BUFFER * 2;

    /** 3 makes possible to get whole pack of samples inside system. */
    private static final int AUDIO_RECORDER_BUFFER_INCREASE_FACTOR = FLIP_FLOP_BUFFER + 1;

    public static final int AUDIO_RECORDER_SOURCE = MediaRecorder.AudioSource.MIC;

    public static final int IN_CHANNEL_FORMAT = AudioFormat.CHANNEL_IN_MONO;

    public static final int OUT_CHANNEL_FORMAT = AudioFormat.CHANNEL_OUT_MONO;

    public static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

    public static final int DIRECTION_IN = 0;

    public static final int DIRECTION_OUT = 1;

    public static final int RECORDER_BUFFER_DURATION = 100;

    /** App logical settings for echo cancellation */
    public static final int ECHO_CANCELLATION_SETTING_AUTO = 0;

    /** App logical settings for echo cancellation */
    public static final int ECHO_CANCELLATION_SETTING_ALWAYS_ON = 1;

    /** App logical settings for echo cancellation */
    public static final int ECHO_CANCELLATION_SETTING_ALWAYS_OFF = 2;

    // getSampleSizeInBits returns 16 whatever format it is given, so this is 16 and the byte size
    // below is 2.
    public static final short AUDIO_FORMAT_BITS_PER_SAMPLE = getSampleSizeInBits(AUDIO_FORMAT);

    public static final short AUDIO_FORMAT_BYTES_PER_SAMPLE = (short) (AUDIO_FORMAT_BITS_PER_SAMPLE / Byte.SIZE);

    // Both formats are mono, so this is 1; if the two counts differed, class initialization would
    // throw.
    public static final short CHANNEL_NUMBER = getChannelNumber(IN_CHANNEL_FORMAT, OUT_CHANNEL_FORMAT);

    public final int sampleRate;

    /** In frames currently */
    public final int sampleSizeInFrames;

    public final int sampleSizeInBytes;

    public final int audioPlayerMinBufferSize;

    public final int audioRecorderMinBufferSize;

    /**
     * Echo cancellation mode state
     */
    public enum EcmState {
        ECM_OFF,
        ECM_ON
    }

    public final int audioPlayerBufferSizeInBytes;

    public final int audioRecorderBufferSizeInBytes;

    private AudioSettings(int sampleRate) {
        this.sampleRate = sampleRate;
        // Multiplying before dividing keeps small rates from truncating to 0: 8000 Hz gives 1 *
        // 8000 * 10 / 1000 = 80 frames.
        sampleSizeInFrames = (int) (CHANNEL_NUMBER * sampleRate * SAMPLE_SIZE_IN_SECONDS_DIVIDEND / SAMPLE_SIZE_IN_SECONDS_DENOMINATOR);
        sampleSizeInBytes = AUDIO_FORMAT_BYTES_PER_SAMPLE * sampleSizeInFrames;

        int bufferMinimum = 0;
        try {
            // getMinBufferSize reports unsupported parameters as a negative error code rather than
            // throwing; only an exception leaves 0 here.
            bufferMinimum = AudioTrack.getMinBufferSize(sampleRate, OUT_CHANNEL_FORMAT, AUDIO_FORMAT);
        } catch (Exception e) {
            // size stays 0 if the query fails
        }

        audioPlayerMinBufferSize = bufferMinimum;

        int audioRecorderMinBufferSize = 0;
        try {
            audioRecorderMinBufferSize = AudioRecord.getMinBufferSize(sampleRate, IN_CHANNEL_FORMAT, AUDIO_FORMAT);
        } catch (Exception e) {
            // size stays 0 if the query fails
        }
        this.audioRecorderMinBufferSize = audioRecorderMinBufferSize;

        // Guards the divisions below; a rate of 0 makes sampleSizeInBytes 0 and both buffer sizes
        // 0.
        if (sampleRate != 0 && sampleSizeInBytes != 0) {
            // Round min size up to whole samples and enlarge it by the increase factor
            audioPlayerBufferSizeInBytes = (audioPlayerMinBufferSize / sampleSizeInBytes + 1) * sampleSizeInBytes
                    * AUDIO_PLAYER_BUFFER_INCREASE_FACTOR;
            // The +1 adds a whole sample even when the minimum is already a multiple: at 8000 Hz
            // (160-byte samples) a minimum of 640 gives (4 + 1) * 160 * 3 = 2400 recorder bytes,
            // and the same minimum gives 5 * 160 * 4 = 3200 player bytes. A 0 or small negative
            // minimum truncates to 0 and yields one sample times the factor.
            audioRecorderBufferSizeInBytes = (audioRecorderMinBufferSize / sampleSizeInBytes + 1) * sampleSizeInBytes
                    * AUDIO_RECORDER_BUFFER_INCREASE_FACTOR;
        } else {
            audioPlayerBufferSizeInBytes = 0;
            audioRecorderBufferSizeInBytes = 0;
        }

    }

    /**
     * Enlarges player samples count if its duration is below 100 ms
     */
    public static int adjustSamplesCount(int sampleRate, int playerSamplesCount, AudioEngineType engineType) {
        // A non-Java engine halves the count first and then weighs its duration three times, so it
        // crosses the 100 ms threshold at a different size than the Java engine.
        boolean isJavaEngine = engineType.isJava();
        if (!isJavaEngine) {
            playerSamplesCount /= 2;
        }
        int samplesSizeInMsResult = (int) (playerSamplesCount * 1000 / sampleRate * (isJavaEngine ? 1 : 3));
        int SAMPLE_SIZE_NCESSARY = 100;
        if (samplesSizeInMsResult < SAMPLE_SIZE_NCESSARY) {
            // Multiplies by the integer 1500 / (ms * 10): the Java engine at 16000 Hz with 800
            // samples measures 50 ms and returns 800 * 3 = 2400; a non-Java engine halves 800 to
            // 400, measures 25 * 3 = 75 ms and returns 400 * 2 = 800. At 99 ms the factor is 1,
            // and a duration that truncates to 0 ms makes the divisor zero.
            playerSamplesCount = playerSamplesCount * (SAMPLE_SIZE_NCESSARY * 15 / (samplesSizeInMsResult * 10));
        }
        return playerSamplesCount;
    }

    /**
     * Shall be used in case of pcm switching from one rate to another.
     *
     * @param sampleRate requested sample rate
     * @return Constructed settings object for requested sample rate
     */
    public static AudioSettings getSettingsForRate(int sampleRate) {
        // Each call builds a new object and so queries the platform minimum sizes again.
        return new AudioSettings(sampleRate);
    }

    private static short getChannelNumber(int inChannelFormat, int outChannelFormat) {
        short inChannelsNumber = getChannelsNumber(inChannelFormat);
        short outChannelsNumber = getChannelsNumber(outChannelFormat);
        if (inChannelsNumber != outChannelsNumber) {
            throw new IllegalArgumentException(
                    "In & out channel number mismatch unsupported yet! in " + inChannelsNumber + " out " + outChannelsNumber);
        }
        return inChannelsNumber;
    }

    // Maps an AudioFormat channel mask to the count used by getChannelNumber; any mask not listed
    // throws IllegalArgumentException.
    private static short getChannelsNumber(int channelFormat) {
        switch (channelFormat) {
            case AudioFormat.CHANNEL_IN_MONO:
            case AudioFormat.CHANNEL_OUT_MONO:
            case AudioFormat.CHANNEL_OUT_QUAD:
                return 1;
            case AudioFormat.CHANNEL_OUT_STEREO:
                return 2;
            case AudioFormat.CHANNEL_OUT_SURROUND:
                return 4;
            case AudioFormat.CHANNEL_OUT_5POINT1:
                return 6;
            case AudioFormat.CHANNEL_OUT_7POINT1:
            case AudioFormat.CHANNEL_OUT_7POINT1_SURROUND:
                return 8;
            default:
                throw new IllegalArgumentException("Unknown channel format " + channelFormat);
        }
    }

    private static short getSampleSizeInBits(int audioFormat) {
        return 16;
    }

    public static int getSamplesCountFromBufferSize(int bufferSize) {
        // Integer division by 2 bytes per sample: 321 bytes give 160 samples, and the odd byte is
        // dropped.
        return bufferSize / AUDIO_FORMAT_BYTES_PER_SAMPLE;
    }

    public static int getBufferSizeFromSamplesCount(int samplesCount) {
        return samplesCount * AUDIO_FORMAT_BYTES_PER_SAMPLE;
    }

    // Bluetooth headphones, USB and HDMI outputs use MODE_NORMAL; every other device, including
    // the speakerphone and headsets, uses MODE_IN_COMMUNICATION.
    public static int getAudioMode(AudioOutDevice currentAudioDevice) {
        switch (currentAudioDevice) {
            case BLUETOOTH_HEADPHONES:
            case TYPE_USB_DEVICE:
            case TYPE_HDMI:
                return AudioManager.MODE_NORMAL;

            default:
                return AudioManager.MODE_IN_COMMUNICATION;
        }
    }

    // Headsets and wired headphones get the voice-call stream; every other output, Bluetooth
    // headphones and the speakerphone included, gets the music stream.
    public static int getAudioPlayerStream(AudioOutDevice currentAudioDevice) {
        switch (currentAudioDevice) {
            case WIRED_HEADSET:
            case WIRED_HEADPHONES:
            case BLUETOOTH_HEADSET:
                return AudioManager.STREAM_VOICE_CALL;

            default:
                return AudioManager.STREAM_MUSIC;
        }
    }

    public static boolean getSpeakerState(AudioOutDevice currentAudioDevice) {
        return currentAudioDevice == AudioOutDevice.SPEAKERPHONE;
    }

    public static AudioEngineType getDefaultEngineType() {
        return AudioEngineType.opensl;
    }

    @Override
    public String toString() {
        // Reports the static stream and source constants, not the device-dependent values from
        // getAudioPlayerStream.
        return "AudioSettings [playerStream=" + AUDIO_PLAYER_STREAM + ", recordSource=" + AUDIO_RECORDER_SOURCE
                + ", audioFormat=" + AUDIO_FORMAT + "(" + AUDIO_FORMAT_BITS_PER_SAMPLE + "bits per sample)"
                + ", channelNumber=" + CHANNEL_NUMBER + ", sample size=" + SAMPLE_SIZE_IN_SECONDS_DIVIDEND + "/"
                + SAMPLE_SIZE_IN_SECONDS_DENOMINATOR + "s, sampleRate=" + sampleRate + ", sampleSizeInBytes="
                + sampleSizeInBytes + ", sampleSizeInFrames=" + sampleSizeInFrames
                + ", audioPlayerBufferSizeInBytes=" + audioPlayerBufferSizeInBytes
                + ", audioRecorderBufferSizeInBytes=" + audioRecorderBufferSizeInBytes + ", audioPlayerMinBufferSize="
                + audioPlayerMinBufferSize + ", audioRecorderMinBufferSize=" + audioRecorderMinBufferSize + "]";
    }

}
