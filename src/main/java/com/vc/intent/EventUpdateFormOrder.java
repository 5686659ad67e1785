package com.vc.intent;

/**
 * Asks the forms to follow a changed app state.
 */
public class EventUpdateFormOrder {
}
