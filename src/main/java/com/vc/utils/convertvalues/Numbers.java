/*
 * Small numeric helpers: a random int in a closed range, and an int read from little-endian bytes.
 */
package com.vc.utils.convertvalues;

import java.util.Random;

public class Numbers {

    /**
     * One shared generator, so calls do not each make a new Random.
     */
    private static final Random RANDOM = new Random();

    /**
     * A random number from min to max, both included.
     */
    public static int generateRandom(int min, int max) {
        // nextInt's bound is exclusive, so the +1 includes max; for 1 to 6, nextInt(6) gives 0 to
        // 5 and the result 1 to 6.
        return min + RANDOM.nextInt(max - min + 1);
    }

    /**
     * Reads the int held in the first four bytes, least significant byte first, as the native
     * side writes it.
     */
    public static int byteArrayToInt(byte[] bytes) {
        // Masking with 0xFF stops each signed byte from sign-extending; the bytes {1, 0, 0, 0}
        // give 1, and {0, 1, 0, 0} give 256.
        return (bytes[0] & 0xFF)
                | (bytes[1] & 0xFF) << 8
                | (bytes[2] & 0xFF) << 16
                | (bytes[3] & 0xFF) << 24;
    }
}
