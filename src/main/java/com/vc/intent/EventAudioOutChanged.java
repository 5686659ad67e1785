/*
 * Holds the old and new audio output stream values, both fixed once in the constructor.
 */
package com.vc.intent;

/**
 * Posted when the audio output stream changes, with the old and the new stream.
 */
public class EventAudioOutChanged {

	private int mOldStream;
	private int mNewStream;

	public EventAudioOutChanged(int oldStream, int newStream) {
		mOldStream = oldStream;
		mNewStream = newStream;
	}

}
