/*
 * Connects Fresco's image-origin callback to the Mono runtime. The static block registers this
 * class with its native method map, and the constructor activates a matching managed peer.
 * onImageLoaded then forwards every call to the native method bound by that registration, and the
 * reference list keeps Java objects reachable for the managed side.
 */
package mono.com.facebook.drawee.backends.pipeline.info;

public class ImageOriginListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.facebook.drawee.backends.pipeline.info.ImageOriginListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-ended entry pairs a native method name and its JNI signature with a managed
		// handler and its invoker type and assembly; the trailing empty string only closes the
		// concatenation.
		__md_methods = 
			"n_onImageLoaded:(Ljava/lang/String;IZLjava/lang/String;)V:GetOnImageLoaded_Ljava_lang_String_IZLjava_lang_String_Handler:Com.Facebook.Drawee.Backends.Pipeline.Info.IImageOriginListenerInvoker, FacebookFrescoFresco.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Facebook.Drawee.Backends.Pipeline.Info.IImageOriginListenerImplementor, FacebookFrescoFresco.Droid", ImageOriginListenerImplementor.class, __md_methods);
	}


	public ImageOriginListenerImplementor ()
	{
		super ();
		if (getClass () == ImageOriginListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.Drawee.Backends.Pipeline.Info.IImageOriginListenerImplementor, FacebookFrescoFresco.Droid", "", this, new java.lang.Object[] {  });
	}

	private native void n_onImageLoaded (java.lang.String p0, int p1, boolean p2, java.lang.String p3);


	public void onImageLoaded (java.lang.String p0, int p1, boolean p2, java.lang.String p3)
	{
		n_onImageLoaded (p0, p1, p2, p3);
	}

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
