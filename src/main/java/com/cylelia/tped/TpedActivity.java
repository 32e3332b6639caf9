/*
 * Runs the main screen of a step counter that measures walking progress along a route split into
 * sections, taking live counts from AlarmService2's static fields whenever that service is
 * running. onCreate builds the layout in code, then layers state: settings table, PREV_RES
 * preferences, the first category row, the saved bundle and the live service counts, each
 * overriding the last. checkLevel converts steps to metres and opens InfoActivity once per newly
 * reached section, tracked per challenge number in INFO_RES. Menu items open settings dialogs,
 * export or import the database through copyDatabase, and start ticket purchases whose results
 * arrive in z.
 */
package com.cylelia.tped;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.w;
import com.android.billingclient.api.y;
import com.android.billingclient.api.z;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import app.tkd.data.CategoryTable;
import app.tkd.data.ContentOps;
import app.tkd.data.SettingTable;
import app.tkd.data.TransTable;
import app.route.RouteProgressView;
import app.ui.UiHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * The activity is its own click listener for all five buttons, and onClick tells them apart by
 * identity against the button fields; it also implements y, whose z method receives purchase
 * results.
 */
public class TpedActivity extends Activity  implements y,
        View.OnClickListener {
    /**
     * Drawn inside mapLayout over the route background; the update button invalidates it so it
     * redraws with fresh counts.
     */
    RouteProgressView mapView;
    LinearLayout mapLayout;
    LinearLayout buttonRow;
    /**
     * Registered for RECSCA_ACTION near the end of onCreate; the import path unregisters it before
     * onCreate runs again and registers a new one.
     */
    TimerReceiver scaleReceiver;
    private Button updateButton;
    private Button resetButton;

    private Button recordButton;
    private Button rankingButton;
    private Button listButton;

    private LinearLayout resetRow;
    TextView startText, stepText, timeText;
    /**
     * Receives the export and import outcome messages built in onActivityResult; created in the
     * constructor so it exists before any result arrives.
     */
    private final Handler handler;
    /**
     * True between onStart and onStop, and set again in onRestart; being static, it is shared by
     * every instance and readable without one.
     */
    public static boolean inForeground = true;

    /**
     * Built in onCreate and replaced each time onCreate runs; used by queryPurchases, z and
     * consumePurchase.
     */
    com.android.billingclient.api.e_2 billingClient;

    /**
     * Five product ids queried by queryPurchases, as many as the price choices in the ticket
     * dialog.
     */
    List skuList = Arrays.asList("pcw.prd.kifu1", "pcw.prd.kifu2",
            "pcw.prd.kifu3", "pcw.prd.kifu4", "pcw.prd.kifu5");

    /**
     * Not assigned in this class; the ticket menu opens its price dialog only once this is
     * non-null, and otherwise calls queryPurchases and asks the user to try again.
     */
    List purchaseList;

    /**
     * stepLength is in centimetres, so metres are stepLength * steps / 100; challengeNum is
     * zero-based, shown to the user plus one, and selects both the INFO_RES section entry and the
     * transaction rows summed in checkLevel.
     */
    public static int stepLength, challengeNum;  //歩幅、回数

    /**
     * Display density set in onCreate, used to turn dp margins and icon sizes into pixels and
     * passed to the ranking screen.
     */
    public static float density;
    /**
     * Used as the checked index (0 to 5) into the six auto-off choices, so the default 5 selects
     * the last entry; loadSettings turns negatives into 5.
     */
    public static int autoOffMinutes = 5;
    /**
     * The sensitivity dialog checks index sensitivity - 1, so values run 1 to 8 and the default 5
     * checks the entry marked default.
     */
    public static int sensitivity = 5;
    /**
     * Milliseconds since the epoch; endTime follows AlarmService2.lastStepTime whenever
     * syncFromService takes the service's values.
     */
    public static long startTime, endTime;
    /**
     * Loaded from preferences and the category table, then overwritten by syncFromService only
     * when the service runs with a count above zero.
     */
    public static int stepCount;
    /**
     * Total walking time in milliseconds, displayed as hours, minutes and seconds.
     */
    public static long walkTime;

    public static String lastMemo = "";
    /**
     * Restored from the saved bundle; when set, onRestart recomputes it from whether the service
     * is running and starts the service.
     */
    public static boolean sleepFlag;
    /**
     * Either 1 or 2, shown as index fastFlag - 1 in the sensor rate dialog; onCreate turns 0 into
     * 1 and loadSettings turns any value of 0 or less into 1.
     */
    public static int fastFlag;

    /**
     * Checked index of the power-saving choice; stored both in the settings table as infoflg and
     * in PREV_RES as actrecflg.
     */
    int actRecFlag = 1;

    /**
     * Appended to the step line while AlarmService2.paused is true.
     */
    String stoppedLabel = "(停止中)";
    /**
     * Held as text in yyyy/MM/dd HH:mm form; onCreate reparses it for the start label and replaces
     * it with the current time when parsing fails.
     */
    String startDate = "";
    /**
     * Reset to -1 just before the ticket price dialog opens, which starts with no item checked.
     */
    int selectedIndex;
    /**
     * Takes the static endTime when the instance is constructed and AlarmService2.lastStepTime
     * whenever reset is pressed.
     */
    long serviceTime;
    {
        serviceTime = endTime;
    }

    /**
     * Builds the ResultHandler before any lifecycle callback, so onActivityResult can always post
     * to it.
     */
    public TpedActivity() {
        handler = new ResultHandler(this);
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come first: loadSettings and the category query below both read through
        // ContentOps, which uses this resolver.
        ContentOps.setResolver(this.getContentResolver());

        // The screen is built in code: a vertical root holding the reset row, start line, step
        // row, time row, map area and bottom button row, added in that order.
        LinearLayout linearLayout = new LinearLayout(this);

        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row1 = new LinearLayout(this);
        row1.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout row2 = new LinearLayout(this);
        row2.setOrientation(LinearLayout.HORIZONTAL);
        resetRow = new LinearLayout(this);
        resetRow.setOrientation(LinearLayout.HORIZONTAL);
        resetButton = new Button(this);
        resetButton.setText("リセット");
        resetButton.setOnClickListener(this);
        LinearLayout.LayoutParams rparams1=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, unlike the bottom buttons, whose margins are scaled by
        // density.
        rparams1.setMargins(10,10,0,10);
        resetButton.setLayoutParams(rparams1);
        resetButton.setTextColor(Color.BLACK);
        resetRow.addView(resetButton);

        updateButton = new Button(this);
        updateButton.setText("情報更新");
        updateButton.setTextColor(Color.BLACK);
        updateButton.setOnClickListener(this);
        LinearLayout.LayoutParams rparams2=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rparams2.setMargins(10,10,0,10);
        updateButton.setLayoutParams(rparams2);
        resetRow.addView(updateButton);

        linearLayout.addView(resetRow);
        startText = new TextView(this);
        linearLayout.addView(startText);
        linearLayout.addView(row1);
        linearLayout.addView(row2);
        // The step and time views are created after setContentView, but row1 and row2 are already
        // in the tree, so adding them later still shows them.
        setContentView(linearLayout);

        stepText = new TextView(this);
        timeText = new TextView(this);
        stepText.setTextColor(Color.BLACK);
        timeText.setTextColor(Color.BLACK);
        startText.setTextColor(Color.BLACK);
        // Settings load first so the PREV_RES reads below can use them as defaults and override
        // them.
        loadSettings();

        row1.addView(stepText);
        row2.addView(timeText);

        // Preference values replace the settings just loaded; stepLength is not among them, so it
        // comes only from the settings table.
        SharedPreferences prefs = getSharedPreferences("PREV_RES"
                , MODE_MULTI_PROCESS);
        stepCount = prefs.getInt("pedcnt", 0);
        walkTime = prefs.getLong("wtime", 0);
        endTime = prefs.getLong("edmtime", 0);
        startDate = prefs.getString("sdate", "");
        // With no stored start time the current time is used.
        startTime = prefs.getLong("stmtime", Calendar.getInstance().getTimeInMillis());

        sensitivity = prefs.getInt("sense", sensitivity);
        autoOffMinutes = prefs.getInt("autooff", autoOffMinutes);
        challengeNum = prefs.getInt("challnum", challengeNum);
        fastFlag = prefs.getInt("fastflg", fastFlag);
        // Zero is treated as the default rate 1.
        if (fastFlag == 0) fastFlag = 1;
        actRecFlag = prefs.getInt("actrecflg", actRecFlag);
        lastMemo = prefs.getString("lastmemo", "");

        // The first category row, ordered by dorder, replaces the preference counts when its xd is
        // zero or more; a negative xd leaves them unchanged.
        Cursor cr = ContentOps.query(CategoryTable.CONTENT_URI,
                ContentOps.categoryProjection.keySet().toArray(new String[0]),
                null, "dorder");

        if (cr.getCount() > 0) {
            cr.moveToFirst();
            int vd = cr.getInt(cr.getColumnIndex("xd"));
            if (vd >= 0) {
                stepCount = vd;
                walkTime = cr.getLong(cr.getColumnIndex("yd"));
                endTime = cr.getLong(cr.getColumnIndex("xm"));
            }
        }
        cr.close();

        // After a recreation the bundle supplies start date, start time, sleep flag and memo; the
        // other values it holds are read from preferences and tables instead.
        if (savedInstanceState != null) {
            startDate = savedInstanceState.getString("sdate");
            startTime = savedInstanceState.getLong("stmtime");
            sleepFlag = savedInstanceState.getBoolean("slpflg");
            lastMemo = savedInstanceState.getString("lastmemo");
        }
        // Live service counts win over every stored value when the service is running and has
        // counted steps.
        syncFromService();

        SharedPreferences pref2 = getSharedPreferences("INFO_RES",
                MODE_PRIVATE);
        // With no section baseline stored for this challenge yet, checkLevel(true) records one
        // from the current distance.
        int kan = pref2.getInt("kanpo" + String.valueOf(challengeNum), -1);
        if (kan == -1) checkLevel(true);
        stepText.setTextSize(22);
        startText.setTextSize(22);
        timeText.setTextSize(22);
        Date st;
        // Any exception, including a null date taken from the bundle, falls back to now and
        // rewrites startDate in the stored format.
        try {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            st = sf.parse(startDate);
            SimpleDateFormat sformat = new SimpleDateFormat("yyyy/MM/dd(E) HH:mm");
            startText.setText(" 開始:" + sformat.format(st));

        } catch (Exception e) {
            st = new Date();
            SimpleDateFormat sformat = new SimpleDateFormat("yyyy/MM/dd(E) HH:mm");
            startText.setText(" 開始:" + sformat.format(st));
            SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
            startDate = sf.format(st);
        }

        // Shows the Google Play services error dialog, with request code 9000, when services are
        // unavailable and the library supplies a dialog for that status.
        int status = GooglePlayServicesUtil.
                isGooglePlayServicesAvailable(TpedActivity.this);
        if (status != ConnectionResult.SUCCESS) {
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(status,
                    TpedActivity.this, 9000);
            if (errorDialog != null) {
                errorDialog.show();
            }
        }

        com.android.billingclient.api.d_2 billingParams =
                com.android.billingclient.api.e_2.
                e(this);
        billingParams.b();
        billingParams.c(this);
        // The import path calls c() on the previous client before running onCreate again, which
        // builds this one anew.
        billingClient = billingParams.a();
        billingClient.h(new BillingListener(this));

        SharedPreferences prefs2 = getSharedPreferences("PEDREC_SAVE"
                , Context.MODE_PRIVATE);

        // Zero shows the first-run step length prompt; EditValueListener gets mode 2 here, while
        // the menu's step length item passes mode 0.
        int iniFlag = prefs2.getInt("iniflg", 0);

        if (iniFlag == 0) {

            final EditText et = new EditText(this);
            et.setWidth(20);
            et.setInputType(InputType.TYPE_CLASS_NUMBER);
            et.setBackgroundColor(Color.WHITE);
            et.setTextColor(Color.BLACK);
            et.setLines(1);
            et.setText(String.valueOf(stepLength));
            et.selectAll();
            new AlertDialog.Builder(this)
                    .setTitle("一歩距離(cm)(200cm以下)").setView(et)
                    .setPositiveButton("Ok", new EditValueListener(this, et, 2))
                    .setNegativeButton("Cancel", new SettingsClickListener(this, 18))
                    .create().show();
        }

        // Distance uses integer division: 70 cm times 1000 steps is 70000, divided by 100 gives
        // 700 m.
        stepText.setText(" 歩数:" + String.valueOf(stepCount)
                + " 距離:" + String.valueOf(stepLength * stepCount / 100) + "m"
                +(AlarmService2.paused? stoppedLabel : ""));

        // For walkTime 3,725,000 ms: hour is 1, the remainder 125,000 gives 5 seconds and
        // floor(125000 / 60000) gives 2 minutes, so the label reads 1時間2分5秒; the hour part is left
        // out when it is zero.
        long time = walkTime;
        long hour = time / 3600000;
        time = time % 3600000;
        long sec = time % 60000;
        sec = sec / 1000;
        String sf = String.valueOf(sec) + "秒";
        String htext = "";
        if (hour > 0) htext = String.valueOf(hour) + "時間";
        String mtext = htext + String.valueOf((int) Math.floor(time / 60000.0f)) + "分";

        timeText.setText(" 歩行時間:" + mtext + sf);

        density = this.getResources().getDisplayMetrics().density;

        mapLayout = new LinearLayout(this);
        mapLayout.setOrientation(LinearLayout.VERTICAL);
        // Weight 1 lets the map area take the height left between the text rows and the button
        // row, whose weight is 0.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1);
        mapLayout.setLayoutParams(lparams);

        mapView = new RouteProgressView(this,
                this.getResources().getDisplayMetrics().density);

        // Clears the will-not-draw flag so the view's onDraw is called.
        mapView.setWillNotDraw(false);
        mapLayout.addView(mapView);
        linearLayout.setBackgroundColor(Color.parseColor("#c1fca8"));
        // The route picture is the layout background; mapView draws on top of it.
        mapLayout.setBackgroundResource(R.drawable.tokaido);

        linearLayout.addView(mapLayout);
        SharedPreferences prefs3 = getSharedPreferences("MESSAGEBOX",
                MODE_PRIVATE);

        // The notice appears on every start until MESSAGEBOX holds exactly ranking2, and it can
        // only be confirmed, not cancelled.
        String mess = prefs3.getString("mess", "");
        if (mess.length() == 0 || mess.compareTo("ranking2") != 0) {

            new AlertDialog.Builder(this)
                    .setTitle("お知らせ")
                    .setMessage("全国ランキングに月間ランキング等を追加しました。どうぞご参加ください。")
                    .setPositiveButton("Ok", new SettingsClickListener(this, 19))
                    .setCancelable(false).create().show();
        }

        buttonRow = new LinearLayout(this);
        LinearLayout.LayoutParams llayout = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llayout.weight = 0;
        buttonRow.setLayoutParams(llayout);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);
        buttonRow.setBackgroundColor(Color.parseColor("#ffffcc"));

        // Icons are 24 dp square: at density 2.0 that is 48 px.
        int drawableSize = (int) (24 * density);
        recordButton = new Button(this);

        Drawable drawable = getResources().getDrawable(
                R.drawable.walkman);
        recordButton.setText("記録");
        recordButton.setTextSize(12);
        recordButton.setTextColor(Color.BLACK);
        drawable.setBounds(new Rect(0, 0, drawableSize, drawableSize));
        recordButton.setCompoundDrawables(null, drawable, null, null);
        recordButton.setOnClickListener(this);
        LinearLayout.LayoutParams rparams=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rparams.setMargins((int) (20 * density),
                (int) (5 * density),
                0,
                (int) (5 * density));
        recordButton.setLayoutParams(rparams);

        listButton = new Button(this);

        Drawable drawable2 = getResources().getDrawable(
                R.drawable.list);
        listButton.setText("集計");
        listButton.setTextSize(12);
        listButton.setTextColor(Color.BLACK);
        drawable2.setBounds(new Rect(0, 0, drawableSize, drawableSize));
        listButton.setCompoundDrawables(null, drawable2, null, null);
        listButton.setOnClickListener(this);
        LinearLayout.LayoutParams rparams3=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rparams3.setMargins((int) (10 * density),
                (int) (5 * density),
                0,
                (int) (5 * density));
        listButton.setLayoutParams(rparams3);

        rankingButton = new Button(this);

        Drawable drawable3 = getResources().getDrawable(
                R.drawable.ranking);
        rankingButton.setText("ﾗﾝｷﾝｸﾞ");
        rankingButton.setTextSize(12);
        rankingButton.setTextColor(Color.BLACK);
        drawable3.setBounds(new Rect(0, 0, drawableSize, drawableSize));
        rankingButton.setCompoundDrawables(null, drawable3, null, null);
        rankingButton.setOnClickListener(this);
        LinearLayout.LayoutParams rparams4=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rparams4.setMargins((int) (10 * density),
                (int) (5 * density),
                0,
                (int) (5 * density));
        rankingButton.setLayoutParams(rparams4);

        buttonRow.addView(recordButton);
        buttonRow.addView(listButton);
        buttonRow.addView(rankingButton);
        linearLayout.addView(buttonRow);

        // Registered after all views exist, so anything the receiver touches on this screen is
        // already built.
        scaleReceiver = new TimerReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("RECSCA_ACTION");
        registerReceiver(scaleReceiver, filter);

        // Runs after every source of state has been merged, then writes the merged counts to
        // PREV_RES and the category table.
        checkLevel(false);
        savePrefs();
        saveWalkData();

        // From Android O the service is started as a foreground service; older versions use
        // startService.
        Intent intent2 = new Intent(this, AlarmService2.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent2);
        } else {
            startService(intent2);
        }
    }

    /**
     * Follows a change of challenge number: records the section baseline for it when none is
     * stored, as onCreate does, then checks the sections and saves the prefs.
     */
    final void init() {
        SharedPreferences pref = getSharedPreferences("INFO_RES", MODE_PRIVATE);
        if (pref.getInt("kanpo" + String.valueOf(challengeNum), -1) == -1) checkLevel(true);
        checkLevel(false);
        savePrefs();
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // The exit paths unregister the receiver themselves and clear the field.
        if (scaleReceiver != null) unregisterReceiver(scaleReceiver);
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        inForeground = true;
        // When the flag is set it is recomputed from whether AlarmService2 is running, and the
        // service is started in either case.
        if (sleepFlag) {
            if (isServiceRunning(getApplicationContext()
                    , AlarmService2.class)
                    ) {
                sleepFlag = true;
            } else {
                sleepFlag = false;
            }
            Intent intent2 = new Intent(this, AlarmService2.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent2);
            } else {
                startService(intent2);
            }
        }
        // Steps may have been counted while the screen was stopped, so counts, labels and sections
        // are refreshed as in onCreate.
        syncFromService();

        stepText.setText(" 歩数:" + String.valueOf(stepCount)
                + " 距離:" + String.valueOf(stepLength * stepCount / 100) + "m"
                +(AlarmService2.paused? stoppedLabel : ""));
        long time = walkTime;
        long hour = time / 3600000;
        time = time % 3600000;
        long sec = time % 60000;
        sec = sec / 1000;
        String sf = String.valueOf(sec) + "秒";
        String htext = "";
        if (hour > 0) htext = String.valueOf(hour) + "時間";
        String mtext = htext + String.valueOf((int) Math.floor(time / 60000.0f)) + "分";

        timeText.setText(" 歩行時間:" + mtext + sf);
        checkLevel(false);
    }

    @Override
    public final void onStart() {
        super.onStart();
        inForeground = true;
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Cleared whenever the screen stops being visible.
        inForeground = false;
    }

    /**
     * Computes total metres walked in the current challenge and either stores it as the section
     * baseline when save is true or announces a newly reached section.
     */
    final void checkLevel(boolean save) {
        // Selects this challenge's transaction rows with plusd = 1; their ws step counts plus the
        // current stepCount make the total.
        StringBuffer strbuf = new StringBuffer("aid").append("=").
                append(challengeNum).append(" AND ").append("plusd").append("=1");

        Cursor cr = ContentOps.query(TransTable.CONTENT_URI,
                ContentOps.transProjection.keySet().toArray(new String[0]),
                strbuf.toString(), "adate desc,_id desc");
        int len = 0;
        while (cr.moveToNext()) {
            len += cr.getInt(cr.getColumnIndex("ws"));
        }
        cr.close();

        // Steps times centimetres per step, divided by 100, gives metres: 200,000 steps at 70 cm
        // is 140,000 m.
        len = len + stepCount;
        len = len * stepLength;
        len = len / 100;

        SharedPreferences pref = getSharedPreferences("INFO_RES",
                MODE_PRIVATE);

        int kan = pref.getInt("kanpo" + String.valueOf(challengeNum), -1);
        if (save) {
            SharedPreferences.Editor editor =
                    pref.edit();
            // Stores one metre less than the current distance, so a later check announces a
            // boundary only once the distance reaches one; for a new challenge at 0 m this stores
            // -1, so the starting section is shown once.
            editor.putInt("kanpo" + String.valueOf(challengeNum), len - 1);
            editor.commit();
            return;
        }

        //各区間の距離(m)
        int[] dsts = {0, 102200, 157800, 219300, 278800, 337100, 439100, 486800, 523400};

        // Walks down from the last boundary to the largest one not above len, stopping at j = 0
        // whose boundary is 0 m; for len 160,000 it stops at j = 2, since 157,800 ≤ 160,000 <
        // 219,300.
        int j = 8;
        int dst;
        while (true) {
            dst = dsts[j];
            if (len >= dst || j <= 0) break;
            j--;
        }

        // Only a boundary past the stored one is announced, and the stored value then becomes that
        // boundary, so each section screen opens once per challenge; with kan 102,200 and len
        // 160,000, InfoActivity opens with pred 2 and 157,800 is stored.
        if (kan < dst) {
            Intent intent = new Intent(this, InfoActivity.class);
            intent.putExtra("pred", j);

            startActivityForResult(intent, 2020);
            SharedPreferences.Editor editor =
                    pref.edit();
            editor.putInt("kanpo" + String.valueOf(challengeNum), dsts[j]);
            editor.commit();
        }
    }

    @Override
    public void onClick(View view) {
        // Pulls the latest service counts, rebuilds both labels, redraws the map and rechecks
        // sections.
        if (view == updateButton) {
            syncFromService();
            stepText.setText(" 歩数:" + String.valueOf(stepCount)
                    + " 距離:" + String.valueOf(stepLength * stepCount / 100) + "m"
                    + (AlarmService2.paused? stoppedLabel : ""));
            long time = walkTime;
            long hour = time / 3600000;
            time = time % 3600000;
            long sec = time % 60000;
            sec = sec / 1000;
            String sf = String.valueOf(sec) + "秒";
            String htext = "";
            if (hour > 0) htext = String.valueOf(hour) + "時間";
            String mtext = htext + String.valueOf((int) Math.floor(time / 60000.0f)) + "分";

            timeText.setText(" 歩行時間:" + mtext + sf);
            mapView.invalidate();
            checkLevel(false);
        } else if(view == recordButton){
            // dstmax 523400 equals the last section boundary in checkLevel.
            Intent intent = new Intent(this, TlistActivity.class);
            intent.putExtra("id", 0);
            intent.putExtra("aid", challengeNum);
            intent.putExtra("scale",0.0f);
            intent.putExtra("cnum",0);
            intent.putExtra("dstmax",523400);
            intent.putExtra("lback",0);
            intent.putExtra("tback",0);
            intent.putExtra("pred", 0);

            startActivityForResult(intent, 0);

        }
        else if(view == rankingButton){
            // The ranking screen opens only with a network connection; isNetworkAvailable shows a
            // toast otherwise.
            if(!isNetworkAvailable())return;
            Intent intent = new Intent(this, SettingActivity2.class);
            intent.putExtra("pred", 0);
            intent.putExtra("scale",density);
            intent.putExtra("scflg",1);
            intent.putExtra("cnum",1);
            intent.putExtra("dstmax",523400);

            startActivityForResult(intent, 9);
        }
        else if (view == listButton) {
            Intent intent = new Intent(this, PlistActivity.class);
            startActivityForResult(intent, 0);
        }
        else if(view == resetButton){
            // The service's count and time are captured now, so the confirmation dialog passes the
            // values as they were when reset was pressed.
            int cnt = AlarmService2.stepCount;
            long time = AlarmService2.totalTime;
            serviceTime = AlarmService2.lastStepTime;

            // With nothing counted the reset runs at once without asking: service and screen
            // counters are zeroed, the start time becomes now and the state is saved.
            if(cnt==0) {
                AlarmService2.inBurst=false;
                AlarmService2.stepCount =0;
                AlarmService2.totalTime =0;

                Date now=new Date();

                startTime = now.getTime();
                SimpleDateFormat sformat = new SimpleDateFormat("yyyy/MM/dd(E) HH:mm");
                startText.setText(" 開始:" + sformat.format(now));
                SimpleDateFormat sdateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                startDate = sdateFormat.format(now);

                stepCount = 0;
                walkTime = 0;

                // The distance part of the step line and the whole time label are dropped until
                // the next refresh.
                stepText.setText(" 歩数:" + 0 + (AlarmService2.paused ? stoppedLabel : ""));
                timeText.setText("");

                savePrefs();
                saveWalkData();
                return;
            }

            // Yes hands the captured time and count to SaveRecordClickListener; No goes to
            // SettingsClickListener mode 0.
            AlertDialog.Builder alertDialog=new AlertDialog.Builder(this);
            alertDialog.setTitle("リセット確認");
            alertDialog.setMessage("リセットします。記録しますか?");

            alertDialog.setPositiveButton( "Yes" , new SaveRecordClickListener(
                    this, time, cnt)
            );

            alertDialog.setNegativeButton("No" ,new SettingsClickListener(
                    this, 0)
            );
            alertDialog.create();
            alertDialog.show();
        }
        return;
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        Message msg;
        Bundle data1;
        String mess = "FAIL";
        switch (requestCode) {
            // Request 6 is export through copyDatabase mode 0; a cancelled picker returns without
            // a message, and a copy failure is caught silently and reported only as FAIL.
            case 6:
                if (resultCode != RESULT_OK) return;
                Uri uri = data.getData();
                int ret = 0;
                try {
                    copyDatabase(this, uri, 0);
                    ret = 1;
                } catch (Exception e) {
                }
                // The result goes to the handler as "result" = OK/FAIL for export, or IOK/IFAIL for
                // import.
                msg = new Message();
                data1 = new Bundle();
                if (ret == 1) mess = "OK";
                data1.putString("result", mess);
                msg.setData(data1);
                handler.sendMessage(msg);
                break;
            // Request 7 is import; if the copy or the rebuild throws, the exception message is
            // toasted and IFAIL is sent, since ret becomes 1 only after onCreate returns.
            case 7:
                if (resultCode != RESULT_OK) return;
                uri = data.getData();
                ret = 0;

                try {
                    copyDatabase(this, uri, 1);
                    // After an import the screen is rebuilt from the copied database by running
                    // onCreate again, which registers a receiver and opens a billing client anew.
                    unregisterReceiver(scaleReceiver);
                    billingClient.c();
                    onCreate(null);
                    ret = 1;
                } catch (Exception e) {
                    UiHelper.showToast(this, e.getMessage());
                }
                msg = new Message();
                data1 = new Bundle();
                if (ret == 1) mess = "IOK";
                else mess = "IFAIL";
                data1.putString("result", mess);
                msg.setData(data1);
                handler.sendMessage(msg);
                break;
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {

        // Both submenus use item id 4, which onMenuItemSelected has no case for, so only their
        // children act: 20004, 3, 20000, 5 and 10000 for settings, 10001 and 10002 for export and
        // import, then 20002 for help and 30000 for tickets.
        Menu lMenu = menu.addSubMenu(10, 4, Menu.NONE, "設定");
        lMenu.add(10, 20004, Menu.NONE, "歩幅設定");
        lMenu.add(10, 3, Menu.NONE, "感度設定");
        lMenu.add(10, 20000, Menu.NONE, "センサー頻度設定");
        lMenu.add(10, 5, Menu.NONE, "自動終了設定");
        lMenu.add(10, 10000, Menu.NONE, "回数設定");

        Menu lMenu2 = menu.addSubMenu(20, 4, Menu.NONE, "データ入出力");
        lMenu2.add(0, 10001, Menu.NONE, "エクスポート");
        lMenu2.add(0, 10002, Menu.NONE, "インポート");

        menu.add(0, 20002, Menu.NONE, "ヘルプ");

        menu.add(0, 30000, Menu.NONE, "チケット購入");
        return (super.onCreateOptionsMenu(menu));
    }

    @Override
    public final boolean onMenuItemSelected(int featureId, MenuItem item) {
        Intent intent;
        AlertDialog.Builder dialog;
        switch (item.getItemId()) {
            case 2:
                intent = new Intent(this, TlistActivity.class);
                intent.putExtra("id", 0);
                intent.putExtra("aid", 0);
                intent.putExtra("scale", 0.0);
                intent.putExtra("cnum", 0);
                intent.putExtra("dstmax", 523400);
                intent.putExtra("lback", 0);
                intent.putExtra("tback", 0);
                intent.putExtra("pred", 0);
                startActivityForResult(intent, 0);
                break;
            // Same prompt as the first-run dialog in onCreate, but EditValueListener receives mode
            // 0 and Cancel goes to mode 5.
            case 20004://歩幅
                final android.widget.EditText et = new android.widget.EditText(this);
                et.setWidth(20);
                et.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
                et.setBackgroundColor(Color.WHITE);
                et.setTextColor(Color.BLACK);
                et.setLines(1);
                et.setText(String.valueOf(stepLength));
                et.selectAll();
                new android.app.AlertDialog.Builder(this)
                        .setTitle("一歩距離(cm)(200cm以下)").setView(et)
                        .setPositiveButton("Ok", new EditValueListener(this, et, 0))
                        .setNegativeButton("Cancel", new SettingsClickListener(this, 5))
                        .create().show();

                break;
            case 23:
                intent = new Intent(this, SettingActivity2.class);
                intent.putExtra("pred", 0);
                intent.putExtra("scale", density);
                intent.putExtra("scflg", 1);
                intent.putExtra("cnum",1);
                intent.putExtra("dstmax",523400);

                startActivityForResult(intent, 9);

                break;
            case 40000:
                savePrefs();
                saveWalkData();

                restartService();
                break;
            case 3: //感度
                // Checked index is sensitivity - 1, so sensitivity 5 checks 5 (default); tapping
                // an item goes to mode 12 and Ok to mode 11.
                String[] items6 = {"1", "2", "3", "4",
                        "5 (default)", "6", "7", "8"};
                dialog = new AlertDialog.Builder(this)
                        .setTitle("感度設定")
                        .setSingleChoiceItems(items6, (sensitivity - 1),
                                new SettingsClickListener(this, 12)
                        )
                        .setPositiveButton("Ok",
                                new SettingsClickListener(this, 11)
                        );
                dialog.setCancelable(false);
                dialog.create().show();
                break;
            case 5://自動終了設定
                // autoOffMinutes is the checked index itself, so 0 checks 5分後 and 5 checks 常時ON.
                String[] items7 = {"5分後", "10分後", "20分後", "30分後",
                        "60分後", "常時ON"};
                dialog = new AlertDialog.Builder(this)
                        .setTitle("自動終了設定")
                        .setSingleChoiceItems(items7, autoOffMinutes,
                                new SettingsClickListener(this, 10)
                        )
                        .setPositiveButton("Ok",
                                new SettingsClickListener(this, 9)
                        );
                dialog.setCancelable(false);
                dialog.create().show();
                break;
            case 10000://回数
                final EditText et2 = new EditText(this);
                et2.setWidth(20);
                et2.setInputType(InputType.TYPE_CLASS_NUMBER);
                et2.setBackgroundColor(Color.WHITE);
                et2.setTextColor(Color.BLACK);
                et2.setLines(1);
                // Shows challengeNum + 1, so a stored 0 appears as 1, matching the one-or-more
                // title.
                et2.setText(String.valueOf(challengeNum + 1));
                et2.selectAll();
                dialog = new AlertDialog.Builder(this)
                        .setTitle("回数設定（1以上）").setView(et2)
                        .setPositiveButton("Ok",
                                new EditValueListener(this, et2, 1)
                        )
                        .setNegativeButton("Cancel",
                                new SettingsClickListener(this, 8)
                        );
                dialog.create().show();
                break;
            case 50505://省電力
                // actRecFlag is the checked index: 0 for 省電力あり and 1 for 常時ON.
                String[] items8 = {"省電力あり", "常時ON"};
                dialog = new AlertDialog.Builder(this)
                        .setTitle("加速度センサー省電力設定")
                        .setSingleChoiceItems(items8, actRecFlag,
                                new SettingsClickListener(this, 6)
                        )
                        .setPositiveButton("Ok",
                                new ChoiceListener(this, items8, 0)
                        );
                dialog.setCancelable(false);
                dialog.create().show();
                break;
            case 20000:
                // fastFlag 1 checks デフォルト and 2 checks 速い.
                final String[] items4 = {"デフォルト", "速い"};
                dialog = new AlertDialog.Builder(this)
                        .setTitle("センサー頻度設定")
                        .setSingleChoiceItems(items4, fastFlag - 1,
                                new SettingsClickListener(this, 7)
                        )
                        .setPositiveButton("Ok",
                                new ChoiceListener(this, items4, 1)
                        );
                dialog.setCancelable(false);
                dialog.create().show();
                break;
            case 10001:
                // The export confirmation appears only when the storage permission is already
                // held; otherwise checkStoragePermission shows its own dialog instead.
                if (checkStoragePermission()) {
                    dialog = new AlertDialog.Builder(this)
                            .setTitle("SDカードへコピー")
                            .setPositiveButton("Ok",
                                    new SettingsClickListener(this, 2)
                            )
                            .setNegativeButton("Cancel",
                                    new SettingsClickListener(this, 1)
                            );
                    dialog.create().show();
                }
                break;
            case 20002://ヘルプ
                intent = new Intent(this, helpActivity.class);
                startActivityForResult(intent, 0);
                break;
            case 10002:
                // Same permission gate as export, with Ok handled by mode 4 and Cancel by mode 3.
                if (checkStoragePermission()) {
                    dialog = new AlertDialog.Builder(this)
                            .setTitle("SDカードからデータ取込")
                            .setPositiveButton("Ok",
                                    new SettingsClickListener(this, 4)
                            )
                            .setNegativeButton("Cancel",
                                    new SettingsClickListener(this, 3)
                            );
                    dialog.create().show();
                }
                break;
            case 30000://チケット
                // Needs a network; without a purchase list it queries the products first and asks
                // the user to repeat the action.
                if(!isNetworkAvailable())break;
                if(purchaseList != null){
                    // Starts at -1 to match the dialog opening with no price checked.
                    selectedIndex=-1;
                    String items5[]={"200円", "400円","600円", "800円","1000円"};
                    AlertDialog.Builder adb=new AlertDialog.Builder(this).
                            setTitle("ランキングページチケット1カ月分100円です")
                            .setSingleChoiceItems(items5, -1, new SettingsClickListener(this, 17))
                            .setPositiveButton("Ok", new SettingsClickListener(this, 16))
                            .setNegativeButton("Cancel", new SettingsClickListener(this, 15));
                    adb.create().show();
                    break;
                }
                queryPurchases();
                UiHelper.showToast(this, "もう一度操作してください。");
                break;
        }
        return (super.onMenuItemSelected(featureId, item));
    }

    @Override
    public final void z(com.android.billingclient.api.n_2 result,
                        List purchases) {
        if (purchases == null) {
            return;
        }
        int responseCode = result.a();

        if (responseCode != 0) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage("チケットアイテム購入に失敗しました");
            alert.setNeutralButton("OK", null);
            alert.create().show();
            return;
        }
        for (Object o : purchases) {
            com.android.billingclient.api.w purchase = (com.android.billingclient.api.w) o;
            if (purchase.c() != 1) continue;

            // When e() is false the a_2 builder is filled through e and built with b, then passed
            // to billingClient.a with a PurchaseCallback; otherwise it is filled through f and
            // built with c for billingClient.b, the same call consumePurchase makes.
            if (!purchase.e()) {
                com.android.billingclient.api.a_2
                        acknowledgePurchaseParamsBuilder =
                        new com.android.billingclient.api.a_2();
                acknowledgePurchaseParamsBuilder.e(
                        purchase.d());
                com.android.billingclient.api.b_2 params =
                        acknowledgePurchaseParamsBuilder.b();

                PurchaseCallback listener =
                        new PurchaseCallback(this,
                                purchases, purchase, 1);
                billingClient.a(params, listener);
            } else {
                com.android.billingclient.api.a_2 consumeParams =
                        new com.android.billingclient.api.a_2();
                consumeParams.f(
                        purchase.d());

                com.android.billingclient.api.o_2 params =
                        consumeParams.c();
                billingClient.b(params,
                        new PurchaseListener(this, purchases));
            }
        }
    }
    /**
     * Builds one i_2 entry per product id in skuList and passes them, wrapped in z, to
     * billingClient.f with a BillingListener for the reply.
     */
    final void queryPurchases() {
        List skuList13 = skuList;
        ArrayList list = new ArrayList<>();
        for (Object o : skuList13) {
            String sku = (String) o;
            com.android.billingclient.api.i_2 productBuilder =
                    new com.android.billingclient.api.i_2();
            productBuilder.d(sku);
            productBuilder.e();
            list.add(productBuilder.b());
        }
        z paramsBuilder = new z();
        paramsBuilder.a(list);
        new z(paramsBuilder);
        billingClient.f(new z(paramsBuilder), new BillingListener(this));
    }
    /**
     * Repeats the second branch of z for one given purchase, through the activity's billing
     * client.
     */
    static void consumePurchase(TpedActivity activity,
                                List purchases, final com.android.billingclient.api.w cp) {
        com.android.billingclient.api.a_2 consumeParams = new com.android.billingclient.api.a_2();
        consumeParams.f(cp.d());
        com.android.billingclient.api.o_2 bb =
                consumeParams.c();
        activity.billingClient.b(bb, new PurchaseListener(activity, purchases));
    }
    /**
     * The first update leaves out fastflg; the second repeats all four columns plus fastflg and
     * any exception from it is ignored, so the first four stay written even if fastflg cannot be.
     */
    static void saveConfig(TpedActivity activity) {
        ContentValues contentValues= new ContentValues();
        contentValues.put("dorder", challengeNum);
        contentValues.put("busflg", sensitivity);
        contentValues.put("clkflg", autoOffMinutes);
        contentValues.put("infoflg", activity.actRecFlag);
        ContentOps.update(SettingTable.CONTENT_URI, contentValues);
        try {
            contentValues.put("fastflg", fastFlag);
            ContentOps.update(SettingTable.CONTENT_URI, contentValues);
        } catch (Exception e) {
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back opens a confirmation handled by mode 20 for OK and mode 21 for Cancel; the method
        // returns false for every key, back included.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("終了確認");
            alertDialog.setMessage("終了します。よろしいですか?");
            alertDialog.setPositiveButton("OK", new SettingsClickListener(this, 20));
            alertDialog.setNegativeButton("Cancel", new SettingsClickListener(this, 21));
            alertDialog.create();
            alertDialog.show();
        }
        return false;
    }

    /**
     * Matches by fully qualified class name against the running services list, asking for as many
     * entries as the system will return.
     */
    public static boolean isServiceRunning(Context ctx, Class cls) {
        ActivityManager manager = (ActivityManager) ctx.getSystemService(ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (cls.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns whether an active network is connected and shows a long toast when it is not, so
     * callers can simply return on false.
     */
    final boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();

        boolean isConnected = activeNetwork != null
                && activeNetwork.isConnected();
        if (!isConnected) {
            Toast.makeText(this, "ネットワークに接続してください", Toast.LENGTH_LONG).show();
        }
        return (isConnected);
    }

    /**
     * Reads the first settings row ordered by _id; with no rows every field keeps its current
     * value.
     */
    final void loadSettings() {
        Cursor cr = ContentOps.query(SettingTable.CONTENT_URI,
                ContentOps.settingProjection.keySet().toArray(new String[0]),
                null, "_id");

        if (cr.getCount() > 0) {
            cr.moveToFirst();

            stepLength = cr.getInt(cr.getColumnIndex("wk1"));
            challengeNum = cr.getInt(cr.getColumnIndex("dorder"));

            // Negative challenge numbers become 0, and below negative sensitivity and auto-off
            // become 5, while a sensor rate of 0 or less becomes 1.
            if (challengeNum < 0) challengeNum = 0;

            fastFlag = cr.getInt(cr.getColumnIndex("fastflg"));
            if (fastFlag <= 0) fastFlag = 1;
            sensitivity = cr.getInt(cr.getColumnIndex("busflg"));
            if (sensitivity < 0) sensitivity = 5;
            autoOffMinutes = cr.getInt(cr.getColumnIndex("clkflg"));
            if (autoOffMinutes < 0) autoOffMinutes = 5;

            // A null infoflg column falls back to 1.
            int im = cr.getColumnIndex("infoflg");
            if (!cr.isNull(im))
                actRecFlag = cr.getInt(im);
            else
                actRecFlag = 1;
            if (actRecFlag >= 0) actRecFlag = 1;
        }
        cr.close();
    }
    /**
     * Writes the screen state under the same keys PREV_RES uses; onCreate reads back only sdate,
     * stmtime, slpflg and lastmemo from the bundle.
     */
    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pedcnt", stepCount);
        outState.putString("sdate", startDate);
        outState.putLong("wtime", walkTime);
        outState.putLong("stmtime", startTime);

        outState.putInt("stepd", stepLength);

        outState.putInt("sense", sensitivity);
        outState.putInt("autooff", autoOffMinutes);
        outState.putLong("edmtime", endTime);

        outState.putInt("challnum", challengeNum);
        outState.putInt("fastflg", fastFlag);
        outState.putBoolean("slpflg", sleepFlag);
        outState.putString("lastmemo", lastMemo);
        outState.putInt("actrecflg", actRecFlag);
    }

    /**
     * Pulls live service counts first so the saved count, time and end time are current, then
     * commits synchronously to PREV_RES, the file onCreate reads.
     */
    final void savePrefs() {
        syncFromService();
        SharedPreferences prefs = getSharedPreferences("PREV_RES",
                MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor =
                prefs.edit();
        if (actRecFlag >= 0) actRecFlag = 1;
        editor.putInt("actrecflg", actRecFlag);
        editor.putInt("pedcnt", stepCount);
        editor.putString("sdate", startDate);
        editor.putLong("wtime", walkTime);
        editor.putLong("stmtime", startTime);

        editor.putInt("sense", sensitivity);
        editor.putInt("autooff", autoOffMinutes);
        editor.putLong("edmtime", endTime);

        editor.putInt("challnum", challengeNum);
        editor.putInt("fastflg", fastFlag);
        editor.putString("lastmemo", lastMemo);
        editor.commit();
    }
    /**
     * Stores count, time and end time in the xd, yd and xm category columns, which onCreate reads
     * back from the first category row.
     */
    static void saveWalkData() {
        ContentValues contentValues= new ContentValues();
        contentValues.put("xd", stepCount);
        contentValues.put("yd", walkTime);
        contentValues.put("xm", endTime);
        ContentOps.update(CategoryTable.CONTENT_URI, contentValues);
    }
    public final void copyDatabase(Context context, Uri src, int mode) throws IOException {
        // The database file's own path is wrapped as a file Uri so both directions go through the
        // content resolver's streams.
        String dbPath = context.getDatabasePath("tkd.db").getPath();
        Uri dest = Uri.fromFile(new File(dbPath));
        Uri ddest = src;
        Uri ssrc = dest;

        if (mode == 1) {//インポート
            ddest = dest;
            ssrc = src;
        }

        // Mode 0 exports (database to src), and mode 1 imports (src to database). The copy stops
        // when read returns 0 or less; a failure goes to the caller, which reports it.
        InputStream in = context.getContentResolver().openInputStream(ssrc);
        Objects.requireNonNull(in);
        // try-with-resources closes both streams; when no output stream opens, nothing is copied
        // and no error is raised.
        try (in; OutputStream out = getContentResolver().openOutputStream(ddest)) {
            if (out != null) {
                byte[] buffer = new byte[1024];
                for (int length; (length = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, length);
                }
            }
        } catch (Exception e) {
            // The trace is printed and the exception rethrown so onActivityResult can report the
            // failure.
            e.printStackTrace();
            throw e;
        }
    }
    public final boolean checkStoragePermission() {
        int hasWriteExternalStoragePermission;
        boolean ret = false;

        // Below Android M storage permission is granted at install, so true is returned; from M on
        // true comes only with write storage granted, otherwise a prompt handled by modes 14 and
        // 13 is shown and false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasWriteExternalStoragePermission =
                    this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                new android.app.AlertDialog.Builder(this)
                        .setTitle("権限(ファイルアクセス)を許可してください")
                        .setPositiveButton("Ok",
                                new SettingsClickListener(this, 14)
                        )
                        .setNegativeButton("Cancel",
                                new SettingsClickListener(this, 13)
                        )
                        .create().show();
            } else {
                ret = true;
            }
        } else ret = true;
        return (ret);
    }


    private void syncFromService() {
        // Copies count, time and end time from AlarmService2 only when it is running and has
        // counted at least one step; otherwise the activity keeps its loaded values.
        if (isServiceRunning(this, AlarmService2.class)) {

            int cnt = AlarmService2.stepCount;
            if (cnt > 0) {
                stepCount = cnt;
                walkTime = AlarmService2.totalTime;
                endTime = AlarmService2.lastStepTime;
            }
        }
    }
    final void restartService(){
            // Stops AlarmService2 and starts it again, as a foreground service from Android O on.
            stopService(new Intent(this, AlarmService2.class));
            Intent intent2 = new Intent(this, AlarmService2.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent2);
            } else {
                startService(intent2);
            }
    }
}
