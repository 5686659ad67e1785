/*
 * Translates the PixelFormat constant of an Android surface into an SDL pixel format code with a
 * single switch. The SDL codes are private constants, so the native view receives the value SDL
 * defines for that layout and never an Android constant.
 */
package com.vc.gui.logic.opengl.sdl;

import android.graphics.PixelFormat;

/**
 * Maps an Android surface pixel format to the SDL_PIXELFORMAT_* code the native view expects.
 */
public final class SdlPixelFormat {
    /**
     * Values as SDL defines them for each layout. They are passed on unchanged and never built
     * from parts.
     */
    private static final int SDL_PIXELFORMAT_RGB332 = 0x14110801;
    private static final int SDL_PIXELFORMAT_RGBA4444 = 0x15421002;
    private static final int SDL_PIXELFORMAT_RGBA5551 = 0x15441002;
    private static final int SDL_PIXELFORMAT_RGB565 = 0x15151002;
    private static final int SDL_PIXELFORMAT_RGB888 = 0x16161804;
    private static final int SDL_PIXELFORMAT_RGBX8888 = 0x16261804;
    private static final int SDL_PIXELFORMAT_RGBA8888 = 0x16462004;

    private SdlPixelFormat() {
    }

    /**
     * Formats without an SDL counterpart give RGB565.
     */
    @SuppressWarnings("deprecation")
    public static int getSdlPixelFormat(int androidFormat) {
        switch (androidFormat) {
            case PixelFormat.RGB_332:
                return SDL_PIXELFORMAT_RGB332;
            case PixelFormat.RGBA_4444:
                return SDL_PIXELFORMAT_RGBA4444;
            case PixelFormat.RGBA_5551:
                return SDL_PIXELFORMAT_RGBA5551;
            case PixelFormat.RGB_888:
                return SDL_PIXELFORMAT_RGB888;
            case PixelFormat.RGBX_8888:
                return SDL_PIXELFORMAT_RGBX8888;
            case PixelFormat.RGBA_8888:
                return SDL_PIXELFORMAT_RGBA8888;
            // RGB_565 and every format not listed above share this branch, so a newer constant
            // such as RGBA_F16 is also reported as RGB565.
            case PixelFormat.RGB_565:
            default:
                return SDL_PIXELFORMAT_RGB565;
        }
    }
}
