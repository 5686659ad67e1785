/*
 * Immutable set of surface values, fixed in the constructor and read through public final fields;
 * rate is a float and the rest are ints.
 */
package com.vc.data.struct;

/**
 * Size, SDL pixel format, dpi and refresh rate of the surface the native view draws on.
 */
public class SurfaceParams {
    public final int width;
    public final int height;
    public final int format;
    public final int dpi;
    public final float rate;

    public SurfaceParams(int width, int height, int format, int dpi, float rate) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.dpi = dpi;
        this.rate = rate;
    }
}
