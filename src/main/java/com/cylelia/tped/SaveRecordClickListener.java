package com.cylelia.tped;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.TextView;

import app.tkd.data.ContentOps;
import app.tkd.data.TransTable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Saves a finished walk as a trans row, then resets counters and screen for the next walk.
 */
final class SaveRecordClickListener implements DialogInterface.OnClickListener {
	final TpedActivity activity;
	final long elapsedMillis;
	final int steps;

	SaveRecordClickListener(TpedActivity paramTpedActivity, long paramLong,
			int paramInt) {
		this.activity = paramTpedActivity;
		this.elapsedMillis = paramLong;
		this.steps = paramInt;
	}

	@Override
	public final void onClick(DialogInterface paramDialogInterface,
			int paramInt) {
		// Clears the service's burst state and counters before the record is written.
		AlarmService2.inBurst = false;
		AlarmService2.stepCount = 0;
		AlarmService2.totalTime = 0L;
		Date localDate1 = new Date(TpedActivity.startTime);
		SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm");
		String str1 = localSimpleDateFormat.format(localDate1);
		// With no service time recorded, the end time falls back to now.
		if (this.activity.serviceTime == 0L) {
			localSimpleDateFormat.format(new Date());
			this.activity.serviceTime = Calendar.getInstance()
					.getTimeInMillis();
		}
		Date localDate2 = new Date(this.activity.serviceTime);
		String str2 = new SimpleDateFormat("yyyy/MM/dd HH:mm")
				.format(localDate2);
		long l1 = this.elapsedMillis;
		// Splits elapsed time, e.g. 3,725,000 ms gives "1時間2分5秒". The hour part appears only when
		// non-zero.
		long l2 = l1 / 3600000L;
		long l3 = l1 % 3600000L;
		String str3 = "";
		if (l2 > 0L) {
			String str8 = String.valueOf(l2) + "時間";
			str3 = str8;
		}
		long l4 = l3 % 60000L / 1000L;
		long l5 = l3 / 60000L;
		String str4 = str3 + String.valueOf(l5) + "分" + String.valueOf(l4)
				+ "秒";
		// Index 11 skips the 10-character date and the space of "yyyy/MM/dd HH:mm", leaving
		// "HH:mm".
		if (str2.length() >= 12) {
			String str7 = str2.substring(11);
			str2 = str7;
		}
		// time part only for the memo; the full start date is stored as adate
		String str6 = str1;
		if (str1.length() >= 12) {
			str6 = str1.substring(11);
		}
		// Memo example: "1200歩(2分5秒), 09:10-09:12".
		String str5 = String.valueOf(this.steps) + "歩(" + str4 + "), " + str6
				+ "-" + str2;
		TpedActivity.lastMemo = str1 + " " + str5;
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("aid", Integer.valueOf(TpedActivity.challengeNum));
		localContentValues.put("adate", str1);
		localContentValues.put("amemo", str5);
		// Metres with stepLength in centimetres, truncated, e.g. 1200 × 70 / 100 = 840.
		int i = this.steps * TpedActivity.stepLength / 100;
		localContentValues.put("distance", Integer.valueOf(i));
		localContentValues.put("plusd", Integer.valueOf(1));
		localContentValues.put("wk", Integer.valueOf(0));
		localContentValues.put("ws", Integer.valueOf(this.steps));
		// fat holds elapsed whole seconds.
		localContentValues.put("fat", Long.valueOf(this.elapsedMillis / 1000L));
		ContentOps.insert(TransTable.CONTENT_URI, localContentValues);
		// This one timestamp becomes the next walk's start time, start label and startDate.
		long l6 = new Date().getTime();
		TpedActivity.startTime = l6;
		SimpleDateFormat localSimpleDateFormat2 = new SimpleDateFormat(
				"yyyy/MM/dd(E) HH:mm");
		Date localDate3 = new Date(l6);
		String str11 = localSimpleDateFormat2.format(localDate3);
		String str12 = " 開始:" + str11;
		this.activity.startText.setText(str12);
		// startDate drops the weekday that the start label shows.
		this.activity.startDate = localSimpleDateFormat.format(new Date(l6));
		TpedActivity.stepCount = 0;
		TpedActivity.walkTime = 0L;
		TextView localTextView1 = this.activity.stepText;
		String str13 = "";
		if (AlarmService2.paused)
			str13 = this.activity.stoppedLabel;
		String str14 = " 歩数:0" + str13;
		localTextView1.setText(str14);
		TextView localTextView2 = this.activity.timeText;
		String str15 = "";
		localTextView2.setText(str15);
		this.activity.mapView.invalidate();
		this.activity.savePrefs();
		TpedActivity.saveWalkData();
	}
}
