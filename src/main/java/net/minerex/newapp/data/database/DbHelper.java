/*
 * Creates the app's SQLite schema of twelve tables and hands out one shared helper through
 * getinstance. onCreate builds every table, and onUpgrade drops all twelve and calls onCreate, so
 * stored rows are discarded on an upgrade rather than migrated. The debug constructor can seed the
 * database by copying a file from the app's assets to DB_PATH + DB_NAME. It does this only when
 * checkDataBaseExistence cannot open a database already at that path.
 */
package net.minerex.newapp.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 创建数据库，删除数据库，查询数据库
 */
public class DbHelper extends SQLiteOpenHelper
{
	/**
	 * 数据库路径
	 */
	private static String DB_PATH = "/data/data/net.minerex.newapp/databases/";
	/**
	 * 数据库版本
	 */
	private static int DATABASE_VERSION = 12;
	/**
	 * 数据库名称
	 */
	private static String DB_NAME = "xici.db";
	
	public static DbHelper instance = null;
	
	/**
	 * The outer null check skips locking once the instance exists. The inner check under the class
	 * lock stops two threads that both saw null from creating two helpers, and the first caller's
	 * context is the one kept.
	 */
	public static DbHelper getinstance(Context context)
	{
		
		if (instance == null)
		{
			synchronized (DbHelper.class)
			{
				if (instance == null)
				{
					instance = new DbHelper(context);
				}
			}
		}
		return instance;
	}
	
	private final Context myContext;
	
	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public DbHelper(Context context)
	{
		// Registers the helper with the file name DB_NAME and DATABASE_VERSION, which
		// SQLiteOpenHelper compares with the stored version to decide between onCreate and
		// onUpgrade.
		super(context, DB_NAME, null, DATABASE_VERSION);
		this.myContext = context;
	}
	
	public DbHelper(Context context, boolean isDebug)
	{
		// The seeding copy runs only when isDebug is true; otherwise this matches the
		// single-argument constructor.
		this(context);
		// ==copy本机的db
		if (isDebug) copyDatabaseFile();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// Each table has an autoincrement _id primary key; account additionally holds credentials
		// and a BLOB column.
		db.execSQL("create table account(" + "_id integer primary key autoincrement," + "username text,"
				+ "password text," + "userid integer," + "accesstoken text," + "isdefault integer,"
				+ "activity integer," + "created_at text," + "city text," + "acount_blob BLOB);");
		db.execSQL("create table board(" + "_id integer primary key autoincrement," + "boardid integer,"
				+ "boardname text," + "board_blob BLOB," + "type integer," + "account_id integer," + "SORT integer);");
		db.execSQL("create table floor(" + "_id integer primary key autoincrement," + "account_id integer,"
				+ "board_id integer," + "thread_id integer," + "floornum integer," + "type integer," + "ad_img TEXT,"
				+ "ad_url TEXT," + "ad_summary TEXT," + "floor_blob BLOB);");
		db.execSQL("create table thread(" + "_id integer primary key autoincrement," + "account_id integer,"
				+ "board_id integer," + "top integer," + "cool integer," + "sorttype integer,"
				+ "thread_blob BLOB," + "thread_id integer);");
		db.execSQL("create table mail(" + "_id integer primary key autoincrement," + "mail_id integer,"
				+ "mail_old integer," + "mail_title text," + "mail_type integer," + "user_name text,"
				+ "mail_date text," + "account_id integer);");
		db.execSQL("create table unread(" + "_id integer primary key autoincrement," + "type integer,"
				+ "unread_id integer," + "count text," + "account_id integer);");
		db.execSQL("create table activities("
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
				+ "link text);");
		db.execSQL("create table activities_square("
				+ "_id integer primary key autoincrement,"
				+ "title text,"
				+ "started_at text,"
				+ "finished_at text,"
				+ "fee integer,"
				+ "location text,"
				+ "is_pending integer,"
				+ "is_ongoing integer,"
				+ "is_finished integer,"
				+ "screen_name text,"
				+ "thread_id integer,"
				+ "category_name text,"
				+ "cover text,"
				+ "link text,"
				+ "category text,"
				+ "signer_num integer,"
				+ "board_id text" + ");");
		// The special table's columns match the keys SpecialDao puts into ContentValues.
		db.execSQL("create table special(" + "_id integer primary key autoincrement," + "title text,"
				+ "summy text," + "url text," + "type integer," + "docid text," + "img text" + ");");
		// These columns match the keys written by MineJoinActivitiesDao, including account_id for
		// per-account filtering.
		db.execSQL("create table mine_join_activities("
				+ "_id integer primary key autoincrement,"
				+ "account_id integer,"
				+ "title text,"
				+ "started_at text,"
				+ "finished_at text,"
				+ "fee integer,"
				+ "thread_id integer,"
				+ "location text,"
				+ "is_pending integer,"
				+ "is_ongoing integer,"
				+ "is_finished integer,"
				+ "circle_name text,"
				+ "category_name text,"
				+ "cover text,"
				+ "link text);");

		// This has the same layout as mine_join_activities, plus the text gid column read by
		// MinePostActivitiesDao.
		db.execSQL("create table mine_post_activities("
				+ "_id integer primary key autoincrement,"
				+ "account_id integer,"
				+ "title text,"
				+ "started_at text,"
				+ "finished_at text,"
				+ "fee integer,"
				+ "thread_id integer,"
				+ "location text,"
				+ "is_pending integer,"
				+ "is_ongoing integer,"
				+ "is_finished integer,"
				+ "circle_name text,"
				+ "category_name text,"
				+ "cover text,"
				+ "gid text,"
				+ "link text);");
		db.execSQL("create table indextable("
				+ "_id integer primary key autoincrement,"
				+ "title text,"
				+ "summy text,"
				+ "pic_url text,"
				+ "type integer,"
				+ "event_url text,"
				+ "link_url text,"
				+ "operatorid text,"
				+ "starttime text,"
				+ "endtime text,"
				+ "createtime text,"
				+ "updatetime text);");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Each drop uses if exists, so the upgrade still works when a table was never created
		// under the old version.
		db.execSQL("drop table if exists account");
		db.execSQL("drop table if exists board");
		db.execSQL("drop table if exists floor");
		db.execSQL("drop table if exists thread");
		db.execSQL("drop table if exists mail");
		db.execSQL("drop table if exists unread");
		db.execSQL("drop table if exists activities");
		db.execSQL("drop table if exists activities_square");
		db.execSQL("drop table if exists special");
		db.execSQL("drop table if exists mine_join_activities");
		db.execSQL("drop table if exists mine_post_activities");
		db.execSQL("drop table if exists indextable");
		// Recreating the tables after the drops leaves the schema identical to a fresh install.
		onCreate(db);
	}
	
