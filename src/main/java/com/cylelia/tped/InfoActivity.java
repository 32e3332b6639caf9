/*
 * Shows one place's scene as a full-screen background picture, with a caption of the place name
 * and description, and a PhotoView added below the caption. The place code arrives in the "pred"
 * intent extra. onCreate uses it to pick the caption text and the asset image, and falls back to a
 * bundled drawable if the asset cannot be opened. A release of a screen touch flips the static
 * textHidden flag and either clears the caption or restores it. The flag, the caption text and a
 * few counters are saved to the state bundle and read back in onCreate.
 */
package com.cylelia.tped;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;

import app.route.PhotoView;

/** 撮影地点情報表示 */
public class InfoActivity extends Activity {
	// メンバー変数
	int serialNo = -1;   //現在写真の連番
	/**
	 * Selects the caption and background in onCreate and is passed to PhotoView; it stays 0 when
	 * no extras arrive, which picks the 日本橋 case.
	 */
	int placeType = 0;   //地点コード
	String sourceText = "";   //原文
	int fuganoNo = -1;  //画像番号
	/**
	 * Both caption fields are restored from the bundle, but every listed place code overwrites
	 * them in the switch; only the default branch keeps the restored text.
	 */
	String placeName = "";  //地点名
	String placeDescription = "";//地点情報
	/**テキスト非表示フラグ（0:表示、1:非表示）*/
	public static int textHidden;
	/**タッチ回数*/
	int touchCount = 0;//この値もインスタンスの状態復帰時に使われる。
	/**画面要素*/
	LinearLayout   layout;
	TextView         textView;
	/**
	 * アクティビティ開始時
	 * @param savedInstanceState 状態復帰用データ
	 */
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//アクションバー表示
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		//テキスト表示フラグを表示にセット
		textHidden = 0;//デフォルトはテキスト表示
		// Without extras, placeType keeps its initial 0.
		Bundle extras = getIntent().getExtras();//inputdata
		if (extras != null) {//情報引渡し
			/** 地点情報 */
			placeType = extras.getInt("pred");   //地点コード
		}
		// Runs after textHidden is reset to 0, so a saved hidden state overrides the default.
		if (savedInstanceState != null) {//情報状態復帰
			/** 地点情報 */
			fuganoNo          = savedInstanceState.getInt("fugano");   //画像番号
			placeName        = savedInstanceState.getString("hokut");  //地点名
			placeDescription = savedInstanceState.getString("hokuc");//地点情報
			textHidden       = savedInstanceState.getInt("tchflg");    //テキスト表示フラグ
			serialNo         = savedInstanceState.getInt("sno");       //連番
			touchCount       = savedInstanceState.getInt("tchcnt");    //タッチカウント
		}
		// LinearLayout設定
		layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);// 縦
		setContentView(layout);
		// Each case sets its own asset name; unknown codes fall to default with this same name and
		// no caption text of their own.
		String tkd = "tkd011.JPG";
		switch (placeType) {
		case 100://小田原宿
			placeName = "小田原宿";
			placeDescription = "「酒匂川」。正面には遠く駒ヶ岳をはじめ箱根の連山、その下に小田原城と宿場町、手前の川は酒匂川で川渡しの風景。";
			tkd = "tkd010.JPG";
			break;
		case 200://原宿
			placeName = "原宿";
			placeDescription = "「朝の富士」。小さい宿だが、富士の眺めの美しさで有名で多くの絵師によって、この地の風景が描かれた。";
			tkd = "tkd014.JPG";
			break;
		case 300://蒲原宿
			placeName = "蒲原宿";
			placeDescription = "「夜の雪」。雪景色。しかし、蒲原は温暖な地でめったに雪の降らない地域。広重のこのシリーズの中でも有名な一枚。";
			tkd = "tkd016.JPG";
			break;
		case 400://丸子宿
			placeName = "丸子宿";
			placeDescription = "「丸子」。丸子宿名物のとろろ汁を売る茶店を描いている。芭蕉の句を念頭に置いてか、春の風景。";
			tkd = "tkd021.JPG";
			break;
		case 500://庄野宿
			placeName = "庄野宿";
			placeDescription = "「白雨」。「白雨」はにわか雨のこと。急に雨が降り出し、雨宿りに急ぐ旅人の様子を描いている。有名な一枚。";
			tkd = "tkd046.JPG";
			break;
		case 0://日本橋
			placeName = "日本橋";
			placeDescription = "「朝の景」。明七ツ立（午前4時ごろ）で日本橋を渡る大名行列と、橋の袂の高札場に河岸で仕入れた魚を持ち込む魚屋の様子。";
			tkd = "tkd001.JPG";
			break;
		case 1://箱根宿
			placeName = "箱根宿";
			placeDescription = "「湖水図」。左には芦ノ湖、遠くに雪をかぶった富士、中央に駒ヶ岳、その向こう側に神山。";
			tkd = "tkd011.JPG";
			break;
		case 2://由比宿
			placeName = "由比宿";
			placeDescription = "「薩多嶺」。薩た峠からの風景。「東海道第一の風景」と言われ、目の前に駿河湾、その向こうに富士山。";
			tkd = "tkd017.JPG";
			break;
		case 3://金谷宿
			placeName = "金谷宿";
			placeDescription = "「大井川遠岸」。大井川の渡しの風景。島田側から金谷側を描いたもの。近くの山は小夜の中山。";
			tkd = "tkd025.JPG";
			break;
		case 4://舞坂宿
			placeName = "舞坂宿";
			placeDescription = "「今切真景」。今切あたりからの浜名湖の風景。遠くに雪をかぶった富士山。";
			tkd = "tkd031.JPG";
			break;
		case 5://岡崎宿
			placeName = "岡崎宿";
			placeDescription = "「矢矧橋」。矢矧橋を渡る大名行列の様子。矢矧橋は東海道で最長の370m。岡崎城の下に町が見える。";
			tkd = "tkd039.JPG";
			break;
		case 7://石部宿
			placeName = "石部宿";
			placeDescription = "「目川の里」。石部宿と草津宿の間に立場目川があり、そこに菜飯と田楽が有名な「伊勢屋」があった。";
			tkd = "tkd052.JPG";
			break;
		case 8://三条大橋
			placeName = "三条大橋";
			placeDescription = "「三条大橋」。鴨川に架かる三条大橋、背後には東山の山々、山の中腹には清水寺。遠くの茶色の山は、比叡山。";
			tkd = "tkd055.JPG";
			break;
		case 6://亀山宿
			placeName = "亀山宿";
			placeDescription = "「雪晴」。「亀山に過ぎたるもの」とうたわれるほど豪華だった亀山城の京口門を描いたもの。";
			tkd = "tkd047.JPG";
			break;
		default://既定の画像
			tkd = "tkd011.JPG";
			break;
		}//switch
		//背景を設定
		Bitmap bitmap;
		// try-with-resources closes the asset stream; if the asset cannot be opened, the catch
		// decodes a bundled drawable instead.
		try (InputStream in = getResources().getAssets().open(tkd)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.tkd0057);
		}
		BitmapDrawable backDrawable = new BitmapDrawable(bitmap);
		layout.setBackgroundDrawable(backDrawable);
		//テキストビュー設定
		textView = new TextView(this);
		textView.setTextSize(17);
		// The caption is the name in brackets, a CRLF line break, then the description; when
		// hidden, the text and background are both cleared.
		if(textHidden == 0) {//テキスト表示
			textView.setText("[" + placeName + "]\r\n" + placeDescription);
			textView.setBackgroundColor(Color.WHITE);
		} else {//テキスト非表示
			textView.setText("");
			textView.setBackgroundResource(0);
		}
		//テキスト表示エリア左上寄せ
		textView.setGravity(Gravity.TOP + Gravity.LEFT);
		// Lets long descriptions wrap instead of scrolling sideways.
		textView.setHorizontallyScrolling(false);
		//テキストカラーを黒にセットする
		textView.setTextColor(Color.BLACK);
		//テキストレイアウトを指定する
		LinearLayout.LayoutParams containerLayout =
		new LinearLayout.LayoutParams(
		LinearLayout.LayoutParams.MATCH_PARENT,
		LinearLayout.LayoutParams.WRAP_CONTENT);
		// Full width, but only as tall as the text, so the caption sits above the photo view in
		// the vertical layout.
		textView.setLayoutParams(containerLayout);
		layout.addView(textView);//テキスト追加
		//写真表示
		PhotoView photoview = new PhotoView(this, placeType,sourceText);
		// sourceText is still the empty string it was initialised with.
		layout.addView(photoview);//写真ビュー追加
	}//onCreate
	/**
	 * アクティビティ廃止時
	 */
	@Override
	protected final void onDestroy() {
		super.onDestroy();
		// Drops the background bitmap drawable from the layout when the activity is destroyed.
		layout.setBackgroundDrawable(null);//背景消去
	}
	/**
	 * 状態保存時
	 * @param outState 保存データ（状態復帰用）
	 */
	@Override
	protected final void onSaveInstanceState(final Bundle outState) {
		// These keys must match the ones read back in onCreate, or the restore gets defaults.
		super.onSaveInstanceState(outState);
		//情報保存
		outState.putInt("fugano", fuganoNo);        //画像番号
		outState.putString("hokut", placeName);      //地名
		outState.putString("hokuc", placeDescription);      //地名,紀行文
		outState.putInt("tchflg", textHidden);     //テキスト表示フラグ
		outState.putInt("sno", serialNo);//連番
		outState.putInt("tchcnt", touchCount);     //タッチカウント
	}
	/**
	 * ユーザー操作により、ディスプレイがタッチされた
	 * @param event タッチイベント
	 * @return 処理結果（true:イベント処理を終了する）
	 */
	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		// The press itself changes nothing; the caption is toggled only once per tap, on release.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// 1 - textHidden flips between 0 and 1: 0 becomes 1 and hides the caption, 1 becomes 0
			// and shows it again.
			textHidden = 1 - textHidden;//ステータス切替
			if(textHidden != 0){
				textView.setText("");
				textView.setBackgroundResource(0);
			} else {
				textView.setText("[" + placeName + "]\r\n" + placeDescription);
				textView.setBackgroundColor(Color.WHITE);
			}
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			// A cancelled gesture toggles the caption exactly as a release does.
			textHidden = 1 - textHidden;//ステータス切替
			if(textHidden != 0){
				textView.setText("");
				textView.setBackgroundResource(0);
			} else {
				textView.setText("[" + placeName + "]\r\n" + placeDescription);
				textView.setBackgroundColor(Color.WHITE);
			}
		} else {
			// Moves and other actions are consumed without changing the caption.
			return true; // この場合は他にどんなイベントが来てもここでイベント処理を終了
		}
		// Requests a redraw of the layout after the caption change.
		layout.invalidate(); // 再表示指示（onDrawへ）
		return true;         // イベント処理終了
	}//onTouchEvent
}//InfoActivity
