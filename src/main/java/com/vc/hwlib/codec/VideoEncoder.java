/*
 * Wraps an Android MediaCodec hardware video encoder behind ICodecInterface, feeding raw frames in
 * and copying encoded frames out synchronously. init stores the codec name, MIME type, profile,
 * level and color format. setMediaFormat then creates, configures and starts the codec through
 * reinit and sizes the byte arrays. convert submits one frame and collects at most one encoded
 * frame per call, without waiting. After setup, every call that checks the thread must come from
 * the thread that ran reinit; release stops and frees the codec and clears the shared state.
 */
package com.vc.hwlib.codec;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

@TargetApi(19)
public class VideoEncoder implements ICodecInterface {

    private static final boolean PRINT_LOG = false;
    /**
     * Both arrays are sized by setMediaFormat to width*height*3/2 bytes and exposed through the
     * getters; they are null before setup and after release.
     */
    private byte[] mJniOutputData;
    private byte[] mJniInputData;
    private String mName;
    private String mTag;
    private int mProfile;
    private int mLevel;
    private int mColor;

    private MediaCodec mCodec;
    private Thread mediaCodecThread;
    private final String CODEC_TAG = VideoEncoder.class.getSimpleName();

    private ByteBuffer[] mInputBuffers;
    private ByteBuffer[] mOutputBuffers;
    private MediaCodec.BufferInfo mOutputBufferInfo;

    /**
     * Starts true and is set again by requestKeyFrame. Each dequeued output buffer replaces it
     * with that buffer's sync bit, and while it is true the next queued input carries the sync
     * flag.
     */
    private boolean mKeyFrame = true;

    private long mInputTimeStamp = 0;
    private long mOutputTimeStamp = 0;

    /**
     * The thread is recorded by reinit and cleared by release, so before setup or after release
     * any thread passes; otherwise a call from a different thread throws.
     */
    private void checkOnMediaCodecThread() {
        if (mediaCodecThread != null
                && mediaCodecThread.getId() != Thread.currentThread().getId())
            throw new RuntimeException("MediaCodecVideoEncoder previously operated on " + mediaCodecThread +
                    " but is now called on " + Thread.currentThread());
    }

