/*
 * Backs a feed detail screen as a RecyclerView list: row 0 shows the post itself (author, time,
 * place, text with link spans, images or a shared link card, an optional activity block and the
 * avatars of users who liked it), and each later row shows one comment. Both the post and the
 * comment list come from the caller and can be swapped later through the setters, and the row
 * count follows whichever of them is present. Taps that need screen-level work (reply, like,
 * delete a comment, tapping the post) are not handled here: they become Message codes sent to the
 * Handler passed in by the owner. Other taps start activities directly and log an analytics event.
 */
package net.minerex.newapp.ui.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.Board;
import net.minerex.newapp.data.pojo.FeedCommentItem;
import net.minerex.newapp.data.pojo.FeedDetail;
import net.minerex.newapp.data.pojo.FeedImages;
import net.minerex.newapp.data.pojo.LikeUser;
import net.minerex.newapp.data.pojo.UbbInfo;
import net.minerex.newapp.support.util.DateUtils;
import net.minerex.newapp.support.util.FrescoImgUtils;
import net.minerex.newapp.support.util.LinkMethod;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.widget.LargeImageView;
import net.minerex.newapp.support.widget.MyGridView;
import net.minerex.newapp.support.widget.materialdesign.utils.Utils;
import net.minerex.newapp.ui.base.BaseHolder;
import net.minerex.newapp.ui.city.CityActivityDetailActivity;
import net.minerex.newapp.ui.image.ImageViewActivity;
import net.minerex.newapp.ui.mine.UserProfileActivity;
import net.minerex.newapp.ui.thread.FloorListActivity;
import net.minerex.newapp.ui.web.NewWebViewActivity;
import net.minerex.newapp.ui.web.UriLauncherActivity;

/**
 * Serves as its own click listener for the reply and like buttons of the header row; onClick tells
 * them apart by view id.
 */
public class FeedDetailAdapter extends RecyclerView.Adapter<BaseHolder> implements View.OnClickListener {

    private Context context;
    private FeedDetail feedDetail;
    private List<FeedCommentItem> feedComments;
    /**
     * Screen width in pixels, read once at construction; image rows are sized from it.
     */
    private int maxWidth;
    /**
     * Receives every action the adapter does not handle itself, as Message.what codes: 1 reply, 2
     * delete comment, 3 like, 5 post tapped.
     */
    private Handler handler;
    private ClipboardManager myClipboard;
    /**
     * Universal Image Loader options for very tall images. They are built on first use in
     * showFeedImages and then reused by every later tall image.
     */
    private DisplayImageOptions options;

