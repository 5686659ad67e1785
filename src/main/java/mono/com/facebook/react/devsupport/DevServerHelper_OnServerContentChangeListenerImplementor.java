/*
 * Routes server-content-change notifications into managed code. The static initializer registers
 * this class with the Mono runtime under a managed implementor type, and onServerContentChanged
 * simply calls the matching native method. Instances also hold an optional reference list, so
 * objects handed to monodroidAddReference stay reachable for as long as this listener does.
 */
package mono.com.facebook.react.devsupport;

public class DevServerHelper_OnServerContentChangeListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.devsupport.DevServerHelper.OnServerContentChangeListener
{
	/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onServerContentChanged:()V:GetOnServerContentChangedHandler:Com.Facebook.React.Devsupport.DevServerHelper/IOnServerContentChangeListenerInvoker, ReactNative.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Facebook.React.Devsupport.DevServerHelper+IOnServerContentChangeListenerImplementor, ReactNative.Droid", DevServerHelper_OnServerContentChangeListenerImplementor.class, __md_methods);
	}


	public DevServerHelper_OnServerContentChangeListenerImplementor ()
	{
		super ();
		if (getClass () == DevServerHelper_OnServerContentChangeListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.React.Devsupport.DevServerHelper+IOnServerContentChangeListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onServerContentChanged ()
	{
		n_onServerContentChanged ();
	}

	private native void n_onServerContentChanged ();

	/**
	 * The list is created lazily on the first added reference, so an instance that never receives
	 * one keeps the field null.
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
		if (refList != null)
			refList.clear ();
	}
}
