/*
 * Shows a list of followed or following users, one row each with name, optional bracketed screen
 * name, description, avatar and a relation button. The caller fills the shared result with setDate
 * or setData and appends later pages with addDate; binding, the follow dialog and the
 * follow-request callback all read and change that same list in place. The relation icon reflects
 * the cached is_mutual and is_follow flags. Tapping an add-follow icon opens a choice dialog,
 * whose follow option updates the flag at once and sends the request. A failed request resets the
 * flag and rebinds the rows.
 */
package net.minerex.newapp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.DraweeView;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.Follow;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.util.FrescoImgUtils;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.base.BaseActivity;
import net.minerex.newapp.ui.base.BaseHolder;
import net.minerex.newapp.ui.mine.AppMailItemActivity;
import net.minerex.newapp.ui.mine.UserProfileActivity;

import org.apache.http.Header;

public class OtherFollowRecycleViewAdapter extends RecyclerView.Adapter<BaseHolder>{

    private Context context;
    private int maxWidth;
    private MaterialDialog mSelectDialog;
    /**
     * Shared by binding, counting and the follow callbacks; its list is changed in place by
     * addDate, the dialog's follow option and the failure handler.
     */
    private Follow.FollowResult result;
    private int mType;



    public OtherFollowRecycleViewAdapter(Context context,int type) {
        this.context = context;
        maxWidth = context.getResources().getDisplayMetrics().widthPixels;

        mType = type;
    }

