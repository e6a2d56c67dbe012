/*
 * Shows a list of city feed posts in a RecyclerView, using an image card, a text card or a single
 * placeholder row. Data comes in through setDate, which replaces it, and addDate, which appends.
 * The shared feedResult list is then changed in place by removeItem, changeItem and like toggling,
 * and each change is followed by a notify call. Binding fills the card's text, builds clickable
 * link spans from UbbInfo segments, and posts deferred work for the like-avatar strip and the
 * long-text check. That deferred work checks the zanAvatars tag, so it skips a holder that has
 * since been recycled. Taps open a user profile, the feed detail, the image viewer or a parsed
 * link, and tapping zan toggles the like locally before the request is sent.
 */
package net.minerex.newapp.ui.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;

import java.util.ArrayList;
import java.util.List;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.Feed;
import net.minerex.newapp.data.pojo.FeedImages;
import net.minerex.newapp.data.pojo.LikeUser;
import net.minerex.newapp.data.pojo.UbbInfo;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.util.DateUtils;
import net.minerex.newapp.support.util.FrescoImgUtils;
import net.minerex.newapp.support.util.LinkMethod;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.support.widget.materialdesign.utils.Utils;
import net.minerex.newapp.ui.base.BaseActivity;
import net.minerex.newapp.ui.base.BaseHolder;
import net.minerex.newapp.ui.base.EmptyHolder;
import net.minerex.newapp.ui.city.FeedDetailActivity;
import net.minerex.newapp.ui.image.ImageViewActivity;
import net.minerex.newapp.ui.mine.UserProfileActivity;
import net.minerex.newapp.ui.web.UriLauncherActivity;

import org.apache.http.Header;

public class CityActivityFeedsRycycleAdapter extends RecyclerView.Adapter<BaseHolder> {

    /**
     * Null until setDate is called. Its list is the one mutated by addDate, removeItem, changeItem
     * and pointZanFeed, so positions always refer to this list.
     */
    private Feed.FeedResult feedResult;
    /**
     * Starts false, so the placeholder row stays hidden until showEmpty() is called. No code here
     * sets it back to false.
     */
    private boolean showEmpty = false;
    private Context context;
    /**
     * Screen width in pixels, read once in the constructor and used to cap picture sizes.
     */
    private int maxWidth;
    /**
     * Last positive avatar size computed in showLikeAvatars. It is kept between calls, so a strip
     * measured with zero height reuses the previous size; it is 0 until the first real measure.
     */
    int realWidth = 0;
    private ClipboardManager myClipboard;

