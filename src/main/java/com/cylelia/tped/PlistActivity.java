/*
 * Lists summed travel distance per day, month or year, read from TransTable rows whose plusd
 * column is 1. The viewMode field (4 month, 5 year, 6 day) picks the header text, and onCreate and
 * the menu map it to the type passed to loadSummaries (0, 1 or 2). buildLayout must run before
 * each load because it creates the ListView that loadSummaries fills. The load first queries the
 * newest and oldest adate. It then walks backward one period at a time, from newest to oldest,
 * running a SUM query for each period and adding one labelled row per period.
 */
package com.cylelia.tped;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import app.tkd.data.ContentOps;
import app.tkd.data.TransTable;

/** 集計結果一覧表示 */
public class PlistActivity extends Activity {
	/**画面要素 */
	ListView      	listView;//リストビュー
	/**集計タイプ（4:月次、5:年次、6:日次）*/
	int viewMode=6;//集計タイプ
	/**
	 * Emptied at the start of every load.
	 */
	private HashMap cache = new HashMap();

	/**距離集計読み込み
	 * @param intype   0：月次、1：年次、2：日次
	 */
	private void loadSummaries(int intype) {
		cache.clear();
		// 検索処理
		StringBuffer sWhere = new StringBuffer("plusd");
		// The same plusd=1 filter limits both the date-range query and each per-period sum.
		sWhere.append("=1");
		//日付の範囲を求める
		String[] sCols = new String[]{"MAX(adate) as daid", "MIN(adate) as syod"};//SELECT対象（列）
		// The newest and oldest dates come from MAX and MIN, so their string order must match date
		// order, as in the zero-padded yyyy/MM/dd form parsed below.
		String sSort = "adate desc,_id desc";
		Cursor c = ContentOps.query(TransTable.CONTENT_URI, sCols, sWhere.toString(), sSort);
		ListRow rec = null;
		String dai = "";
		String syo = "";
		// On an empty result, dai stays "", the loop never runs, and the no-data row is added at
		// the end.
		if (c.getCount() > 0){
			c.moveToFirst();
			dai = c.getString(c.getColumnIndex("daid"));
			syo = c.getString(c.getColumnIndex("syod"));
		}
		c.close();
		// Truncating both ends to the period length lets the loop compare and step whole months
		// (yyyy/MM), years (yyyy) or days (yyyy/MM/dd).
		if(intype == 0) {//月次
			if(dai != null && dai.length() > 0){
				dai = dai.substring(0, 7);//年月７文字
				syo = syo.substring(0, 7);//年月７文字
			}
		} else if(intype == 1){//年次
			if(dai != null && dai.length() > 0){
				dai = dai.substring(0, 4);//年
				syo = syo.substring(0, 4);//年
			}
		} else if(intype == 2){//日次
			if(dai != null && dai.length() > 0){
				dai = dai.substring(0, 10);//年月日10文字
				syo = syo.substring(0, 10);//年月日10文字
			}
		}
		//集計単位の比較条件
		String sgrp = "";
		// Completes substr(adate,1,N)='period', where N is 4 for year, 10 for day, and 7 for month
		// or any other type, matching the truncation above.
		if(intype == 1) {
			sgrp = ",1,4)='";
		} else if(intype == 2) {
			sgrp = ",1,10)='";
		} else {
			sgrp = ",1,7)='";
		}
		//指定期間の距離集計
		String[] scol = new String[]{"SUM(distance) as sumd"};
		ArrayAdapter adapter = new DistanceAdapter(this, R.layout.alistlayout3, 0);
		//日付ループ（新しい日付から古い日付へ）
		int nc = 0;
		// Zero-padded strings compare in date order, so the loop stops once dai has stepped back
		// past the oldest period syo.
		while(dai != null && dai.length() > 0
				&& syo.compareTo(dai) <= 0) {
			sWhere = new StringBuffer("plusd");
			sWhere.append("=1");
			sWhere.append(" AND ");
			sWhere.append("substr(adate" + sgrp + dai + "'");
			sSort = "adate desc,_id desc";
			c = ContentOps.query(TransTable.CONTENT_URI, scol, sWhere.toString(), sSort);
			// sumd starts at 0, so a period in the range with no matching trips still gets a row.
			int sumd = 0;
			if (c.getCount() > 0){
				c.moveToFirst();
				sumd = c.getInt(c.getColumnIndex("sumd"));
			}
			c.close();
			//表示用の日付ラベル
			String label;
			if(intype == 0) {//月次
				label = dai.substring(0, 4) + "年" + dai.substring(5, 7) + "月";
			} else if(intype == 1) {//年次
				label = dai.substring(0, 4) + "年";
			} else if(intype == 2) {//日次
				SimpleDateFormat formatter =
				new SimpleDateFormat("yyyy/MM/dd");
				Date d;
				try {
					// The day label adds the weekday through (E); a parse failure leaves the label
					// empty.
					d = formatter.parse(dai);
					formatter =
					new SimpleDateFormat("yyyy/MM/dd(E)");
					label = formatter.format(d);
				} catch (Exception e) {
					label = "";
				}
			} else {
				label = "";
			}
			//1件のレコードを挿入
			nc++;
			// Divides by 1000 and shows one decimal, for example 2500 becomes "2.5km".
			float ridist = sumd / 1000f;
			DecimalFormat df = new DecimalFormat("0.0");
			String stdist = df.format(ridist) + "km";
			rec = new ListRow(label, stdist);//距離入れる
			adapter.add(rec);
			// Daily mode stops after 50 rows, matching the header text 直近50日.
			if(intype == 2 && nc == 50) {//日単位で50日までにする
				break;
			}
			//次の日付作成
			df = new DecimalFormat("0000");
			DecimalFormat df2 = new DecimalFormat("00");
			if(intype == 0) {//月次集計
				String styyyy = dai.substring(0, 4);
				String stmm = dai.substring(5, 7);
				int iyyyy = Integer.parseInt(styyyy);
				int imm = Integer.parseInt(stmm);
				// Stepping back from month 1 gives month 12 of the previous year; other months
				// just drop by one, zero-padded back to yyyy/MM.
				if(imm == 1) {
					iyyyy = iyyyy - 1;
					imm = 12;
				} else {
					imm = imm - 1;
				}
				dai = df.format(iyyyy) + "/" + df2.format(imm);
			} else if(intype == 1) {//年次集計
				String styyyy = dai.substring(0, 4);
				int iyyyy = Integer.parseInt(styyyy);
				iyyyy = iyyyy - 1;
				// Previous year, padded to four digits.
				dai = df.format(iyyyy);
			} else if(intype == 2) {//日次
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
				Date d;
				try {
					d = formatter.parse(dai);
					Calendar cal = Calendar.getInstance();
					cal.setTime(d);
					// Calendar handles month and year boundaries when stepping back one day.
					cal.add(Calendar.DAY_OF_MONTH, -1);
					int year = cal.get(Calendar.YEAR);
					int month = cal.get(Calendar.MONTH) + 1;
					int day = cal.get(Calendar.DAY_OF_MONTH);
					dai = String.format("%1$04d/%2$02d/%3$02d", year, month, day);
				} catch (Exception e) {
				}//日次集計
			}
		}
		//whileでループ終わり，リストビューセット
		listView.setAdapter(adapter);
		// The count is checked after the adapter is attached; with no rows, a single データなし row is
		// shown.
		if(listView.getCount() == 0) {//0件の場合の対応
			rec = new ListRow("データなし", "");
			adapter.add(rec);
			listView.setAdapter(adapter);
		}
	}//loadSummaries()
	/** List table作成
	 */
	@SuppressWarnings("deprecation")
	private void buildLayout() {
		// A new ListView and content view are built on each call, replacing any earlier screen.
		listView = new ListView(this);
		listView.setFocusableInTouchMode(true);
		listView.setBackgroundColor(Color.parseColor("#fff8dc"));//背景色
		listView.setScrollingCacheEnabled(false);
		// メニューLayout設定。縦型配置。
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		setContentView(layout);
		// テキスト１
		TextView tv = new TextView(this);
		// The header follows viewMode, so viewMode must be set before this runs.
		if(viewMode == 4) {//月次集計
			tv.setText("月次集計");
		} else if(viewMode == 5) {//年次集計
			tv.setText("年次集計");
		} else if(viewMode == 6) {//日次集計
			tv.setText("日次集計(直近50日)");
		}
		tv.setTextColor(Color.GREEN);//緑
		tv.setTextSize(20);
		tv.setBackgroundColor(Color.BLACK);//黒
		LinearLayout.LayoutParams containerLayout =
		new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.WRAP_CONTENT,
		LinearLayout.LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(containerLayout);
		layout.addView(tv);
		//リスト
		layout.addView(
		listView,
		new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.MATCH_PARENT,
		LinearLayout.LayoutParams.MATCH_PARENT));
		//リストの仕切り線
		ColorDrawable drawable = new ColorDrawable(getResources().getColor(R.drawable.separate_line));
		listView.setDivider(drawable);//仕切り線設定
		listView.setDividerHeight(1);//仕切り高さ1
	}
	/**
	 * アクティビティ開始時
	 * @param savedInstanceState 状態復帰用データ
	 */
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//ContentOpsにコンテントリゾルバをセットする
		ContentOps.setResolver(this.getContentResolver());
		//アクションバー表示
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		// The layout must exist before loadSummaries, which fills listView.
		buildLayout();//Viewの作成
		//デフォルトは日次
		int itype = 2;//0:月次、1:年次、2:日次
		if(viewMode == 4) {//月次集計
			itype = 0;
		} else if(viewMode == 5) {//年次集計
			itype = 1;
		} else if(viewMode == 6) {//日次集計
			itype = 2;
		} else {
			// An unknown viewMode leaves the list empty without querying.
			return;
		}
		loadSummaries(itype);
	}//onCreate()
	/**（メニュー作成時)
	 * @param menu イベントコンテキストメニュー
	 * @return 派生クラスでの処理結果（利用しない）
	 */
	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		// Item IDs 8, 6 and 7 are the cases handled in onMenuItemSelected, which sets viewMode 6,
		// 4 and 5 for them.
		menu.add(0, 8 , 0, "日次集計");
		menu.add(0, 6 , 0, "月次集計");
		menu.add(0, 7 , 0, "年次集計");
		return (super.onCreateOptionsMenu(menu));
	}
	/**(デバイスのキーが押された)
	 * @param keyCode　キーコード
	 * @param event イベントコンテキスト（利用しない）
	 * @return 派生クラスでの処理結果（利用しない）
	 */
	@Override
	public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back finishes the activity with RESULT_OK; every key press returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {//戻るキー
			setResult(RESULT_OK);
			finish();
		}
		return false;
	}
	/**(メニューが選択された)
	 * @param featureId Activity内で一意の有効ID（未使用）
	 * @param item 選択されたメニュー項目
	 * @return 派生クラスでの処理結果（trueなら正常終了）
	 */
	@Override
	public final boolean onMenuItemSelected(final int featureId,
			final MenuItem item) {
		int itype = 0;
		// Each case sets viewMode before buildLayout so the header matches, then reloads the list;
		// other IDs change nothing.
		switch (item.getItemId()) {
		case 6 :
			viewMode = 4;
			itype = 0;//月次集計
			buildLayout();
			loadSummaries(itype);
			break;
		case 7 :
			viewMode = 5;
			itype = 1;//年次集計
			buildLayout();
			loadSummaries(itype);
			break;
		case 8 :
			viewMode = 6;
			itype = 2;//日次集計
			buildLayout();
			loadSummaries(itype);
			break;
		}
		return (super.onMenuItemSelected(featureId, item));
	}
}