    /**
     * Appends a later page to the current list in place. It does nothing until setDate or setData
     * has supplied a result with a non-null list, and it also ignores a null page or a page
     * without a list.
     */
    public void addDate(Follow.FollowResult result) {
        if(result==null||result.list==null||this.result==null||this.result.list==null){
            return;
        }
        this.result.list.addAll(result.list);
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole result and drops any appended pages; a null result gives an empty list.
     * setData below does the same.
     */
    public void setDate(Follow.FollowResult result){

        this.result = result;
        notifyDataSetChanged();
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        BaseHolder holder;



        // getItemViewType always returns 0, so only the first case runs; both cases inflate the
        // same row layout anyway.
        switch (viewType) {
            case 0:
                View view_le = LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_list_item, parent, false);
                holder = new HolderFollowItem(view_le);
                break;

            default:
                View view_def = LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_list_item, parent, false);
                holder = new HolderFollowItem(view_def);
                break;

        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public void setData(Follow.FollowResult result) {
        this.result = result;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // There is no placeholder row here: an absent or empty list gives zero rows.
        return (result != null && result.list != null && result.list.size() > 0) ? result.list.size() : 0;
    }

    @Override
    public void onBindViewHolder(final BaseHolder holder, final int position) {

        if (holder instanceof HolderFollowItem) {


        if (result != null && result.list != null && result.list.size() > 0) {
                // position comes from RecyclerView and is below getItemCount, so it indexes the
                // list directly.
                final Follow item = result.list.get(position);


                // With a nickname, the nickname is the main name and the screen name goes in
                // brackets beside it. Otherwise the screen name alone is shown and the tag is
                // hidden. Both branches set visibility because holders are reused.
                if(TextUtils.isEmpty(item.nickname)){
                    ((HolderFollowItem) holder).follow_name.setText(item.screen_name);
                    ((HolderFollowItem) holder).follow_tag.setVisibility(View.GONE);
                }else{
                    ((HolderFollowItem) holder).follow_name.setText(item.nickname);
                    ((HolderFollowItem) holder).follow_tag.setVisibility(View.VISIBLE);
                    ((HolderFollowItem) holder).follow_tag.setText("("+item.screen_name+")");
                }
                // A null or empty description hides the summary, and any other shows it again, for
                // the same reuse reason.
                if(TextUtils.isEmpty(item.description)){
                    ((HolderFollowItem) holder).follow_summary.setVisibility(View.GONE);
                }else{
                    ((HolderFollowItem) holder).follow_summary.setVisibility(View.VISIBLE);
                    ((HolderFollowItem) holder).follow_summary.setText(item.description);
                }

                FrescoImgUtils.displayAvatarUrl(item.avatar, ((HolderFollowItem) holder).avatar);

                // is_mutual is checked before is_follow. The tag repeats the drawable id so that
                // getDrawableId can read it back as an int. The button is shown again here since
                // it may come from the user's own row, where it is hidden.
                ((HolderFollowItem) holder).relation.setVisibility(View.VISIBLE);
                if (item.is_mutual==1) {
                    ((HolderFollowItem) holder).relation.setImageResource(R.drawable.friend_hxgz);
                    ((HolderFollowItem) holder).relation.setTag(R.drawable.friend_hxgz);
                } else {

                    if(item.is_follow==1){
                        ((HolderFollowItem) holder).relation.setImageResource(R.drawable.friend_ygz);
                        ((HolderFollowItem) holder).relation.setTag(R.drawable.friend_ygz);
                    }else{

                        Log.d("follow_debug", item.screen_name + ":" + item.user_id + ":" + String.valueOf(XiciApp.getAccountId()));
                        // The signed-in user's own row is found by comparing user_id as text with
                        // the account id, and it gets no relation button.
                        if(TextUtils.equals(item.user_id,String.valueOf(XiciApp.getAccountId()))){
                            ((HolderFollowItem) holder).relation.setVisibility(View.GONE);
                        }else {
                            ((HolderFollowItem) holder).relation.setImageResource(R.drawable.friend_jgz);
                            ((HolderFollowItem) holder).relation.setTag(R.drawable.friend_jgz);
                        }


                    }
                }

                (((HolderFollowItem) holder).relation).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only rows whose cached is_follow is 0 open the dialog; a tap on a
                        // followed icon does nothing. item and position are the ones captured at
                        // this bind.
                        if (item.is_follow==0) {
                            showFunDialog(item,position,holder);
                        }
                    }
                });

                ((HolderFollowItem) holder).linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // user_id must parse as a long, or parseLong throws NumberFormatException.
                        UserProfileActivity.start(context, item.screen_name, Long.parseLong(item.user_id));

                    }
                });

            }
        }
    }

    private int getDrawableId(ImageButton iv) {
        Object tag = iv.getTag();
        return (int) tag;
    }

    /**
     * Sends the follow request for uid. On success only the base handler runs, so the icon and
     * flag that showFunDialog already set stay as they are. On failure, after the app-wide failure
     * handling, each cached entry whose id equals uid has is_follow reset to 0, and the rows
     * rebind. That restores the add-follow icon and lets that row open the dialog again.
     */
    private void addFollow(final String uid) {
        ApiCityClient.add_follow(context, uid, new XiciResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
                super.onFailure(statusCode, headers, responseBody, throwable);
                XiciApp.onFailureRequest(statusCode, headers, responseBody,throwable);
                if (result != null && result.list != null) {
                    for (Follow f : result.list) {
                        if (TextUtils.equals(f.id, uid)) {
                            f.is_follow = 0;
                        }
                    }
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Opens a list dialog built from add_follow_array, where which is the tapped index. If no user
     * is signed in, any choice starts the login screen and nothing else runs. follow and position
     * refer to the row as it was bound when its relation button was tapped.
     */
    private void showFunDialog(final Follow follow, final int position, final BaseHolder holder) {
        mSelectDialog = new MaterialDialog.Builder(context)
                .items(R.array.add_follow_array)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {

                        if (!XiciApp.islogined()) {

                            ((BaseActivity) context).startLoginActivity(0,"");

                        } else {
                            switch (which) {
                                case 0:
                                    //关注
                                    ((HolderFollowItem) holder).relation.setImageResource(R.drawable.friend_ygz);
                                    ((HolderFollowItem) holder).relation.setTag(R.drawable.friend_ygz);
                                    // Setting the cached flag means the rebind after
                                    // notifyDataSetChanged keeps the followed icon, and later taps
                                    // on this row no longer open the dialog unless the follow
                                    // fails.
                                    result.list.get(position).is_follow = 1;
                                    // The request is keyed by follow.id, and the failure handler
                                    // matches on that same id field, while the profile and mail
                                    // screens use user_id.
                                    addFollow(follow.id);
                                    notifyDataSetChanged();
                                    break;
                                // Opens the private mail screen for this user; user_id must parse
                                // as a long.
                                case 1:
                                    //私信
                                    AppMailItemActivity.start(context, Long.parseLong(follow.user_id), follow.screen_name);
                                    break;
                                // Case 2 has no break and falls through to default, so it, like
                                // any other index, only dismisses the dialog.
                                case 2:
                                    //取消

                                default:
                                    if (mSelectDialog != null) {
                                        mSelectDialog.dismiss();
                                    }
                                    break;
                            }

                        }


                    }
                }).show();
    }


    /**
     * Looks up the row's views once at creation; each bind then sets the relation button and the
     * row container's click listeners again.
     */
    public class HolderFollowItem extends BaseHolder{

        private final TextView follow_name;
        private final TextView follow_summary;
        private final TextView follow_tag;
        private final DraweeView avatar;
        private ImageButton relation;
        private LinearLayout linearLayout;

        public HolderFollowItem(View itemView) {
            super(itemView);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.follow_view);
            follow_name = (TextView) itemView.findViewById(R.id.follow_name);
            follow_summary = (TextView) itemView.findViewById(R.id.follow_summary);
            follow_tag= (TextView) itemView.findViewById(R.id.follow_tag);
            avatar = (DraweeView) itemView.findViewById(R.id.follow_avatar);
            relation=(ImageButton)itemView.findViewById(R.id.relation);
        }
    }

}
