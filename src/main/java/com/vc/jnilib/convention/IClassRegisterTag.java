/*
 * Objects of this type are passed to RegisterClazz and UnregisterClazz.
 */
package com.vc.jnilib.convention;

/**
 * A callback object registered with the native engine under its tag.
 */
public interface IClassRegisterTag {

    String getTag();
}
