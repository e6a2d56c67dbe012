/*
 * Exposes the SQLite table indextable to other components as an Android ContentProvider. A static
 * UriMatcher turns each incoming URI into an int code, and each CRUD method switches on that code,
 * rejecting codes it does not handle with IllegalArgumentException. Every method uses the DbHelper
 * obtained in onCreate, so onCreate must run first. Writes notify the ContentResolver on the URI
 * they were given (insert uses the new row's URI), and query registers its URI on the returned
 * cursor so observers learn of those changes.
 */
package net.minerex.newapp.data.contentprovider;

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

import java.util.HashMap;

import net.minerex.newapp.data.database.DbHelper;

/**
 * Provides access to the index table. Each row has
 * a title, summy, event_url, type, operatorid etc...
 */
public class IndexContentProvider extends ContentProvider {

    /**
     * Set once in onCreate; the other methods use it without a null check.
     */
    private DbHelper dbHelper;

	/**
	 * Full schema for the table: _id autoincrements, type is stored as an integer, and every other
	 * column, the time fields included, is text.
	 */
	public static final String CREATE_TABLE_SQL =
        "create table indextable(_id integer primary key autoincrement,title text,summy text,pic_url text,type integer,event_url text" +
		",link_url text,operatorid text,starttime text,endtime text,createtime text,updatetime text);";

	public static final String DROP_TABLE_SQL =
		    "drop table if exists indextable";

    /**
     * CONTENT_URI and every UriMatcher pattern are built from this authority, so it must match the
     * one the provider is registered under.
     */
    private static final String AUTHORITY = "net.minerex.newapp.data.contentprovider.indexcontentprovider";
    private static final String TABLE_NAME = "indextable";

    /**
     * Uri for this content provider.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

    public static final String _ID = "_id";									// Type: INTEGER PRIMARY KEY AUTOINCREMENT
    public static final String TITLE = "title";									// Type: TEXT
    public static final String SUMMY = "summy";									// Type: TEXT
    public static final String PIC_URL = "pic_url";									// Type: TEXT
    public static final String EVENT_URL = "event_url";									// Type: TEXT
    public static final String LINK_URL = "link_url";									// Type: TEXT
    public static final String TYPE = "type";									// Type: INT
    public static final String OPERATORID = "operatorid";		                // Type: TEXT
    public static final String STARTTIME = "starttime";
    public static final String ENDTIME = "endtime";
    public static final String CREATETIME = "createtime";
    public static final String UPDATETIME = "updatetime";

    /**
     * Key that a bulkInsert caller sets in the first ContentValues to choose append over replace;
     * it is removed from every row before insertion, so it never reaches the table.
     */
    public static final String APPEND = "append";

    /**
     * Match codes returned by URL_MATCHER. query handles only INDEX, INDEX__ID and
     * INDEX_INDEX_TITLE, so the other codes fall to its default branch and throw.
     */
    private static final int INDEX = 1;
    private static final int INDEX__ID = 2;

    private static final int INDEX_INDEX_TITLE= 3;
    private static final int INDEX_INDEX_SUMMY= 4;
    private static final int INDEX_INDEX_PIC_URL= 5;
    private static final int INDEX_INDEX_EVENT_URL= 6;
    private static final int INDEX_INDEX_LINK_URL= 7;
    private static final int INDEX_INDEX_TYPE= 8;
    private static final int INDEX_INDEX_OPERATORID= 9;
    private static final int INDEX_INDEX_STARTTIME= 10;
    private static final int INDEX_INDEX_ENDTIME= 11;
    private static final int INDEX_INDEX_CREATETIME= 12;
    private static final int INDEX_INDEX_UPDATETIME= 13;


    private static final UriMatcher URL_MATCHER;

    /**
     * The default sort order for common queries
     */
    public static final String DEFAULT_SORT_ORDER = _ID + " ASC";

    /**
     * Maps caller column names to the names used in the SELECT; SQLite column names are
     * case-insensitive, so the upper-case values still resolve to the lower-case columns. query
     * applies it only for the whole-table URI.
     */
    private static HashMap<String, String> INDEX_PROJECTION_MAP;

