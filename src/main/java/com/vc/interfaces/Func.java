/*
 * A generic single-method interface, so a lambda or method reference can supply it.
 */
package com.vc.interfaces;

/**
 * An action applied to one object, e.g. one listener of a list.
 */
public interface Func<T> {

    void apply(T t);
}
