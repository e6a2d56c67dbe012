package net.minerex.newapp.data.contentprovider;

import android.net.Uri;

/**
 * Content provider over the thread table of DbHelper (thread lists stored per account and board).
 * bulkInsert replaces the account_id and board_id of its first row unless that row carries
 * append = 1.
 */
public class ThreadContentProvider extends TableContentProvider {

	private static final String TABLE_NAME = "thread";

	public static final String BOARD_ID = "board_id";
	public static final String TOP = "top";
	public static final String COOL = "cool";
	public static final String SORTTYPE = "sorttype";
	public static final String THREAD_BLOB = "thread_blob";
	public static final String THREAD_ID = "thread_id";

	public static final String AUTHORITY = "net.minerex.newapp.data.contentprovider.threadcontentprovider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

	public ThreadContentProvider() {
		super(AUTHORITY, TABLE_NAME, BOARD_ID);
	}
}
