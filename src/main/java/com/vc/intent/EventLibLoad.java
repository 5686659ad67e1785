package com.vc.intent;

/**
 * Posted once the native library is loaded and the managers are in the normal state.
 */
public class EventLibLoad {
}