    /**
     * The adapter keeps the caller's comment list itself rather than a copy, so later calls to
     * addFeedComments change the caller's list too.
     */
    public FeedDetailAdapter(Context context, FeedDetail feedDetail, List<FeedCommentItem> feedComments, Handler handler) {
        this.context = context;
        this.feedDetail = feedDetail;
        this.feedComments = feedComments;
        this.handler = handler;
        maxWidth = context.getResources().getDisplayMetrics().widthPixels;
        myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseHolder holder = null;
        // Type 1 is only ever returned for position 0 by getItemViewType, so exactly one header
        // holder is bound; every other type gets a comment row.
        if (viewType == 1) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.city_circle_detail_item, parent, false);
            holder = new FeedDetailHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_detail_item, parent, false);
            holder = new FeedDetailReply(view);
        }
        return holder;
    }

    public void setFeedDetail(FeedDetail feedDetail) {
        boolean first = this.feedDetail == null;
        this.feedDetail = feedDetail;
        // Only the header row is refreshed; comment rows are left as they are. The first detail
        // adds the rows (a change would animate the footer row that stood at 0 after a failed load).
        if (first) {
            notifyDataSetChanged();
        } else {
            notifyItemChanged(0);
        }
    }

    /**
     * Replaces the list reference rather than copying it. A null list collapses the rows to the
     * header alone, as getItemCount shows.
     */
    public void setFeedComments(List<FeedCommentItem> getFeedComments) {
        feedComments = getFeedComments;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made through it show up in the adapter only after a notify
     * call.
     */
    public List<FeedCommentItem> getAllFeedComments() {
        return this.feedComments;
    }

    /**
     * 添加评论
     *
     * @param getFeedComments
     */
    public void addFeedComments(List<FeedCommentItem> getFeedComments) {
        // Does nothing when no list has been set yet, so the first page has to arrive through the
        // constructor or setFeedComments.
        if (feedComments != null && getFeedComments != null) {
            feedComments.addAll(getFeedComments);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(BaseHolder baseHolder, int position) {
        if (baseHolder instanceof FeedDetailHolder) {
            final FeedDetailHolder holder = (FeedDetailHolder) baseHolder;
            // Before the detail has loaded, the header row is left as the layout inflated it.
            if (feedDetail == null) return;
            if (TextUtils.isEmpty(feedDetail.nickname)) {
                holder.userName.setText(feedDetail.screen_name);
            } else {
                holder.userName.setText(feedDetail.nickname);
            }
            // Holders are reused, and showFeedImages only appends views, so images from an earlier
            // bind must be cleared first or they would pile up.
            holder.picLayout.removeAllViews();

            FrescoImgUtils.displayAvatarUrl(feedDetail.avatar, holder.userAvatar);

            holder.time.setText(DateUtils.formatDateTime_CmsTime(feedDetail.created_at));
            holder.localName.setText(feedDetail.geo);
            // An empty geo string and the "不显示位置" value both hide the location label.
            if (feedDetail.geo.equals("") || feedDetail.geo.equals("不显示位置")) {
                holder.localName.setVisibility(View.GONE);
            } else {
                holder.localName.setVisibility(View.VISIBLE);
            }
            // With no comments or likes the button shows its word label; otherwise it shows the
            // count after a space, e.g. 12 comments gives " 12".
            holder.reply.setText(feedDetail.comments_count == 0 ? "评论" : " " + feedDetail.comments_count);
            holder.zan.setText(feedDetail.likes_count == 0 ? "赞" : " " + feedDetail.likes_count);
            // userid must be a decimal number, since Long.parseLong throws on anything else; the
            // same holds for comment and liker ids below.
            holder.userName.setOnClickListener(new UserOnClickListener(Long.parseLong(feedDetail.userid), feedDetail.screen_name));
            holder.userAvatar.setOnClickListener(new UserOnClickListener(Long.parseLong(feedDetail.userid), feedDetail.screen_name));

            // The delete control is hidden on every bind of the header.
            holder.deleteFeed.setVisibility(View.GONE);
            // Only "image" and "link" posts get extra content; any other type shows just the text
            // block and the sections below.
            if (feedDetail.type.equals("image")) {
                holder.picLayout.setVisibility(View.VISIBLE);
                showFeedImages(holder.picLayout, feedDetail.imagelist);
            } else if (feedDetail.type.equals("link")) {
                holder.shareLayout.setVisibility(View.VISIBLE);
                holder.boardName.setVisibility(View.VISIBLE);

                FrescoImgUtils.displayRectImage(feedDetail.flink_image, holder.sharePic);
                // A link whose board name is "同城圈" keeps an empty board label, but the label stays
                // visible and clickable.
                if (TextUtils.equals(feedDetail.flink_name, "同城圈")) {
                    holder.boardName.setText("");
                } else {
                    holder.boardName.setText(feedDetail.flink_name);
                }
                holder.shareTitle.setText(feedDetail.flink_title);

                holder.boardName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context, "v3_onecity_content_board");
                        Board board = new Board();
                        // flink_id must parse as an int for the board to open.
                        board.boardUrl = Integer.parseInt(feedDetail.flink_id);
                        board.boardName = feedDetail.flink_name;
                        XiciApp.InToBoard(context, board, 0);
                    }
                });
                holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context, "v3_onecity_content_link");
                        // link_type picks the target: 1 opens the thread list for link_id, 2 opens
                        // the city activity link_id, and any other value opens flink_url in the
                        // web view.
                        if (feedDetail.link_type == 1) {
                            net.minerex.newapp.data.pojo.Thread thread = new net.minerex.newapp.data.pojo.Thread();
                            thread.tid = Long.parseLong(feedDetail.link_id);
                            thread.title = feedDetail.flink_title;
                            Intent thread_intent = FloorListActivity.getIntent(context, 0, thread, 0);
                            // CLEAR_TOP brings an existing thread screen to the front, dropping
                            // the activities above it, instead of stacking a new copy when one is
                            // already open.
                            thread_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(thread_intent);
                        } else if (feedDetail.link_type == 2) {
                            CityActivityDetailActivity.start(context, feedDetail.link_id);
                        } else {
                            NewWebViewActivity.start(context, feedDetail.flink_url, feedDetail.flink_title);
                        }
                    }
                });
            }

            if (feedDetail.text.equals("")) {
                holder.content.setVisibility(View.GONE);
            } else {
                holder.content.setVisibility(View.VISIBLE);
                holder.content.setMovementMethod(LinkMethod.getInstance());
                // Splits the post text into ordered pieces, each either plain text or a link with
                // a title and url; they are appended below in order to rebuild the text.
                UbbInfo.UbbInfoBundle bundle = UbbInfo.getUbbInfos(context, feedDetail.text);
                // Copies feedDetail.text, not the rendered TextView text. Returning false leaves
                // the long press unconsumed.
                holder.content.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ClipData myClip;
                        String text = feedDetail.text;
                        String label = "text";
                        myClip = ClipData.newPlainText(label, text);
                        myClipboard.setPrimaryClip(myClip);
                        UIUtil.showToast(context, "已经复制文本到剪切板~");
                        return false;
                    }
                });
                // Clears the text left over from an earlier bind before the pieces are appended.
                holder.content.setText("");
                for (int i = 0; i < bundle.ubbInfos.size(); ++i) {
                    final UbbInfo info = bundle.ubbInfos.get(i);
                    if (info.isLink == true) {
                        SpannableString spanString = new SpannableString(info.title);
                        ClickableSpan span = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                Uri data = Uri.parse(info.url);
                                UriLauncherActivity.launchUri(context, data);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // Links are drawn in the app's primary color with no underline.
                                ds.setColor(ContextCompat.getColor(context, R.color.primary_color));
                                ds.setUnderlineText(false);
                            }
                        };
                        spanString.setSpan(span, 0, info.title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.content.append(spanString);
                        // Spans only get taps when LinkMovementMethod is set, so the first link
                        // piece replaces the LinkMethod set above; text with no links keeps
                        // LinkMethod.
                        holder.content.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        holder.content.append(info.title);
                    }
                }
            }

            if (feedDetail.likes_count > 0) {
                holder.zanAvatars.setVisibility(View.VISIBLE);
                // A new grid adapter is made on each bind. It reads feedDetail.likeuser_list live,
                // so it always shows the detail held at that moment.
                holder.zanAvatars.setAdapter(new zanAvatarAdapter());
            } else {
                holder.zanAvatars.setVisibility(View.GONE);
            }

            // The activity block is shown only when aid is neither null nor empty; the floor is
            // shown with a leading '#', e.g. afloor 7 becomes "#7".
            if (feedDetail.aid != null && !feedDetail.aid.equals("")) {
                holder.activityLayout.setVisibility(View.VISIBLE);
                holder.activityName.setText(feedDetail.atitle);
                holder.floorNumber.setVisibility(View.VISIBLE);
                holder.activityTip.setText(feedDetail.acategory);
                holder.floorNumber.setText("#" + feedDetail.afloor);
                holder.activityJoin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context, "v3_onecity_content_topic");
                        // 活动报名添加点击统计
                        CityActivityDetailActivity.start(context, feedDetail.aid);
                    }
                });
            }

            // you_liked equal to 1 selects the filled like icon; any other value selects the
            // outline icon.
            setZanImage(holder.zan, feedDetail.you_liked == 1);
            holder.zan.setOnClickListener(this);
            holder.reply.setOnClickListener(this);
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap anywhere else on the header row sends code 5 with no data.
                    handler.sendEmptyMessage(5);
                }
            });
        } else if (baseHolder instanceof FeedDetailReply) {
            if (feedComments != null) {
                // Row 0 is the header, so row p shows comment p - 1; with three comments rows 1 to
                // 3 map to indexes 0 to 2.
                final FeedCommentItem commentItem = feedComments.get(position - 1);
                final FeedDetailReply holder = (FeedDetailReply) baseHolder;
                if (TextUtils.isEmpty(commentItem.comment_nickname)) {
                    holder.userName.setText(commentItem.comment_screen_name);
                } else {
                    holder.userName.setText(commentItem.comment_nickname);
                }

                FrescoImgUtils.displayAvatarUrl(commentItem.comment_avatar, holder.userAvatar);

                holder.replyTime.setText(DateUtils.formatDateTime_CmsTime(commentItem.created_at));
                holder.content.setText(commentItem.text);
                holder.content.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ClipData myClip;
                        // Unlike the header, this copies the text the view is showing, and
                        // returning true consumes the long press.
                        String text = holder.content.getText().toString();
                        String label = "text";
                        myClip = ClipData.newPlainText(label, text);
                        myClipboard.setPrimaryClip(myClip);
                        UIUtil.showToast(context, "已经复制文本到剪切板~");
                        return true;
                    }
                });
                holder.userName.setOnClickListener(new UserOnClickListener(Long.parseLong(commentItem.comment_user_id), commentItem.comment_screen_name));
                holder.userAvatar.setOnClickListener(new UserOnClickListener(Long.parseLong(commentItem.comment_user_id), commentItem.comment_screen_name));
                // The same listener on the text and on the whole row means either tap opens the
                // delete or reply path for this comment.
                holder.content.setOnClickListener(new CommitClickListener(commentItem, holder));
                holder.mView.setOnClickListener(new CommitClickListener(commentItem, holder));
            }
        }
    }

    /**
     * Puts the icon on the left of the text at its intrinsic size, replacing any icon set by an
     * earlier bind.
     */
    private void setZanImage(TextView zanText, boolean isZan) {
        Drawable zanImage;
        if (isZan) {
            zanImage = context.getResources().getDrawable(R.drawable.icon_praise_on);
        } else {
            zanImage = context.getResources().getDrawable(R.drawable.icon_praise);
        }
        zanText.setCompoundDrawablesWithIntrinsicBounds(zanImage, null, null, null);
    }

    // 显示about-circle的图片
    private void showFeedImages(LinearLayout picLayout, List<FeedImages> imagelist) {
        if (imagelist != null && imagelist.size() != 0) {
            // Every image listener shares this one list. It is filled while the loop runs, so by
            // the time of any click it holds all URLs, and the listener's index picks which one
            // opens first.
            final ArrayList<String> images = new ArrayList<>();
            for (int i = 0; i < imagelist.size(); ++i) {
                images.add(imagelist.get(i).url);
                final FeedImages img = imagelist.get(i);
                // Each image spans the screen width less 20dp and keeps its aspect ratio. E.g. a
                // 1080 px screen at density 3 gives 1080 - 60 = 1020 px, and an 800x1600 image
                // then gets 1600 / 800 * 1020 = 2040 px of height.
                int width = maxWidth - Utils.dpToPx(20, context.getResources());
                int height = (int) ((float) img.height / (float) img.width * width);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                // setMargins takes pixels, so the 20 px gap above each image shrinks on dense
                // screens.
                layoutParams.setMargins(0, 20, 0, 0);
                // 超高的图片改用LargeImageView加载
                if (img.height > 3072) {
                    if (options == null) {
                        options = new DisplayImageOptions.Builder()
                                .showImageForEmptyUri(R.drawable.pic_default) // 設置圖片Uri為空或是錯誤的時候顯示的圖片
                                .showImageOnFail(R.drawable.pic_default) // 設置圖片加載或解碼過程中發生錯誤顯示的圖片
                                .resetViewBeforeLoading(true) // 設置圖片在下載前是否重置，復位
                                .cacheInMemory(true) // 設置下載的圖片是否緩存在內存中
                                .cacheOnDisk(true) // 設置下載的圖片是否緩存在SD卡中
                                .imageScaleType(ImageScaleType.NONE)
                                .bitmapConfig(Bitmap.Config.ARGB_8888) // 設置圖片的解碼類型
                                .displayer(new FadeInBitmapDisplayer(300)) // 图片淡入
                                .build();

                    }
                    final LargeImageView pic = new LargeImageView(context);
                    pic.setLayoutParams(layoutParams);
                    pic.setOnClickListener(new itemImageOnClickListener(images, i));
                    picLayout.addView(pic);
                    // Loading is posted so it starts after the view is attached to the layout and
                    // has its size.
                    pic.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.getInstance().displayImage(img.url, pic, options);
                        }
                    });
                } else {
                    final DraweeView pic = new DraweeView<GenericDraweeHierarchy>(context);
                    pic.setLayoutParams(layoutParams);
                    pic.setOnClickListener(new itemImageOnClickListener(images, i));
                    picLayout.addView(pic);
                    pic.post(new Runnable() {
                        @Override
                        public void run() {
                            // Passes the source size so the Fresco helper can work from the
                            // image's real dimensions.
                            FrescoImgUtils.displayBigRectImage(img.url, pic, img.width, img.height);
                        }
                    });
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the header's reply and zan views use this listener; any other id falls through with
        // no effect.
        switch (v.getId()) {
            case R.id.reply:
                MobclickAgent.onEvent(context, "v3_onecity_content_add_comment");
                // Code 1 with no data means a reply to the post itself, not to a comment.
                handler.sendEmptyMessage(1);
                break;
            case R.id.zan:
                handler.sendEmptyMessage(3);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // No detail gives 0 rows, even when comments exist; detail with no comment list gives 1;
        // detail with 4 comments gives 5.
        return (feedDetail == null || feedComments == null) ? (feedDetail == null) ? 0 : 1 : feedComments.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header (type 1); every other position is a comment (type 2).
        return position == 0 ? 1 : 2;
    }

    /**
     * Holds the header row views, looked up once per inflated layout from city_circle_detail_item.
     */
    class FeedDetailHolder extends BaseHolder {
        public final DraweeView userAvatar;
        public final TextView userName;
        public final TextView localName;
        public final TextView reply;
        public final TextView zan;
        public final TextView deleteFeed;
        public final TextView activeName;
        public final TextView floorNumber;
        public final TextView time;
        public final TextView content;
        public final LinearLayout picLayout;
        public final TextView boardName;
        public final TextView shareTitle;
        public final DraweeView sharePic;
        public final MyGridView zanAvatars;
        public final LinearLayout shareLayout;
        public final LinearLayout activityLayout;
        public final TextView activityName;
        public final TextView activityTip;
        public final Button activityJoin;

        public FeedDetailHolder(View view) {
            super(view);
            userAvatar = (DraweeView<GenericDraweeHierarchy>) view.findViewById(R.id.user_avatar);
            userName = (TextView) view.findViewById(R.id.user_name);
            localName = (TextView) view.findViewById(R.id.local_name);
            reply = (TextView) view.findViewById(R.id.reply);
            zan = (TextView) view.findViewById(R.id.zan);
            deleteFeed = (TextView) view.findViewById(R.id.delete_feed);
            activeName = (TextView) view.findViewById(R.id.active_name);
            floorNumber = (TextView) view.findViewById(R.id.floor_number);
            time = (TextView) view.findViewById(R.id.time);
            content = (TextView) view.findViewById(R.id.content);
            zanAvatars = (MyGridView) view.findViewById(R.id.zan_avatars);
            zanAvatars.setHaveScrollbar(false);

            activityLayout = (LinearLayout) view.findViewById(R.id.activity_layout);
            picLayout = (LinearLayout) view.findViewById(R.id.pic_layout);
            shareLayout = (LinearLayout) view.findViewById(R.id.share_layout);
            sharePic = (DraweeView<GenericDraweeHierarchy>) view.findViewById(R.id.share_pic);
            boardName = (TextView) view.findViewById(R.id.board_name);
            activityName = (TextView) view.findViewById(R.id.activity_name);
            shareTitle = (TextView) view.findViewById(R.id.share_title);
            activityJoin = (Button) view.findViewById(R.id.activity_join);
            activityTip = (TextView) view.findViewById(R.id.activity_tip);
        }
    }

    /**
     * Holds the views of one comment row from feed_detail_item.
     */
    class FeedDetailReply extends BaseHolder {
        public final DraweeView userAvatar;
        public final TextView userName;
        public final TextView replyTime;
        public final TextView content;

        public FeedDetailReply(View mView) {
            super(mView);
            userAvatar = (DraweeView<GenericDraweeHierarchy>) mView.findViewById(R.id.user_avatar);
            userName = (TextView) mView.findViewById(R.id.user_name);
            replyTime = (TextView) mView.findViewById(R.id.reply_time);
            content = (TextView) mView.findViewById(R.id.content);
        }
    }

    /**
     * Feeds the liker avatar grid from feedDetail.likeuser_list; a null list gives an empty grid.
     */
    private class zanAvatarAdapter extends BaseAdapter {
        private AbsListView.LayoutParams layoutParams;

        public zanAvatarAdapter() {
            // Each avatar cell is a square one twelfth of the screen width, e.g. 90 x 90 px on a
            // 1080 px screen.
            int width = context.getResources().getDisplayMetrics().widthPixels / 12;
            layoutParams = new AbsListView.LayoutParams(width, width);
        }

        @Override
        public int getCount() {
            return feedDetail.likeuser_list == null ? 0 : feedDetail.likeuser_list.size();
        }

        @Override
        public LikeUser getItem(int position) {
            return feedDetail.likeuser_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DraweeView<GenericDraweeHierarchy> avatar = null;
            // Each call builds a new DraweeView and leaves convertView unused. These views have no
            // id, so UserOnClickListener logs the likes event for them.
            avatar = new DraweeView<GenericDraweeHierarchy>(context);
            avatar.setLayoutParams(layoutParams);

            FrescoImgUtils.displayAvatarUrl(getItem(position).avatar, avatar);
            avatar.setOnClickListener(new UserOnClickListener(Long.parseLong(getItem(position).user_id), getItem(position).screen_name));
            return avatar;
        }
    }

    /**
     * Binds a comment to its holder, so the row's current position can be read at click time.
     */
    class CommitClickListener implements View.OnClickListener {
        FeedCommentItem commentItem;
        BaseHolder holder;

        public CommitClickListener(FeedCommentItem commentItem, BaseHolder holder) {
            this.commentItem = commentItem;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // A comment the user wrote themselves (you_created 1) opens a delete prompt; any other
            // comment starts a reply to its author.
            if (commentItem.you_created == 1) {
                // 展示是否删除评论的提示
                new MaterialDialog.Builder(context)
                        .title("删除评论")
                        .content("确认删除吗？")
                        .positiveText(R.string.ok)
                        .negativeText(R.string.cancel)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                // The item is removed from the list before notifyItemRemoved, so
                                // getItemCount already agrees with the removal animation.
                                // getAdapterPosition gives the row's current place even after
                                // earlier removals have shifted rows.
                                feedComments.remove(commentItem);
                                notifyItemRemoved(holder.getAdapterPosition());
                                Message msg = new Message();
                                msg.what = 2;
                                Bundle bundle = new Bundle();
                                // The local list is already updated; code 2 passes the comment id
                                // so the owner can finish the delete.
                                bundle.putString("commentId", commentItem.id);
                                msg.setData(bundle);
                                handler.sendMessage(msg);
                            }
                        }).show();
            } else {
                Message msg = new Message();
                msg.what = 1;
                Bundle bundle = new Bundle();
                // The "userId" key carries the comment's comment_id field, paired with a display
                // name that prefers the nickname over the screen name.
                bundle.putString("userId", commentItem.comment_id);
                if (TextUtils.isEmpty(commentItem.comment_nickname)) {
                    bundle.putString("userName", commentItem.comment_screen_name);
                } else {
                    bundle.putString("userName", commentItem.comment_nickname);
                }

                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }
    }

    // 图片点击的监听
    class itemImageOnClickListener implements View.OnClickListener {

        ArrayList<String> images;
        int position;

        /**
         * Stores the shared URL list and the index of this image in it, so the viewer opens at the
         * tapped picture.
         */
        public itemImageOnClickListener(ArrayList<String> images, int position) {
            this.images = images;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(context, "v3_onecity_content_photoview");
            // 图片预览
            context.startActivity(ImageViewActivity.getIntent(context, images, position));
        }
    }

    /**
     * 点用户头像，姓名的event事件
     */
    class UserOnClickListener implements View.OnClickListener {
        long userId;
        String userName;

        public UserOnClickListener(long userId, String userName) {
            this.userId = userId;
            this.userName = userName;
        }

        @Override
        public void onClick(View v) {
            // Header and comment rows use the user_avatar and user_name ids and log the author
            // event; the liker grid avatars have no id and log the likes event.
            switch (v.getId()) {
                case R.id.user_avatar:
                case R.id.user_name:
                    MobclickAgent.onEvent(context, "v3_onecity_content_author");
                    break;
                default:
                    MobclickAgent.onEvent(context, "v3_onecity_content_likes_author");
                    break;
            }
            // The profile opens after the event is logged, with the screen name and numeric id
            // taken when the listener was made.
            UserProfileActivity.start(context, userName, userId);
        }
    }


}
