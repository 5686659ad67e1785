/*
 * Java peer that lets a managed generic base activity run as an AppCompatActivity. The static
 * block registers the class with the Mono runtime, and each constructor activates the managed
 * counterpart that has the matching signature. The reference list holds Java objects that the
 * managed side hands over, keeping them reachable until it clears them.
 */
package crc64f2ea5f98c89bd2eb;

/**
 * Java peer for the app's managed generic base activity (the backtick-1 in the managed name marks
 * one type parameter); its activities, such as pelnora.DevicesListActivity, extend it.
 */
public class BindableActivity_1
	extends androidx.appcompat.app.AppCompatActivity
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// No Android callback is overridden here; subclasses list their own.
		__md_methods = 
			"";
		// With an empty method list, the registration binds the type without any overridden
		// members.
		mono.android.Runtime.register ("Telemed.SaaS.AndroidViews.BindableActivity`1, Telemed.Android", BindableActivity_1.class, __md_methods);
	}


	public BindableActivity_1 ()
	{
		super ();
		// Activates only when this exact class is constructed; a subclass activates its own type.
		if (getClass () == BindableActivity_1.class)
			mono.android.TypeManager.Activate ("Telemed.SaaS.AndroidViews.BindableActivity`1, Telemed.Android", "", this, new java.lang.Object[] {  });
	}


	public BindableActivity_1 (int p0)
	{
		super (p0);
		// p0 is the content layout id; "System.Int32, mscorlib" names the managed constructor
		// taking one int.
		if (getClass () == BindableActivity_1.class)
			mono.android.TypeManager.Activate ("Telemed.SaaS.AndroidViews.BindableActivity`1, Telemed.Android", "System.Int32, mscorlib", this, new java.lang.Object[] { p0 });
	}

	/**
	 * Created on the first added reference; clearing empties it but keeps the list object.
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
