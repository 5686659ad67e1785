/*
 * Passes OnBatchCompleteListener callbacks from Java into the managed type registered with the
 * mono.android runtime. Loading the class registers the single native method, construction
 * activates the managed peer, and onBatchComplete forwards straight to n_onBatchComplete.
 */
package mono.com.facebook.react.bridge;

public class OnBatchCompleteListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.bridge.OnBatchCompleteListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onBatchComplete:()V:GetOnBatchCompleteHandler:Com.Facebook.React.Bridge.IOnBatchCompleteListenerInvoker, ReactNative.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Facebook.React.Bridge.IOnBatchCompleteListenerImplementor, ReactNative.Droid", OnBatchCompleteListenerImplementor.class, __md_methods);
	}


	public OnBatchCompleteListenerImplementor ()
	{
		super ();
		if (getClass () == OnBatchCompleteListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.React.Bridge.IOnBatchCompleteListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onBatchComplete ()
	{
		n_onBatchComplete ();
	}

	private native void n_onBatchComplete ();

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// Each add keeps the object reachable until monodroidClearReferences runs.
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
