/*
 * Passes ReactMarker.FabricMarkerListener callbacks from Java into the managed nested type
 * registered with the mono.android runtime. Loading the class registers the native method,
 * construction activates the managed peer, and logFabricMarker hands its four arguments unchanged
 * to n_logFabricMarker.
 */
package mono.com.facebook.react.bridge;

public class ReactMarker_FabricMarkerListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.bridge.ReactMarker.FabricMarkerListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_logFabricMarker:(Lcom/facebook/react/bridge/ReactMarkerConstants;Ljava/lang/String;IJ)V:GetLogFabricMarker_Lcom_facebook_react_bridge_ReactMarkerConstants_Ljava_lang_String_IJHandler:Com.Facebook.React.Bridge.ReactMarker/IFabricMarkerListenerInvoker, ReactNative.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Facebook.React.Bridge.ReactMarker+IFabricMarkerListenerImplementor, ReactNative.Droid", ReactMarker_FabricMarkerListenerImplementor.class, __md_methods);
	}


	public ReactMarker_FabricMarkerListenerImplementor ()
	{
		super ();
		// Activation runs only when the runtime class is exactly this one, not a subclass.
		if (getClass () == ReactMarker_FabricMarkerListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.React.Bridge.ReactMarker+IFabricMarkerListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
	}


	public void logFabricMarker (com.facebook.react.bridge.ReactMarkerConstants p0, java.lang.String p1, int p2, long p3)
	{
		n_logFabricMarker (p0, p1, p2, p3);
	}

	private native void n_logFabricMarker (com.facebook.react.bridge.ReactMarkerConstants p0, java.lang.String p1, int p2, long p3);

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
