/*
 * Passes camera frames from capture callbacks to native code on a dedicated worker thread, through
 * a fixed pool of reusable cells. execute sizes the pool, queues every cell index as free and
 * starts one executor, either API1 or API2 depending on its argument. Producers take a free index,
 * fill that cell and hand the index to the executor through onFrameAvailable; the executor sends
 * the frame to JniMethods and then offers the index back to freeCells. clearQueue pauses the
 * executor, which ends its loop, and drops the pool, so execute must run again before frames are
 * accepted.
 */
package com.vc.hwlib.video;

import android.annotation.TargetApi;
import android.media.Image;
import android.os.Build;
import android.util.Log;

import com.vc.intent.EventHandleInvalidParams;
import com.vc.intent.EventHideCameraPreview;
import com.vc.jnilib.JniMethods;
import com.vc.utils.ConcurrencyUtils;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReferenceArray;

class CameraFrameHandler {
    private static final String TAG = "CameraFrameHandler";
    private static class Holder {
        public static final CameraFrameHandler INSTANCE = new CameraFrameHandler();
    }

    /**
     * Indices of cells that are free to be filled; executors offer an index back here once they
     * have finished with its frame.
     */
    private final ConcurrentLinkedQueue<Integer> freeCells = new ConcurrentLinkedQueue<>();
    private AtomicReferenceArray<Frame> framesArray;
    private FrameExecutorControl executorCtl;
    /**
     * Shared by the handler and whichever executor is running: init sets it, and both executor
     * loops run only while it stays true.
     */
    private volatile boolean imageSendingMode = false;

    private CameraFrameHandler() {

    }

    public static CameraFrameHandler getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * This runs before an executor is created because API2FrameExecutor captures framesArray when
     * it is constructed.
     */
    private void init(final int api, final int imgCnt) {
        framesArray = new AtomicReferenceArray<>(imgCnt);
        fillFreeCells(api);
        imageSendingMode = true;
    }

    /**
     * With the array nulled, getFrameByIndex returns null and both writeFrame overloads ignore
     * their callers until execute runs again.
     */
    void clearQueue() {
        if (executorCtl != null)
            executorCtl.pause();
        framesArray = null;
    }

    public void execute(final int api, final int imgCnt) {
        init(api, imgCnt);
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        final FrameExecutorControl runnable;
        // api: 1 - camera API1 buffers, 2 - camera2 images
        if (api == 2) {
            runnable = new API2FrameExecutor();
        } else {
            runnable = new API1FrameExecutor();
        }
        // Calling shutdown right after submitting lets the single thread end once run returns, so
        // each execute leaves no idle thread behind.
        executor.execute((Runnable) runnable);
        executor.shutdown();
        executorCtl = runnable;
    }

    /**
     * For API 1, each cell also gets a byte buffer from CameraAPI1Manager; API 2 cells stay empty
     * until an Image is written into them. For example, imgCnt 4 queues indices 0, 1, 2 and 3.
     */
    private void fillFreeCells(final int api) {
        freeCells.clear();
        for (int i = 0; i < framesArray.length(); i++) {
            Frame underlying = new Frame();
            if (api == 1) {
                CameraAPI1Manager.getInstance().allocateBuff(underlying);
            }
            framesArray.set(i, underlying);
            freeCells.offer(i);
        }
    }

    Frame getFrameByIndex(final int idx) {
        // Reads the field into a local once, so a concurrent clearQueue cannot null it between the
        // check and the get.
        final AtomicReferenceArray<Frame> frames = framesArray;
        return frames != null ? frames.get(idx) : null;
    }

    int getFreeCellIndex() {
        final Integer index = freeCells.poll();
        // A result of -1 means no cell is free at the moment.
        return index != null ? index : -1;
    }

    /**
     * Stores only size, format, angle and facing; the pixel bytes stay in the cell's own
     * cameraData array.
     */
    void writeFrame(final int idx, int mWidth, int mHeight, int format, int degree, final int cameraFacing) {
        final AtomicReferenceArray<Frame> frames = framesArray;
        if (frames != null) {
            frames.get(idx).write(mWidth, mHeight, format, degree, cameraFacing);
        }
    }

