/*
 * Stores activity rows for accounts in one SQLite table and exposes them to other components
 * through the ContentProvider interface. Each incoming URI is resolved by the static URL_MATCHER
 * to an integer code, and each operation switches on that code, throwing IllegalArgumentException
 * for any code it does not handle. The database comes from the DbHelper obtained in onCreate, so
 * onCreate must succeed before any other call. Writes call notifyChange, and cursors returned by
 * query register for notifications on their URI, so observers see inserts, bulk loads, updates and
 * deletes.
 */
package net.minerex.newapp.data.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

import net.minerex.newapp.data.database.DbHelper;

public class MinePostActivitiesContentProvider extends ContentProvider {

	private static final String AUTHORITY = "net.minerex.newapp.data.contentprovider."
			+ "mine_post_activitiescontentprovider";
	/**
	 * Base URI for the whole table; insert returns this URI with the new row id appended.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + "mine_post_activities");
	/**
	 * Match codes returned by URL_MATCHER; they only need to be distinct, so their numeric order
	 * carries no meaning (the thread id route is 16 and the gid route is 17).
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
	private static final int ACTIVITIES_ACTIVITIES_CIRCLE_NAME = 11;
	private static final int ACTIVITIES_ACTIVITIES_CATEGORY_NAME = 12;
	private static final int ACTIVITIES_ACTIVITIES_COVER = 13;
	private static final int ACTIVITIES_ACTIVITIES_LINK = 14;
	private static final int ACTIVITIES_ACCOUNT_ID = 15;
	private static final int ACTIVITIES_GID = 17;
	private static final int ACTIVITIES_THREAD_ID = 16;

	/**
	 * Control key read by bulkInsert from the first ContentValues; it is not a table column and is
	 * removed from every row before insertion.
	 */
	public static final String APPEND = "append";
	public static final String _ID = "_id";
	public static final String TITLE = "title";
	public static final String STARTED_AT = "started_at";
	public static final String FINISHED_AT = "finished_at";
	public static final String FEE = "fee";
	public static final String THREAD_ID = "thread_id";
	public static final String LOCATION = "location";
	public static final String IS_PENDING = "is_pending";
	public static final String IS_ONGOING = "is_ongoing";
	public static final String IS_FINISHED = "is_finished";
	public static final String CIRCLE_NAME = "circle_name";
	public static final String CATEGORY_NAME = "category_name";
	public static final String COVER = "cover";
	public static final String LINK = "link";
	public static final String ACCOUNT_ID = "account_id";
	public static final String GID = "gid";
	/**
	 * Applied by query whenever the caller passes a null or empty sort.
	 */
	public static final String DEFAULT_SORT_ORDER = _ID + " ASC";
	private static final String TABLE_NAME = "mine_post_activities";
	/**
	 * Schema for the table: account_id, fee, thread_id and the three is_* flags are integers, and
	 * gid is text. The provider never runs this or DROP_TABLE_SQL itself; they are public
	 * constants for outside use.
	 */
	public static final String CREATE_TABLE_SQL = "create table " + TABLE_NAME
			+ "(_id integer primary key autoincrement," + ACCOUNT_ID
			+ " integer," + TITLE + " text," + STARTED_AT + " text,"
			+ FINISHED_AT + " text," + FEE + " integer," + THREAD_ID
			+ " integer," + LOCATION + " text," + IS_PENDING + " integer,"
			+ IS_ONGOING + " integer," + IS_FINISHED + " integer," + CIRCLE_NAME
			+ " text," + CATEGORY_NAME + " text," + COVER + " text," + GID
			+ " text," + LINK + " text" + ");";
	public static final String DROP_TABLE_SQL = "drop table if exists "
			+ TABLE_NAME;
	private static final UriMatcher URL_MATCHER;

	private DbHelper dbHelper;