	/**
	 * 本地数据库文件不存在时，从assets拷贝数据库文件到手机上
	 */
	public void copyDatabaseFile()
	{
		SQLiteDatabase database = null;
		InputStream myInput = null;
		OutputStream myOutput = null;
		// The copy runs only when no database can be opened at DB_PATH + DB_NAME.
		if (!checkDataBaseExistence())
		{
			// getReadableDatabase runs onCreate when no database exists yet. The copied bytes then
			// replace the file at DB_PATH + DB_NAME.
			database = this.getReadableDatabase();
			
			try
			{
				myInput = myContext.getAssets().open(DB_NAME);
				
				String outFileName = DB_PATH + DB_NAME;
				
				myOutput = new FileOutputStream(outFileName);
				
				byte[] buffer = new byte[1024];
				int length;
				// read returns -1 at the end of the asset, which ends the loop. Each chunk of up
				// to 1024 bytes is written using the exact count read.
				while ((length = myInput.read(buffer)) > 0)
				{
					myOutput.write(buffer, 0, length);
				}
			}
			catch (FileNotFoundException e)
			{
			}
			catch (IOException e)
			{
			}
			finally
			{
				// Each stream is closed in its own try block, so a failure while closing the
				// output does not skip closing the input.
				try
				{
					if (myOutput != null)
					{
						myOutput.flush();
						myOutput.close();
					}
				}
				catch (Exception e2)
				{
				}
				try
				{
					if (myInput != null)
					{
						myInput.close();
					}
				}
				catch (Exception e2)
				{
				}
				// Closes the database opened by getReadableDatabase above, once the file has been
				// replaced.
				if (database != null && database.isOpen())
				{
					database.close();
				}
			}
		}
	}
	
	/**
	 * 检查数据库是否已经存在
	 * 
	 * @return true为已经存在,false为不存在
	 */
	private boolean checkDataBaseExistence()
	{
		SQLiteDatabase dbToBeVerified = null;
		try
		{
			String dbPath = DB_PATH + DB_NAME;
			// Opening read-only throws SQLiteException when no readable database is at the path.
			// The exception is caught below, leaving dbToBeVerified null.
			dbToBeVerified = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
		}
		catch (SQLiteException e)
		{
		}
		
		// A successful open is only a probe, so the handle is closed right away.
		if (dbToBeVerified != null)
		{
			dbToBeVerified.close();
		}
		
		// Returns true exactly when the read-only open above succeeded.
		return dbToBeVerified == null ? false : true;
	}
}
