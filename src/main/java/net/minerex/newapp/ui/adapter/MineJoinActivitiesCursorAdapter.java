/*
 * Shows the activities a user joined, reading each cursor row into a MineJoinActivities object
 * through its DAO. newView inflates a single row layout and stores its child views in a ViewHolder
 * tag. bindView reads that tag back and fills in the title, category, start day, location, fee,
 * organiser circle, cover image and a status icon.
 */
package net.minerex.newapp.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.dao.MineJoinActivitiesDao;
import net.minerex.newapp.data.pojo.MineJoinActivities;
import net.minerex.newapp.support.util.ImageUtils;

public class MineJoinActivitiesCursorAdapter extends CursorAdapter {

	private LayoutInflater mInflater;
	private MineJoinActivitiesDao activitiesDao = null;
	protected Context context;
	
	
	public MineJoinActivitiesCursorAdapter(Context context, Cursor c) {
		super(context, c);
		mInflater = LayoutInflater.from(context);
		activitiesDao = new MineJoinActivitiesDao(XiciApp.getContext());
        this.context = context;
	}
	
	
	/**
	 * getItem moves the cursor to the position, and the DAO turns that row into a new object.
	 */
	public MineJoinActivities getActivitiesItem(int position) {
        Cursor cursor = (Cursor) getItem(position);             // 获取游标对应的行
		MineJoinActivities activities = activitiesDao.fromCursor(cursor);
        return activities;
    }

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		// The tag was set in newView, so every row view this adapter binds carries a ViewHolder.
		ViewHolder holder = (ViewHolder) view.getTag();
		
		MineJoinActivities activities = activitiesDao.fromCursor(cursor);
		
		holder.title.setText(activities.title);
		holder.category.setText(activities.category_name);
		
		// Only the text before the first space of started_at is shown, so "day time" shows "day";
		// without a space the whole string is kept, and started_at must not be null.
		String[] params = activities.started_at.split(" ");
		holder.time.setText(params[0].toString());
		holder.location.setText(activities.location);
		
		// The fee number is followed by a per-person price suffix, so a fee of 30 shows as 30 with
		// that suffix.
		holder.fee.setText(String.valueOf(activities.fee)+"元/人");
		holder.screen_name.setText(activities.circle_name);
		// cover holds a path that is appended to the fixed file host address before loading.
		ImageUtils.displayWebImage("http://files.example/"+activities.cover, holder.cover);
		
		// Flags are checked in the order ongoing, pending, finished, and the first one equal to 1
		// wins. If none is 1, the icon is cleared.
		if (activities.is_ongoing==1)
		{
			holder.isopen.setImageResource(R.drawable.event_opening);
		}
		else if (activities.is_pending ==1)
		{
			holder.isopen.setImageResource(R.drawable.event_will);
		}
		else if (activities.is_finished==1)
		{
			holder.isopen.setImageResource(R.drawable.event_end);
		}
		else
		{
			holder.isopen.setImageDrawable(null);
		}
		

	}

	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		// Every row uses the same layout, so no view type override is needed.
		View view = mInflater.inflate(R.layout.activities_list_item, parent,
				false);
		
		ViewHolder holder = new ViewHolder();
		holder.title = (TextView)view.findViewById(R.id.title);
		holder.category = (TextView)view.findViewById(R.id.category);
		holder.time = (TextView)view.findViewById(R.id.time);
		holder.location = (TextView)view.findViewById(R.id.location);
		holder.fee = (TextView)view.findViewById(R.id.fee);
		holder.screen_name = (TextView)view.findViewById(R.id.organizer);
		holder.cover = (ImageView)view.findViewById(R.id.pic);
		holder.isopen =(ImageView)view.findViewById(R.id.isopening);

		view.setTag(holder);
		return view;
		

	}
	
	class ViewHolder {
		TextView title;
		TextView category;
		TextView time;
		TextView location;
		TextView fee;
		TextView screen_name;
		ImageView cover;
		ImageView isopen;
	}


}
