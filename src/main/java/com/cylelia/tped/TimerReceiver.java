/*
 * Applies broadcasts to the activity. An order of -1000 saves state, stops AlarmService2 and
 * closes the activity. Other broadcasts copy the counts into TpedActivity statics and redraw the
 * step, distance and walk-time labels. Any exception, such as a broadcast with no extras, is
 * swallowed.
 */
package com.cylelia.tped;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class TimerReceiver extends BroadcastReceiver {
	final TpedActivity activity;

	TimerReceiver(TpedActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context,
			Intent intent) {
		// Cleared on every broadcast, so sleepFlag stays true only while the latest one carries
		// order -500.
		TpedActivity.sleepFlag = false;
		try {
			Bundle extras = intent.getExtras();
			if (extras.getInt("order") == -1000) {
				this.activity.savePrefs();
				TpedActivity.saveWalkData();
				this.activity.stopService(new Intent(this.activity,
						AlarmService2.class));
				this.activity.billingClient.c();
				TpedActivity.saveConfig(this.activity);
				if (this.activity.scaleReceiver != null) {
					this.activity.unregisterReceiver(this.activity.scaleReceiver);
					this.activity.scaleReceiver = null;
				}
				this.activity.finish();
				return;
			}
			if (extras.getInt("order") == -500)
				TpedActivity.sleepFlag = true;
			// A pedcnt that is 0 or missing keeps the previous counts, so the labels are redrawn
			// from the stored values.
			if (extras.getInt("pedcnt") > 0) {
				TpedActivity.stepCount = extras.getInt("pedcnt");
				TpedActivity.walkTime = extras.getLong("wtime");
				TpedActivity.endTime = extras.getLong("edmtime");
			}
			String stepLine = " 歩数:" + String.valueOf(TpedActivity.stepCount) + " 距離:"
					+ String.valueOf(TpedActivity.stepCount
					* TpedActivity.stepLength / 100) + "m";
			if (AlarmService2.paused)
				stepLine = stepLine + this.activity.stoppedLabel;
			this.activity.stepText.setText(stepLine);
			// e.g. a walkTime of 3,725,000 ms shows " 歩行時間:1時間2分5秒".
			long hours = TpedActivity.walkTime / 3600000L;
			long withinHour = TpedActivity.walkTime % 3600000L;
			String hourText = "";
			if (hours > 0L) {
				hourText = String.valueOf(hours) + "時間";
			}
			// Equal to whole-minute division here, since withinHour stays below 3,600,000, which a
			// float holds exactly.
			long minutes = (long) Math.floor(withinHour / 60000.0F);
			String minuteText = hourText + String.valueOf(minutes) + "分";
			long seconds = withinHour % 60000L / 1000L;
			String secondText = String.valueOf(seconds) + "秒";
			this.activity.timeText.setText(" 歩行時間:" + minuteText + secondText);
		} catch (Exception e) {
		}
	}
}
