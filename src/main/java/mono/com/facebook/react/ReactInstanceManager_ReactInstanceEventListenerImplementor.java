/*
 * Connects React Native's instance-event callback to the Mono runtime, so that managed code learns
 * when a ReactContext is initialized. The static block binds the native method, and the
 * constructor activates the managed peer. onReactContextInitialized passes the context straight to
 * that native method. The reference list keeps objects alive on the managed side's behalf until
 * they are cleared.
 */
package mono.com.facebook.react;

public class ReactInstanceManager_ReactInstanceEventListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.ReactInstanceManager.ReactInstanceEventListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onReactContextInitialized:(Lcom/facebook/react/bridge/ReactContext;)V:GetOnReactContextInitialized_Lcom_facebook_react_bridge_ReactContext_Handler:Com.Facebook.React.ReactInstanceManager/IReactInstanceEventListenerInvoker, ReactNative.Droid\n" +
			"";
		// Registration runs once, when the class is initialized, which is before any instance
		// exists, so the native method is bound before onReactContextInitialized can reach it.
		mono.android.Runtime.register ("Com.Facebook.React.ReactInstanceManager+IReactInstanceEventListenerImplementor, ReactNative.Droid", ReactInstanceManager_ReactInstanceEventListenerImplementor.class, __md_methods);
	}


	public ReactInstanceManager_ReactInstanceEventListenerImplementor ()
	{
		super ();
		if (getClass () == ReactInstanceManager_ReactInstanceEventListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.React.ReactInstanceManager+IReactInstanceEventListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
	}

	private native void n_onReactContextInitialized (com.facebook.react.bridge.ReactContext p0);


	public void onReactContextInitialized (com.facebook.react.bridge.ReactContext p0)
	{
		n_onReactContextInitialized (p0);
	}

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
