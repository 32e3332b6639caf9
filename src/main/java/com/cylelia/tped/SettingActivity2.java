/*
 * Builds a settings screen in code where the user edits a nickname, an alphabetic nickname, a city
 * and a category, then sends a summary of recorded walking data. On a fresh start it loads the
 * first settings row through ContentOps. On recreation it restores the same fields from the Bundle
 * that onSaveInstanceState fills under matching keys. The submit button checks the network and the
 * three text fields, updates the settings row and issues an ID if none exists. It then sums step
 * records into totals, a pace, two monthly and fourteen daily figures and a list of recent entries
 * kept in fields, and when a day count and distance result it starts an UploadTask and opens a
 * ranking page in a browser. A menu item asks to confirm deletion, and two static helpers turn
 * maps into URL-encoded query strings.
 */
package com.cylelia.tped;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.tkd.data.ContentOps;
import app.tkd.data.SettingTable;
import app.tkd.data.Trans2Table;
import app.tkd.data.TransTable;
import app.ui.UiHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.security.SecureRandom;

/**
 * Serves as its own click listener for the submit button; the spinner selection callbacks do
 * nothing.
 */
public class SettingActivity2 extends Activity implements android.view.View.OnClickListener, OnItemSelectedListener  {
	/**
	 * Row id passed in as the "id" extra; it is handed back through the PREV_RES preferences when
	 * the back key is pressed.
	 */
	private int recordId;
	private Button submitButton;
	private EditText nickInput;
	private EditText nickaInput;
	private EditText cityInput;
	private Spinner bumSpinner;
	/**
	 * Rebuilt on every submit with tkdbum, nick, nicka and cntry; tkdid is added only when a new
	 * ID is issued.
	 */
	ContentValues values;
	/**
	 * Pace figure from onClick; 10000 is added when only some counted rows had a fat value, so
	 * results at or above 10000 mark mixed data.
	 */
	int pace = 0;
	String today = "";
	/**
	 * Fourteen daily step sums where index 0 is today and each next index is one day earlier;
	 * dailyFat holds the matching fat sums, 0 where the sum is null.
	 */
	int[] dailyScores;
	int[] dailyFat;
	/**
	 * Number of filled slots in entryIds, entryDates and entryDistances, from 0 to 50.
	 */
	int recordCount = 0;
	/**
	 * Multiplier for the pixel sizes of inputs, margins and padding, taken from the "scale" extra;
	 * it stays 1 when no extras arrive.
	 */
	float scale = 1;
	
	/**
	 * Empty means no ID has been issued yet; onClick then creates one, and the delete menu item
	 * does nothing.
	 */
	String tkdId = ""; //システムID//唯一無二のID
	/**
	 * Set to TpedActivity.challengeNum + 1 when settings load, and sent as the k parameter.
	 */
	int kaiNumber = 1; //回数
	/**
	 * Inclusive span of days covered by the current challenge's records; 0 means no usable record
	 * and blocks sending.
	 */
	long days = 0; //日数
	/**
	 * Total steps times step length divided by 100, capped at 523400.
	 */
	int distance = 0; //距離
	String nick = ""; //ニックネーム
	int bumIndex = 0; //部門(インデックス)
	String nickAlt = ""; //ニックネーム(アルファベット)
	String city = ""; //都市名

	/**
	 * Filled from PackageInfo on each submit; it becomes "-1", with an empty name, when the
	 * package lookup fails.
	 */
	String versionCode;
	String versionName;

	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Runs before any ContentOps call in this class, since every query and update here goes
		// through ContentOps.
		ContentOps.setResolver(this.getContentResolver());

		//アクションバーを使う
		requestWindowFeature(Window.FEATURE_ACTION_BAR);

		//先のページからの引き継ぎ情報をを取得
		Bundle extras = getIntent().getExtras();
		// Without extras recordId stays 0 and scale stays 1.
		if ( extras != null ) {
			recordId = extras.getInt("id");
			scale = extras.getFloat("scale");
		}
		
		//親レイアウト
		LinearLayout parentLayout = new LinearLayout(this) ;
		// setContentView comes after requestWindowFeature, because Android requires window
		// features to be requested before content is set.
		setContentView(parentLayout);
		parentLayout.setOrientation(LinearLayout.VERTICAL);
		parentLayout.setGravity(Gravity.LEFT);
		parentLayout.setBackgroundResource(R.drawable.tkd0057);
		
