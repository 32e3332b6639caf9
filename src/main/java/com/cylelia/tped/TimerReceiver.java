package com.cylelia.tped;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Refreshes the step, distance and time display from service broadcasts, and closes the app on
 * request.
 */
final class TimerReceiver extends BroadcastReceiver {
	final TpedActivity activity;

	TimerReceiver(TpedActivity paramTpedActivity) {
		this.activity = paramTpedActivity;
	}

	@Override
	public final void onReceive(Context paramContext,
			Intent paramIntent) {
		// sleepFlag is cleared on every broadcast and set again only for order -500.
		TpedActivity.sleepFlag = false;
		// Any exception, including missing extras, is swallowed, leaving the display as it was.
		try {
			Bundle localBundle = paramIntent.getExtras();
			// Order -1000 saves prefs and config, stops the service, ends the billing connection
			// and unregisters the scale receiver before finishing.
			if (localBundle.getInt("order") == -1000) {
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
			if (localBundle.getInt("order") == -500)
				TpedActivity.sleepFlag = true;
			// Counters change only when pedcnt is positive; otherwise the last values are shown
			// again.
			if (localBundle.getInt("pedcnt") > 0) {
				TpedActivity.stepCount = localBundle.getInt("pedcnt");
				TpedActivity.walkTime = localBundle.getLong("wtime");
				TpedActivity.endTime = localBundle.getLong("edmtime");
			}
			String str1 = String.valueOf(TpedActivity.stepCount);
			String str2 = " 歩数:" + str1 + " 距離:";
			String str3 = str2 + String.valueOf(TpedActivity.stepCount
					* TpedActivity.stepLength / 100) + "m";
			if (AlarmService2.paused)
				str3 = str3 + this.activity.stoppedLabel;
			this.activity.stepText.setText(str3);
			long l1 = TpedActivity.walkTime;
			long l2 = l1 / 3600000L;
			long l3 = l1 % 3600000L;
			String str4 = "";
			if (l2 > 0L) {
				String str9 = String.valueOf(l2) + "時間";
				str4 = str9;
			}
			// Equal to whole-minute division here, since l3 stays below 3,600,000, which a float
			// holds exactly.
			long l4 = (long) Math.floor(l3 / 60000.0F);
			String str5 = str4 + String.valueOf(l4) + "分";
			long l5 = l3 % 60000L / 1000L;
			String str6 = String.valueOf(l5) + "秒";
			TextView localTextView = this.activity.timeText;
			localTextView.setText(" 歩行時間:" + str5 + str6);
		} catch (Exception localException) {
		}
	}
}
