/*
 * Draws a walker's progress along a fixed 57-point route, with a red marker on a route map and six
 * lines of status text. Static tables, keyed by Long index 0 to 56, hold each point's map
 * coordinates, cumulative distance and name. On each draw, onDraw reads the current challenge's
 * records from a content provider and sums their step counts. It then derives the distance walked,
 * finds the points on either side of it, builds the texts and places the marker by interpolating
 * between those two points. The tables are shared by every instance, and the text fields keep
 * their values between draws.
 */
package app.route;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import app.tkd.data.ContentOps;
import app.tkd.data.TransTable;

import com.cylelia.tped.TpedActivity;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Needs no input beyond its constructor arguments: all data comes from the static tables,
 * TpedActivity's static fields and the query made in onDraw.
 */
public final class RouteProgressView extends View
{
   
	/**
	 * Map coordinates in a 617 by 369 reference space; onDraw scales them to the view's actual
	 * width and height. Keys must be Long, because an Integer key never equals a Long key in a
	 * HashMap and the lookup would return null.
	 */
	private static java.util.HashMap xPoints = new java.util.HashMap();
	private static java.util.HashMap yPoints = new java.util.HashMap();
	/**
	 * Cumulative distance in metres from index 0, strictly increasing; both searches in onDraw
	 * depend on that order.
	 */
	private static java.util.HashMap distances = new java.util.HashMap();
	/**
	 * Entries 42 and 43 are sea legs; onDraw never shows their names, because it substitutes the
	 * neighbouring land points 41 and 44.
	 */
	private static java.util.HashMap stationNames = new java.util.HashMap();

