/*
 * Passes the int delivered by each onSnap callback to native n_onSnap, which the class-load
 * registration binds to a managed snap listener type.
 */
package mono.com.github.rubensousa.gravitysnaphelper;

public class GravitySnapHelper_SnapListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.github.rubensousa.gravitysnaphelper.GravitySnapHelper.SnapListener
{
/** @hide */
	public static final String __md_methods = 
			"n_onSnap:(I)V:GetOnSnap_IHandler:Com.Github.Rubensousa.Gravitysnaphelper.GravitySnapHelper/ISnapListenerInvoker, Naxam.GravitySnapHelper.Droid\n" +
			"";
	static {
		mono.android.Runtime.register ("Com.Github.Rubensousa.Gravitysnaphelper.GravitySnapHelper+ISnapListenerImplementor, Naxam.GravitySnapHelper.Droid", GravitySnapHelper_SnapListenerImplementor.class, __md_methods);
	}
	
	public GravitySnapHelper_SnapListenerImplementor ()
	{
		super ();
		// Only an instance of exactly this class triggers activation here, linking it to a new
		// managed peer built with no arguments.
		if (getClass () == GravitySnapHelper_SnapListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Github.Rubensousa.Gravitysnaphelper.GravitySnapHelper+ISnapListenerImplementor, Naxam.GravitySnapHelper.Droid", "", this, new java.lang.Object[] {  });
	}
	
	public void onSnap (int p0)
	{
		n_onSnap (p0);
	}
	
	private native void n_onSnap (int p0);
	
	private java.util.ArrayList refList;
	/**
	 * refList stays null until the first reference is added, so an instance that never holds
	 * references allocates no list.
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
