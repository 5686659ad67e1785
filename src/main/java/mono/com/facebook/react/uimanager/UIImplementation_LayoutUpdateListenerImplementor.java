/*
 * Forwards layout-update callbacks from the React Native UI implementation to a managed handler.
 * onLayoutUpdated passes its shadow node to a native method that the static block binds when the
 * class loads. The reference list keeps objects reachable from this instance until the list is
 * cleared.
 */
package mono.com.facebook.react.uimanager;

public class UIImplementation_LayoutUpdateListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.uimanager.UIImplementation.LayoutUpdateListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Holds one record per native method, with its fields split by colons: the method name,
		// the JVM signature, the handler name and the invoker type, each record ending in a
		// newline.
		__md_methods = 
			"n_onLayoutUpdated:(Lcom/facebook/react/uimanager/ReactShadowNode;)V:GetOnLayoutUpdated_Lcom_facebook_react_uimanager_ReactShadowNode_Handler:Com.Facebook.React.Uimanager.UIImplementation/ILayoutUpdateListenerInvoker, ReactNative.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Facebook.React.Uimanager.UIImplementation+ILayoutUpdateListenerImplementor, ReactNative.Droid", UIImplementation_LayoutUpdateListenerImplementor.class, __md_methods);
	}
	
	public UIImplementation_LayoutUpdateListenerImplementor ()
	{
		super ();
		// Only an exact instance of this class activates its managed peer here, so a subclass
		// skips this call.
		if (getClass () == UIImplementation_LayoutUpdateListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.React.Uimanager.UIImplementation+ILayoutUpdateListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
	}
	
	public void onLayoutUpdated (com.facebook.react.uimanager.ReactShadowNode p0)
	{
		n_onLayoutUpdated (p0);
	}
	
	private native void n_onLayoutUpdated (com.facebook.react.uimanager.ReactShadowNode p0);
	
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
