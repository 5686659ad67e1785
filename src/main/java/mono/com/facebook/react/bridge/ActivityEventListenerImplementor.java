/*
 * Passes ActivityEventListener callbacks from Java into the managed type named in the registration
 * string. The static block registers both native methods with the mono.android runtime once per
 * class load, and the constructor activates the managed peer. Each interface method then forwards
 * its arguments unchanged to its private native counterpart. The reference list keeps objects
 * added from the managed side reachable until they are cleared.
 */
package mono.com.facebook.react.bridge;

public class ActivityEventListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.bridge.ActivityEventListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onActivityResult:(Landroid/app/Activity;IILandroid/content/Intent;)V:GetOnActivityResult_Landroid_app_Activity_IILandroid_content_Intent_Handler:Com.Facebook.React.Bridge.IActivityEventListenerInvoker, ReactNative.Droid\n" +
			"n_onNewIntent:(Landroid/content/Intent;)V:GetOnNewIntent_Landroid_content_Intent_Handler:Com.Facebook.React.Bridge.IActivityEventListenerInvoker, ReactNative.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Facebook.React.Bridge.IActivityEventListenerImplementor, ReactNative.Droid", ActivityEventListenerImplementor.class, __md_methods);
	}


	public ActivityEventListenerImplementor ()
	{
		super ();
		// The exact-class check skips activation when a subclass is being built, so only direct
		// instances activate this managed type here.
		if (getClass () == ActivityEventListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.React.Bridge.IActivityEventListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onActivityResult (android.app.Activity p0, int p1, int p2, android.content.Intent p3)
	{
		n_onActivityResult (p0, p1, p2, p3);
	}

	private native void n_onActivityResult (android.app.Activity p0, int p1, int p2, android.content.Intent p3);


	public void onNewIntent (android.content.Intent p0)
	{
		n_onNewIntent (p0);
	}

	private native void n_onNewIntent (android.content.Intent p0);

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
