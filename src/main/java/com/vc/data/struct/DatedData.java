/*
 * Immutable pair of a date and a byte array; the array reference is kept as given, not copied.
 */
package com.vc.data.struct;

/**
 * Downloaded bytes with their last-modified date.
 */
public class DatedData {
    public final long date;
    public final byte[] data;

    public DatedData(long date, byte[] data) {
        this.date = date;
        this.data = data;
    }
}
