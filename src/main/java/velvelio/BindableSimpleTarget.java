/*
 * A Glide image-load target whose load-started, load-failed and resource-ready callbacks are
 * handled in managed code. Each override forwards its arguments unchanged to a native method
 * registered in the static block, and none of the three calls the SimpleTarget superclass method.
 * Both constructors create the managed peer, but only when the object's class is exactly this one.
 */
package velvelio;

public class BindableSimpleTarget
	extends com.bumptech.glide.request.target.SimpleTarget
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onLoadStarted:(Landroid/graphics/drawable/Drawable;)V:GetOnLoadStarted_Landroid_graphics_drawable_Drawable_Handler\n" +
			"n_onLoadFailed:(Landroid/graphics/drawable/Drawable;)V:GetOnLoadFailed_Landroid_graphics_drawable_Drawable_Handler\n" +
			"n_onResourceReady:(Ljava/lang/Object;Lcom/bumptech/glide/request/transition/Transition;)V:GetOnResourceReady_Ljava_lang_Object_Lcom_bumptech_glide_request_transition_Transition_Handler\n" +
			"";
		mono.android.Runtime.register ("EnCore.ImageViewer.Android.BindableSimpleTarget, EnCore.ImageViewer.Android", BindableSimpleTarget.class, __md_methods);
	}


	public BindableSimpleTarget ()
	{
		super ();
		if (getClass () == BindableSimpleTarget.class)
			mono.android.TypeManager.Activate ("EnCore.ImageViewer.Android.BindableSimpleTarget, EnCore.ImageViewer.Android", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Passes the two size values to SimpleTarget and to the managed constructor; the type string
	 * names System.Int32 twice, separated by a colon, one for each entry in the argument array.
	 */
	public BindableSimpleTarget (int p0, int p1)
	{
		super (p0, p1);
		if (getClass () == BindableSimpleTarget.class)
			mono.android.TypeManager.Activate ("EnCore.ImageViewer.Android.BindableSimpleTarget, EnCore.ImageViewer.Android", "System.Int32, mscorlib:System.Int32, mscorlib", this, new java.lang.Object[] { p0, p1 });
	}


	public void onLoadStarted (android.graphics.drawable.Drawable p0)
	{
		n_onLoadStarted (p0);
	}

	private native void n_onLoadStarted (android.graphics.drawable.Drawable p0);


	public void onLoadFailed (android.graphics.drawable.Drawable p0)
	{
		n_onLoadFailed (p0);
	}

	private native void n_onLoadFailed (android.graphics.drawable.Drawable p0);


	/**
	 * The resource is typed as Object, so the managed handler must cast it to whatever type the
	 * Glide request produced.
	 */
	public void onResourceReady (java.lang.Object p0, com.bumptech.glide.request.transition.Transition p1)
	{
		n_onResourceReady (p0, p1);
	}

	private native void n_onResourceReady (java.lang.Object p0, com.bumptech.glide.request.transition.Transition p1);

	/**
	 * Created lazily on the first monodroidAddReference call and emptied, not discarded, by
	 * monodroidClearReferences.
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
