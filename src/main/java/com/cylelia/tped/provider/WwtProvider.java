/*
 * Exposes the app's SQLite tables through a content provider. A static UriMatcher turns each path
 * into one of twelve codes, and delete, insert, query and update switch on that code to pick the
 * table and, for row URIs, an extra _id condition. onCreate opens one writable database that every
 * later call shares. Each write notifies observers, and query cursors watch the queried URI, so
 * clients see changes. Supported operations differ per table, as noted at each method.
 */
package com.cylelia.tped.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import app.tkd.data.ActionTable;
import app.tkd.data.CategoryTable;
import app.tkd.data.ContentOps;
import app.tkd.data.DatabaseHelper;
import app.tkd.data.PathTable;
import app.tkd.data.Trans2Table;
import app.tkd.data.TransTable;

/**
 * Serves six tables under authority "com.cylelia.tped". Each "xtbl" URI addresses a whole table and
 * each "xtbl/#" a single row by _id.
 */
public class WwtProvider extends ContentProvider {

    /**
     * Codes come in pairs per table: the odd code is the whole table, the next even code a single
     * row of it.
     */
    private static final int ACTION_ITEMS = 1001;
    private static final int ACTION_ITEM = 1002;
    private static final int CATEGORY_ITEMS = 1003;
    private static final int CATEGORY_ITEM = 1004;
    private static final int TRANS_ITEMS = 1005;
    private static final int TRANS_ITEM = 1006;
    private static final int SETTING_ITEMS = 1007;
    private static final int SETTING_ITEM = 1008;
    private static final int PATH_ITEMS = 1009;
    private static final int PATH_ITEM = 1010;
    private static final int TRANS2_ITEMS = 1011;
    private static final int TRANS2_ITEM = 1012;

    /**
     * Opened once in onCreate and reused by every operation; null until then.
     */
    private SQLiteDatabase database;