    @Override
    public long convert(byte[] ibuf, byte[] obuf, long timeout) {
        int outputBufferIndex = -1;
        checkOnMediaCodecThread();
        //****InputBuffer
        int inputBufferIndex = mCodec.dequeueInputBuffer(0);
        // Presentation time in microseconds from the monotonic clock, taken when the frame is
        // submitted.
        mInputTimeStamp = System.nanoTime() / 1000;

        if (inputBufferIndex >= 0) {
            try {
                ByteBuffer inputBuffer = mInputBuffers[inputBufferIndex];
                ((Buffer) inputBuffer).clear();
                // put throws if ibuf is larger than the codec buffer, and that surfaces as the
                // RuntimeException below.
                inputBuffer.put(ibuf, 0, ibuf.length);
                // The queued size is ibuf.length, so only the bytes of this frame are encoded.
                mCodec.queueInputBuffer(
                        inputBufferIndex, 0,
                        ibuf.length,
                        mInputTimeStamp, mKeyFrame ? MediaCodec.BUFFER_FLAG_SYNC_FRAME : 0
                );
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException();
            }
        }

        //****OutputBuffer
        int size = 0;
        // Output is also polled with zero wait, so the encoded frame returned may come from an
        // earlier call's input, and the method returns 0 when nothing is ready.
        outputBufferIndex = mCodec.dequeueOutputBuffer(mOutputBufferInfo, 0);
        mOutputTimeStamp = mOutputBufferInfo.presentationTimeUs;

        if (outputBufferIndex >= 0) {
            try {
                // BUFFER_FLAG_SYNC_FRAME has the value 1, so comparing the masked flags with 1
                // tests exactly that bit.
                mKeyFrame = (mOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) == 1;

                ByteBuffer outputBuffer = mOutputBuffers[outputBufferIndex];
                size = mOutputBufferInfo.size;
                ((Buffer) outputBuffer).position(mOutputBufferInfo.offset);
                // obuf must hold at least info.size bytes; mJniOutputData is sized to one raw
                // frame for this purpose.
                outputBuffer.get(obuf, 0, size);
                ((Buffer) outputBuffer).position(mOutputBufferInfo.offset);
                // Returning the buffer without rendering frees it for the encoder; skipping this
                // would use up the output buffers.
                mCodec.releaseOutputBuffer(outputBufferIndex, false);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException();
            }
        } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            // The cached array is refreshed after the codec replaces its output buffers, and this
            // call reports no output.
            mOutputBuffers = mCodec.getOutputBuffers();
            return 0;
        }
        return size;
    }

    @Override
    public String getCodecClassName() {
        return CODEC_TAG;
    }


    public byte[] getInputData() {
        return mJniInputData;
    }

    public long getInputTimeStamp() {
        return mInputTimeStamp;
    }

    public byte[] getOutputData() {
        return mJniOutputData;
    }

    public long getOutputTimeStamp() {
        return mOutputTimeStamp;
    }

    @Override
    public boolean init(String name, String tag, int profile, int level, int color) {
        // Tears down any running codec first, so every setup starts from a fresh codec.
        release();
        mName = name;
        mTag = tag;
        mProfile = profile;
        mLevel = level;
        mColor = color;
        return true;
    }

    @Override
    public boolean isKeyFrame() {
        return mKeyFrame;
    }

    public void reinit() {
        // Re-running init with the stored values releases the current codec and clears
        // mediaCodecThread before it is set again below.
        init(mName, mTag, mProfile, mLevel, mColor);
        mediaCodecThread = Thread.currentThread();
        try {
            // mName comes from init, so init must run before either setMediaFormat overload.
            mCodec = MediaCodec.createByCodecName(mName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mOutputBufferInfo = new MediaCodec.BufferInfo();
    }

    @Override
    public void release() {
        mInputBuffers = null;
        mOutputBuffers = null;

        if (mCodec != null) {
            try {
                //Send EndOfStream
                int inputBufferIndex = mCodec.dequeueInputBuffer(0);
                if (inputBufferIndex >= 0) {
                    mCodec.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }

                mCodec.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            // An IllegalStateException from queueing or stop is only printed, so the codec is
            // still released.
            mCodec.release();
        }

        mJniInputData = null;
        mJniOutputData = null;
        mCodec = null;
        mOutputBufferInfo = null;
        mediaCodecThread = null;
    }

    @Override
    public boolean requestKeyFrame() {
        checkOnMediaCodecThread();
        mKeyFrame = true;
        Bundle b = new Bundle();
        // Asks the running encoder for a sync frame; mKeyFrame also makes the next queued input
        // carry the sync flag.
        b.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
        mCodec.setParameters(b);
        return true;
    }

    @Override
    public boolean setBitrate(int bitrate) {
        checkOnMediaCodecThread();

        Bundle b = new Bundle();
        // Scaled by 1024, so an argument of 500 is sent as 512000.
        b.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate * 1024);
        mCodec.setParameters(b);
        return true;
    }

    @Override
    public void setMediaFormat(int videoWidth, int videoHeight, int frameRate, int bitratePerSecond) {
        reinit();

        // Raw frame size at 12 bits per pixel: 640x480 gives 640*480*3/2 = 460800 bytes, used for
        // both arrays and the maximum input size.
        final int bufferSize = videoWidth * videoHeight * 3 / 2;
        mJniInputData = new byte[bufferSize];
        mJniOutputData = new byte[bufferSize];

        MediaFormat mediaFormat = new MediaFormat();
        mediaFormat.setString(MediaFormat.KEY_MIME, mTag);
        mediaFormat.setInteger(MediaFormat.KEY_WIDTH, videoWidth);
        mediaFormat.setInteger(MediaFormat.KEY_HEIGHT, videoHeight);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 10);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 180);
        // Scaled by 1000, so 800 configures 800000.
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 1000 * bitratePerSecond);
        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, bufferSize);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColor);
        // -1 means no profile or level is set, leaving the choice to the codec.
        if (-1 != mProfile)
            mediaFormat.setInteger(MediaFormat.KEY_PROFILE, mProfile);
        if (-1 != mLevel)
            mediaFormat.setInteger(MediaFormat.KEY_LEVEL, mLevel);
        mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE,
                MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);      //CBR

        // The order matters: configure, then start, and only then fetch the buffer arrays.
        mCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mCodec.start();
        mInputBuffers = mCodec.getInputBuffers();
        mOutputBuffers = mCodec.getOutputBuffers();
    }

    public void setMediaFormat(MediaFormat mediaFormat) {
        reinit();

        final int videoWidth = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
        final int videoHeight = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
        // Uses the same 3/2 sizing as the other overload, but takes width and height from the
        // supplied format.
        final int bufferSize = videoWidth * videoHeight * 3 / 2;
        mJniInputData = new byte[bufferSize];
        mJniOutputData = new byte[bufferSize];

        mCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mCodec.start();
        mInputBuffers = mCodec.getInputBuffers();
        mOutputBuffers = mCodec.getOutputBuffers();
    }

}
