/*
 * Routes every callback from five SDK listener interfaces (login, chat, conference, user status
 * and server status) into managed .NET code. Each public interface method forwards its arguments
 * to a matching private native n_ method. Those natives are bound through the descriptor list that
 * the static initializer registers, and class initialization runs that registration before any
 * instance exists. The constructor creates the managed peer, and refList keeps Java objects
 * reachable for the managed side.
 */
package norsania;

public class TrueConfAndroidSDKImpl
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.vc.interfaces.TrueConfListener.LoginEventsCallback,
		com.vc.interfaces.TrueConfListener.ChatEventsCallback,
		com.vc.interfaces.TrueConfListener.ConferenceEventsCallback,
		com.vc.interfaces.TrueConfListener.UserStatusEventsCallback,
		com.vc.interfaces.TrueConfListener.ServerStatusEventsCallback
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-ended entry gives the native name, its JNI signature, the managed handler
		// getter, and the invoker type and assembly that declare the interface method; for example
		// (ZLjava/lang/String;)V means a boolean and a String with a void return, matching
		// onLogin.
		__md_methods = 
			"n_onLogin:(ZLjava/lang/String;)V:GetOnLogin_ZLjava_lang_String_Handler:Com.VC.Interfaces.ITrueConfListenerLoginEventsCallbackInvoker, TrueConfSDKBindingAndroid_1.3.3\n" +
			"n_onLogout:()V:GetOnLogoutHandler:Com.VC.Interfaces.ITrueConfListenerLoginEventsCallbackInvoker, TrueConfSDKBindingAndroid_1.3.3\n" +
			"n_onChatMessageReceived:(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V:GetOnChatMessageReceived_Ljava_lang_String_Ljava_lang_String_Ljava_lang_String_Ljava_lang_String_Handler:Com.VC.Interfaces.ITrueConfListenerChatEventsCallbackInvoker, TrueConfSDKBindingAndroid_1.3.3\n" +
			"n_onAccept:(Ljava/lang/String;Ljava/lang/String;)V:GetOnAccept_Ljava_lang_String_Ljava_lang_String_Handler:Com.VC.Interfaces.ITrueConfListenerConferenceEventsCallbackInvoker, TrueConfSDKBindingAndroid_1.3.3\n" +
			"n_onConferenceEnd:()V:GetOnConferenceEndHandler:Com.VC.Interfaces.ITrueConfListenerConferenceEventsCallbackInvoker, TrueConfSDKBindingAndroid_1.3.3\n" +
			"n_onConferenceStart:()V:GetOnConferenceStartHandler:Com.VC.Interfaces.ITrueConfListenerConferenceEventsCallbackInvoker, TrueConfSDKBindingAndroid_1.3.3\n" +
			"n_onInvite:(Ljava/lang/String;Ljava/lang/String;)V:GetOnInvite_Ljava_lang_String_Ljava_lang_String_Handler:Com.VC.Interfaces.ITrueConfListenerConferenceEventsCallbackInvoker, TrueConfSDKBindingAndroid_1.3.3\n" +
			"n_onRecordRequest:(Ljava/lang/String;Ljava/lang/String;)V:GetOnRecordRequest_Ljava_lang_String_Ljava_lang_String_Handler:Com.VC.Interfaces.ITrueConfListenerConferenceEventsCallbackInvoker, TrueConfSDKBindingAndroid_1.3.3\n" +
			"n_onReject:(Ljava/lang/String;Ljava/lang/String;)V:GetOnReject_Ljava_lang_String_Ljava_lang_String_Handler:Com.VC.Interfaces.ITrueConfListenerConferenceEventsCallbackInvoker, TrueConfSDKBindingAndroid_1.3.3\n" +
			"n_onRejectTimeout:(Ljava/lang/String;Ljava/lang/String;)V:GetOnRejectTimeout_Ljava_lang_String_Ljava_lang_String_Handler:Com.VC.Interfaces.ITrueConfListenerConferenceEventsCallbackInvoker, TrueConfSDKBindingAndroid_1.3.3\n" +
			"n_onUserStatusUpdate:(Ljava/lang/String;Lcom/vc/data/enums/tUserPresStatus;)V:GetOnUserStatusUpdate_Ljava_lang_String_Lcom_vc_data_enums_tUserPresStatus_Handler:Com.VC.Interfaces.ITrueConfListenerUserStatusEventsCallbackInvoker, TrueConfSDKBindingAndroid_1.3.3\n" +
			"n_onServerStateChanged:()V:GetOnServerStateChangedHandler:Com.VC.Interfaces.ITrueConfListenerServerStatusEventsCallbackInvoker, TrueConfSDKBindingAndroid_1.3.3\n" +
			"n_onServerStatus:(ZLjava/lang/String;I)V:GetOnServerStatus_ZLjava_lang_String_IHandler:Com.VC.Interfaces.ITrueConfListenerServerStatusEventsCallbackInvoker, TrueConfSDKBindingAndroid_1.3.3\n" +
			"";
		// Binds this class to the named managed type and registers the natives listed above, once
		// per class load.
		mono.android.Runtime.register ("TrueConfXamarinLib.Android.TrueConfAndroidSDKImpl, TrueConfXamarinLib", TrueConfAndroidSDKImpl.class, __md_methods);
	}


	public TrueConfAndroidSDKImpl ()
	{
		super ();
		// A Java subclass fails this exact-class check, so this constructor activates no peer for
		// it; the empty type string matches the empty argument array.
		if (getClass () == TrueConfAndroidSDKImpl.class)
			mono.android.TypeManager.Activate ("TrueConfXamarinLib.Android.TrueConfAndroidSDKImpl, TrueConfXamarinLib", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Like every public callback in this class, it only delegates, so any handling of a null
	 * String lies in the managed handler.
	 */
	public void onLogin (boolean p0, java.lang.String p1)
	{
		n_onLogin (p0, p1);
	}

	private native void n_onLogin (boolean p0, java.lang.String p1);


	public void onLogout ()
	{
		n_onLogout ();
	}

	private native void n_onLogout ();


	public void onChatMessageReceived (java.lang.String p0, java.lang.String p1, java.lang.String p2, java.lang.String p3)
	{
		n_onChatMessageReceived (p0, p1, p2, p3);
	}

	private native void n_onChatMessageReceived (java.lang.String p0, java.lang.String p1, java.lang.String p2, java.lang.String p3);


	public void onAccept (java.lang.String p0, java.lang.String p1)
	{
		n_onAccept (p0, p1);
	}

	private native void n_onAccept (java.lang.String p0, java.lang.String p1);


	public void onConferenceEnd ()
	{
		n_onConferenceEnd ();
	}

	private native void n_onConferenceEnd ();


	public void onConferenceStart ()
	{
		n_onConferenceStart ();
	}

	private native void n_onConferenceStart ();


	public void onInvite (java.lang.String p0, java.lang.String p1)
	{
		n_onInvite (p0, p1);
	}

	private native void n_onInvite (java.lang.String p0, java.lang.String p1);


	public void onRecordRequest (java.lang.String p0, java.lang.String p1)
	{
		n_onRecordRequest (p0, p1);
	}

	private native void n_onRecordRequest (java.lang.String p0, java.lang.String p1);


	public void onReject (java.lang.String p0, java.lang.String p1)
	{
		n_onReject (p0, p1);
	}

	private native void n_onReject (java.lang.String p0, java.lang.String p1);


	public void onRejectTimeout (java.lang.String p0, java.lang.String p1)
	{
		n_onRejectTimeout (p0, p1);
	}

	private native void n_onRejectTimeout (java.lang.String p0, java.lang.String p1);


	/**
	 * The presence value arrives as an enum object reference, matching the tUserPresStatus type in
	 * its descriptor entry, not as an int.
	 */
	public void onUserStatusUpdate (java.lang.String p0, com.vc.data.enums.tUserPresStatus p1)
	{
		n_onUserStatusUpdate (p0, p1);
	}

	private native void n_onUserStatusUpdate (java.lang.String p0, com.vc.data.enums.tUserPresStatus p1);


	public void onServerStateChanged ()
	{
		n_onServerStateChanged ();
	}

	private native void n_onServerStateChanged ();


	/**
	 * Changing any parameter type here also requires changing the (ZLjava/lang/String;I)V
	 * signature in __md_methods.
	 */
	public void onServerStatus (boolean p0, java.lang.String p1, int p2)
	{
		n_onServerStatus (p0, p1, p2);
	}

	private native void n_onServerStatus (boolean p0, java.lang.String p1, int p2);

	/**
	 * Stays null until the first add; duplicates are kept, since ArrayList does not filter them.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Before any add this does nothing, because refList is still null.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
