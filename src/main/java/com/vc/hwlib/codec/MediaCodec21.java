/*
 * Wraps an Android MediaCodec as a video encoder, fetching each input and output buffer by index
 * instead of caching buffer arrays. init stores the codec name, MIME type, profile, level and
 * color format after releasing any earlier codec. setMediaFormat creates, configures and starts
 * the encoder and binds it to the calling thread, which convert, setBitrate and requestKeyFrame
 * must share. convert feeds one raw frame and returns at most one encoded frame per call without
 * waiting, prefixed by its 4-byte big-endian length.
 */
package com.vc.hwlib.codec;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;

import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(21)
public class MediaCodec21 implements ICodecInterface {
    final private String CODEC_TAG = MediaCodec21.class.getSimpleName();
    private static final boolean PRINT_LOG = false;

    private String mName = null;
    private String mTag = null;
    private int mProfile = -1;
    private int mLevel = -1;
    private int mColor = -1;
    private MediaCodec mCodec = null;
    private MediaCodec.BufferInfo mCodecBufferInfo;
    /**
     * Id of the thread that ran setMediaFormat. It is 0 before setup and -1 after release, so
     * thread checks fail until setMediaFormat runs.
     */
    private long mCodecThreadId; //codec是不是需要在特定的线程中创建和运行？
    /**
     * Starts true so the first frame is queued as a key frame; after that it follows the last
     * output's flag or a requestKeyFrame call.
     */
    private boolean mKeyFrame = true;

    /**
     * The body is empty, so log calls do nothing unless a subclass overrides it.
     */
    protected void log(String str) {
    }

    protected void checkOnMediaCodecThread() {
        if(mCodecThreadId != Thread.currentThread().getId())
            throw new RuntimeException(
                    "MediaCodecVideoEncoder previously operated on " + mCodecThreadId +
                            " but is now called on " + Thread.currentThread().getId());
    }

    @Override
    public String getCodecClassName() {
        return CODEC_TAG;
    }

    @Override
    public boolean init(String name, String tag, int profile, int level, int color) {
        log("init " + mName + "\r\n" + mTag + "\r\np:" + mProfile + "\r\nl:" + mLevel + "\r\nc:" + mColor);

        //先释放之前的资源，出现异常就在这个地方释放资源，然后再次创建
        release();

        mName = name;
        mTag = tag;
        mProfile = profile;
        mLevel = level;
        mColor = color;

        return true;
    }

