/*
 * Hands each dispatched event to managed code. onEventDispatch forwards its Event argument
 * unchanged to a native method that the static block registers when the class loads. The reference
 * list is created on first use and holds objects for this instance until it is cleared.
 */
package mono.com.facebook.react.uimanager.events;

public class EventDispatcherListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.facebook.react.uimanager.events.EventDispatcherListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// The record gives one Event parameter and a void return, matching n_onEventDispatch.
		__md_methods = 
			"n_onEventDispatch:(Lcom/facebook/react/uimanager/events/Event;)V:GetOnEventDispatch_Lcom_facebook_react_uimanager_events_Event_Handler:Com.Facebook.React.Uimanager.Events.IEventDispatcherListenerInvoker, ReactNative.Droid\n" +
			"";
		mono.android.Runtime.register ("Com.Facebook.React.Uimanager.Events.IEventDispatcherListenerImplementor, ReactNative.Droid", EventDispatcherListenerImplementor.class, __md_methods);
	}
	
	public EventDispatcherListenerImplementor ()
	{
		super ();
		// Activation runs only when the object is exactly this class.
		if (getClass () == EventDispatcherListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Facebook.React.Uimanager.Events.IEventDispatcherListenerImplementor, ReactNative.Droid", "", this, new java.lang.Object[] {  });
	}
	
	public void onEventDispatch (com.facebook.react.uimanager.events.Event p0)
	{
		n_onEventDispatch (p0);
	}
	
	private native void n_onEventDispatch (com.facebook.react.uimanager.events.Event p0);
	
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
