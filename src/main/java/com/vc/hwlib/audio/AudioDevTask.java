/*
 * Holds one queued request to start or stop an audio device in a given direction, along with its
 * progress state and timing. The state moves between IDLE, READY_TO_RUN, RUNNING and TIMEOUT only
 * through the state* methods. These set the value without checking the previous one, so any
 * ordering rule is up to the caller. m_time, m_startTime and m_chain are stored as given;
 * getRunTime is the only method that derives a value from them.
 */
package com.vc.hwlib.audio;

import android.os.SystemClock;

class AudioDevTask {
	//-----------------------------------------------------------------------------------------------
	// enums
	//-----------------------------------------------------------------------------------------------
	public enum Action {
		STARTDEV, STOPDEV
	}

	public enum State {
		IDLE, READY_TO_RUN, RUNNING, TIMEOUT
	}

	//-----------------------------------------------------------------------------------------------
	// constructor
	//-----------------------------------------------------------------------------------------------
	AudioDevTask(Action action, int direction, int devId) {
		m_direction = direction;
		m_action = action;
		m_devId = devId;
		// Every new task starts IDLE, with chain -1 and start time 0.
		m_state = State.IDLE;
	}

	//-----------------------------------------------------------------------------------------------
	// getters, setters
	//-----------------------------------------------------------------------------------------------
	public final Action getAction() {
		return m_action;
	}

	public final int getChain() {
		return m_chain;
	}

	public final int getDeviceId() {
		return m_devId;
	}

	public final int getDirection() {
		return m_direction;
	}

	public final long getRunTime() {
		// A start time of 0 means the task has not started, so the run time is 0.
		if (m_startTime == 0) {
			return 0;
		}
		long r = SystemClock.uptimeMillis() - m_startTime;
		// Clamped to at least 1 so a started task never reads as not started. For example, start
		// 5000 and now 5000 gives 1.
		return r > 0 ? r : 1;
	}

	public final long getStartTime() {
		return m_startTime;
	}

	public final State getState() {
		return m_state;
	}

	public final long getTime() {
		return m_time;
	}

	public final boolean isActionStart() {
		return m_action == Action.STARTDEV;
	}

	public final boolean isActionStop() {
		return m_action == Action.STOPDEV;
	}

	public final boolean isIdle() {
		return m_state == State.IDLE;
	}

	// direction 0 is input, 1 is output
	public final boolean isInput() {
		return m_direction == 0;
	}

	public final boolean isOutput() {
		// A direction other than 0 or 1 reports false from both isInput and isOutput.
		return m_direction == 1;
	}

	public final boolean isReadyToRun() {
		return m_state == State.READY_TO_RUN;
	}

	public final boolean isRunning() {
		return m_state == State.RUNNING;
	}

	public final void setChain(int chain) {
		m_chain = chain;
	}

	public final void setStartTime(long startTime) {
		m_startTime = startTime;
	}

	public final void setTime(long time) {
		m_time = time;
	}

	//-----------------------------------------------------------------------------------------------
	// methods
	//-----------------------------------------------------------------------------------------------
	public final void stateIdle() {
		m_state = State.IDLE;
	}

	public final void stateReadyToRun() {
		m_state = State.READY_TO_RUN;
	}

	public final void stateRunning() {
		m_state = State.RUNNING;
	}

	public final void stateTimeout() {
		m_state = State.TIMEOUT;
	}

	@Override
	public String toString() {
		// Any direction other than 0 prints as "out", so direction 2 also shows as "out".
		return new StringBuilder().append("action ").append(m_action).append(" dir ").append(isInput() ? "in" : "out").append(" state ").append(m_state)
		        .append(" devId ").append(Integer.toString(m_devId)).toString();
	}

	//-----------------------------------------------------------------------------------------------
	// fields
	//-----------------------------------------------------------------------------------------------
	private Action m_action;
	private int m_devId;
	private int m_direction;
	private State m_state;
	private long m_time;
	/**
	 * -1 until setChain is called.
	 */
	private int m_chain = -1;

	/**
	 * 0 is the "not started" marker that getRunTime checks.
	 */
	private long m_startTime = 0;
}
