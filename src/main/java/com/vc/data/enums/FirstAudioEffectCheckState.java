/*
 * Two-valued result, OK or BROKEN, of an audio effect's first check.
 */
package com.vc.data.enums;

/**
 * Outcome of the first test run of a platform audio effect.
 */
public enum FirstAudioEffectCheckState {
	OK,
	BROKEN
}