    static {
        URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), INDEX);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#", INDEX__ID);
        // Each * pattern takes one free-text segment after a fixed segment; the title route uses
        // index_title, while the others use index_index_ plus the column name.
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/index_title/*", INDEX_INDEX_TITLE);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/index_index_summy/*", INDEX_INDEX_SUMMY);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/index_index_pic_url/*", INDEX_INDEX_PIC_URL);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/index_index_event_url/*", INDEX_INDEX_EVENT_URL);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/index_index_link_url/*", INDEX_INDEX_LINK_URL);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/index_index_type/*", INDEX_INDEX_TYPE);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/index_index_operatorid/*", INDEX_INDEX_OPERATORID);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/index_index_starttime/*", INDEX_INDEX_STARTTIME);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/index_index_endtime/*", INDEX_INDEX_ENDTIME);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/index_index_createtime/*", INDEX_INDEX_CREATETIME);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/index_index_updatetime/*", INDEX_INDEX_UPDATETIME);


        INDEX_PROJECTION_MAP = new HashMap<String, String>();
        INDEX_PROJECTION_MAP.put(_ID, _ID);
        INDEX_PROJECTION_MAP.put(TITLE, TITLE);
        INDEX_PROJECTION_MAP.put(SUMMY, "SUMMY");
        INDEX_PROJECTION_MAP.put(PIC_URL, "PIC_URL");
        INDEX_PROJECTION_MAP.put(EVENT_URL, "EVENT_URL");
        INDEX_PROJECTION_MAP.put(LINK_URL, "LINK_URL");
        INDEX_PROJECTION_MAP.put(TYPE, "TYPE");
        INDEX_PROJECTION_MAP.put(OPERATORID, "OPERATORID");
        INDEX_PROJECTION_MAP.put(STARTTIME, "STARTTIME");
        INDEX_PROJECTION_MAP.put(ENDTIME, "ENDTIME");
        INDEX_PROJECTION_MAP.put(CREATETIME, "CREATETIME");
        INDEX_PROJECTION_MAP.put(UPDATETIME, "UPDATETIME");
    }

    @Override
    public boolean onCreate() {
    	// Returning false tells the platform the provider failed to start when no helper is
    	// available.
    	dbHelper = DbHelper.getinstance(getContext());
		if (dbHelper == null) {
			return false;
		}
		return true;
    }

    @Override
    public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sort) {
    	SQLiteDatabase mDB = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (URL_MATCHER.match(url)) {
            case INDEX:
                qb.setTables(TABLE_NAME);
                qb.setProjectionMap(INDEX_PROJECTION_MAP);
                break;

            case INDEX__ID:
                qb.setTables(TABLE_NAME);
                // Path segments exclude the authority, so for .../indextable/5 they are
                // [indextable, 5] and get(1) is "5"; the # pattern ensures it is numeric before it
                // is concatenated into the WHERE.
                qb.appendWhere(_ID + "=" + url.getPathSegments().get(1));
                break;

            case INDEX_INDEX_TITLE:
                qb.setTables(TABLE_NAME);
                qb.appendWhere(TITLE + "=");
                // For [indextable, index_title, News], segment 2 is quoted as an SQL literal,
                // giving title='News', which is ANDed with any caller selection.
                qb.appendWhereEscapeString(url.getPathSegments().get(2));
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }

        // If no sort order is specified use the default
        String orderBy;
        if (TextUtils.isEmpty(sort)) {
            orderBy = DEFAULT_SORT_ORDER;
        } else {
            orderBy = sort;
        }

        // Run the query
        Cursor c = qb.query(mDB, projection, selection, selectionArgs, null, null, orderBy);

        // Tell the cursor what uri to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), url);
        return c;
    }

    @Override
    public String getType(Uri url) {
        // The dir type covers the whole table, and the item type covers the id and title routes;
        // any other matcher code throws here too.
        int count = URL_MATCHER.match(url);
        String s;
        switch (count) {
            case INDEX:
                s = "vnd.android.cursor.dir/vnd.net.xici.newapp.index";
                break;

            case INDEX__ID:
            case INDEX_INDEX_TITLE:
                s = "vnd.android.cursor.item/vnd.net.xici.newapp.index";
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }
        return s;
    }

    @Override
    public Uri insert(Uri url, ContentValues initialValues) {
    	SQLiteDatabase mDB = dbHelper.getWritableDatabase();
        ContentValues values;
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        if (URL_MATCHER.match(url) != INDEX) {
            throw new IllegalArgumentException("Unknown URL " + url);
        }
        // Passing _ID as the null-column hack lets an empty ContentValues still insert a row;
        // insert returns -1 on failure, which falls through to the SQLException.
        long rowID = mDB.insert(TABLE_NAME, _ID, values);
        if (rowID > 0) {
            // The returned URI has the new id appended, e.g. rowID 42 gives CONTENT_URI/42.
            Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }
        throw new SQLException("Failed to insert row into " + url);
    }
    
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        boolean append = false;
        // Only the first element's APPEND flag is read, and only the value 1 enables append. An
        // empty array skips the check, so append stays false and the table is still cleared.
        if ((0 < values.length) && (values[0].containsKey(APPEND))) {
            if (1 == values[0].getAsInteger(APPEND)) {
                append = true;
            }
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The delete and all inserts share one transaction, so a failure partway through leaves
        // the previous rows in place.
        db.beginTransaction();
        try{
        	 if (!append) {
                 db.delete(TABLE_NAME, null, null);
             }
            for (ContentValues v : values) {
                if (v.containsKey(APPEND)) {
                    v.remove(APPEND);
                }
                // CONFLICT_IGNORE skips a row whose _id clashes rather than aborting, yet
                // values.length is returned regardless. Example: three rows with append=1, where
                // one _id already exists, writes two rows and returns 3.
                db.insertWithOnConflict(TABLE_NAME, _ID, v, SQLiteDatabase.CONFLICT_IGNORE);
            }
            db.setTransactionSuccessful();
            getContext().getContentResolver().notifyChange(uri, null);
            return values.length;
        }catch (Exception e) {
            // Any exception returns 0. Because setTransactionSuccessful was not reached,
            // endTransaction rolls back, and no change notification is sent.
            return 0;
        }finally {
           db.endTransaction();
        }
    }

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {
    	SQLiteDatabase mDB = dbHelper.getWritableDatabase();
        int count;
        // Only the collection URI is accepted, so single rows are targeted through where and
        // whereArgs; a null where deletes every row and returns their count.
        switch (URL_MATCHER.match(url)) {
            case INDEX:
                count = mDB.delete(TABLE_NAME, where, whereArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }

        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }

    @Override
    public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
    	SQLiteDatabase mDB = dbHelper.getWritableDatabase();
        int count;
        // As with delete, only the collection URI is accepted, and the number of rows changed is
        // returned.
        switch (URL_MATCHER.match(url)) {
            case INDEX:
                count = mDB.update(TABLE_NAME, values, where, whereArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + url);
        }

        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }
}
