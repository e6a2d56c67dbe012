/*
 * Lists recommended users, each with a follow button and a tap target that opens their profile.
 * setData replaces the result and addData appends pages to its list; both redraw every row. Follow
 * state is kept in the adapter's followed set, keyed by item id, and not in the row views. Each
 * bind sets the button from that set, so a recycled button never carries another user's state. A
 * tap on a user not yet followed adds the id, switches the icon and sends the request. If the
 * request fails, the id is removed and the list is redrawn, which puts the not-followed icon back.
 */
package net.minerex.newapp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.RecoFollow;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.util.FrescoImgUtils;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.base.BaseHolder;
import net.minerex.newapp.ui.mine.UserProfileActivity;

import org.apache.http.Header;

import java.util.HashSet;
import java.util.Set;

public class TarentoRecycleViewAdapter extends RecyclerView.Adapter<BaseHolder> {

    private RecoFollow.RecoFollowResult recoResult;

    /** Ids of the users followed from this list; the follow state of a row comes from here. */
    private final Set<String> followed = new HashSet<String>();

    private Context context;

    private int maxWidth;

    public TarentoRecycleViewAdapter(Context mContext) {
        context = mContext;
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        maxWidth = dm.widthPixels;
    }

    public void addData(RecoFollow.RecoFollowResult mResult) {
        // A page arriving before setData has given a result with a list is dropped without notice.
        // New rows are added to the list object that setData stored.
        if (mResult == null || mResult.list == null || recoResult == null || recoResult.list == null) {
            return;
        }
        recoResult.list.addAll(mResult.list);
        notifyDataSetChanged();
    }

    public void setData(RecoFollow.RecoFollowResult mResult) {
        recoResult = mResult;
        notifyDataSetChanged();
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tarento_list_item, parent, false);
        return new HolderTarentoItem(view);
    }

    @Override
    public int getItemCount() {
        // Zero rows until a result with a list has been set.
        return recoResult != null && recoResult.list != null ? recoResult.list.size() : 0;
    }

    @Override
    public void onBindViewHolder(final BaseHolder holder, int position) {
        if (holder instanceof HolderTarentoItem) {
            final RecoFollow item = recoResult.list.get(position);

            ((HolderTarentoItem) holder).tarento_name.setText(item.screen_name);

            // Both branches set visibility because rows are recycled: without the VISIBLE branch,
            // a summary hidden for an earlier user would stay hidden.
            if (TextUtils.isEmpty(item.description)) {
                ((HolderTarentoItem) holder).tarento_summary.setVisibility(View.GONE);
            } else {
                ((HolderTarentoItem) holder).tarento_summary.setVisibility(View.VISIBLE);
                ((HolderTarentoItem) holder).tarento_summary.setText(item.description);
            }

            // The avatar address is the user_id placed between a fixed prefix and suffix, so one
            // user id always gives the same image address.
            String avatarUrl = "http://icons.avatarhost.example/u" + item.user_id + "/files/photo_s.pic";
            FrescoImgUtils.displayAvatarUrl(avatarUrl, ((HolderTarentoItem) holder).avatar);
            // Shown or hidden on every bind, for the same recycling reason as the summary.
            if (TextUtils.isEmpty(item.tag)) {
                ((HolderTarentoItem) holder).tarento_tag.setVisibility(View.GONE);
            } else {
                ((HolderTarentoItem) holder).tarento_tag.setVisibility(View.VISIBLE);
                ((HolderTarentoItem) holder).tarento_tag.setText(item.tag);
            }

            // The follow state belongs to the item, not to the recycled button.
            final int drawableId = followed.contains(item.id) ? R.drawable.friend_ygz : R.drawable.friend_jgz;

            // Each branch sets the button's image and its tag to the same drawable id, so the tag
            // always matches the icon on screen.
            if (drawableId == R.drawable.friend_ygz) {
                ((HolderTarentoItem) holder).relation.setImageResource(R.drawable.friend_ygz);
                ((HolderTarentoItem) holder).relation.setTag(R.drawable.friend_ygz);
            } else {
                ((HolderTarentoItem) holder).relation.setTag(R.drawable.friend_jgz);
                ((HolderTarentoItem) holder).relation.setImageResource(R.drawable.friend_jgz);
            }

            ((HolderTarentoItem) holder).relation.setOnClickListener(new View.OnClickListener() {
                // HashSet.add returns false for an id already in the set, so more taps on a
                // followed user change nothing and send no further request. This button has no way
                // to unfollow.
                @Override
                public void onClick(View view) {
                    // A click on a user not yet followed switches the button to friend_ygz
                    // before the request is sent, without waiting for the reply.
                    if (followed.add(item.id)) {
                        ((HolderTarentoItem) holder).relation.setImageResource(R.drawable.friend_ygz);
                        ((HolderTarentoItem) holder).relation.setTag(R.drawable.friend_ygz);
                        // The request is sent only after the icon has changed, so the user sees
                        // the new state at once, and a failure reverses it later.
                        addFollow(item.id, holder);
                    }
                }
            });

            ((HolderTarentoItem) holder).linearLayout.setOnClickListener(new View.OnClickListener() {
                // Long.parseLong throws NumberFormatException if user_id is not a plain decimal
                // number, so a malformed id crashes this tap.
                @Override
                public void onClick(View view) {
                    UserProfileActivity.start(context, item.screen_name, Long.parseLong(item.user_id));
                }
            });
        }
    }

    /**
     * On success only the base handler runs. Failures also go to the app-wide failure handler, and
     * the user is no longer shown as followed.
     */
    private void addFollow(final String id, BaseHolder mView) {
        ApiCityClient.add_follow(context, id, new XiciResponseHandler() {
            @Override
            public void onSuccess(String content) {
                // The id stays in followed, so the row keeps its followed icon on every later
                // bind.
                super.onSuccess(content);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
                super.onFailure(statusCode, headers, content, error);
                XiciApp.onFailureRequest(statusCode, headers, content, error);
                // Bind reads the set, so removing the id here and redrawing all rows gives this
                // user the not-followed icon again and lets a later tap retry. The whole list is
                // redrawn because the row's position is not kept.
                followed.remove(id);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Looks up the row's views once; relation is the follow button and linearLayout is the area
     * that opens the profile.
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
            tarento_tag = (TextView) itemView.findViewById(R.id.tarento_tag);
            avatar = (DraweeView) itemView.findViewById(R.id.tarento_avatar);
            relation = (ImageButton) itemView.findViewById(R.id.relation);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.tarento_view);
        }
    }
}
