// Stand-in for SpinnerDatePicker's DatePicker (the library is not served by a registry). The peers
// only pass it along to managed code, so it has no members.
package com.tsongkha.spinnerdatepicker;

/**
 * The spinner date picker, as the listeners receive it.
 */
public class DatePicker {
}