    public CityActivityFeedsRycycleAdapter(Context context) {
        this.context=context;
        maxWidth = context.getResources().getDisplayMetrics().widthPixels;
        myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Replaces the whole result and redraws. A null result, or an empty list, gives the single
     * placeholder row.
     */
    public void setDate(Feed.FeedResult result){
        this.feedResult=result;
        notifyDataSetChanged();

    }

    /**
     * Needs setDate to have run first and position to be in range. A full refresh is used because
     * every later position shifts down by one.
     */
    public void removeItem(int position){
        feedResult.list.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Copies only the like count, like users, you_liked flag and comment count onto the stored
     * feed; all other fields of the stored object are kept.
     */
    public void changeItem(Feed feed,int position){
        feedResult.list.get(position).likes_count=feed.likes_count;
        feedResult.list.get(position).likeuser_list=feed.likeuser_list;
        feedResult.list.get(position).you_liked=feed.you_liked;
        feedResult.list.get(position).comments_count=feed.comments_count;
        notifyDataSetChanged();
    }

    public Feed.FeedResult getDate(){
        return feedResult;
    }

    /**
     * Redraws only on the first call, because later calls find the flag already set.
     */
    public void showEmpty(){
        if (!showEmpty) {
            showEmpty=true;
            notifyDataSetChanged();
        }
    }


    /**
     * Does nothing unless both results and their lists are non-null, so it cannot serve as the
     * first load; setDate must come first. The new items are added after the existing ones.
     */
    public void addDate(Feed.FeedResult result){
        if (result==null||result.list==null||feedResult==null||feedResult.list==null) {
            return;
        }
        feedResult.list.addAll(result.list);
        notifyDataSetChanged();
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseHolder viewHolder;
        switch (viewType)
        {
            case 1:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.city_activity_feeds_type1, parent, false);
               viewHolder = new HolderTypeImage(view);
                break;
            case 2:
                View view2 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.city_activity_feeds_type2, parent, false);
                viewHolder = new HolderTypeText(view2);
                break;
            default:
                viewHolder = EmptyHolder.buildEmptyHolder(parent);
                break;
        }

        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {

        if (feedResult!=null&&feedResult.list!=null&&feedResult.list.size()>0) {
            // Maps type strings to view types: "image" is 1, and "text" and "link" are 2 (this
            // list has no link card, so a link feed shows its text), and anything else gets the
            // empty type. type must be non-null.
            if (feedResult.list.get(position).type.equals("image")) {
                return 1;
            }else if (feedResult.list.get(position).type.equals("text")){
                return 2;
            }else if (feedResult.list.get(position).type.equals("link")){
                return 2;
            }else {
                return EmptyHolder.EMPTY_TYPE_CODE;
            }
        } else {
            // This matches getItemCount, which reports one row when there is no data, so position
            // 0 becomes the placeholder.
            return EmptyHolder.EMPTY_TYPE_CODE;
        }
    }


    @Override
    public void onBindViewHolder(final BaseHolder holder,final int position) {

        // With no data, the only row is the placeholder, shown or hidden by the showEmpty flag.
        if (feedResult==null||feedResult.list==null||feedResult.list.size()==0) {
            if (holder instanceof BaseHolder) {

                if (showEmpty) {
                    holder.mView.setVisibility(View.VISIBLE);
                } else {
                    holder.mView.setVisibility(View.GONE);
                }
            }
        } else if (holder instanceof HolderTypeText) {
            // Every text or image row is bound as HolderTypeText. HolderTypeImage extends it and
            // adds the picture section further down.
            final Feed feed=feedResult.list.get(position);
            // A tap anywhere on the card, or on the reply count, opens the feed detail.
            holder.mView.setOnClickListener(new DetailOnClickListener(feed));
            ((HolderTypeText)holder).reply.setOnClickListener(new DetailOnClickListener(feed));
            ((HolderTypeText)holder).content.setMaxLines(5);
            // The nickname is used when set; otherwise the screen name is shown.
            if (TextUtils.isEmpty(feed.nickname)) {
                ((HolderTypeText)holder).userName.setText(feed.screen_name);
            } else {
                ((HolderTypeText)holder).userName.setText(feed.nickname);
            }
            ((HolderTypeText)holder).time.setText(DateUtils.formatDateTime_CmsTime(feed.created_at));
            ((HolderTypeText)holder).localName.setText(feed.geo);
            ((HolderTypeText)holder).floorNum.setText("#"+feed.feed_activity_floor);
            ((HolderTypeText)holder).reply.setText(feed.comments_count==0?" 评论":" "+feed.comments_count);
            ((HolderTypeText)holder).zan.setText(feed.likes_count==0?" 赞":" "+feed.likes_count);
            ((HolderTypeText)holder).userName.setOnClickListener(
                    new UserOnClickListener(Long.parseLong(feed.userid),feed.screen_name));
            ((HolderTypeText)holder).userAvatar.setOnClickListener(
                    new UserOnClickListener(Long.parseLong(feed.userid),feed.screen_name));
            // The filled icon is chosen only when you_liked is exactly 1.
            setZanImage(((HolderTypeText)holder).zan,feed.you_liked == 1);
            FrescoImgUtils.displayAvatarUrl(feed.avatar, ((HolderTypeText)holder).userAvatar);
            ((HolderTypeText)holder).zan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at this bind. Since pointZanFeed calls
                    // notifyItemChanged, the listener is set again with the current position.
                    pointZanFeed(position);
                }
            });

