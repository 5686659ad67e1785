/*
 * Passes WindowFocusChangeListener callbacks from Java into the managed type registered with the
 * mono.android runtime. Loading the class registers the native method, construction activates the
 * managed peer, and onWindowFocusChange hands its boolean unchanged to the native method.
 */
package mono.com.facebook.react.bridge;

public class WindowFocusChangeListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.bridge.WindowFocusChangeListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onWindowFocusChange:(Z)V:GetOnWindowFocusChange_ZHandler:Com.Facebook.React.Bridge.IWindowFocusChangeListenerInvoker, ReactNative.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Facebook.React.Bridge.IWindowFocusChangeListenerImplementor, ReactNative.Droid", WindowFocusChangeListenerImplementor.class, __md_methods);
	}


	public WindowFocusChangeListenerImplementor ()
	{
		super ();
		if (getClass () == WindowFocusChangeListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.React.Bridge.IWindowFocusChangeListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onWindowFocusChange (boolean p0)
	{
		n_onWindowFocusChange (p0);
	}

	private native void n_onWindowFocusChange (boolean p0);

	private java.util.ArrayList refList;
	/**
	 * The list is created on the first add, so objects added here stay reachable until
	 * monodroidClearReferences empties it.
	 */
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
