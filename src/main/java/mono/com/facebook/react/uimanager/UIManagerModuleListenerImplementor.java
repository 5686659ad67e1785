/*
 * Relays the UI manager module's willDispatchViewUpdates notification to managed code, passing the
 * module unchanged to a native method registered in the static initializer. References added
 * through monodroidAddReference stay reachable from this instance until monodroidClearReferences
 * empties the list.
 */
package mono.com.facebook.react.uimanager;

public class UIManagerModuleListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.uimanager.UIManagerModuleListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_willDispatchViewUpdates:(Lcom/facebook/react/uimanager/UIManagerModule;)V:GetWillDispatchViewUpdates_Lcom_facebook_react_uimanager_UIManagerModule_Handler:Com.Facebook.React.Uimanager.IUIManagerModuleListenerInvoker, ReactNative.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Facebook.React.Uimanager.IUIManagerModuleListenerImplementor, ReactNative.Droid", UIManagerModuleListenerImplementor.class, __md_methods);
	}
	
	public UIManagerModuleListenerImplementor ()
	{
		super ();
		// The class check limits managed activation to direct instances, so it is skipped for a
		// subclass.
		if (getClass () == UIManagerModuleListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.React.Uimanager.IUIManagerModuleListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
	}
	
	public void willDispatchViewUpdates (com.facebook.react.uimanager.UIManagerModule p0)
	{
		n_willDispatchViewUpdates (p0);
	}
	
	private native void n_willDispatchViewUpdates (com.facebook.react.uimanager.UIManagerModule p0);
	
	private java.util.ArrayList refList;
	/**
	 * The list is created lazily on the first add, so clearing before any add does nothing.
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
