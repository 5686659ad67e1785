/*
 * Passes Android permission request results to managed code. The single listener method hands over
 * the request code, the permission names and the grant results, and returns the native method's
 * boolean. The static block registers that native method with the Mono runtime, and the
 * constructor activates the managed peer.
 */
package mono.com.facebook.react.modules.core;

public class PermissionListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.modules.core.PermissionListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// The single entry's JNI signature takes an int, a String array and an int array, and
		// returns a boolean.
		__md_methods = 
			"n_onRequestPermissionsResult:(I[Ljava/lang/String;[I)Z:GetOnRequestPermissionsResult_IarrayLjava_lang_String_arrayIHandler:Com.Facebook.React.Modules.Core.IPermissionListenerInvoker, ReactNative.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Facebook.React.Modules.Core.IPermissionListenerImplementor, ReactNative.Droid", PermissionListenerImplementor.class, __md_methods);
	}
	
	public PermissionListenerImplementor ()
	{
		super ();
		if (getClass () == PermissionListenerImplementor.class) {
			mono.android.TypeManager.Activate ("Com.Facebook.React.Modules.Core.IPermissionListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
		}
	}

	/**
	 * The Java side does not check whether the two arrays are null or whether their lengths match.
	 * The boolean comes straight from the native call.
	 */
	public boolean onRequestPermissionsResult (int requestCode, java.lang.String[] permissions, int[] grantResults)
	{
		return n_onRequestPermissionsResult (requestCode, permissions, grantResults);
	}

	private native boolean n_onRequestPermissionsResult (int requestCode, java.lang.String[] permissions, int[] grantResults);

	private java.util.ArrayList refList;
	/**
	 * References build up in the list until monodroidClearReferences empties it.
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
