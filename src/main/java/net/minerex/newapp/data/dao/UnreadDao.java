/*
 * Deletes one account's unread records directly through DbHelper, without a content provider, so
 * no observers are notified.
 */
package net.minerex.newapp.data.dao;

import android.content.Context;

import net.minerex.newapp.data.database.DbHelper;

/**
 * 未读记录DAO over DbHelper's unread table (unread counts per account).
 */
public class UnreadDao {

	private final DbHelper dbHelper;

	public UnreadDao(Context context) {
		dbHelper = DbHelper.getinstance(context);
	}

	/**
	 * Returns the number of rows removed.
	 */
	public int deleteByAccount(long accountId) {
		return dbHelper.getWritableDatabase().delete("unread", "account_id=?",
				new String[] { String.valueOf(accountId) });
	}
}
