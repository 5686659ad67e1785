package com.vc.intent;

/**
 * Posted when the call state of the conference changes.
 */
public class EventConferenceStateChanged {
}
