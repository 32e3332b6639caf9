/*
 * Saves the finished walk as a trans row and starts a fresh session, whichever dialog button is
 * pressed. The row is built from the TpedActivity statics startTime and stepLength and from this
 * listener's steps and elapsed time. AlarmService2 and TpedActivity counters and the activity's
 * labels are then reset, and preferences and walk data are persisted.
 */
package com.cylelia.tped;

import android.content.ContentValues;
import android.content.DialogInterface;

import app.tkd.data.ContentOps;
import app.tkd.data.TransTable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

final class SaveRecordClickListener implements DialogInterface.OnClickListener {
	final TpedActivity activity;
	final long elapsedMillis;
	final int steps;

	SaveRecordClickListener(TpedActivity activity, long elapsedMillis,
			int steps) {
		this.activity = activity;
		this.elapsedMillis = elapsedMillis;
		this.steps = steps;
	}

	@Override
	public final void onClick(DialogInterface dialog,
			int which) {
		AlarmService2.inBurst = false;
		AlarmService2.stepCount = 0;
		AlarmService2.totalTime = 0L;
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm");
		String startDate = dateFormat.format(new Date(TpedActivity.startTime));
		// A zero serviceTime means no end was recorded, so the current time is used as the end.
		if (this.activity.serviceTime == 0L) {
			this.activity.serviceTime = Calendar.getInstance()
					.getTimeInMillis();
		}
		String endDate = new SimpleDateFormat("yyyy/MM/dd HH:mm")
				.format(new Date(this.activity.serviceTime));
		// e.g. 3,725,000 ms gives 1 hour, withinHour 125,000, 2 minutes and 5 seconds, so
		// "1時間2分5秒". Under an hour the hour part is left out.
		long hours = this.elapsedMillis / 3600000L;
		long withinHour = this.elapsedMillis % 3600000L;
		String hourText = "";
		if (hours > 0L) {
			hourText = String.valueOf(hours) + "時間";
		}
		long seconds = withinHour % 60000L / 1000L;
		long minutes = withinHour / 60000L;
		String walkTimeText = hourText + String.valueOf(minutes) + "分" + String.valueOf(seconds)
				+ "秒";
		// Both dates are 16-character "yyyy/MM/dd HH:mm" strings, so substring(11) keeps just
		// HH:mm.
		if (endDate.length() >= 12) {
			endDate = endDate.substring(11);
		}
		// time part only for the memo; the full start date is stored as adate
		String startClock = startDate;
		if (startDate.length() >= 12) {
			startClock = startDate.substring(11);
		}
		String memo = String.valueOf(this.steps) + "歩(" + walkTimeText + "), " + startClock
				+ "-" + endDate;
		TpedActivity.lastMemo = startDate + " " + memo;
		ContentValues values = new ContentValues();
		values.put("aid", TpedActivity.challengeNum);
		values.put("adate", startDate);
		values.put("amemo", memo);
		// Integer division: 1,000 steps at stepLength 70 store 700, the same figure TimerReceiver
		// shows in metres.
		values.put("distance", this.steps * TpedActivity.stepLength / 100);
		values.put("plusd", 1);
		values.put("wk", 0);
		values.put("ws", this.steps);
		values.put("fat", this.elapsedMillis / 1000L);
		ContentOps.insert(TransTable.CONTENT_URI, values);
		// startTime is overwritten only after the insert, because adate above was taken from its
		// old value.
		long now = new Date().getTime();
		TpedActivity.startTime = now;
		SimpleDateFormat labelFormat = new SimpleDateFormat(
				"yyyy/MM/dd(E) HH:mm");
		this.activity.startText.setText(" 開始:" + labelFormat.format(new Date(now)));
		this.activity.startDate = dateFormat.format(new Date(now));
		TpedActivity.stepCount = 0;
		TpedActivity.walkTime = 0L;
		String pausedLabel = "";
		if (AlarmService2.paused)
			pausedLabel = this.activity.stoppedLabel;
		this.activity.stepText.setText(" 歩数:0" + pausedLabel);
		this.activity.timeText.setText("");
		this.activity.mapView.invalidate();
		this.activity.savePrefs();
		TpedActivity.saveWalkData();
	}
}
