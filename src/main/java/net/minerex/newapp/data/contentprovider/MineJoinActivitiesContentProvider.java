/*
 * Exposes one SQLite table of activity records through Android's ContentProvider interface, with
 * the database supplied by DbHelper. Each incoming URI is turned into an integer code by
 * URL_MATCHER, and every CRUD method switches on that code, handling only some codes and throwing
 * IllegalArgumentException for the rest. Query cursors register for change notification on their
 * URI, and the write methods call notifyChange so those cursors can refresh. bulkInsert replaces
 * all rows of one account inside a single transaction, unless the first value asks to append.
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

public class MineJoinActivitiesContentProvider extends ContentProvider {

	private static final String TABLE_NAME = "mine_join_activities";
	
	public static final String _ID                     = "_id";                    
	public static final String TITLE         		   = "title";        
	public static final String STARTED_AT              = "started_at";             
	public static final String FINISHED_AT             = "finished_at";            
	public static final String FEE                     = "fee";                    
	public static final String LOCATION                = "location";               
	public static final String IS_PENDING              = "is_pending";             
	public static final String IS_ONGOING              = "is_ongoing";             
	public static final String IS_FINISHED             = "is_finished";          
	public static final String CIRCLE_NAME             = "circle_name";
	public static final String CATEGORY_NAME           = "category_name";
	public static final String COVER                   = "cover";
	public static final String LINK                    = "link";
	public static final String ACCOUNT_ID              = "account_id";
	public static final String THREAD_ID               = "thread_id";
	
	/**
	 * The pieces join without a separator after the table name, so the authority ends in
	 * "mine_join_activitiescontentprovider"; any URI a client builds must use exactly this string.
	 */
	private static final String AUTHORITY = "net.minerex.newapp.data.contentprovider." + "mine_join_activities" + "contentprovider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
	public static final String DEFAULT_SORT_ORDER = "_id ASC";

    /**
     * Flag key read only from the first value passed to bulkInsert; it is removed from each value
     * before insertion because the table has no such column.
     */
    public static final String APPEND  = "append"; //name of append parameters
	/**
	 * Public schema strings; nothing in this class executes them.
	 */
	public final static String CREATE_TABLE_SQL = "create table " + TABLE_NAME + "("
		+ _ID                 	        + " integer primary key autoincrement," 	
		+ ACCOUNT_ID                    + " integer,"
		+ TITLE                         + " text,"
		+ STARTED_AT                    + " text,"
		+ FINISHED_AT                   + " text,"
		+ FEE                           + " integer,"
		+ THREAD_ID                     + " integer,"
		+ LOCATION                      + " text,"
		+ IS_PENDING                    + " integer,"
		+ IS_ONGOING                    + " integer,"
		+ IS_FINISHED                   + " integer,"
		+ CIRCLE_NAME                   + " text,"		
		+ CATEGORY_NAME                 + " text,"		
		+ COVER                         + " text,"		
		+ LINK                          + " text"		
		+ ");";
		
	public final static String DROP_TABLE_SQL = "drop table if exists " + TABLE_NAME;
	/**
	 * Codes returned by URL_MATCHER.match and dispatched on by the switch in each method.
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
	private static final int ACTIVITIES_TYPE = 16;
	private static final int ACTIVITIES_THREAD_ID = 17;
	
	private static final UriMatcher URL_MATCHER;
    static {
         // Paths that were never registered return NO_MATCH, which reaches the default branch of
         // each switch and throws.
         URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
         URL_MATCHER.addURI(
                 AUTHORITY, 
                 TABLE_NAME.toLowerCase(), 
                 ACTIVITIES 		                 );
         // "#" matches only a numeric segment, so for .../mine_join_activities/42 the path
         // segments are [mine_join_activities, 42] and get(1) in query yields "42".
         URL_MATCHER.addURI(
        		 AUTHORITY, 
        		 TABLE_NAME.toLowerCase() + "/#", 
        		 ACTIVITIES__ID 		             
         );
         // "*" matches any single segment; for .../mine_join_activities/activities_title/Foo the
         // value "Foo" is path segment 2. The middle segment strings differ from the column names,
         // so callers must build URIs with these exact strings.
         URL_MATCHER.addURI(
        		 AUTHORITY, 
        		 TABLE_NAME.toLowerCase() + "/" + "activities_title" + "/*",
        		 ACTIVITIES_ACTIVITIES_TITLE 		             );
         URL_MATCHER.addURI(
        		 AUTHORITY, 
        		 TABLE_NAME.toLowerCase() + "/" + "activities_started_at" + "/*",
        		 ACTIVITIES_ACTIVITIES_STARTED_AT 		             );
         URL_MATCHER.addURI(
        		 AUTHORITY, 
        		 TABLE_NAME.toLowerCase() + "/" + "activities_activities_finished_at" + "/*",
        		 ACTIVITIES_ACTIVITIES_FINISHED_AT 		             );
         URL_MATCHER.addURI(
        		 AUTHORITY, 
        		 TABLE_NAME.toLowerCase() + "/" + "activities_activities_fee" + "/*",
        		 ACTIVITIES_ACTIVITIES_FEE 		             );
         URL_MATCHER.addURI(
        		 AUTHORITY, 
        		 TABLE_NAME.toLowerCase() + "/" + "activities_activities_location" + "/*",
        		 ACTIVITIES_ACTIVITIES_LOCATION 		             );
         URL_MATCHER.addURI(
        		 AUTHORITY, 
        		 TABLE_NAME.toLowerCase() + "/" + "activities_activities_is_pending" + "/*",
        		 ACTIVITIES_ACTIVITIES_IS_PENDING 		             );
         URL_MATCHER.addURI(
        		 AUTHORITY, 
        		 TABLE_NAME.toLowerCase() + "/" + "activities_activities_is_ongoing" + "/*",
        		 ACTIVITIES_ACTIVITIES_IS_ONGOING 		             );
         URL_MATCHER.addURI(
        		 AUTHORITY, 
        		 TABLE_NAME.toLowerCase() + "/" + "activities_activities_is_finished" + "/*",
        		 ACTIVITIES_ACTIVITIES_IS_FINISHED 		             );
         URL_MATCHER.addURI(
                 AUTHORITY, 
                 TABLE_NAME.toLowerCase() + "/" + "activities_activities_circle_name" + "/*",
                 ACTIVITIES_ACTIVITIES_CIRCLE_NAME 		             );
         URL_MATCHER.addURI(
                 AUTHORITY, 
                 TABLE_NAME.toLowerCase() + "/" + "activities_activities_category_name" + "/*",
                 ACTIVITIES_ACTIVITIES_CATEGORY_NAME 		             );
         URL_MATCHER.addURI(
        		 AUTHORITY, 
        		 TABLE_NAME.toLowerCase() + "/" + "activities_activities_cover" + "/*",
        		 ACTIVITIES_ACTIVITIES_COVER 		             );
         URL_MATCHER.addURI(
        		 AUTHORITY, 
        		 TABLE_NAME.toLowerCase() + "/" + "activities_activities_link" + "/*",
        		 ACTIVITIES_ACTIVITIES_LINK 		             );
         // The account-scoped path, used by delete and update to limit changes to one account's
         // rows.
         URL_MATCHER.addURI(
        		 AUTHORITY, 
        		 TABLE_NAME.toLowerCase() + "/" + "activities_account_id" + "/*",
        		 ACTIVITIES_ACCOUNT_ID 		             );
         URL_MATCHER.addURI(
        		 AUTHORITY, 
        		 TABLE_NAME.toLowerCase() + "/" + "activities_thread_id" + "/*",
        		 ACTIVITIES_THREAD_ID 		             );
         
    }
    
    /**
     * An identity map of all columns; once set on the query builder, a requested projection column
     * that is not in it makes the query throw.
     */
    private static HashMap<String, String> ACTIVITIES_PROJECTION_MAP;
    static {
		ACTIVITIES_PROJECTION_MAP = new HashMap<String, String>();
		ACTIVITIES_PROJECTION_MAP.put(_ID,                       _ID);
		ACTIVITIES_PROJECTION_MAP.put(TITLE,         		     TITLE);
		ACTIVITIES_PROJECTION_MAP.put(STARTED_AT,                STARTED_AT);
		ACTIVITIES_PROJECTION_MAP.put(FINISHED_AT,               FINISHED_AT);
		ACTIVITIES_PROJECTION_MAP.put(FEE,                       FEE);
		ACTIVITIES_PROJECTION_MAP.put(LOCATION,                  LOCATION);
		ACTIVITIES_PROJECTION_MAP.put(IS_PENDING,                IS_PENDING);
		ACTIVITIES_PROJECTION_MAP.put(IS_ONGOING,                IS_ONGOING);
		ACTIVITIES_PROJECTION_MAP.put(IS_FINISHED,               IS_FINISHED);
		ACTIVITIES_PROJECTION_MAP.put(CIRCLE_NAME,               CIRCLE_NAME);
		ACTIVITIES_PROJECTION_MAP.put(CATEGORY_NAME,             CATEGORY_NAME);
		ACTIVITIES_PROJECTION_MAP.put(COVER,                     COVER);
		ACTIVITIES_PROJECTION_MAP.put(LINK,                      LINK);
		ACTIVITIES_PROJECTION_MAP.put(ACCOUNT_ID,                ACCOUNT_ID);
		ACTIVITIES_PROJECTION_MAP.put(THREAD_ID,                 THREAD_ID);
	}      
        

    private DbHelper dbHelper;
	
	@Override
	public boolean onCreate() {
		// If no helper is returned, onCreate returns false, which reports to Android that the
		// provider failed to start.
		dbHelper = DbHelper.getinstance(getContext());	
		return (dbHelper != null);	
	}

	@Override	
	public Cursor query(Uri url, String[] projection, String selection,	String[] selectionArgs, String sort) {		
		SQLiteDatabase mDB = dbHelper.getReadableDatabase();
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		switch (URL_MATCHER.match(url)) {
		case ACTIVITIES: { 			
			qb.setTables(TABLE_NAME);
			qb.setProjectionMap(ACTIVITIES_PROJECTION_MAP);
			break;
		}
		case ACTIVITIES__ID: {
			qb.setTables(TABLE_NAME);
			// The id is appended without quoting; the "#" pattern has already ensured it consists
			// of digits.
			qb.appendWhere(_ID + "=" + url.getPathSegments().get(1));
			break;
		}
		case ACTIVITIES_ACTIVITIES_TITLE: {
			qb.setTables(TABLE_NAME);
			qb.appendWhere(TITLE + "=");
			// Quotes and escapes the segment, so a title of O'Brien becomes the literal
			// 'O''Brien'.
			qb.appendWhereEscapeString(url.getPathSegments().get(2));
			break;
		}
		default:
			throw new IllegalArgumentException("Unknown URL " + url);
		}
	
		String orderBy;
		
		// A null or empty sort falls back to "_id ASC", so results always come in insertion-id
		// order unless the caller says otherwise.
		if (TextUtils.isEmpty(sort)) {
			orderBy = DEFAULT_SORT_ORDER;
		} else {
			orderBy = sort;
		}
		
		// The builder ANDs the caller's selection with any clause added by appendWhere above; no
		// grouping or having clause is used.
		Cursor c = qb.query(mDB, projection, selection, selectionArgs, null, null, orderBy);
		
		// The cursor observes this URI and its descendants, so the insert notification on
		// CONTENT_URI/7 reaches a cursor opened on CONTENT_URI.
		c.setNotificationUri(getContext().getContentResolver(), url);
		
		return c;                                                 
	}
					
	@Override	
	public String getType(Uri url) {		
		String s = null;

		switch (URL_MATCHER.match(url)) {
			case ACTIVITIES: {
				// The collection URI reports a dir type, and the id and title URIs report an item
				// type; all other codes throw here, even ones that query or delete accept.
				s = "vnd.android.cursor.dir/vnd.net.xici.newapp.activities";
				break;
			}
			case ACTIVITIES__ID: {
				s = "vnd.android.cursor.item/vnd.net.xici.newapp.activities";
				break;
			}
			case ACTIVITIES_ACTIVITIES_TITLE: {
				s = "vnd.android.cursor.item/vnd.net.xici.newapp.activities";
				break;
			}
			default: throw new IllegalArgumentException("Unknown URL " + url); 
		}
		
		return s;
	}

	@Override	
	public Uri insert(Uri url, ContentValues initialValues) {		
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		
		ContentValues values;
						
		if (initialValues != null) {
			// Copying leaves the caller's ContentValues untouched.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		long rowID = 0; 
		
		switch (URL_MATCHER.match(url)) {
			case ACTIVITIES: { 
				// Passing _ID as the null-column hack lets empty values still insert a row, with
				// _id then assigned by autoincrement.
				rowID = mDB.insert(TABLE_NAME, _ID, values);				
				break;
			}
			default: throw new IllegalArgumentException("Unknown URL " + url); 
		}		
		
		// SQLiteDatabase.insert returns -1 on failure, which is turned into an SQLException; a
		// success such as row 7 returns and notifies .../mine_join_activities/7.
		if(rowID > 0) {
			Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
			getContext().getContentResolver().notifyChange(uri, null);			
			return uri;
		} else {
			throw new SQLException("Failed to insert row into " + url);
		}
	}
	/**
	 * Reads the append flag and the account id from the first value only, so every value is
	 * treated as belonging to that one account. With an empty array, append stays false and
	 * account_id stays 0, so rows with account_id 0 are deleted and nothing is inserted.
	 */
	public int bulkInsert(Uri uri, ContentValues[] values) {
		
		boolean append = false;
		
		long account_id = 0;
		
		if (values.length>0){
			ContentValues value=values[0];
			if (value.containsKey(APPEND)&&value.getAsInteger(APPEND)==1){
				append = true;
			}
			account_id = value.getAsLong(ACCOUNT_ID);
		}
		
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		
		// Grouping the delete and all inserts in one transaction means readers never see the
		// account with its old rows gone but the new ones missing.
		mDB.beginTransaction();
		
		try {
			// unless appending, the account's existing rows are replaced
			if (!append){								
				mDB.delete(
						TABLE_NAME,
						ACCOUNT_ID + "=?",
						new String[]{String.valueOf(account_id)}
				);			
			}
				
			for(ContentValues value:values){
				
				// Strips the flag so the insert does not refer to a column that does not exist.
				if (value.containsKey(APPEND)) value.remove(APPEND);
				
				// A value whose _id already exists is skipped rather than failing the batch, yet
				// it still counts toward the returned length.
				mDB.insertWithOnConflict(TABLE_NAME, _ID, value, SQLiteDatabase.CONFLICT_IGNORE);
			}
			
			// Marks the work for commit; the commit itself happens in endTransaction in the
			// finally block.
			mDB.setTransactionSuccessful();			
			
			getContext().getContentResolver().notifyChange(uri, null);
			return values.length;
			
		} catch (Exception e) {

			// Because setTransactionSuccessful was not reached, endTransaction rolls back
			// everything, including the delete, and the caller sees 0.
			return 0;

		} finally {
			mDB.endTransaction();
		}
	}

	@Override	
	public int delete(Uri url, String where, String[] whereArgs) {		
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		
		int count = 0;		
		
		switch (URL_MATCHER.match(url)) {
		case ACTIVITIES: { 
			// The caller's where is passed through unchanged; a null where deletes every row in
			// the table.
			count = mDB.delete(TABLE_NAME, where, whereArgs);
			break;
		}
		case ACTIVITIES_ACCOUNT_ID: {
			// sqlEscapeString quotes the account segment, and the caller's clause is wrapped in
			// parentheses so an OR inside it cannot reach other accounts: account 12 with where
			// "is_pending=1" gives account_id='12' AND (is_pending=1).
			String segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
			count = mDB.delete(
					TABLE_NAME, 
					ACCOUNT_ID + "=" + segment
					+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : ""), 
							whereArgs);
			break;
		}

		default: throw new IllegalArgumentException("Unknown URL " + url); 
		}
		
		// Notifies even when no row was deleted.
		getContext().getContentResolver().notifyChange(url, null);
		
		return count;
	}

	@Override	
	public int update(Uri url, ContentValues values, String where, String[] whereArgs) {		
		SQLiteDatabase mDB = dbHelper.getWritableDatabase();
		
		int count = 0;
		
		switch (URL_MATCHER.match(url)) {
			case ACTIVITIES: { 
				// As with delete, a null where updates every row.
				count = mDB.update(TABLE_NAME, values, where, whereArgs);
				break;
			}
			case ACTIVITIES_ACCOUNT_ID: {
				// Builds the same account-scoped clause as in delete, so an update through this
				// path only touches the named account's rows.
				String segment = DatabaseUtils.sqlEscapeString(url.getPathSegments().get(2));
				count = mDB.update(
						TABLE_NAME, // 需要更新的表
						values, // 值
						ACCOUNT_ID + "=" + segment
						+ (!TextUtils.isEmpty(where) ? " AND ("
								+ where + ')' : ""), whereArgs);
				break;
			}
			default: throw new IllegalArgumentException("Unknown URL " + url); 
		}
		
		// Notifies observers of the URI used for the update, whether or not any row changed.
		getContext().getContentResolver().notifyChange(url, null);
		
		return count;
	}

}
