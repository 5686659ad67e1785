/*
 * Holds two engine state values as ints, so a subscriber can react to the transition between them.
 */
package com.vc.intent;

/**
 * Event carrying a change of the engine's state machine.
 */
public class EventFSMStateChanged {

	private int mNewState;
	private int mOldState;

	/**
	 * The constructor order is new state, then old state.
	 */
	public EventFSMStateChanged(int newState, int oldState) {
		mNewState = newState;
		mOldState = oldState;
	}

	/**
	 * The getters return the values by name, so callers need not follow the constructor's argument
	 * order.
	 */
	public int getNewState() {
		return mNewState;
	}

	public int getOldState() {
		return mOldState;
	}

}
