/*
 * Shows a user's activities in a RecyclerView, or a single empty-state row when the list is null
 * or empty. setData replaces the list and addData appends to it. getItemCount and getItemViewType
 * both test for an empty list, so an empty list yields one row of the empty holder type. That row
 * stays hidden until showEmpty is called; it then offers a button that posts a tab switch on
 * EventBus and closes the hosting Activity. Tapping an activity row opens either its web page or
 * its thread, depending on whether it has a thread id.
 */
package net.minerex.newapp.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;

import de.greenrobot.event.EventBus;

import java.util.List;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.Active;
import net.minerex.newapp.data.pojo.ControlTab;
import net.minerex.newapp.support.util.DateUtils;
import net.minerex.newapp.support.util.FrescoImgUtils;
import net.minerex.newapp.ui.base.BaseHolder;
import net.minerex.newapp.ui.base.EmptyHolder;
import net.minerex.newapp.ui.thread.FloorListActivity;
import net.minerex.newapp.ui.web.NewWebViewActivity;

public class MineActiveListAdapter extends RecyclerView.Adapter<BaseHolder> {
    private Context context;
    private List<Active> activeList;
    /**
     * Only this class sets it, and only to true, so once enabled the empty message stays enabled
     * for this adapter.
     */
    private boolean showEmpty = false;
    /**
     * Picks the empty-state wording: organised activities when true, joined activities when false.
     */
    private boolean isCreate = false;
    public MineActiveListAdapter(Context context,boolean isCreate) {
        this.context = context;
        this.isCreate = isCreate;
    }

    /**
     * Keeps a reference to the given list rather than copying it, so a later addData appends into
     * the caller's list.
     */
    public void setData(List<Active> activeList) {
        this.activeList = activeList;
        notifyDataSetChanged();
    }
    /**
     * Needs setData to have been called with a non-null list first; a null argument is ignored and
     * causes no refresh.
     */
    public void addData(List<Active> activeList){
        if (activeList != null){
            this.activeList.addAll(activeList);
            notifyDataSetChanged();
        }
    }

    /**
     * Refreshes only on the first call, because later calls find the flag already set.
     */
    public void showEmpty() {
        if (!showEmpty){
            showEmpty=true;
            notifyDataSetChanged();
        }
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseHolder holder;
        // Type 1 is the only activity row; any other type, including the empty code, gets an empty
        // holder.
        switch(viewType){
            case 1:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mine_active_recycle_item, parent, false);
                holder = new ActiveHolder(view);
                break;
            default:
                holder = EmptyHolder.buildEmptyHolder(parent);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Same empty test as getItemCount, so the single placeholder row gets the empty type.
        return (activeList==null || activeList.size()==0)?EmptyHolder.EMPTY_TYPE_CODE:1;
    }

    @Override
    public  void onBindViewHolder(BaseHolder holder, int position) {

        // Position 0 is the placeholder when the list is empty; the instanceof check guards
        // against binding it to an activity holder.
        if (activeList==null || activeList.size()==0) {
            if (holder instanceof  EmptyHolder)
                if (showEmpty){
                    holder.mView.setVisibility(View.VISIBLE);
                    ((EmptyHolder) holder).emptyText.setText(isCreate?"您还没有组织过活动~":"您还没有参加过活动~");
                    ((EmptyHolder) holder).emptyButton.setVisibility(View.VISIBLE);
                    ((EmptyHolder) holder).emptyButton.setText("活动广场");
                    ((EmptyHolder) holder).emptyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Requires context to be an Activity: after posting a ControlTab with
                            // 3, the hosting Activity is finished.
                            EventBus.getDefault().post(new ControlTab(3));
                            ((Activity) context).finish();
                        }
                    });

                }else {
                    // Until showEmpty is called the placeholder is GONE, so an empty list shows no
                    // message.
                    holder.mView.setVisibility(View.GONE);
                }

        } else if (holder instanceof ActiveHolder) {
            final Active active = activeList.get(position);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((ActiveHolder) holder).active_post.getLayoutParams();
            ((ActiveHolder) holder).active_post.setLayoutParams(params);
            ((ActiveHolder) holder).active_title.setText(active.title);
            ((ActiveHolder) holder).board_name.setText(" " + active.board.name);
            // The poster image is loaded from active.image into the DraweeView through
            // FrescoImgUtils.
            FrescoImgUtils.displayRectImage(active.image, ((ActiveHolder) holder).active_post);
            ((ActiveHolder) holder).active_time.setText(" " + DateUtils.formatTimeForActive(active.started_at));
            // A new listener is set on each bind, so a recycled row acts on the activity it now
            // shows.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A thread_id of 0 means no linked thread, so the event page address with the
                    // activity id appended opens in the web view; for example id 42 gives that
                    // address ending in 42.
                    if (active.thread_id == 0) {
                        String url = "http://events.example/" + active.id;
                        NewWebViewActivity.start(context, url, active.title);
                    } else {
                        // Only tid and title are filled in; the fully qualified name avoids a
                        // clash with java.lang.Thread.
                        net.minerex.newapp.data.pojo.Thread thread = new net.minerex.newapp.data.pojo.Thread();
                        thread.tid = active.thread_id;
                        thread.title = active.title;
                        Intent intent = FloorListActivity.getIntent(context, 0, thread, 0);
                        // NEW_TASK lets startActivity work even when context is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // A null or empty list still reports one item so the placeholder row exists: 0 activities
        // give 1, while 5 give 5.
        return (activeList==null || activeList.size()==0)?1:activeList.size();
    }

    /**
     * Looks up its four child views once, when the holder is created, so binding does no view
     * searches.
     */
    class ActiveHolder extends BaseHolder {
        public final TextView active_title;
        public final TextView active_time;
        public final TextView board_name;
        public final DraweeView active_post;
        public ActiveHolder(View itemView) {
            super(itemView);
            active_title = (TextView) itemView.findViewById(R.id.active_title);
            active_time = (TextView) itemView.findViewById(R.id.active_time);
            board_name = (TextView) itemView.findViewById(R.id.board_name);
            active_post = (DraweeView) itemView.findViewById(R.id.active_post_img);
        }
   }
}