            ((HolderTypeText)holder).zanAvatars.removeAllViews();
            ((HolderTypeText)holder).zanAvatars.setTag(feed);
            // The tag is set before posting, so the runnable can tell whether this holder still
            // shows the same feed. Posting delays the work until after layout, when
            // showLikeAvatars can read a real strip height.
            if (feed.likeuser_list!=null&&feed.likeuser_list.size()>0) {
                 ((HolderTypeText)holder).zanAvatars.post(new Runnable() {
                     @Override
                     public void run() {
                         if (((HolderTypeText)holder).zanAvatars.getTag() == feed) {
                             showLikeAvatars(((HolderTypeText)holder).zanAvatars, feed);
                         }
                     }
                 });
            }

            // An empty geo string hides the location label; any other value shows it.
            if (feed.geo.equals("")) {
                ((HolderTypeText)holder).localName.setVisibility(View.GONE);
            } else {
                ((HolderTypeText)holder).localName.setVisibility(View.VISIBLE);
            }
            // The content view is hidden only when both text and activity title are empty. The
            // spans built below come from feed.text alone.
            if(TextUtils.isEmpty(feed.text) && TextUtils.isEmpty(feed.feed_activity_title)) {
                ((HolderTypeText)holder).content.setVisibility(View.GONE);
            } else {
                ((HolderTypeText)holder).content.setVisibility(View.VISIBLE);
                ((HolderTypeText)holder).content.setOnClickListener(new DetailOnClickListener(feed));
                ((HolderTypeText)holder).content.setMovementMethod(LinkMethod.getInstance());
                // Splits feed.text into ordered segments, each with a title, an isLink flag and,
                // for links, a url.
                UbbInfo.UbbInfoBundle bundle = UbbInfo.getUbbInfos(context,feed.text);
                ((HolderTypeText)holder).content.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ClipData myClip;
                        // Copies the raw feed.text, not the rendered segment titles.
                        myClip = ClipData.newPlainText("text", feed.text);
                        myClipboard.setPrimaryClip(myClip);
                        UIUtil.showToast(context,"已经复制文本到剪切板~");
                        // Returning true consumes the long press after copying.
                        return true;
                    }
                });
                ((HolderTypeText)holder).content.setText("");
                // The text was cleared just above so that a recycled view does not keep the
                // previous row's content. Segments are then appended in order, plain ones as their
                // title and link ones as a clickable span.
                for (int i = 0; i < bundle.ubbInfos.size(); i++) {
                    final UbbInfo info = bundle.ubbInfos.get(i);
                    if (info.isLink) {
                        SpannableString spanString=new SpannableString(info.title);
                        ClickableSpan clickableSpan=new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // A link opens its url through UriLauncherActivity.
                                Uri uri = Uri.parse(info.url);
                                UriLauncherActivity.launchUri(context, uri);
                            }
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // Link text uses the primary color with no underline.
                                ds.setColor(ContextCompat.getColor(context,R.color.primary_color));
                                ds.setUnderlineText(false);
                            }
                        };
                        // The span covers the whole title, and EXCLUSIVE_EXCLUSIVE keeps it from
                        // growing onto text appended next to it.
                        spanString.setSpan(clickableSpan, 0, info.title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ((HolderTypeText)holder).content.append(spanString);
                    } else {
                        ((HolderTypeText)holder).content.append(info.title);
                    }
                }
            }
            ((HolderTypeText)holder).deleteFeed.setVisibility(View.GONE);
            // show_all_text: 0 = not measured yet, 1 = longer than five lines, 2 = fits
            if (feed.show_all_text==0) {
                // The line count is only known after layout, so the check is posted to this
                // thread's looper. The result is cached in the feed, so later binds skip measuring
                // and set allText directly.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The zanAvatars tag also marks which feed this holder shows; if it
                        // changed before the runnable ran, the holder was rebound and the
                        // measurement is dropped.
                        if (((HolderTypeText)holder).zanAvatars.getTag() != feed) {
                            return;
                        }
                        // More than five lines marks the feed as 1 and shows allText linking to
                        // the detail; otherwise the feed is marked 2 and allText is hidden.
                        if (((HolderTypeText)holder).content.getLineCount()>5) {
                            ((HolderTypeText)holder).allText.setVisibility(View.VISIBLE);
                            ((HolderTypeText)holder).allText.setOnClickListener(new DetailOnClickListener(feed));
                            feed.show_all_text=1;
                        } else {
                            feed.show_all_text=2;
                            ((HolderTypeText)holder).allText.setVisibility(View.GONE);
                        }
                    }
                });
            } else if (feed.show_all_text==1) {
                ((HolderTypeText)holder).allText.setVisibility(View.VISIBLE);
                ((HolderTypeText)holder).allText.setOnClickListener(new DetailOnClickListener(feed));
            } else {
                ((HolderTypeText)holder).allText.setVisibility(View.GONE);
            }
            // Only image holders have the picture and count views; text holders stop here.
            if (holder instanceof HolderTypeImage) {
                if (feed.imagelist != null && feed.imagelist.size() != 0) {
                    ((HolderTypeImage) holder).onePic.setVisibility(View.VISIBLE);
                    // A single picture is shown for the card, whichever one getSingleShowImage
                    // picks.
                    FeedImages img = feed.getSingleShowImage();
                    // Half of each pixel dimension is taken as dp and converted back. The result
                    // is capped to the screen width minus 20dp, and the height is rescaled from
                    // the original ratio. For example, with maxWidth 1080 and 20dp converting to
                    // 60px, the cap is 1020; an 800x600 image that converts to 1600x1200 becomes
                    // 1020 wide and (600/800)*1020 = 765 high.
                    int width = Utils.dpToPx(img.width/2, context.getResources());
                    int height = Utils.dpToPx(img.height/2, context.getResources());
                    if (width > maxWidth - Utils.dpToPx(20,context.getResources())) {
                        width = maxWidth - Utils.dpToPx(20,context.getResources());
                        height = (int) (((float) img.height / (float)img.width) * width);
                    }
                    // Height is capped to the same bound, but width is left as is, so a tall
                    // picture gets a box no taller than the width cap.
                    if (height >maxWidth - Utils.dpToPx(20,context.getResources())){
                        height = maxWidth - Utils.dpToPx(20,context.getResources());
                    }
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,height);
                    ((HolderTypeImage) holder).onePic.setLayoutParams(lp);
                    // The same width and height are passed to the image loader as were set on the
                    // view's layout params.
                    FrescoImgUtils.displayBigRectImage(img.url, ((HolderTypeImage) holder).onePic,width,height);
                    // With more than one image, the count badge is placed with a left margin of
                    // the picture width minus 50dp, so it sits near the picture's right edge.
                    if (feed.imagelist.size() > 1) {
                        RelativeLayout.LayoutParams picNumlp = (RelativeLayout.LayoutParams) ((HolderTypeImage) holder).picNum.getLayoutParams();
                        picNumlp.setMargins(width - Utils.dpToPx(50, context.getResources()), 0, 0, 0);
                        ((HolderTypeImage) holder).picNum.setLayoutParams(picNumlp);
                        ((HolderTypeImage) holder).picNum.setVisibility(View.VISIBLE);
                        ((HolderTypeImage) holder).picNum.setText(feed.imagelist.size() + "图");
                    } else {
                        ((HolderTypeImage) holder).picNum.setVisibility(View.GONE);
                    }
                    ((HolderTypeImage) holder).onePic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Collects every image URL of the feed, in list order, and opens the
                            // viewer at index 0.
                            ArrayList<String> images = new ArrayList<String>();
                            for (int i = 0; i < feed.imagelist.size(); i++) {
                                images.add(feed.imagelist.get(i).url);
                            }
                            context.startActivity(ImageViewActivity.getIntent(context, images, 0));
                        }
                    });
                } else {
                    ((HolderTypeImage) holder).picNum.setVisibility(View.GONE);
                    ((HolderTypeImage) holder).onePic.setVisibility(View.GONE);
                }


            }
        }
    }

    /**
     * A logged-out user is sent to login and nothing changes. Otherwise the local model is updated
     * and the row redrawn before the like or unlike request is sent; failures go to
     * XiciApp.onFailureRequest.
     */
    private void pointZanFeed(final int position){
        if (!XiciApp.islogined()) {
            ((BaseActivity)context).startLoginActivity(0, "");
            return;
        }

        // you_liked 0 means not yet liked, so this branch adds a like; any other value removes it.
        if (feedResult.list.get(position).you_liked==0) {
            feedResult.list.get(position).likes_count++;
            feedResult.list.get(position).you_liked=1;
            LikeUser user=new LikeUser();
            user.screen_name = XiciApp.getAccount().username;
            user.user_id = String.valueOf(XiciApp.getAccount().getUserid());
            // The new like entry is built from the current account's name, id and an avatar URL
            // derived from that id.
            user.avatar = FrescoImgUtils.getavatarurl(XiciApp.getAccount().getUserid());
            // A feed without likes comes with no list. Appending puts the current user first in
            // showLikeAvatars.
            if (feedResult.list.get(position).likeuser_list == null) {
                feedResult.list.get(position).likeuser_list = new ArrayList<LikeUser>();
            }
            feedResult.list.get(position).likeuser_list.add(user);
            // Rebinding the row refreshes the count, the icon and the avatar strip from the
            // updated feed.
            notifyItemChanged(position);
            ApiCityClient.add_city_feeds_like(context, feedResult.list.get(position).id, new XiciResponseHandler() {
                @Override
                public void onSuccess(String body) {
                    super.onSuccess(body);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String content, Throwable e) {
                    super.onFailure(statusCode, headers, content, e);
                    XiciApp.onFailureRequest(statusCode, headers, content, e);
                }
            });
        } else {
            feedResult.list.get(position).you_liked=0;
            feedResult.list.get(position).likes_count--;
            // This branch expects likeuser_list to be non-null.
            List<LikeUser> likeUsers = feedResult.list.get(position).likeuser_list;
            int i = 0;
            // Finds the first entry whose user_id matches the current account. If none matches, i
            // ends equal to the size and nothing is removed.
            for (i = 0;i < likeUsers.size() ; i++) {
                if (Long.parseLong(likeUsers.get(i).user_id) == XiciApp.getAccount().getUserid()) {
                    break;
                }
            }
            if (i < likeUsers.size()) {
                feedResult.list.get(position).likeuser_list.remove(i);
            }
            notifyItemChanged(position);
            ApiCityClient.delete_city_feeds_like(context, feedResult.list.get(position).id, new XiciResponseHandler() {
                @Override
                public void onSuccess(String body) {
                    super.onSuccess(body);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String content, Throwable e) {
                    super.onFailure(statusCode, headers, content, e);
                    XiciApp.onFailureRequest(statusCode, headers, content, e);
                }
            });
        }

    }

    /**
     * Sets the chosen icon as the left compound drawable at its intrinsic size, replacing any
     * other compound drawables.
     */
    private void setZanImage(TextView zan, boolean isLike) {
        Drawable zanDrawable = null;
        if (isLike) {
            zanDrawable = context.getResources().getDrawable(R.drawable.icon_praise_on);
        } else {
            zanDrawable = context.getResources().getDrawable(R.drawable.icon_praise);
        }
        zan.setCompoundDrawablesWithIntrinsicBounds(zanDrawable, null, null, null);
    }

    /**
     * Shows up to five like avatars, taken from the end of the list so the newest entry comes
     * first. For example, with 7 entries it shows indices 6, 5, 4, 3 and 2.
     */
    private void showLikeAvatars(LinearLayout avatars, Feed feed) {
        if (avatars.getChildCount() != 0) {
            avatars.removeAllViews();
        }

        // Each avatar is a square of the strip height minus 20px; if that is not positive, the
        // previous realWidth is kept. A single layout params object is shared by all the avatars.
        realWidth = avatars.getHeight()-20 > 0 ? avatars.getHeight()-20: realWidth;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(realWidth,realWidth);
        layoutParams.setMargins(15,0,0,0);
        // The loop runs at most five times, fewer when the list is shorter.
        for (int i = 0; i < (feed.likeuser_list.size() < 5 ? feed.likeuser_list.size():5); i++) {
            LikeUser user = feed.likeuser_list.get(feed.likeuser_list.size() - 1 - i);
            DraweeView avatar = new DraweeView(context);
            avatar.setLayoutParams(layoutParams);
            avatars.addView(avatar);
            // The fifth slot shows the fixed image URI and opens the detail, instead of a user,
            // when likes_count is over 5. That count may differ from the list size.
            if (i == 4 && feed.likes_count > 5) {
                FrescoImgUtils.displayAvatarUrl("res://net.minerex.newapp/2130837883", avatar);
                avatar.setOnClickListener(new DetailOnClickListener(feed));
            } else {
                FrescoImgUtils.displayAvatarUrl(user.avatar, avatar);
                avatar.setOnClickListener(new UserOnClickListener(Long.parseLong(user.user_id), user.screen_name));
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reports one row when there is no data, so the placeholder can be bound.
        return feedResult != null&&feedResult.list!=null&&feedResult.list.size()>0 ? feedResult.list.size() : 1;
    }

    /**
     * Holds the views of a text card. deleteFeed is always hidden by this adapter.
     */
    public class HolderTypeText extends BaseHolder{

        public final View mView;
        public final DraweeView userAvatar;
        public final TextView userName;
        public final TextView localName;
        public final TextView reply;
        public final TextView zan;
        public final TextView deleteFeed;
        public final TextView floorNum;
        public final TextView allText;
        public final TextView time;
        public final TextView content;
        public final LinearLayout zanAvatars;

        public HolderTypeText(View view) {
            super(view);
            mView = view;
            userAvatar = (DraweeView)view.findViewById(R.id.user_avatar);
            userName = (TextView)view.findViewById(R.id.user_name);
            localName = (TextView)view.findViewById(R.id.local_name);
            reply = (TextView)view.findViewById(R.id.reply);
            zan = (TextView)view.findViewById(R.id.zan);
            deleteFeed = (TextView)view.findViewById(R.id.delete_feed);
            floorNum = (TextView)view.findViewById(R.id.floor_number);
            allText = (TextView) view.findViewById(R.id.all_text);
            time = (TextView)view.findViewById(R.id.time);
            content = (TextView)view.findViewById(R.id.content);
            zanAvatars = (LinearLayout)view.findViewById(R.id.zan_avatars);
        }
    }

    /**
     * Adds the single-picture view and image count badge to the text card's views.
     */
    public class HolderTypeImage extends HolderTypeText{
        public final DraweeView onePic;
        public final TextView picNum;
        public HolderTypeImage(View view) {
            super(view);
            onePic = (DraweeView)view.findViewById(R.id.one_pic);
            picNum = (TextView)view.findViewById(R.id.pic_num);
        }
    }

    /**
     * Opens the profile of the user id and name captured when the listener was made.
     */
    class UserOnClickListener implements View.OnClickListener{

        long userId;
        String userName;
        public UserOnClickListener(long userId,String userName) {
            this.userId=userId;
            this.userName=userName;
        }

        @Override
        public void onClick(View v) {
            UserProfileActivity.start(context, userName, userId);
        }
    }

    /**
     * Opens the detail screen with the Feed object captured at bind time, so later in-place edits
     * to that object are seen.
     */
    class DetailOnClickListener implements View.OnClickListener{

        Feed feed;
        public DetailOnClickListener(Feed feed) {
            this.feed=feed;
        }

        @Override
        public void onClick(View v) {
            FeedDetailActivity.start(context,feed);
        }
    }
}
