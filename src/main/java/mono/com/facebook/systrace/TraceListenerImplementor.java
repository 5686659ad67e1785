/*
 * Relays trace start and stop notifications from the Java trace listener interface to two native
 * methods implemented by one registered managed type.
 */
package mono.com.facebook.systrace;

public class TraceListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.facebook.systrace.TraceListener
{
/** @hide */
	public static final String __md_methods = 
			"n_onTraceStarted:()V:GetOnTraceStartedHandler:Com.Facebook.Systrace.ITraceListenerInvoker, ReactNative.Droid\n" +
			"n_onTraceStopped:()V:GetOnTraceStoppedHandler:Com.Facebook.Systrace.ITraceListenerInvoker, ReactNative.Droid\n" +
			"";
	static {
		// Registers both entries of __md_methods, one per callback with its native name, JNI
		// signature ()V and handler getter, against the managed type as the class loads.
		mono.android.Runtime.register ("Com.Facebook.Systrace.ITraceListenerImplementor, ReactNative.Droid", TraceListenerImplementor.class, __md_methods);
	}
	
	public TraceListenerImplementor ()
	{
		super ();
		if (getClass () == TraceListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.Systrace.ITraceListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
	}
	
	public void onTraceStarted ()
	{
		n_onTraceStarted ();
	}
	
	private native void n_onTraceStarted ();
	
	public void onTraceStopped ()
	{
		n_onTraceStopped ();
	}
	
	private native void n_onTraceStopped ();
	
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	public void monodroidClearReferences ()
	{
		// Without a prior monodroidAddReference call the list is still null, so clearing does
		// nothing.
		if (refList != null)
			refList.clear ();
	}
}