    @Override
    public void setMediaFormat(int width, int height, int delta, int bitrate) {
        log("setMediaFormat " + width + " " + height + " " + delta + " " + bitrate);

        // The arguments are read before init's release clears the fields, so the stored settings
        // survive while any running codec is freed.
        init(mName, mTag, mProfile, mLevel, mColor);

        mCodecThreadId = Thread.currentThread().getId();;
            try {
                //创建指定名称的codec，参数为codec的名称，编码格式是在configure中指定的
                mCodec = MediaCodec.createByCodecName(mName);
            } catch (IOException iox) {
                //如果创建codec出现异常，那么停止后面的流程，抛出异常
                iox.printStackTrace();
                // mCodec is still null here, because init released the old codec before creation
                // failed.
                throw new RuntimeException();
            }

            //创建信息元组，信息元组中存放的是输入或输出的buffer的一些数据信息
            mCodecBufferInfo = new MediaCodec.BufferInfo();
            //创建form，用来进行配置信息的设定
            MediaFormat form = new MediaFormat();
            //设置form的mime类型
            form.setString(MediaFormat.KEY_MIME, mTag);
            form.setInteger(MediaFormat.KEY_WIDTH, width);
            form.setInteger(MediaFormat.KEY_HEIGHT, height);
            form.setInteger(MediaFormat.KEY_FRAME_RATE, 10);
            form.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 180);
            // bitrate is in thousands of bits per second, so 512 becomes 512000.
            form.setInteger(MediaFormat.KEY_BIT_RATE, bitrate * 1000);
            //设置最大输入值
            form.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, width * height * 3 / 2);
            // The maximum input size set above fits one 12-bit-per-pixel frame: 640 by 480 gives
            // 460800 bytes.
            form.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColor);
            if (-1 != mProfile) {
                form.setInteger(MediaFormat.KEY_PROFILE, mProfile);
            }
            if (-1 != mLevel) {
                form.setInteger(MediaFormat.KEY_LEVEL, mLevel);
            }
            //采用固定码率(CBR)策略
            form.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
            //设置codec的媒体源格式，CONFIGURE_FLAG_ENCODE指明要把form使用在编码器模式，即为编码处理。
            try {
                // If configure or start throws, the codec is freed and nulled before the exception
                // is rethrown, so a later release skips it; the settings and thread id stay set.
                mCodec.configure(form, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                //调用codec的start方法，准备进入初始的编码过程，该方法需要在configure配置后调用，flush之后也要调用
                mCodec.start();
            } catch (RuntimeException e) {
                mCodec.release();
                mCodec = null;
                throw e;
            }



    }

    @Override
    public boolean isKeyFrame() {
        return mKeyFrame;
    }

    @Override
    public long convert(byte[] in, byte[] out, long timeMs) {
        log("convert " + in.length + " " + out.length);

        checkOnMediaCodecThread();

            //入队
            int inputBufferIndex = mCodec.dequeueInputBuffer(0);
            // A zero timeout returns at once; with no free input buffer the frame is dropped
            // without error.
            if (inputBufferIndex >= 0) {
                try {
                    ByteBuffer buffer = mCodec.getInputBuffer(inputBufferIndex);
                    // A null buffer becomes a RuntimeException here, which the catch below
                    // rethrows like any other input failure.
                    if (null == buffer) {
                        throw new RuntimeException();
                    }
                    buffer.clear();
                    buffer.put(in, 0, in.length);
                    log("convert input " + timeMs + " " + (mKeyFrame ? "true" : "false"));
                    // Timestamps are queued in microseconds, and the key-frame flag comes from the
                    // last output or from requestKeyFrame.
                    mCodec.queueInputBuffer(inputBufferIndex, 0, in.length, timeMs * 1000, mKeyFrame ?
                            MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RuntimeException();
                }
            }

            //出队
            int res = mCodec.dequeueOutputBuffer(mCodecBufferInfo, 0);
            timeMs = mCodecBufferInfo.presentationTimeUs / 1000;
            log("convert output " + timeMs + " f:" + mCodecBufferInfo.flags);
            if (res >= 0) {
                //编码或解码出一个队列
                try {
                    mKeyFrame = (mCodecBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == MediaCodec.BUFFER_FLAG_KEY_FRAME;

                    int outputBufferIndex = res;
                    // The output buffer is looked up by index on each call, so no buffer-change
                    // result needs handling.
                    ByteBuffer buffer = mCodec.getOutputBuffer(outputBufferIndex);
                    if (null == buffer) {
                        throw new RuntimeException();
                    }
                    int outSize = mCodecBufferInfo.size;

                    // Example for the prefix below: an outSize of 1000 writes 0, 0, 3, 232 into
                    // out[0..3]; out must hold the size plus 4 bytes.
                    buffer.position(mCodecBufferInfo.offset);

                    //size prefix (big-endian)
                    out[3] = (byte) (outSize & 255);
                    out[2] = (byte) ((outSize >> 8) & 255);
                    out[1] = (byte) ((outSize >> 16) & 255);
                    out[0] = (byte) (outSize >> 24);
                    //data
                    buffer.get(out, 4, mCodecBufferInfo.size);
                    //restore position
                    buffer.position(mCodecBufferInfo.offset);
                    // The output buffer must be handed back before the codec can fill it again.
                    mCodec.releaseOutputBuffer(outputBufferIndex, false);
                    return timeMs;
                } catch (Exception e) {
                    e.printStackTrace();
                    //出异常，抛出异常，不再向下运行
                    throw new RuntimeException();
                }
            }

        // Every negative result, including output-format and buffer changes, ends here and returns
        // 0.
        return 0;
    }

    @Override
    public boolean setBitrate(int bitrate) {
        log("setBitrate " + bitrate);

        checkOnMediaCodecThread();

        Bundle params = new Bundle();
        //设置要改变的bitrate的数量
        params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate * 1024);
        // The factor here is 1024, so 512 becomes 524288.
        mCodec.setParameters(params);

        return true;
    }

    @Override
    public boolean requestKeyFrame() {
        log("requestKeyFrame");

        checkOnMediaCodecThread();

        // Flags the next queued input as a key frame and also asks the codec for a sync frame.
        mKeyFrame = true;
        Bundle params = new Bundle();
        params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
        mCodec.setParameters(params);

        return true;
    }

    @Override
    public void release() {
        log("release " + mName + "\r\n" + mTag + "\r\np:" + mProfile + "\r\nl:" + mLevel + "\r\nc:" + mColor);

        // This block has no try, so an exception from dequeue, queue or stop leaves release before
        // the codec is freed and the fields below are reset.
        if (null != mCodec) {
            // signal end of stream
            int inputBufIndex = mCodec.dequeueInputBuffer(0);
            if (inputBufIndex >= 0) {
                mCodec.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }
            mCodec.stop();
            mCodec.release();
        }
        //指向空
        mCodec = null;
        mName = null;
        mTag = null;
        mProfile = -1;
        mLevel = -1;
        mColor = -1;
        mCodecBufferInfo = null;
        // -1 makes every thread check fail until setMediaFormat runs again.
        mCodecThreadId = -1;
    }
}
