/*
 * Exposes the activities_square SQLite table through Android's ContentProvider interface, using
 * the database helper obtained in onCreate. Incoming URIs are turned into integer codes by a
 * static UriMatcher, and query, getType, insert, delete and update switch on that code, throwing
 * IllegalArgumentException for any code they do not handle. The column constants and the
 * create/drop SQL are shared with the code that builds the schema and with callers that fill
 * ContentValues. Writes call notifyChange and query cursors register the request URI, so observers
 * of these URIs see changes. bulkInsert replaces one category's or board's rows in a single
 * transaction unless the first value asks to append.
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

public class ActivitiesSquareContentProvider extends ContentProvider{
    private static final String AUTHORITY = "net.minerex.newapp.data.contentprovider.activities_squarecontentprovider";
    private static final String TABLE_NAME = "activities_square";
    public static final String _ID = "_id";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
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
    public static final String CATEGORY = "category";
    public static final String BOARD_ID="board_id";
    public static final String COVER = "cover";
    public static final String LINK = "link";
    public static final String SIGNER_NUM = "signer_num";
    public static final String THREAD_ID = "thread_id";
    /**
     * This is not a table column: bulkInsert reads it from the first ContentValues as a flag and
     * strips it from every value before inserting, because CREATE_TABLE_SQL defines no append
     * column.
     */
    public static final String APPEND="append";

    // url match return code
    private static final int ACTIVITIES_SQUARE = 1;
    /**
     * Codes returned by URL_MATCHER.match; query and getType act on codes 1 to 3, while insert,
     * delete and update accept only code 1.
     */
    private static final int ACTIVITIES__ID_SQUARE = 2;
    private static final int ACTIVITIES_ACTIVITIES_TITLE_SQUARE = 3;
    private static final int ACTIVITIES_ACTIVITIES_STARTED_AT_SQUARE = 4;
    private static final int ACTIVITIES_ACTIVITIES_FINISHED_AT_SQUARE = 5;
    private static final int ACTIVITIES_ACTIVITIES_FEE_SQUARE = 6;
    private static final int ACTIVITIES_ACTIVITIES_LOCATION_SQUARE = 7;
    private static final int ACTIVITIES_ACTIVITIES_IS_PENDING_SQUARE = 8;
    private static final int ACTIVITIES_ACTIVITIES_IS_ONGOING_SQUARE = 9;
    private static final int ACTIVITIES_ACTIVITIES_IS_FINISHED_SQUARE = 10;
    private static final int ACTIVITIES_ACTIVITIES_SCREEN_NAME_SQUARE = 11;
    private static final int ACTIVITIES_ACTIVITIES_CATEGORY_NAME_SQUARE = 12;
    private static final int ACTIVITIES_ACTIVITIES_COVER_SQUARE = 13;
    private static final int ACTIVITIES_ACTIVITIES_LINK_SQUARE = 14;
    private static final int ACTIVITIES_ACTIVITIES_SIGNER_NUM = 15;
    private static final int ACTIVITIES_ACTIVITIES_THREAD_ID = 16;

    /**
     * _id is an autoincrement primary key, so each insert gets a new, larger row id; category and
     * board_id are the columns bulkInsert uses to choose which rows it replaces.
     */
    public static final String CREATE_TABLE_SQL = "create table " + TABLE_NAME
            + "(" + _ID + " integer primary key autoincrement,"
            + TITLE + " text,"
            + STARTED_AT + " text,"
            + FINISHED_AT + " text,"
            + FEE + " integer,"
            + LOCATION + " text,"
            + IS_PENDING + " integer,"
            + IS_ONGOING + " integer,"
            + IS_FINISHED + " integer,"
            + SCREEN_NAME + " text,"
            + THREAD_ID + " integer,"
            + CATEGORY_NAME + " text,"
            + COVER + " text,"
            + LINK + " text,"
            + CATEGORY + " text,"
            + SIGNER_NUM + " integer,"
            + BOARD_ID + " text" + ");";
    public static final String DROP_TABLE_SQL = "drop table if exists "
            + TABLE_NAME;

    private static final UriMatcher URL_MATCHER;

    static {
        URL_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase(),
                ACTIVITIES_SQUARE);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/#",
                ACTIVITIES__ID_SQUARE);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
                + "/activities_title/*", ACTIVITIES_ACTIVITIES_TITLE_SQUARE);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
                + "/activities_started_at/*", ACTIVITIES_ACTIVITIES_STARTED_AT_SQUARE);
        URL_MATCHER.addURI(AUTHORITY, TABLE_NAME.toLowerCase()
                + "/activities_activities_finished_at/*", ACTIVITIES_ACTIVITIES_FINISHED_AT_SQUARE);
        URL_MATCHER
                .addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/activities_activities_fee/*", ACTIVITIES_ACTIVITIES_FEE_SQUARE);
        URL_MATCHER
                .addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/activities_activities_location/*", ACTIVITIES_ACTIVITIES_LOCATION_SQUARE);
        URL_MATCHER
                .addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/activities_activities_is_pending/*", ACTIVITIES_ACTIVITIES_IS_PENDING_SQUARE);
        URL_MATCHER
                .addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/activities_activities_is_ongoing/*", ACTIVITIES_ACTIVITIES_IS_ONGOING_SQUARE);
        URL_MATCHER
                .addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/activities_activities_is_finished/*", ACTIVITIES_ACTIVITIES_IS_FINISHED_SQUARE);
        URL_MATCHER
                .addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/activities_activities_screen_name/*", ACTIVITIES_ACTIVITIES_SCREEN_NAME_SQUARE);
        URL_MATCHER
                .addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/activities_activities_category_name/*", ACTIVITIES_ACTIVITIES_CATEGORY_NAME_SQUARE);
        URL_MATCHER
                .addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/activities_activities_cover/*", ACTIVITIES_ACTIVITIES_COVER_SQUARE);
        URL_MATCHER
                .addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/activities_activities_link/*", ACTIVITIES_ACTIVITIES_LINK_SQUARE);
        URL_MATCHER
                .addURI(AUTHORITY, TABLE_NAME.toLowerCase() + "/activities_activities_thread_id/*", ACTIVITIES_ACTIVITIES_THREAD_ID);

    }

    /**
     * Applied only to whole-table queries; there the builder replaces a null projection with the
     * mapped columns and rejects any requested column that is not a key in this map.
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
    // 实例对象的生成(空实例)，一旦需要用到数据库操作，只需调用DbHelper类中的静态方法
    // getinstance来得到数据库实例，这样就一劳永逸了
    private DbHelper dbHelper;

    /**
     * Used by query whenever the caller passes a null or empty sort.
     */
    public static final String DEFAULT_SORT_ORDER = _ID + " ASC";

    @Override
    public boolean onCreate() {
        // 扩展的类型是ContextProvider所以在实例化的时候会有一个getContext()的方法
        // 在方法中可以一次获取相应的数据库实例对象
        dbHelper = DbHelper.getinstance(getContext());
        // A false result tells the framework the provider failed to start; the same helper serves
        // reads and writes in every method below.
        return (dbHelper == null) ? false : true; // 如果该实例不为空则往下执行，否则return false

    }

    @Override
    public Cursor query(Uri url, String[] projection, String selection,
                        String[] selectionArgs, String sort) {

        SQLiteDatabase mDB = dbHelper.getReadableDatabase();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (URL_MATCHER.match(url)) {

        case ACTIVITIES_SQUARE:
            qb.setTables(TABLE_NAME);
            qb.setProjectionMap(ACTIVITIES_PROJECTION_MAP);
            break;
        case ACTIVITIES__ID_SQUARE:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(_ID + "=" + url.getPathSegments().get(1));
            // 获取的应该是uri地址后面//之后的那个东西，即id号
            break;
        case ACTIVITIES_ACTIVITIES_TITLE_SQUARE:
            qb.setTables(TABLE_NAME);
            qb.appendWhere(TITLE + "=");
            // Segment 2 is the title text after "activities_title"; appendWhereEscapeString wraps
            // it in quotes and escapes embedded quotes, so a title like Bob's Run becomes 'Bob''s
            // Run'.
            qb.appendWhereEscapeString(url.getPathSegments().get(2));
            Log.d("devtag", url.getPathSegments().get(2));
            break;

        default:
            throw new IllegalArgumentException("Unknown URL " + url);
        }
        if (TextUtils.isEmpty(sort)) {
            sort = DEFAULT_SORT_ORDER;
        }
        // The builder ANDs any appended id or title clause with the caller's selection; grouping
        // and having are not used.
        Cursor c = qb.query(mDB, projection, selection, selectionArgs, null,
                null, sort);
        // Registers the request URI so that a notifyChange on it, such as those from the write
        // methods, tells the cursor's observers to reload.
        c.setNotificationUri(getContext().getContentResolver(), url);
        return c;
    }

    @Override
    public String getType(Uri url) {

        String s = null;
        switch (URL_MATCHER.match(url)) {
            case ACTIVITIES__ID_SQUARE:
                // Single-id and title lookups report the item MIME type; the whole-table URI
                // reports the dir type.
                s = "vnd.android.cursor.item/vnd.net.xici.newapp.activities_square";
                break;
            case ACTIVITIES_SQUARE:
                s = "vnd.android.cursor.dir/vnd.net.xici.newapp.activities_square";
                break;
            case ACTIVITIES_ACTIVITIES_TITLE_SQUARE:
                s = "vnd.android.cursor.item/vnd.net.xici.newapp.activities_square";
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
        // Copying keeps the caller's ContentValues unchanged, and a null argument becomes an empty
        // set; passing _ID as the null-column hack lets SQLite insert an otherwise empty row by
        // writing NULL into _id, which autoincrement then fills.
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        // The URI is checked only after the writable database is opened, and any URI other than
        // the table URI is rejected.
        switch (URL_MATCHER.match(url)) {
        case ACTIVITIES_SQUARE:
            break;

        default:
            throw new IllegalArgumentException("Unknown URL " + url);
        }

        long rowID = mDB.insert(TABLE_NAME, _ID, values);
        // SQLiteDatabase.insert returns -1 on failure, so any positive id means the row exists and
        // its URI is returned after notifying observers.
        if (rowID > 0) { // 判定如果有生成的行ID值，则插入成功
            Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowID);
            getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        throw new SQLException("Failed to insert row into " + url);
    }
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        int result = 0;
        boolean append = false;
        String category = "";
        String board = "";
        // Mode and scope come from the first element only; with an empty array append stays false
        // and category stays "", so the delete below still runs with category = '' and nothing is
        // inserted.
        if (values.length > 0) {
            ContentValues firstValue = values[0];
            if (firstValue.containsKey(APPEND)
                    && firstValue.getAsInteger(APPEND) == 1) {
                append = true;
            }
            // getAsString returns null for a missing key, and TextUtils.isEmpty treats null and ""
            // alike when choosing the delete filter.
            category = firstValue.getAsString(CATEGORY);
            board = firstValue.getAsString(BOARD_ID);
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {

            // Example: a first value with board_id "12" deletes every row whose board_id is 12;
            // with no board_id and category "sports" it deletes the sports rows instead; both
            // happen inside the transaction before the inserts.
            if(!append){
                if(TextUtils.isEmpty(board)){
                    db.delete(TABLE_NAME, "category=?", new String[]{category});
                }else{
                    db.delete(TABLE_NAME, "board_id=?", new String[]{board});
                }
            }

            for (ContentValues value : values) {

                if (value.containsKey(APPEND)) {
                    value.remove(APPEND);
                }

                // CONFLICT_IGNORE skips a row whose _id already exists instead of failing, so the
                // loop continues and the transaction is not aborted by that row.
                db.insertWithOnConflict(TABLE_NAME, "_id",
                        value, SQLiteDatabase.CONFLICT_IGNORE);
            }
            // Only after setTransactionSuccessful does endTransaction commit; an exception before
            // it leaves result at 0 and endTransaction rolls back both the delete and the inserts.
            db.setTransactionSuccessful();
            getContext().getContentResolver().notifyChange(uri, null);
            // Counts the values supplied, including rows skipped by CONFLICT_IGNORE.
            result = values.length;
        } catch (Exception e) {

        } finally {
            db.endTransaction();
        }
        return result;
    }

    @Override
    public int delete(Uri url, String where, String[] whereArgs) {

        int count;
        SQLiteDatabase mDB = dbHelper.getWritableDatabase();

        switch (URL_MATCHER.match(url)) {
        case ACTIVITIES_SQUARE:
            // The caller's where clause and arguments are passed straight to SQLite; a null where
            // deletes every row and returns how many there were.
            count = mDB.delete(TABLE_NAME, where, whereArgs);
            break;

        default:
            throw new IllegalArgumentException("Unknown URL " + url);
        }

        // Observers of the request URI are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }
    @Override
    public int update(Uri url, ContentValues values, String where,
                      String[] whereArgs) {

        int count;
        SQLiteDatabase mDB = dbHelper.getWritableDatabase();
        switch (URL_MATCHER.match(url)) {
        case ACTIVITIES_SQUARE:
            // Updates every row matching the caller's where clause (all rows when it is null) and
            // returns the number changed; observers of the request URI are then notified.
            count = mDB.update(TABLE_NAME, values, where, whereArgs);
            break;

        default:
            throw new IllegalArgumentException("Unknown URL " + url);
        }

        getContext().getContentResolver().notifyChange(url, null);
        return count;
    }
}
