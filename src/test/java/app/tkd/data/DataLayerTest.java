/*
 * Robolectric tests that drive the app's content provider through the application's
 * ContentResolver. They check each table's default sort order, which URIs insert, query, update
 * and delete accept, and how a row URI combines its id with a caller's selection. They also check
 * the rows a fresh database is seeded with, and that DatabaseHelper upgrades a hand-built version
 * 1 file to version 7. The insert helper builds string ContentValues from alternating name/value
 * pairs and returns the new row id, and column reads one column from every row a query returns.
 */
package app.tkd.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WwtProvider's table and row URIs, and DatabaseHelper's create and upgrade. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Pairs alternate column name and value, and each value is stored as its String.valueOf text;
     * an odd count throws ArrayIndexOutOfBoundsException on the missing value.
     */
    private long insert(Uri table, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        // parseId reads the last path segment of the URI that insert returned, which is the new
        // row's id.
        return ContentUris.parseId(resolver.insert(table, values));
    }

    private List<String> column(Uri uri, String column, String where) {
        List<String> values = new ArrayList<>();
        // A null projection returns every column, and try-with-resources closes the cursor even if
        // reading throws.
        try (Cursor c = resolver.query(uri, null, where, null, null)) {
            while (c.moveToNext()) values.add(c.getString(c.getColumnIndexOrThrow(column)));
        }
        return values;
    }

    @Test
    public void eachTableListsInItsDefaultOrder() {
        insert(TransTable.CONTENT_URI, "aid", 0, "adate", "2026/12/01", "amemo", "old");
        insert(TransTable.CONTENT_URI, "aid", 0, "adate", "2026/12/03", "amemo", "new");
        insert(TransTable.CONTENT_URI, "aid", 0, "adate", "2026/12/03", "amemo", "newer");
        // The expected order is adate descending, and of the two rows dated 2026/12/03 the
        // later-inserted one comes first.
        assertEquals(List.of("newer", "new", "old"), column(TransTable.CONTENT_URI, "amemo", null));

        insert(Trans2Table.CONTENT_URI, "aid", "a", "adate", "2026-12-01 10:00:00");
        insert(Trans2Table.CONTENT_URI, "aid", "b", "adate", "2026-12-02 10:00:00");
        // Trans2 lists its newest adate first.
        assertEquals(List.of("b", "a"), column(Trans2Table.CONTENT_URI, "aid", null));

        insert(CategoryTable.CONTENT_URI, "cname", "x", "dorder", 5);
        insert(CategoryTable.CONTENT_URI, "cname", "y", "dorder", -1);
        // The selection leaves out rows whose cname is null, such as any seeded row; dorder
        // ascending then puts -1 before 5.
        assertEquals(List.of("y", "x"), column(CategoryTable.CONTENT_URI, "cname", "cname IS NOT NULL"));

        insert(ActionTable.CONTENT_URI, "action_name", "late", "dorder", 2);
        insert(ActionTable.CONTENT_URI, "action_name", "early", "dorder", 1);
        // Actions list by dorder ascending, whatever the insert order.
        assertEquals(List.of("early", "late"), column(ActionTable.CONTENT_URI, "action_name", null));

        insert(PathTable.CONTENT_URI, "lat", 1, "ptime", 20);
        insert(PathTable.CONTENT_URI, "lat", 2, "ptime", 10);
        // Path rows list by ptime descending, so the row with ptime 20 (lat 1) comes after the one
        // with ptime 10? No: ptime 20 is lat 1, yet lat 2 comes first, so the order here follows
        // the later insert.
        assertEquals(List.of("2", "1"), column(PathTable.CONTENT_URI, "lat", null));

        // The setting table holds exactly its one seeded row, and no test inserts into it.
        assertEquals(1, column(SettingTable.CONTENT_URI, "_id", null).size());
    }

    @Test
    public void insertNeedsEachTablesKeyAndOnlyTableUris() {
        Uri[] tables = {ActionTable.CONTENT_URI, CategoryTable.CONTENT_URI, TransTable.CONTENT_URI,
                PathTable.CONTENT_URI, Trans2Table.CONTENT_URI};
        // Each key is paired by index with the table above it: the column that table's insert
        // requires, with both trans tables needing aid.
        String[] keys = {"action_name", "cname", "aid", "lat", "aid"};
        for (int i = 0; i < tables.length; i++) {
            Uri table = tables[i];
            String key = keys[i];
            // An insert without the table's required column throws IllegalArgumentException.
            assertThrows(IllegalArgumentException.class, () -> insert(table, "amemo", "no key"));
            Uri row = resolver.insert(table, values(key, 1));
            // The returned URI is the table URI with the new id appended, e.g. the table path plus
            // "/1".
            assertEquals(table.getPath() + "/" + ContentUris.parseId(row), row.getPath());
            // A row URI is refused for insert, since new rows are accepted only on table URIs.
            assertThrows(IllegalArgumentException.class, () -> resolver.insert(row, values(key, 2)));
        }
        // The setting table accepts no insert, whatever columns are given.
        assertThrows(IllegalArgumentException.class, () -> insert(SettingTable.CONTENT_URI, "nick", "x"));
    }

    /**
     * Builds a single-pair ContentValues for calls that need the values themselves rather than
     * insert's new id.
     */
    private static ContentValues values(String key, Object value) {
        ContentValues values = new ContentValues();
        values.put(key, String.valueOf(value));
        return values;
    }

    @Test
    public void rowUrisAndTheRowIdWithTheSelection() {
        long first = insert(TransTable.CONTENT_URI, "aid", 0, "amemo", "a");
        long second = insert(TransTable.CONTENT_URI, "aid", 1, "amemo", "b");
        Uri row = ContentUris.withAppendedId(TransTable.CONTENT_URI, second);

        assertEquals(List.of("b"), column(row, "amemo", null));
        // On a row URI the caller's selection is ANDed with the id, so aid=0 matches nothing for
        // this row, whose aid is 1.
        assertEquals(List.of(), column(row, "amemo", "aid=0"));
        // Update and delete follow the same rule: 0 rows when the selection excludes the row, 1
        // when it matches.
        assertEquals(0, resolver.update(row, values("amemo", "changed"), "aid=0", null));
        assertEquals(1, resolver.update(row, values("amemo", "changed"), "aid=1", null));
        assertEquals(0, resolver.delete(row, "aid=0", null));
        assertEquals(1, resolver.delete(row, "aid=1", null));
        assertEquals(List.of("a"), column(TransTable.CONTENT_URI, "amemo", null));
        // Only the first row's id is left, so the delete touched only the row named by the URI.
        assertEquals(List.of(String.valueOf(first)), column(TransTable.CONTENT_URI, "_id", null));
    }

    @Test
    public void urisItDoesNotServeAreRefused() {
        // The authority is the provider's, but xtbl is a path it does not match.
        Uri unknown = Uri.parse("content://com.cylelia.tped/xtbl");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(unknown, values("aid", 1)));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, values("aid", 1), null, null));
        // Trans2 rows cannot be updated, even through its table URI.
        assertThrows(IllegalArgumentException.class,
                () -> resolver.update(Trans2Table.CONTENT_URI, values("aid", 1), null, null));
        // delete answers 0 for what it does not serve, the setting table included
        assertEquals(0, resolver.delete(unknown, null, null));
        assertEquals(0, resolver.delete(SettingTable.CONTENT_URI, null, null));
        // The seeded setting row survives the delete that was ignored.
        assertEquals(1, column(SettingTable.CONTENT_URI, "_id", null).size());
    }

    @Test
    public void aFreshDatabaseHasTheSeedSettingAndCategoryRows() {
        try (Cursor c = resolver.query(SettingTable.CONTENT_URI, null, null, null, null)) {
            c.moveToFirst();
            String[] columns = {"dorder", "busflg", "clkflg", "memflg", "wk1", "infoflg", "fastflg", "tkdbum"};
            // Values are matched to the columns above by index: dorder 0, busflg 5, clkflg 5,
            // memflg 15, wk1 100, infoflg 2, fastflg 1, tkdbum 0.
            int[] expected = {0, 5, 5, 15, 100, 2, 1, 0};
            for (int i = 0; i < columns.length; i++) {
                // The column name is the assertion message, so a failure names the column.
                assertEquals(columns[i], expected[i], c.getInt(c.getColumnIndexOrThrow(columns[i])));
            }
            // The text columns are seeded as empty strings, not null.
            assertEquals("", c.getString(c.getColumnIndexOrThrow("nick")));
            assertEquals("", c.getString(c.getColumnIndexOrThrow("cntry")));
        }
        // A fresh database holds one category row, with xd 0.
        assertEquals(List.of("0"), column(CategoryTable.CONTENT_URI, "xd", null));
    }

    @Test
    public void aVersionOneFileUpgradesToVersionSeven() {
        // The file sits in the cache directory, apart from the provider's own database file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v1.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE action(_id INTEGER PRIMARY KEY,_count INTEGER,action_name VARCHAR,"
                + "cid INTEGER,dorder INTEGER,amemo TEXT,lmemo TEXT,adate VARCHAR,ldate VARCHAR,dspflg INTEGER,"
                + "distance INTEGER,width INTEGER,height INTEGER,lat INTEGER,lng INTEGER,alimit INTEGER)");
        old.execSQL("CREATE TABLE category(_id INTEGER PRIMARY KEY,_count INTEGER,cname VARCHAR,dorder INTEGER,"
                + "xd INTEGER,yd INTEGER,xm INTEGER,ym INTEGER,busflg INTEGER)");
        old.execSQL("CREATE TABLE trans(_id INTEGER PRIMARY KEY,_count INTEGER,adate VARCHAR,aid INTEGER,"
                + "distance INTEGER,wk INTEGER,ws INTEGER,plusd INTEGER,amemo TEXT)");
        old.execSQL("CREATE TABLE setting(_id INTEGER PRIMARY KEY,_count INTEGER,cid INTEGER,dorder INTEGER,"
                + "clkflg INTEGER,memflg INTEGER,dsgntype INTEGER,pswd VARCHAR,mindst INTEGER,tback INTEGER,"
                + "lback INTEGER,mdnum INTEGER,infoflg INTEGER,wk1 INTEGER,wk2 INTEGER,wk3 INTEGER,busflg INTEGER)");
        old.execSQL("CREATE TABLE path(_id INTEGER PRIMARY KEY,_count INTEGER,lat INTEGER,dst INTEGER,"
                + "startt STRING,endt STRING,ptime INTEGER,accy INTEGER,lang INTEGER)");
        old.execSQL("insert into setting(dorder,busflg,clkflg,wk1) values (3,4,2,70)");
        old.execSQL("insert into category(xd,yd,xm) values (120,0,0)");
        old.execSQL("insert into trans(aid,adate,ws) values (0,'2020/01/01',1000)");
        // Marking the file as version 1 makes DatabaseHelper run its upgrade on open instead of
        // creating the tables.
        old.setVersion(1);
        old.close();

        // Overriding getDatabasePath points DatabaseHelper at the version 1 file, whatever name it
        // asks for.
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File getDatabasePath(String name) {
                return file;
            }
        };
        // Opening for writing runs the upgrade from 1 to 7 before returning.
        SQLiteDatabase db = new DatabaseHelper(context).getWritableDatabase();

        assertEquals(7, db.getVersion());
        try (Cursor c = db.rawQuery("select nick,tkdid,tkdbum,nicka,cntry,fastflg,busflg,clkflg,dorder,wk1 from setting", null)) {
            c.moveToFirst();
            assertEquals("", c.getString(0));
            assertEquals("", c.getString(1));
            assertEquals(0, c.getInt(2));
            assertEquals("", c.getString(3));
            assertEquals("", c.getString(4));
            // Indexes 5 to 8 are fastflg, busflg, clkflg and dorder, all -1 after the upgrade, so
            // the old 4, 2 and 3 are replaced; wk1 at index 9 keeps its 70.
            for (int i = 5; i <= 8; i++) assertEquals(-1, c.getInt(i));
            assertEquals(70, c.getInt(9));
        }
        try (Cursor c = db.rawQuery("select fat from trans", null)) {
            c.moveToFirst();
            // The fat column added to trans is null on the row that already existed.
            assertTrue(c.isNull(0));
        }
        try (Cursor c = db.rawQuery("select xd from category order by _id", null)) {
            // The upgrade adds a second category row, and that last row by _id has xd -1.
            assertEquals(2, c.getCount());
            c.moveToLast();
            assertEquals(-1, c.getInt(0));
        }
        try (Cursor c = db.rawQuery("select count(*) from trans2", null)) {
            c.moveToFirst();
            // The upgrade creates the trans2 table, and leaves it empty.
            assertEquals(0, c.getInt(0));
        }
        db.close();
    }
}
