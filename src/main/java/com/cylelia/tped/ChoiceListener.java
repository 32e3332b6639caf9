/*
 * Confirms a sensor choice from a single-choice dialog: mode 0 the accelerometer power-saving
 * setting in actRecFlag, any other mode the sensor frequency in fastFlag. Both save, restart the
 * service, toast the label and close the dialog.
 */
package com.cylelia.tped;

import android.content.DialogInterface;

import app.ui.UiHelper;

final class ChoiceListener implements DialogInterface.OnClickListener {
	final CharSequence[] choices;
	public final int mode;
	final TpedActivity activity;

	public ChoiceListener(TpedActivity activity, CharSequence[] choices,
			int mode) {
		super();
		this.mode = mode;
		this.activity = activity;
		this.choices = choices;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (mode) {
		case 0:
			String powerSavingLabel = (String) choices[activity.actRecFlag];
			TpedActivity.saveConfig(activity);
			activity.savePrefs();
			
			// セーブ
			TpedActivity.saveConfig(activity);
		
			activity.restartService();

			UiHelper.showToast(activity, "加速度センサー省電力 [" + powerSavingLabel + "]");

			dialog.cancel();

			break;

		default:
			// fastFlag is stored one above the list index, because SettingsClickListener mode 7
			// sets which + 1. So picking item 2 gives fastFlag 3, which is read back here from
			// choices[2].
			String frequencyLabel = (String) choices[TpedActivity.fastFlag - 1];
			TpedActivity.saveConfig(activity);
			activity.savePrefs();
			
			// セーブ
			TpedActivity.saveConfig(activity);
		
			activity.restartService();

			UiHelper.showToast(activity, "センサー頻度 [" + frequencyLabel + "]");

			dialog.cancel();
			break;
		}
	}
}
