/*
 * Turns each row of an activities Cursor into a list item through ActivitiesDao.fromCursor.
 * newView inflates activities_list_item and caches its child views in a ViewHolder set as the
 * view's tag. bindView fetches that holder and fills it from the row. The organizer field always
 * shows the screen name, and the cover value is used unchanged as the image address.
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
import net.minerex.newapp.data.dao.ActivitiesDao;
import net.minerex.newapp.data.pojo.Activities;
import net.minerex.newapp.support.util.ImageUtils;

public class ActiviesCursorAdapter2 extends CursorAdapter {
    private LayoutInflater mInflater = null;
    private ActivitiesDao activitiesDao = null;
    protected Context context = null;

    public ActiviesCursorAdapter2(Context context, Cursor c) {
        super(context, c);
        mInflater = LayoutInflater.from(context);
        // Uses the application context for the DAO.
        activitiesDao = new ActivitiesDao(XiciApp.getContext());
        this.context = context;
    }

    public Activities getActivitiesItem(int position) {
        // getItem on a CursorAdapter moves the cursor to that position and returns it, so the DAO
        // reads that row.
        Cursor cursor = (Cursor) getItem(position);
        Activities activities = activitiesDao.fromCursor(cursor);
        return activities;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        Activities activities = activitiesDao.fromCursor(cursor);

        holder.title.setText(activities.title);
        holder.category.setText(activities.category_name);
        // Only the part before the first space is shown; a string with no space is kept whole, and
        // null throws.
        String[] time = activities.started_at.split(" ");    // 去掉时分秒
        holder.time.setText(time[0].toString());
        holder.location.setText(activities.location);
        // The concatenation happens before valueOf, so the fee and the per-person suffix come out
        // as one string, such as "30元/人".
        holder.fee.setText(String.valueOf(activities.fee + "元/人"));
        holder.screen_name.setText(activities.screen_name);

        // The cover value goes to the loader as it is, with no prefix added.
        ImageUtils.displayWebImage(activities.cover, holder.cover);

        //如果is_ongoing正在进行=1，显示正在进行
        //如果is_pending报名中=1,显示即将开始
        //如果is_finished结束=1,显示已结束
        if (activities.is_ongoing == 1) {
            // Ongoing takes precedence over pending and finished. With no flag set the icon is
            // cleared.
            holder.isopen.setImageResource(R.drawable.event_opening);
        } else if (activities.is_pending == 1) {
            holder.isopen.setImageResource(R.drawable.event_will);
        } else if (activities.is_finished == 1) {
            holder.isopen.setImageResource(R.drawable.event_end);
        } else {
            holder.isopen.setImageDrawable(null);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View convertView = mInflater.inflate(R.layout.activities_list_item, parent, false);
        ViewHolder holder = new ViewHolder();

        holder.title = (TextView) convertView.findViewById(R.id.title);
        holder.category = (TextView) convertView.findViewById(R.id.category);
        holder.time = (TextView) convertView.findViewById(R.id.time);
        holder.location = (TextView) convertView.findViewById(R.id.location);
        holder.fee = (TextView) convertView.findViewById(R.id.fee);
        holder.screen_name = (TextView) convertView.findViewById(R.id.organizer);

        holder.cover = (ImageView) convertView.findViewById(R.id.pic);
        holder.isopen = (ImageView) convertView.findViewById(R.id.isopening);

        // bindView casts this tag back, so every view it receives must come from newView.
        convertView.setTag(holder);

        return convertView;
    }

    class ViewHolder {
        TextView title;
        TextView screen_name;
        TextView category;
        TextView location;
        TextView time;
        TextView fee;
        ImageView cover;
        ImageView isopen;
    }
}
