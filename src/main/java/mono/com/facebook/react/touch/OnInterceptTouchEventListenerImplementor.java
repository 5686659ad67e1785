/*
 * Lets managed code decide whether a view group intercepts a touch event. The listener method
 * passes the view and the motion event to a native method and returns its boolean. The static
 * block registers that native method with the Mono runtime, and the constructor activates the
 * managed peer.
 */
package mono.com.facebook.react.touch;

public class OnInterceptTouchEventListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.touch.OnInterceptTouchEventListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// The single entry's signature takes a ViewGroup and a MotionEvent and returns a boolean.
		__md_methods = 
			"n_onInterceptTouchEvent:(Landroid/view/ViewGroup;Landroid/view/MotionEvent;)Z:GetOnInterceptTouchEvent_Landroid_view_ViewGroup_Landroid_view_MotionEvent_Handler:Com.Facebook.React.Touch.IOnInterceptTouchEventListenerInvoker, ReactNative.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Facebook.React.Touch.IOnInterceptTouchEventListenerImplementor, ReactNative.Droid", OnInterceptTouchEventListenerImplementor.class, __md_methods);
	}
	
	public OnInterceptTouchEventListenerImplementor ()
	{
		super ();
		if (getClass () == OnInterceptTouchEventListenerImplementor.class) {
			mono.android.TypeManager.Activate ("Com.Facebook.React.Touch.IOnInterceptTouchEventListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
		}
	}

	/**
	 * No decision is made on the Java side. The native call's result is returned unchanged.
	 */
	public boolean onInterceptTouchEvent (android.view.ViewGroup view, android.view.MotionEvent event)
	{
		return n_onInterceptTouchEvent (view, event);
	}

	private native boolean n_onInterceptTouchEvent (android.view.ViewGroup view, android.view.MotionEvent event);

	private java.util.ArrayList refList;
	/**
	 * References stay held until monodroidClearReferences is called. The list is created on first
	 * use.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * If no reference has ever been added, this call does nothing.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
