/*
 * Feeds a RecyclerView of city activities from a CityActivitiesResult. Pending items get a
 * countdown layout, the other items get a plain layout, and a single placeholder row stands in
 * when there is no data. setDate replaces the result and addDate appends a later page, and both
 * refresh the whole list. Tapping an item logs an analytics event and opens its detail screen by
 * id. A separate static countdown is shared by all instances: setLimitTime sets the day, hour and
 * minute fields, and startRun ticks them down once a minute.
 */
package net.minerex.newapp.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.CityActivity;
import net.minerex.newapp.support.util.DateUtils;
import net.minerex.newapp.support.util.DeviceUtil;
import net.minerex.newapp.support.util.FrescoImgUtils;
import net.minerex.newapp.support.widget.TimerTextView;
import net.minerex.newapp.ui.base.BaseHolder;
import net.minerex.newapp.ui.base.EmptyHolder;
import net.minerex.newapp.ui.city.CityActivityDetailActivity;

public class CityActivityAdapter extends RecyclerView.Adapter<BaseHolder> {
	/**
	 * While false, the placeholder row is bound as hidden. Nothing in this class sets it back to
	 * false.
	 */
	private boolean showEmpty = false;
	private CityActivityTimeViewHolder mHolder;
	private CityActivity.CityActivitiesResult result;
	private Context context;
	/**
	 * Screen width in pixels, read once at construction and used as the image width for both
	 * layouts.
	 */
	private int maxWidth;

