package net.minerex.newapp.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import java.util.List;

import net.minerex.newapp.data.contentprovider.ThreadContentProvider;
import net.minerex.newapp.data.pojo.Thread;
import net.minerex.newapp.support.util.SerializableUtils;

/**
 * 帖子列表DAO: thread lists stored per account and board through ThreadContentProvider. The whole
 * Thread is kept in thread_blob.
 */
public class ThreadDao extends BaseDataHelper {

	public ThreadDao(Context context) {
		super(context);
	}

	@Override
	protected Uri getContentUri() {
		return ThreadContentProvider.CONTENT_URI;
	}

	public ContentValues getContentValues(Thread thread, long accountId, int boardId, int sorttype, int append) {
		ContentValues cv = new ContentValues();
		cv.put(ThreadContentProvider.ACCOUNT_ID, accountId);
		cv.put(ThreadContentProvider.BOARD_ID, boardId);
		cv.put(ThreadContentProvider.SORTTYPE, sorttype);
		cv.put(ThreadContentProvider.THREAD_ID, thread.tid);
		cv.put(ThreadContentProvider.THREAD_BLOB, SerializableUtils.toByteArray(thread));
		if (append != -1) {
			cv.put(ThreadContentProvider.APPEND, append);
		}
		return cv;
	}

	/**
	 * append 0 replaces the threads stored for this account and board, 1 adds to them. An empty
	 * list with append 0 clears them. Returns the number of rows written.
	 */
	public int bulkInsert(List<Thread> list, long accountId, int boardId, int sorttype, int append) {
		if (list == null || list.size() == 0) {
			if (append == 0) {
				delete(ThreadContentProvider.ACCOUNT_ID + "=? and " + ThreadContentProvider.BOARD_ID + "=?",
						new String[] { String.valueOf(accountId), String.valueOf(boardId) });
			}
			return 0;
		}
		ContentValues[] values = new ContentValues[list.size()];
		for (int i = 0; i < list.size(); i++) {
			values[i] = getContentValues(list.get(i), accountId, boardId, sorttype, append);
		}
		return bulkInsert(values);
	}

	/**
	 * Rebuilds the Thread from thread_blob; when the blob cannot be read, a Thread with only its
	 * tid is returned.
	 */
	public Thread fromCursor(Cursor cursor) {
		byte[] blob = cursor.getBlob(cursor.getColumnIndexOrThrow(ThreadContentProvider.THREAD_BLOB));
		Thread thread = blob == null ? null : SerializableUtils.<Thread>fromBytes(blob);
		if (thread == null) {
			thread = new Thread();
			thread.tid = cursor.getLong(cursor.getColumnIndexOrThrow(ThreadContentProvider.THREAD_ID));
		}
		return thread;
	}

	/**
	 * Rows in the order they were stored, so pages follow each other.
	 */
	public CursorLoader getCursorLoader(long accountId, int boardId) {
		return new CursorLoader(getContext(), getContentUri(), null,
				ThreadContentProvider.ACCOUNT_ID + "=? and " + ThreadContentProvider.BOARD_ID + "=?",
				new String[] { String.valueOf(accountId), String.valueOf(boardId) }, ThreadContentProvider.DEFAULT_SORT_ORDER);
	}

	/**
	 * Removes every stored thread of every account.
	 */
	public void deleteALl() {
		delete(null, null);
	}
}
