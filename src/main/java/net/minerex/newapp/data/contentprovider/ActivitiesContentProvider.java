/*
 * Serves one SQLite table of activity records to other components through content URIs.
 * URL_MATCHER turns each incoming URI into an integer code, and query, getType, insert, delete and
 * update each switch on that code, throwing IllegalArgumentException for any code they do not
 * handle. bulkInsert skips matching and can replace the whole table or append to it in one
 * transaction. onCreate must obtain the database helper before any other call. Each write calls
 * notifyChange, so cursors returned by query can refresh themselves.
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
import android.util.Log;

import java.util.HashMap;

import net.minerex.newapp.data.database.DbHelper;

public class ActivitiesContentProvider extends ContentProvider {

	/**
	 * Running this and then CREATE_TABLE_SQL, in that order, leaves an empty table with the
	 * current schema.
	 */
	public static final String DROP_TABLE_SQL = "drop table if exists activities";

	/**
	 * The column names here must stay equal to the string constants and projection map keys below,
	 * or inserts and queries will name columns that do not exist; _id autoincrements, so rows
	 * inserted without it get a fresh id.
	 */
	public static final String CREATE_TABLE_SQL =
	      "create table activities("
	    + "_id integer primary key autoincrement,"
	    + "title text,"
	    + "started_at text,"
	    + "finished_at text,"
	    + "fee integer,"
	    + "location text,"
	    + "is_pending integer,"
	    + "is_ongoing integer,"
	    + "is_finished integer,"
	    + "signer_num integer,"
	    + "screen_name text,"
	    + "category_name text,"
	    + "cover text,"
	    + "thread_id integer,"
	    + "link text"
	    + ");";

	/**
	 * Column name constants that callers use as ContentValues keys and projection entries.
	 */
	public static final String _ID = "_id";

	public static final String TITLE = "title";

	public static final String STARTED_AT = "started_at";

	public static final String FINISHED_AT = "finished_at";

	public static final String FEE = "fee";

	public static final String LOCATION = "location";

	public static final String IS_PENDING = "is_pending";

	public static final String IS_ONGOING = "is_ongoing";

	public static final String IS_FINISHED = "is_finished";

	public static final String SCREEN_NAME = "screen_name";

	public static final String CATEGORY_NAME = "category_name";

	public static final String COVER = "cover";

	public static final String THREAD_ID = "thread_id";

	public static final String LINK = "link";

	public static final String SIGNER_NUM = "signer_num";

	private static final String TABLE_NAME = "activities";

	/**
	 * Used by query whenever the caller's sort is null or empty.
	 */
	public static final String DEFAULT_SORT_ORDER = _ID + " ASC";

	/**
	 * A flag key read only by bulkInsert; it is not a table column and is removed from every row
	 * before insertion.
	 */
	public static final String APPEND = "append";

	private static final String AUTHORITY =
	    "net.minerex.newapp.data.contentprovider.activitiescontentprovider";

	/**
	 * The collection URI; the URI of a single row adds its numeric id as a further segment, as
	 * insert returns.
	 */
	public static final Uri CONTENT_URI =
	    Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

	/**
	 * Produces the same string as CONTENT_URI, because TABLE_NAME is already lower case.
	 */
	public static final Uri _ID_FIELD_CONTENT_URI =
	    Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME.toLowerCase());

	/**
	 * Matches only once a value segment is appended, for example
	 * .../activities/activities_title/Foo, which query treats as a lookup by title.
	 */
	public static final Uri ACTIVITIES_TITLE_FIELD_CONTENT_URI =
	    Uri.parse("content://" + AUTHORITY + "/"
	        + TABLE_NAME.toLowerCase() + "/activities_title");
	public static final Uri ACTIVITIES_STARTED_AT_FIELD_CONTENT_URI =
	    Uri.parse("content://" + AUTHORITY + "/"
	        + TABLE_NAME.toLowerCase() + "/activities_started_at");
	public static final Uri ACTIVITIES_FINISHED_AT_FIELD_CONTENT_URI =
	    Uri.parse("content://" + AUTHORITY + "/"
	        + TABLE_NAME.toLowerCase() + "/activities_finished_at");
	public static final Uri ACTIVITIES_FEE_FIELD_CONTENT_URI =
	    Uri.parse("content://" + AUTHORITY + "/"
	        + TABLE_NAME.toLowerCase() + "/activities_fee");
	public static final Uri ACTIVITIES_LOCATION_CONTENT_URI =
	    Uri.parse("content://" + AUTHORITY + "/"
	        + TABLE_NAME.toLowerCase() + "/activities_location");
	public static final Uri ACTIVITIES_IS_PENDING_CONTENT_URI =
	    Uri.parse("content://" + AUTHORITY + "/"
	        + TABLE_NAME.toLowerCase() + "/activities_is_pending");
	public static final Uri ACTIVITIES_IS_ONGOING_CONTENT_URI =
	    Uri.parse("content://" + AUTHORITY + "/"
	        + TABLE_NAME.toLowerCase() + "/activities_is_ongoing");
	public static final Uri ACTIVITIES_IS_FINISHED_CONTENT_URI =
	    Uri.parse("content://" + AUTHORITY + "/"
	        + TABLE_NAME.toLowerCase() + "/activities_is_finished");
	public static final Uri ACTIVITIES_SCREEN_NAME_CONTENT_URI =
	    Uri.parse("content://" + AUTHORITY + "/"
	        + TABLE_NAME.toLowerCase() + "/activities_screen_name");
	public static final Uri ACTIVITIES_CATEGORY_NAME_CONTENT_URI =
	    Uri.parse("content://" + AUTHORITY + "/"
	        + TABLE_NAME.toLowerCase() + "/activities_category_name");
	public static final Uri ACTIVITIES_COVER_NAME_CONTENT_URI =
	    Uri.parse("content://" + AUTHORITY + "/"
	        + TABLE_NAME.toLowerCase() + "/activities_cover");
	public static final Uri ACTIVITIES_LINK_NAME_CONTENT_URI =
	    Uri.parse("content://" + AUTHORITY + "/"
	        + TABLE_NAME.toLowerCase() + "/activities_link");

	/**
	 * Codes returned by URL_MATCHER; they only need to be distinct from one another.
	 */
	private static final int ACTIVITIES = 1;

	private static final int ACTIVITIES__ID = 2;

	private static final int ACTIVITIES_ACTIVITIES_TITLE = 3;

	private static final int ACTIVITIES_ACTIVITIES_STARTED_AT = 4;

	private static final int ACTIVITIES_ACTIVITIES_FINISHED_AT = 5;

	private static final int ACTIVITIES_ACTIVITIES_FEE = 6;

	private static final int ACTIVITIES_ACTIVITIES_LOCATION = 7;

	private static final int ACTIVITIES_ACTIVITIES_IS_PENDING = 8;

	private static final int ACTIVITIES_ACTIVITIES_IS_ONGOING = 9;

	private static final int ACTIVITIES_ACTIVITIES_IS_FINISHED = 10;

	private static final int ACTIVITIES_ACTIVITIES_SCREEN_NAME = 11;

	private static final int ACTIVITIES_ACTIVITIES_CATEGORY_NAME = 12;

	private static final int ACTIVITIES_ACTIVITIES_COVER = 13;

	private static final int ACTIVITIES_ACTIVITIES_LINK = 14;

	private static final int ACTIVITIES_ACTIVITIES_SIGNER_NUM = 15;

	private static final int ACTIVITIES_ACTIVITIES_THREAD_ID = 16;

	/**
	 * With NO_MATCH as the root, match returns -1 for any URI that is not registered, so every
	 * switch falls to its default and throws.
	 */
	private static final UriMatcher URL_MATCHER = new UriMatcher(
	    UriMatcher.NO_MATCH);

	static {
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), ACTIVITIES);

		// The # wildcard accepts only a numeric segment, so .../activities/12 gives ACTIVITIES__ID
		// while .../activities/abc matches nothing.
		URL_MATCHER.addURI(AUTHORITY,
		    TABLE_NAME.toLowerCase() + "/#",
		    ACTIVITIES__ID);

		// The * wildcard accepts any single segment, which carries the value to look up.
		URL_MATCHER.addURI(AUTHORITY,
		    TABLE_NAME.toLowerCase() + "/activities_title/*",
		    ACTIVITIES_ACTIVITIES_TITLE);

		URL_MATCHER.addURI(AUTHORITY,
		    TABLE_NAME.toLowerCase() + "/activities_started_at/*",
		    ACTIVITIES_ACTIVITIES_STARTED_AT);

		URL_MATCHER.addURI(AUTHORITY,
		    TABLE_NAME.toLowerCase() + "/activities_activities_finished_at/*",
		    ACTIVITIES_ACTIVITIES_FINISHED_AT);

		URL_MATCHER.addURI(AUTHORITY,
		    TABLE_NAME.toLowerCase() + "/activities_activities_fee/*",
		    ACTIVITIES_ACTIVITIES_FEE);

		URL_MATCHER.addURI(AUTHORITY,
		    TABLE_NAME.toLowerCase() + "/activities_activities_location/*",
		    ACTIVITIES_ACTIVITIES_LOCATION);

		URL_MATCHER.addURI(AUTHORITY,
		    TABLE_NAME.toLowerCase() + "/activities_activities_is_pending/*",
		    ACTIVITIES_ACTIVITIES_IS_PENDING);

		URL_MATCHER.addURI(AUTHORITY,
		    TABLE_NAME.toLowerCase() + "/activities_activities_is_ongoing/*",
		    ACTIVITIES_ACTIVITIES_IS_ONGOING);

		URL_MATCHER.addURI(AUTHORITY,
		    TABLE_NAME.toLowerCase() + "/activities_activities_is_finished/*",
		    ACTIVITIES_ACTIVITIES_IS_FINISHED);

		URL_MATCHER.addURI(AUTHORITY,
		    TABLE_NAME.toLowerCase() + "/activities_activities_screen_name/*",
		    ACTIVITIES_ACTIVITIES_SCREEN_NAME);

		URL_MATCHER.addURI(AUTHORITY,
		    TABLE_NAME.toLowerCase() + "/activities_activities_category_name/*",
		    ACTIVITIES_ACTIVITIES_CATEGORY_NAME);

		URL_MATCHER.addURI(AUTHORITY,
		    TABLE_NAME.toLowerCase() + "/activities_activities_cover/*",
		    ACTIVITIES_ACTIVITIES_COVER);

		URL_MATCHER.addURI(AUTHORITY,
		    TABLE_NAME.toLowerCase() + "/activities_activities_link/*",
		    ACTIVITIES_ACTIVITIES_LINK);

		URL_MATCHER.addURI(AUTHORITY,
		    TABLE_NAME.toLowerCase() + "/activities_activities_signer_num/*",
		    ACTIVITIES_ACTIVITIES_SIGNER_NUM);

		URL_MATCHER.addURI(AUTHORITY,
		    TABLE_NAME.toLowerCase() + "/activities_activities_thread_id/*",
		    ACTIVITIES_ACTIVITIES_THREAD_ID);
	}

	/**
	 * Maps each column name to itself; query installs it only for the collection URI, and the
	 * other matched cases pass the projection through unmapped.
	 */
	private static HashMap<String, String> ACTIVITIES_PROJECTION_MAP;

	static {
		ACTIVITIES_PROJECTION_MAP = new HashMap<String, String>();

		ACTIVITIES_PROJECTION_MAP.put(_ID, _ID);

		ACTIVITIES_PROJECTION_MAP.put(TITLE, TITLE);

		ACTIVITIES_PROJECTION_MAP.put(STARTED_AT, STARTED_AT);

		ACTIVITIES_PROJECTION_MAP.put(FINISHED_AT, FINISHED_AT);

		ACTIVITIES_PROJECTION_MAP.put(FEE, FEE);

		ACTIVITIES_PROJECTION_MAP.put(LOCATION, LOCATION);

		ACTIVITIES_PROJECTION_MAP.put(IS_PENDING, IS_PENDING);

		ACTIVITIES_PROJECTION_MAP.put(IS_ONGOING, IS_ONGOING);

		ACTIVITIES_PROJECTION_MAP.put(IS_FINISHED, IS_FINISHED);

		ACTIVITIES_PROJECTION_MAP.put(SCREEN_NAME, SCREEN_NAME);

		ACTIVITIES_PROJECTION_MAP.put(CATEGORY_NAME, CATEGORY_NAME);

		ACTIVITIES_PROJECTION_MAP.put(COVER, COVER);

		ACTIVITIES_PROJECTION_MAP.put(LINK, LINK);

		ACTIVITIES_PROJECTION_MAP.put(SIGNER_NUM, SIGNER_NUM);

		ACTIVITIES_PROJECTION_MAP.put(THREAD_ID, THREAD_ID);
	}

	private DbHelper dbHelper;

	/**
	 * Returning false when no helper was obtained reports a failed start; every other method uses
	 * dbHelper.
	 */
	@Override
	public boolean onCreate() {

		dbHelper = DbHelper.getinstance(getContext());

		return dbHelper != null;
	}

	/**
	 * Chooses the table and any WHERE fragment from the matched URI, then runs the query with the
	 * caller's projection, selection and arguments. The caller's selection is combined with the
	 * fragment added here.
	 */
	@Override
	public Cursor query(Uri url, String[] projection, String selection,
	    String[] selectionArgs, String sort) {

		SQLiteDatabase mDB = dbHelper.getReadableDatabase();
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (URL_MATCHER.match(url)) {
		case ACTIVITIES:
			qb.setTables(TABLE_NAME);
			qb.setProjectionMap(ACTIVITIES_PROJECTION_MAP);
			break;
		case ACTIVITIES__ID:
			qb.setTables(TABLE_NAME);
			// For .../activities/7 the path segments are [activities, 7], so this adds _id=7; the
			// # pattern guarantees the segment is numeric.
			qb.appendWhere(_ID + "=" + url.getPathSegments().get(1));
			break;
		case ACTIVITIES_ACTIVITIES_TITLE:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(TITLE + "=");
			// For .../activities/activities_title/Foo the segment at index 2 is Foo, added quoted
			// and escaped as title='Foo', so a quote inside the title cannot end the string
			// literal.
			qb.appendWhereEscapeString(url.getPathSegments().get(2));
			Log.d("devtag", url.getPathSegments().get(2));
			break;

		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

		String orderBy;
		// A null or empty sort falls back to ascending _id, so results always come back in a
		// defined order.
		if (TextUtils.isEmpty(sort)) {
			orderBy = DEFAULT_SORT_ORDER;
		} else {
			orderBy = sort;
		}

		Cursor c = qb.query(mDB, projection, selection, selectionArgs, null,
		    null, orderBy);
		// Registers the cursor for change notifications on the queried URI, which is what lets the
		// notifyChange calls in the write methods reach it.
		c.setNotificationUri(getContext().getContentResolver(), url);

		return c;
	}

	@Override
	public String getType(Uri url) {
		// Returns a directory type for the collection and an item type for an id or title lookup;
		// every other code, including the remaining column URIs, throws.
		int match = URL_MATCHER.match(url);
		switch (match) {
		case ACTIVITIES:
			return "vnd.android.cursor.dir/vnd.net.xici.newapp.activities";
		case ACTIVITIES__ID:
			return "vnd.android.cursor.item/vnd.net.xici.newapp.activities";
		case ACTIVITIES_ACTIVITIES_TITLE:
			return "vnd.android.cursor.item/vnd.net.xici.newapp.activities";
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

	}

	/**
	 * Accepts only the collection URI and returns the new row's URI, such as .../activities/5 for
	 * row id 5.
	 */
	@Override
	public Uri insert(Uri url, ContentValues initialValues) {

		SQLiteDatabase mDB = dbHelper.getWritableDatabase();

		ContentValues values;

		if (initialValues != null) {
			// Works on a copy, so the caller's ContentValues object is not changed here, and a
			// null argument becomes an empty set.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		switch (URL_MATCHER.match(url)) {
		case ACTIVITIES:

			// Passing _id as the null-column hack lets an empty values set still insert, with NULL
			// in _id, which the autoincrement key then fills.
			long rowID = mDB.insert(TABLE_NAME, _ID, values);

			// SQLiteDatabase.insert returns -1 on failure, so any positive id means a row was
			// written.
			if (rowID > 0) {
				Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
				getContext().getContentResolver().notifyChange(uri, null);
				return uri;
			}

			throw new SQLException("Failed to insert row into " + url);

		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
	}

	/**
	 * Uses no URI matching, so any URI is accepted; it is used only as the target of the change
	 * notification.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		// the first row's append flag decides whether existing rows are kept
		boolean append = false;
		if (values.length > 0) {
			ContentValues contentValues = values[0];
			if (contentValues.containsKey(APPEND)
			    && contentValues.getAsInteger(APPEND) == 1) {
				append = true;
			}
		}

		SQLiteDatabase mDB = dbHelper.getWritableDatabase();

		mDB.beginTransaction();
		try {
			// Without the append flag, every existing row is deleted first, so the batch replaces
			// the table's contents.
			if (!append) {
				mDB.delete(TABLE_NAME, null, null);
			}
			for (ContentValues contentValues : values) {
				// The flag has to be removed because inserting it would name a column the table
				// does not have.
				if (contentValues.containsKey(APPEND))
					contentValues.remove(APPEND);
				// CONFLICT_IGNORE skips a row whose _id already exists rather than failing the
				// batch, yet the returned count is still values.length.
				mDB.insertWithOnConflict(TABLE_NAME, _ID, contentValues,
				    SQLiteDatabase.CONFLICT_IGNORE);
			}
			// An exception before this line leaves the transaction unmarked, so endTransaction
			// rolls back the delete and every insert together and the method returns 0.
			mDB.setTransactionSuccessful();
			getContext().getContentResolver().notifyChange(uri, null);
			return values.length;
		} catch (Exception e) {
			Log.e("devtag", "bulkInsert failed for " + uri, e);
		} finally {
			mDB.endTransaction();
		}
		return 0;
	}

	/**
	 * Deletes only through the collection URI, using the caller's where clause; a null where
	 * removes every row.
	 */
	@Override
	public int delete(Uri url, String where, String[] whereArgs) {

		SQLiteDatabase mDB = dbHelper.getWritableDatabase();

		int count;

		switch (URL_MATCHER.match(url)) {
		case ACTIVITIES:
			count = mDB.delete(TABLE_NAME, where, whereArgs);

			getContext().getContentResolver().notifyChange(url, null);
			return count;

		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
	}

	/**
	 * Updates only through the collection URI with the caller's where clause and returns the
	 * number of rows changed, which can be zero.
	 */
	@Override
	public int update(Uri url, ContentValues values, String where,
	    String[] whereArgs) {

		SQLiteDatabase mDB = dbHelper.getWritableDatabase();

		int count;

		switch (URL_MATCHER.match(url)) {
		case ACTIVITIES:
			count = mDB.update(TABLE_NAME, values, where, whereArgs);

			getContext().getContentResolver().notifyChange(url, null);

			return count;

		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

	}

}
