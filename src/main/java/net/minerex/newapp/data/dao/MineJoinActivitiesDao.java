/*
 * Maps MineJoinActivities objects to and from rows of the provider at
 * MineJoinActivitiesContentProvider.CONTENT_URI, and every row it writes carries the owning
 * account_id. Writes go through getContentValues for one item or bulkInsert for a list. Reads go
 * through getCursorLoader, and fromCursor turns each loaded row back into an object. The append
 * argument is stored with each row unless it is -1, and a null or empty list with append 0 deletes
 * that account's rows instead of inserting.
 */
package net.minerex.newapp.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import java.util.List;

import net.minerex.newapp.data.contentprovider.MineJoinActivitiesContentProvider;
import net.minerex.newapp.data.pojo.MineJoinActivities;

/**
 * 当前用户参加的活动DAO
 * 
 * @see MineJoinActivities
 */
public class MineJoinActivitiesDao extends BaseDataHelper
{
	public MineJoinActivitiesDao(Context context)
	{
		super(context);
	}
	
	/**
	 * getCursorLoader queries this provider URI for the joined-activity rows.
	 */
	@Override
	protected Uri getContentUri()
	{
		return MineJoinActivitiesContentProvider.CONTENT_URI;
	}
	
	/**
	 * Builds a single row for accountid. An append of -1 leaves the append key out, and any other
	 * value is stored as given, so append 1 yields append=1.
	 */
	public ContentValues getContentValues(MineJoinActivities activities, int append, long accountid)
	{
		ContentValues cv = new ContentValues();
		
		cv.put("title", activities.title);
		cv.put("started_at", activities.started_at);
		cv.put("finished_at", activities.finished_at);
		cv.put("fee", activities.fee);
		cv.put("location", activities.location);
		cv.put("is_pending", activities.is_pending);
		cv.put("is_ongoing", activities.is_ongoing);
		cv.put("is_finished", activities.is_finished);
		cv.put("circle_name", activities.circle_name);
		cv.put("category_name", activities.category_name);
		cv.put("account_id", accountid);
		cv.put("thread_id", activities.thread_id);
		
		if (append != -1)
		{
			cv.put("append", append);
		}
		
		return cv;
	}
	
	/**
	 * Reads the row the cursor currently points at, so the caller must move the cursor onto a row
	 * first. Any column missing from the cursor makes getColumnIndexOrThrow throw
	 * IllegalArgumentException.
	 */
	public MineJoinActivities fromCursor(Cursor cursor)
	{
		MineJoinActivities activities = new MineJoinActivities();
		
		activities.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
		activities.started_at = cursor.getString(cursor.getColumnIndexOrThrow("started_at"));
		activities.finished_at = cursor.getString(cursor.getColumnIndexOrThrow("finished_at"));
		activities.fee = cursor.getInt(cursor.getColumnIndexOrThrow("fee"));
		activities.location = cursor.getString(cursor.getColumnIndexOrThrow("location"));
		activities.is_pending = cursor.getInt(cursor.getColumnIndexOrThrow("is_pending"));
		activities.is_ongoing = cursor.getInt(cursor.getColumnIndexOrThrow("is_ongoing"));
		activities.is_finished = cursor.getInt(cursor.getColumnIndexOrThrow("is_finished"));
		activities.circle_name = cursor.getString(cursor.getColumnIndexOrThrow("circle_name"));
		activities.category_name = cursor.getString(cursor.getColumnIndexOrThrow("category_name"));
		activities.cover = cursor.getString(cursor.getColumnIndexOrThrow("cover"));
		activities.link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
		activities.thread_id = cursor.getLong(cursor.getColumnIndexOrThrow("thread_id"));
		
		return activities;
	}
	
	/**
	 * Builds one ContentValues per element in list order and passes the whole array to the
	 * inherited bulkInsert in a single call, returning that call's result. A null or empty list
	 * returns 0.
	 */
	public int bulkInsert(List<MineJoinActivities> list, int append, long accountid)
	{
		int result = 0;
		if (list != null && list.size() != 0)
		{
			final ContentValues[] valueArray = new ContentValues[list.size()];
			for (int i = 0; i < list.size(); i++)
			{
				final MineJoinActivities activities = list.get(i);
				ContentValues cv = new ContentValues();
				cv.put("title", activities.title);
				cv.put("started_at", activities.started_at);
				cv.put("finished_at", activities.finished_at);
				cv.put("fee", activities.fee);
				cv.put("location", activities.location);
				cv.put("is_pending", activities.is_pending);
				cv.put("is_ongoing", activities.is_ongoing);
				cv.put("is_finished", activities.is_finished);
				cv.put("circle_name", activities.circle_name);
				cv.put("category_name", activities.category_name);
				cv.put("cover", activities.cover);
				cv.put("link", activities.link);
				cv.put("account_id", accountid);
				cv.put("thread_id", activities.thread_id);
				
				if (append != -1)
				{
					cv.put("append", append);
				}
				
				valueArray[i] = cv;
			}
			result = this.bulkInsert(valueArray);
		}
		else
		{
			// With nothing to insert, append 0 deletes every stored row of this account. Any other
			// append, including -1, leaves existing rows as they are.
			if (append == 0)
			{
				this.delete("account_id=?", new String[] { String.valueOf(accountid) });
			}
		}
		
		return result;
	}
	
	/**
	 * 获取按账号查询的CursorLoader对象
	 */
	public CursorLoader getCursorLoader(long accountid)
	{
		// Keeps rows whose account_id equals accountid, bound as a string argument. The null
		// projection and sort order request all columns in the provider's default order.
		return new CursorLoader(getContext(), this.getContentUri(), null, "account_id=?",
				new String[] { String.valueOf(accountid) }, null);
	}
	
}
