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
     * Codes come in pairs: odd for a table URI, the next even number for one row of it.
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
     * Opened once in onCreate and shared by every operation as a single writable handle.
     */
    private SQLiteDatabase database;

    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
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

    /**
     * Item URIs join the path's _id with the caller's selection using AND, so a selection can only
     * narrow the deletion to that row. Unmatched URIs delete nothing and return 0.
     */
    @Override
    public final int delete(Uri paramUri, String paramString, String[] paramArrayOfString) {
        int i = 0;
        // A null selection on a table URI removes every row of that table, as
        // SQLiteDatabase.delete does.
        if (paramUri == null) throw new IllegalArgumentException("");

        String str = "";
        switch (URI_MATCHER.match(paramUri)) {
            default:
                break;

            case ACTION_ITEM: {
                // Segment 1 is the row id of "table/#", and the # pattern only matches digits.
                str = (String) paramUri.getPathSegments().get(1);
                i = database.delete("action", "_id=" + str +
                        (!TextUtils.isEmpty(paramString) ? " AND (" + paramString + ")" : ""), paramArrayOfString);

                break;
            }
            case CATEGORY_ITEM: {
                str = (String) paramUri.getPathSegments().get(1);
                i = database.delete("category", "_id=" + str +
                        (!TextUtils.isEmpty(paramString) ? " AND (" + paramString + ")" : ""), paramArrayOfString);

                break;
            }
            case ACTION_ITEMS: {
                i = database.delete("action", paramString, paramArrayOfString);
                break;
            }
            case CATEGORY_ITEMS: {
                i = database.delete("category", paramString, paramArrayOfString);
                break;
            }
            case TRANS_ITEM: {
                str = (String) paramUri.getPathSegments().get(1);
                i = database.delete("trans", "_id=" + str +
                        (!TextUtils.isEmpty(paramString) ? " AND (" + paramString + ")" : ""), paramArrayOfString);

                break;
            }
            case TRANS_ITEMS: {
                i = database.delete("trans", paramString, paramArrayOfString);
                break;
            }

            case PATH_ITEM: {
                str = (String) paramUri.getPathSegments().get(1);
                i = database.delete("path", "_id=" + str +
                        (!TextUtils.isEmpty(paramString) ? " AND (" + paramString + ")" : ""), paramArrayOfString);

                break;
            }
            case PATH_ITEMS: {
                i = database.delete("path", paramString, paramArrayOfString);
                break;
            }

            case TRANS2_ITEM: {
                str = (String) paramUri.getPathSegments().get(1);
                i = database.delete("trans2", "_id=" + str +
                        (!TextUtils.isEmpty(paramString) ? " AND (" + paramString + ")" : ""), paramArrayOfString);

                break;
            }
            case TRANS2_ITEMS: {
                i = database.delete("trans2", paramString, paramArrayOfString);
                break;
            }
        }

        // Observers of the given URI are notified even when no row was removed.
        getContext().getContentResolver().notifyChange(paramUri, null);
        return i;
    }

    @Override
    public final String getType(Uri paramUri) {
        // No MIME type is reported for any URI.
        return null;
    }

    /**
     * Inserts only through table URIs and returns the new row's URI. Each table requires one key
     * present: action_name, cname, aid, lat, or aid for trans2. Item URIs and unknown URIs throw
     * IllegalArgumentException.
     */
    @Override
    public final Uri insert(Uri paramUri, ContentValues paramContentValues) {

        if ((paramUri == null) || (paramContentValues == null)) {
            throw new IllegalArgumentException("");
        }

        ContentValues localContentValues;
        long rowId;
        Uri contentURI;

        switch (URI_MATCHER.match(paramUri)) {
            default:
            {
                throw new IllegalArgumentException("" + paramUri);
            }
            case ACTION_ITEMS: {
                if (!paramContentValues.containsKey("action_name")) {
                    throw new IllegalArgumentException("");
                }
                localContentValues = paramContentValues;
                // SQLiteDatabase.insert returns -1 on failure, which becomes an SQLException here.
                rowId = database.insert("action", "", localContentValues);
                if (rowId <= 0L) {
                    throw new SQLException(" " + paramUri);
                }
                contentURI = ActionTable.CONTENT_URI;
                break;
            }

            case CATEGORY_ITEMS: {
                if (!paramContentValues.containsKey("cname")) {
                    throw new IllegalArgumentException("");
                }
                localContentValues = paramContentValues;
                rowId = database.insert("category", "", localContentValues);
                if (rowId <= 0L) {
                    throw new SQLException(" " + paramUri);
                }
                contentURI = CategoryTable.CONTENT_URI;
                break;
            }

            case TRANS_ITEMS: {
                if (!paramContentValues.containsKey("aid")) {
                    throw new IllegalArgumentException("");
                }
                localContentValues = paramContentValues;
                rowId = database.insert("trans", "", localContentValues);
                if (rowId <= 0L) {
                    throw new SQLException(" " + paramUri);
                }
                contentURI = TransTable.CONTENT_URI;
                break;
            }

            case PATH_ITEMS: {
                if (!paramContentValues.containsKey("lat")) {
                    throw new IllegalArgumentException("");
                }
                localContentValues = paramContentValues;
                rowId = database.insert("path", "", localContentValues);
                if (rowId <= 0L) {
                    throw new SQLException(" " + paramUri);
                }
                contentURI = PathTable.CONTENT_URI;
                break;
            }

            case TRANS2_ITEMS: {
                if (!paramContentValues.containsKey("aid")) {
                    throw new IllegalArgumentException("");
                }
                localContentValues = paramContentValues;
                rowId = database.insert("trans2", "", localContentValues);
                if (rowId <= 0L) {
                    throw new SQLException(" " + paramUri);
                }
                contentURI = Trans2Table.CONTENT_URI;
                break;
            }
        }

        // The row URI is built from the table's CONTENT_URI, not from paramUri, e.g. row 7 becomes
        // CONTENT_URI/7.
        Uri localUri = ContentUris.withAppendedId(contentURI, rowId);
        getContext().getContentResolver().notifyChange(localUri, null);
        return localUri;
    }

    @Override
    public final boolean onCreate() {
        DatabaseHelper tdb = new DatabaseHelper(getContext());
        database = tdb.getWritableDatabase();
        // A false return reports the provider as failed to start.
        return (database != null);
    }

    /**
     * Item URIs restrict to one _id through appendWhere, which the builder ANDs with the caller's
     * selection. Table URIs go through a projection map; item URIs set none. An empty sort order
     * gets a per-table default.
     */
    @Override
    public final Cursor query(Uri paramUri,
                          String[] paramArrayOfString1,
                          String paramString1,
                          String[] paramArrayOfString2, String paramString2) {
        SQLiteQueryBuilder localSQLiteQueryBuilder = new SQLiteQueryBuilder();
        switch (URI_MATCHER.match(paramUri)) {
            default:
            {
                throw new IllegalArgumentException("Unknown URL " + paramUri);
            }
            case ACTION_ITEM: {
                localSQLiteQueryBuilder.setTables("action");
                // The last segment equals segment 1 here because "table/#" has two segments.
                localSQLiteQueryBuilder.appendWhere("_id=" + paramUri.getLastPathSegment());
                if (TextUtils.isEmpty(paramString2)){
                    paramString2 = "dorder";
                }
                break;
            }

            case ACTION_ITEMS: {
                localSQLiteQueryBuilder.setTables("action");
                localSQLiteQueryBuilder.setProjectionMap(ContentOps.actionProjection);
                if (TextUtils.isEmpty(paramString2)){
                    paramString2 = "dorder";
                }
                break;
            }

            case CATEGORY_ITEM: {
                localSQLiteQueryBuilder.setTables("category");
                localSQLiteQueryBuilder.appendWhere("_id=" + paramUri.getLastPathSegment());
                if (TextUtils.isEmpty(paramString2)){
                    paramString2 = "dorder";
                }
                break;
            }

            case CATEGORY_ITEMS: {
                localSQLiteQueryBuilder.setTables("category");
                localSQLiteQueryBuilder.setProjectionMap(ContentOps.categoryProjection);
                if (TextUtils.isEmpty(paramString2)){
                    paramString2 = "dorder";
                }
                break;
            }

            case TRANS_ITEM: {
                localSQLiteQueryBuilder.setTables("trans");
                localSQLiteQueryBuilder.appendWhere("_id=" + paramUri.getLastPathSegment());
                if (TextUtils.isEmpty(paramString2)){
                    // Newest first; _id orders rows that share the same adate.
                    paramString2 = "adate desc,_id desc";
                }
                break;
            }

            case TRANS_ITEMS: {
                localSQLiteQueryBuilder.setTables("trans");
                if (TextUtils.isEmpty(paramString2)){
                    paramString2 = "adate desc,_id desc";
                }
                localSQLiteQueryBuilder.setProjectionMap(ContentOps.transProjection);
                break;
            }

            case SETTING_ITEM: {
                localSQLiteQueryBuilder.setTables("setting");
                localSQLiteQueryBuilder.appendWhere("_id=" + paramUri.getLastPathSegment());
                if (TextUtils.isEmpty(paramString2))
                    paramString2 = "_id";
                break;
            }

            case SETTING_ITEMS: {
                localSQLiteQueryBuilder.setTables("setting");
                if (TextUtils.isEmpty(paramString2))
                    paramString2 = "_id";
                localSQLiteQueryBuilder.setProjectionMap(ContentOps.settingProjection);
                break;
            }
            case PATH_ITEM: {
                localSQLiteQueryBuilder.setTables("path");
                localSQLiteQueryBuilder.appendWhere("_id=" + paramUri.getLastPathSegment());
                if (TextUtils.isEmpty(paramString2))
                    paramString2 = "ptime,_id";
                break;
            }

            case PATH_ITEMS: {
                localSQLiteQueryBuilder.setTables("path");
                if (TextUtils.isEmpty(paramString2))
                    paramString2 = "ptime,_id";
                localSQLiteQueryBuilder.setProjectionMap(ContentOps.pathProjection);
                break;
            }

            case TRANS2_ITEM: {
                localSQLiteQueryBuilder.setTables("trans2");
                localSQLiteQueryBuilder.appendWhere("_id=" + paramUri.getLastPathSegment());
                if (TextUtils.isEmpty(paramString2))
                    paramString2 = "adate desc,_id desc";
                break;
            }

            case TRANS2_ITEMS: {
                localSQLiteQueryBuilder.setTables("trans2");
                if (TextUtils.isEmpty(paramString2))
                    paramString2 = "adate desc,_id desc";
                localSQLiteQueryBuilder.setProjectionMap(ContentOps.trans2Projection);
                break;
            }

        }

        // No grouping or having. Clients refresh when paramUri is notified because of the
        // notification URI set next.
        Cursor localCursor = localSQLiteQueryBuilder.query(this.database, paramArrayOfString1, paramString1, paramArrayOfString2, null, null, paramString2);
        localCursor.setNotificationUri(getContext().getContentResolver(), paramUri);
        return localCursor;
    }

    /**
     * Covers action, category, trans, setting and path; any other URI throws. Item URIs AND the
     * path's _id with the caller's selection, as in delete.
     */
    @Override
    public final int update(Uri paramUri, ContentValues paramContentValues, String paramString, String[] paramArrayOfString) {
        int i = 0;
        String str;

        if (URI_MATCHER.match(paramUri) == ACTION_ITEMS)
            i = this.database.update("action", paramContentValues, paramString, paramArrayOfString);
        else if (URI_MATCHER.match(paramUri) == ACTION_ITEM) {
            str = (String) paramUri.getPathSegments().get(1);
            i = this.database.update("action", paramContentValues,"_id=" + str +
                    (!TextUtils.isEmpty(paramString) ? " AND (" + paramString + ")" : ""), paramArrayOfString);
        }
        else if (URI_MATCHER.match(paramUri) == CATEGORY_ITEMS)
            i = this.database.update("category", paramContentValues, paramString, paramArrayOfString);
        else if (URI_MATCHER.match(paramUri) == CATEGORY_ITEM) {
            str = (String) paramUri.getPathSegments().get(1);
            i = this.database.update("category", paramContentValues, "_id=" + str +
                    (!TextUtils.isEmpty(paramString) ? " AND (" + paramString + ")" : ""), paramArrayOfString);
        }
        else if (URI_MATCHER.match(paramUri) == TRANS_ITEMS)
            i = this.database.update("trans", paramContentValues, paramString, paramArrayOfString);
        else if (URI_MATCHER.match(paramUri) == TRANS_ITEM) {
            str = (String) paramUri.getPathSegments().get(1);
            i = this.database.update("trans", paramContentValues, "_id=" + str +
                    (!TextUtils.isEmpty(paramString) ? " AND (" + paramString + ")" : ""), paramArrayOfString);
        }
        else if (URI_MATCHER.match(paramUri) == SETTING_ITEMS)
            i = this.database.update("setting", paramContentValues, paramString, paramArrayOfString);
        else if (URI_MATCHER.match(paramUri) == SETTING_ITEM) {
            str = (String) paramUri.getPathSegments().get(1);
            i = this.database.update("setting", paramContentValues,"_id=" + str +
                    (!TextUtils.isEmpty(paramString) ? " AND (" + paramString + ")" : ""), paramArrayOfString);
        }
        else if (URI_MATCHER.match(paramUri) == PATH_ITEMS)
            i = this.database.update("path", paramContentValues, paramString, paramArrayOfString);
        else if (URI_MATCHER.match(paramUri) == PATH_ITEM) {

            str = (String) paramUri.getPathSegments().get(1);
            i = this.database.update("path", paramContentValues,
                    "_id=" + str + (!TextUtils.isEmpty(paramString) ? " AND (" + paramString + ")" : ""), paramArrayOfString);
        }
        else {
            throw new IllegalArgumentException("Unsupported URL " + paramUri);
        }
        // Notifies even when zero rows changed.
        getContext().getContentResolver().notifyChange(paramUri, null);
        return i;

    }
}
