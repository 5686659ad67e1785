/*
 * Implements the image viewer's ImageLoader interface by passing each displayImage call straight
 * to managed code through a native method registered in the static block.
 */
package velvelio;

public class GlideImageLoader
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.telrirex.viewer.factory.ImageLoader
{
/** @hide */
	public static final String __md_methods;
	static {
		// As for other interface methods in these files, this entry names the managed invoker type
		// and assembly after the handler getter.
		__md_methods = 
			"n_displayImage:(ILjava/lang/Object;Landroid/widget/ImageView;)V:GetDisplayImage_ILjava_lang_Object_Landroid_widget_ImageView_Handler:Com.Liyi.Viewer.Factory.IImageLoaderInvoker, ImageViewer\n" +
			"";
		mono.android.Runtime.register ("EnCore.ImageViewer.Android.GlideImageLoader, EnCore.ImageViewer.Android", GlideImageLoader.class, __md_methods);
	}


	public GlideImageLoader ()
	{
		super ();
		if (getClass () == GlideImageLoader.class)
			mono.android.TypeManager.Activate ("EnCore.ImageViewer.Android.GlideImageLoader, EnCore.ImageViewer.Android", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The int, the object and the target ImageView all go unchanged to the native handler.
	 */
	public void displayImage (int p0, java.lang.Object p1, android.widget.ImageView p2)
	{
		n_displayImage (p0, p1, p2);
	}

	private native void n_displayImage (int p0, java.lang.Object p1, android.widget.ImageView p2);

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
