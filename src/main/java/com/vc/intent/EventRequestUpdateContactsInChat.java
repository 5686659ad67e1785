package com.vc.intent;

/**
 * Asks to update the contacts shown in the chat.
 */
public class EventRequestUpdateContactsInChat {
}
