/*
 * Binds the rows of an activities Cursor into list items, converting each row with
 * ActivitiesDao.fromCursor. newView inflates activities_list_item and stores its child views in a
 * ViewHolder set as the view's tag. bindView reads that tag back, so it relies on newView having
 * created the view. mComefrom, fixed at construction, picks what the organizer field shows.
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

/**
 * activity的cursor适配器
 */
public class ActiviesCursorAdapter extends CursorAdapter {
    private LayoutInflater mInflater = null;
    private ActivitiesDao activitiesDao = null;
    protected Context context = null;
    /**
     * 0 shows the organizer's screen name; any other value shows the signer count instead.
     */
    private int mComefrom = 0;

    public ActiviesCursorAdapter(Context context, Cursor c, int comefrom) {
        super(context, c);
        mInflater = LayoutInflater.from(context);
        // The DAO is built with the application context, not the adapter's context.
        activitiesDao = new ActivitiesDao(XiciApp.getContext());
        this.context = context;
        mComefrom = comefrom;
    }

    public Activities getActivitiesItem(int position) {
        // CursorAdapter's getItem returns the cursor moved to that row, and fromCursor then reads
        // it.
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
        // Keeps the text before the first space, so "day time" becomes "day"; a string with no
        // space stays whole, and a null value throws.
        String[] time = activities.started_at.split(" ");    // 去掉时分秒
        holder.time.setText(time[0].toString());
        holder.location.setText(activities.location);
        // The fee is followed by a per-person price suffix, so 50 shows as "50元/人".
        holder.fee.setText(String.valueOf(activities.fee) + "元/人");

        if (mComefrom == 0) {
            holder.screen_name.setText(activities.screen_name);
        } else {
            // A signer_count of 12 reads "12人参加".
            holder.screen_name.setText(String.valueOf(activities.signer_count) + "人参加");
        }

        //如果is_ongoing正在进行=1，显示正在进行
        //如果is_pending报名中=1,显示即将开始
        //如果is_finished结束=1,显示已结束
        if (activities.is_ongoing == 1) {
            // Checks run in this order, so ongoing wins over pending and finished. If no flag is
            // set, the icon is cleared.
            holder.isopen.setImageResource(R.drawable.event_opening);
        } else if (activities.is_pending == 1) {
            holder.isopen.setImageResource(R.drawable.event_will);
        } else if (activities.is_finished == 1) {
            holder.isopen.setImageResource(R.drawable.event_end);
        } else {
            holder.isopen.setImageDrawable(null);
        }

        // The stored cover value is appended to a fixed address prefix to form the image address.
        ImageUtils.displayWebImage("http://pan.example/" + activities.cover, holder.cover);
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

        // bindView reads this tag instead of calling findViewById again.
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
