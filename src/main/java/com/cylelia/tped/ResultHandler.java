/*
 * Shows a toast for the code a Message carries under "result". OK and FAIL are copy outcomes,
 * SFAIL a failed read, and IOK and IFAIL import outcomes.
 */
package com.cylelia.tped;

import android.os.Handler;
import android.os.Message;

import app.ui.UiHelper;

final class ResultHandler extends Handler {
	final TpedActivity activity;

	ResultHandler(TpedActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message message) {
		// The result code must be present under "result"; codes not listed below show nothing.
		String result = message.getData().get("result").toString();
		if (result.contentEquals("OK")) {
			UiHelper.showToast(this.activity, "コピーに成功しました");
		} else if (result.contentEquals("SFAIL")) {
			UiHelper.showToast(this.activity, "データ読込に失敗しました");
		} else if (result.contentEquals("IOK")) {
			// Settings are reloaded before the success toast, and a second toast asks the user to
			// restart the app.
			this.activity.loadSettings();
			UiHelper.showToast(this.activity, "データ取込に成功しました");
			UiHelper.showToast(this.activity, "アプリを一度終了し、再起動してください。");
		} else if (result.contentEquals("IFAIL")) {
			UiHelper.showToast(this.activity, "データ取込に失敗しました");
		} else if (result.contentEquals("FAIL")) {
			UiHelper.showToast(this.activity, "コピーに失敗しました");
		}
	}
}