    /**
     * With NO_MATCH, any URI not added below matches -1 and lands in each method's default or
     * final else handling.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Path segment to table: atbl action, ctbl category, ttbl trans, stbl setting, ptbl path,
        // t2tbl trans2. The # wildcard matches only digits, so ttbl/abc is unmatched.
        URI_MATCHER.addURI("com.cylelia.tped", "atbl", ACTION_ITEMS);
        URI_MATCHER.addURI("com.cylelia.tped", "atbl/#", ACTION_ITEM);
        URI_MATCHER.addURI("com.cylelia.tped", "ctbl", CATEGORY_ITEMS);
        URI_MATCHER.addURI("com.cylelia.tped", "ctbl/#", CATEGORY_ITEM);
        URI_MATCHER.addURI("com.cylelia.tped", "ttbl", TRANS_ITEMS);
        URI_MATCHER.addURI("com.cylelia.tped", "ttbl/#", TRANS_ITEM);
        URI_MATCHER.addURI("com.cylelia.tped", "stbl", SETTING_ITEMS);
        URI_MATCHER.addURI("com.cylelia.tped", "stbl/#", SETTING_ITEM);
        URI_MATCHER.addURI("com.cylelia.tped", "ptbl", PATH_ITEMS);
        URI_MATCHER.addURI("com.cylelia.tped", "ptbl/#", PATH_ITEM);
        URI_MATCHER.addURI("com.cylelia.tped", "t2tbl", TRANS2_ITEMS);
        URI_MATCHER.addURI("com.cylelia.tped", "t2tbl/#", TRANS2_ITEM);

    }

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        // Only a null uri throws. An unknown URI and both setting URIs fall to default, delete
        // nothing and return 0, yet still notify observers.
        if (uri == null) throw new IllegalArgumentException("");

        String id = "";
        switch (URI_MATCHER.match(uri)) {
            default:
                break;

            case ACTION_ITEM: {
                // Segment 1 is the digits after the table name, e.g. atbl/5 gives "5".
                id = uri.getPathSegments().get(1);
                // A non-empty selection is ANDed in parentheses so its own ORs stay grouped.
                // atbl/5 with selection "dorder>2" gives "_id=5 AND (dorder>2)", and selectionArgs
                // fill its ? marks.
                count = database.delete("action", "_id=" + id +
                        (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);

                break;
            }
            case CATEGORY_ITEM: {
                id = uri.getPathSegments().get(1);
                count = database.delete("category", "_id=" + id +
                        (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);

                break;
            }
            // Whole-table deletes pass selection through unchanged; per SQLiteDatabase.delete a
            // null selection removes every row.
            case ACTION_ITEMS: {
                count = database.delete("action", selection, selectionArgs);
                break;
            }
            case CATEGORY_ITEMS: {
                count = database.delete("category", selection, selectionArgs);
                break;
            }
            case TRANS_ITEM: {
                id = uri.getPathSegments().get(1);
                count = database.delete("trans", "_id=" + id +
                        (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);

                break;
            }
            case TRANS_ITEMS: {
                count = database.delete("trans", selection, selectionArgs);
                break;
            }

            case PATH_ITEM: {
                id = uri.getPathSegments().get(1);
                count = database.delete("path", "_id=" + id +
                        (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);

                break;
            }
            case PATH_ITEMS: {
                count = database.delete("path", selection, selectionArgs);
                break;
            }

            case TRANS2_ITEM: {
                id = uri.getPathSegments().get(1);
                count = database.delete("trans2", "_id=" + id +
                        (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);

                break;
            }
            case TRANS2_ITEMS: {
                count = database.delete("trans2", selection, selectionArgs);
                break;
            }
        }

        // Observers are notified on the uri as passed, even when nothing was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public final String getType(Uri uri) {
        return null;
    }

    @Override
    public final Uri insert(Uri uri, ContentValues values) {

        if ((uri == null) || (values == null)) {
            throw new IllegalArgumentException("");
        }

        long rowId;
        Uri contentURI;

        // Each table requires one key before inserting: action_name for action, cname for
        // category, aid for trans, lat for path and aid for trans2. The key's value itself may
        // still be null.
        switch (URI_MATCHER.match(uri)) {
            default:
            {
                throw new IllegalArgumentException("" + uri);
            }
            case ACTION_ITEMS: {
                if (!values.containsKey("action_name")) {
                    throw new IllegalArgumentException("");
                }
                // The empty nullColumnHack only matters for empty values, which the key check
                // above already rules out.
                rowId = database.insert("action", "", values);
                // SQLiteDatabase.insert reports failure as -1, so any id of 0 or below is raised
                // as SQLException instead of being returned.
                if (rowId <= 0L) {
                    throw new SQLException(" " + uri);
                }
                contentURI = ActionTable.CONTENT_URI;
                break;
            }

            case CATEGORY_ITEMS: {
                if (!values.containsKey("cname")) {
                    throw new IllegalArgumentException("");
                }
                rowId = database.insert("category", "", values);
                if (rowId <= 0L) {
                    throw new SQLException(" " + uri);
                }
                contentURI = CategoryTable.CONTENT_URI;
                break;
            }

            case TRANS_ITEMS: {
                if (!values.containsKey("aid")) {
                    throw new IllegalArgumentException("");
                }
                rowId = database.insert("trans", "", values);
                if (rowId <= 0L) {
                    throw new SQLException(" " + uri);
                }
                contentURI = TransTable.CONTENT_URI;
                break;
            }

            case PATH_ITEMS: {
                if (!values.containsKey("lat")) {
                    throw new IllegalArgumentException("");
                }
                rowId = database.insert("path", "", values);
                if (rowId <= 0L) {
                    throw new SQLException(" " + uri);
                }
                contentURI = PathTable.CONTENT_URI;
                break;
            }

            case TRANS2_ITEMS: {
                if (!values.containsKey("aid")) {
                    throw new IllegalArgumentException("");
                }
                rowId = database.insert("trans2", "", values);
                if (rowId <= 0L) {
                    throw new SQLException(" " + uri);
                }
                contentURI = Trans2Table.CONTENT_URI;
                break;
            }
        }

        // The row URI is built from the table's CONTENT_URI, not from the given uri, e.g. row 7 becomes
        // CONTENT_URI/7.
        Uri rowUri = ContentUris.withAppendedId(contentURI, rowId);
        // The change is announced on the new row URI. Observers registered on the table URI with
        // descendants enabled also receive it.
        getContext().getContentResolver().notifyChange(rowUri, null);
        return rowUri;
    }

    @Override
    public final boolean onCreate() {
        database = new DatabaseHelper(getContext()).getWritableDatabase();
        return (database != null);
    }

    @Override
    public final Cursor query(Uri uri,
                          String[] projection,
                          String selection,
                          String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        switch (URI_MATCHER.match(uri)) {
            default:
            {
                throw new IllegalArgumentException("Unknown URL " + uri);
            }
            case ACTION_ITEM: {
                builder.setTables("action");
                // Row URIs restrict by the last path segment, e.g. atbl/5 adds _id=5, and the
                // builder ANDs the caller's selection with it. Row cases set no projection map, so
                // projection columns pass through unmapped.
                builder.appendWhere("_id=" + uri.getLastPathSegment());
                if (TextUtils.isEmpty(sortOrder)){
                    // A caller's sortOrder wins; only an empty or null one takes the table
                    // default.
                    sortOrder = "dorder";
                }
                break;
            }

            case ACTION_ITEMS: {
                builder.setTables("action");
                builder.setProjectionMap(ContentOps.actionProjection);
                if (TextUtils.isEmpty(sortOrder)){
                    sortOrder = "dorder";
                }
                break;
            }

            case CATEGORY_ITEM: {
                builder.setTables("category");
                builder.appendWhere("_id=" + uri.getLastPathSegment());
                if (TextUtils.isEmpty(sortOrder)){
                    sortOrder = "dorder";
                }
                break;
            }

            case CATEGORY_ITEMS: {
                builder.setTables("category");
                builder.setProjectionMap(ContentOps.categoryProjection);
                if (TextUtils.isEmpty(sortOrder)){
                    sortOrder = "dorder";
                }
                break;
            }

            case TRANS_ITEM: {
                builder.setTables("trans");
                builder.appendWhere("_id=" + uri.getLastPathSegment());
                if (TextUtils.isEmpty(sortOrder)){
                    // Trans rows default to newest adate first, with the higher _id breaking ties
                    // on the same adate.
                    sortOrder = "adate desc,_id desc";
                }
                break;
            }

            case TRANS_ITEMS: {
                builder.setTables("trans");
                if (TextUtils.isEmpty(sortOrder)){
                    sortOrder = "adate desc,_id desc";
                }
                builder.setProjectionMap(ContentOps.transProjection);
                break;
            }

            case SETTING_ITEM: {
                builder.setTables("setting");
                builder.appendWhere("_id=" + uri.getLastPathSegment());
                if (TextUtils.isEmpty(sortOrder))
                    sortOrder = "_id";
                break;
            }

            case SETTING_ITEMS: {
                builder.setTables("setting");
                if (TextUtils.isEmpty(sortOrder))
                    sortOrder = "_id";
                builder.setProjectionMap(ContentOps.settingProjection);
                break;
            }
            case PATH_ITEM: {
                builder.setTables("path");
                builder.appendWhere("_id=" + uri.getLastPathSegment());
                if (TextUtils.isEmpty(sortOrder))
                    sortOrder = "ptime,_id";
                break;
            }

            case PATH_ITEMS: {
                builder.setTables("path");
                if (TextUtils.isEmpty(sortOrder))
                    sortOrder = "ptime,_id";
                builder.setProjectionMap(ContentOps.pathProjection);
                break;
            }

            case TRANS2_ITEM: {
                builder.setTables("trans2");
                builder.appendWhere("_id=" + uri.getLastPathSegment());
                if (TextUtils.isEmpty(sortOrder))
                    sortOrder = "adate desc,_id desc";
                break;
            }

            case TRANS2_ITEMS: {
                builder.setTables("trans2");
                if (TextUtils.isEmpty(sortOrder))
                    sortOrder = "adate desc,_id desc";
                builder.setProjectionMap(ContentOps.trans2Projection);
                break;
            }

        }

        // No grouping or having. Clients refresh when uri is notified because of the
        // notification URI set next.
        Cursor cursor = builder.query(this.database, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        String id;

        // An else-if chain stands in for a switch. match returns the same code on each call, so
        // exactly one branch runs.
        if (URI_MATCHER.match(uri) == ACTION_ITEMS)
            count = this.database.update("action", values, selection, selectionArgs);
        else if (URI_MATCHER.match(uri) == ACTION_ITEM) {
            // e.g. stbl/2 with selection "x=?" updates where "_id=2 AND (x=?)". values must not be
            // empty, since SQLiteDatabase.update needs at least one column.
            id = uri.getPathSegments().get(1);
            count = this.database.update("action", values,"_id=" + id +
                    (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
        }
        else if (URI_MATCHER.match(uri) == CATEGORY_ITEMS)
            count = this.database.update("category", values, selection, selectionArgs);
        else if (URI_MATCHER.match(uri) == CATEGORY_ITEM) {
            id = uri.getPathSegments().get(1);
            count = this.database.update("category", values, "_id=" + id +
                    (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
        }
        else if (URI_MATCHER.match(uri) == TRANS_ITEMS)
            count = this.database.update("trans", values, selection, selectionArgs);
        else if (URI_MATCHER.match(uri) == TRANS_ITEM) {
            id = uri.getPathSegments().get(1);
            count = this.database.update("trans", values, "_id=" + id +
                    (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
        }
        else if (URI_MATCHER.match(uri) == SETTING_ITEMS)
            count = this.database.update("setting", values, selection, selectionArgs);
        else if (URI_MATCHER.match(uri) == SETTING_ITEM) {
            id = uri.getPathSegments().get(1);
            count = this.database.update("setting", values,"_id=" + id +
                    (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
        }
        else if (URI_MATCHER.match(uri) == PATH_ITEMS)
            count = this.database.update("path", values, selection, selectionArgs);
        else if (URI_MATCHER.match(uri) == PATH_ITEM) {

            id = uri.getPathSegments().get(1);
            count = this.database.update("path", values,
                    "_id=" + id + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : ""), selectionArgs);
        }
        else {
            throw new IllegalArgumentException("Unsupported URL " + uri);
        }
        // Reached only after an update branch ran, because unsupported URIs throw first.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;

    }
}
