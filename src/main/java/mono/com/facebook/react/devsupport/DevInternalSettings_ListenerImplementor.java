/*
 * Lets managed code receive dev-settings change notifications through a Java listener. Loading the
 * class registers it and its one native callback with the Mono runtime, and each call to
 * onInternalSettingsChanged is passed straight to that native method.
 */
package mono.com.facebook.react.devsupport;

public class DevInternalSettings_ListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.devsupport.DevInternalSettings.Listener
{
	/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onInternalSettingsChanged:()V:GetOnInternalSettingsChangedHandler:Com.Facebook.React.Devsupport.DevInternalSettings/IListenerInvoker, ReactNative.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Facebook.React.Devsupport.DevInternalSettings+IListenerImplementor, ReactNative.Droid", DevInternalSettings_ListenerImplementor.class, __md_methods);
	}


	public DevInternalSettings_ListenerImplementor ()
	{
		super ();
		// Activate runs only when the runtime class is exactly this one, so constructing a
		// subclass skips it; the empty signature string pairs with the empty argument array.
		if (getClass () == DevInternalSettings_ListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.React.Devsupport.DevInternalSettings+IListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onInternalSettingsChanged ()
	{
		n_onInternalSettingsChanged ();
	}

	private native void n_onInternalSettingsChanged ();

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
