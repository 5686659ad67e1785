/*
 * Forwards date-picker onDateSet callbacks from Java into a registered managed type through the
 * mono.android runtime. The static block registers the class with its native method table. The
 * constructor activates the matching managed peer, and onDateSet hands its arguments to the native
 * n_onDateSet. The refList methods keep Java objects reachable on the peer's behalf until they are
 * cleared.
 */
package com.tsongkha.spinnerdatepicker;

public class DatePickerDialog_DateSetListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.tsongkha.spinnerdatepicker.DatePickerDialog.OnDateSetListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onDateSet:(Lcom/tsongkha/spinnerdatepicker/DatePicker;III)V:GetOnDateSet_Lcom_tsongkha_spinnerdatepicker_DatePicker_IIIHandler:Tsongkha.SpinnerDatePicker.DatePickerDialog/IOnDateSetListenerInvoker, Drawers.SpinnerDatePicker\n" +
			"";
		mono.android.Runtime.register ("Tsongkha.SpinnerDatePicker.DatePickerDialog+DateSetListener, Drawers.SpinnerDatePicker", DatePickerDialog_DateSetListener.class, __md_methods);
	}

	public DatePickerDialog_DateSetListener ()
	{
		super ();
		// Activation runs only when the runtime class is exactly this one, so a subclass instance
		// does not activate this type's peer here.
		if (getClass () == DatePickerDialog_DateSetListener.class)
			mono.android.TypeManager.Activate ("Tsongkha.SpinnerDatePicker.DatePickerDialog+DateSetListener, Drawers.SpinnerDatePicker", "", this, new java.lang.Object[] {  });
	}


	private native void n_onDateSet (com.tsongkha.spinnerdatepicker.DatePicker p0, int p1, int p2, int p3);

	public void onDateSet (com.tsongkha.spinnerdatepicker.DatePicker p0, int p1, int p2, int p3)
	{
		n_onDateSet (p0, p1, p2, p3);
	}

	/**
	 * Created lazily on the first add, so clearing before any add does nothing.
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
