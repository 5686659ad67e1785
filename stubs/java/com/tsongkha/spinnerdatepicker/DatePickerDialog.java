// Stand-in for SpinnerDatePicker's DatePickerDialog (the library is not served by a registry), with
// only its nested listener that the peers implement.
package com.tsongkha.spinnerdatepicker;

/**
 * The spinner date picker dialog.
 */
public class DatePickerDialog {

	/**
	 * Called when the user sets a date: the picker, then year, month and day.
	 */
	public interface OnDateSetListener {
		void onDateSet (DatePicker view, int year, int monthOfYear, int dayOfMonth);
	}
}
