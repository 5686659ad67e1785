/*
 * Passes the batch-event-dispatched notification from Java to a managed handler through a native
 * method bound in the static initializer, and the call carries no data. Objects handed to
 * monodroidAddReference stay strongly held until monodroidClearReferences runs.
 */
package mono.com.facebook.react.uimanager.events;

public class BatchEventDispatchedListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.uimanager.events.BatchEventDispatchedListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onBatchEventDispatched:()V:GetOnBatchEventDispatchedHandler:Com.Facebook.React.Uimanager.Events.IBatchEventDispatchedListenerInvoker, ReactNative.Droid\n" +
			"";
		// Registration ties this Java class to its managed type name and to the method records
		// above, and runs once when the class is initialized.
		mono.android.Runtime.register ("Com.Facebook.React.Uimanager.Events.IBatchEventDispatchedListenerImplementor, ReactNative.Droid", BatchEventDispatchedListenerImplementor.class, __md_methods);
	}
	
	public BatchEventDispatchedListenerImplementor ()
	{
		super ();
		// The check is false for a subclass, so only direct instances activate here.
		if (getClass () == BatchEventDispatchedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.React.Uimanager.Events.IBatchEventDispatchedListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
	}
	
	public void onBatchEventDispatched ()
	{
		n_onBatchEventDispatched ();
	}
	
	private native void n_onBatchEventDispatched ();
	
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
