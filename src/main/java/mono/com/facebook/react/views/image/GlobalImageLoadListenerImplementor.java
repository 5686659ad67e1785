/*
 * Forwards each image load attempt's Uri from the Java listener interface to native
 * n_onLoadAttempt, implemented by a registered managed type, and keeps a lazily created list of
 * Java objects reachable for that managed peer.
 */
package mono.com.facebook.react.views.image;

public class GlobalImageLoadListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.views.image.GlobalImageLoadListener
{
/** @hide */
	public static final String __md_methods = 
			"n_onLoadAttempt:(Landroid/net/Uri;)V:GetOnLoadAttempt_Landroid_net_Uri_Handler:Com.Facebook.React.Views.Image.IGlobalImageLoadListenerInvoker, ReactNative.Droid\n" +
			"";
	static {
		mono.android.Runtime.register ("Com.Facebook.React.Views.Image.IGlobalImageLoadListenerImplementor, ReactNative.Droid", GlobalImageLoadListenerImplementor.class, __md_methods);
	}
	
	public GlobalImageLoadListenerImplementor ()
	{
		super ();
		// Activation runs only when this exact class is instantiated, not a subclass, and it asks
		// for the managed type's constructor with no arguments.
		if (getClass () == GlobalImageLoadListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.React.Views.Image.IGlobalImageLoadListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
	}
	
	public void onLoadAttempt (android.net.Uri p0)
	{
		n_onLoadAttempt (p0);
	}
	
	private native void n_onLoadAttempt (android.net.Uri p0);
	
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
