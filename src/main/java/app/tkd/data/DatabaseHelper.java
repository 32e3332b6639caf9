/*
 * Opens and manages the SQLite file "tkd.db" at schema version 7. onCreate builds six tables in
 * one transaction and seeds one setting row and one category row. onUpgrade brings an older file
 * forward through cumulative steps chosen by the old version. onOpen turns write-ahead logging off
 * on API 28 and later. The nested classes hold the column names shared with ContentOps and the
 * provider's queries.
 */
package app.tkd.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

public final class DatabaseHelper extends SQLiteOpenHelper {
	public DatabaseHelper(Context ctx) {
		// Version 7 matches the last step in onUpgrade (oldV < 7). Raising it means adding a new
		// step there, or existing installs get no schema change.
		super(ctx, "tkd.db", null, 7);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// If any statement throws, setTransactionSuccessful is skipped and endTransaction rolls
		// every statement back, so no partial schema is left behind.
		db.beginTransaction();
		try {
			db.execSQL("CREATE TABLE action("+ActionTable._ID+
					" INTEGER "+" PRIMARY KEY,"+_COUNT+" INTEGER,"+
					ACTION_NAME+" VARCHAR,"+Action.CID+" INTEGER,"+
					Action.DORDER+" INTEGER,"+
					Action.AMEMO+" TEXT,"+Action.LMEMO+" TEXT,"+
					Action.ADATE+" VARCHAR,"+
					Action.LDATE+" VARCHAR,"+Action.DSPFLG+" INTEGER,"+Action.DISTANCE+" INTEGER,"+
					Action.WIDTH+" INTEGER,"+Action.HEIGHT+" INTEGER,"+Action.LAT+" INTEGER,"+Action.LNG+" INTEGER,"+
					Action.LIMIT+" INTEGER);");
			
			db.execSQL("CREATE TABLE category("+CategoryTable._ID+
					" INTEGER "+" PRIMARY KEY,"+_COUNT+" INTEGER,"+
					Category.CNAME+" VARCHAR,"+
					Category.DORDER+" INTEGER,"+Category.XD+" INTEGER,"+
					Category.YD+" INTEGER,"+Category.XM+" INTEGER,"+
					Category.YM+" INTEGER,"+
					Category.BUSFLG+" INTEGER);");

			// Here aid is INTEGER, while the trans2 table below declares the same column as
			// VARCHAR.
			db.execSQL("CREATE TABLE trans("+TransTable._ID+
					" INTEGER "+" PRIMARY KEY,"+_COUNT+" INTEGER,"+Trans.ADATE+" VARCHAR,"+
					Trans.AID+" INTEGER,"+Trans.DISTANCE+" INTEGER,"+Trans.WK+" INTEGER,"+
					Trans.WS+" INTEGER,"+Trans.PLUSD+" INTEGER,"+Trans.FAT+" INTEGER,"+Trans.AMEMO+" TEXT);");
			
			db.execSQL("CREATE TABLE trans2("+Trans2Table._ID+
					" INTEGER "+" PRIMARY KEY,"+_COUNT+" INTEGER,"+Trans2.ADATE+" VARCHAR,"+
					Trans2.AID+" VARCHAR,"+Trans2.DISTANCE+" INTEGER,"+Trans2.WK+" INTEGER,"+
					Trans2.WS+" INTEGER,"+Trans2.PLUSD+" INTEGER,"+Trans2.FAT+" INTEGER,"+Trans2.AMEMO+" TEXT);");
			
			db.execSQL("CREATE TABLE setting("+SettingTable._ID+
					" INTEGER "+" PRIMARY KEY,"+_COUNT+" INTEGER,"+Setting.CID+" INTEGER,"+
					Setting.DORDER+" INTEGER,"+
					Setting.CLKFLG+" INTEGER,"+Setting.MEMFLG+" INTEGER,"+
					Setting.DSGNTYPE+" INTEGER,"+Setting.PSWD+" VARCHAR,"+Setting.MINDST+" INTEGER,"+
					Setting.TBACK+" INTEGER,"+Setting.LBACK+" INTEGER,"+Setting.MDNUM+" INTEGER,"+
					Setting.INFOFLG+" INTEGER,"+
					Setting.NICK+" VARCHAR,"+
					Setting.TKDID+" VARCHAR,"+
					Setting.TKDBUM+" INTEGER,"+
					Setting.WK1+" INTEGER,"+Setting.WK2+" INTEGER,"+Setting.WK3+" INTEGER,"+
					Setting.NICKA+" VARCHAR,"+
					Setting.CNTRY+" VARCHAR,"+
					Setting.FASTFLG+" INTEGER,"+
					Setting.BUSFLG+" INTEGER"+
					");");

			db.execSQL("CREATE TABLE path("+PathTable._ID+
					" INTEGER "+" PRIMARY KEY,"+_COUNT+" INTEGER,"+ 
					Path.LAT+" INTEGER,"+
					Path.DST+" INTEGER,"+
					Path.STARTT+" STRING,"+
					Path.ENDT+" STRING,"+
					Path.PTIME+" INTEGER,"+
					Path.ACCY+" INTEGER,"+
					Path.LANG+" INTEGER"+
					");");

			// Columns left out of this insert, such as infoflg or nick, start as NULL until the
			// updates below fill them.
			db.execSQL("insert into setting(cid,dorder,busflg,clkflg,memflg,dsgntype,pswd,wk1,wk2,wk3,mindst,tback,lback,mdnum) " +
					"values (0, 1,2,5,15,100,'50',100,100,100,25,0,0,0)" +
					";");
			// Seeds one category row with xd=yd=xm=0. _id is an INTEGER PRIMARY KEY, so SQLite
			// assigns it, which is 1 in an empty table.
			db.execSQL("insert into category(xd,yd,xm) values (0,0,0)" +";");

			// These updates have no where clause and touch every setting row, which is only the
			// one seeded row here. Some override the insert: busflg goes from 2 to 5 and dorder
			// from 1 to 0, while clkflg stays 5.
			db.execSQL("update setting set infoflg=2 ;");
			db.execSQL("update setting set tkdbum=0 ;");
			db.execSQL("update setting set nick='' ;");
			db.execSQL("update setting set tkdid='' ;");
			db.execSQL("update setting set nicka='' ;");
			db.execSQL("update setting set cntry='' ;");
			db.execSQL("update setting set dorder=0 ;");
			db.execSQL("update setting set fastflg=1 ;");
			db.execSQL("update setting set busflg=5 ;");
			db.execSQL("update setting set clkflg=5 ;");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db){
		super.onOpen(db);
		// VERSION_CODES.P is API level 28. Older devices keep their default journal mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
			db.disableWriteAheadLogging();
		}
	}	
	@Override
	public void onUpgrade(SQLiteDatabase db,int oldV,int newV){
		// The checks are separate ifs, not else-ifs, so steps pile up. For example, oldV=3 runs
		// the <4, <5, <6 and <7 blocks in that order, and oldV=1 runs all six.
		if(oldV < 2){
			// ADD COLUMN leaves existing rows NULL, so the updates after it set starting values.
			db.execSQL("ALTER TABLE setting ADD COLUMN " +  Setting.NICK +" VARCHAR; ");
			db.execSQL("ALTER TABLE setting ADD COLUMN " + Setting.TKDID +" VARCHAR; ");
			db.execSQL("ALTER TABLE setting ADD COLUMN " + Setting.TKDBUM +" INTEGER; ");
			db.execSQL("update setting set "+Setting.TKDBUM+"=0 ;");
			db.execSQL("update setting set nick='' ;");
			db.execSQL("update setting set tkdid='' ;");
		}
		if(oldV < 3){
			db.execSQL("ALTER TABLE setting ADD COLUMN " +  Setting.NICKA +" VARCHAR; ");
			db.execSQL("ALTER TABLE setting ADD COLUMN " + Setting.CNTRY +" VARCHAR; ");
			db.execSQL("update setting set nicka='' ;");
			db.execSQL("update setting set cntry='' ;");
		}
		if(oldV < 4){
			// Upgraded installs get -1 in fastflg, busflg, clkflg and dorder. A fresh onCreate
			// stores 1, 5, 5 and 0 instead.
			db.execSQL("ALTER TABLE setting ADD COLUMN " +  Setting.FASTFLG +" INTEGER; ");
			db.execSQL("update setting set fastflg=-1 ;");
			db.execSQL("update setting set busflg=-1 ;");
			db.execSQL("update setting set clkflg=-1 ;");
			db.execSQL("update setting set dorder=-1 ;");
		}
		if(oldV < 5){
			db.execSQL("ALTER TABLE trans ADD COLUMN " +  Trans.FAT +" INTEGER; ");
		}
		if(oldV < 6){
			// Same statement as in onCreate. A file created at version 6 or later already has
			// trans2 and never reaches this step.
			db.execSQL("CREATE TABLE trans2("+Trans2Table._ID+
					" INTEGER "+" PRIMARY KEY,"+_COUNT+" INTEGER,"+Trans2.ADATE+" VARCHAR,"+
					Trans2.AID+" VARCHAR,"+Trans2.DISTANCE+" INTEGER,"+Trans2.WK+" INTEGER,"+
					Trans2.WS+" INTEGER,"+Trans2.PLUSD+" INTEGER,"+Trans2.FAT+" INTEGER,"+Trans2.AMEMO+" TEXT);");
		}
		if(oldV < 7){
			// Adds a category row with xd=-1 on upgrade. A fresh onCreate inserts only the row
			// with xd=0.
			db.execSQL("insert into category(xd,yd,xm) values (-1,0,0)" +";");
		}
	}
	
