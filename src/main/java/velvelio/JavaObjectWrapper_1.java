/*
 * A Java peer for a generic managed type that exposes no Java-callable methods; the empty
 * descriptor registers no natives, and the backtick-1 in the type name marks one generic
 * parameter.
 */
package velvelio;

public class JavaObjectWrapper_1
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("EnCore.ImageViewer.Android.JavaObjectWrapper`1, EnCore.ImageViewer.Android", JavaObjectWrapper_1.class, __md_methods);
	}


	public JavaObjectWrapper_1 ()
	{
		super ();
		// No constructor types or arguments are passed, so the managed peer is built with its
		// parameterless constructor.
		if (getClass () == JavaObjectWrapper_1.class)
			mono.android.TypeManager.Activate ("EnCore.ImageViewer.Android.JavaObjectWrapper`1, EnCore.ImageViewer.Android", "", this, new java.lang.Object[] {  });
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
