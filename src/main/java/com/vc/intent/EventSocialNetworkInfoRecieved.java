package com.vc.intent;

/**
 * Posted when social network info was received.
 */
public class EventSocialNetworkInfoRecieved {
}
