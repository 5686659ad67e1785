/*
 * Passes NotThreadSafeBridgeIdleDebugListener callbacks from Java into the managed type registered
 * with the mono.android runtime. The static block registers three argument-less native methods
 * once per class load, and the constructor activates the managed peer. onBridgeDestroyed,
 * onTransitionToBridgeBusy and onTransitionToBridgeIdle each forward straight to their native
 * counterpart. The reference list holds objects added through monodroidAddReference.
 */
package mono.com.facebook.react.bridge;

public class NotThreadSafeBridgeIdleDebugListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.bridge.NotThreadSafeBridgeIdleDebugListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onBridgeDestroyed:()V:GetOnBridgeDestroyedHandler:Com.Facebook.React.Bridge.INotThreadSafeBridgeIdleDebugListenerInvoker, ReactNative.Droid\n" +
			"n_onTransitionToBridgeBusy:()V:GetOnTransitionToBridgeBusyHandler:Com.Facebook.React.Bridge.INotThreadSafeBridgeIdleDebugListenerInvoker, ReactNative.Droid\n" +
			"n_onTransitionToBridgeIdle:()V:GetOnTransitionToBridgeIdleHandler:Com.Facebook.React.Bridge.INotThreadSafeBridgeIdleDebugListenerInvoker, ReactNative.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Facebook.React.Bridge.INotThreadSafeBridgeIdleDebugListenerImplementor, ReactNative.Droid", NotThreadSafeBridgeIdleDebugListenerImplementor.class, __md_methods);
	}


	public NotThreadSafeBridgeIdleDebugListenerImplementor ()
	{
		super ();
		// Activation runs only for direct instances; a subclass constructor reaching here skips
		// it.
		if (getClass () == NotThreadSafeBridgeIdleDebugListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.React.Bridge.INotThreadSafeBridgeIdleDebugListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onBridgeDestroyed ()
	{
		n_onBridgeDestroyed ();
	}

	private native void n_onBridgeDestroyed ();


	public void onTransitionToBridgeBusy ()
	{
		n_onTransitionToBridgeBusy ();
	}

	private native void n_onTransitionToBridgeBusy ();


	public void onTransitionToBridgeIdle ()
	{
		n_onTransitionToBridgeIdle ();
	}

	private native void n_onTransitionToBridgeIdle ();

	/**
	 * Null until the first monodroidAddReference call; while this object is reachable, every
	 * object in the list stays reachable too.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// A null list means nothing was ever added, so there is nothing to clear.
		if (refList != null)
			refList.clear ();
	}
}
