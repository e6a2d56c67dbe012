/*
 * Lists notifications with sender name, avatar, time and a summary line, or a single placeholder
 * row when there are none. setDate, setData and addDate fill or extend the shared result.
 * getItemViewType and getItemCount both switch on whether that list has items, so the rows are
 * either all messages or one placeholder. The placeholder stays hidden until showEmpty is set.
 * Tapping a message logs an analytics event and then opens either the sender's profile or the
 * related feed.
 */
package net.minerex.newapp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;
import com.umeng.analytics.MobclickAgent;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.CityPushMessage;
import net.minerex.newapp.support.util.DateUtils;
import net.minerex.newapp.support.util.FrescoImgUtils;
import net.minerex.newapp.ui.base.BaseHolder;
import net.minerex.newapp.ui.base.EmptyHolder;
import net.minerex.newapp.ui.city.FeedDetailActivity;
import net.minerex.newapp.ui.mine.UserProfileActivity;

public class PushMessageRecycleViewAdapter extends RecyclerView.Adapter<BaseHolder>{

    private Context context;
    private int maxWidth;
    private CityPushMessage.CityPushMessageResult result;
    /**
     * Sets whether the placeholder row is visible. showEmpty() and setDate set it, and nothing in
     * this class clears it.
     */
    private boolean showEmpty = false;



    public PushMessageRecycleViewAdapter(Context context) {
        this.context = context;
        maxWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Appends a later page in place, but only when both the incoming page and the current result
     * have lists, so it does nothing before the first setDate or setData.
     */
    public void addDate(CityPushMessage.CityPushMessageResult result) {
        if(result==null||result.list==null||this.result==null||this.result.list==null){
            return;
        }
        this.result.list.addAll(result.list);
        notifyDataSetChanged();
    }

    /**
     * Replaces the data and also marks the placeholder visible, so an empty result shows the empty
     * message. setData replaces the data without touching that flag.
     */
    public void setDate(CityPushMessage.CityPushMessageResult result){
        this.result = result;
        showEmpty();
        notifyDataSetChanged();
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        BaseHolder holder;

        // Type 1 is a message row; any other type, including EmptyHolder.EMPTY_TYPE_CODE, builds
        // the placeholder.
        switch (viewType) {
            case 1:
                View view_le = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_list_item, parent, false);
                holder = new HolderMessageItem(view_le);
                break;

            default:
                holder = EmptyHolder.buildEmptyHolder(parent);
                break;

        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends only on whether the list has items, not on position.
        return (result != null && result.list != null && result.list.size() > 0) ? 1 : EmptyHolder.EMPTY_TYPE_CODE;

    }

    public void setData(CityPushMessage.CityPushMessageResult result) {
        this.result = result;
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // An absent or empty list still reports one row, so the placeholder has a slot to appear
        // in.
        return (result != null && result.list != null && result.list.size() > 0) ? result.list.size() : 1;
    }

    public void showEmpty() {
        showEmpty = true;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final BaseHolder holder, final int position) {

        if (holder instanceof HolderMessageItem) {
            final CityPushMessage item = result.list.get(position);


            ((HolderMessageItem) holder).name.setText(item.screen_name);
            ((HolderMessageItem) holder).summary.setText(item.alter);


            // The summary first gets alter. It is then replaced by a fixed phrase for like,
            // anticipate_activity, comment_user, comment and follow, with the activity title or
            // comment text appended where the phrase takes one. Any other push_action keeps alter.
            if(TextUtils.equals(item.push_action,"like")){
                ((HolderMessageItem) holder).summary.setText("给你的动态点了赞");
            }else if(TextUtils.equals(item.push_action,"anticipate_activity")){
                ((HolderMessageItem) holder).summary.setText("参加了你的话题: "+item.activity_title);
            }else if(TextUtils.equals(item.push_action,"comment_user")){
                ((HolderMessageItem) holder).summary.setText("回复了你: "+item.comment_text);
            }else if(TextUtils.equals(item.push_action,"comment")){
                ((HolderMessageItem) holder).summary.setText("评论了你的动态: "+item.comment_text);
            }else if(TextUtils.equals(item.push_action,"follow")){
                ((HolderMessageItem) holder).summary.setText("在西祠胡同关注了你");
            }


            // The avatar address is built from the sender's user_id rather than read from the
            // item.
            String avatarUrl = "http://icons.example/u"+item.user_id+"/files/photo_s.pic";


            FrescoImgUtils.displayAvatarUrl(avatarUrl, ((HolderMessageItem) holder).avatar);

            ((HolderMessageItem) holder).time.setText(DateUtils.formatDateTime_CmsTime(item.create_time));


            ((HolderMessageItem) holder).itemview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //统计
                    MobclickAgent.onEvent(context,"v3_msg_notification_content",item.push_type);

                    // Each tap first logs an analytics event that carries push_type. Follow
                    // notices open the sender's profile, which needs user_id to parse as a long;
                    // every other action opens the feed given by feed_id.
                    if(TextUtils.equals(item.push_action,"follow")){
                        UserProfileActivity.start(context,item.screen_name,Long.parseLong(item.user_id));
                    }else{
                        FeedDetailActivity.start(context,item.feed_id);
                    }


                }
            });
        }

        // Before showEmpty is set, the placeholder is bound as GONE, so nothing shows while the
        // first load is pending.
        if (holder instanceof EmptyHolder) {

            if (showEmpty) {
                holder.mView.setVisibility(View.VISIBLE);
                ((EmptyHolder) holder).emptyText.setText("你没有收到过同城圈提醒~");
            } else {
                holder.mView.setVisibility(View.GONE);
            }

        }

    }

    private int getDrawableId(ImageButton iv) {
        Object tag = iv.getTag();
        return (int) tag;
    }

    /**
     * Looks up the message row's views once at creation; itemview is the container that takes the
     * tap listener.
     */
    public class HolderMessageItem extends BaseHolder{

        private final TextView name;
        private final TextView time;
        private final TextView summary;
        private final DraweeView avatar;

        private final LinearLayout itemview;


        public HolderMessageItem(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            time = (TextView) itemView.findViewById(R.id.time);
            summary = (TextView) itemView.findViewById(R.id.summary);
            avatar = (DraweeView) itemView.findViewById(R.id.message_avatar);
            itemview = (LinearLayout) itemView.findViewById(R.id.message_view);

        }
    }

}
