/*
 * Connects React Native's root-view attach callback to the Mono runtime. Class initialization
 * registers the single native method, and the constructor activates a managed peer only for direct
 * instances. onAttachedToReactInstance forwards the ReactRootView unchanged to that native method.
 * refList keeps referenced Java objects reachable until they are cleared.
 */
package mono.com.facebook.react;

public class ReactRootView_ReactRootViewEventListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.ReactRootView.ReactRootViewEventListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onAttachedToReactInstance:(Lcom/facebook/react/ReactRootView;)V:GetOnAttachedToReactInstance_Lcom_facebook_react_ReactRootView_Handler:Com.Facebook.React.ReactRootView/IReactRootViewEventListenerInvoker, ReactNative.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Facebook.React.ReactRootView+IReactRootViewEventListenerImplementor, ReactNative.Droid", ReactRootView_ReactRootViewEventListenerImplementor.class, __md_methods);
	}


	public ReactRootView_ReactRootViewEventListenerImplementor ()
	{
		super ();
		if (getClass () == ReactRootView_ReactRootViewEventListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.React.ReactRootView+IReactRootViewEventListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
	}

	private native void n_onAttachedToReactInstance (com.facebook.react.ReactRootView p0);


	public void onAttachedToReactInstance (com.facebook.react.ReactRootView p0)
	{
		n_onAttachedToReactInstance (p0);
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
		// Clearing empties the list but keeps it for reuse; if nothing was ever added, refList is
		// null and this call does nothing.
		if (refList != null)
			refList.clear ();
	}
}
