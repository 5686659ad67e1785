/*
 * Connects React Native's dev bundle download callbacks to managed code. Each public listener
 * method passes its arguments unchanged to a matching native method. The static block registers
 * those native methods with the Mono runtime when the class loads. The constructor activates the
 * managed peer, and the reference list keeps Java objects reachable for that peer.
 */
package mono.com.facebook.react.devsupport.interfaces;

public class DevBundleDownloadListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.devsupport.interfaces.DevBundleDownloadListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each line of the table gives a native method name, its JNI signature, and the handler
		// and managed invoker type that bind it. The final empty string only closes the
		// concatenation, so every entry ends with a newline.
		__md_methods = 
			"n_onFailure:(Ljava/lang/Exception;)V:GetOnFailure_Ljava_lang_Exception_Handler:Com.Facebook.React.Devsupport.Interfaces.IDevBundleDownloadListenerInvoker, ReactNative.Droid\n" +
			"n_onProgress:(Ljava/lang/String;Ljava/lang/Integer;Ljava/lang/Integer;)V:GetOnProgress_Ljava_lang_String_Ljava_lang_Integer_Ljava_lang_Integer_Handler:Com.Facebook.React.Devsupport.Interfaces.IDevBundleDownloadListenerInvoker, ReactNative.Droid\n" +
			"n_onSuccess:(Lcom/facebook/react/bridge/NativeDeltaClient;)V:GetOnSuccess_Lcom_facebook_react_bridge_NativeDeltaClient_Handler:Com.Facebook.React.Devsupport.Interfaces.IDevBundleDownloadListenerInvoker, ReactNative.Droid\n" +
			"";
		// Registration runs once, at class load, so the native methods are bound before any
		// listener call can reach them.
		mono.android.Runtime.register ("Com.Facebook.React.Devsupport.Interfaces.IDevBundleDownloadListenerImplementor, ReactNative.Droid", DevBundleDownloadListenerImplementor.class, __md_methods);
	}
	
	public DevBundleDownloadListenerImplementor ()
	{
		super ();
		// Only an instance of exactly this class activates the managed peer here. A subclass skips
		// this step, so no second peer is created for it.
		if (getClass () == DevBundleDownloadListenerImplementor.class) {
			mono.android.TypeManager.Activate ("Com.Facebook.React.Devsupport.Interfaces.IDevBundleDownloadListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
		}
	}

	public void onFailure (java.lang.Exception exception)
	{
		n_onFailure (exception);
	}

	private native void n_onFailure (java.lang.Exception exception);


	/**
	 * The boxed Integer counts are passed through as they are, including null, with no range
	 * check.
	 */
	public void onProgress (java.lang.String status, java.lang.Integer done, java.lang.Integer total)
	{
		n_onProgress (status, done, total);
	}

	private native void n_onProgress (java.lang.String status, java.lang.Integer done, java.lang.Integer total);


	public void onSuccess (com.facebook.react.bridge.NativeDeltaClient nativeDeltaClient)
	{
		n_onSuccess (nativeDeltaClient);
	}

	private native void n_onSuccess (com.facebook.react.bridge.NativeDeltaClient nativeDeltaClient);

	/**
	 * The list is created on the first added reference, so a peer that never holds one never
	 * allocates it.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Clearing keeps the list for reuse. Before any add, the call does nothing.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