	//----action
	public static final String _COUNT="_count";
	/**
	 * Name column of the action table. It sits at the top level rather than inside Action.
	 */
	public static final String ACTION_NAME="action_name";
	
	/**
	 * Column names of the action table. Each holds a compile-time constant, so the inner class
	 * needs no instance.
	 */
	public  final class Action {
		private Action(){}
		public static final String CID="cid";
		public static final String DORDER="dorder";
		public static final String AMEMO="amemo";
		public static final String LMEMO="lmemo";
		public static final String ADATE="adate";
		public static final String LDATE="ldate";
		public static final String DSPFLG="dspflg";
		public static final String DISTANCE="distance";
		public static final String WIDTH="width";
		public static final String HEIGHT="height";
		public static final String LNG="lng";
		public static final String LAT="lat";
		public static final String LIMIT="alimit";
	}
	
	//----category
	public  final class Category {
		private Category(){}
		public static final String CNAME="cname";
		public static final String DORDER="dorder";
		public static final String XD="xd";
		public static final String YD="yd";
		public static final String XM="xm";
		public static final String YM="ym";
		public static final String BUSFLG="busflg";
	}
	
	//----trans
	public  final class Trans {
		private Trans(){}
		public static final String ADATE="adate";
		public static final String AID="aid";
		public static final String DISTANCE="distance";
		public static final String WK="wk";
		public static final String WS="ws";
		public static final String AMEMO="amemo";
		public static final String PLUSD="plusd";
		public static final String FAT="fat";
	}
	/**
	 * Column names of the trans2 table, used by onCreate and onUpgrade.
	 */
	public  final class Trans2 {
		private Trans2(){}
		public static final String ADATE="adate";
		public static final String AID="aid";
		public static final String DISTANCE="distance";
		public static final String WK="wk";
		public static final String WS="ws";
		public static final String AMEMO="amemo";
		public static final String PLUSD="plusd";
		public static final String FAT="fat";
	}

	//----setting
	public  final class Setting {
		private Setting(){}
		public static final String CID="cid";
		public static final String DORDER="dorder";
		public static final String BUSFLG="busflg";
		public static final String NICK="nick";
		public static final String NICKA="nicka";
		public static final String CNTRY="cntry";
		public static final String TKDID="tkdid";
		public static final String TKDBUM="tkdbum";
		public static final String CLKFLG="clkflg";
		public static final String MEMFLG="memflg";
		public static final String DSGNTYPE="dsgntype";
		public static final String PSWD="pswd";
		public static final String MINDST="mindst";
		public static final String TBACK="tback";
		public static final String LBACK="lback";
		public static final String MDNUM="mdnum";
		public static final String INFOFLG="infoflg";
		public static final String WK1="wk1";
		public static final String WK2="wk2";
		public static final String WK3="wk3";
		public static final String FASTFLG="fastflg";
	}

	//----path
	public  final class Path {
		private Path(){}
		public static final String LAT="lat";
		public static final String LANG="lang";
		public static final String DST="dst";
		public static final String STARTT="startt";
		public static final String ENDT="endt";
		public static final String PTIME="ptime";
		public static final String ACCY="accy";
	}	
}
