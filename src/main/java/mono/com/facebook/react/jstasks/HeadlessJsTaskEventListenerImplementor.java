/*
 * Sends headless JS task start and finish events, each identified by an int task id, to managed
 * code. It does this through two native methods that are registered with the Mono runtime when the
 * class loads. Construction activates the managed peer, and the reference list holds objects that
 * the peer must keep alive.
 */
package mono.com.facebook.react.jstasks;

public class HeadlessJsTaskEventListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.jstasks.HeadlessJsTaskEventListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// There are two entries, one for each callback. Each gives the name, a JNI signature that
		// takes an int and returns void, the handler and the managed invoker type.
		__md_methods = 
			"n_onHeadlessJsTaskFinish:(I)V:GetOnHeadlessJsTaskFinish_IHandler:Com.Facebook.React.Jstasks.IHeadlessJsTaskEventListenerInvoker, ReactNative.Droid\n" +
			"n_onHeadlessJsTaskStart:(I)V:GetOnHeadlessJsTaskStart_IHandler:Com.Facebook.React.Jstasks.IHeadlessJsTaskEventListenerInvoker, ReactNative.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Facebook.React.Jstasks.IHeadlessJsTaskEventListenerImplementor, ReactNative.Droid", HeadlessJsTaskEventListenerImplementor.class, __md_methods);
	}
	
	public HeadlessJsTaskEventListenerImplementor ()
	{
		super ();
		// The check compares the exact class, so subclasses skip this activation.
		if (getClass () == HeadlessJsTaskEventListenerImplementor.class) {
			mono.android.TypeManager.Activate ("Com.Facebook.React.Jstasks.IHeadlessJsTaskEventListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
		}
	}

	/**
	 * The task id is forwarded unchanged. This class keeps no record of which tasks have started
	 * or finished.
	 */
	public void onHeadlessJsTaskFinish (int taskId)
	{
		n_onHeadlessJsTaskFinish (taskId);
	}

	private native void n_onHeadlessJsTaskFinish (int taskId);


	public void onHeadlessJsTaskStart (int taskId)
	{
		n_onHeadlessJsTaskStart (taskId);
	}

	private native void n_onHeadlessJsTaskStart (int taskId);

	private java.util.ArrayList refList;
	/**
	 * The list exists only after the first reference is added, and it grows until the references
	 * are cleared.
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
