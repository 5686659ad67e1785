package com.vc.intent;

/**
 * Posted when loading social network data failed.
 */
public class EventSocialNeworkFailed {
}
