/*
 * Passes date-changed events from the spinner date picker to a managed listener. The static block
 * binds the native method, construction activates the managed peer, and onDateChanged forwards its
 * four arguments unchanged.
 */
package mono.com.tsongkha.spinnerdatepicker;

import com.tsongkha.spinnerdatepicker.OnDateChangedListener;

public class OnDateChangedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		OnDateChangedListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onDateChanged:(Lcom/tsongkha/spinnerdatepicker/DatePicker;III)V:GetOnDateChanged_Lcom_tsongkha_spinnerdatepicker_DatePicker_IIIHandler:Tsongkha.SpinnerDatePicker.IOnDateChangedListenerInvoker, Drawers.SpinnerDatePicker\n" +
			"";
		mono.android.Runtime.register ("Tsongkha.SpinnerDatePicker.IOnDateChangedListenerImplementor, Drawers.SpinnerDatePicker", OnDateChangedListenerImplementor.class, __md_methods);
	}


	public OnDateChangedListenerImplementor ()
	{
		super ();
		// Exact-class check: a subclass skips this activation so that it can activate its own
		// managed type.
		if (getClass () == OnDateChangedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Tsongkha.SpinnerDatePicker.IOnDateChangedListenerImplementor, Drawers.SpinnerDatePicker", "", this, new java.lang.Object[] {  });
	}


	public void onDateChanged (com.tsongkha.spinnerdatepicker.DatePicker p0, int p1, int p2, int p3)
	{
		n_onDateChanged (p0, p1, p2, p3);
	}

	private native void n_onDateChanged (com.tsongkha.spinnerdatepicker.DatePicker p0, int p1, int p2, int p3);

	/**
	 * Lazily created list of strong references held for the managed peer; clearing empties it but
	 * keeps the list.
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
