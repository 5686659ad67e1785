/*
 * Exposes a Java packager-command listener whose callbacks all run in managed code. The static
 * block registers one native table entry per interface method, six in all. Each public method
 * calls its private native counterpart with the same arguments, and customCommandHandlers returns
 * whatever the native side produces. The constructor binds a managed peer, and the reference list
 * keeps added objects reachable until cleared.
 */
package mono.com.facebook.react.devsupport;

public class DevServerHelper_PackagerCommandListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.devsupport.DevServerHelper.PackagerCommandListener
{
	/** @hide */
	public static final String __md_methods;
	static {
		// Entries match the native declarations below by name and JNI signature, so each can be
		// tied to its native method. For example, customCommandHandlers uses ()Ljava/util/Map; and
		// onCaptureHeapCommand uses (Lcom/facebook/react/packagerconnection/Responder;)V.
		__md_methods = 
			"n_customCommandHandlers:()Ljava/util/Map;:GetCustomCommandHandlersHandler:Com.Facebook.React.Devsupport.DevServerHelper/IPackagerCommandListenerInvoker, ReactNative.Droid\n" +
			"n_onCaptureHeapCommand:(Lcom/facebook/react/packagerconnection/Responder;)V:GetOnCaptureHeapCommand_Lcom_facebook_react_packagerconnection_Responder_Handler:Com.Facebook.React.Devsupport.DevServerHelper/IPackagerCommandListenerInvoker, ReactNative.Droid\n" +
			"n_onPackagerConnected:()V:GetOnPackagerConnectedHandler:Com.Facebook.React.Devsupport.DevServerHelper/IPackagerCommandListenerInvoker, ReactNative.Droid\n" +
			"n_onPackagerDevMenuCommand:()V:GetOnPackagerDevMenuCommandHandler:Com.Facebook.React.Devsupport.DevServerHelper/IPackagerCommandListenerInvoker, ReactNative.Droid\n" +
			"n_onPackagerDisconnected:()V:GetOnPackagerDisconnectedHandler:Com.Facebook.React.Devsupport.DevServerHelper/IPackagerCommandListenerInvoker, ReactNative.Droid\n" +
			"n_onPackagerReloadCommand:()V:GetOnPackagerReloadCommandHandler:Com.Facebook.React.Devsupport.DevServerHelper/IPackagerCommandListenerInvoker, ReactNative.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Facebook.React.Devsupport.DevServerHelper+IPackagerCommandListenerImplementor, ReactNative.Droid", DevServerHelper_PackagerCommandListenerImplementor.class, __md_methods);
	}


	public DevServerHelper_PackagerCommandListenerImplementor ()
	{
		super ();
		if (getClass () == DevServerHelper_PackagerCommandListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.React.Devsupport.DevServerHelper+IPackagerCommandListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The raw Map is passed through unchanged, so its key and value types are whatever the native
	 * implementation returns, and a null result is returned as is.
	 */
	public java.util.Map customCommandHandlers ()
	{
		return n_customCommandHandlers ();
	}

	private native java.util.Map n_customCommandHandlers ();


	/**
	 * The Responder argument goes to native code unchecked, null included.
	 */
	public void onCaptureHeapCommand (com.facebook.react.packagerconnection.Responder p0)
	{
		n_onCaptureHeapCommand (p0);
	}

	private native void n_onCaptureHeapCommand (com.facebook.react.packagerconnection.Responder p0);


	public void onPackagerConnected ()
	{
		n_onPackagerConnected ();
	}

	private native void n_onPackagerConnected ();


	public void onPackagerDevMenuCommand ()
	{
		n_onPackagerDevMenuCommand ();
	}

	private native void n_onPackagerDevMenuCommand ();


	public void onPackagerDisconnected ()
	{
		n_onPackagerDisconnected ();
	}

	private native void n_onPackagerDisconnected ();


	public void onPackagerReloadCommand ()
	{
		n_onPackagerReloadCommand ();
	}

	private native void n_onPackagerReloadCommand ();

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Clearing empties the list but keeps the list object for reuse; before any reference is added
	 * the call does nothing.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
