/*
 * Passes AnimatedNodeValueListener callbacks from Java into the managed type registered with the
 * mono.android runtime. Loading the class registers its native method table, construction
 * activates the managed peer, and onValueUpdate hands each double unchanged to the native method,
 * so the behaviour lives on the managed side.
 */
package mono.com.facebook.react.animated;

public class AnimatedNodeValueListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.animated.AnimatedNodeValueListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// One newline-terminated entry: native method name, JNI signature (D)V (one double in,
		// void out), handler getter name, and the managed invoker type.
		__md_methods = 
			"n_onValueUpdate:(D)V:GetOnValueUpdate_DHandler:Com.Facebook.React.Animated.IAnimatedNodeValueListenerInvoker, ReactNative.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Facebook.React.Animated.IAnimatedNodeValueListenerImplementor, ReactNative.Droid", AnimatedNodeValueListenerImplementor.class, __md_methods);
	}


	public AnimatedNodeValueListenerImplementor ()
	{
		super ();
		if (getClass () == AnimatedNodeValueListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.React.Animated.IAnimatedNodeValueListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onValueUpdate (double p0)
	{
		n_onValueUpdate (p0);
	}

	private native void n_onValueUpdate (double p0);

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
