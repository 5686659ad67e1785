package com.vc.intent;

/**
 * Posted when peer details were updated.
 */
public class EventPeerDetailesUpdated {
}
