package net.minerex.newapp.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Base of the DAOs that go through a content provider: every call is sent to the ContentResolver
 * at the subclass's getContentUri().
 */
public abstract class BaseDataHelper {

	private final Context mContext;

	public BaseDataHelper(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	protected abstract Uri getContentUri();

	protected Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mContext.getContentResolver().query(getContentUri(), projection, selection, selectionArgs, sortOrder);
	}

	protected Uri insert(ContentValues values) {
		return mContext.getContentResolver().insert(getContentUri(), values);
	}

	/**
	 * The provider reads "append" from values[0]: unless it is 1, the provider first clears its
	 * scope.
	 */
	protected int bulkInsert(ContentValues[] values) {
		return mContext.getContentResolver().bulkInsert(getContentUri(), values);
	}

	protected int update(ContentValues values, String where, String[] whereArgs) {
		return mContext.getContentResolver().update(getContentUri(), values, where, whereArgs);
	}

	protected int delete(String selection, String[] selectionArgs) {
		return mContext.getContentResolver().delete(getContentUri(), selection, selectionArgs);
	}
}
