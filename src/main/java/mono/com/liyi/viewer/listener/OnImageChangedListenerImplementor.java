/*
 * Bridges the image viewer's image-changed callback into managed .NET code. The static block
 * registers the native method with the Mono runtime, and the constructor creates the matching
 * managed peer. Each onImageSelected call is then passed straight through to that peer.
 */
package mono.com.liyi.viewer.listener;

import com.telrirex.viewer.listener.OnImageChangedListener;

public class OnImageChangedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		OnImageChangedListener
{
	public static final String __md_methods;
	static {
		// Each entry holds a method name, its JNI signature, the managed handler and the invoker
		// type, separated by colons and ended by a newline.
		__md_methods = 
			"n_onImageSelected:(ILandroid/widget/ImageView;)V:GetOnImageSelected_ILandroid_widget_ImageView_Handler:Com.Liyi.Viewer.Listener.IOnImageChangedListenerInvoker, ImageViewer\n" +
			"";
		mono.android.Runtime.register ("Com.Liyi.Viewer.Listener.IOnImageChangedListenerImplementor, ImageViewer", OnImageChangedListenerImplementor.class, __md_methods);
	}


	public OnImageChangedListenerImplementor ()
	{
		super ();
		if (getClass () == OnImageChangedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Liyi.Viewer.Listener.IOnImageChangedListenerImplementor, ImageViewer", "", this, new java.lang.Object[] {  });
	}


	public void onImageSelected (int p0, android.widget.ImageView p1)
	{
		n_onImageSelected (p0, p1);
	}

	private native void n_onImageSelected (int p0, android.widget.ImageView p1);

	/**
	 * Holds strong references on behalf of the managed peer; the list is created on first use.
	 */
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
