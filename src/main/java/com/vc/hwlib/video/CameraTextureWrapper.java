/*
 * Defines what a camera manager needs from a preview target: the texture, a check that it still
 * fits the current preview size, and a relayout request.
 */
package com.vc.hwlib.video;

/**
 * A preview target handed to a camera manager: the texture (SurfaceTexture or SurfaceHolder) the
 * camera draws its preview into, and the size the view was laid out for.
 */
public interface CameraTextureWrapper {

    /**
     * Returns a plain Object, so a caller must check which kind of texture it is before using it.
     */
    Object getPreviewTexture();

    /**
     * True when a texture is set and was made for the given preview size.
     */
    boolean isUsable(VideoSize params);

    /**
     * Asks the view that owns the texture to lay out again for a new preview aspect ratio.
     */
    void updateAspectRatio();
}
