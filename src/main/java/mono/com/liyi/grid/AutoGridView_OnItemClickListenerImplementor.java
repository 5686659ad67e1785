/*
 * Forwards item clicks on the auto grid view, the clicked int and View, from the Java listener
 * interface to native n_onItemClick, implemented by a managed type registered when the class
 * loads.
 */
package mono.com.liyi.grid;

public class AutoGridView_OnItemClickListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.telrirex.grid.AutoGridView.OnItemClickListener
{
/** @hide */
	public static final String __md_methods = 
			"n_onItemClick:(ILandroid/view/View;)V:GetOnItemClick_ILandroid_view_View_Handler:Com.Liyi.Grid.AutoGridView/IOnItemClickListenerInvoker, Com.Liyi.Grid\n" +
			"";
	static {
		mono.android.Runtime.register ("Com.Liyi.Grid.AutoGridView+IOnItemClickListenerImplementor, Com.Liyi.Grid", AutoGridView_OnItemClickListenerImplementor.class, __md_methods);
	}
	
	public AutoGridView_OnItemClickListenerImplementor ()
	{
		super ();
		if (getClass () == AutoGridView_OnItemClickListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Liyi.Grid.AutoGridView+IOnItemClickListenerImplementor, Com.Liyi.Grid", "", this, new java.lang.Object[] {  });
	}
	
	public void onItemClick (int p0, android.view.View p1)
	{
		// The int and View go through in the order the interface supplies them, matching the
		// (ILandroid/view/View;)V signature registered in __md_methods.
		n_onItemClick (p0, p1);
	}
	
	private native void n_onItemClick (int p0, android.view.View p1);
	
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	public void monodroidClearReferences ()
	{
		// Clearing keeps the list object, so later additions reuse it.
		if (refList != null)
			refList.clear ();
	}
}
