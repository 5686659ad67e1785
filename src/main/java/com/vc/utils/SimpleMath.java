/*
 * Integer arithmetic helper: the greatest common divisor of two ints.
 */
package com.vc.utils;

public class SimpleMath {

    /**
     * Greatest common divisor by Euclid's algorithm; for example gcd(1280, 720) is 80. The
     * result is never negative, and gcd(0, 0) is 0.
     */
    public static int gcd(int a, int b) {
        a = Math.abs(a);
        b = Math.abs(b);
        while (b != 0) {
            // For 1280 and 720: 1280 % 720 = 560, 720 % 560 = 160, 560 % 160 = 80, 160 % 80 = 0,
            // leaving 80 in a.
            int t = a % b;
            a = b;
            b = t;
        }
        return a;
    }
}
