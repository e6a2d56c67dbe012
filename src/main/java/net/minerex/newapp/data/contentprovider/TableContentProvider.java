/*
 * Maps the content URIs of one table onto DbHelper's SQLite database. A subclass passes its
 * authority, table and scope column, and the constructor registers the table URI and its numeric
 * row URI; every method that takes a URI checks it against them first. Writes call notifyChange,
 * and query registers its URL on the cursor, so loaders watching it can reload.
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

import net.minerex.newapp.data.database.DbHelper;

/**
 * Content provider over one table of DbHelper whose rows are kept per account and one more
 * column (the scope). bulkInsert replaces the rows of its first row's account_id and scope unless
 * that row carries append = 1. BoardContentProvider and ThreadContentProvider are its two tables.
 */
public abstract class TableContentProvider extends ContentProvider {

	public static final String _ID = "_id";
	public static final String ACCOUNT_ID = "account_id";

	/** Flag read by bulkInsert from the first row; never written to the table. */
	public static final String APPEND = "append";

	/**
	 * Used by query when the caller passes a null or empty sort.
	 */
	public static final String DEFAULT_SORT_ORDER = _ID + " ASC";

	private static final int TABLE = 1;
	private static final int ROW = 2;

	private final String table;
	/**
	 * Column that, together with account_id, limits what a non-append bulkInsert deletes: type for
	 * boards, board_id for threads.
	 */
	private final String scope;
	private final Uri contentUri;
	private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

	protected TableContentProvider(String authority, String table, String scope) {
		this.table = table;
		this.scope = scope;
		contentUri = Uri.parse("content://" + authority + "/" + table);
		matcher.addURI(authority, table, TABLE);
		matcher.addURI(authority, table + "/#", ROW);
	}

	/**
	 * Set in onCreate, which the platform runs before the other methods.
	 */
	private DbHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = DbHelper.getinstance(getContext());
		return dbHelper != null;
	}

	@Override
	public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sort) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(table);
		switch (matcher.match(url)) {
		case TABLE:
			break;
		case ROW:
			// The # pattern only matches digits, so parseId gives a number that can go straight
			// into the WHERE; it is ANDed with any caller selection.
			qb.appendWhere(_ID + "=" + ContentUris.parseId(url));
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		Cursor c = qb.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null,
				TextUtils.isEmpty(sort) ? DEFAULT_SORT_ORDER : sort);
		// Lets the cursor hear the notifyChange calls the write methods send.
		c.setNotificationUri(getContext().getContentResolver(), url);
		return c;
	}

	@Override
	public String getType(Uri url) {
		switch (matcher.match(url)) {
		case TABLE:
			return "vnd.android.cursor.dir/vnd.net.minerex.newapp." + table;
		case ROW:
			return "vnd.android.cursor.item/vnd.net.minerex.newapp." + table;
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
	}

	@Override
	public Uri insert(Uri url, ContentValues initialValues) {
		if (matcher.match(url) != TABLE) {
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		// Works on a copy, so removing the flag leaves the caller's values untouched; null becomes
		// an empty row.
		ContentValues values = initialValues != null ? new ContentValues(initialValues) : new ContentValues();
		values.remove(APPEND);
		long rowID = dbHelper.getWritableDatabase().insert(table, null, values);
		// SQLiteDatabase.insert returns -1 on failure, which ends in the SQLException below.
		if (rowID > 0) {
			Uri uri = ContentUris.withAppendedId(contentUri, rowID);
			getContext().getContentResolver().notifyChange(uri, null);
			return uri;
		}
		throw new SQLException("Failed to insert row into " + url);
	}

	/**
	 * All rows in one transaction. Unless row 0 has append = 1, the rows of row 0's account_id and
	 * scope are deleted first. Returns the number of rows, or 0 when the batch was rolled back.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		if (matcher.match(uri) != TABLE) {
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		if (values.length == 0) {
			return 0;
		}
		ContentValues first = values[0];
		// A missing key, a null value or anything other than 1 means replace; equals with Integer
		// 1 keeps a null from unboxing.
		boolean append = first.containsKey(APPEND) && Integer.valueOf(1).equals(first.getAsInteger(APPEND));
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		mDB.beginTransaction();
		try {
			if (!append) {
				// Only row 0's account_id and scope are used, so old rows of other values in later
				// rows stay.
				mDB.delete(table, ACCOUNT_ID + "=? and " + scope + "=?",
						new String[] { first.getAsString(ACCOUNT_ID), first.getAsString(scope) });
			}
			for (ContentValues value : values) {
				// The flag is removed from every row because it is not a column, which changes the
				// caller's ContentValues. Rows that hit a conflict are skipped but still counted
				// in the return value.
				value.remove(APPEND);
				mDB.insertWithOnConflict(table, _ID, value, SQLiteDatabase.CONFLICT_IGNORE);
			}
			mDB.setTransactionSuccessful();
		} catch (Exception e) {
			// The finally block ends the transaction without setTransactionSuccessful, so the
			// delete and all inserts roll back and no change is notified.
			return 0;
		} finally {
			mDB.endTransaction();
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return values.length;
	}

	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		if (matcher.match(url) != TABLE) {
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		// Only the table URL is accepted, and a null where deletes every row. Observers are told
		// even when count is 0.
		int count = dbHelper.getWritableDatabase().delete(table, where, whereArgs);
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}

	@Override
	public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
		if (matcher.match(url) != TABLE) {
			throw new IllegalArgumentException("Unknown URL " + url);
		}
		// Same rules as delete.
		int count = dbHelper.getWritableDatabase().update(table, values, where, whereArgs);
		getContext().getContentResolver().notifyChange(url, null);
		return count;
	}
}
