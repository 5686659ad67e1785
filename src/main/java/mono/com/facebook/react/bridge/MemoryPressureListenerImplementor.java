/*
 * Passes MemoryPressureListener callbacks from Java into the managed type registered with the
 * mono.android runtime. Loading the class registers the native table, construction activates the
 * managed peer, and handleMemoryPressure hands its int unchanged to the native method.
 */
package mono.com.facebook.react.bridge;

public class MemoryPressureListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.bridge.MemoryPressureListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_handleMemoryPressure:(I)V:GetHandleMemoryPressure_IHandler:Com.Facebook.React.Bridge.IMemoryPressureListenerInvoker, ReactNative.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Facebook.React.Bridge.IMemoryPressureListenerImplementor, ReactNative.Droid", MemoryPressureListenerImplementor.class, __md_methods);
	}


	public MemoryPressureListenerImplementor ()
	{
		super ();
		if (getClass () == MemoryPressureListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.React.Bridge.IMemoryPressureListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
	}


	public void handleMemoryPressure (int p0)
	{
		n_handleMemoryPressure (p0);
	}

	private native void n_handleMemoryPressure (int p0);

	private java.util.ArrayList refList;
	/**
	 * The list is created on the first add and accepts the same object more than once.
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
