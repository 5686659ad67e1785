/*
 * Passes the three LifecycleEventListener callbacks from Java into the managed type registered
 * with the mono.android runtime. The static block registers the native table once per class load,
 * the constructor activates the managed peer, and onHostDestroy, onHostPause and onHostResume each
 * call their argument-less native counterpart. The callers decide the order of these calls.
 */
package mono.com.facebook.react.bridge;

public class LifecycleEventListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.bridge.LifecycleEventListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Three entries, each with signature ()V (no arguments, void result); each ends with a
		// newline, including the last.
		__md_methods = 
			"n_onHostDestroy:()V:GetOnHostDestroyHandler:Com.Facebook.React.Bridge.ILifecycleEventListenerInvoker, ReactNative.Droid\n" +
			"n_onHostPause:()V:GetOnHostPauseHandler:Com.Facebook.React.Bridge.ILifecycleEventListenerInvoker, ReactNative.Droid\n" +
			"n_onHostResume:()V:GetOnHostResumeHandler:Com.Facebook.React.Bridge.ILifecycleEventListenerInvoker, ReactNative.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Facebook.React.Bridge.ILifecycleEventListenerImplementor, ReactNative.Droid", LifecycleEventListenerImplementor.class, __md_methods);
	}


	public LifecycleEventListenerImplementor ()
	{
		super ();
		if (getClass () == LifecycleEventListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.React.Bridge.ILifecycleEventListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onHostDestroy ()
	{
		n_onHostDestroy ();
	}

	private native void n_onHostDestroy ();


	public void onHostPause ()
	{
		n_onHostPause ();
	}

	private native void n_onHostPause ();


	public void onHostResume ()
	{
		n_onHostResume ();
	}

	private native void n_onHostResume ();

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Empties the list but keeps it allocated; called before any add, it does nothing because the
	 * list is still null.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
