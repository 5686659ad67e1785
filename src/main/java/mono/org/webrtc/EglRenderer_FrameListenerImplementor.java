/*
 * Hands each rendered frame Bitmap from a WebRTC EglRenderer to a managed listener. onFrame calls
 * the native n_onFrame bound by the static block, and the constructor activates the managed peer
 * for exact instances.
 */
package mono.org.webrtc;

public class EglRenderer_FrameListenerImplementor
	implements
		mono.android.IGCUserPeer,
		org.webrtc.EglRenderer.FrameListener
{
/** @hide */
	public static final String __md_methods = 
		"n_onFrame:(Landroid/graphics/Bitmap;)V:GetOnFrame_Landroid_graphics_Bitmap_Handler:Org.Webrtc.EglRenderer/IFrameListenerInvoker, ReactNativeWebRTC.Droid\n" +
		"";
	static {
		mono.android.Runtime.register ("Org.Webrtc.EglRenderer+IFrameListenerImplementor, ReactNativeWebRTC.Droid", EglRenderer_FrameListenerImplementor.class, __md_methods);
	}

	public EglRenderer_FrameListenerImplementor ()
	{
		super ();
		if (getClass () == EglRenderer_FrameListenerImplementor.class)
			mono.android.TypeManager.Activate ("Org.Webrtc.EglRenderer+IFrameListenerImplementor, ReactNativeWebRTC.Droid", "", this, new java.lang.Object[] {  });
	}

	@Override
	public void onFrame (android.graphics.Bitmap p0)
	{
		n_onFrame (p0);
	}

	private native void n_onFrame (android.graphics.Bitmap p0);

	/**
	 * Holds strong Java references on behalf of the runtime, so the listed objects are not
	 * collected while the peer needs them.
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
		if (refList != null)
			refList.clear ();
	}
}