	/**
	 * Runs from every constructor; put replaces existing keys, so the maps keep exactly 57 entries
	 * however many views are built.
	 */
	private static void initTables()
	{
		xPoints.put(new Long(0),590);yPoints.put(new Long(0),53);
		xPoints.put(new Long(1),589);yPoints.put(new Long(1),65);
		xPoints.put(new Long(2),582);yPoints.put(new Long(2),81);
		xPoints.put(new Long(3),578);yPoints.put(new Long(3),91);
		xPoints.put(new Long(4),575);yPoints.put(new Long(4),99);
		xPoints.put(new Long(5),568);yPoints.put(new Long(5),109);
		xPoints.put(new Long(6),557);yPoints.put(new Long(6),120);
		xPoints.put(new Long(7),543);yPoints.put(new Long(7),121);
		xPoints.put(new Long(8), 532);yPoints.put(new Long(8), 127);
		xPoints.put(new Long(9), 514);yPoints.put(new Long(9), 142);
		xPoints.put(new Long(10), 497);yPoints.put(new Long(10), 155);
		xPoints.put(new Long(11), 484);yPoints.put(new Long(11), 170);
		xPoints.put(new Long(12), 475);yPoints.put(new Long(12), 166);
		xPoints.put(new Long(13), 468);yPoints.put(new Long(13), 165);
		xPoints.put(new Long(14), 454);yPoints.put(new Long(14), 163);
		xPoints.put(new Long(15), 441);yPoints.put(new Long(15), 166);
		xPoints.put(new Long(16), 431);yPoints.put(new Long(16), 173);
		xPoints.put(new Long(17), 424);yPoints.put(new Long(17), 184);
		xPoints.put(new Long(18), 417);yPoints.put(new Long(18), 191);
		xPoints.put(new Long(19), 408);yPoints.put(new Long(19), 204);
		xPoints.put(new Long(20), 402);yPoints.put(new Long(20), 208);
		xPoints.put(new Long(21), 392);yPoints.put(new Long(21), 212);
		xPoints.put(new Long(22), 390);yPoints.put(new Long(22), 221);
		xPoints.put(new Long(23), 386);yPoints.put(new Long(23), 233);
		xPoints.put(new Long(24), 381);yPoints.put(new Long(24), 241);
		xPoints.put(new Long(25), 372);yPoints.put(new Long(25), 246);
		xPoints.put(new Long(26), 365);yPoints.put(new Long(26), 250);
		xPoints.put(new Long(27), 354);yPoints.put(new Long(27), 254);
		xPoints.put(new Long(28), 346);yPoints.put(new Long(28), 260);
		xPoints.put(new Long(29), 338);yPoints.put(new Long(29), 267);
		xPoints.put(new Long(30), 326);yPoints.put(new Long(30), 270);
		xPoints.put(new Long(31), 316);yPoints.put(new Long(31), 273);
		xPoints.put(new Long(32), 306);yPoints.put(new Long(32), 274);
		xPoints.put(new Long(33), 284);yPoints.put(new Long(33), 274);
		xPoints.put(new Long(34), 276);yPoints.put(new Long(34), 267);
		xPoints.put(new Long(35), 268);yPoints.put(new Long(35), 258);
		xPoints.put(new Long(36), 258);yPoints.put(new Long(36), 253);
		xPoints.put(new Long(37), 250);yPoints.put(new Long(37), 246);
		xPoints.put(new Long(38), 238);yPoints.put(new Long(38), 243);
		xPoints.put(new Long(39), 217);yPoints.put(new Long(39), 233);
		xPoints.put(new Long(40), 189);yPoints.put(new Long(40), 224);
		xPoints.put(new Long(41), 170);yPoints.put(new Long(41), 220);
		xPoints.put(new Long(42), 171);yPoints.put(new Long(42), 235);
		xPoints.put(new Long(43), 160);yPoints.put(new Long(43), 239);
		xPoints.put(new Long(44), 147);yPoints.put(new Long(44), 243);
		xPoints.put(new Long(45), 147);yPoints.put(new Long(45), 261);
		xPoints.put(new Long(46), 144);yPoints.put(new Long(46), 274);
		xPoints.put(new Long(47), 134);yPoints.put(new Long(47), 281);
		xPoints.put(new Long(48), 127);yPoints.put(new Long(48), 288);
		xPoints.put(new Long(49), 119);yPoints.put(new Long(49), 295);
		xPoints.put(new Long(50), 110);yPoints.put(new Long(50), 289);
		xPoints.put(new Long(51), 99);yPoints.put(new Long(51), 281);
		xPoints.put(new Long(52), 88);yPoints.put(new Long(52), 281);
		xPoints.put(new Long(53), 69);yPoints.put(new Long(53), 281);
		xPoints.put(new Long(54), 51);yPoints.put(new Long(54), 281);
		xPoints.put(new Long(55), 35);yPoints.put(new Long(55), 291);
		xPoints.put(new Long(56), 17);yPoints.put(new Long(56), 295);

		// Index 0 is the start at distance 0, so any non-negative distance falls at or after the
		// first segment.
		distances.put(new Long(0),0);
		distances.put(new Long(1),8700);
		distances.put(new Long(2),19400);
		distances.put(new Long(3),29400);
		distances.put(new Long(4),34500);
		distances.put(new Long(5),43800);
		distances.put(new Long(6),51800);
		distances.put(new Long(7),65600);
		distances.put(new Long(8), 68500);
		distances.put(new Long(9), 85600);
		distances.put(new Long(10), 102200);
		distances.put(new Long(11), 117200);
		distances.put(new Long(12), 123500);
		distances.put(new Long(13), 130300);
		distances.put(new Long(14), 141900);
		distances.put(new Long(15), 154000);
		distances.put(new Long(16), 157800);
		distances.put(new Long(17), 166500);
		distances.put(new Long(18), 171700);
		distances.put(new Long(19), 183200);
		distances.put(new Long(20), 189600);
		distances.put(new Long(21), 198000);
		distances.put(new Long(22), 204900);
		distances.put(new Long(23), 213800);
		distances.put(new Long(24), 219300);
		distances.put(new Long(25), 226300);
		distances.put(new Long(26), 234000);
		distances.put(new Long(27), 244300);
		distances.put(new Long(28), 251000);
		distances.put(new Long(29), 266500);
		distances.put(new Long(30), 278800);
		distances.put(new Long(31), 283900);
		distances.put(new Long(32), 290600);
		distances.put(new Long(33), 297100);
		distances.put(new Long(34), 305400);
		distances.put(new Long(35), 317300);
		distances.put(new Long(36), 318700);
		distances.put(new Long(37), 329200);
		distances.put(new Long(38), 337100);
		distances.put(new Long(39), 352300);
		distances.put(new Long(40), 364500);
		distances.put(new Long(41), 371500);
		distances.put(new Long(42), 384000);
		distances.put(new Long(43), 392000);
		distances.put(new Long(44), 400100);
		distances.put(new Long(45), 415000);
		distances.put(new Long(46), 426000);
		distances.put(new Long(47), 430500);
		distances.put(new Long(48), 439100);
		distances.put(new Long(49), 445100);
		distances.put(new Long(50), 452100);
		distances.put(new Long(51), 461600);
		distances.put(new Long(52), 472500);
		distances.put(new Long(53), 486800);
		distances.put(new Long(54), 497700);
		distances.put(new Long(55), 512800);
		distances.put(new Long(56), 523400);

		stationNames.put(new Long(0), "日本橋");  
		stationNames.put(new Long(1), "品川宿");
		stationNames.put(new Long(2), "川崎宿");
		stationNames.put(new Long(3), "神奈川宿");
		stationNames.put(new Long(4), "保土ヶ谷宿");
		stationNames.put(new Long(5), "戸塚宿");
		stationNames.put(new Long(6), "藤沢宿");
		stationNames.put(new Long(7), "平塚宿");
		stationNames.put(new Long(8), "大磯宿");
		stationNames.put(new Long(9), "小田原宿");
		stationNames.put(new Long(10), "箱根宿");
		stationNames.put(new Long(11), "三島宿");
		stationNames.put(new Long(12), "沼津宿");
		stationNames.put(new Long(13), "原宿");
		stationNames.put(new Long(14), "吉原宿");
		stationNames.put(new Long(15), "蒲原宿");
		stationNames.put(new Long(16), "由比宿");
		stationNames.put(new Long(17), "興津宿");
		stationNames.put(new Long(18), "江尻宿");
		stationNames.put(new Long(19), "府中宿");
		stationNames.put(new Long(20), "丸子宿");
		stationNames.put(new Long(21), "岡部宿");
		stationNames.put(new Long(22), "藤枝宿");
		stationNames.put(new Long(23), "島田宿");
		stationNames.put(new Long(24), "金谷宿");
		stationNames.put(new Long(25), "日坂宿");
		stationNames.put(new Long(26), "掛川宿");
		stationNames.put(new Long(27), "袋井宿");
		stationNames.put(new Long(28), "見付宿");
		stationNames.put(new Long(29), "浜松宿");
		stationNames.put(new Long(30), "舞坂宿");
		stationNames.put(new Long(31), "新居宿");
		stationNames.put(new Long(32), "白須賀宿");
		stationNames.put(new Long(33), "二川宿");
		stationNames.put(new Long(34), "吉田宿");
		stationNames.put(new Long(35), "御油宿");
		stationNames.put(new Long(36), "赤坂宿");
		stationNames.put(new Long(37), "藤川宿");
		stationNames.put(new Long(38), "岡崎宿");
		stationNames.put(new Long(39), "池鯉鮒宿");
		stationNames.put(new Long(40), "鳴海宿");
		stationNames.put(new Long(41), "宮宿");
		stationNames.put(new Long(42), "sea1");
		stationNames.put(new Long(43), "sea2");
		stationNames.put(new Long(44), "桑名宿");
		stationNames.put(new Long(45), "四日市宿");
		stationNames.put(new Long(46), "石薬師宿");
		stationNames.put(new Long(47), "庄野宿");
		stationNames.put(new Long(48), "亀山宿");
		stationNames.put(new Long(49), "関宿");
		stationNames.put(new Long(50), "坂下宿");
		stationNames.put(new Long(51), "土山宿");
		stationNames.put(new Long(52), "水口宿");
		stationNames.put(new Long(53), "石部宿");
		stationNames.put(new Long(54), "草津宿");
		stationNames.put(new Long(55), "大津宿");
		stationNames.put(new Long(56), "三条大橋");
	}


