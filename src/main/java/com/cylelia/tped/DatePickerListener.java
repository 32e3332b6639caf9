package com.cylelia.tped;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes the picked date into dateEdit with its weekday.
 */
final class DatePickerListener implements DatePickerDialog.OnDateSetListener {
	final TransActivity activity;

	DatePickerListener(TransActivity paramTransActivity) {
		this.activity = paramTransActivity;
	}

	@Override
	public final void onDateSet(DatePicker paramDatePicker, int paramInt1,
			int paramInt2, int paramInt3) {
		// The picker's month is 0-based, hence +1; month 0 with day 5 gives ".../01/05".
		String str = String.format("%1$04d/%2$02d/%3$02d", new Object[] {
				Integer.valueOf(paramInt1), Integer.valueOf(paramInt2 + 1),
				Integer.valueOf(paramInt3) });
		SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat(
				"yyyy/MM/dd");
		// Reparsed only to get a Date for the weekday format; a parse failure leaves the field
		// unchanged.
		try {
			Date localDate = localSimpleDateFormat.parse(str);
			SimpleDateFormat localSimpleDateFormat2 = new SimpleDateFormat(
					"yyyy/MM/dd(E)");
			TextView localTextView = this.activity.dateEdit;
			String str2 = localSimpleDateFormat2.format(localDate);
			localTextView.setText(str2);
		} catch (Exception localException) {
		}
	}
}
