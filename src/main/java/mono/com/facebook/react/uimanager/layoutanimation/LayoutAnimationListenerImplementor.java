/*
 * Notifies managed code when a layout animation ends. onAnimationEnd calls a parameterless native
 * method that is bound when the static block registers this class. Added references stay held by
 * this instance until the list is cleared.
 */
package mono.com.facebook.react.uimanager.layoutanimation;

public class LayoutAnimationListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.uimanager.layoutanimation.LayoutAnimationListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onAnimationEnd:()V:GetOnAnimationEndHandler:Com.Facebook.React.Uimanager.Layoutanimation.ILayoutAnimationListenerInvoker, ReactNative.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Facebook.React.Uimanager.Layoutanimation.ILayoutAnimationListenerImplementor, ReactNative.Droid", LayoutAnimationListenerImplementor.class, __md_methods);
	}
	
	public LayoutAnimationListenerImplementor ()
	{
		super ();
		// Subclass instances skip this call because getClass() then returns the subclass.
		if (getClass () == LayoutAnimationListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.React.Uimanager.Layoutanimation.ILayoutAnimationListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
	}
	
	public void onAnimationEnd ()
	{
		n_onAnimationEnd ();
	}
	
	private native void n_onAnimationEnd ();
	
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Because of lazy creation, an instance that never adds a reference never allocates the
		// list.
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
