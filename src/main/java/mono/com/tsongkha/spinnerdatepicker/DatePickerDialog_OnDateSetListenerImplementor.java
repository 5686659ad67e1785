/*
 * Relays the spinner date picker dialog's date-set callback to managed code. The static block
 * registers the native method, and the constructor activates the managed peer for this exact
 * class. onDateSet then passes the picker and its three int values through unchanged.
 */
package mono.com.tsongkha.spinnerdatepicker;

import com.tsongkha.spinnerdatepicker.DatePickerDialog;

public class DatePickerDialog_OnDateSetListenerImplementor
	implements
		mono.android.IGCUserPeer,
		DatePickerDialog.OnDateSetListener
{
	public static final String __md_methods;
	static {
		// The invoker type writes the nested interface with '/', while the registered type name
		// uses '+', the .NET reflection form for a nested type.
		__md_methods = 
			"n_onDateSet:(Lcom/tsongkha/spinnerdatepicker/DatePicker;III)V:GetOnDateSet_Lcom_tsongkha_spinnerdatepicker_DatePicker_IIIHandler:Tsongkha.SpinnerDatePicker.DatePickerDialog/IOnDateSetListenerInvoker, Drawers.SpinnerDatePicker\n" +
			"";
		mono.android.Runtime.register ("Tsongkha.SpinnerDatePicker.DatePickerDialog+IOnDateSetListenerImplementor, Drawers.SpinnerDatePicker", DatePickerDialog_OnDateSetListenerImplementor.class, __md_methods);
	}


	public DatePickerDialog_OnDateSetListenerImplementor ()
	{
		super ();
		// A subclass skips this step so that it can activate its own managed type instead.
		if (getClass () == DatePickerDialog_OnDateSetListenerImplementor.class)
			mono.android.TypeManager.Activate ("Tsongkha.SpinnerDatePicker.DatePickerDialog+IOnDateSetListenerImplementor, Drawers.SpinnerDatePicker", "", this, new java.lang.Object[] {  });
	}


	public void onDateSet (com.tsongkha.spinnerdatepicker.DatePicker p0, int p1, int p2, int p3)
	{
		n_onDateSet (p0, p1, p2, p3);
	}

	private native void n_onDateSet (com.tsongkha.spinnerdatepicker.DatePicker p0, int p1, int p2, int p3);

	/**
	 * Strong references kept for the managed peer; the list is created on the first add and
	 * emptied, not discarded, on clear.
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
