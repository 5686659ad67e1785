/*
 * Maps stored integer engine codes to engine constants and back, with per-constant overrides that
 * mark the native engines.
 */
package com.vc.data.enums;

/**
 * Audio engine the native layer runs; the code is stored as text in the preferences and passed to
 * the native engine. opensl and aaudio are native engines, java and stub are not.
 */
public enum AudioEngineType {
	stub(0),
	java(1),
	/**
	 * The constant-specific bodies make opensl and aaudio anonymous subclasses, so their
	 * getClass() differs from AudioEngineType.class.
	 */
	opensl(2) {

		@Override
		public boolean isNative() {
			return true;
		}
	},
	aaudio(3) {

		@Override
		public boolean isNative() {
			return true;
		}
	};

	private int value;

	AudioEngineType(int val) {
		value = val;
	}

	public int toInt() {
		return value;
	}

	/**
	 * Codes not listed, such as -1 for an unreadable preference, give stub.
	 */
	public static AudioEngineType getType(int type) {
		for (AudioEngineType engine : values()) {
			if (engine.toInt() == type) {
				return engine;
			}
		}
		return stub;
	}

	public boolean isNative() {
		return false;
	}

	public boolean isJava() {
		return this == java;
	}
}