		//初回のソフトキーボード表示防止
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		
		//スクロールビュー作成//タテいっぱい
		ScrollView topScrollView = new ScrollView(this);
        // fillViewport stretches the inner layout to the viewport height even when the fields are
        // short.
        topScrollView.setFillViewport(true);
		//リニアレイアウト作成
		LinearLayout mainLinear = new LinearLayout(this);
		mainLinear.setOrientation(LinearLayout.VERTICAL);
        topScrollView.addView(mainLinear);
        // Weight 1 gives the scroll view the leftover height, so the submit button added later to
        // parentLayout stays below it and visible.
        topScrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        //スクロールビューを親レイアウトに追加
        parentLayout.addView(topScrollView);
        
		rankingLabel = new TextView(this);
		rankingLabel.setText("ランキング");
		rankingLabel.setTextColor(Color.BLUE);
		rankingLabel.setTextSize(22);
		LinearLayout.LayoutParams p4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		p4.setMargins(0, 0 ,0, 10);
		rankingLabel.setLayoutParams(p4);
		mainLinear.addView(rankingLabel);

		//ニックネーム
		TextView t1 = createLabel("ニックネーム");
		mainLinear.addView(t1); 
		
		//ニックネームEditText
		int inputWidth = (int)(scale*190);
		// All three inputs come from inflating the same layout, so every copy starts with the id
		// myedt.
		View nickView = getLayoutInflater().inflate(R.layout.myedittext,null);
        mainLinear.addView(nickView); 
        // findViewById returns the first match in the tree; setId(10) below renames this copy so
        // that the next lookup of myedt finds the newly added copy instead.
        nickInput = (EditText) findViewById(R.id.myedt);
        setupEditText(nickInput , inputWidth);
        nickInput.setId(10);
        
		//ニックネーム(アルファベット)
		TextView t2 = createLabel("ニックネーム(アルファベット)");
		mainLinear.addView(t2); 
        //nickname(alphabet)EditText
        int inputWidth2 = (int)(scale*190);
        View nickaView = getLayoutInflater().inflate(R.layout.myedittext,null);
        mainLinear.addView(nickaView); 
        // Finds this second copy because the first was renamed to 10; setId(11) then frees the
        // lookup for the city input.
        nickaInput = (EditText) findViewById(R.id.myedt);
        setupEditText(nickaInput, inputWidth2);
        nickaInput.setId(11);

        //都市名
        TextView t4 = createLabel("都市名");
        mainLinear.addView(t4); 
        //cityEditText
        int inputWidth4 = (int)(scale*190);
        View cityView = getLayoutInflater().inflate(R.layout.myedittext,null);
        mainLinear.addView(cityView); 
        // At this point only the newest copy still has the id myedt.
        cityInput = (EditText) findViewById(R.id.myedt);
        setupEditText(cityInput, inputWidth4);
        cityInput.setId(12); 
        
        //部門
        TextView t3 = createLabel("部門");
        mainLinear.addView(t3); 
        //部門spinner
        bumSpinner = new Spinner(this);
        bumSpinner.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The selected position, 0, 1 or 2, is stored as tkdbum and sent as the b parameter.
        ArrayAdapter<String> adapter = 
        new ArrayAdapter<String>(this , R.layout.spinner_item, new String [] {"主に徒歩","主に走り","自転車含む"});
        //ドロップダウンの選択項目のレイアウトを指定する
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        bumSpinner.setAdapter(adapter);
        mainLinear.addView(bumSpinner);       
        bumSpinner.setBackgroundColor(Color.GRAY);

        
        //登録ボタン
		submitButton = new Button(this) ;
		submitButton.setText("情報送信");
		submitButton.setOnClickListener(this);
		LinearLayout.LayoutParams  p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Margins scale with the extra; with scale 1.5 they become 15 and 30 pixels.
		int btnMargin = (int)(10 * scale);
		int btnBottomMargin = (int)(20 * scale);
		p.setMargins(btnMargin, btnMargin, btnMargin, btnBottomMargin);
		submitButton.setLayoutParams(p);
	    // Added to parentLayout rather than mainLinear, so the button stays outside the scroll
	    // view.
	    parentLayout.addView(submitButton);
	    submitButton.setTextColor(Color.BLACK);
		