	/**
	 * Multiplies every text size, text offset, stroke width and marker size, so the layout grows
	 * with the scale passed in.
	 */
	private float scale;

	public RouteProgressView(Context context, float scale)
	{
		super(context);
		
		this.scale = scale;
		initTables();
	}
	

	
	/**
	 * Must equal the last distances entry (523400).
	 */
	private int endDistance = 523400;
	/**
	 * Overwritten on every draw from the step counts; the initial value is never shown.
	 */
	private int distance = 85600;
	/**
	 * Status lines, rebuilt by each onDraw in both the arrival and the in-progress branch and
	 * drawn top to bottom.
	 */
	String previousText = "";
	String nextText = "";
	String remainingText = "";
	String totalText = "";
	String dayText = "";
	String stepsText = "";

	@Override
	protected final void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// The 18-point size is replaced by 22 * scale before any text is drawn.
		float fontSize = 18 * scale;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		paint.setTextSize(fontSize);
		paint.setColor(Color.WHITE);

		int routeInfoHeight = getHeight();
	
		
		//	日付のインデックス
		
		StringBuffer sb = new StringBuffer("aid");
		// Builds the selection "aid=<challenge number> AND plusd=1", so only flagged records of
		// the current challenge are counted.
		sb.append("=");
		sb.append(String.valueOf(TpedActivity.challengeNum));
		sb.append(" AND ");
		sb.append("plusd");
		sb.append("=1");

