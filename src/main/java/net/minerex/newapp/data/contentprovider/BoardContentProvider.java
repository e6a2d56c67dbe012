package net.minerex.newapp.data.contentprovider;

import android.net.Uri;

/**
 * Content provider over the board table of DbHelper (boards stored per account and type, type 1
 * being the favourites). bulkInsert replaces the account_id and type of its first row unless that
 * row carries append = 1.
 */
public class BoardContentProvider extends TableContentProvider {

	private static final String TABLE_NAME = "board";

	public static final String BOARDID = "boardid";
	public static final String BOARDNAME = "boardname";
	public static final String BOARD_BLOB = "board_blob";
	public static final String TYPE = "type";
	public static final String SORT = "SORT";

	public static final String AUTHORITY = "net.minerex.newapp.data.contentprovider.boardcontentprovider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);

	public BoardContentProvider() {
		super(AUTHORITY, TABLE_NAME, TYPE);
	}
}
