package com.vc.intent;

/**
 * Posted when a touch on the SDL surface ends.
 */
public class EventSDLTouch {
}
