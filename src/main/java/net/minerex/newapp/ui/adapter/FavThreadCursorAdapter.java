package net.minerex.newapp.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.dao.BoardDao;
import net.minerex.newapp.data.pojo.Board;
import net.minerex.newapp.support.util.StringUtil;

/**
 * Cursor-backed list of the user's favourite threads, one title per row. Favourites are stored as
 * boards (boardUrl = thread id, boardName = title), so rows are read back through BoardDao.
 */
public class FavThreadCursorAdapter extends CursorAdapter {

	private LayoutInflater mInflater;
	private BoardDao boardDao;

	public FavThreadCursorAdapter(Context context, Cursor c) {
		super(context, c, 0);
		mInflater = LayoutInflater.from(context);
		boardDao = new BoardDao(XiciApp.getContext());
	}

	/** The favourite at position, or null while there is no cursor. */
	public Board getBoardItem(int position) {
		Cursor cursor = (Cursor) getItem(position);
		return cursor == null ? null : boardDao.fromCursor(cursor);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.name.setText(StringUtil.fromhtml(boardDao.fromCursor(cursor).boardName));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = mInflater.inflate(R.layout.mine_thread_list_view, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) view.findViewById(R.id.thread_name);
		// A favourite keeps no date.
		view.findViewById(R.id.createtime).setVisibility(View.GONE);
		view.setTag(holder);
		return view;
	}

	class ViewHolder {
		TextView name;
	}
}