		// A fresh start reads the stored settings; a recreation restores the values saved in
		// onSaveInstanceState instead, so the database is not read again.
		if(savedInstanceState == null){
			
	        try
	        {

				Uri uri = SettingTable.CONTENT_URI;
				String[] columns =  ContentOps.settingProjection.keySet().toArray(new String[0]);      
				// Sorted by _id, so the row with the lowest id fills the inputs.
				Cursor cursor = ContentOps.query(uri, columns , null , "_id");		
	    		
				if(cursor.getCount() > 0) {
					//カレントを一番上に
					cursor.moveToFirst();      
	    	      
					int idxNick = cursor.getColumnIndex("nick");
					nickInput.setText(String.valueOf(cursor.getString(idxNick)));
					int idxTkdId = cursor.getColumnIndex("tkdid");
					tkdId = cursor.getString(idxTkdId);
					int idxBum = cursor.getColumnIndex("tkdbum");
					bumSpinner.setSelection(cursor.getInt(idxBum));
					// The attempt number is one more than the current challenge number and is not
					// read from a column.
					kaiNumber = TpedActivity.challengeNum + 1;
	    	      
					int idxNickA = cursor.getColumnIndex("nicka");
					nickaInput.setText(String.valueOf(cursor.getString(idxNickA)));

					int idxTkdCity = cursor.getColumnIndex("cntry");
					cityInput.setText(String.valueOf(cursor.getString(idxTkdCity)));
	    	      

				  	// The alphanumeric filter is attached only when a settings row was found.
				  	InputFilter[] filters = new InputFilter[1];
				  	filters[0] = new AlphanumericFilter();
				  	nickaInput.setFilters(filters);
				  	
				}
				cursor.close();
	    		
	        }catch(Exception e) {
	        	// Any failure while reading shows an error dialog; DialogClickListener receives
	        	// code 0 for OK and 1 for Cancel.
	        	AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity2.this);
	    	    builder.setTitle("");
	    	    builder.setMessage("データの読み込みに失敗しました。");
	    	    builder.setPositiveButton("OK", new DialogClickListener(SettingActivity2.this, 0));
	    	    builder.setNegativeButton("Cancel", new DialogClickListener(SettingActivity2.this, 1));
	    	    builder.create();
	    	    builder.show();
	        }
		}else{
			// These keys match the ones written in onSaveInstanceState.
			int pos = savedInstanceState.getInt("spnLMT");
			bumSpinner.setSelection(pos);
			nickInput.setText(savedInstanceState.getString("acc"));
			tkdId = savedInstanceState.getString("tkdid");
			kaiNumber = savedInstanceState.getInt("kai");
			nickaInput.setText(savedInstanceState.getString("acca"));
			cityInput.setText(savedInstanceState.getString("cntry"));
		}
		
	}
	
	//戻るキーで前の画面に戻る
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stores the command and the incoming record id in PREV_RES; commit writes them
		// synchronously before finish. False is returned even after finishing.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
				//セイブ
				SharedPreferences sharedPref = getSharedPreferences("PREV_RES", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPref.edit();  
			    editor.putString("command", "otherwise");
			    editor.putInt("ID", recordId);
			    editor.commit();     
			    setResult(RESULT_OK);
	            finish();
		}
		return false;
	}
	

    /**
     * Results are ignored, including the one for the browser opened with request code 1.
     */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

		
    /**
     * Returns true only when an active network reports connected; otherwise it shows its own
     * toast, so callers simply return.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        boolean ret = false;
        if (ni != null && ni.isConnected()){
        	ret = true;
        }else{
        	Toast.makeText(this, "ネットワークに接続してください", Toast.LENGTH_LONG).show();
        }
        return ret;
    }
    
    
	@Override
	public void onClick(View v) {
		try{
			//登録
			if(v == submitButton) {
				// Checks run in the order network, nickname, alphabetic nickname, city; the first
				// failure shows its message and stops before the database is touched.
				if (! isNetworkAvailable()) {
	    			return;
				}
				nick = nickInput.getText().toString();
				if (nick.length() == 0) {
					UiHelper.showToast(this, "ニックネーム欄が空白です");
					return;
				}
				
				nickAlt = nickaInput.getText().toString();
				if (nickAlt.length() == 0) {
					UiHelper.showToast(this, "ニックネーム(アルファベット)欄が空白です");
					return;
				}
				
				city = cityInput.getText().toString();
				if (city.length() == 0) {
					UiHelper.showToast(this, "都市名欄が空白です");
					return;
				}
				
				values = new ContentValues();
				values.put("tkdbum", Integer.valueOf(bumSpinner.getSelectedItemPosition()));
				bumIndex = bumSpinner.getSelectedItemPosition();
				
				values.put("nick", nick);
				values.put("nicka", nickAlt);
				values.put("cntry", city);
				
				if (tkdId == null || tkdId.length() == 0) {
					//ユニークID発行
					tkdId = String.valueOf(Calendar.getInstance().getTimeInMillis() * 100 + new SecureRandom().nextInt(100));
					values.put("tkdid", tkdId);
				}
				
				Uri uri = SettingTable.CONTENT_URI;
				// The settings row is written before any summing, so the edits are saved even when
				// nothing is sent later.
				ContentOps.update(uri, values);
				
				
				int ws = 0;
				int sumWS = 0;
				int sumAllWS = 0;
				int sumFat = 0;
				// A step count times stepLen divided by 100 gives the distance figures below, e.g.
				// 10000 steps with stepLen 70 give 7000.
				int stepLen = TpedActivity.stepLength;
				float perMinute = 60;
				StringBuffer sb; 
				Uri uri2;
				Cursor cursor2;
				String[] columns2;
				String[] columns4;
				int idx;
				int idx2;
				int idx3;
				String workdate = "";
				String workdateFirst = "";
				//ステップを集計
				sb = new StringBuffer("aid");
				// Selects the current challenge's rows whose plusd is 1, newest date first.
				sb.append("=" + String.valueOf(TpedActivity.challengeNum) + " AND " ).append("plusd").append("=1");
				uri2 = TransTable.CONTENT_URI;
				columns2 =  ContentOps.transProjection.keySet().toArray(new String[0]);      
				cursor2 = ContentOps.query(uri2, columns2 , sb.toString(),"adate desc,_id desc");	

				while(cursor2.moveToNext()) {
					idx = cursor2.getColumnIndex("ws");
					ws = cursor2.getInt(idx);
					idx2 = cursor2.getColumnIndex("adate");
					workdate = cursor2.getString(idx2);
					
					
					idx3 = cursor2.getColumnIndex("fat");
					// Only rows with a fat value add to sumWS and sumFat, so the pace uses matched
					// pairs; sumAllWS counts every row.
					if(! cursor2.isNull(idx3) ){
						sumFat += cursor2.getInt(idx3);	
						sumWS += ws;
					}
					if(workdateFirst.length() == 0){
						workdateFirst = workdate; //一番始めに検索されたものを保持//日付は新しい順に取得しているから
					}
					sumAllWS += ws;
					
				}
				// After the loop workdate holds the oldest row's date and workdateFirst the
				// newest, because rows arrive newest first.
				cursor2.close();

				Calendar calender = Calendar.getInstance();
				Calendar calender2 = Calendar.getInstance();
				DateFormat df = null;
				boolean errFlg = false;
				boolean okFlg = false;
				Date date1;
				Date date2;
				int p1;
				try{
					df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					// Keeps the text before the first space and parses it at midnight, so only the
					// calendar day counts; with no rows workdate is empty, parsing fails and days
					// stays 0.
					p1 = workdate.indexOf(" ");
					if(p1 > 0){
						workdate = workdate.substring(0,p1); //YYYY/MM/DD H:mm:ss
					}
					date1 = df.parse((workdate + " 00:00:00"));
					calender = Calendar.getInstance();
					calender.setTime(date1);
				}catch (Exception e){
					errFlg = true;
				}
				// The newest date is parsed only if the oldest succeeded, and okFlg is set only
				// when both parse.
				if (!errFlg) {
					try{
						p1 = workdateFirst.indexOf(" ");
						if(p1 > 0){
							workdateFirst = workdateFirst.substring(0,p1); //YYYY/MM/DD H:mm:ss
						}
							date2 = df.parse((workdateFirst + " 00:00:00"));							
							calender2 = Calendar.getInstance();				
							calender2.setTime(date2);
							okFlg = true;
					}catch(Exception e){
						errFlg = true;
					}
				}

			
				days = 0; 
				if (okFlg){
					long ts = calender2.getTimeInMillis();
					long ts2 = calender.getTimeInMillis();
					days = (ts - ts2) / (24 * 60 * 60 * 1000); //tsの（millSec/day)の0の部分を無視
					// If all records fall on one day but the distance exceeds 50000, the span is
					// measured to today instead; adding 1 then counts both ends, so records three
					// days apart give days = 4.
					if((days == 0) && (( (sumAllWS  * stepLen)/100 ) > 50000)){
						Calendar todayCalender = Calendar.getInstance();
						days = ((todayCalender.getTimeInMillis() - ts2) / (24 * 60 * 60 * 1000));
					}
					days ++;
				}
				distance = (sumAllWS  * stepLen)/100;
				pace = 0;
				// With sumWS 6000, stepLen 70 and sumFat 70 the pace is 6000*70*60/100/70 = 3600;
				// with no fat values the pace stays 0.
				if(sumFat > 0){
					pace = Math.round(((float)sumWS * stepLen * (perMinute) / 100) / sumFat);
				}
				// The 10000 is added when the rows carrying fat are only part of all counted rows.
				if ((sumWS > 0) &&(sumWS < sumAllWS)){
					pace = pace + 10000; //fatのない記録を含む
				}
				if(distance >= 523400){
					distance = 523400;
				}				

				//月別の集計
				sb = new StringBuffer("plusd");
				sb.append("=1");
				Date date = new Date();
				SimpleDateFormat dformat = new SimpleDateFormat("yyyy/MM");
				String strDate = dformat.format(date);
				
				int month = 2;
				monthlyScores = new int[month];
				dates = new String[month];
				int i = 0;
				sumFat = 0;
				monthlyPaces = new int[month];
				DecimalFormat df2;
				DecimalFormat df3;
				String checkYear; 
				String checkMonth;
				// Runs twice, for this month and then the previous one, each as yyyy/MM compared
				// with the first seven characters of adate.
				while((strDate != null) &&(strDate.length() > 0) && (i <= month -1)){
					columns2 =  "SUM(ws) as sumd".split(",");
					uri2 = TransTable.CONTENT_URI;
					// This query sums steps over all rows of the month; cursor3 below sums steps
					// and fat only over rows with fat.
					cursor2 = ContentOps.query(uri2, columns2 , sb.toString() + " AND " + "substr(" + "adate" + ",1,7)='" + strDate + "'","adate desc,_id desc");	

					
					columns4 = "SUM(ws) as sums,SUM(fat) as sumt".split(",");
					Cursor cursor3 = ContentOps.query(uri2, columns4 , sb.toString() + " AND " + "substr(" + "adate" + ",1,7)='" + strDate + "' AND " +  "fat IS NOT NULL","adate desc,_id desc");	
					sumWS = 0;
					// Starts at 1 and is reset to 1 when the sum is 0, so the monthlyPaces
					// division never divides by zero.
					sumFat = 1; //0のときに1になる
					if(cursor3.getCount() > 0) {
					      
						//カレントを一番上に
						cursor3.moveToFirst();      
		    		
						int idxSumD = cursor3.getColumnIndex("sums");
						sumWS = cursor3.getInt(idxSumD);
						int idxSumT = cursor3.getColumnIndex("sumt");
						sumFat = cursor3.getInt(idxSumT);
						if(sumFat == 0){
							sumFat = 1;
						}
						
					}
					cursor3.close();
					
					ws = 0;
					if(cursor2.getCount() > 0) {
	    	      
						//カレントを一番上に
						cursor2.moveToFirst();      
	    		
						int idxSumD = cursor2.getColumnIndex("sumd");
						ws = cursor2.getInt(idxSumD);
	    		
					}
					cursor2.close();
					monthlyScores[i] = 0;
					// Monthly scores are distances from all rows, while monthly paces use only
					// rows with fat, so the two can cover different rows.
					monthlyScores[i] = (ws * stepLen)/100;
					dates[i] = strDate;
					monthlyPaces[i] = Math.round(((float)sumWS  * stepLen * (perMinute) / 100) / sumFat);
					i += 1;
					
					df2 = new DecimalFormat("0000");
					df3 = new DecimalFormat("00");
					checkYear = strDate.substring(0, 4);
					checkMonth = strDate.substring(5, 7);
					int wkyr = Integer.parseInt(checkYear);
					int wkmnth = Integer.parseInt(checkMonth);
					// Steps back one month; January becomes December of the year before.
					if(wkmnth == 1){
						wkyr = wkyr - 1;
						wkmnth = 12;
					}else{
						wkmnth = wkmnth - 1;
					}
					strDate = df2.format(wkyr) + "/" + df3.format(wkmnth);
		
				}
				
			
					//最大14日まで
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					// Formatted with dashes, then turned into slashes on the next lines to match
					// the adate text.
					today = sdf.format(date);
					
					dailyScores = new int[14];
					dailyFat = new int[14];
					String targetDay = today.replace('-', '/');
					
					i = 0;
					sumFat = 0;
					columns2 =  "SUM(ws) as sums,SUM(fat) as sumt".split(",");
					while( i < 14)  {
						sb = new StringBuffer("plusd");
						// Compares the first ten characters of adate, the yyyy/MM/dd day part.
						sb.append("=1 AND " ).append("substr(").append("adate").append(",1,10)='" + targetDay + "'");
						uri2 = TransTable.CONTENT_URI;
						cursor2 = ContentOps.query(uri2, columns2 , sb.toString(),"adate desc,_id desc");	
						ws = 0;
						sumFat = 0;
						if(cursor2.getCount() > 0) {
		    	      
							//カレントを一番上に
							cursor2.moveToFirst();      
		    		
							idx = cursor2.getColumnIndex("sums");
							ws = cursor2.getInt(idx);

							//fatがnullの場合に対応
							try {
								idx2 = cursor2.getColumnIndex("sumt");//Fat(脂肪燃焼脂肪)を延べ時間と見立てる
								
								// A day with no fat values gives a null sum, which is stored as 0.
								if(! cursor2.isNull(idx2) ){
									sumFat = cursor2.getInt(idx2);	
								}
							}catch(Exception e){
								sumFat = 0;
							}
			    		
						}
						// Daily values stay raw step sums, unlike the monthly distances.
						dailyScores[i] = ws;
						dailyFat[i] = sumFat;
						try{
							SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy/MM/dd");
							// Parses the current day and steps back one calendar day, so month and
							// year ends roll over; if parsing fails, targetDay stays the same.
							Date p = sdf3.parse(targetDay);
							Calendar cal = Calendar.getInstance();
							cal.setTime(p);
							   //一日戻す
							cal.add(Calendar.DAY_OF_MONTH,-1);
								int year = cal.get(Calendar.YEAR);
								int month2 = cal.get(Calendar.MONTH) + 1;
								int day2 = cal.get(Calendar.DATE);
							targetDay = String.format("%1$04d/%2$02d/%3$02d", year, month2, day2);
						}catch(Exception e){
						}
					
						cursor2.close();
						i += 1;
					}
										

Calendar cal2 = Calendar.getInstance();
// Three days back, formatted with dashes and a midnight time, and compared as text with adate in
// the second table.
cal2.add(Calendar.DATE, -3);
					int year2 = cal2.get(Calendar.YEAR);
					int month3 = cal2.get(Calendar.MONTH) + 1;
					int day3 = cal2.get(Calendar.DATE);
					String worked = "'" + String.format("%1$04d-%2$02d-%3$02d", year2, month3, day3) + " 00:00:00'";
										
					sb = new StringBuffer("adate");
					sb.append(">=" + worked);
					uri2 = Trans2Table.CONTENT_URI;
					columns2 =  ContentOps.trans2Projection.keySet().toArray(new String[0]);      
					cursor2 = ContentOps.query(uri2, columns2 , sb.toString(),"adate desc,_id desc");	
					int j = 0;
					// These arrays hold the newest 50 rows; recordCount tells how many were filled.
					entryIds = new String[50];
					entryDates = new String[50];
					entryDistances = new int[50];
					// Stops at 50 rows even if more match; rows arrive newest first.
					while(j < 50 && cursor2.moveToNext()) {

						int idx0 = cursor2.getColumnIndex("aid");
						entryIds[j] = cursor2.getString(idx0);

						idx = cursor2.getColumnIndex("adate");
						entryDates[j] = cursor2.getString(idx);

						idx2 = cursor2.getColumnIndex("distance");    	    	   			
						entryDistances[j] = cursor2.getInt(idx2);
					
						j++;
					}
					recordCount = j;
					
					cursor2.close();

					PackageManager pm = getPackageManager();
					try { 
					    PackageInfo packageInfo = pm.getPackageInfo(getPackageName(),PackageManager.GET_ACTIVITIES); 
						versionCode = String.valueOf(packageInfo.versionCode); //バージョニングカウント 
						versionName = packageInfo.versionName; //バージョニング名
					} catch (PackageManager.NameNotFoundException e) { 
					    versionCode = String.valueOf(-1);
					    versionName = "";
					    e.printStackTrace(); 
					}

		        // Nothing is sent unless both days and distance are positive, and each case has
		        // its own message.
		        if (days == 0) {
		        	UiHelper.showToast(this, "送信するデータがありません");
		        }else if (distance == 0) {
		        	UiHelper.showToast(this, "距離がゼロです");
		        }else if (days > 0) {
		        	try {
		        		// The upload runs in the background while the browser opens; only the
		        		// nickname needs URL encoding, as UTF-8, since the other parameters are
		        		// numbers or the numeric ID.
		        		new UploadTask(this, 1).execute();
		        		
		        		
		        		Uri rankingUri = Uri.parse("http://ranking.example/tkdusrranking0.php?a=" + URLEncoder.encode(nick, "UTF-8") + "&b=" + String.valueOf(bumIndex) + "&d=" + String.valueOf(distance) + "&k=" + String.valueOf(kaiNumber) + "&day=" + String.valueOf(days) + "&p=" + tkdId);
		        		Intent intent = new Intent("android.intent.action.VIEW",rankingUri);
		        		startActivityForResult(intent, 1);
		
		        	}catch (Exception e){
		        		System.err.println("error: " + e.getMessage());
		        		// Any exception while starting the upload or browser prints a message and
		        		// ends the whole process.
		        		System.exit(-1);
		        	}
		       
		        }

			}
				
		}catch(Exception e){
			// Exceptions from the rest of the submit path are only printed.
			e.printStackTrace();
		}
	}
   
   //文字の幅は自動的には入力後サイズが変わらないようにさせる
   private void setupEditText(EditText text, int width){
	   
		// Clears the text and turns on horizontal scrolling so typed text scrolls in one line and
		// the box keeps its given width in pixels; the padding is 7 times scale.
		text.setText("");
		text.setGravity(Gravity.LEFT|Gravity.TOP);
  		text.setHorizontallyScrolling(true);
		text.setLayoutParams(new LayoutParams(width,LayoutParams.WRAP_CONTENT)); //幅（ピクセル）
		int txtMargin = (int)(7 * scale);
		text.setPadding(txtMargin,txtMargin,txtMargin,txtMargin);
		
	}
	
	/**
	 * Builds a section label with fixed size and colors, sized to its text.
	 */
	private TextView createLabel(String str){
		TextView result = new TextView(this);
		result.setText(str);
		result.setTextSize(17);
		result.setTextColor(Color.parseColor("#006600"));
		result.setBackgroundColor(Color.parseColor("#fff8dc"));
		result.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		return result;
	}

	/**
	 * Selection changes are not tracked; submit reads the spinner position directly.
	 */
	@Override
	public final void onItemSelected(AdapterView parent, View view, int position,
			long id) {
	}

	@Override
	public final void onNothingSelected(AdapterView parent) {
	}

	/**
	 * Label at the top of the form, created in onCreate.
	 */
	TextView rankingLabel;
	
	/**
	 * Two-slot monthly results from onClick; index 0 is the current month, and dates holds each
	 * slot's yyyy/MM.
	 */
	int[] monthlyScores;
	int[] monthlyPaces;
	String[] dates;
	
	/**
	 * Newest rows of the second table from the last three days, filled by onClick up to
	 * recordCount.
	 */
	String[] entryIds;
	String[] entryDates;
	int[] entryDistances;

	
    @Override
	public final boolean onCreateOptionsMenu(Menu menu) {
        // Item id 2 is the id that onMenuItemSelected checks.
        menu.add(0, 2, 0, "情報削除");
        return super.onCreateOptionsMenu(menu);
    }
	
    @SuppressWarnings("deprecation")
	@Override
	public final boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Without an issued ID or a network this item falls through to default handling. Otherwise
        // nick is refreshed from the input and a confirm dialog passes code 3 for OK and 2 for
        // Cancel to DialogClickListener.
        if (item.getItemId() == 2){
        	if((tkdId == null) || (tkdId.length() == 0)){
        		return super.onMenuItemSelected(featureId, item);
        	}
        	if (! isNetworkAvailable()) {
    			return super.onMenuItemSelected(featureId, item);
    		}
    		nick = nickInput.getText().toString();
          //削除確認ダイアログを表示
        	new AlertDialog.Builder(this)
    	    .setTitle("情報削除確認")
    	    .setMessage("情報を削除します。よろしいですか?")
    	    .setPositiveButton("OK", new DialogClickListener(this, 3))
    	    .setNegativeButton("Cancel", new DialogClickListener(this, 2))
    	    .create()
    	    .show();

        }
        return super.onMenuItemSelected(featureId, item);
    }    
    
    //入力状態を保存
	@Override
	protected final void onSaveInstanceState(Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);
	
		// Each key must match the one read in onCreate's restore branch.
		savedInstanceState.putInt("spnLMT" , bumSpinner.getSelectedItemPosition());
		savedInstanceState.putString("acc" , nickInput.getText().toString());
		savedInstanceState.putString("tkdid" , tkdId);
		savedInstanceState.putInt("kai" , kaiNumber);
		savedInstanceState.putString("acca" , nickaInput.getText().toString());
		savedInstanceState.putString("cntry" , cityInput.getText().toString());
	}
	
	
