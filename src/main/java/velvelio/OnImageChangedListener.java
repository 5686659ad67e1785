/*
 * Receives image-selection events from the image viewer and forwards each one to managed code. The
 * class shares its simple name with the interface it implements, so that interface is written with
 * its fully qualified name.
 */
package velvelio;

public class OnImageChangedListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.telrirex.viewer.listener.OnImageChangedListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onImageSelected:(ILandroid/widget/ImageView;)V:GetOnImageSelected_ILandroid_widget_ImageView_Handler:Com.Liyi.Viewer.Listener.IOnImageChangedListenerInvoker, ImageViewer\n" +
			"";
		mono.android.Runtime.register ("EnCore.ImageViewer.Android.OnImageChangedListener, EnCore.ImageViewer.Android", OnImageChangedListener.class, __md_methods);
	}


	public OnImageChangedListener ()
	{
		super ();
		if (getClass () == OnImageChangedListener.class)
			mono.android.TypeManager.Activate ("EnCore.ImageViewer.Android.OnImageChangedListener, EnCore.ImageViewer.Android", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The int and the ImageView are handed unchanged to the native handler registered in the
	 * static block.
	 */
	public void onImageSelected (int p0, android.widget.ImageView p1)
	{
		n_onImageSelected (p0, p1);
	}

	private native void n_onImageSelected (int p0, android.widget.ImageView p1);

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
