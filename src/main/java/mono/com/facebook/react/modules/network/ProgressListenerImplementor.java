/*
 * Forwards network progress reports to managed code: bytes written, content length and a done
 * flag. It uses one native method, which the static block registers with the Mono runtime. The
 * constructor activates the managed peer, and the reference list keeps objects reachable for it.
 */
package mono.com.facebook.react.modules.network;

public class ProgressListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.modules.network.ProgressListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// The signature (JJZ)V stands for two longs and a boolean, with a void return.
		__md_methods = 
			"n_onProgress:(JJZ)V:GetOnProgress_JJZHandler:Com.Facebook.React.Modules.Network.IProgressListenerInvoker, ReactNative.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Facebook.React.Modules.Network.IProgressListenerImplementor, ReactNative.Droid", ProgressListenerImplementor.class, __md_methods);
	}
	
	public ProgressListenerImplementor ()
	{
		super ();
		// Activation runs only for this exact class, not for its subclasses.
		if (getClass () == ProgressListenerImplementor.class) {
			mono.android.TypeManager.Activate ("Com.Facebook.React.Modules.Network.IProgressListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
		}
	}

	public void onProgress (long bytesWritten, long contentLength, boolean done)
	{
		n_onProgress (bytesWritten, contentLength, done);
	}

	private native void n_onProgress (long bytesWritten, long contentLength, boolean done);

	private java.util.ArrayList refList;
	/**
	 * The list is created when first needed. Because it is a plain ArrayList, adding the same
	 * object twice keeps both entries.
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