//HTTPリクエストに含めるパラメータを作成する
	static String encodeParams(SettingActivity2 activity, HashMap params) throws UnsupportedEncodingException {
		
	    // Joins key=value pairs with &, each side URL-encoded as EUC-JP; order follows HashMap
	    // iteration, and an empty map gives an empty string. Keys and values must be Strings, or
	    // the cast fails when they are used.
	    StringBuilder sb = new StringBuilder();
	    boolean first = true;
	    
	    for (Object obj : params.entrySet()) {
	        if (first) first = false;
	        else sb.append("&");
	
	        @SuppressWarnings("unchecked")
			Map.Entry<String, String> entry = (Map.Entry<String, String>) obj;
	        
	        sb.append(URLEncoder.encode(entry.getKey(), "EUC-JP")).append("=")
	        .append(URLEncoder.encode(entry.getValue(), "EUC-JP"));
	        
	    }
		
	    return sb.toString();
	}
	
	
	/**
	 * Emits one &key=value pair per list element, EUC-JP encoded, so the result starts with &
	 * whenever any list is non-empty and is meant to be appended to an existing query; an empty
	 * list adds nothing, and {"x": ["1","2"]} gives &x=1&x=2.
	 */
	static String encodeListParams(SettingActivity2 activity, HashMap params) throws UnsupportedEncodingException{
	    StringBuilder sb = new StringBuilder();
	    
	    for (Object obj : params.entrySet()) {
	
	        @SuppressWarnings("unchecked")
			Map.Entry<String, List<String>> entry = (Map.Entry<String, List<String>>) obj;
	        
	        for (int i=0; i<entry.getValue().size(); i++){
		        sb.append("&");	        

		        sb.append(URLEncoder.encode(entry.getKey(), "EUC-JP")).append("=")
		        .append(URLEncoder.encode(entry.getValue().get(i), "EUC-JP"));
	        }
	        
	    }
		
	    return sb.toString();
	    			
	}
	
}
