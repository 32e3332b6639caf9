/*
 * Edits one distance record: a date, a distance in meters, a step length in centimeters times a
 * step count, the plusd check box and a memo. onCreate builds the form in code and loads step
 * lengths from the settings table. It then fills the fields from the record whose id came in the
 * extras, from today's date for a new record, or from saved state. The register button checks the
 * fields, writes the record to TransTable and the step length to settings, and stores an "update"
 * command before finishing. Back and the menu exits store "otherwise", while delete and load
 * failures go through ConfirmDialogListener dialogs.
 */
package com.cylelia.tped;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.tkd.data.ContentOps;
import app.tkd.data.SettingTable;
import app.tkd.data.TransTable;
import app.ui.UiHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TransActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener, View.OnFocusChangeListener {

	/**
	 * Holds text in the yyyy/MM/dd pattern, usually followed by a weekday suffix in parentheses
	 * that every parse strips first.
	 */
	EditText dateEdit;
	private EditText distanceEdit;
	private EditText memoEdit;
	private CheckBox plusCheckBox;
	private Button registerButton;
	private Button deleteButton;
	private EditText stepLengthEdit;
	private EditText stepCountEdit;
	/**
	 * Row id taken from the extra "id". A value above 0 edits that record, and 0 or less creates a
	 * new one.
	 */
	int recordId;
	private Button calcButton;
	private Button dateButton;

	TextView titleView;
	LinearLayout rootLayout;
	/**
	 * Column values for the record being saved, rebuilt on each register click.
	 */
	ContentValues recordValues;

	/**
	 * Size factor from the extra "scale". Each margin, padding and width is a base value times
	 * this factor, so 90 × 2.0 gives 180 pixels. Without extras it stays 0, and all those sizes
	 * collapse to 0.
	 */
	float scale = 0;
	/**
	 * Weekday abbreviations in Calendar order, Sunday first, used for the date field suffix.
	 */
	private String[] weekDay = { "日", "月", "火", "水", "木", "金", "土" };
	/**
	 * Step lengths (cm) from settings columns wk1, wk2 and wk3. The defaults of 100 remain when the
	 * settings table has no rows.
	 */
	private int[] stepLengths = { 100, 100, 100 };
	
	/**
	 * Taken from the extra "tback". A value of 1 gives the title, labels and check box a black
	 * background, and any other value gives them cream.
	 */
	private int backStyle=0;

	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * An exception escaping a branch ends up in the outer catch and is only printed, so the click
	 * has no visible effect. One example is a NumberFormatException from a non-numeric distance or
	 * step length.
	 */
	public void onClick(View view) {
		try {
			String dateStr = "";
			int dst = 0;
			int stride = 0;
			int w=0;

			if (view == registerButton) {

				// Text from the first "(" onward is cut off. A strict parse then rejects
				// impossible fields such as month 13, and reformatting stores the date in the
				// yyyy/MM/dd pattern.
				dateStr = dateEdit.getText().toString();
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
					sdf.setLenient(false);
					int idx = dateStr.indexOf("(");
					if (idx >= 0) {
						dateStr = dateStr.substring(0, idx);
					}
					Date date = sdf.parse(dateStr);
					dateStr = sdf.format(date);
				} catch (Exception e) {
					// Any parse failure, including an empty field, leaves dateStr empty, and the
					// check below then stops the save with a toast.
					dateStr = "";
				}
				if (dateStr.compareTo("") == 0) {
					UiHelper.showToast(this, "日付が正しくありません");
					return;
				}

				String memoStr = memoEdit.getText().toString();
				String distanceStr = distanceEdit.getText().toString();
				if (distanceStr.length() == 0) {
					UiHelper.showToast(this, "距離欄が空白です");
					return;
				}
				dst = Integer.parseInt(distanceStr);
				String stepLengthStr = stepLengthEdit.getText().toString();
				// A step length above 200 stops the save. This also bounds stepLength below, since
				// stepLength is parsed from the same field.
				stride = Integer.parseInt(stepLengthStr);
				if (stride > 200) {
					UiHelper.showToast(this, "歩幅が大きすぎます");
					return;
				}

				recordValues = new ContentValues();
				recordValues.put("adate", dateStr);
				recordValues.put("amemo", memoStr);
				int flg = 0;
				if (plusCheckBox.isChecked() == true) {
					flg = 1;
				}
				// plusd is stored as 1 when the check box is ticked and 0 otherwise.
				recordValues.put("plusd", flg);

				int stepLength = -10;
				try {
					stepLength = Integer.parseInt(stepLengthEdit.getText().toString());
					try {
						// wk stores an index into stepLengths, not a length. Index 0 points at
						// wk1, which this same save overwrites with the entered length, so
						// reopening any record shows wk1 as it is at that time.
						recordValues.put("wk", 0);
					} catch (Exception ex) {
					}
				} catch (Exception e) {
				}

				int stepCount = -10;
				// An empty or unparsable step count keeps -10. That value is stored, and the
				// loader later leaves the count field empty for it.
				try {
					stepCount = Integer.parseInt(stepCountEdit.getText().toString());
				} catch (Exception e) {
				}
				recordValues.put("ws", stepCount);

				ContentValues values = new ContentValues();
				// Reaching this point means the step length already parsed, so this branch always
				// runs. The distance stored is the one in the distance field, which 計算 fills
				// from the step length and step count.
				if (stepLength >= 0) {
					values.put("wk1", stepLength);
					// w takes stepLength only up to 200 and otherwise stays 0. The static
					// TpedActivity.stepLength receives w in addition to the settings write.
					if(stepLength<=200)w=stepLength;
					TpedActivity.stepLength=w;
					// The distance is put only inside this branch, so it is saved together with
					// the step length.
					recordValues.put("distance", dst);
					ContentOps.update(SettingTable.CONTENT_URI, values);
				}

				// A new record (id 0 or less) is inserted under the current challenge number.
				if (recordId <= 0) {
					recordValues.put("aid", TpedActivity.challengeNum);
					ContentOps.insert(TransTable.CONTENT_URI, recordValues);
				} else {
					Uri uri = ContentUris.withAppendedId(TransTable.CONTENT_URI,
							recordId);
					ContentOps.update(uri, recordValues);
				}
				// For a new record this stores the incoming id (0 or less), not the id of the
				// inserted row.
				saveCommand(recordId, "update");
				UiHelper.showToast(this, "更新しました");
				setResult(RESULT_OK);
				finish();

			} else if (view == deleteButton) {

				// A negative id has no row to delete. For a new record with id 0 the button is
				// already disabled in onCreate.
				if (recordId < 0)
					return;
				AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				alertDialog.setTitle("削除確認");
				alertDialog.setMessage("削除します。よろしいですか?");
				// ConfirmDialogListener mode 1 is bound to OK and mode 0 to Cancel.
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
						new ConfirmDialogListener(this, 1));
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
						new ConfirmDialogListener(this, 0));
				alertDialog.show();

			} else if (view == dateButton) {
				DatePickerDialog datePicker = createDatePicker();
				datePicker.show();
			} else if (view == calcButton) {
				// Unparsable fields count as 0 here instead of failing, so an empty step count
				// gives a distance of 0.
				int stepLength = 0;
				try {
					stepLength = Integer.parseInt(stepLengthEdit.getText().toString());
				} catch (Exception e) {
				}
				int stepCount=0;
				try {
					stepCount = Integer.parseInt(stepCountEdit.getText().toString());
				} catch (Exception e) {
				}
				
				// Centimeters times steps divided by 100 gives whole meters, truncated. For
				// example, 75 cm × 333 steps = 24975, and 24975 / 100 = 249 m.
				dst=stepLength*stepCount/100;
				distanceEdit.setText(String.valueOf(dst));

			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ContentOps needs the resolver before the settings and record queries below.
		ContentOps.setResolver(this.getContentResolver());
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		Intent startIntent = getIntent();
		Bundle bundle = startIntent.getExtras();
		// Without extras, recordId stays 0 (a new record), scale stays 0 and backStyle stays 0.
		if (bundle != null) {
			recordId = bundle.getInt("id");
			scale = bundle.getFloat("scale");
			backStyle=bundle.getInt("tback");
		}

		rootLayout = new LinearLayout(this);
		setContentView(rootLayout);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.LEFT);

		// The scroll view takes the spare height through weight 1, which keeps the button bar
		// added last at the bottom.
		ScrollView sv = new ScrollView(this);
		sv.setFillViewport(true);
		LinearLayout.LayoutParams scrollparam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		LinearLayout iv = new LinearLayout(this);
		iv.setOrientation(LinearLayout.VERTICAL);
		sv.addView(iv);
		sv.setLayoutParams(scrollparam);

		rootLayout.addView(sv);

		titleView = new TextView(this);

		// The title is one-based, so challengeNum 0 is shown as round 1. Loading an existing
		// record replaces it with that record's aid + 1.
		String idStr = String.valueOf(TpedActivity.challengeNum + 1);
		titleView.setText("東海道の旅　第" + idStr + "回目");
		if(backStyle==1){
		titleView.setTextColor(Color.parseColor("#6090EF"));
		titleView.setBackgroundColor(Color.parseColor("#000000"));
		}
		else{
			titleView.setTextColor(Color.BLUE);
			titleView.setBackgroundColor(Color.parseColor("#fff8dc"));
		}
		
		titleView.setTextSize(22);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(0, 0, 0, (int) (10 * scale));
		titleView.setLayoutParams(lp);
		iv.addView(titleView);

		TextView textView = makeLabel("日付");
		iv.addView(textView);

		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		iv.addView(ll);

		View editview;
		{
			LayoutInflater inflater = getLayoutInflater();
			// Each field comes from inflating myedittext. The inflated view is added to the
			// hierarchy before the lookup so that findViewById on the activity can reach it.
			editview = inflater.inflate(R.layout.myedittext, null);
		}
		ll.addView(editview);

		{
			// findViewById returns the first view with id myedt, so each field found is given its
			// own id at once. Without that, later lookups would return this date field again.
			dateEdit = (EditText) findViewById(R.id.myedt);
			dateEdit.setId(1000);
			styleField(dateEdit, LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			dateEdit.setLines(1);
			dateEdit.setOnFocusChangeListener(this);
			// The long-press menu for this field is built in onCreateContextMenu.
			registerForContextMenu(dateEdit);

			dateButton = new Button(this);
			dateButton.setText("日付");
			dateButton.setOnClickListener(this);
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp1.setMargins((int) (10 * scale), 0, 0, 0);
			dateButton.setLayoutParams(lp1);
			dateButton.setTextColor(Color.BLACK);
			ll.addView(dateButton);
		}

		LinearLayout lg = new LinearLayout(this);
		lg.setOrientation(LinearLayout.VERTICAL);
		iv.addView(lg);

		textView = makeLabel("走行距離(m)");
		lg.addView(textView);

		LinearLayout disView = new LinearLayout(this);
		disView.setOrientation(LinearLayout.HORIZONTAL);
		lg.addView(disView);

        // Widths follow scale: the distance and step count fields get 90 units and the step length
        // field gets 60.
        int w0=(int) (90 * scale);
		{
			LayoutInflater inflater = getLayoutInflater();
			editview = inflater.inflate(R.layout.myedittext, null);
		}
		disView.addView(editview);

		{
			distanceEdit = (EditText) findViewById(R.id.myedt);
			distanceEdit.setId(1001);
			// Distance accepts at most 6 digits.
			styleNumberField(distanceEdit, w0, 6);
		}
		
		LinearLayout lh = new LinearLayout(this);
		lh.setOrientation(LinearLayout.VERTICAL);
		iv.addView(lh);

		textView = makeLabel("1歩の距離(cm)×歩数");
		lh.addView(textView);

		LinearLayout wsView = new LinearLayout(this);
		wsView.setOrientation(LinearLayout.HORIZONTAL);
		lh.addView(wsView);

		int w1=(int) (60 * scale);
		{
			LayoutInflater inflater = getLayoutInflater();
			editview = inflater.inflate(R.layout.myedittext, null);
		}
		wsView.addView(editview);

		{
			stepLengthEdit = (EditText) findViewById(R.id.myedt);
			stepLengthEdit.setId(1002);
			// Step length accepts at most 4 digits.
			styleNumberField(stepLengthEdit, w1, 4);
		}
		textView=makeLabel("×");
		wsView.addView(textView);

		int w2=(int) (90 * scale);
		{
			LayoutInflater inflater = getLayoutInflater();
			editview = inflater.inflate(R.layout.myedittext, null);
		}
		wsView.addView(editview);

		{
			stepCountEdit = (EditText) findViewById(R.id.myedt);
			stepCountEdit.setId(1003);
			styleNumberField(stepCountEdit, w2, 6);
		}

		{
			calcButton = new Button(this);
			calcButton.setText("計算");
			calcButton.setTextColor(Color.BLACK);
			calcButton.setOnClickListener(this);
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp1.setMargins((int) (10 * scale), 0, 0, 0);

			calcButton.setLayoutParams(lp1);
			wsView.addView(calcButton);
		}

		plusCheckBox = new CheckBox(this);
		plusCheckBox.setText("東海道距離への算入");
		plusCheckBox.setTextSize(17);
		if(backStyle==1){
		plusCheckBox.setTextColor(Color.GREEN);
		plusCheckBox.setBackgroundColor(Color.parseColor("#000000"));
		}
		else{
		   plusCheckBox.setTextColor(Color.parseColor("#006600"));
		   plusCheckBox.setBackgroundColor(Color.parseColor("#fff8dc"));
		}
		lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		plusCheckBox.setLayoutParams(lp);
		iv.addView(plusCheckBox);

		textView = makeLabel("メモ");
		iv.addView(textView);

		{
			LayoutInflater inflater = getLayoutInflater();
			editview = inflater.inflate(R.layout.myedittext, null);
		}
		iv.addView(editview);

		{
			memoEdit = (EditText) findViewById(R.id.myedt);
			memoEdit.setId(1004);
			styleField(memoEdit, LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			// Memo text wraps instead of scrolling sideways, unlike the fields styled before it.
			memoEdit.setHorizontallyScrolling(false);
		}

		LinearLayout xl = new LinearLayout(this);
		xl.setOrientation(LinearLayout.HORIZONTAL);
		lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		xl.setLayoutParams(lp);
		xl.setBackgroundColor(Color.BLACK);

		registerButton = new Button(this);
		registerButton.setText("登録確定");
		registerButton.setTextColor(Color.WHITE);
		registerButton.setOnClickListener(this);
		LinearLayout.LayoutParams gh = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		gh.setMargins((int) (10 * scale), (int) (10 * scale), 0,
				(int) (20 * scale));
		registerButton.setLayoutParams(gh);
		xl.addView(registerButton);

		deleteButton = new Button(this);
		deleteButton.setText("削除");
		deleteButton.setTextColor(Color.WHITE);
		deleteButton.setOnClickListener(this);
		LinearLayout.LayoutParams tg = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tg.setMargins((int) (10 * scale), (int) (10 * scale), 10,
				(int) (20 * scale));
		deleteButton.setLayoutParams(tg);
		xl.addView(deleteButton);

		rootLayout.addView(xl);

		// Reads the first settings row ordered by _id. Its wk1 to wk3 columns replace the defaults
		// in stepLengths.
		Cursor cur = ContentOps.query(SettingTable.CONTENT_URI,
				ContentOps.settingProjection.keySet().toArray(new String[0]),
				null, "_id");

		if (cur.getCount() > 0) {
			cur.moveToFirst();
			int c = cur.getColumnIndex("wk1");
			stepLengths[0] = cur.getInt(c);
			c = cur.getColumnIndex("wk2");
			stepLengths[1] = cur.getInt(c);
			c = cur.getColumnIndex("wk3");
			stepLengths[2] = cur.getInt(c);
		}
		cur.close();
		// This is the default for the step length field; a loaded record or saved state may
		// replace it below.
		stepLengthEdit.setText(String.valueOf(stepLengths[0]));

		// Saved state means the activity is being re-created, for example after rotation, so the
		// typed text is restored instead of reloading the record.
		if (savedInstanceState == null) {
			if (recordId > 0) {

				try {
					String selection;
					StringBuffer sbuf = new StringBuffer();
					// Selects the single row whose _id equals recordId.
					sbuf.append("_id").append("=")
							.append(String.valueOf(recordId));
					selection = new String(sbuf);
					String sortOrder = "adate desc,_id desc";
					Cursor cursor = ContentOps.query(TransTable.CONTENT_URI,
							ContentOps.transProjection.keySet().toArray(
									new String[0]), selection, sortOrder);

					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						String dateStr, memoStr;
						int flg = 0;

						int c = cursor.getColumnIndex("adate");
						dateStr = cursor.getString(c);
						c = cursor.getColumnIndex("amemo");
						memoStr = cursor.getString(c);
						c = cursor
								.getColumnIndex("distance");
						int distance = cursor.getInt(c);
						
						c=cursor.getColumnIndex("aid");
						// aid is stored from challengeNum, which is zero-based, so 1 is added for
						// the title.
						int aid=cursor.getInt(c)+1;
						titleView.setText("東海道の旅　第" + String.valueOf(aid)
						+ "回目");
						
						c = cursor.getColumnIndex("plusd");
						flg = cursor.getInt(c);
						if (flg == 1) {
							plusCheckBox.setChecked(true);
						} else {
							plusCheckBox.setChecked(false);
						}
						// -10 marks a missing or unreadable value, and the field it belongs to is
						// then left as it is.
						int strideIndex = -10;
						c = cursor.getColumnIndex("wk");
						try {
							strideIndex = cursor.getInt(c);
						} catch (Exception e) {
						}
						
						int steps=-10;
						c = cursor.getColumnIndex("ws");
						try {
							steps = cursor.getInt(c);
						} catch (Exception e) {
						}
						
						// Adds the weekday through (E) in the default locale. If the stored text
						// does not parse, it is shown unchanged.
						try {
							SimpleDateFormat old = new SimpleDateFormat(
									"yyyy/MM/dd");
							Date date = old.parse(dateStr);
							String css = "yyyy/MM/dd(E)";
							SimpleDateFormat sdf = new SimpleDateFormat(css);
							dateEdit.setText(sdf.format(date));
						} catch (Exception e) {
							dateEdit.setText(dateStr);
						}
						memoEdit.setText(memoStr);

						distanceEdit.setText(String.valueOf(distance));

						// strideIndex must be 0 to 2 to index stepLengths. A larger value throws and
						// leads to the load-failure dialog.
						if (strideIndex >= 0) {
							stepLengthEdit.setText(String.valueOf(stepLengths[strideIndex]));
						}
						
						if (steps >= 0) {
							stepCountEdit.setText(String.valueOf(steps));
						}
					}
					cursor.close();
				} catch (Exception e) {
					AlertDialog alertDialog = new AlertDialog.Builder(this)
							.create();
					alertDialog.setTitle("");
					alertDialog.setMessage("データの読み込みに失敗しました。");
					alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
							new ConfirmDialogListener(this, 2));
					alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
							new ConfirmDialogListener(this, 3));
					alertDialog.show();
				}

			} else {
				// A new record starts with today's date, a ticked check box and a disabled delete
				// button.
				Date date = new Date();
				String css = "yyyy/MM/dd(E)";
				SimpleDateFormat sdf = new SimpleDateFormat(css);
				String dateStr = sdf.format(date);
				dateEdit.setText(dateStr);
				deleteButton.setEnabled(false);
				deleteButton.setTextColor(Color.GRAY);
				plusCheckBox.setChecked(true);
			}
		} else {
			// These keys match the ones written in onSaveInstanceState.
			String s;
			s = savedInstanceState.getString("date");
			dateEdit.setText(s);
			s = savedInstanceState.getString("dst");
			distanceEdit.setText(s);
			s = savedInstanceState.getString("wk");
			stepLengthEdit.setText(s);
			s = savedInstanceState.getString("ws");
			stepCountEdit.setText(s);
			
			s = savedInstanceState.getString("memo");
			memoEdit.setText(s);
			boolean b = savedInstanceState.getBoolean("plusd");
			plusCheckBox.setChecked(b);
			// recordId was read again from the extras above, so a new record keeps its delete
			// button disabled after re-creation.
			if (recordId <= 0) {
				deleteButton.setEnabled(false);
				deleteButton.setTextColor(Color.GRAY);
			}
		}

	}

	private DatePickerDialog createDatePicker() {
		// Strips the weekday suffix the same way a save does.
		String dateStr = dateEdit.getText().toString();
		int idx = dateStr.indexOf("(");
		if (idx >= 0) {
			dateStr = dateStr.substring(0, idx);
		}

		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		// A parse failure leaves the calendar at the current date, so the picker then opens on
		// today.
		try {
			Date date = sdf.parse(dateStr);
			calendar.setTime(date);
		} catch (Exception e) {
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar months are zero-based, which is the form DatePickerDialog takes.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		return new DatePickerDialog(this, new DatePickerListener(this), year,
				month, day);
	}

	// numeric input with fixed width and limited length
	private void styleNumberField(EditText editText, int width, int maxLength) {
		// Clears any text the inflated layout carried; callers set values afterwards.
		editText.setText("");
		editText.setGravity(Gravity.LEFT | Gravity.TOP);
		editText.setHorizontallyScrolling(true);
		editText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		editText.setWidth(width);
		// The length filter caps the number of characters, so a limit of 4 allows up to 9999.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		// The number input type asks for a numeric keyboard.
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		int pad = (int) (7 * scale);
		editText.setPadding(pad, pad, pad, pad);
	}

	private void styleField(EditText editText, int w, int h) {
		editText.setText("");
		editText.setGravity(Gravity.LEFT | Gravity.TOP);
		editText.setHorizontallyScrolling(true);
		// w and h are LinearLayout size values such as WRAP_CONTENT or MATCH_PARENT.
		editText.setLayoutParams(new LinearLayout.LayoutParams(w, h));
		int pad = (int) (7 * scale);
		editText.setPadding(pad, pad, pad, pad);
	}

	private TextView makeLabel(String str) {
		TextView textView = new TextView(this);
		textView.setText(str);
		textView.setTextSize(17);
		// Uses the same two color schemes as the title and the check box.
		if(backStyle==1){
			textView.setTextColor(Color.GREEN);
			textView.setBackgroundColor(Color.parseColor("#000000"));
			}
			else{
		        textView.setTextColor(Color.parseColor("#006600"));
			    textView.setBackgroundColor(Color.parseColor("#fff8dc"));
			}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(lp);
		return textView;
	}

	public final void onItemSelected(AdapterView adaView, View view,
			int position, long id) {
	}

	public final void onNothingSelected(AdapterView parent) {
	}

	/**
	 * Stores the last command and record id in the private preferences file PREV_RES, replacing
	 * earlier values. commit writes them synchronously before the activity finishes.
	 */
	final void saveCommand(int id, String command) {
		SharedPreferences pref = getSharedPreferences("PREV_RES",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("command", command);
		editor.putInt("ID", id);
		editor.commit();
	}

	@Override
	public final boolean onContextItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		// Ids 2 and 3 are the items added for dateEdit in onCreateContextMenu. Item 2 opens the
		// date picker, and item 3 closes this screen without storing a command.
		if (itemId == 2) {
			DatePickerDialog datePicker = createDatePicker();
			datePicker.show();
			return true;
		} else if (itemId == 3) {
			setResult(RESULT_OK);
			finish();
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public final void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		if (view.equals(dateEdit)) {
			menu.add(0, 2, 0, "日付選択");
			menu.add(0, 3, 0, "アプリ終了");
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	public final void onFocusChange(View view, boolean hasFocus) {
		if (view == dateEdit) {
			// When the date field loses focus, the weekday suffix is rebuilt from the date part,
			// so a bare typed date gains one and an edited date gets a new one.
			if (hasFocus == false) {
				String text = dateEdit.getText().toString();
				String dateStr = text;
				int idx = dateStr.indexOf("(");
				if (idx >= 0) {
					dateStr = dateStr.substring(0, idx);
				}

				try {
					SimpleDateFormat old = new SimpleDateFormat("yyyy/MM/dd");
					Date date = old.parse(dateStr);
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date);
					int wd = calendar.get(Calendar.DAY_OF_WEEK);
					// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), giving indexes 0 to 6 into
					// weekDay.
					String wdStr = weekDay[wd - 1];

					dateEdit.setText(dateStr + "(" + wdStr + ")");
				} catch (Exception e) {
					// Text that does not parse is left as the user typed it.
					dateEdit.setText(text);
				}
			}
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back stores "otherwise" with the record id and finishes; other keys do nothing here.
		case KeyEvent.KEYCODE_BACK:
			saveCommand(recordId, "otherwise");
			setResult(RESULT_OK);
			finish();
		}
		return false;
	}

	@Override
	public final boolean onMenuItemSelected(int featureId, MenuItem item) {
		AlertDialog alertDialog;

		switch (item.getItemId()) {
		// Items 3 and 4 both store "otherwise" and finish.
		case 3:
			saveCommand(recordId, "otherwise");
			setResult(RESULT_OK);
			finish();
			break;

		case 4:
			saveCommand(recordId, "otherwise");
			setResult(RESULT_OK);
			finish();
			break;

		case 6:
			// Item 6 asks for confirmation, with ConfirmDialogListener mode 5 on OK and mode 4 on
			// Cancel.
			alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle("経路データ削除確認");
			alertDialog.setMessage("経路データを削除します。よろしいですか?");
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
					new ConfirmDialogListener(this, 5));
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
					new ConfirmDialogListener(this, 4));
			alertDialog.show();
			break;
		default:
		}
		return super.onMenuItemSelected(featureId, item);
	}

	protected final void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Every field is saved as text, so a partly typed number survives re-creation; onCreate
		// reads these keys back.
		outState.putString("date", dateEdit.getText().toString());
		outState.putString("dst", distanceEdit.getText().toString());
		outState.putString("wk", stepLengthEdit.getText().toString());
		outState.putString("ws", stepCountEdit.getText().toString());
		outState.putString("memo", memoEdit.getText().toString());
		outState.putBoolean("plusd", plusCheckBox.isChecked());
	}

}