	static {
		// With NO_MATCH, an unregistered URI yields -1, which falls to the default branch of every
		// switch below.
		URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		// "#" accepts only a numeric segment and "*" accepts any single segment. Many routes are
		// registered, but query handles only the table, row id and title routes, and delete and
		// update handle only the table and account id routes.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), ACTIVITIES);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#",
				ACTIVITIES__ID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/activities_title/*", ACTIVITIES_ACTIVITIES_TITLE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/activities_started_at/*",
				ACTIVITIES_ACTIVITIES_STARTED_AT);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/activities_activities_finished_at/*",
				ACTIVITIES_ACTIVITIES_FINISHED_AT);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/activities_activities_fee/*", ACTIVITIES_ACTIVITIES_FEE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/activities_activities_location/*",
				ACTIVITIES_ACTIVITIES_LOCATION);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/activities_activities_is_pending/*",
				ACTIVITIES_ACTIVITIES_IS_PENDING);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/activities_activities_is_ongoing/*",
				ACTIVITIES_ACTIVITIES_IS_ONGOING);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/activities_activities_is_finished/*",
				ACTIVITIES_ACTIVITIES_IS_FINISHED);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/activities_activities_circle_name/*",
				ACTIVITIES_ACTIVITIES_CIRCLE_NAME);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/activities_activities_category_name/*",
				ACTIVITIES_ACTIVITIES_CATEGORY_NAME);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/activities_activities_cover/*", ACTIVITIES_ACTIVITIES_COVER);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/activities_activities_link/*", ACTIVITIES_ACTIVITIES_LINK);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
				+ "/activities_account_id/*", ACTIVITIES_ACCOUNT_ID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
				+ "activities_gid/*", ACTIVITIES_GID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/"
				+ "activities_thread_id/*", ACTIVITIES_THREAD_ID);
	}

	/**
	 * Identity mapping of every column, set only for whole-table queries; with a null projection
	 * the builder returns exactly these columns.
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
		ACTIVITIES_PROJECTION_MAP.put(CIRCLE_NAME, CIRCLE_NAME);
		ACTIVITIES_PROJECTION_MAP.put(CATEGORY_NAME, CATEGORY_NAME);
		ACTIVITIES_PROJECTION_MAP.put(COVER, COVER);
		ACTIVITIES_PROJECTION_MAP.put(LINK, LINK);
		ACTIVITIES_PROJECTION_MAP.put(ACCOUNT_ID, ACCOUNT_ID);
		ACTIVITIES_PROJECTION_MAP.put(GID, GID);
		ACTIVITIES_PROJECTION_MAP.put(THREAD_ID, THREAD_ID);
	}

	@Override
	public boolean onCreate() {
		// A false return reports that the provider failed to start.
		dbHelper = DbHelper.getinstance(getContext());
		return dbHelper != null;
	}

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
			qb.appendWhere(_ID + "=" + url.getPathSegments().get(1));
			break;
		case ACTIVITIES_ACTIVITIES_TITLE:
			qb.setTables(TABLE_NAME);
			qb.appendWhere(TITLE + "=");
			// Segment 2 is the title text after /activities_title/; it is quoted and escaped so it
			// is read as a literal value rather than as SQL.
			qb.appendWhereEscapeString(url.getPathSegments().get(2));
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		String orderBy;
		if (TextUtils.isEmpty(sort)) {
			orderBy = DEFAULT_SORT_ORDER;
		} else {
			orderBy = sort;
		}
		Cursor c = qb.query(mDB, projection, selection, selectionArgs, null,
				null, orderBy);
		// The cursor's observer also covers descendant URIs, so a cursor on the table URI is
		// notified by insert's per-row notifyChange.
		c.setNotificationUri(getContext().getContentResolver(), url);
		return c;
	}

	@Override
	public String getType(Uri url) {
		// Resolves MIME types only for the three routes that query supports; any other route
		// throws.
		int match = URL_MATCHER.match(url);
		String s = null;
		switch (match) {
		case ACTIVITIES:
			s = "vnd.android.cursor.dir/vnd.net.xici.newapp.mine_post_activities";
			break;
		case ACTIVITIES__ID:
			s = "vnd.android.cursor.item/vnd.net.xici.newapp.mine_post_activities";
			break;
		case ACTIVITIES_ACTIVITIES_TITLE:
			s = "vnd.android.cursor.item/vnd.net.xici.newapp.mine_post_activities";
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
			// Works on a copy so the insert never changes the caller's object; a null argument
			// becomes an empty set of values.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}
		int match = URL_MATCHER.match(url);
		switch (match) {
		case ACTIVITIES: {
			// The _ID null-column hack lets an empty value set still insert a row.
			// SQLiteDatabase.insert returns -1 on failure, so any non-positive id is reported as
			// an SQLException.
			long rowID = mDB.insert(TABLE_NAME, _ID, values);
			if (rowID > 0) {
				Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
				getContext().getContentResolver().notifyChange(uri, null);
				return uri;
			}
			throw new SQLException("Failed to insert row into " + url);
		}
		default: {
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		}
	}


	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		// The first element sets the mode for the whole batch: APPEND=1 keeps existing rows, and
		// any other value or an absent key replaces that account's rows.
		int rows = 0;
		boolean append = false;
		long account_id = 0;
		if (values.length > 0) {
			ContentValues initialValues = values[0];
			if (initialValues.containsKey(APPEND)) {
				if (initialValues.getAsInteger(APPEND).intValue() == 1) {
					append = true;
				} else {
					append = false;
				}
			}
			// Only the first row's account_id is read, so the delete below clears rows for that
			// single account.
			account_id = initialValues.getAsLong(ACCOUNT_ID);
		}

		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		mDB.beginTransaction();
		try {

			// In replace mode, for example with account_id 42, every row where account_id=42 is
			// deleted inside the same transaction before the new rows go in, so readers see either
			// the old set or the new one.
			if (!append) {
				String where = ACCOUNT_ID + "=?";
				String[] whereArgs = { String.valueOf(account_id) };
				mDB.delete(TABLE_NAME, where, whereArgs);
			}

			for (ContentValues initialValues : values) {
				if (initialValues.containsKey(APPEND)) {
					initialValues.remove(APPEND);
				}
				// CONFLICT_REPLACE makes a row whose _id already exists overwrite the stored row
				// instead of failing.
				mDB.insertWithOnConflict(TABLE_NAME, _ID, initialValues,
						SQLiteDatabase.CONFLICT_REPLACE);
			}
			mDB.setTransactionSuccessful();
			getContext().getContentResolver().notifyChange(uri, null);
			// The reported count is set only after the loop finishes and the transaction is marked
			// successful.
			rows = values.length;
		} catch (Exception e) {

		} finally {
			// endTransaction commits only if setTransactionSuccessful was reached; otherwise it
			// rolls back the delete and inserts. Any exception is caught, so the method then
			// returns 0 instead of throwing.
			mDB.endTransaction();
		}
		return rows;
	}

	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		int count;
		int match = URL_MATCHER.match(url);
		switch (match) {
		case ACTIVITIES: {
			count = mDB.delete(TABLE_NAME, where, whereArgs);
			break;
		}
		case ACTIVITIES_ACCOUNT_ID: {
			// For .../activities_account_id/42 with where "is_pending=1", the clause becomes
			// account_id='42' AND (is_pending=1). The parentheses keep an OR in the caller's
			// clause from widening the match past that account.
			String segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME,
					ACCOUNT_ID
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		}
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		// Notifies on the URI the caller used, whichever route matched.
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	@Override
	public int update(Uri url, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		int match = URL_MATCHER.match(url);
		int count;
		switch (match) {
		case ACTIVITIES: {
			count = mDB.update(TABLE_NAME, values, where, whereArgs);
			break;
		}
		case ACTIVITIES_ACCOUNT_ID: {
			String segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			// Scoped the same way as delete: the escaped account id is combined with AND and the
			// caller's clause in parentheses.
			count = mDB.update(
					TABLE_NAME,
					values,
					ACCOUNT_ID
							+ "="
							+ segment
							+ (!TextUtils.isEmpty(where) ? " AND (" + where
									+ ')' : ""), whereArgs);
			break;
		}
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

}
