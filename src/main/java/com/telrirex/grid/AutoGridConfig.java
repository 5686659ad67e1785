/*
 * Declares an empty public class with no fields or methods.
 */
package com.telrirex.grid;

public class AutoGridConfig {
}
