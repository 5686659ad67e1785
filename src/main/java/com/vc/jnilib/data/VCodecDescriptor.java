/*
 * A plain holder for one codec's name, tag, FourCC code, encoder flag, colour format and
 * surface-output flag.
 */
package com.vc.jnilib.data;

/**
 * A hardware video codec offered to the native engine through SetMediaCodecs; the native side
 * reads these fields by name.
 */
public class VCodecDescriptor {
    public String name;
    public String tag;
    public int fourCC;
    public boolean isEncoder;
    public int colourFormat;
    public boolean decodeToSurface;
}
