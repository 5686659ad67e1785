/*
 * Lets managed code in the Mono runtime act as the listener for multiple views being found:
 * onViewFound hands each View and String to native n_onViewFound, whose body belongs to a managed
 * type. Loading the class registers that native method, constructing an instance activates its
 * managed peer, and refList holds Java objects the peer must keep reachable.
 */
package mono.com.facebook.react.uimanager.util;

public class ReactFindViewUtil_OnMultipleViewsFoundListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.uimanager.util.ReactFindViewUtil.OnMultipleViewsFoundListener
{
/** @hide */
	public static final String __md_methods = 
			"n_onViewFound:(Landroid/view/View;Ljava/lang/String;)V:GetOnViewFound_Landroid_view_View_Ljava_lang_String_Handler:Com.Facebook.React.Uimanager.Util.ReactFindViewUtil/IOnMultipleViewsFoundListenerInvoker, ReactNative.Droid\n" +
			"";
	static {
		// Runs once when the class loads, so the native method is bound to the named managed type
		// before any instance can receive a callback.
		mono.android.Runtime.register ("Com.Facebook.React.Uimanager.Util.ReactFindViewUtil+IOnMultipleViewsFoundListenerImplementor, ReactNative.Droid", ReactFindViewUtil_OnMultipleViewsFoundListenerImplementor.class, __md_methods);
	}
	
	public ReactFindViewUtil_OnMultipleViewsFoundListenerImplementor ()
	{
		super ();
		if (getClass () == ReactFindViewUtil_OnMultipleViewsFoundListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.React.Uimanager.Util.ReactFindViewUtil+IOnMultipleViewsFoundListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
	}
	
	public void onViewFound (android.view.View p0, java.lang.String p1)
	{
		n_onViewFound (p0, p1);
	}
	
	private native void n_onViewFound (android.view.View p0, java.lang.String p1);
	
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
