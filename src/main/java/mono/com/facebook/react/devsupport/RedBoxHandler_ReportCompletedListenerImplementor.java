/*
 * Forwards the outcome of a red-box report to managed code through a Java listener with two
 * callbacks, one for errors and one for success. Loading the class registers both native methods
 * with the Mono runtime, and constructing it directly binds a managed peer. Each callback hands
 * its SpannedString to the matching native method without touching it.
 */
package mono.com.facebook.react.devsupport;

public class RedBoxHandler_ReportCompletedListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.devsupport.RedBoxHandler.ReportCompletedListener
{
	/** @hide */
	public static final String __md_methods;
	static {
		// Unlike the other listeners here, the invoker and implementor type names are flat and
		// prefixed with IRedBoxHandler, rather than nested under a containing type with a slash or
		// plus.
		__md_methods = 
			"n_onReportError:(Landroid/text/SpannedString;)V:GetOnReportError_Landroid_text_SpannedString_Handler:Com.Facebook.React.Devsupport.IRedBoxHandlerReportCompletedListenerInvoker, ReactNative.Droid\n" +
			"n_onReportSuccess:(Landroid/text/SpannedString;)V:GetOnReportSuccess_Landroid_text_SpannedString_Handler:Com.Facebook.React.Devsupport.IRedBoxHandlerReportCompletedListenerInvoker, ReactNative.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Facebook.React.Devsupport.IRedBoxHandlerReportCompletedListenerImplementor, ReactNative.Droid", RedBoxHandler_ReportCompletedListenerImplementor.class, __md_methods);
	}


	public RedBoxHandler_ReportCompletedListenerImplementor ()
	{
		super ();
		if (getClass () == RedBoxHandler_ReportCompletedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.React.Devsupport.IRedBoxHandlerReportCompletedListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onReportError (android.text.SpannedString p0)
	{
		n_onReportError (p0);
	}

	private native void n_onReportError (android.text.SpannedString p0);


	public void onReportSuccess (android.text.SpannedString p0)
	{
		n_onReportSuccess (p0);
	}

	private native void n_onReportSuccess (android.text.SpannedString p0);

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