		// Sorted newest first, so after the loop lastDateStr holds the oldest record's date, which
		// serves as day one.
		Cursor cursor = ContentOps.query(TransTable.CONTENT_URI,
			ContentOps.transProjection.keySet().toArray(new String[0]),
			sb.toString(),
			"adate desc,_id desc");
	
		Calendar todayData = Calendar.getInstance();
		Calendar startDateData = Calendar.getInstance();
		boolean canDate = false;
	
		String lastDateStr = "";
	
		int wsStepSum = 0;
	
		// Adds each record's "ws" value to the total; with no rows the total stays 0 and
		// lastDateStr stays empty.
		while(cursor.moveToNext() == true) {
	
			int ws = cursor.getInt(cursor.getColumnIndex("ws"));
	
			lastDateStr = cursor.getString(cursor.getColumnIndex("adate"));
			wsStepSum += ws;
		}
		
		// Closed before any further work, because the cursor is not used again.
		cursor.close();
	
		//	何日目か
	
		try {
		
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss");
			
			// Keeps only the text before the first space, dropping any time part; a space at
			// position 0 is not treated as a cut, and the whole string is used.
			int cutPos = lastDateStr.indexOf(" ");
			String toParseDS = "";
			
			if(cutPos > 0) {
				toParseDS = lastDateStr.substring(0, cutPos);
			}
			else {
				toParseDS = lastDateStr;
			}
			// Forces midnight, so the day count changes at the start of each calendar day rather
			// than at the time the record was written.
			toParseDS += " 00:00:00";
			
			// An empty or differently formatted date makes parse throw, which leaves canDate false
			// and dayText empty.
			Date beforeDate = formatter.parse(toParseDS);
	
			startDateData = Calendar.getInstance();
			startDateData.setTime(beforeDate);
			canDate = true;
		} catch(Exception e) {
			canDate = false;
		}
		// Whole days since midnight of the start date, plus one. Started three days ago: now minus
		// that midnight is about 3.4 days, truncated to 3, giving "4日目".
		dayText = canDate == true ? String.valueOf((todayData.getTimeInMillis() - startDateData.getTimeInMillis()) / (1000 * 60 * 60 * 24) + 1) + "日目" : "";
		// Total steps, both the stored records and TpedActivity.stepCount, times step length,
		// divided by 100. The result is treated as metres, since the texts divide it by 1000 and
		// label it km.
		distance = (TpedActivity.stepCount + wsStepSum) * TpedActivity.stepLength / 100;
	
		stepsText = new StringBuilder("総歩数は").append(String.valueOf((wsStepSum + TpedActivity.stepCount))).append("歩").toString();
		
