/*
 * Forwards the three Jitsi Meet view conference events to a managed peer. Each public callback
 * passes its Map straight to a matching native method, which the static block binds through the
 * method table. The constructor activates the managed peer, and refList holds objects the runtime
 * wants kept alive from Java.
 */
package mono.org.jitsi.meet.sdk;

public class JitsiMeetViewListenerImplementor
	implements
		mono.android.IGCUserPeer,
		org.jitsi.meet.sdk.JitsiMeetViewListener
{
/** @hide */
	public static final String __md_methods = 
		"n_onConferenceJoined:(Ljava/util/Map;)V:GetOnConferenceJoined_Ljava_util_Map_Handler:Org.Jitsi.Meet.Sdk.IJitsiMeetViewListenerInvoker, JitsiMeetSDK.Droid\n" +
		"n_onConferenceTerminated:(Ljava/util/Map;)V:GetOnConferenceTerminated_Ljava_util_Map_Handler:Org.Jitsi.Meet.Sdk.IJitsiMeetViewListenerInvoker, JitsiMeetSDK.Droid\n" +
		"n_onConferenceWillJoin:(Ljava/util/Map;)V:GetOnConferenceWillJoin_Ljava_util_Map_Handler:Org.Jitsi.Meet.Sdk.IJitsiMeetViewListenerInvoker, JitsiMeetSDK.Droid\n" +
		"";
	static {
		// Each table line gives the native method name, its JNI signature, the handler getter and
		// the invoker type, so a renamed Java method must be changed in the table too.
		mono.android.Runtime.register ("Org.Jitsi.Meet.Sdk.IJitsiMeetViewListenerImplementor, JitsiMeetSDK.Droid", JitsiMeetViewListenerImplementor.class, __md_methods);
	}

	public JitsiMeetViewListenerImplementor ()
	{
		super ();
		// Only an exact instance activates the peer here; a subclass is left to activate its own
		// managed type.
		if (getClass () == JitsiMeetViewListenerImplementor.class)
			mono.android.TypeManager.Activate ("Org.Jitsi.Meet.Sdk.IJitsiMeetViewListenerImplementor, JitsiMeetSDK.Droid", "", this, new java.lang.Object[] {  });
	}

	@Override
	public void onConferenceJoined (java.util.Map p0)
	{
		n_onConferenceJoined (p0);
	}

	private native void n_onConferenceJoined (java.util.Map p0);

	@Override
	public void onConferenceTerminated (java.util.Map p0)
	{
		n_onConferenceTerminated (p0);
	}

	private native void n_onConferenceTerminated (java.util.Map p0);

	@Override
	public void onConferenceWillJoin (java.util.Map p0)
	{
		n_onConferenceWillJoin (p0);
	}

	private native void n_onConferenceWillJoin (java.util.Map p0);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
