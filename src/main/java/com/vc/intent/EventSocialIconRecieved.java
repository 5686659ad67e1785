package com.vc.intent;

/**
 * Posted when a social network icon was received.
 */
public class EventSocialIconRecieved {
}
