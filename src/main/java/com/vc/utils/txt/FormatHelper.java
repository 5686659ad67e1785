/*
 * Static helpers with no shared state. They encode and decode UTF-8 for single strings and for
 * arrays, with null passed through at every level. They also parse an int that falls back to a
 * default instead of throwing, and crop long text.
 */
package com.vc.utils.txt;

import java.nio.charset.StandardCharsets;

/**
 * Text conversions: strings to and from the UTF-8 byte arrays the native side uses, number
 * parsing and cropping.
 */
public class FormatHelper {

    private static final String THREE_DOTS = "...";

    /**
     * Null gives null.
     */
    public static String fromUTF8(byte[] bytes) {
        return bytes != null ? new String(bytes, StandardCharsets.UTF_8) : null;
    }

    /**
     * Null gives null.
     */
    public static byte[] toUTF8(String text) {
        return text != null ? text.getBytes(StandardCharsets.UTF_8) : null;
    }

    /**
     * Each element decoded as fromUTF8 does; null gives null.
     */
    public static String[] fromUTF8Array(byte[][] array) {
        if (array == null) {
            return null;
        }
        // A null element stays null in the result and does not stop the loop, because fromUTF8
        // maps null to null.
        String[] result = new String[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = fromUTF8(array[i]);
        }
        return result;
    }

    /**
     * Each element encoded as toUTF8 does; null gives null.
     */
    public static byte[][] toUTF8Array(String[] array) {
        if (array == null) {
            return null;
        }
        // Only the outer array is sized here; each row is whatever array toUTF8 returns.
        byte[][] result = new byte[array.length][];
        for (int i = 0; i < array.length; i++) {
            result[i] = toUTF8(array[i]);
        }
        return result;
    }

    /**
     * The decimal int in text, surrounding spaces ignored; defaultValue when text is null or not
     * a number.
     */
    public static int parseIntSafe(String text, int defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        try {
            // The trim lets " 42 " parse as 42. Input such as "4.2", "" or a value outside the int
            // range throws NumberFormatException and yields defaultValue.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Text longer than maxLength is cut to maxLength characters, followed by "..." when
     * addDots is set; for example ("abcdef", 3, true) gives "abc...". Shorter text and null are
     * returned as they are.
     */
    public static String cropText(String text, int maxLength, boolean addDots) {
        // A length equal to maxLength is not cropped, so ("abc", 3, true) stays "abc" with no
        // dots.
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        // The dots come on top of maxLength, so the result can be maxLength + 3 characters long.
        return addDots ? text.substring(0, maxLength) + THREE_DOTS : text.substring(0, maxLength);
    }
}
