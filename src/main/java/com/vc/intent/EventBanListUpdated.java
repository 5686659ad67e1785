package com.vc.intent;

/**
 * Posted when the engine reports that the ban list was updated.
 */
public class EventBanListUpdated {
}
