/*
 * Passes ReactMarker.MarkerListener callbacks from Java into the managed nested type registered
 * with the mono.android runtime. Loading the class registers the native method, construction
 * activates the managed peer, and logMarker forwards its constant, string and int unchanged to
 * n_logMarker.
 */
package mono.com.facebook.react.bridge;

public class ReactMarker_MarkerListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.bridge.ReactMarker.MarkerListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_logMarker:(Lcom/facebook/react/bridge/ReactMarkerConstants;Ljava/lang/String;I)V:GetLogMarker_Lcom_facebook_react_bridge_ReactMarkerConstants_Ljava_lang_String_IHandler:Com.Facebook.React.Bridge.ReactMarker/IMarkerListenerInvoker, ReactNative.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Facebook.React.Bridge.ReactMarker+IMarkerListenerImplementor, ReactNative.Droid", ReactMarker_MarkerListenerImplementor.class, __md_methods);
	}


	public ReactMarker_MarkerListenerImplementor ()
	{
		super ();
		if (getClass () == ReactMarker_MarkerListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.React.Bridge.ReactMarker+IMarkerListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
	}


	public void logMarker (com.facebook.react.bridge.ReactMarkerConstants p0, java.lang.String p1, int p2)
	{
		n_logMarker (p0, p1, p2);
	}

	private native void n_logMarker (com.facebook.react.bridge.ReactMarkerConstants p0, java.lang.String p1, int p2);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Empties the list without discarding it; with no prior add it does nothing.
		if (refList != null)
			refList.clear ();
	}
}
