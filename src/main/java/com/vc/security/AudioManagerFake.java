/*
 * Provides an IAudioManager that does nothing, served as a lazily created singleton. Every command
 * method is empty, and each query returns a fixed neutral answer: normal ringer mode, not muted,
 * no headset, no built-in echo cancellation, an empty device list, null for device lookups and the
 * stub engine type. Code can call it with no audio hardware or native audio behind it.
 */
package com.vc.security;

import android.media.AudioManager;

import com.vc.data.enums.AudioEngineType;
import com.vc.data.struct.AudioTask;
import com.vc.hwlib.audio.AudioDeviceDescriptor;
import com.vc.interfaces.IAudioManager;

import java.util.ArrayList;
import java.util.List;

public class AudioManagerFake implements IAudioManager {

	/**
	 * The holder class is loaded on the first call, so the instance is created lazily and only
	 * once, and class initialization makes this thread-safe.
	 */
	public static AudioManagerFake getInstance(){
		return SingletonHolder.HOLDER_INSTANCE;
	}

	@Override
	public void switchAudioIn(int inIndex) {

	}

	@Override
	public void switchAudioOut(int outIndex) {

	}

	@Override
	public void setFaceProximity(boolean isOnEar) {

	}

	@Override
	public int getRingerMode() {
		return AudioManager.RINGER_MODE_NORMAL;
	}

	@Override
	public boolean defineIfSilentModeSetting() {
		return false;
	}

	@Override
	public void requestPlayer(int request) {

	}

	@Override
	public void requestRecorder(int request) {

	}

	@Override
	public boolean getMuteState(boolean isCapture) {
		return false;
	}

	@Override
	public void muteRecorder(boolean isMute) {

	}

	@Override
	public void mutePlayer(boolean isMute) {

	}

	@Override
	public void setEchoCancellerMode(int mode) {

	}

	@Override
	public void startAudioSession() {

	}

	@Override
	public void stopAudioSession() {

	}

	@Override
	public void releaseAudioTask() {

	}

	@Override
	public void setEchoOffset(int offset) {

	}

	@Override
	public List<AudioDeviceDescriptor> getAudioDevicesList(int direction) {
		// A new empty list on each call, so callers can iterate without a null check, and changing
		// the list does not affect later results.
		return new ArrayList<>();
	}

	@Override
	public AudioDeviceDescriptor getCurrentDevice(int direction) {
		// null means no current device, for any direction, so callers must check for it before
		// use.
		return null;
	}

	@Override
	public void hardwareAudioCaptureAcquire() {

	}

	@Override
	public void hardwareAudioCaptureReleaseSync() {

	}

	@Override
	public void hardwareAudioRenderAcquire() {

	}

	@Override
	public void hardwareAudioRenderReleaseSync() {

	}

	@Override
	public int getOutputStream() {
		// USE_DEFAULT_STREAM_TYPE names no specific stream, so Android's default stream choice
		// applies.
		return AudioManager.USE_DEFAULT_STREAM_TYPE;
	}

	@Override
	public AudioDeviceDescriptor getDeviceByUuid(String devUuid) {
		return null;
	}

	@Override
	public void configureManager() {

	}

	@Override
	public void startManager() {

	}

	@Override
	public void stopManager() {

	}

	@Override
	public void addDevListListener(IAudioManager.IDeviceListObserver listener) {

	}

	@Override
	public void removeDevListListener(IAudioManager.IDeviceListObserver listener) {

	}

	@Override
	public boolean isAudioHeadSetPresents() {
		return false;
	}

	@Override
	public AudioEngineType getEngineType() {
		// The stub engine type is the value by which callers can tell that no real audio engine is
		// in use.
		return AudioEngineType.stub;
	}

	@Override
	public void runAudioTask(AudioTask task) {

	}

	@Override
	public void reqReinitNativeAudio() {

	}

	@Override
	public boolean isBuiltInEchoCancellation() {
		return false;
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	private static class SingletonHolder {

		public static final AudioManagerFake HOLDER_INSTANCE = new AudioManagerFake();

	}
}
