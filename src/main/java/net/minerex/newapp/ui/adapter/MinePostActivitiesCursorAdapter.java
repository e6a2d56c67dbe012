/*
 * Shows the activities a user posted, reading each cursor row into a MinePostActivities object
 * through its DAO. newView inflates the row layout and caches its child views, including a
 * clickable area, in a ViewHolder tag. bindView fills the same fields as a joined-activity row and
 * wires that area to open the QR code screen for the row's gid.
 */
package net.minerex.newapp.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.dao.MinePostActivitiesDao;
import net.minerex.newapp.data.pojo.MinePostActivities;
import net.minerex.newapp.support.util.ImageUtils;
import net.minerex.newapp.ui.mine.QRCodeActivity;

public class MinePostActivitiesCursorAdapter extends CursorAdapter {

	private LayoutInflater mInflater;
	private MinePostActivitiesDao activitiesDao = null;
	protected Context context;
	
	
	public MinePostActivitiesCursorAdapter(Context context, Cursor c) {
		super(context, c);
		mInflater = LayoutInflater.from(context);
		activitiesDao = new MinePostActivitiesDao(XiciApp.getContext());
        this.context = context;
	}
	
	
	/**
	 * getItem moves the cursor to the position, and the DAO converts that row into a new object.
	 */
	public MinePostActivities getActivitiesItem(int position) {
        Cursor cursor = (Cursor) getItem(position);             // 获取游标对应的行
		MinePostActivities activities = activitiesDao.fromCursor(cursor);
        return activities;
    }

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder holder = (ViewHolder) view.getTag();
		
		// Declared final so the click listener below can capture this row's data.
		final MinePostActivities activities = activitiesDao.fromCursor(cursor);
		
		holder.title.setText(activities.title);
		holder.category.setText(activities.category_name);
		
		// Shows only the text before the first space of started_at; a value with no space is shown
		// whole.
		String[] params = activities.started_at.split(" ");
		holder.time.setText(params[0].toString());
		holder.location.setText(activities.location);
		
		// A fee of 30 shows as 30 followed by the per-person price suffix.
		holder.fee.setText(String.valueOf(activities.fee)+"元/人");
		holder.screen_name.setText(activities.circle_name);
		ImageUtils.displayWebImage("http://files.example/"+activities.cover, holder.cover);
		
		// A new listener is set on every bind, so a recycled row always opens the screen for the
		// gid of the row it now shows.
		holder.qiandao_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The outer qualifier is needed because bindView's context parameter hides the
				// field of the same name.
				QRCodeActivity.start(MinePostActivitiesCursorAdapter.this.context, activities.gid, "", "", null);

			}
		});

		// The first flag equal to 1 wins. If none is 1, the icon is cleared.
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

		View view = mInflater.inflate(R.layout.activities_post_list_item, parent,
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
		// qiandao_layout is the view found under the app_advice id.
		holder.qiandao_layout = (LinearLayout)view.findViewById(R.id.app_advice);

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
		LinearLayout qiandao_layout;
		ImageView isopen;
	}


}
