/*
 * Shows recommended users as a RecyclerView list, one row per Follow item with name, optional
 * description, avatar and a follow button. When there is no result, or its list is null or empty,
 * a single placeholder row takes its place. setData replaces the whole result and turns on the
 * empty message, and addData appends a further page to a list that already exists. Tapping the
 * follow button marks the item followed at once and sends the request through addFollow; if the
 * request fails, is_follow is reset on every item with that id and the rows rebind. Tapping
 * elsewhere in the row opens that user's profile.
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

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.Follow;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.util.FrescoImgUtils;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.base.BaseHolder;
import net.minerex.newapp.ui.base.EmptyHolder;
import net.minerex.newapp.ui.mine.UserProfileActivity;

import org.apache.http.Header;

public class MyRecommendRecycleViewAdapter extends RecyclerView.Adapter<BaseHolder> {
    /**
     * Null until setData. getItemViewType, getItemCount and onBindViewHolder all treat a null
     * result, a null list or an empty list as the single placeholder row.
     */
    private Follow.FollowResult result;
    private Context context;
    /**
     * Screen width in pixels, read once when the adapter is built.
     */
    private int maxWidth;
    /**
     * Stays false until setData or showEmpty is called, so before the first load the placeholder
     * row is bound GONE and nothing shows.
     */
    private boolean showEmpty = false;
    public MyRecommendRecycleViewAdapter(Context context) {
        this.context = context;
        maxWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public void  showEmpty(){
        showEmpty =  true;
    }

    /**
     * Appends only when both the new page and the current list exist. A page that arrives before
     * setData has supplied a list is dropped, and null data is ignored.
     */
    public void  addData(Follow.FollowResult data){
        if(data != null && data.list != null && result != null && result.list != null){
            result.list.addAll(data.list);
            notifyDataSetChanged();
        }
    }

    /**
     * Also accepts null. The placeholder then appears with its message, because showEmpty is
     * switched on here.
     */
    public void  setData(Follow.FollowResult data){
        result = data;
        showEmpty();
        notifyDataSetChanged();
    }
    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        BaseHolder baseHolder;
        // View type 0 is a user row. Any other value, in practice EMPTY_TYPE_CODE from
        // getItemViewType, builds the placeholder holder.
        switch (viewType) {
            case 0:
                LayoutInflater inflaterMore = LayoutInflater.from(parent.getContext());
                View viewMore = inflaterMore.inflate(R.layout.tarento_list_item, parent, false);
                baseHolder = new HolderTarentoItem(viewMore);
                break;
            default:
                baseHolder = EmptyHolder.buildEmptyHolder(parent);
        }


        return baseHolder;
    }

    @Override
    public int getItemViewType(int position) {
        if (result == null || result.list == null || result.list.size() == 0) {
            return EmptyHolder.EMPTY_TYPE_CODE;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemCount() {
        // Returns 1 in the empty case so the placeholder row exists. A list of 5 gives 5 rows; a
        // null or empty list gives 1.
        if (result == null || result.list == null || result.list.size() <= 0) {
            return 1;
        }
        return result.list.size();
    }

    @Override
    public void onBindViewHolder(final BaseHolder holder, final int position1) {
        // The instanceof check keeps this branch off user rows, and the branch below stays off the
        // placeholder.
        if ((result == null || result.list == null || result.list.size() == 0) && holder instanceof EmptyHolder) {
            if(showEmpty){
                holder.mView.setVisibility(View.VISIBLE);
                ((EmptyHolder) holder).emptyText.setText("暂无推荐人");
            }else{
                holder.mView.setVisibility(View.GONE);
            }

        }
        if (holder instanceof HolderTarentoItem) {
            final int position = position1 ;
            final Follow item = result.list.get(position);
            ((HolderTarentoItem) holder).tarento_name.setText(item.screen_name);
            ((HolderTarentoItem) holder).tarento_tag.setVisibility(View.GONE);
            if(TextUtils.isEmpty(item.description)){
                ((HolderTarentoItem) holder).tarento_summary.setVisibility(View.GONE);
            }else {
                ((HolderTarentoItem) holder).tarento_summary.setVisibility(View.VISIBLE);
                ((HolderTarentoItem) holder).tarento_summary.setText(item.description);
            }

                // The avatar address is built from user_id alone, so every row needs a user_id.
                String url = "http://icons.app.example/u"+item.user_id+"/files/photo_s.pic";
                FrescoImgUtils.displayAvatarUrl(url,((HolderTarentoItem) holder).avatar);
            getDrawableId(((HolderTarentoItem) holder).relation);
            // Mutual and followed users show the same followed icon. The tag records which
            // drawable the button currently shows, and getDrawableId reads it back.
            if(item.is_mutual == 1){
                ((HolderTarentoItem) holder).relation.setImageResource(R.drawable.friend_ygz);
                ((HolderTarentoItem) holder).relation.setTag(R.drawable.friend_ygz);
            }
            else if(item.is_follow == 1){
                ((HolderTarentoItem) holder).relation.setImageResource(R.drawable.friend_ygz);
                ((HolderTarentoItem) holder).relation.setTag(R.drawable.friend_ygz);
            }else{
                ((HolderTarentoItem) holder).relation.setImageResource(R.drawable.friend_jgz);
                ((HolderTarentoItem) holder).relation.setTag(R.drawable.friend_jgz);
            }

            ((HolderTarentoItem) holder).relation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on rows that are already followed or mutual do nothing, so the request
                    // is sent at most once per unfollowed item until a failure resets it.
                    if(item.is_follow != 1 && item.is_mutual != 1){
                        // The item is marked followed and the icon is switched before the request
                        // returns. onFailure below reports the error and clears this flag again.
                        item.is_follow = 1;
                        ((HolderTarentoItem) holder).relation.setImageResource(R.drawable.friend_ygz);
                        ((HolderTarentoItem) holder).relation.setTag(R.drawable.friend_ygz);
                        // The request sends item.id, not user_id, and onFailure matches on that
                        // same id.
                        addFollow(item.id,holder);
                        notifyDataSetChanged();
                    }
                }
            });

            ((HolderTarentoItem) holder).linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // user_id is parsed as a long here, so a non-numeric value throws
                    // NumberFormatException when the row is tapped.
                    UserProfileActivity.start(context,item.screen_name,Long.parseLong(item.user_id));
                }
            });
        }
    }



    /**
     * Returns the drawable id stored in the button's tag, or the not-followed drawable if no tag
     * has been set yet.
     */
    private int getDrawableId(ImageButton button){
        if(button.getTag()!=null){
            return (int)button.getTag();
        }else{
            return R.drawable.friend_jgz;
        }
    }

    /**
     * Holds the row views from tarento_list_item, looked up once per inflated row.
     */
    public class HolderTarentoItem extends BaseHolder {
        private final TextView tarento_name;
        private final TextView tarento_summary;
        private final TextView tarento_tag;
        private final DraweeView avatar;
        private ImageButton relation;
        private LinearLayout linearLayout;

        public HolderTarentoItem(View itemView) {
            super(itemView);
            tarento_name = (TextView) itemView.findViewById(R.id.tarento_name);
            tarento_summary = (TextView) itemView.findViewById(R.id.tarento_summary);
            tarento_tag = (TextView)itemView.findViewById(R.id.tarento_tag);
            avatar = (DraweeView) itemView.findViewById(R.id.tarento_avatar);
            relation = (ImageButton)itemView.findViewById(R.id.relation);
            linearLayout= (LinearLayout) itemView.findViewById(R.id.tarento_view);
        }
    }
    /**
     * 加关注
     *
     * */
    private void addFollow(final String id, final BaseHolder holder){
        ApiCityClient.add_follow(context, id, new XiciResponseHandler(){
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                XiciApp.onFailureRequest(statusCode, headers, responseString, throwable);
                // Every item whose id matches is reset, including duplicates. If setData replaced
                // the result while the request was in flight, the match runs against the new list.
                if (result != null && result.list != null) {
                    for (Follow f : result.list) {
                        if (TextUtils.equals(f.id, id)) {
                            f.is_follow = 0;
                        }
                    }
                    notifyDataSetChanged();
                }
            }
        });
    }
}
