/*
 * Handles clicks for the main screen's settings and menu dialogs, with mode choosing the dialog.
 * Item-click modes 6, 7, 10, 12 and 17 only store which. A confirm handler, here or in
 * ChoiceListener, then reads that value back to save, restart the service, buy or toast. The
 * remaining modes do the following: reset the counter, copy or import SD-card data on a thread
 * under a cancellable spinner, open the app-details settings, set a message flag, or shut the app
 * down.
 */
package com.cylelia.tped;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

import app.ui.UiHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class SettingsClickListener implements DialogInterface.OnClickListener {
	public final int mode;
	final TpedActivity activity;

	public SettingsClickListener(TpedActivity activity, int mode) {
		super();
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (mode) {
		// 歩数計リセット
		case 0:
			// AlarmService2's burst flag, count and time are cleared along with TpedActivity's
			// count and time below, so neither copy keeps the old total.
			AlarmService2.inBurst = false;
			AlarmService2.stepCount = 0;
			AlarmService2.totalTime = 0;

			// 計時
			Date dt = new Date();
			TpedActivity.startTime = dt.getTime();
			// The same instant is formatted twice: the label includes the weekday (E), while
			// startDate keeps the plain yyyy/MM/dd HH:mm form.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd(E) HH:mm");
			activity.startText.setText(" 開始:" + sdf.format(dt));

			// 計時
			sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
			activity.startDate = sdf.format(dt);

			// 歩数をクリア
			TpedActivity.stepCount = 0;
			TpedActivity.walkTime = 0;
			activity.stepText.setText(" 歩数:0"
					+ ((AlarmService2.paused) ? activity.stoppedLabel : ""));
			activity.timeText.setText("");

			// マップ再描画
			activity.mapView.invalidate();

			// preferences更新
			activity.savePrefs();
			TpedActivity.saveWalkData();

			// セーブ
			TpedActivity.saveConfig(activity);
			break;

		// SDカードへデータコピー
		case 2:
			ProgressDialog progress = new ProgressDialog(activity);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setMessage("SDカードへデータコピー中…");
			// The Cancel button's SearchOrCancelListener in mode 1 only cancels this
			// ProgressDialog. The work itself runs in a ProgressRunnable on a new thread, in mode
			// 0 here and mode 1 for the import.
			progress.setButton("Cancel", new SearchOrCancelListener(this, progress, 1));

			progress.show();
			
			// プログレスバースレッド
			new Thread(new ProgressRunnable(this, progress, 0)).start();

			dialog.cancel();

			break;

		// SDカードからデータ取込
		case 4:
			progress = new ProgressDialog(activity);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setMessage("SDカードからデータ取込中…");
			progress.setButton("Cancel", new SearchOrCancelListener(this, progress, 2));

			progress.show();
			
			// プログレスバースレッド
			new Thread(new ProgressRunnable(this, progress, 1)).start();

			dialog.cancel();
			break;

		case 6:
			activity.actRecFlag = which;
			break;

		case 7:
			// Stored as which + 1, so the first item gives 1; ChoiceListener subtracts 1 again to
			// find the label.
			TpedActivity.fastFlag = which + 1;
			break;

		// 自動終了
		case 9:
			String label = "";
			// autoOffMinutes holds the list index set by mode 10, not minutes. Index 3 shows 30分後
			// and index 5 shows 常時ON.
			switch (TpedActivity.autoOffMinutes) {
				case 0:
					label = "5分後";
					break;
				case 1:
					label = "10分後";
					break;
				case 2:
					label = "20分後";
					break;
				case 3:
					label = "30分後";
					break;
			case 4:
				label = "60分後";
				break;
				case 5:
					label = "常時ON";
					break;
			}
			TpedActivity.saveConfig(activity);
			activity.savePrefs();

			// セーブ
			TpedActivity.saveConfig(activity);
		
			activity.restartService();

			UiHelper.showToast(activity, "自動終了 [" + label + "]");

			dialog.cancel();

			break;

		// 自動終了の選択
		case 10:
			TpedActivity.autoOffMinutes = which;
			break;

		// 歩行センサ感度
		case 11:
			// sensitivity is one above the index tapped in mode 12, so the first item shows 1.
			UiHelper.showToast(activity, "感度 [" + String.valueOf(TpedActivity.sensitivity) + "]");

			TpedActivity.saveConfig(activity);
			activity.savePrefs();
			
			// セーブ
			TpedActivity.saveConfig(activity);
		
			activity.restartService();

			dialog.cancel();

			break;

		// 歩行センサ感度
		case 12:
			TpedActivity.sensitivity = which + 1;
			break;

		case 14:
			Intent intent1 = new Intent();
			intent1.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent1.setData(Uri.fromParts("package", activity
					.getApplicationContext().getPackageName(), null));
			// アプリ別設定画面を開くアクティビティ起動
			activity.startActivityForResult(intent1, 0);
			dialog.cancel();
			break;
		
		// 購入フロー起動
		case 16:
			// Without a network nothing happens and no message appears. A negative selectedIndex
			// means mode 17 never stored a pick.
			if (activity.isNetworkAvailable()) {
				if (activity.selectedIndex >= 0) {
					@SuppressWarnings("unused")
					int index = activity.selectedIndex;
					
					com.android.billingclient.api.u sku;
					// sku starts as the entry at the same index and is replaced by the first entry
					// whose b() equals skuList at that index. So purchaseList's order need not
					// match skuList.
					sku = (com.android.billingclient.api.u) activity.purchaseList.get(activity.selectedIndex);
					
					for (com.android.billingclient.api.u pu : (List<com.android.billingclient.api.u>) activity.purchaseList) {
						if (pu.b().equals(
								activity.skuList.get(activity.selectedIndex))) 
						{
							sku = pu;
							break;
						}
					}

					ArrayList productDetailsParamsList = new ArrayList<>();
					
					com.android.billingclient.api.i_2 pdpl = 
							new com.android.billingclient.api.i_2();
					
					pdpl.c(sku);
					
					productDetailsParamsList.add(pdpl.a());

					com.android.billingclient.api.h_2 cm =  
							com.android.billingclient.api.m_2.a();
					
					cm.b(productDetailsParamsList);
					com.android.billingclient.api.m_2 flowParams = cm.a();
					activity.billingClient.d(activity, flowParams);
				} else {
					UiHelper.showToast(activity, "選択されていません");
				}
			}
			break;

		case 17:
			activity.selectedIndex = which;
			break;

		case 19:
			// preferences更新
			SharedPreferences pf = activity.getSharedPreferences(
					"MESSAGEBOX", Context.MODE_PRIVATE);
			SharedPreferences.Editor ed = pf.edit();
			// commit writes the MESSAGEBOX value synchronously before the click returns.
			ed.putString("mess", "ranking2");
			ed.commit();
			break;

		// アプリ終了
		case 20:
			// preferences更新
			activity.savePrefs();
			TpedActivity.saveWalkData();

			// セーブ
			TpedActivity.saveConfig(activity);

			// サービス停止
			Intent i = new Intent(activity, AlarmService2.class);
			activity.stopService(i);
			
			// 資源を解放
			activity.billingClient.c();
			
			TpedActivity.saveConfig(activity);

			// レシーバー解除
			if (activity.scaleReceiver != null) {
				activity.unregisterReceiver(activity.scaleReceiver);
				// Nulling the field after unregistering means the null check skips the receiver if
				// this path runs again.
				activity.scaleReceiver = null;
			}

			activity.finish();
			break;
		}
	}
}
