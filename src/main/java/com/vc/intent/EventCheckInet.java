package com.vc.intent;

/**
 * Asks for an internet connection check after the network type changed.
 */
public class EventCheckInet {
}
