package net.minerex.newapp.data.dao;

import android.content.ContentValues;
import android.content.Context;

import net.minerex.newapp.data.database.DbHelper;
import net.minerex.newapp.data.pojo.Floor;
import net.minerex.newapp.support.util.SerializableUtils;

/**
 * 楼层DAO: floors of a thread kept in DbHelper's floor table, the whole Floor in floor_blob.
 */
public class FloorDao {

	private final DbHelper dbHelper;

	public FloorDao(Context context) {
		dbHelper = DbHelper.getinstance(context);
	}

	/**
	 * Stores one floor under account, board and thread. Returns the new row id, or -1 on failure.
	 */
	public long Insert(Floor floor, long accountId, int boardId, int tid) {
		ContentValues cv = new ContentValues();
		cv.put("account_id", accountId);
		cv.put("board_id", boardId);
		cv.put("thread_id", tid);
		cv.put("floornum", floor.index);
		cv.put("type", floor.type);
		cv.put("floor_blob", SerializableUtils.toByteArray(floor));
		return dbHelper.getWritableDatabase().insert("floor", null, cv);
	}

	/**
	 * Removes every stored floor of every account.
	 */
	public int deleteALl() {
		return dbHelper.getWritableDatabase().delete("floor", null, null);
	}
}
