/*
 * Bridges the modal host view's close request to managed code: onRequestClose passes the
 * DialogInterface to native n_onRequestClose, which is bound at class load to a managed listener
 * type.
 */
package mono.com.facebook.react.views.modal;

public class ReactModalHostView_OnRequestCloseListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.views.modal.ReactModalHostView.OnRequestCloseListener
{
/** @hide */
	public static final String __md_methods = 
			"n_onRequestClose:(Landroid/content/DialogInterface;)V:GetOnRequestClose_Landroid_content_DialogInterface_Handler:Com.Facebook.React.Views.Modal.ReactModalHostView/IOnRequestCloseListenerInvoker, ReactNative.Droid\n" +
			"";
	static {
		mono.android.Runtime.register ("Com.Facebook.React.Views.Modal.ReactModalHostView+IOnRequestCloseListenerImplementor, ReactNative.Droid", ReactModalHostView_OnRequestCloseListenerImplementor.class, __md_methods);
	}
	
	public ReactModalHostView_OnRequestCloseListenerImplementor ()
	{
		super ();
		// Because of the getClass check, a subclass constructor does not trigger this activation;
		// a plain instance gets a managed peer created with no arguments.
		if (getClass () == ReactModalHostView_OnRequestCloseListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.React.Views.Modal.ReactModalHostView+IOnRequestCloseListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
	}
	
	public void onRequestClose (android.content.DialogInterface p0)
	{
		n_onRequestClose (p0);
	}
	
	private native void n_onRequestClose (android.content.DialogInterface p0);
	
	private java.util.ArrayList refList;
	/**
	 * Creates the list on the first call only, then appends every object, duplicates included, so
	 * each stays strongly reachable from this peer until monodroidClearReferences empties it.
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
