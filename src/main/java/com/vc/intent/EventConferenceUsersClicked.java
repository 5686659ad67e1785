package com.vc.intent;

/**
 * Posted when the engine shows or hides the conference users grid.
 */
public class EventConferenceUsersClicked {
}
