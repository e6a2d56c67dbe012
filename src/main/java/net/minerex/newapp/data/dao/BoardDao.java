package net.minerex.newapp.data.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.content.CursorLoader;

import java.util.ArrayList;
import java.util.List;

import net.minerex.newapp.data.contentprovider.BoardContentProvider;
import net.minerex.newapp.data.pojo.Board;
import net.minerex.newapp.support.util.SerializableUtils;

/**
 * 版块DAO: boards stored per account and type (1 = the account's favourite boards) through
 * BoardContentProvider. The whole Board is kept in board_blob.
 */
public class BoardDao extends BaseDataHelper {

	public BoardDao(Context context) {
		super(context);
	}

	@Override
	protected Uri getContentUri() {
		return BoardContentProvider.CONTENT_URI;
	}

	public ContentValues getContentValues(Board board, long accountId, int type, int append) {
		ContentValues cv = new ContentValues();
		cv.put(BoardContentProvider.BOARDID, board.boardUrl);
		cv.put(BoardContentProvider.BOARDNAME, board.boardName);
		cv.put(BoardContentProvider.BOARD_BLOB, SerializableUtils.toByteArray(board));
		cv.put(BoardContentProvider.TYPE, type);
		cv.put(BoardContentProvider.ACCOUNT_ID, accountId);
		if (append != -1) {
			cv.put(BoardContentProvider.APPEND, append);
		}
		return cv;
	}

	/**
	 * append 0 replaces the account's boards of this type, 1 adds to them. An empty list with
	 * append 0 clears them. Returns the number of rows written.
	 */
	public int bulkInsert(List<Board> list, long accountId, int append, int type) {
		if (list == null || list.size() == 0) {
			if (append == 0) {
				delete(BoardContentProvider.ACCOUNT_ID + "=? and " + BoardContentProvider.TYPE + "=?",
						new String[] { String.valueOf(accountId), String.valueOf(type) });
			}
			return 0;
		}
		ContentValues[] values = new ContentValues[list.size()];
		for (int i = 0; i < list.size(); i++) {
			values[i] = getContentValues(list.get(i), accountId, type, append);
		}
		return bulkInsert(values);
	}

	/**
	 * Rebuilds the Board from board_blob; when the blob cannot be read, a Board with only id and
	 * name is returned.
	 */
	public Board fromCursor(Cursor cursor) {
		byte[] blob = cursor.getBlob(cursor.getColumnIndexOrThrow(BoardContentProvider.BOARD_BLOB));
		Board board = blob == null ? null : SerializableUtils.<Board>fromBytes(blob);
		if (board == null) {
			board = new Board();
			board.boardUrl = cursor.getInt(cursor.getColumnIndexOrThrow(BoardContentProvider.BOARDID));
			board.boardName = cursor.getString(cursor.getColumnIndexOrThrow(BoardContentProvider.BOARDNAME));
		}
		return board;
	}

	/**
	 * All boards stored for the account, any type, in insertion order; an empty list when none.
	 */
	public List<Board> getBoardsByAccountid(long accountId) {
		List<Board> boards = new ArrayList<Board>();
		Cursor cursor = query(null, BoardContentProvider.ACCOUNT_ID + "=?", new String[] { String.valueOf(accountId) },
				null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					boards.add(fromCursor(cursor));
				}
			} finally {
				cursor.close();
			}
		}
		return boards;
	}

	public CursorLoader getCursorLoader(long accountId, int type) {
		return new CursorLoader(getContext(), getContentUri(), null,
				BoardContentProvider.ACCOUNT_ID + "=? and " + BoardContentProvider.TYPE + "=?",
				new String[] { String.valueOf(accountId), String.valueOf(type) }, BoardContentProvider.DEFAULT_SORT_ORDER);
	}
}
