/*
 * Static gateway to a content provider. It keeps one shared ContentResolver, which setResolver
 * sets, and passes update, insert, delete and query calls for a table Uri straight to it. The
 * static block builds six projection maps once, at class load. Each map sends every column name of
 * one table, taken from DatabaseHelper and the matching *Table._ID, to the same name. Every member
 * is static and the class is abstract, so callers use it without an instance.
 */
package app.tkd.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;

public abstract class ContentOps {
	/**
	 * Identity map for the action table: 16 entries, one per column that DatabaseHelper.onCreate
	 * creates for it, with each key equal to its value.
	 */
	public static final HashMap<String, String> actionProjection;
	public static final HashMap<String, String> categoryProjection;
	public static final HashMap<String, String> transProjection;
	public static final HashMap<String, String> settingProjection;
	public static final HashMap<String, String> pathProjection;
	/**
	 * Identity map for the trans2 table. It is filled from DatabaseHelper.Trans names, whose
	 * strings are the same as the Trans2 names, so its keys match the trans2 columns.
	 */
	public static final HashMap<String, String> trans2Projection;

	static{
		actionProjection=new HashMap<String, String>();
		actionProjection.put(ActionTable._ID, ActionTable._ID);
		actionProjection.put(DatabaseHelper._COUNT, DatabaseHelper._COUNT);
		actionProjection.put(DatabaseHelper.ACTION_NAME, DatabaseHelper.ACTION_NAME);
		// Action.LIMIT resolves to the column "alimit", not "limit".
		actionProjection.put(DatabaseHelper.Action.LIMIT, DatabaseHelper.Action.LIMIT);
		actionProjection.put(DatabaseHelper.Action.CID, DatabaseHelper.Action.CID);
		actionProjection.put(DatabaseHelper.Action.AMEMO, DatabaseHelper.Action.AMEMO);
		actionProjection.put(DatabaseHelper.Action.LMEMO, DatabaseHelper.Action.LMEMO);
		actionProjection.put(DatabaseHelper.Action.DORDER, DatabaseHelper.Action.DORDER);
		actionProjection.put(DatabaseHelper.Action.ADATE, DatabaseHelper.Action.ADATE);
		actionProjection.put(DatabaseHelper.Action.LDATE, DatabaseHelper.Action.LDATE);
		actionProjection.put(DatabaseHelper.Action.DSPFLG, DatabaseHelper.Action.DSPFLG);
		actionProjection.put(DatabaseHelper.Action.DISTANCE, DatabaseHelper.Action.DISTANCE);
		actionProjection.put(DatabaseHelper.Action.WIDTH, DatabaseHelper.Action.WIDTH);
		actionProjection.put(DatabaseHelper.Action.HEIGHT, DatabaseHelper.Action.HEIGHT);
		actionProjection.put(DatabaseHelper.Action.LAT, DatabaseHelper.Action.LAT);
		actionProjection.put(DatabaseHelper.Action.LNG, DatabaseHelper.Action.LNG);
		
		// Covers every category column: _id, _count, cname, dorder, busflg, xd, yd, xm and ym.
		categoryProjection=new HashMap<String, String>();
		categoryProjection.put(CategoryTable._ID, CategoryTable._ID);
		categoryProjection.put(DatabaseHelper._COUNT, DatabaseHelper._COUNT);
		categoryProjection.put(DatabaseHelper.Category.CNAME, DatabaseHelper.Category.CNAME);
		categoryProjection.put(DatabaseHelper.Category.DORDER, DatabaseHelper.Category.DORDER);
		categoryProjection.put(DatabaseHelper.Category.BUSFLG, DatabaseHelper.Category.BUSFLG);
		categoryProjection.put(DatabaseHelper.Category.XD, DatabaseHelper.Category.XD);
		categoryProjection.put(DatabaseHelper.Category.YD, DatabaseHelper.Category.YD);
		categoryProjection.put(DatabaseHelper.Category.XM, DatabaseHelper.Category.XM);
		categoryProjection.put(DatabaseHelper.Category.YM, DatabaseHelper.Category.YM);
		
		transProjection=new HashMap<String, String>();
		transProjection.put(TransTable._ID, TransTable._ID);
		transProjection.put(DatabaseHelper._COUNT, DatabaseHelper._COUNT);
		transProjection.put(DatabaseHelper.Trans.AID, DatabaseHelper.Trans.AID);
		transProjection.put(DatabaseHelper.Trans.ADATE, DatabaseHelper.Trans.ADATE);
		transProjection.put(DatabaseHelper.Trans.AMEMO, DatabaseHelper.Trans.AMEMO);
		transProjection.put(DatabaseHelper.Trans.DISTANCE, DatabaseHelper.Trans.DISTANCE);
		transProjection.put(DatabaseHelper.Trans.WK, DatabaseHelper.Trans.WK);
		transProjection.put(DatabaseHelper.Trans.WS, DatabaseHelper.Trans.WS);
		transProjection.put(DatabaseHelper.Trans.PLUSD, DatabaseHelper.Trans.PLUSD);
		transProjection.put(DatabaseHelper.Trans.FAT, DatabaseHelper.Trans.FAT);
		
		trans2Projection=new HashMap<String, String>();
		trans2Projection.put(Trans2Table._ID, Trans2Table._ID);
		trans2Projection.put(DatabaseHelper._COUNT, DatabaseHelper._COUNT);
		trans2Projection.put(DatabaseHelper.Trans.AID, DatabaseHelper.Trans.AID);
		trans2Projection.put(DatabaseHelper.Trans.ADATE, DatabaseHelper.Trans.ADATE);
		trans2Projection.put(DatabaseHelper.Trans.AMEMO, DatabaseHelper.Trans.AMEMO);
		trans2Projection.put(DatabaseHelper.Trans.DISTANCE, DatabaseHelper.Trans.DISTANCE);
		trans2Projection.put(DatabaseHelper.Trans.WK, DatabaseHelper.Trans.WK);
		trans2Projection.put(DatabaseHelper.Trans.WS, DatabaseHelper.Trans.WS);
		trans2Projection.put(DatabaseHelper.Trans.PLUSD, DatabaseHelper.Trans.PLUSD);
		trans2Projection.put(DatabaseHelper.Trans.FAT, DatabaseHelper.Trans.FAT);

		
		// Covers all 21 Setting columns plus _id and _count. A column added to setting in onCreate
		// or onUpgrade needs its own entry here to appear in this map.
		settingProjection=new HashMap<String, String>();
		settingProjection.put(SettingTable._ID, SettingTable._ID);
		settingProjection.put(DatabaseHelper._COUNT, DatabaseHelper._COUNT);
		settingProjection.put(DatabaseHelper.Setting.CID, DatabaseHelper.Setting.CID);
		settingProjection.put(DatabaseHelper.Setting.DORDER, DatabaseHelper.Setting.DORDER);
		settingProjection.put(DatabaseHelper.Setting.BUSFLG, DatabaseHelper.Setting.BUSFLG);
		settingProjection.put(DatabaseHelper.Setting.CLKFLG, DatabaseHelper.Setting.CLKFLG);
		settingProjection.put(DatabaseHelper.Setting.MEMFLG, DatabaseHelper.Setting.MEMFLG);
		settingProjection.put(DatabaseHelper.Setting.DSGNTYPE, DatabaseHelper.Setting.DSGNTYPE);
		settingProjection.put(DatabaseHelper.Setting.PSWD, DatabaseHelper.Setting.PSWD);
		settingProjection.put(DatabaseHelper.Setting.WK1, DatabaseHelper.Setting.WK1);
		settingProjection.put(DatabaseHelper.Setting.WK2, DatabaseHelper.Setting.WK2);
		settingProjection.put(DatabaseHelper.Setting.WK3, DatabaseHelper.Setting.WK3);
		settingProjection.put(DatabaseHelper.Setting.MINDST, DatabaseHelper.Setting.MINDST);
		settingProjection.put(DatabaseHelper.Setting.TBACK, DatabaseHelper.Setting.TBACK);
		settingProjection.put(DatabaseHelper.Setting.LBACK, DatabaseHelper.Setting.LBACK);
		settingProjection.put(DatabaseHelper.Setting.MDNUM, DatabaseHelper.Setting.MDNUM);
		settingProjection.put(DatabaseHelper.Setting.INFOFLG, DatabaseHelper.Setting.INFOFLG);
		settingProjection.put(DatabaseHelper.Setting.NICK, DatabaseHelper.Setting.NICK);
		settingProjection.put(DatabaseHelper.Setting.TKDID, DatabaseHelper.Setting.TKDID);
		settingProjection.put(DatabaseHelper.Setting.TKDBUM, DatabaseHelper.Setting.TKDBUM);
		settingProjection.put(DatabaseHelper.Setting.NICKA, DatabaseHelper.Setting.NICKA);
		settingProjection.put(DatabaseHelper.Setting.CNTRY, DatabaseHelper.Setting.CNTRY);
		settingProjection.put(DatabaseHelper.Setting.FASTFLG, DatabaseHelper.Setting.FASTFLG);
		
		// Covers every path column, including lang, which pairs with lat.
		pathProjection=new HashMap<String, String>();
		pathProjection.put(PathTable._ID, PathTable._ID);
		pathProjection.put(DatabaseHelper._COUNT, DatabaseHelper._COUNT);
		pathProjection.put(DatabaseHelper.Path.LAT, DatabaseHelper.Path.LAT);
		pathProjection.put(DatabaseHelper.Path.LANG, DatabaseHelper.Path.LANG);
		pathProjection.put(DatabaseHelper.Path.DST, DatabaseHelper.Path.DST);
		pathProjection.put(DatabaseHelper.Path.STARTT, DatabaseHelper.Path.STARTT);
		pathProjection.put(DatabaseHelper.Path.ENDT, DatabaseHelper.Path.ENDT);
		pathProjection.put(DatabaseHelper.Path.PTIME, DatabaseHelper.Path.PTIME);
		pathProjection.put(DatabaseHelper.Path.ACCY, DatabaseHelper.Path.ACCY);
	}
	
