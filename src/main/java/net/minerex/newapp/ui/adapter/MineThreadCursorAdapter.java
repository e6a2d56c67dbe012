/*
 * Lists a user's threads from a cursor, turning each row into a Thread through ThreadDao; each row
 * shows the title and the creation time.
 */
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
import net.minerex.newapp.data.dao.ThreadDao;
import net.minerex.newapp.support.util.DateUtils;
import net.minerex.newapp.support.util.StringUtil;

public class MineThreadCursorAdapter extends CursorAdapter {

	private LayoutInflater mInflater;
	private ThreadDao threadDao = null;
	protected Context context;
	
	
	public MineThreadCursorAdapter(Context context, Cursor c) {
		super(context, c);
		mInflater = LayoutInflater.from(context);
		threadDao = new ThreadDao(XiciApp.getContext());
        this.context = context;
	}
	
	
	/**
	 * The fully qualified name avoids a clash with java.lang.Thread; getItem moves the cursor to
	 * the position before conversion.
	 */
	public net.minerex.newapp.data.pojo.Thread getThreadItem(int position) {
        Cursor cursor = (Cursor) getItem(position);             // 获取游标对应的行
        net.minerex.newapp.data.pojo.Thread thread = threadDao.fromCursor(cursor);
        return thread;
    }

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		ViewHolder holder = (ViewHolder) view.getTag();
		net.minerex.newapp.data.pojo.Thread thread = threadDao.fromCursor(cursor);
		// The title goes through StringUtil.fromhtml and createtime through
		// DateUtils.formatDateTime_CmsTime before display.
		holder.name.setText(StringUtil.fromhtml(thread.title));
		holder.date.setText(DateUtils.formatDateTime_CmsTime(thread.createtime));

	}


	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		View view = mInflater.inflate(R.layout.mine_thread_list_view, parent,
				false);
		
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView)view.findViewById(R.id.thread_name);
		holder.date = (TextView)view.findViewById(R.id.createtime);

		// bindView casts this tag back, so each row must be inflated here.
		view.setTag(holder);
		return view;

	}
	
	class ViewHolder {
		TextView name;
		TextView date;
	}


}
