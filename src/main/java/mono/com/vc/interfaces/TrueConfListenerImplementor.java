/*
 * Ties a Java listener object to a managed .NET peer type through the Mono runtime. The static
 * block registers the class, the constructor activates the peer, and refList keeps objects
 * reachable from Java until the runtime clears it.
 */
package mono.com.vc.interfaces;

public class TrueConfListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.vc.interfaces.TrueConfListener
{
/** @hide */
	public static final String __md_methods = "";
	static {
		// An empty method table means no Java callbacks are routed to managed code for this class.
		mono.android.Runtime.register ("Com.VC.Interfaces.ITrueConfListenerImplementor, TrueConfSDKBindingAndroid_1.3.3", TrueConfListenerImplementor.class, __md_methods);
	}

	private java.util.ArrayList refList;
	public TrueConfListenerImplementor ()
	{
		super ();
		if (getClass () == TrueConfListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.VC.Interfaces.ITrueConfListenerImplementor, TrueConfSDKBindingAndroid_1.3.3", "", this, new java.lang.Object[] {  });
	}

	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
