/*
 * An Android activity whose onCreate and permission-result callbacks run in managed code. Each
 * override forwards to a native method bound by the static registration, and each constructor
 * activates the matching managed constructor.
 */
package pelnora;

public class DevicesListActivity
	extends crc64f2ea5f98c89bd2eb.BindableActivity_1
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCreate:(Landroid/os/Bundle;)V:GetOnCreate_Landroid_os_Bundle_Handler\n" +
			"n_onRequestPermissionsResult:(I[Ljava/lang/String;[I)V:GetOnRequestPermissionsResult_IarrayLjava_lang_String_arrayIHandler\n" +
			"";
		mono.android.Runtime.register ("Telemed.SaaS.AndroidViews.DevicesListActivity, Telemed.Android", DevicesListActivity.class, __md_methods);
	}


	public DevicesListActivity ()
	{
		super ();
		if (getClass () == DevicesListActivity.class)
			mono.android.TypeManager.Activate ("Telemed.SaaS.AndroidViews.DevicesListActivity, Telemed.Android", "", this, new java.lang.Object[] {  });
	}


	public DevicesListActivity (int p0)
	{
		super (p0);
		// The type string pairs System.Int32 with p0 in the argument array, which selects the
		// managed int constructor.
		if (getClass () == DevicesListActivity.class)
			mono.android.TypeManager.Activate ("Telemed.SaaS.AndroidViews.DevicesListActivity, Telemed.Android", "System.Int32, mscorlib", this, new java.lang.Object[] { p0 });
	}


	public void onCreate (android.os.Bundle p0)
	{
		n_onCreate (p0);
	}

	private native void n_onCreate (android.os.Bundle p0);


	/**
	 * Android lines up each permission name in p1 with the grant result at the same index in p2
	 * for request code p0, and both arrays pass through as-is.
	 */
	public void onRequestPermissionsResult (int p0, java.lang.String[] p1, int[] p2)
	{
		n_onRequestPermissionsResult (p0, p1, p2);
	}

	private native void n_onRequestPermissionsResult (int p0, java.lang.String[] p1, int[] p2);

	/**
	 * Holds references added by the managed side until monodroidClearReferences; it is created
	 * only on the first add.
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
