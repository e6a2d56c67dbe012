/*
 * Maps MinePostActivities objects, the activities an account has posted, to and from rows of the
 * provider at MinePostActivitiesContentProvider.CONTENT_URI. Each row written is tagged with
 * account_id and also keeps gid alongside thread_id. getContentValues and bulkInsert build rows
 * for writing, and getCursorLoader loads one account's rows, which fromCursor converts back. An
 * append of -1 omits the append key, and an empty or null list with append 0 clears the account's
 * rows.
 */
package net.minerex.newapp.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import java.util.List;

import net.minerex.newapp.data.contentprovider.MinePostActivitiesContentProvider;
import net.minerex.newapp.data.pojo.MinePostActivities;

/**
 * 当前用户发布的活动DAO
 * 
 * @see MinePostActivities
 */
public class MinePostActivitiesDao extends BaseDataHelper
{
	public MinePostActivitiesDao(Context context)
	{
		super(context);
	}
	
	/**
	 * getCursorLoader reads from this provider URI.
	 */
	@Override
	protected Uri getContentUri()
	{
		return MinePostActivitiesContentProvider.CONTENT_URI;
	}
	
	/**
	 * Produces one row for accountid, including gid. The append key is added only when append is
	 * not -1, so append 0 is stored as append=0.
	 */
	public ContentValues getContentValues(MinePostActivities activities, int append, long accountid)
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
		// gid is kept as text, matching the gid text column of mine_post_activities.
		cv.put("gid", activities.gid);
		cv.put("thread_id", activities.thread_id);
		if (append != -1)
		{
			cv.put("append", append);
		}
		return cv;
	}
	
	/**
	 * Expects the cursor to be positioned on a row. Each column is looked up by name, and a
	 * missing name throws IllegalArgumentException from getColumnIndexOrThrow.
	 */
	public MinePostActivities fromCursor(Cursor cursor)
	{
		MinePostActivities activities = new MinePostActivities();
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
		// gid is read back as a String, while thread_id is read as a long.
		activities.gid = cursor.getString(cursor.getColumnIndexOrThrow("gid"));
		activities.thread_id = cursor.getLong(cursor.getColumnIndexOrThrow("thread_id"));
		return activities;
	}
	
	/**
	 * Converts the list into a ContentValues array in the same order, including cover, link and
	 * gid for each element. It then inserts the array through the inherited overload and returns
	 * that result, or 0 when the list is null or empty.
	 */
	public int bulkInsert(List<MinePostActivities> list, int append, long accountid)
	{
		int result = 0;
		
		if (list != null && list.size() != 0)
		{
			final ContentValues[] valueArray = new ContentValues[list.size()];
			
			for (int i = 0; i < list.size(); i++)
			{
				final MinePostActivities activities = list.get(i);
				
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
				cv.put("gid", activities.gid);
				cv.put("thread_id", activities.thread_id);
				
				if (append != -1)
				{
					cv.put("append", append);
				}
				
				valueArray[i] = cv;
			}
			// A single batch call inserts all rows, rather than one provider call per element.
			result = this.bulkInsert(valueArray);
		}
		else
		{
			// An empty list with append 0 removes all of this account's stored rows. Other append
			// values leave the rows in place and the method returns 0.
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
		// Bound selection on account_id with all columns and the provider's default order.
		return new CursorLoader(getContext(), this.getContentUri(), null, "account_id=?",
				new String[] { String.valueOf(accountid) }, null);
	}
	
}
