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

import net.minerex.newapp.data.database.DbHelper;

/**
 * Content provider over the thread table of DbHelper (thread lists stored per account and board).
 * bulkInsert replaces the account_id and board_id of its first row unless that row carries
 * append = 1.
 */
public class ThreadContentProvider extends ContentProvider {

	private static final String TABLE_NAME = "thread";

	public static final String _ID = "_id";
	public static final String ACCOUNT_ID = "account_id";
	public static final String BOARD_ID = "board_id";
	public static final String TOP = "top";
	public static final String COOL = "cool";
	public static final String SORTTYPE = "sorttype";
	public static final String THREAD_BLOB = "thread_blob";
	public static final String THREAD_ID = "thread_id";

	/** Flag read by bulkInsert from the first row; never written to the table. */
	public static final String APPEND = "append";

	public static final String AUTHORITY = "net.minerex.newapp.data.contentprovider.threadcontentprovider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
	public static final String DEFAULT_SORT_ORDER = _ID + " ASC";

	private static final int THREAD = 1;
	private static final int THREAD__ID = 2;

	private static final UriMatcher URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME, THREAD);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME + "/#", THREAD__ID);
	}

	private DbHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = DbHelper.getinstance(getContext());
		return dbHelper != null;
	}

	@Override
	public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sort) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE_NAME);
		switch (URL_MATCHER.match(url)) {
		case THREAD:
			break;
		case THREAD__ID:
			qb.appendWhere(_ID + "=" + ContentUris.parseId(url));
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		Cursor c = qb.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null,
				TextUtils.isEmpty(sort) ? DEFAULT_SORT_ORDER : sort);
		c.setNotificationUri(getContext().getContentResolver(), url);
		return c;
	}

	@Override
	public String getType(Uri url) {
		switch (URL_MATCHER.match(url)) {
		case THREAD:
			return "vnd.android.cursor.dir/vnd.net.minerex.newapp.thread";
		case THREAD__ID:
			return "vnd.android.cursor.item/vnd.net.minerex.newapp.thread";
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
	}

	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		if (URL_MATCHER.match(url) != THREAD) {
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		ContentValues values = initialValues != null ? new ContentValues(initialValues) : new ContentValues();
		values.remove(APPEND);
		long rowID = dbHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
		if (rowID > 0) {
			Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
			getContext().getContentResolver().notifyChange(uri, null);
			return uri;
		}
		throw new SQLException("Failed to insert row into " + url);
	}

	/**
	 * All rows in one transaction. Unless row 0 has append = 1, the rows of row 0's account_id and
	 * board_id are deleted first. Returns the number of rows, or 0 when the batch was rolled back.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		if (URL_MATCHER.match(uri) != THREAD) {
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		if (values.length == 0) {
			return 0;
		}
		ContentValues first = values[0];
		boolean append = first.containsKey(APPEND) && Integer.valueOf(1).equals(first.getAsInteger(APPEND));
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		mDB.beginTransaction();
		try {
			if (!append) {
				mDB.delete(TABLE_NAME, ACCOUNT_ID + "=? and " + BOARD_ID + "=?",
						new String[] { first.getAsString(ACCOUNT_ID), first.getAsString(BOARD_ID) });
			}
			for (ContentValues value : values) {
				value.remove(APPEND);
				mDB.insertWithOnConflict(TABLE_NAME, _ID, value, SQLiteDatabase.CONFLICT_IGNORE);
			}
			mDB.setTransactionSuccessful();
		} catch (Exception e) {
			return 0;
		} finally {
			mDB.endTransaction();
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return values.length;
	}

	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		if (URL_MATCHER.match(url) != THREAD) {
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		int count = dbHelper.getWritableDatabase().delete(TABLE_NAME, where, whereArgs);
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	@Override
	public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
		if (URL_MATCHER.match(url) != THREAD) {
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		int count = dbHelper.getWritableDatabase().update(TABLE_NAME, values, where, whereArgs);
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}
}
