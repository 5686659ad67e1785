/*
 * Carries the two view-hierarchy debug notifications, enqueued and finished, from Java into
 * managed code through parameterless native methods. The static block registers both bindings in
 * one descriptor string before any instance can forward a call. Each public method only calls its
 * native counterpart, so this class does not enforce any order between the two callbacks. The
 * reference list keeps added objects reachable from this instance.
 */
package mono.com.facebook.react.uimanager.debug;

public class NotThreadSafeViewHierarchyUpdateDebugListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.uimanager.debug.NotThreadSafeViewHierarchyUpdateDebugListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Holds two records, one per callback, and the ()V signature marks both as taking no
		// arguments and returning nothing.
		__md_methods = 
			"n_onViewHierarchyUpdateEnqueued:()V:GetOnViewHierarchyUpdateEnqueuedHandler:Com.Facebook.React.Uimanager.Debug.INotThreadSafeViewHierarchyUpdateDebugListenerInvoker, ReactNative.Droid\n" +
			"n_onViewHierarchyUpdateFinished:()V:GetOnViewHierarchyUpdateFinishedHandler:Com.Facebook.React.Uimanager.Debug.INotThreadSafeViewHierarchyUpdateDebugListenerInvoker, ReactNative.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Facebook.React.Uimanager.Debug.INotThreadSafeViewHierarchyUpdateDebugListenerImplementor, ReactNative.Droid", NotThreadSafeViewHierarchyUpdateDebugListenerImplementor.class, __md_methods);
	}
	
	public NotThreadSafeViewHierarchyUpdateDebugListenerImplementor ()
	{
		super ();
		if (getClass () == NotThreadSafeViewHierarchyUpdateDebugListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.React.Uimanager.Debug.INotThreadSafeViewHierarchyUpdateDebugListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
	}
	
	public void onViewHierarchyUpdateEnqueued ()
	{
		n_onViewHierarchyUpdateEnqueued ();
	}
	
	private native void n_onViewHierarchyUpdateEnqueued ();
	
	public void onViewHierarchyUpdateFinished ()
	{
		n_onViewHierarchyUpdateFinished ();
	}
	
	private native void n_onViewHierarchyUpdateFinished ();
	
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	public void monodroidClearReferences ()
	{
		// Clearing keeps the list object, so later adds reuse it.
		if (refList != null)
			refList.clear ();
	}
}