	public CityActivityAdapter(Context context) {
		this.context = context;
		maxWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Only the first call refreshes the list; later calls find the flag already set and do
	 * nothing.
	 */
	public void showEmpty() {
		if (!showEmpty) {
			showEmpty = true;
			notifyDataSetChanged();
		}
	}

	/*
	 * 剩余时间递减一分钟
	 */
	private static void computeTime() {
		// The decrement borrows like a clock: from 1 day 0 h 0 min, one tick gives 0 days 23 h 59
		// min.
		mMin--;
		if (mMin < 0) {
			mMin = 59;
			mHour--;
			if (mHour < 0) {
				mHour = 23;
				mDay--;
			}
		}
	}

	// 倒计时部分
	private static long mDay = 0L;// 天
	private static long mHour = 0L;// 小时
	private static long mMin = 0L;// 分钟
	private static long mSecond = 0L;// 秒
	private static TextView txt_remain_h, txt_remain_d, txt_remain_m, txt_remain_s;
	// 定时任务器
	public static Timer timer;
	/**
	 * The single timer and task pair in use, shared by every instance; startRun replaces both.
	 */
	private static MyTimerTask task;

	/**
	 * Any earlier timer and task are cancelled first, so repeated calls leave one tick running
	 * rather than several.
	 */
	public static void startRun() {
		// 每隔一分钟动态获取剩余时间
		if (timer != null) {
			timer.purge();
			timer.cancel();// 退出计时器
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
		task = new MyTimerTask();
		timer = new Timer();
		// The first tick comes after 100 ms, then one every 60 000 ms.
		timer.schedule(task, 100, 60 * 1000);
	}

	/**
	 * 时间更新器
	 */
	private static Handler timeHandler = new Handler() {

		// Ticks arrive here as messages from the Timer thread, so the countdown fields are changed
		// on this Handler's looper thread and not inside the TimerTask.
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			if (msg.what == 1) {
				// Counting stops once days, hours and minutes are all zero. Seconds are not part of
				// the test, since computeTime never changes them.
				if (mDay != 0 || mHour != 0 || mMin != 0) {
					computeTime();
				}
			}
		}
	};

	private static class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			// The task does no counting itself. It only posts what = 1, the one code handleMessage
			// acts on.
			Message message = new Message();
			message.what = 1;
			timeHandler.sendMessage(message);
		}
	}

	public void setDate(CityActivity.CityActivitiesResult result) {
		this.result = result;
		notifyDataSetChanged();
	}

	/**
	 * With no earlier result, the new one is taken whole. Otherwise only its list is appended, and
	 * its other fields are not kept.
	 */
	public void addDate(CityActivity.CityActivitiesResult result) {
		if (this.result == null) {
			this.result = result;
		} else {
			this.result.list.addAll(result.list);
		}

		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		// At least one row is always reported, so an empty or missing list still yields the
		// placeholder row.
		return result != null && result.list != null && result.list.size() > 0 ? result.list.size() : 1;
	}

	@Override
	public int getItemViewType(int position) {
		// An item with is_pending == 1 gets type 1, the countdown layout, and any other item gets
		// type 2. With no data, position 0 gets the empty type.
		return result != null && result.list != null && result.list.size() > 0 ? (result.list.get(position).is_pending == 1 ? 1 : 2)
				: EmptyHolder.EMPTY_TYPE_CODE;
	}

	@Override
	public void onBindViewHolder(BaseHolder viewHolder, int position) {
		// With no data, the placeholder row is shown or hidden by showEmpty and not filled with
		// anything.
		if (result == null || result.list == null || result.list.size() == 0) {
			if (viewHolder instanceof BaseHolder) {
				if (showEmpty) {
					viewHolder.mView.setVisibility(View.VISIBLE);
				} else {
					viewHolder.mView.setVisibility(View.GONE);
				}
			}
			return;
		}
		if (result != null && result.list != null) {
			final CityActivity item = result.list.get(position);
			if (viewHolder instanceof CityActivityViewHolder) {
				// The image height is three quarters of the width; for example, 1080 px wide gives
				// 810 px.
				FrescoImgUtils.displayBigRectImage(item.image, ((CityActivityViewHolder) viewHolder).image, maxWidth, (int) (maxWidth * 0.75));
				((CityActivityViewHolder) viewHolder).category.setText(item.category);
				((CityActivityViewHolder) viewHolder).title.setText(item.title);
				((CityActivityViewHolder) viewHolder).num
						.setText(Html.fromHtml("<font  color=\"#92979a\">已有</font><font  color=\"#ffffffff\">" + item.feeds_count
								+ "</font><font  color=\"#92979a\">人参加</font>"));
				// Ongoing is tested before finished, so an item flagged both ways shows as
				// ongoing.
				if (item.is_ongoing == 1) {
					((CityActivityViewHolder) viewHolder).status.setText("正在进行");
					((CityActivityViewHolder) viewHolder).status_bg.setBackgroundResource(R.drawable.event_bg_red);
				} else if (item.is_finished == 1) {
					((CityActivityViewHolder) viewHolder).status.setText("已经结束");
					((CityActivityViewHolder) viewHolder).status_bg.setBackgroundResource(R.drawable.event_bg_gray);
				}
				((CityActivityViewHolder) viewHolder).itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The event records the start date and feed type before the detail screen
						// opens with the item's id.
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("发布日期", item.started_at);
						map.put("话题类型", item.feed_type);
						MobclickAgent.onEvent(context, "v3_topic_content", map);
						CityActivityDetailActivity.start(context, item.id);
					}
				});
			}
			if (viewHolder instanceof CityActivityTimeViewHolder) {
				FrescoImgUtils.displayBigRectImage(item.image, ((CityActivityTimeViewHolder) viewHolder).image, maxWidth,
						DeviceUtil.getScreenWidth() * 3 / 4);
				((CityActivityTimeViewHolder) viewHolder).category.setText(item.category);
				((CityActivityTimeViewHolder) viewHolder).title.setText(item.title);
				((CityActivityTimeViewHolder) viewHolder).status_bg.setBackgroundResource(R.drawable.event_bg_green);
				((CityActivityTimeViewHolder) viewHolder).status.setText("即将开始");
				// The time left from now until started_at is worked out again on each bind and
				// handed to the row's own TimerTextView.
				long[] lefttime = DateUtils.returnLimtTime(item.started_at, DateUtils.getNowTime());
				((CityActivityTimeViewHolder) viewHolder).remain_time_txt.setTimes(lefttime);
				// A recycled row whose TimerTextView is already running only gets the new times
				// and is not started a second time.
				if (!((CityActivityTimeViewHolder) viewHolder).remain_time_txt.isRun()) {
					((CityActivityTimeViewHolder) viewHolder).remain_time_txt.beginRun();
				}
				((CityActivityTimeViewHolder) viewHolder).itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						HashMap<String, String> map = new HashMap<String, String>();
						map.put("发布日期", item.started_at);
						map.put("话题类型", item.feed_type);
						MobclickAgent.onEvent(context, "v3_topic_content", map);
						CityActivityDetailActivity.start(context, item.id);
					}
				});
			}

		}

	}

	/**
	 * 设置剩余时间
	 */
	public static void setLimitTime(long day, long hour, long min, long second) {
		// This only sets the shared fields; they count down only once startRun has scheduled the
		// timer.
		mDay = day;
		mHour = hour;
		mMin = min;
		mSecond = second;
	}

	@Override
	public BaseHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		BaseHolder viewHolder;
		switch (viewType) {
		case 1:
			View view2 = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.city_activity_list_item2, viewGroup, false);
			viewHolder = mHolder = new CityActivityTimeViewHolder(view2);// 有倒计时的
			break;
		case 2:
			viewHolder = new CityActivityViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.city_activity_list_item,
					viewGroup, false));
			break;
		// Types other than 1 and 2 get the placeholder holder built by EmptyHolder.
		default:
			viewHolder = EmptyHolder.buildEmptyHolder(viewGroup);
			break;
		}
		return viewHolder;
	}

	/**
	 * Holder for the plain layout, which adds the participant count view that the countdown layout
	 * lacks.
	 */
	public class CityActivityViewHolder extends BaseHolder {
		public DraweeView image;
		public TextView category;
		public TextView status;
		public TextView title;
		public TextView num;
		public View status_bg;
		public View itemView;// 替代本身

		public CityActivityViewHolder(View view) {
			super(view);
			itemView = view;
			image = (DraweeView) view.findViewById(R.id.city_aimage);
			category = (TextView) view.findViewById(R.id.category);
			title = (TextView) view.findViewById(R.id.title);
			num = (TextView) view.findViewById(R.id.num);
			status = (TextView) view.findViewById(R.id.status);
			status_bg = view.findViewById(R.id.status_bg);
		}
	}

	/**
	 * Holder for pending items, carrying the TimerTextView that runs each row's countdown.
	 */
	public class CityActivityTimeViewHolder extends BaseHolder {
		public DraweeView image;
		public TextView category;
		public TextView status;
		public TextView title;
		public View status_bg;
		public View itemView;// 替代本身
		public TimerTextView remain_time_txt;

		public CityActivityTimeViewHolder(View view) {
			super(view);
			itemView = view;
			image = (DraweeView) view.findViewById(R.id.city_aimage);
			category = (TextView) view.findViewById(R.id.category);
			title = (TextView) view.findViewById(R.id.title);
			status = (TextView) view.findViewById(R.id.status);
			status_bg = view.findViewById(R.id.status_bg);
			remain_time_txt = (TimerTextView) view.findViewById(R.id.remain_time_txt);
		}
	}

}
