package com.vc.intent;

/**
 * Posted when the user rights were updated.
 */
public class EventUserRightUpdated {
}
