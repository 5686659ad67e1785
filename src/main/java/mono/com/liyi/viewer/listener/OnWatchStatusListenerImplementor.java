/*
 * Forwards the image viewer's four watch-status callbacks (start, dragging, reset, end) to a
 * managed implementation. The static block binds all four native methods in one registration, so
 * it must run before any callback. The constructor then creates the managed peer. Every public
 * callback relays its arguments unchanged, and no state is kept beyond the reference list.
 */
package mono.com.liyi.viewer.listener;

import com.telrirex.viewer.listener.OnWatchStatusListener;

public class OnWatchStatusListenerImplementor
	implements
		mono.android.IGCUserPeer,
		OnWatchStatusListener
{
	public static final String __md_methods;
	static {
		// One entry per native method, each in the name:signature:handler:invoker form. A native
		// method without an entry here has no binding and fails with an UnsatisfiedLinkError when
		// called.
		__md_methods = 
			"n_onWatchDragging:(Landroid/widget/ImageView;)V:GetOnWatchDragging_Landroid_widget_ImageView_Handler:Com.Liyi.Viewer.Listener.IOnWatchStatusListenerInvoker, ImageViewer\n" +
			"n_onWatchEnd:(I)V:GetOnWatchEnd_IHandler:Com.Liyi.Viewer.Listener.IOnWatchStatusListenerInvoker, ImageViewer\n" +
			"n_onWatchReset:(ILandroid/widget/ImageView;)V:GetOnWatchReset_ILandroid_widget_ImageView_Handler:Com.Liyi.Viewer.Listener.IOnWatchStatusListenerInvoker, ImageViewer\n" +
			"n_onWatchStart:(IILandroid/widget/ImageView;)V:GetOnWatchStart_IILandroid_widget_ImageView_Handler:Com.Liyi.Viewer.Listener.IOnWatchStatusListenerInvoker, ImageViewer\n" +
			"";
		mono.android.Runtime.register ("Com.Liyi.Viewer.Listener.IOnWatchStatusListenerImplementor, ImageViewer", OnWatchStatusListenerImplementor.class, __md_methods);
	}


	public OnWatchStatusListenerImplementor ()
	{
		super ();
		// Activation is tied to the exact class, so a Java subclass does not create this managed
		// type and must activate its own.
		if (getClass () == OnWatchStatusListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Liyi.Viewer.Listener.IOnWatchStatusListenerImplementor, ImageViewer", "", this, new java.lang.Object[] {  });
	}


	public void onWatchDragging (android.widget.ImageView p0)
	{
		n_onWatchDragging (p0);
	}

	private native void n_onWatchDragging (android.widget.ImageView p0);


	public void onWatchEnd (int p0)
	{
		n_onWatchEnd (p0);
	}

	private native void n_onWatchEnd (int p0);


	public void onWatchReset (int p0, android.widget.ImageView p1)
	{
		n_onWatchReset (p0, p1);
	}

	private native void n_onWatchReset (int p0, android.widget.ImageView p1);


	public void onWatchStart (int p0, int p1, android.widget.ImageView p2)
	{
		n_onWatchStart (p0, p1, p2);
	}

	private native void n_onWatchStart (int p0, int p1, android.widget.ImageView p2);

	/**
	 * Keeps objects strongly reachable from Java so they are not collected while only the managed
	 * peer uses them.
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
