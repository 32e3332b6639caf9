/*
 * Applies a number typed into a dialog's EditText. Mode 0 and the default mode set the step length
 * in cm, storing it in stepLength and SettingTable's wk1 column and setting iniflg in PEDREC_SAVE.
 * Mode 0 also saves, redraws the map and restarts the service. Mode 1 sets the challenge count and
 * calls init.
 */
package com.cylelia.tped;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import app.tkd.data.ContentOps;
import app.tkd.data.SettingTable;
import app.ui.UiHelper;

final class EditValueListener implements DialogInterface.OnClickListener {
	public final int mode;
	final TpedActivity activity;
	final EditText input;

	public EditValueListener(TpedActivity activity, EditText input, int mode) {
		super();
		this.mode = mode;
		this.activity = activity;
		this.input = input;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (mode) {
		case 0:
			int num = 0;
			String source = input.getText().toString();
			try {
				num = Integer.parseInt(source);
			} catch (Exception e) {
			}
			// A parse failure leaves num at 0, so empty, non-numeric, zero, negative and above-200
			// input all become 100. For example "250" gives 100 and "75" stays 75.
			if (num <= 0) {
				num = 100;
			}
			if (num > 200) {
				num = 100;
			}

			// セット
			TpedActivity.stepLength = num;
			ContentValues cv = new ContentValues();
			cv.put("wk1", num);
			ContentOps.update(SettingTable.CONTENT_URI, cv);

			// フラグセット
			SharedPreferences.Editor ed = activity.getSharedPreferences(
					"PEDREC_SAVE", Context.MODE_PRIVATE).edit();
			ed.putInt("iniflg", 1);
			ed.commit();

			UiHelper.showToast(activity, "設定値[" + String.valueOf(num) + "cm]");
			
			// preferences更新
			activity.savePrefs();

			// セーブ
			TpedActivity.saveConfig(activity);
			activity.mapView.invalidate();
			activity.restartService();
			break;

		case 1:
			source = input.getText().toString();
			try {
				// The count is kept zero-based: typing 3 stores 2 and the label adds 1 back. A
				// parse failure keeps the previous value.
				TpedActivity.challengeNum = Integer.parseInt(source) - 1;
			} catch (Exception e) {
			}

			// Clamping to 0 means that 0 or a negative entry shows as 1回目.
			if (TpedActivity.challengeNum <= 0) {
				TpedActivity.challengeNum = 0;
			}

			TpedActivity.saveConfig(activity);
		
			String label = String.valueOf(TpedActivity.challengeNum+1)  + "回目";
			activity.mapView.invalidate();
			
			UiHelper.showToast(activity, "回数 [" + label + "]");

			activity.init();
			dialog.cancel();

			break;

		// デフォルト歩幅セット
		default:
			num = 0;
			source = input.getText().toString();
			try {
				num = Integer.parseInt(source);
			} catch (Exception e) {
			}
			if (num <= 0) {
				num = 100;
			}
			if (num > 200) {
				num = 100;
			}

			// セット
			TpedActivity.stepLength = num;
			cv = new ContentValues();
			cv.put("wk1", num);
			ContentOps.update(SettingTable.CONTENT_URI, cv);

			// フラグセット
			ed = activity.getSharedPreferences("PEDREC_SAVE", Context.MODE_PRIVATE).edit();
			ed.putInt("iniflg", 1);
			ed.commit();

			UiHelper.showToast(activity, "設定値[" + String.valueOf(num) + "cm]");
			break;
		}
	}
}