	/**
	 * Shared by every call below. It is null until setResolver runs, and until then each call
	 * throws NullPointerException.
	 */
	private static ContentResolver resolver;

	/**
	 * Must run before any other call. A later call replaces the resolver that all callers share.
	 */
	public static void setResolver(ContentResolver r) {
		resolver = r;
	}
	/**
	 * Passes no where clause or arguments, so the Uri alone picks the rows. The count of changed
	 * rows is discarded.
	 */
	public static void update(Uri uri,ContentValues values){
		resolver.update(uri, values, null, null);
	}
	/**
	 * The Uri of the new row, returned by the resolver, is discarded, so callers cannot learn the
	 * new _id from here.
	 */
	public static void insert(Uri uri,ContentValues values){
		resolver.insert(uri, values);
	}
	/**
	 * No selection arguments are passed, so any values must be written into where itself. The
	 * count of deleted rows is discarded.
	 */
	public static void delete(Uri uri,String where){
		resolver.delete(uri, where, null);
	}
	/**
	 * The where string goes through literally with null selection arguments, and order may be
	 * null. The returned Cursor can be null, and the caller owns it and must close it.
	 */
	public static Cursor query(Uri uri,String[] columns,String where,String order){
		return resolver.query(uri, columns, where, null, order);
	}
}
