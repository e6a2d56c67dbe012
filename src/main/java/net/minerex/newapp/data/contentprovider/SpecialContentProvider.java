/*
 * Keeps a single table of "special" entries and serves it through the ContentProvider interface,
 * where every operation acts on the whole table. URL_MATCHER resolves each URI to a code. Query,
 * insert, delete and update accept only the bare table URI and throw IllegalArgumentException for
 * anything else. bulkInsert either appends a batch or empties the table first, inside one
 * transaction. Writes call notifyChange so cursors registered by query are refreshed.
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

public class SpecialContentProvider extends ContentProvider {

	private static final String AUTHORITY = "net.minerex.newapp.data.contentprovider.specialcontentprovider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + "special");
	/**
	 * Match codes only need to be distinct; their numeric order has no meaning.
	 */
	private static final int SPECIAL = 1;
	private static final int SPECIAL_TITLE = 3;
	private static final int SPECIAL_SUMMY = 4;
	private static final int SPECIAL_TYPE = 2;
	private static final int SPECIAL_URL = 5;
	private static final int SPECIAL_DOCID = 6;
	private static final int SPECIAL_IMG = 7;

	/**
	 * Control key for bulkInsert, stripped from each row because the table has no such column.
	 */
	public static final String APPEND = "append";
	public static final String _ID = "_id";
	public static final String TITLE = "title";
	public static final String SUMMY = "summy";
	public static final String TYPE = "type";
	public static final String URL = "url";
	public static final String DOCID = "docid";
	public static final String IMG = "img";
	public static final String DEFAULT_SORT_ORDER = _ID + " ASC";
	private static final String TABLE_NAME = "special";
	/**
	 * type is stored as an integer; the other user columns, including docid, are text.
	 */
	public static final String CREATE_TABLE_SQL = "create table " + TABLE_NAME
			+ "(_id integer primary key autoincrement," + TITLE + " text,"
			+ SUMMY + " text," + URL + " text," + TYPE + " integer," + DOCID
			+ " text," + IMG + " text" + ");";
	public static final String DROP_TABLE_SQL = "drop table if exists "
			+ TABLE_NAME;
	private static final UriMatcher URL_MATCHER;

	private DbHelper dbHelper;

	static {
		URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(), SPECIAL);
		// A numeric last segment maps to SPECIAL_DOCID, but no operation here has a branch for
		// that code, so such URIs are rejected.
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#",
				SPECIAL_DOCID);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/title/*",
				SPECIAL_TITLE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/type/*",
				SPECIAL_TYPE);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/summy/*",
				SPECIAL_SUMMY);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/url/*",
				SPECIAL_URL);
		URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/img/*",
				SPECIAL_IMG);
	}

	/**
	 * docid is not in this map, so a null projection returns every column except docid.
	 */
	private static HashMap<String, String> SPECIAL_PROJECTION_MAP;
	static {
		SPECIAL_PROJECTION_MAP = new HashMap<String, String>();
		SPECIAL_PROJECTION_MAP.put(_ID, _ID);
		SPECIAL_PROJECTION_MAP.put(TITLE, TITLE);
		SPECIAL_PROJECTION_MAP.put(TYPE, TYPE);
		SPECIAL_PROJECTION_MAP.put(SUMMY, SUMMY);
		SPECIAL_PROJECTION_MAP.put(URL, URL);
		SPECIAL_PROJECTION_MAP.put(IMG, IMG);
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
		// Only the whole-table route is answered. Sorting falls back to _id ASC when sort is null
		// or empty.
		switch (URL_MATCHER.match(url)) {
		case SPECIAL: {
			qb.setTables(TABLE_NAME);
			qb.setProjectionMap(SPECIAL_PROJECTION_MAP);
			String orderBy;
			if (TextUtils.isEmpty(sort)) {
				orderBy = DEFAULT_SORT_ORDER;
			} else {
				orderBy = sort;
			}
			Cursor c = qb.query(mDB, projection, selection, selectionArgs, null,
					null, orderBy);

			c.setNotificationUri(getContext().getContentResolver(), url);
			return c;
		}
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}

	}

	@Override
	public String getType(Uri url) {
		// Only the table and title routes have MIME types; any other route throws.
		int match = URL_MATCHER.match(url);
		String s = null;
		switch (match) {
		case SPECIAL:
			s = "vnd.android.cursor.dir/vnd.net.xici.newapp.special";
			break;
		case SPECIAL_TITLE:
			s = "vnd.android.cursor.item/vnd.net.xici.newapp.special";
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
		int match = URL_MATCHER.match(url);
		switch (match) {
		case SPECIAL: {
			// SQLite table names are case-insensitive, so "SPECIAL" names the same table as
			// TABLE_NAME. A non-positive id means the insert failed and becomes an SQLException.
			long rowID = mDB.insert("SPECIAL", _ID, values);
			if (rowID > 0) {
				Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
				getContext().getContentResolver().notifyChange(uri, null);
				return uri;
			}
			throw new SQLException("Failed to insert row into " + url);
		}
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
	}


	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		int rows = 0;
		boolean append = false;
		// Only the first element's APPEND flag decides the mode: 1 appends, and any other value or
		// an absent key replaces the table.
		if (values.length > 0) {
			ContentValues initialValues = values[0];
			if (initialValues.containsKey(APPEND)) {
				if (initialValues.getAsInteger(APPEND).intValue() == 1) {
					append = true;
				} else {
					append = false;
				}
			}
		}

		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		mDB.beginTransaction();
		try {

			if (!append) {
				// Replace mode clears the entire table, with no per-account scoping, before the
				// batch is written in the same transaction.
				mDB.delete(TABLE_NAME, null, null);
			}
			for (ContentValues initialValues : values) {
				if (initialValues.containsKey(APPEND)) {
					initialValues.remove(APPEND);
				}
				// A row whose _id already exists replaces the stored one.
				mDB.insertWithOnConflict(TABLE_NAME, _ID, initialValues,
						SQLiteDatabase.CONFLICT_REPLACE);
			}
			mDB.setTransactionSuccessful();
			getContext().getContentResolver().notifyChange(uri, null);
			rows = values.length;
		} catch (Exception e) {

		} finally {
			// The transaction rolls back unless it was marked successful. Exceptions are
			// swallowed, so a failed batch returns 0.
			mDB.endTransaction();
		}
		return rows;
	}

	@Override
	public int delete(Uri url, String where, String[] whereArgs) {
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		switch (URL_MATCHER.match(url)) {
		case SPECIAL: {
			// The caller's where clause is passed unchanged; a null clause deletes every row.
			int count = mDB.delete(TABLE_NAME, where, whereArgs);
			getContext().getContentResolver().notifyChange(url, null);
			return count;
		}
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
	}

	@Override
	public int update(Uri url, ContentValues values, String where,
			String[] whereArgs) {
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		switch (URL_MATCHER.match(url)) {
		case SPECIAL: {
			// The caller's where clause is passed unchanged, so a null clause updates every row.
			int count = mDB.update(TABLE_NAME, values, where, whereArgs);
			getContext().getContentResolver().notifyChange(url, null);
			return count;
		}
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
	}

}
