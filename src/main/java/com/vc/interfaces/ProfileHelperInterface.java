package com.vc.interfaces;

/**
 * Profile of a peer as the native engine returns it.
 */
public interface ProfileHelperInterface {
}
