/*
 * Bridges the Java shake-listener interface to a managed implementation. The static block
 * registers the class and its native method table with the Mono runtime, the constructor binds a
 * managed peer, and onShake forwards into native code.
 */
package mono.com.facebook.react.common;

public class ShakeDetector_ShakeListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.common.ShakeDetector.ShakeListener
{
	/** @hide */
	public static final String __md_methods;
	static {
		// Each entry lists the native method, its JNI signature, a handler getter and an invoker
		// type, and ends with a newline; the trailing empty string closes the list.
		__md_methods = 
			"n_onShake:()V:GetOnShakeHandler:Com.Facebook.React.Common.ShakeDetector/IShakeListenerInvoker, ReactNative.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Facebook.React.Common.ShakeDetector+IShakeListenerImplementor, ReactNative.Droid", ShakeDetector_ShakeListenerImplementor.class, __md_methods);
	}


	public ShakeDetector_ShakeListenerImplementor ()
	{
		super ();
		if (getClass () == ShakeDetector_ShakeListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.React.Common.ShakeDetector+IShakeListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onShake ()
	{
		n_onShake ();
	}

	private native void n_onShake ();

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
