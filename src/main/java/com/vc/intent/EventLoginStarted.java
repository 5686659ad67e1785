package com.vc.intent;

/**
 * Posted when the login has started.
 */
public class EventLoginStarted {
}
