// Stand-in for SpinnerDatePicker's OnDateChangedListener (the library is not served by a registry),
// with only the member its peer implements.
package com.tsongkha.spinnerdatepicker;

/**
 * Called when the picker's date changes: the picker, then year, month and day.
 */
public interface OnDateChangedListener {
	void onDateChanged (DatePicker view, int year, int monthOfYear, int dayOfMonth);
}
