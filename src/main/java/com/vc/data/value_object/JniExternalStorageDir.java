/*
 * Mutable holder whose public path field is written and read directly.
 */
package com.vc.data.value_object;

/**
 * Holds the external storage directory handed to the native library; null until App sets it.
 */
public class JniExternalStorageDir {
    public String path;
}
