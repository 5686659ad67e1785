/*
 * Generic immutable holder of three values; create infers the type arguments, so Triple.create(1,
 * "a", 2L) gives a Triple<Integer, String, Long>.
 */
package com.vc.data.struct;

/**
 * Three values held together, like android.util.Pair.
 */
public class Triple<F, S, T> {
    public final F first;
    public final S second;
    public final T third;

    public Triple(F first, S second, T third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public static <A, B, C> Triple<A, B, C> create(A a, B b, C c) {
        return new Triple<A, B, C>(a, b, c);
    }
}
