/*
 * Forwards view-click callbacks to managed code. The static block registers the native method,
 * construction activates the managed peer, and each call is then delegated to it.
 */
package mono.com.liyi.viewer.listener;

import com.telrirex.viewer.listener.OnViewClickListener;

public class OnViewClickListenerImplementor
	implements
		mono.android.IGCUserPeer,
		OnViewClickListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onViewClick:(ILandroid/view/View;FF)Z:GetOnViewClick_ILandroid_view_View_FFHandler:Com.Liyi.Viewer.Listener.IOnViewClickListenerInvoker, ImageViewer\n" +
			"";
		mono.android.Runtime.register ("Com.Liyi.Viewer.Listener.IOnViewClickListenerImplementor, ImageViewer", OnViewClickListenerImplementor.class, __md_methods);
	}


	public OnViewClickListenerImplementor ()
	{
		super ();
		if (getClass () == OnViewClickListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Liyi.Viewer.Listener.IOnViewClickListenerImplementor, ImageViewer", "", this, new java.lang.Object[] {  });
	}


	public boolean onViewClick (int p0, android.view.View p1, float p2, float p3)
	{
		// The boolean comes back from the managed handler unchanged, so whether the click counts
		// as handled is decided on the .NET side.
		return n_onViewClick (p0, p1, p2, p3);
	}

	private native boolean n_onViewClick (int p0, android.view.View p1, float p2, float p3);

	/**
	 * Created lazily on the first add; clearing empties the list but keeps it for reuse.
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
