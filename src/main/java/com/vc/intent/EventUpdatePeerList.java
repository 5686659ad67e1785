package com.vc.intent;

/**
 * Posted when the conference peers were updated.
 */
public class EventUpdatePeerList {
}
