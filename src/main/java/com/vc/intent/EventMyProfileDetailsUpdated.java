package com.vc.intent;

/**
 * Posted when the own profile details were updated.
 */
public class EventMyProfileDetailsUpdated {
}
