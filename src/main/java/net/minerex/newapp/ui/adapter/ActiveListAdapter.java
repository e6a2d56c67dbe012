/*
 * Shows a RecyclerView list of Active items as poster cards, or a single placeholder row when the
 * list is empty or unset. setData replaces the list, addData appends to it, and showEmpty makes
 * the placeholder visible. getItemCount, getItemViewType and onBindViewHolder test for an empty
 * list the same way, so an empty list yields one row of the empty type. Tapping a card logs an
 * analytics event and opens either a web page or a thread screen.
 */
package net.minerex.newapp.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.Active;
import net.minerex.newapp.support.util.DateUtils;
import net.minerex.newapp.support.util.DeviceUtil;
import net.minerex.newapp.support.util.FrescoImgUtils;
import net.minerex.newapp.ui.base.BaseHolder;
import net.minerex.newapp.ui.base.EmptyHolder;
import net.minerex.newapp.ui.thread.FloorListActivity;
import net.minerex.newapp.ui.web.NewWebViewActivity;

public class ActiveListAdapter extends RecyclerView.Adapter<BaseHolder> {
    private Context context;
    private List<Active> activeList;
    private boolean showEmpty = false;
    /**
     * Poster height in pixels, at a 16:9 ratio to the screen width and computed once; a width of
     * 1080 gives 1080*9/16 = 607 after integer division.
     */
    private int postHeight = 0;

    public ActiveListAdapter(Context context) {
        this.context = context;
        postHeight = DeviceUtil.getScreenWidth() * 9 / 16;
    }

    public void setData(List<Active> activeList) {
        // Keeps the caller's list reference, and addData later appends into this same object.
        this.activeList = activeList;
        notifyDataSetChanged();
    }

    public void addData(List<Active> activeList) {
        if (activeList != null) {
            // Needs setData to have supplied a list that supports addAll; with no list set, this
            // throws.
            this.activeList.addAll(activeList);
            notifyDataSetChanged();
        }
    }

    /**
     * Until this is called, the placeholder row is bound GONE, so an empty list shows nothing;
     * nothing here sets the flag back to false.
     */
    public void showEmpty() {
        if (!showEmpty) {
            showEmpty = true;
            notifyDataSetChanged();
        }
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseHolder holder;
        switch (viewType) {
            case 1:
                View view = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.active_recycle_item, parent, false);
                holder = new ActiveHolder(view);
                break;
            default:
                // Any type other than 1 gets the placeholder; this matches getItemViewType as long
                // as EmptyHolder.EMPTY_TYPE_CODE is not 1.
                holder = EmptyHolder.buildEmptyHolder(parent);
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return activeList == null || activeList.size() == 0 ? EmptyHolder.EMPTY_TYPE_CODE : 1;
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        if (activeList == null || activeList.size() == 0) {
            if (holder instanceof EmptyHolder) {
                if (showEmpty) {
                    holder.mView.setVisibility(View.VISIBLE);
                } else {
                    holder.mView.setVisibility(View.GONE);
                }
            }
        } else {
            if (holder instanceof ActiveHolder) {
                final Active active = activeList.get(position);

                //在bind里直接设置海报高度
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ((ActiveHolder) holder).active_post.getLayoutParams();
                layoutParams.height = postHeight;
                ((ActiveHolder) holder).active_post.setLayoutParams(layoutParams);
                ((ActiveHolder) holder).active_title.setText(active.title);
                ((ActiveHolder) holder).num_text.setText("" + active.users_count);
                ((ActiveHolder) holder).board_name.setText(" " + active.board.name);
                FrescoImgUtils.displayBigRectImage(active.image, ((ActiveHolder) holder).active_post);

                ((ActiveHolder) holder).active_time.setText(" " + DateUtils.formatTimeForActive(active.started_at));
                //如果没有地址，默认是线上活动
                if (TextUtils.isEmpty(active.address)) {
                    ((ActiveHolder) holder).active_local.setText(" 此活动为线上活动");
                } else {
                    ((ActiveHolder) holder).active_local.setText(" " + active.province + active.city + " " + active.address);
                }

                //点击事件

                holder.mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logs an analytics event carrying the active's id, then routes by
                        // thread_id: 0 opens a web page built from a fixed address prefix plus the
                        // id, and any other value opens that thread.
                        MobclickAgent.onEvent(context, "v3_events_content", active.id);
                        if (active.thread_id == 0) {
                            String url = "http://huodong.example/" + active.id;
                            NewWebViewActivity.start(context, url, active.title);
                        } else {
                            // Only tid and title are filled, and FloorListActivity receives this
                            // minimal Thread.
                            net.minerex.newapp.data.pojo.Thread thread = new net.minerex.newapp.data.pojo.Thread();
                            thread.tid = active.thread_id;
                            thread.title = active.title;


                            Intent intent = FloorListActivity.getIntent(context, 0, thread, 0);
                            // Needed because context may be a non-Activity Context, which cannot
                            // start an activity without the new-task flag.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                });

            }
        }
    }

    @Override
    public int getItemCount() {
        // Returns 1 for a null or empty list, so the placeholder row exists to be shown.
        return (activeList == null || activeList.size() == 0) ? 1 : activeList.size();
    }

    class ActiveHolder extends BaseHolder {
        public final TextView active_title;
        public final TextView active_time;
        public final TextView active_local;
        public final TextView board_name;
        public final TextView num_text;

        public final DraweeView active_post;


        public ActiveHolder(View itemView) {
            super(itemView);
            active_title = (TextView) itemView.findViewById(R.id.active_title);
            active_time = (TextView) itemView.findViewById(R.id.active_time);
            active_local = (TextView) itemView.findViewById(R.id.active_local);
            board_name = (TextView) itemView.findViewById(R.id.board_name);
            num_text = (TextView) itemView.findViewById(R.id.num_text);

            active_post = (DraweeView) itemView.findViewById(R.id.active_post_img);

        }

    }
}