		int arrive = -1;
		int topKey = 0;
		// Index of the last point (56), whose distance marks the end of the route.
		int endArray = distances.size() - 1;
		int i;
		
		// At or past the last point: fixed arrival texts, and the total distance shown is the
		// route length, not the walked distance.
		if(distance >= (Integer)distances.get(new Long(endArray))) {
		
			//	到着！
			arrive = (Integer)distances.get(new Long(endArray));
			previousText = "京都三条大橋に到着";
			NumberFormat formatter = new DecimalFormat("0.0");
	
			totalText = new StringBuilder("総距離は ").append(formatter.format(arrive / 1000.0f)).append("km").toString();
			nextText = "長旅、お疲れ様でした。";
			remainingText = "";
		}
		else {
	
			topKey = 0;
	
	
			// Finds the first point farther than the walked distance. For 90000: distances[9] is
			// 85600 and distances[10] is 102200, so topKey is 10. Because the search starts at 1,
			// a distance below 8700 gives topKey 1.
			for(i = 1 ; i <=  endArray ; i++) {
	
				if(distance < (Integer)distances.get(new Long(i))) {
					topKey = i;
					break;
				}
			}
			
			//	42, 43 は海路なので宿場の番号には数えない
			String bottomPlaceStr = "";
			int bottomPlaceInt = 0;
			String topPlaceStr = "";
			int topPlaceInt = 0;
	
			// Past the sea legs, the displayed number is the index minus 2. The previous point is
			// topKey - 1, shown as topKey - 3; topKey 45 gives "42." and the name at index 44.
			if(topKey >  44) {
				bottomPlaceStr = String.valueOf(topKey - 3) + ".";
				bottomPlaceStr += (String)stationNames.get(new Long(topKey - 1));
				bottomPlaceInt = (Integer)distances.get(new Long(topKey - 1));
			}
			else if(topKey == 42 || topKey == 43 || topKey == 44) {
				// Inside or just after a sea leg, the previous point is always index 41, the last
				// point before the sea.
				bottomPlaceStr = String.valueOf(41) + ".";
				bottomPlaceStr += (String)stationNames.get(new Long(41));
				bottomPlaceInt = (Integer)distances.get(new Long(41));
			}
			else if(topKey > 0) {
				bottomPlaceStr = String.valueOf(topKey - 1) + ".";
				bottomPlaceStr += (String)stationNames.get(new Long(topKey - 1));
				bottomPlaceInt = (Integer)distances.get(new Long(topKey - 1));
			}
	
			// Before the sea, the displayed number equals the index.
			if(topKey < 42) {
				topPlaceStr = String.valueOf(topKey) + ".";
				topPlaceStr += (String)stationNames.get(new Long(topKey));
				topPlaceInt = (Integer)distances.get(new Long(topKey));
			}
			else if(topKey == 42 || topKey == 43) {
				// While at sea, the next point skips to index 44, shown as number 42, with that
				// point's distance.
				topPlaceStr = String.valueOf(42) + ".";
				topPlaceStr += (String)stationNames.get(new Long(44));
				topPlaceInt = (Integer)distances.get(new Long(44));
			}
			else if(topKey < distances.size()) {
				// After the sea, the next point keeps its own name and distance but its number is
				// shifted down by 2 for the two sea legs.
				topPlaceStr = String.valueOf(topKey - 2) + ".";
				topPlaceStr += (String)stationNames.get(new Long(topKey));
				topPlaceInt = (Integer)distances.get(new Long(topKey));
			}
	
			float rawDistance = distance / 1000.0f;
			DecimalFormat formatter = new DecimalFormat("0.0");
			totalText =	new StringBuilder("総距離は ").append(formatter.format(rawDistance)).append("km").toString();
			// Distance past the previous point and distance to the next one. For 90000:
			// "9.…から4.4km" and "10.…まで12.2km", and 523400 - 90000 leaves 433.4km to the end.
			previousText = bottomPlaceStr + "から" + formatter.format((distance - bottomPlaceInt) / 1000.0f) + "km";
			nextText = topPlaceStr + "まで" + formatter.format((topPlaceInt - distance) / 1000.0f) + "km";
			arrive = (Integer)distances.get(new Long(endArray));
			remainingText = new StringBuilder("三条大橋まで").append(formatter.format((arrive - distance) / 1000.0f)).append("km").toString();
		}
	
	
		//	現在地を示すマーカーの位置を求める
				
