/*
 * Holds a fixed set of named boolean switches that other code reads as configuration. Every flag
 * is final and is set in one of two constructors. The Context constructor sets each flag false
 * except isShowVideoTestSettings. The private no-argument constructor behind MOCK_INSTANCE sets
 * every flag false. No flag can change after construction, so a new switch must be declared here
 * and assigned in both constructors.
 */
package com.vc.model;

import android.content.Context;

/**
 * Java requires each final field to be assigned exactly once in every constructor, so leaving a
 * flag out of either constructor stops compilation.
 */
public class RunConfig {
	// TODO: delete android resources ?

	// Config:
	public final boolean isDebug;

	/**
	 * These switches carry no logic of their own; their whole effect lies in the code that reads
	 * them.
	 */
	public final boolean isPrintUncaughtFailures;
	public final boolean isTraceMethodsCall;

	public final boolean isShowAppLifeCycle;
	public final boolean isShowActivityLifeCycle;
	public final boolean isShowReceivedIntents;
	public final boolean isShowNetworkStates;
	public final boolean isShowSocialSettingsStates;
	public final boolean isShowRunningAppProcessInfoCheck;
	public final boolean isShowConferenceStates;
	public final boolean isShowContacts;
	public final boolean isShowContactsUpdate;
	public final boolean isShowChangeFormsByFSMState;
	public final boolean isShowConferenceTime;
	public final boolean isShowAudioRenderCallbacks;
	public final boolean isShowRights;
	public final boolean isShowNetworkArr;
	public final boolean isShowSendServerProperties;
	public final boolean isShowSearchCallbackResults;
	public final boolean isShowChatMessages;
	public final boolean isShowChatSmilesSet;
	public final boolean isShowLoginFormsSwitchState;
	public final boolean isShowGLOnDrawFrameTime;
	public final boolean isShowActivitiesSwitching;
	public final boolean isPrintGlDrawablesInfo;
	public final boolean isShowChatSpamButton;
	public final boolean isShowHttpResponseHeaders;
	public final boolean isPrintCameraViewStates;
	public final boolean isShowCameraBuffres;
	public final boolean isCheckGlError;
	public final boolean testConference;
	public final boolean isLogServerProperties;
	public final boolean isLogJniCallbacks;
	public final boolean isPrintDrawableInfo;
	public final boolean isShowFakeSendedVideo;
	public final boolean isShowVideoTestSettings;
	// Config end!

	public static final RunConfig MOCK_INSTANCE = new RunConfig();

	/**
	 * Requires a non-null context, since getResources is called on it before any flag is set.
	 */
	public RunConfig(Context context) {
		context.getResources();
		isDebug = false;
		isPrintUncaughtFailures = false;
		isTraceMethodsCall = false;
		isShowAppLifeCycle = false;
		isShowActivityLifeCycle = false;
		isShowReceivedIntents = false;
		isShowNetworkStates = false;
		isShowSocialSettingsStates = false;
		isShowRunningAppProcessInfoCheck = false;
		isShowConferenceStates = false;
		isShowContacts = false;
		isShowContactsUpdate = false;
		isShowChangeFormsByFSMState = false;
		isShowConferenceTime = false;
		isShowAudioRenderCallbacks = false;
		isShowRights = false;
		isShowNetworkArr = false;
		isShowSendServerProperties = false;
		isShowSearchCallbackResults = false;
		isShowChatMessages = false;
		isShowChatSmilesSet = false;
		isShowLoginFormsSwitchState = false;
		isShowGLOnDrawFrameTime = false;
		isShowActivitiesSwitching = false;
		isPrintGlDrawablesInfo = false;
		isShowChatSpamButton = false;
		isShowHttpResponseHeaders = false;
		isPrintCameraViewStates = false;
		isShowCameraBuffres = false;
		isCheckGlError = false;
		testConference = false;
		isLogServerProperties = false;
		isLogJniCallbacks = false;
		isPrintDrawableInfo = false;
		isShowFakeSendedVideo = false;
		// The only flag this constructor sets to true, and the only value in which it differs from
		// MOCK_INSTANCE.
		isShowVideoTestSettings = true;
	}

	/**
	 * Private, so its only caller is the MOCK_INSTANCE initializer; it gives a complete
	 * configuration without needing a Context.
	 */
	private RunConfig() {
		isDebug = false;
		isPrintUncaughtFailures = false;
		isTraceMethodsCall = false;
		isShowAppLifeCycle = false;
		isShowActivityLifeCycle = false;
		isShowReceivedIntents = false;
		isShowNetworkStates = false;
		isShowSocialSettingsStates = false;
		isShowRunningAppProcessInfoCheck = false;
		isShowConferenceStates = false;
		isShowContacts = false;
		isShowContactsUpdate = false;
		isShowChangeFormsByFSMState = false;
		isShowConferenceTime = false;
		isShowAudioRenderCallbacks = false;
		isShowRights = false;
		isShowNetworkArr = false;
		isShowSendServerProperties = false;
		isShowSearchCallbackResults = false;
		isShowChatMessages = false;
		isShowChatSmilesSet = false;
		isShowLoginFormsSwitchState = false;
		isShowGLOnDrawFrameTime = false;
		isShowActivitiesSwitching = false;
		isPrintGlDrawablesInfo = false;
		isShowChatSpamButton = false;
		isShowHttpResponseHeaders = false;
		isPrintCameraViewStates = false;
		isShowCameraBuffres = false;
		isCheckGlError = false;
		testConference = false;
		isLogServerProperties = false;
		isLogJniCallbacks = false;
		isPrintDrawableInfo = false;
		isShowFakeSendedVideo = false;
		// False here, so code given MOCK_INSTANCE sees every switch off.
		isShowVideoTestSettings = false;
	}
}
