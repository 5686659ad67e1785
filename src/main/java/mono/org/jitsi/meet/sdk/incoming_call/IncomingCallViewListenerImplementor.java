/*
 * Routes answered and declined incoming-call events to a managed peer by passing each event Map
 * unchanged to a native method bound in the static block. The constructor creates the managed
 * peer, and refList pins objects for the runtime's garbage collector bridge.
 */
package mono.org.jitsi.meet.sdk.incoming_call;

public class IncomingCallViewListenerImplementor
	implements
		mono.android.IGCUserPeer,
		org.jitsi.meet.sdk.incoming_call.IncomingCallViewListener
{
/** @hide */
	public static final String __md_methods = 
		"n_onIncomingCallAnswered:(Ljava/util/Map;)V:GetOnIncomingCallAnswered_Ljava_util_Map_Handler:Org.Jitsi.Meet.Sdk.Incoming_call.IIncomingCallViewListenerInvoker, JitsiMeetSDK.Droid\n" +
		"n_onIncomingCallDeclined:(Ljava/util/Map;)V:GetOnIncomingCallDeclined_Ljava_util_Map_Handler:Org.Jitsi.Meet.Sdk.Incoming_call.IIncomingCallViewListenerInvoker, JitsiMeetSDK.Droid\n" +
		"";
	static {
		mono.android.Runtime.register ("Org.Jitsi.Meet.Sdk.Incoming_call.IIncomingCallViewListenerImplementor, JitsiMeetSDK.Droid", IncomingCallViewListenerImplementor.class, __md_methods);
	}

	public IncomingCallViewListenerImplementor ()
	{
		super ();
		if (getClass () == IncomingCallViewListenerImplementor.class)
			mono.android.TypeManager.Activate ("Org.Jitsi.Meet.Sdk.Incoming_call.IIncomingCallViewListenerImplementor, JitsiMeetSDK.Droid", "", this, new java.lang.Object[] {  });
	}

	@Override
	public void onIncomingCallAnswered (java.util.Map p0)
	{
		// The Map goes to managed code as is, null included.
		n_onIncomingCallAnswered (p0);
	}

	private native void n_onIncomingCallAnswered (java.util.Map p0);

	@Override
	public void onIncomingCallDeclined (java.util.Map p0)
	{
		n_onIncomingCallDeclined (p0);
	}

	private native void n_onIncomingCallDeclined (java.util.Map p0);

	/**
	 * Created on the first added reference, so an instance that never receives one holds no list.
	 */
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
		// Clearing a list that was never created is skipped, so calling this before any add does
		// nothing.
		if (refList != null)
			refList.clear ();
	}
}
