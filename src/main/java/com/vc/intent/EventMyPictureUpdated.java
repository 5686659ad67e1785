package com.vc.intent;

/**
 * Posted when the own avatar was updated.
 */
public class EventMyPictureUpdated {
}
