package com.vc.intent;

/**
 * Asks to update the peer status shown in the navigation menu.
 */
public class EventUpdatePeerStatusInNavigationMenu {
}
