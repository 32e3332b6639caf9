/*
 * Handles a dialog button press for SettingActivity2, with mode choosing the action. Modes 0 to 2
 * do nothing. For any other mode, the positive button starts an UploadTask and then opens a web
 * page whose query carries the activity's bumIndex, distance, kaiNumber and days, using request
 * code 1.
 */
package com.cylelia.tped;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class DialogClickListener implements DialogInterface.OnClickListener {

	public final int mode;
	final SettingActivity2 activity;

	public DialogClickListener(SettingActivity2 activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialogInterface, int flag) {
		switch (mode) {
		case 0:
			break;
		case 1:
			break;
		case 2:
			break;
		default:
			// Negative and neutral buttons skip this block and have no effect.
			if (flag == DialogInterface.BUTTON_POSITIVE) {
				new UploadTask(activity, 0).execute(new Void[] {});
				Uri uri = Uri.parse(new StringBuilder(
						"http://ranking.example/tkdusrranking1.php?a=&b=")
						.append(String.valueOf(activity.bumIndex)).append("&d=")
						.append(String.valueOf(activity.distance)).append("&k=")
						.append(String.valueOf(activity.kaiNumber))
						.append("&day=").append(String.valueOf(activity.days))
						.toString());
				Intent intent = new Intent("android.intent.action.VIEW", uri);
				activity.startActivityForResult(intent, 1);
			}
			break;
		}
	}
}
