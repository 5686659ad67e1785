/*
 * Creates the seven native callback objects on the application context and registers each one with
 * the given JNI manager. It keeps them in a list so that a later call can unregister them. Each
 * initialisation first unregisters and drops the previous set, then builds and registers new
 * objects.
 */
package com.vc.jnilib.callbacks;

import android.content.Context;

import com.vc.app.App;
import com.vc.jnilib.convention.IClassRegisterTag;
import com.vc.jnilib.convention.JniMethodConvention;

import java.util.ArrayList;
import java.util.List;

public class JniCallbackHolder {
	private List<IClassRegisterTag> callbacksList = new ArrayList<IClassRegisterTag>();

	public void initCallbackManagers(JniMethodConvention jniManager) {
		Context app = App.getAppContext();

		// Удаляем callback'и
		freeCallbackManagers();

		TransportCallback transportCallback = new TransportCallback(app);
		ConferenceCallback conferenceCallback = new ConferenceCallback(app);
		ContactCallback contactCallback = new ContactCallback(app);
		ChatCallback chatCallback = new ChatCallback(app);
		ServerPropertyCallback serverPropertyCallback = new ServerPropertyCallback(app);
		CommandCallback commandCallback = new CommandCallback(app);
		LoginCallback loginCallback = new LoginCallback(app);

		callbacksList.clear();
		callbacksList.add(transportCallback);
		callbacksList.add(conferenceCallback);
		callbacksList.add(contactCallback);
		callbacksList.add(chatCallback);
		callbacksList.add(serverPropertyCallback);
		callbacksList.add(commandCallback);
		callbacksList.add(loginCallback);

		// Registration follows list order, with transport first and login last.
		for (int i = 0; i < callbacksList.size(); i++) {
			jniManager.RegisterClazz(callbacksList.get(i));
		}
	}

	public void freeCallbackManagers() {
		for (int i = 0; i < callbacksList.size(); i++) {
			// Unregistration goes through the JNI manager reached from App, not the one passed to
			// initCallbackManagers.
			App.getManagers().getAppLogic().getJniManager().UnregisterClazz(callbacksList.get(i));
		}
		callbacksList.clear();
	}
}
