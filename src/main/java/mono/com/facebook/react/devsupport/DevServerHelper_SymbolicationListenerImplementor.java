/*
 * Delivers symbolication results from a Java listener to managed code. The class is registered
 * with the Mono runtime at load time, a managed peer is attached when it is constructed directly,
 * and onSymbolicationComplete passes its Iterable argument to the native method.
 */
package mono.com.facebook.react.devsupport;

public class DevServerHelper_SymbolicationListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.devsupport.DevServerHelper.SymbolicationListener
{
	/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onSymbolicationComplete:(Ljava/lang/Iterable;)V:GetOnSymbolicationComplete_Ljava_lang_Iterable_Handler:Com.Facebook.React.Devsupport.DevServerHelper/ISymbolicationListenerInvoker, ReactNative.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Facebook.React.Devsupport.DevServerHelper+ISymbolicationListenerImplementor, ReactNative.Droid", DevServerHelper_SymbolicationListenerImplementor.class, __md_methods);
	}


	public DevServerHelper_SymbolicationListenerImplementor ()
	{
		super ();
		if (getClass () == DevServerHelper_SymbolicationListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.React.Devsupport.DevServerHelper+ISymbolicationListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The raw Iterable is neither iterated nor copied here, so the native side sees the same
	 * object the caller passed, null included.
	 */
	public void onSymbolicationComplete (java.lang.Iterable p0)
	{
		n_onSymbolicationComplete (p0);
	}

	private native void n_onSymbolicationComplete (java.lang.Iterable p0);

	private java.util.ArrayList refList;
	/**
	 * Duplicates are kept, since ArrayList.add does not check for existing entries.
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
