/*
 * Minimized grid layouts, with NONE as the third value.
 */
package com.vc.data.enums;

/**
 * MIN_PORT and MIN_LAND are the minimized user grid in portrait and landscape.
 */
public enum UserGridType {
	NONE,
	MIN_PORT,
	MIN_LAND
}