    /**
     * Claims a free cell for a camera2 Image and queues it for sending. A false result means no
     * cell was free or the pool was cleared, and the image was not stored.
     */
    boolean writeFrame(Image image, int degree, final int cameraFacing) {
        final int freeCellIndex = getFreeCellIndex();
        final AtomicReferenceArray<Frame> frames = framesArray;
        final Frame cell = (freeCellIndex >= 0 && frames != null) ? frames.get(freeCellIndex) : null;
        if (cell != null) {
            cell.write(image, degree, cameraFacing);
            executorCtl.onFrameAvailable(freeCellIndex);
        } else {
            return false;
        }
        return true;
    }

    /**
     * Lets the handler feed an executor frame indices and also stop it, through one reference.
     */
    interface FrameExecutorControl extends CameraPreviewCallback.onWriteFrameListener {
        void pause();
    }

    /**
     * Consumer for camera2 Images. It waits under lock while its queue is empty. On each pass it
     * either sends the next queued frame or, after pause, closes every queued image and ends.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private class API2FrameExecutor implements Runnable, FrameExecutorControl {

        private ConcurrentLinkedQueue<Integer> framesQueue = new ConcurrentLinkedQueue<>();
        private final Object lock = new Object();
        /**
         * Captured at construction, so pending images can still be closed after clearQueue has
         * nulled the handler's field.
         */
        private final AtomicReferenceArray<Frame> frames = framesArray;
        private AtomicBoolean paused = new AtomicBoolean(false), clearQueue = new AtomicBoolean(false);

        @Override
        public void run() {
            while (imageSendingMode) {
                // Each pass holds lock for its whole step, and pause also takes lock, so a pause
                // is seen at the next pass at the latest.
                synchronized (lock) {
                    if (clearQueue.get()) {
                        performClearingQueue();
                    } else {
                        sendFrame();
                    }
                }
            }
        }

        @Override
        public void onFrameAvailable(int idx) {
            // The index is queued before resume, so the loop finds it when it wakes.
            framesQueue.offer(idx);
            if (paused.get()) {
                resume();
            }
        }

        @Override
        public void pause(){
            synchronized (lock) {
                // The run loop checks clearQueue before sending, so the next pass closes every
                // queued image instead of sending it.
                clearQueue.set(true);
                paused.set(true);
                lock.notifyAll();
            }
        }

        private boolean mPrintLog = false;

        private void clearQueue() {
            if (mPrintLog) {
                Log.i("ANR_DEBUG", "Performing clearing queue,is main thread = " + isMainThread());
            }
            if (frames != null) {
                while (true) {
                    Integer itemNumber = framesQueue.poll();
                    if (itemNumber == null)
                        break;
                    // Closing each queued image lets its source reuse the buffer, since these
                    // frames will never be sent.
                    frames.get(itemNumber).image.close();
                }
            }
        }

        private void performClearingQueue() {
            clearQueue();
            // Clearing ends this executor: the loop exits after this pass, and only a new execute
            // starts sending again.
            imageSendingMode = false;
            clearQueue.set(false);
        }