		int travelDistance = distance;
		
		// Clamped so that the marker stops at the last point once the route is complete.
		if(travelDistance > endDistance) {
			travelDistance = endDistance;
		}
	
		int top = 0;
	
		// Scans from the second-to-last point back to the first, looking for the last point at or
		// before the distance. top counts how far back the scan went, so the segment runs from
		// index size - top - 2 to the next index. For 90000 that is index 9, with top = 46.
		for(i = 0 ; i < distances.size() - 1 ; i++) {
			if(travelDistance >= (Integer)distances.get(new Long(distances.size() - 2 - i))) {
				top = i;
				break;
			}
		}
		
		// Length of that segment and how far into it the walker is. For 90000: 16600 and 4400, so
		// rate is about 0.265. At the clamped end the segment is 55 to 56 and rate is 1.0.
		int diffDist = (Integer)distances.get(new Long(distances.size() - top - 1)) - (Integer)distances.get(new Long(distances.size() - top - 2));
		int dist = travelDistance - (Integer)distances.get(new Long(distances.size() - top - 2));
	
		float rate = (float)dist / diffDist;
	
		int diffX = (Integer)xPoints.get(new Long(distances.size() - top - 1)) - (Integer)xPoints.get(new Long(distances.size() - top - 2));
		int diffY = (Integer)yPoints.get(new Long(distances.size() - top - 1)) - (Integer)yPoints.get(new Long(distances.size() - top - 2));
	
		// Scales the segment start from the 617-wide reference space and adds the interpolated
		// part. With width 617 and segment 9 to 10: 514 + (int)(-17 * 0.265) = 510. The y
		// coordinate is computed the same way against 369.
		int stationPointerPosX = (getWidth() * ((Integer)xPoints.get(new Long(distances.size() - top - 2))) / 617) + (int)((diffX * rate * getWidth()) / 617.0f);
		int stationPointerPosY = (routeInfoHeight * ((Integer)yPoints.get(new Long(distances.size() - top - 2))) / 369) + (int)((rate * diffY * (routeInfoHeight)) / 369.0f);
	
		Paint pointerPaint = new Paint();
		pointerPaint.setAntiAlias(true);
		pointerPaint.setColor(Color.RED);
		pointerPaint.setStyle(Paint.Style.STROKE);
		pointerPaint.setStrokeWidth(3 * scale);
		
		// A downward-pointing triangle whose tip sits exactly on the position, with a base 20 *
		// scale above it and 10 * scale wide.
		Path pointerPath = new Path();
		pointerPath.moveTo(stationPointerPosX, stationPointerPosY);
		pointerPath.lineTo(stationPointerPosX + (5 * scale), stationPointerPosY - (20 * scale));
		pointerPath.lineTo(stationPointerPosX - (5 * scale), stationPointerPosY - (20 * scale));
		pointerPath.lineTo(stationPointerPosX, stationPointerPosY);
		
		canvas.drawPath(pointerPath, pointerPaint);
	
		// Text is blue while walking and turns red once the distance reaches endDistance.
		paint.setColor(Color.BLUE);
		paint.setTextSize(22 * scale);
		if(distance >= endDistance) {
			paint.setColor(Color.RED);
		}
	
		// Baselines 22 * scale apart, matching the 22 * scale text size, so the six lines stack
		// without overlapping.
		canvas.drawText(previousText, 10 * scale, 27 * scale, paint);
		canvas.drawText(nextText, 10 * scale, 49 * scale, paint);
		canvas.drawText(remainingText, 10 * scale, 71 * scale, paint);
		canvas.drawText(totalText, 10 * scale, 93 * scale, paint);
		canvas.drawText(stepsText, 10 * scale, 115 * scale, paint);
		canvas.drawText(dayText, 10 * scale, 137 * scale, paint);
	}
	
}
