/*
 * Keeps the camera preview target, its size and the view that shows it as one atomically swapped
 * triple, so readers get a texture, size and view that belong together. Camera code asks isUsable
 * whether the stored size matches the requested one. updateSize swaps in a new size, and
 * updateAspectRatio schedules a relayout of the view.
 */
package com.vc.hwlib.video;

import android.view.View;

import com.vc.data.struct.Triple;

import java.util.concurrent.atomic.AtomicReference;

public final class Camera1APIPreviewHolder<T> implements CameraTextureWrapper {

    public Camera1APIPreviewHolder() {
        super();
    }

    /**
     * Reads the triple when it runs rather than when it is posted, so it lays out whichever view
     * is current at that moment.
     */
    private final Runnable requestLayoutAction = new Runnable() {
        @Override
        public void run() {
            final Triple<T, VideoSize, View> captured = texture.get();
            if (captured != null)
                captured.third.requestLayout();
        }
    };

    private final AtomicReference<Triple<T, VideoSize, View>> texture = new AtomicReference<>();

    @Override
    public T getPreviewTexture() {
        final Triple<T, VideoSize, View> captured = texture.get();
        return null == captured ? null : captured.first;
    }

    @Override
    public boolean isUsable(final VideoSize params) {
        final Triple<T, VideoSize, View> captured = texture.get();
        return captured != null && captured.second.equals(params);
    }

    public void setTexture(final Triple<T, VideoSize, View> newValue){
        texture.set(newValue);
    }

    @Override
    public void updateAspectRatio() {
        final Triple<T, VideoSize, View> captured = texture.get();
        if (captured != null) {
            // Removing before posting leaves at most one relayout pending, however often this is
            // called.
            captured.third.removeCallbacks(requestLayoutAction);
            captured.third.post(requestLayoutAction);
        }
    }

    public boolean updateSize(final VideoSize size) {
        boolean updated = false;
        final Triple<T, VideoSize, View> oldValue = texture.get();
        if (size != null && oldValue != null && !oldValue.second.equals(size)) {
            final Triple<T, VideoSize, View> newValue = Triple.create(oldValue.first, size, oldValue.third);
            // Fails if another thread replaced the triple after it was read; the method then
            // returns false instead of retrying.
            updated = texture.compareAndSet(oldValue, newValue);
        }
        return updated;
    }
}