        private void sendFrame() {
            final Integer itemNumber = framesQueue.poll();
            if (itemNumber != null) {
                Image image = null;
                try {
                    Frame frame = framesArray.get(itemNumber);
                    image = frame.image;
                    // While paused, the frame is dropped, but the image is still closed and its
                    // cell freed below.
                    if (!paused.get()) {
                        Image.Plane[] planes = image.getPlanes();
                        // Planes 0, 1 and 2 are the Y, U and V planes of YUV_420_888. Each is
                        // passed with its pixel and row stride so native code can read interleaved
                        // or padded layouts.
                        new JniMethods().OnVideoRecordReady21_YUV_420_888(
                                planes[0].getBuffer(), planes[0].getPixelStride(), planes[0].getRowStride(),
                                planes[1].getBuffer(), planes[1].getPixelStride(), planes[1].getRowStride(),
                                planes[2].getBuffer(), planes[2].getPixelStride(), planes[2].getRowStride(),
                                image.getWidth(), image.getHeight(), image.getFormat(), frame.degree,
                                frame.cameraFacing);
                    }
                } catch (final Exception e) {
                    Log.e("Exception", "Frame Sending Exception");
                    e.printStackTrace();
                    // Any failure stops the loop permanently; the image is still closed and the
                    // cell returned.
                    imageSendingMode = false;
                }
                if (image != null) {
                    image.close();
                }
                freeCells.offer(itemNumber);
            } else {
                try {
                    // With nothing queued, the thread marks itself paused and waits, so the next
                    // onFrameAvailable calls resume and wakes it.
                    paused.set(true);
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

        private void resume() {
            synchronized (lock) {
                paused.set(false);
                lock.notifyAll();
            }
        }

        boolean isMainThread() {
            return ConcurrencyUtils.isMainThread() ;
        }


    }

    /**
     * Consumer for Camera API 1 byte buffers. It registers itself as the preview callback's frame
     * listener, then loops, sending queued cells to native code and reporting each result through
     * EventBus.
     */
    private class API1FrameExecutor implements Runnable, FrameExecutorControl {

        private ConcurrentLinkedQueue<Integer> framesQueue = new ConcurrentLinkedQueue<>();
        final CameraPreviewCallback cameraPreviewCallback = CameraAPI1Manager.getInstance().getCameraDataHandler();
        private final Object lock = new Object();
        private volatile int index;
        private volatile boolean mWasSent = true;
        private volatile boolean paused = false;

        private API1FrameExecutor() {
            cameraPreviewCallback.setOnWriteFrameListener(this);
        }

        @Override
        public void run() {
            while (imageSendingMode) {
                synchronized (lock) {
                    // Also waits once the pool has been dropped, so a pause wakes the loop only
                    // for it to exit at the imageSendingMode check.
                    if (framesQueue.isEmpty() || framesArray == null) {
                        try {
                            paused = true;
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    try {
                        index = framesQueue.poll();
                        final Frame frame = framesArray.get(index);
                        // When paused, the short-circuit skips the native call and the frame
                        // counts as sent. Otherwise the native result decides: for example, with
                        // paused false and OnVideoRecordReady returning false,
                        // EventHandleInvalidParams is posted.
                        handleReturnedFrameState(paused || new JniMethods().OnVideoRecordReady(frame.cameraData, frame.mWidth,
                                frame.mHeight, frame.format, frame.degree, frame.cameraFacing));

                        if (freeCells != null)
                            freeCells.offer(index);
                    } catch (Exception e) {
                        Log.e("Exception", "Frame Sending Exception");
                        e.printStackTrace();
                        imageSendingMode = false;
                    }
                }
            }
        }

        @Override
        public void onFrameAvailable(int idx) {
            // The value -1 arrives when the preview callback held no current cell, and nothing is
            // queued.
            if (idx == -1)
                return;
            framesQueue.offer(idx);
            if (paused) {
                resume();
            }
        }

        @Override
        public void pause() {
            synchronized (lock) {
                paused = true;
                // Unlike the camera2 executor, pausing ends this executor outright and drops the
                // pool, so the loop exits at its next check.
                imageSendingMode = false;
                framesArray = null;
                lock.notifyAll();
            }
        }

        private void resume() {
            synchronized (lock) {
                paused = false;
                lock.notifyAll();
            }
        }

        /**
         * On success, the hide-preview event is posted only for this executor's first frame,
         * because mWasSent starts true and is cleared afterwards. A failure posts
         * EventHandleInvalidParams, which CameraPreviewCallback handles by resetting its
         * parameters.
         */
        private void handleReturnedFrameState(final boolean isVideoRecordRunning) {
            if (isVideoRecordRunning) {
                sendHideViewIntent(mWasSent);
                mWasSent = false;
            } else {
                EventBus.getDefault().post(new EventHandleInvalidParams());
            }
        }

        private void sendHideViewIntent(final boolean wasSent) {
            if (wasSent) {
                EventBus.getDefault().post(new EventHideCameraPreview());
            }
        }
    }
}
