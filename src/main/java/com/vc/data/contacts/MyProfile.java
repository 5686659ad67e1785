/*
 * Holds the signed-in user's profile as static state: shared storages and helpers built once in
 * the static block, a three-way autologin flag, and a saved-login store from PreferencesManager.
 * Identity values (login, short id, display name, autologin type) are read from the JNI manager on
 * each call and are not cached. isAuthorized() combines the autologin flag, the saved login and
 * the live connection state. handleAutologinResult() clears the saved login after listed failures
 * when autologin was marked available.
 */
package com.vc.data.contacts;

import android.text.TextUtils;
import android.util.Log;

import com.vc.app.App;
import com.vc.data.SocialSettings;
import com.vc.data.enums.AppLoginState;
import com.vc.data.enums.AutoLoginType;
import com.vc.data.preference.PreferencesManager;
import com.vc.jnilib.callbacks.LoginCallback;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.model.SearchHandler;
import com.vc.model.SendContactsHelper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public class MyProfile {
	private static final String TAG = MyProfile.class.getSimpleName();
    private static final boolean PRINT_LOG = true;

	public static PeerStorage getContacts() {
		return sContacts;
	}
	
	/**
	 * Records a SIP id in an in-memory set; adding the same id twice keeps one entry, and removing
	 * it drops it whatever the count.
	 */
	public static void contactAdded(String sipId) {
		mAddedContacts.add(sipId);
	}

	public static boolean isContactAdded(String sipId) {
		return mAddedContacts.contains(sipId);
	}

	public static void contactRemoved(String sipId) {
		mAddedContacts.remove(sipId);
	}

	public static ConferencePeerStorage getConferenceInterlocutors() {
		return sConferencePeerStorage;
	}

	public static SendContactsHelper getSendContactsHelper() {
		return sSendContactsHelper;
	}

	public static String getMyId() {
        String id=getJniManager().GetLogin();
		return id;
	}
	
	 /**
	  * Passes the full login to GetShortPeerId, so each call makes two requests to the JNI
	  * manager.
	  */
	 public static String getMyIdNoDomain() {
	        String idWitoutDomain=getJniManager().GetShortPeerId(getMyId());
	        Log.i(TAG, "idWithoutDomain " + idWitoutDomain);
	        return idWitoutDomain;
	 } 

	public static String getDisplayName() {
		String id=getMyId();
		String displayName=getJniManager().GetDisplayName(id);
        Log.i(TAG, "id: " + id+" displayName: "+displayName);
		// A null or empty display name throws, so callers never get an empty name back.
		if(TextUtils.isEmpty(displayName))
			throw new IllegalArgumentException("displayName = "+displayName);
		return displayName;
	}

	public static SearchHandler getSearchHandler() {
		return sSearchHandler;
	}

	public static SocialSettings getSocialSettings() {
		// Check autologin server 
		String lastAutologinServer = pm.getLastPerformConnectionServer();
        SocialSettings socialSettings =sSocialSettings;
		return (socialSettings.getServer().equals(lastAutologinServer)) ? socialSettings : new SocialSettings();
	}

	public static void setAutologinAvailable(boolean isAvailable) {
	    if (App.getConfig().isDebug)
	        Log.e(TAG, "setAutologinAvailable "+isAvailable);
		// Until this is first called the flag stays UNKNOWN, which changes how isAuthorized
		// decides.
		sAutologin.set(isAvailable ? ProfileAutologinState.AVAILABLE : ProfileAutologinState.NOT_AVAILABLE);
	}

	/**
	 * @return true if the autologin type is cookie
	 */
	public static boolean isAutologinAvailable() {
		// Reads the type from the JNI manager each time and does not look at the flag set by
		// setAutologinAvailable.
		return getJniManager().GetAutoLoginType() == AutoLoginType.COOKIE;
	}

	public static void handleAutologinResult(LoginCallback.LoginResult loginResult) {
		// Any result not listed falls through the switch with no effect.
		switch (loginResult) {
	    	case ACCESS_DENIED:
	    	case NO_USER_LOGGEDIN:
	    	case USER_DISABLED:
	    	case LICENSE_USER_LIMIT:
		    case SILENT_REJECT_LOGIN:
		    	// clear login settings on autologin fail
		    	if(sAutologin.get() == ProfileAutologinState.AVAILABLE)
		    		pm.clearLogin();
		        break;
	    }
	}
	
	
	/**
	 * is Autologin Available = false and isLoggedIn
	 * is sAutologin = AVAILABLE and lastLogin not empty and isMyIdValid
	 * @return true
	 */
	public static boolean isAuthorized() {
		boolean result = false;
		ProfileAutologinState auto = sAutologin.get();
		String lastLogin = pm.getLogin();
		
		switch (auto) {
		case UNKNOWN:
			// With no autologin decision yet, any saved login counts as authorized.
			result = lastLogin.length() > 0;
			if (App.getConfig().isDebug)
				Log.e(TAG, "isAuthorized auto = " + auto + " lastLogin = " + lastLogin);
			break;
		case AVAILABLE:
			// Needs both a saved login and a current id of the form name@domain.
			result = lastLogin.length() > 0 && isMyIdValid();
			if (App.getConfig().isDebug)
				Log.e(TAG, "isAuthorized auto = " + auto + " getMyId = " + getMyId());
			break;
		case NOT_AVAILABLE:
		    // Here only the live connection state counts, and the saved login is ignored.
		    boolean isLoggedIn=App.getManagers().getAppLogic().getConnectionChangesHandler().getLoginState()==AppLoginState.LOGGED_IN;
			result = isLoggedIn;
			if (App.getConfig().isDebug)
			    Log.e(TAG, "isAuthorized auto = " + auto + " isLoggedIn=" + isLoggedIn);
			break;
		default:
			if (App.getConfig().isDebug)
				Log.e(TAG, "default ");
			break;
		}
		return result;
	}


	/**
	 * @return true if my id has the form name@domain
	 */
	private static boolean isMyIdValid() {
		String id = getMyId();
		// The @ must be neither first nor last: "a@b" passes (index 1, length 3), while "@b" and
		// "a@" fail.
		return id != null && id.length() > 2 && id.indexOf("@") > 0 && id.indexOf("@") < id.length() - 1;
	}

	private static JniMethodConvention getJniManager() {
		return App.getManagers().getAppLogic().getJniManager();
	}



	public static void loadSocialSettings() {
		String lastCookieServer = pm.getLastPerformConnectionServer();
		// Passes the last connection server to loadIfNeed; getSocialSettings compares against that
		// same server before returning the settings.
		sSocialSettings.loadIfNeed(lastCookieServer);
	}
	
    
    private enum ProfileAutologinState {
        UNKNOWN, AVAILABLE, NOT_AVAILABLE
    }

    private static final AtomicReference<ProfileAutologinState> sAutologin;

    private static final PreferencesManager pm;
    private static final 	PeerStorage sContacts; 
    private static final 	SearchHandler sSearchHandler;
    private static final 	SocialSettings sSocialSettings;
    private static final 	ConferencePeerStorage sConferencePeerStorage;
    private static final 	SendContactsHelper sSendContactsHelper;

    private static final 	Set<String> mAddedContacts;        


    static {
        // Runs once, on first use of any MyProfile member, and builds the preference store from
        // the application context at that moment.
        pm = new PreferencesManager(App.getAppContext());
        
        sContacts = new PeerStorage();
        sSearchHandler = new SearchHandler();
        sSocialSettings = new SocialSettings();
        // Starts UNKNOWN; only setAutologinAvailable moves it to AVAILABLE or NOT_AVAILABLE.
        sAutologin = new AtomicReference<ProfileAutologinState>(ProfileAutologinState.UNKNOWN);
        sConferencePeerStorage = new ConferencePeerStorage();
        sSendContactsHelper = new SendContactsHelper();

        mAddedContacts =  new HashSet<String>();        
    }



}
