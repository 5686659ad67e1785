/*
 * Connects Fresco's image performance listener to the Mono runtime. Class initialization registers
 * both native callbacks under one managed type name, and the constructor activates the managed
 * peer for direct instances. onImageLoadStatusUpdated and onImageVisibilityUpdated each pass their
 * ImagePerfData and int straight to their native counterpart, with no checks or state of their
 * own. refList holds Java objects that must stay reachable while the managed side still uses them.
 */
package mono.com.facebook.drawee.backends.pipeline.info;

public class ImagePerfDataListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.facebook.drawee.backends.pipeline.info.ImagePerfDataListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// There are two entries, one per callback, and both share the JNI signature
		// (ImagePerfData, int) returning void; each line ends in a newline so the runtime can
		// split the map.
		__md_methods = 
			"n_onImageLoadStatusUpdated:(Lcom/facebook/drawee/backends/pipeline/info/ImagePerfData;I)V:GetOnImageLoadStatusUpdated_Lcom_facebook_drawee_backends_pipeline_info_ImagePerfData_IHandler:Com.Facebook.Drawee.Backends.Pipeline.Info.IImagePerfDataListenerInvoker, FacebookFrescoFresco.Droid\n" +
			"n_onImageVisibilityUpdated:(Lcom/facebook/drawee/backends/pipeline/info/ImagePerfData;I)V:GetOnImageVisibilityUpdated_Lcom_facebook_drawee_backends_pipeline_info_ImagePerfData_IHandler:Com.Facebook.Drawee.Backends.Pipeline.Info.IImagePerfDataListenerInvoker, FacebookFrescoFresco.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Facebook.Drawee.Backends.Pipeline.Info.IImagePerfDataListenerImplementor, FacebookFrescoFresco.Droid", ImagePerfDataListenerImplementor.class, __md_methods);
	}


	public ImagePerfDataListenerImplementor ()
	{
		super ();
		// Only an instance of exactly this class triggers activation here, so a subclass instance
		// skips this call.
		if (getClass () == ImagePerfDataListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.Drawee.Backends.Pipeline.Info.IImagePerfDataListenerImplementor, FacebookFrescoFresco.Droid", "", this, new java.lang.Object[] {  });
	}

	private native void n_onImageLoadStatusUpdated (com.facebook.drawee.backends.pipeline.info.ImagePerfData p0, int p1);


	public void onImageLoadStatusUpdated (com.facebook.drawee.backends.pipeline.info.ImagePerfData p0, int p1)
	{
		n_onImageLoadStatusUpdated (p0, p1);
	}

	private native void n_onImageVisibilityUpdated (com.facebook.drawee.backends.pipeline.info.ImagePerfData p0, int p1);


	public void onImageVisibilityUpdated (com.facebook.drawee.backends.pipeline.info.ImagePerfData p0, int p1)
	{
		n_onImageVisibilityUpdated (p0, p1);
	}

	private java.util.ArrayList refList;
	/**
	 * The list is created on first use, so refList stays null until a reference is added, and the
	 * same object can be added more than once.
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
