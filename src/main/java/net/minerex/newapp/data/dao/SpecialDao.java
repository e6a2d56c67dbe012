/*
 * Maps Special objects to and from rows of the provider at SpecialContentProvider.CONTENT_URI,
 * with no account column. Loads and deletes therefore always cover the whole table.
 * getContentValues and bulkInsert build rows, getCursorLoader loads all of them, and fromCursor
 * converts each row back into an object.
 */
package net.minerex.newapp.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import java.util.List;

import net.minerex.newapp.data.contentprovider.SpecialContentProvider;
import net.minerex.newapp.data.pojo.Special;

public class SpecialDao extends BaseDataHelper
{
	public SpecialDao(Context context)
	{
		super(context);
	}
	
	@Override
	protected Uri getContentUri()
	{
		return SpecialContentProvider.CONTENT_URI;
	}
	
	/**
	 * An append of -1 leaves the append key out. Any other value is stored with the row, along
	 * with docid.
	 */
	public ContentValues getContentValues(Special special, int append)
	{
		ContentValues cv = new ContentValues();
		cv.put("title", special.title);
		cv.put("type", special.type);
		cv.put("summy", special.summy);
		cv.put("url", special.url);
		cv.put("docid", special.docid);
		cv.put("img", special.img);
		
		if (append != -1)
		{
			cv.put("append", append);
		}
		
		return cv;
	}
	
	/**
	 * The cursor must already be on a row. Of the columns written by getContentValues, docid is
	 * the only one not read back here.
	 */
	public Special fromCursor(Cursor cursor)
	{
		Special special = new Special();
		special.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
		special.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
		special.summy = cursor.getString(cursor.getColumnIndexOrThrow("summy"));
		special.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
		special.img = cursor.getString(cursor.getColumnIndexOrThrow("img"));
		return special;
	}
	
	/**
	 * Builds the rows in list order and inserts them in one batch call. With a null or empty list
	 * and append 0, it deletes every row of the table, because the delete uses no selection.
	 */
	public int bulkInsert(List<Special> list, int append)
	{
		int result = 0;
		if (list != null && list.size() != 0)
		{
			final ContentValues[] valueArray = new ContentValues[list.size()];
			for (int i = 0; i < list.size(); i++)
			{
				final Special special = list.get(i);
				ContentValues cv = new ContentValues();
				cv.put("title", special.title);
				cv.put("type", special.type);
				cv.put("summy", special.summy);
				cv.put("url", special.url);
				cv.put("img", special.img);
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
			if (append == 0)
			{
				this.delete(null, null);
			}
		}
		
		return result;
	}
	
	/**
	 * 获取查询全部数据的CursorLoader对象
	 */
	public CursorLoader getCursorLoader()
	{
		// The null selection and arguments load every row in the provider's default order.
		return new CursorLoader(getContext(), this.getContentUri(), null, null, null, null);
	}
	
	/**
	 * Removes all rows, since a null selection matches the whole table.
	 */
	public void delete()
	{
		this.delete(null, null);
	}
}
