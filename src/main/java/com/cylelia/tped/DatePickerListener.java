/*
 * Writes the date picked in a DatePickerDialog into dateEdit with its weekday appended, in the
 * form yyyy/MM/dd(E).
 */
package com.cylelia.tped;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Date;

final class DatePickerListener implements DatePickerDialog.OnDateSetListener {
	final TransActivity activity;

	DatePickerListener(TransActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDateSet(DatePicker view, int year,
			int month, int dayOfMonth) {
		// The picker's month is zero-based, so month 0 is written as 01. The string is parsed back
		// into a Date only to format the weekday, and a parse failure leaves dateEdit unchanged.
		String date = String.format("%1$04d/%2$02d/%3$02d", year, month + 1, dayOfMonth);
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy/MM/dd");
		try {
			Date parsed = dateFormat.parse(date);
			SimpleDateFormat weekdayFormat = new SimpleDateFormat(
					"yyyy/MM/dd(E)");
			this.activity.dateEdit.setText(weekdayFormat.format(parsed));
		} catch (Exception e) {
		}
	}
}
