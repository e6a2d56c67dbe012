/*
 * Binds a paged list of city-circle feed posts to a RecyclerView, choosing one of three row
 * layouts from each post's type string and falling back to a single empty-state row when there is
 * no data. Callers supply data through setDate, addDate, changeItem and removeItem; each one edits
 * the shared feedResult and then notifies the view. onBindViewHolder fills the common parts of
 * every row: author, time, location, counters, liker avatars and rich body text. It then adds an
 * image preview or a link card, and wires clicks to detail, profile, board, thread, activity or
 * web screens. Like toggles and deletes change the local list first and then send the matching
 * request through ApiCityClient.
 */
package net.minerex.newapp.ui.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.DraweeView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.Board;
import net.minerex.newapp.data.pojo.Feed;
import net.minerex.newapp.data.pojo.FeedDetail;
import net.minerex.newapp.data.pojo.FeedImages;
import net.minerex.newapp.data.pojo.LikeUser;
import net.minerex.newapp.data.pojo.UbbInfo;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.DateUtils;
import net.minerex.newapp.support.util.FrescoImgUtils;
import net.minerex.newapp.support.util.LinkMethod;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.support.widget.materialdesign.utils.Utils;
import net.minerex.newapp.ui.attention.TarentoActivity;
import net.minerex.newapp.ui.base.BaseActivity;
import net.minerex.newapp.ui.base.BaseHolder;
import net.minerex.newapp.ui.base.EmptyHolder;
import net.minerex.newapp.ui.city.CityActivityDetailActivity;
import net.minerex.newapp.ui.city.FeedDetailActivity;
import net.minerex.newapp.ui.image.ImageViewActivity;
import net.minerex.newapp.ui.mine.UserProfileActivity;
import net.minerex.newapp.ui.picpicker.PhotoGalleryActivity;
import net.minerex.newapp.ui.thread.FloorListActivity;
import net.minerex.newapp.ui.web.NewWebViewActivity;
import net.minerex.newapp.ui.web.UriLauncherActivity;

import org.apache.http.Header;

/**
 * feedResult is the single source for item count, view type and binding. HolderTypeImage and
 * HolderTypeLink both extend HolderTypeText, so the text-row binding runs for all three feed
 * layouts.
 */
public class CityCircleRecyclerViewAdapter extends
        RecyclerView.Adapter<BaseHolder> {
    /**
     * Used for resources and for starting activities. pointZanFeed casts it to BaseActivity when
     * no one is logged in, so like taps need it to be that kind of activity.
     */
    private Context context;
    /**
     * Null until setDate is called. A null or empty list switches the adapter into its one-row
     * empty mode.
     */
    private Feed.FeedResult feedResult;
    /**
     * Set only by showEmpty and not cleared anywhere in this class; until it is set, the empty row
     * is bound but hidden.
     */
    private boolean showEmpty = false;
    /**
     * Feed category. The values geo, follow and MyFeed pick the empty-state text and button, and
     * only MyFeed enables the delete button on the user's own posts.
     */
    private String sort = "";
    /**
     * Screen width in pixels, read once in the constructor. Image rows cap their preview at this
     * width minus a 20-dp margin.
     */
    private int maxWidth;

    public CityCircleRecyclerViewAdapter(Context context, String sort) {
        this.sort = sort;
        this.context = context;
        maxWidth = context.getResources().getDisplayMetrics().widthPixels;
        myClipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * Replaces the whole result, null included, and rebinds every row. The reference is stored as
     * is, so later list edits go into the caller's object.
     */
    public void setDate(Feed.FeedResult result) {
        feedResult = result;
        notifyDataSetChanged();
    }

    /**
     * pos indexes feedResult.list, and an out-of-range value throws from List.remove. A full
     * rebind lets the empty row appear if the last post is removed.
     */
    public void removeItem(int pos) {
        feedResult.list.remove(pos);
        notifyDataSetChanged();
    }

    /**
     * Copies only the like and comment fields from an updated feed into the post at pos; text,
     * images and other fields keep their bound values.
     */
    public void changeItem(Feed feed, int pos) {
        feedResult.list.get(pos).likes_count = feed.likes_count;
        feedResult.list.get(pos).likeuser_list = feed.likeuser_list;
        feedResult.list.get(pos).you_liked = feed.you_liked;
        feedResult.list.get(pos).comments_count = feed.comments_count;
        notifyDataSetChanged();
    }

    /**
     * Returns the live object, which the caller then shares with the adapter.
     */
    public Feed.FeedResult getDate() {
        return feedResult;
    }

    /**
     * The guard stops repeated calls from rebinding the list again.
     */
    public void showEmpty() {
        if (!showEmpty) {
            showEmpty = true;
            notifyDataSetChanged();
        }
    }

    /**
     * Appends a following page. If no current result with a list exists, or the new result has no
     * list, nothing changes, so setDate must come before the first addDate.
     */
    public void addDate(Feed.FeedResult result) {
        if (result != null && result.list != null) {
            if (feedResult != null && feedResult.list != null) {
                feedResult.list.addAll(result.list);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Obtained in the constructor and used by the long-press copy on post text.
     */
    private ClipboardManager myClipboard;

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseHolder holder;
        View view;
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.city_circle_list_item_type1, parent, false);
                holder = new HolderTypeImage(view);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.city_circle_list_item_type2, parent, false);
                holder = new HolderTypeText(view);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.city_circle_list_item_type3, parent, false);
                holder = new HolderTypeLink(view);
                break;

            default:
                holder = EmptyHolder.buildEmptyHolder(parent);
                break;
        }

        return holder;
    }

    @Override
    public int getItemViewType(int pos) {
        if (feedResult != null && feedResult.list != null && feedResult.list.size() > 0) {
            if (feedResult.list.get(pos).type.equals("image")) {
                return 1;
            } else if (feedResult.list.get(pos).type.equals("text")) {
                return 2;
            } else if (feedResult.list.get(pos).type.equals("link")) {
                return 3;
            }
        }
        return EmptyHolder.EMPTY_TYPE_CODE;
    }

    @Override
    public void onBindViewHolder(final BaseHolder holder, final int position) {
        // Empty mode: getItemCount gives exactly one placeholder row. It stays hidden until
        // showEmpty is called, and then shows the text and optional action that sort selects.
        if (feedResult == null
                || feedResult.list == null
                || feedResult.list.size() == 0) {
            if (holder instanceof EmptyHolder) {
                if (showEmpty) {
                    holder.mView.setVisibility(View.VISIBLE);
                    // For any sort value other than these three, the empty row keeps its layout
                    // defaults.
                    if (sort.equals("geo")) {
                        ((EmptyHolder) holder).emptyText.setText("附近什么也没有~");
                    } else if (sort.equals("follow")) {
                        ((EmptyHolder) holder).emptyText.setText("您还没有关注任何人~");
                        ((EmptyHolder) holder).emptyButton.setVisibility(View.VISIBLE);
                        ((EmptyHolder) holder).emptyButton.setText("关注达人");
                        ((EmptyHolder) holder).emptyButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The follow list's empty state offers a button that starts
                                // TarentoActivity.
                                context.startActivity(new Intent(context,
                                        TarentoActivity.class));
                            }
                        });
                    } else if (sort.equals("MyFeed")) {
                        ((EmptyHolder) holder).emptyText.setText("您还没有发过动态~");
                        ((EmptyHolder) holder).emptyButton.setVisibility(View.VISIBLE);
                        ((EmptyHolder) holder).emptyButton.setText("发布动态");
                        ((EmptyHolder) holder).emptyButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The MyFeed empty state opens PhotoGalleryActivity through the
                                // intent it builds for writing a new post.
                                Intent intent = PhotoGalleryActivity.getIntentToWriteFeed(context);
                                context.startActivity(intent);
                            }
                        });
                    }
                } else {
                    holder.mView.setVisibility(View.GONE);
                }
            }
            return;
        }
        // A post of unknown type was given an EmptyHolder, which is not a HolderTypeText, so the
        // row is hidden rather than bound.
        if (!(holder instanceof HolderTypeText)) {
            holder.mView.setVisibility(View.GONE);
            return;
        }
        // The listeners below capture this feed, so each click acts on the post bound at this
        // moment.
        final Feed feed = feedResult.list.get(position);
        // Tapping the row background or the reply counter opens the detail screen.
        holder.mView.setOnClickListener(new DetailOnClickListener(feed));
        ((HolderTypeText) holder).reply.setOnClickListener(new DetailOnClickListener(feed));
        ((HolderTypeText) holder).content.setMaxLines(5);
        // The nickname is shown when present, otherwise the screen name.
        if (TextUtils.isEmpty(feed.nickname)) {
            ((HolderTypeText) holder).userName.setText(feed.screen_name);
        } else {
            ((HolderTypeText) holder).userName.setText(feed.nickname);
        }

        // 设置时间
        ((HolderTypeText) holder).time.setText(DateUtils.formatDateTime_CmsTime(feed.created_at));

        ((HolderTypeText) holder).localName.setText(feed.geo);

        // A zero count shows a fixed word instead of the number 0; the like counter below follows
        // the same rule.
        if (feed.comments_count == 0) {
            ((HolderTypeText) holder).reply.setText(" 评论");
        } else {
            ((HolderTypeText) holder).reply.setText(" " + feed.comments_count);
        }

        if (feed.likes_count == 0) {
            ((HolderTypeText) holder).zan.setText(" 赞");
        } else {
            ((HolderTypeText) holder).zan
                    .setText(" " + feed.likes_count);
        }
        // 用户资料
        ((HolderTypeText) holder).userName
                .setOnClickListener(new UserOnClickListener(Long
                        .parseLong(feed.userid), feed.screen_name));
        ((HolderTypeText) holder).userAvatar
                .setOnClickListener(new UserOnClickListener(Long
                        .parseLong(feed.userid), feed.screen_name));

        ((HolderTypeText) holder).zanAvatars.removeAllViews();
        ((HolderTypeText) holder).zanAvatars.setTag(feed);
        // The feed is stored as the container's tag and checked inside the posted runnable. If the
        // holder is rebound to another post before the runnable runs, the tag differs and stale
        // avatars are not drawn. Posting also waits for layout, so showLikeAvatars can read the
        // container's height.
        if (feed.likeuser_list != null) {
            if (feed.likeuser_list.size() > 0) {
                ((HolderTypeText) holder).zanAvatars.post(new Runnable() {
                    @Override
                    public void run() {
                        if (((HolderTypeText) holder).zanAvatars.getTag() == feed) {
                            showLikeAvatars(((HolderTypeText) holder).zanAvatars, feed);
                        }
                    }
                });
            }
        }

        // Hides the location when it is empty or equals the fixed label meaning no location. A
        // null geo throws here.
        if (feed.geo.equals("") || feed.geo.equals("不显示位置")) {
            ((HolderTypeText) holder).localName.setVisibility(View.GONE);
        } else {
            ((HolderTypeText) holder).localName.setVisibility(View.VISIBLE);
        }

        // The body shows when there is either post text or an activity title.
        if (TextUtils.isEmpty(feed.text)
                && TextUtils.isEmpty(feed.feed_activity_title)) {
            ((HolderTypeText) holder).content.setVisibility(View.GONE);
        } else {
            ((HolderTypeText) holder).content.setVisibility(View.VISIBLE);
            ((HolderTypeText) holder).content
                    .setOnClickListener(new DetailOnClickListener(feed));
            ((HolderTypeText) holder).content.setMovementMethod(LinkMethod.getInstance());
            // UBB parsing splits the text into plain and link segments. They are appended in order
            // below, after the optional topic tag.
            final UbbInfo.UbbInfoBundle infos = UbbInfo.getUbbInfos(context, feed.text);
            ((HolderTypeText) holder).content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Copies the raw post text, not the rendered spans.
                    ClipData clip = ClipData.newPlainText("text", feed.text);
                    myClipboard.setPrimaryClip(clip);
                    UIUtil.showToast(context, "已经复制文本到剪切板~");
                    // Returning true consumes the long press, so the click listener does not also
                    // fire.
                    return true;
                }
            });
            ((HolderTypeText) holder).content.setText("");
            // The content is cleared first because a recycled view can still hold the previous
            // post's text. When a topic exists, it is appended first as a tag that opens the
            // activity detail.
            if (!TextUtils.isEmpty(feed.feed_activity_title)) {
                String str = "#" + feed.feed_activity_title + "# ";
                SpannableString ss = new SpannableString(str);
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View textView) {
                        MobclickAgent.onEvent(context, "v3_onecity_content_topic");
                        CityActivityDetailActivity
                                .start(context, feed.feed_activity_id);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(ContextCompat.getColor(context, R.color.primary_color));
                        ds.setUnderlineText(false); // 去除超链接的下划线
                    }
                };
                // The span covers the whole tag, including both hash marks and the trailing space:
                // a 5-character title gives an 8-character span.
                ss.setSpan(clickableSpan, 0, str.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((HolderTypeText) holder).content.append(ss);
            }

            // Link segments become clickable spans that pass their URL to UriLauncherActivity;
            // other segments are appended as plain text.
            for (int i = 0; i < infos.ubbInfos.size(); i++) {
                final UbbInfo info = infos.ubbInfos.get(i);
                if (info.isLink) {
                    SpannableString ss = new SpannableString(info.title);
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View textView) {
                            Uri uri = Uri.parse(info.url);
                            UriLauncherActivity.launchUri(context, uri);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(ContextCompat.getColor(context, R.color.primary_color));
                            ds.setUnderlineText(false); // 去除超链接的下划线
                        }
                    };
                    // The span length comes from info.title, the visible text, while the click
                    // uses info.url.
                    ss.setSpan(clickableSpan, 0, info.title.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((HolderTypeText) holder).content.append(ss);
                } else {
                    ((HolderTypeText) holder).content.append(info.title);
                }
            }
        }
        FrescoImgUtils.displayAvatarUrl(feed.avatar, ((HolderTypeText) holder).userAvatar);

        // The icon reflects you_liked == 1; any other value shows the unliked icon.
        setZanImage(((HolderTypeText) holder).zan, feed.you_liked == 1);
        ((HolderTypeText) holder).zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the bound position goes stale once earlier items are removed
                int current = holder.getAdapterPosition();
                if (current == RecyclerView.NO_POSITION) {
                    return;
                }
                // pointZanFeed edits the post in place and sends the request; notifyItemChanged
                // then rebinds this row so the counter, icon and avatars refresh.
                pointZanFeed(current);
                notifyItemChanged(current);
            }
        });
        // Delete is offered only for the user's own posts, only while logged in, and only in the
        // MyFeed list.
        if (feed.you_created == 1 && XiciApp.islogined()) {
            if (sort.equals("MyFeed")) {
                ((HolderTypeText) holder).deleteFeed.setVisibility(View.VISIBLE);
                ((HolderTypeText) holder).deleteFeed
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new MaterialDialog.Builder(context)
                                        .title("提示")
                                        .content("确认删除吗？")
                                        .negativeText("取消")
                                        .positiveColor(0xfff44336)
                                        .positiveText("确定")
                                        .callback(new MaterialDialog.ButtonCallback() {
                                            @Override
                                            public void onPositive(
                                                    MaterialDialog materialDialog) {
                                                MobclickAgent.onEvent(context, "v3_onecity_content_delete");
                                                // The position is read when the user confirms,
                                                // because other rows may have moved while the dialog
                                                // was open.
                                                int removed = holder.getAdapterPosition();
                                                feedResult.list.remove(removed);
                                                // When the last post goes, the item count stays at
                                                // one (the empty row) instead of dropping by one. A
                                                // full refresh is therefore used here rather than
                                                // notifyItemRemoved.
                                                if (feedResult.list.isEmpty()) {
                                                    notifyDataSetChanged();
                                                } else {
                                                    notifyItemRemoved(removed);
                                                }
                                                // The request is sent after the local removal;
                                                // failures are passed to XiciApp.onFailureRequest.
                                                ApiCityClient.delete_city_feed(context,
                                                        feed.id,
                                                        new XiciResponseHandler() {
                                                            public void onSuccess(
                                                                    String response) {
                                                                super.onSuccess(response);
                                                            }

                                                            public void onFailure(
                                                                    int statusCode,
                                                                    Header[] headers,
                                                                    String responseString,
                                                                    Throwable throwable) {
                                                                super.onFailure(
                                                                        statusCode,
                                                                        headers,
                                                                        responseString,
                                                                        throwable);
                                                                XiciApp.onFailureRequest(statusCode, headers, responseString, throwable);
                                                            }
                                                        });
                                            }
                                        }).cancelable(true).show();
                            }
                        });
            }
        } else {
            // Reached when the post is not the user's or no one is logged in. The flag is zeroed
            // on the model itself and the delete button is hidden.
            feed.you_created = 0;
            ((HolderTypeText) holder).deleteFeed.setVisibility(View.GONE);
        }
        // show_all_text caches the overflow result per post: 0 means not measured yet, 1 means
        // longer than five lines so the full-text link shows, and 2 means the text fits. Measuring
        // needs a laid-out TextView, so the first bind posts the check to this thread's message
        // queue and later binds use the stored value.
        if (feed.show_all_text == 0) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // This is the same tag guard as the liker avatars use: the check is skipped if
                    // the row was rebound to another post in the meantime.
                    if (((HolderTypeText) holder).zanAvatars.getTag() != feed) {
                        return;
                    }
                    if (((HolderTypeText) holder).content.getLineCount() > 5) {
                        ((HolderTypeText) holder).allText.setVisibility(View.VISIBLE);
                        ((HolderTypeText) holder).allText
                                .setOnClickListener(new DetailOnClickListener(feed));
                        feed.show_all_text = 1;
                    } else {
                        feed.show_all_text = 2;
                        ((HolderTypeText) holder).allText.setVisibility(View.GONE);
                    }
                }
            });
        } else if (feed.show_all_text == 1) {
            ((HolderTypeText) holder).allText.setVisibility(View.VISIBLE);
            ((HolderTypeText) holder).allText
                    .setOnClickListener(new DetailOnClickListener(feed));
        } else {
            ((HolderTypeText) holder).allText.setVisibility(View.GONE);
        }
        // Image rows add a single preview sized from the chosen image, and link rows add a share
        // card; text rows end here.
        if (holder instanceof HolderTypeImage) {
            if (feed.imagelist == null || feed.imagelist.size() == 0) {
                ((HolderTypeImage) holder).picNum.setVisibility(View.GONE);
                ((HolderTypeImage) holder).onePic.setVisibility(View.GONE);
            } else {
                ((HolderTypeImage) holder).onePic.setVisibility(View.VISIBLE);
                // getSingleShowImage picks the preview image. Its width and height are halved
                // before being converted from dp to pixels.
                FeedImages img = feed.getSingleShowImage();
                int sWidth = Utils.dpToPx(img.width / 2, context.getResources());
                int sHeight = Utils.dpToPx(img.height / 2, context.getResources());
                // Width is capped at maxWidth minus 20 dp, and height is rescaled to keep the
                // ratio. Example: with a limit of 1020 px and a 1600x800 image, sWidth becomes
                // 1020 and sHeight becomes 800 / 1600 * 1020 = 510.
                if (sWidth > (maxWidth - Utils.dpToPx(20, context.getResources()))) {
                    sWidth = maxWidth - Utils.dpToPx(20, context.getResources());
                    // The float cast keeps the ratio: integer division of 800 / 1600 would give 0.
                    sHeight = (int) ((float) img.height / img.width * sWidth);
                }

                // Height gets the same cap, but width is not rescaled in this step.
                if (sHeight > (maxWidth - Utils.dpToPx(20, context.getResources()))) {
                    sHeight = maxWidth - Utils.dpToPx(20, context.getResources());
                }
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(sWidth, sHeight);
                ((HolderTypeImage) holder).onePic.setLayoutParams(lp);
                FrescoImgUtils.displayBigRectImage(img.url,
                        ((HolderTypeImage) holder).onePic,
                        sWidth, sHeight);
                // With more than one image, a count badge is placed 50 dp left of the preview's
                // right edge. For example, its left margin is 1020 - 150 = 870 px when 50 dp is
                // 150 px.
                if (feed.imagelist.size() > 1) {
                    RelativeLayout.LayoutParams picNumlp = (RelativeLayout.LayoutParams) ((HolderTypeImage) holder).picNum.getLayoutParams();
                    picNumlp.setMargins(sWidth - Utils.dpToPx(50, context.getResources()), 0, 0, 0);
                    ((HolderTypeImage) holder).picNum.setLayoutParams(picNumlp);
                    ((HolderTypeImage) holder).picNum.setVisibility(View.VISIBLE);
                    ((HolderTypeImage) holder).picNum.setText(feed.imagelist.size() + "图");
                } else {
                    ((HolderTypeImage) holder).picNum.setVisibility(View.GONE);
                }
                ((HolderTypeImage) holder).onePic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(context, "v3_onecity_content_photoview");
                        // The viewer receives every image URL in list order and opens at index 0.
                        ArrayList<String> images = new ArrayList<String>();
                        for (int i = 0; i < feed.imagelist.size(); i++) {
                            images.add(feed.imagelist.get(i).url);
                        }
                        context.startActivity(ImageViewActivity.getIntent(context, images, 0));
                    }
                });
            }
        } else if (holder instanceof HolderTypeLink) {
            // The board label is left blank when the linked board is the one named after the city
            // circle itself.
            if (TextUtils.equals(feed.link_board_name, "同城圈")) {
                ((HolderTypeLink) holder).boardName.setText("");
            } else {
                ((HolderTypeLink) holder).boardName.setText(feed.link_board_name);
            }
            ((HolderTypeLink) holder).localName.setVisibility(View.GONE);
            ((HolderTypeLink) holder).shareTitle.setText(feed.link_title);
            FrescoImgUtils.displayRectImage(feed.link_image,
                    ((HolderTypeLink) holder).sharePic);
            ((HolderTypeLink) holder).boardName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(context, "v3_onecity_content_board");
                    Board board = new Board();
                    // The board id arrives as a string, and Integer.parseInt throws if it is not
                    // numeric.
                    board.boardUrl = Integer.parseInt(feed.link_board_id);
                    board.boardName = feed.link_board_name;
                    XiciApp.InToBoard(context, board, 0);
                }
            });
            ((HolderTypeLink) holder).shareLayout
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MobclickAgent.onEvent(context, "v3_onecity_content_link");
                            // link_type picks the target: 1 opens a forum thread by numeric id, 2
                            // opens an activity detail, and any other value loads the raw URL in
                            // the web view.
                            if (feed.link_type == 1) {
                                net.minerex.newapp.data.pojo.Thread thread = new net.minerex.newapp.data.pojo.Thread();
                                thread.tid = Long.parseLong(feed.link_id);
                                thread.title = feed.link_title;
                                Intent intent = FloorListActivity.getIntent(context, 0, thread, 0);
                                // CLEAR_TOP reuses an existing FloorListActivity instance in the
                                // task by closing the activities above it.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                                context.startActivity(intent);
                            } else if (feed.link_type == 2) {
                                CityActivityDetailActivity.start(context, feed.link_id);
                            } else {
                                NewWebViewActivity.start(context, feed.link_url, feed.link_title);
                            }
                        }
                    });
        }
    }

    /**
     * Avatar side length in pixels, shared by all rows. It keeps the value from the last container
     * taller than 20 px, so a container not yet measured reuses the previous value (0 before any
     * measurement).
     */
    int realWidth = 0;

    /**
     * Toggles the current user's like on the post at position. A logged-out user is sent to login
     * and nothing changes. Otherwise the count, flag and liker list change locally first and the
     * server request follows; the caller rebinds the row.
     */
    private void pointZanFeed(int position) {
        if (!XiciApp.islogined()) {
            ((BaseActivity) context).startLoginActivity(0, "");
        } else {
            if (feedResult.list.get(position).you_liked == 0) {
                MobclickAgent.onEvent(context, "v3_onecity_content_add_like");
                feedResult.list.get(position).likes_count++;
                feedResult.list.get(position).you_liked = 1;
                // The current user is appended at the end of the list, which is where
                // showLikeAvatars starts reading, so they appear first.
                LikeUser user = new LikeUser();
                user.screen_name = XiciApp.getAccount().username;
                user.user_id = String
                        .valueOf(XiciApp.getAccount().getUserid());
                user.avatar = FrescoImgUtils.getavatarurl(XiciApp.getAccount().getUserid());
                if (feedResult.list.get(position).likeuser_list == null) {
                    feedResult.list.get(position).likeuser_list = new ArrayList<LikeUser>();
                }
                feedResult.list.get(position).likeuser_list.add(user);
                ApiCityClient.add_city_feeds_like(
                        context,
                        feedResult.list.get(position).id,
                        new XiciResponseHandler() {

                            @Override
                            public void onSuccess(String response) {
                                super.onSuccess(response);
                                // The response is only parsed; parse errors are printed and the
                                // local like state stays as already set.
                                try {
                                    FeedDetail.parse(response);
                                } catch (XiciException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode,
                                                  Header[] headers,
                                                  String responseString, Throwable throwable) {
                                super.onFailure(statusCode, headers,
                                        responseString, throwable);
                                XiciApp.onFailureRequest(statusCode, headers, responseString, throwable);
                            }

                        });
            } else {
                feedResult.list.get(position).you_liked = 0;
                feedResult.list.get(position).likes_count--;
                List<LikeUser> likeUsers = feedResult.list.get(position).likeuser_list;
                // Linear search for the current account in the liker list. j ends at size when
                // there is no match, and then nothing is removed; only the first match is removed.
                // A non-numeric user_id throws from parseLong.
                int j = 0;
                for (; likeUsers != null && j < likeUsers.size(); j++) {
                    if (Long.parseLong(likeUsers.get(j).user_id) == XiciApp.getAccount().getUserid()) {
                        break;
                    }
                }
                if (likeUsers != null && j < likeUsers.size()) {
                    feedResult.list.get(position).likeuser_list.remove(j);
                }

                ApiCityClient.delete_city_feeds_like(
                        context,
                        feedResult.list.get(position).id,
                        new XiciResponseHandler() {

                            @Override
                            public void onSuccess(String response) {
                                super.onSuccess(response);
                                try {
                                    FeedDetail.parse(response);
                                } catch (XiciException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode,
                                                  Header[] headers,
                                                  String responseString, Throwable throwable) {
                                super.onFailure(statusCode, headers,
                                        responseString, throwable);
                                XiciApp.onFailureRequest(statusCode, headers, responseString, throwable);
                            }

                        });
            }
        }
    }

    /**
     * Swaps the left compound drawable between the on and off like icons, each at its intrinsic
     * size.
     */
    private void setZanImage(TextView tv, boolean isOn) {
        Drawable d;
        if (isOn) {
            d = context.getResources().getDrawable(R.drawable.icon_praise_on);
        } else {
            d = context.getResources().getDrawable(R.drawable.icon_praise);
        }
        tv.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
    }

    /**
     * Rebuilds the liker row from scratch, reading the list from its end so the latest likers come
     * first, up to five. When likes_count exceeds five, the fifth slot shows a fixed image that
     * opens the post detail instead of a profile.
     */
    private void showLikeAvatars(LinearLayout avatars, Feed feed) {
        if (avatars.getChildCount() != 0) {
            avatars.removeAllViews();
        }
        // Example: a 60 px tall container gives 40 px avatars; a height of 20 or less keeps the
        // previous realWidth.
        realWidth = avatars.getHeight() - 20 > 0 ? avatars.getHeight() - 20 : realWidth;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(realWidth, realWidth);
        // A 15 px left margin separates the avatars, and every child shares this one params
        // object.
        lp.setMargins(15, 0, 0, 0);
        // The loop bound is the smaller of the list size and 5.
        for (int i = 0; i < (feed.likeuser_list.size() < 5 ? feed.likeuser_list.size() : 5); i++) {
            LikeUser user = feed.likeuser_list.get(feed.likeuser_list.size() - 1 - i);
            DraweeView avatar = new DraweeView(context);
            avatar.setLayoutParams(lp);
            avatars.addView(avatar);
            // The fixed image replaces the fifth liker only when likes_count is above five, so
            // with exactly five likes all five faces show. Its id, avatar_me, lets
            // DetailOnClickListener log a separate event.
            if (i == 4 && feed.likes_count > 5) {
                avatar.setId(R.id.avatar_me);
                FrescoImgUtils.displayAvatarUrl("res://net.minerex.newapp/2130837883", avatar);
                avatar.setOnClickListener(new DetailOnClickListener(feed));
            } else {
                FrescoImgUtils.displayAvatarUrl(user.avatar, avatar);
                avatar.setOnClickListener(new UserOnClickListener(Long
                        .parseLong(user.user_id), user.screen_name));
            }
        }
    }

    /**
     * Opens a user's profile. The tapped view's id picks the analytics event: the author's name or
     * avatar, or else a liker avatar, which has no id set.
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
            switch (v.getId()) {

                case R.id.user_avatar:
                case R.id.user_name:
                    MobclickAgent.onEvent(context, "v3_onecity_content_author");
                    break;

                default:
                    MobclickAgent.onEvent(context, "v3_onecity_content_likes_author");
                    break;
            }

            UserProfileActivity.start(context, userName, userId);
        }
    }

    /**
     * Opens the post's detail screen from the row, reply counter, body, full-text link or
     * more-likers image. The tapped view's id picks which extra analytics event, if any, is logged
     * first.
     */
    class DetailOnClickListener implements View.OnClickListener {
        Feed feed;

        public DetailOnClickListener(Feed feed) {
            this.feed = feed;
        }

        @Override
        public void onClick(View v) {
            // The all_text case logs its event and then continues into the default branch's break.
            switch (v.getId()) {

                case R.id.avatar_me:
                    MobclickAgent.onEvent(context, "v3_onecity_content_more_likes");
                    break;
                case R.id.all_text:
                    MobclickAgent.onEvent(context, "v3_onecity_content_more_text");
                default:
                    break;
            }
            FeedDetailActivity.start(context, feed);
        }
    }


    /**
     * Base holder for all three feed layouts. Each layout must contain these ids, because the
     * shared binding dereferences the fields directly.
     */
    public class HolderTypeText extends BaseHolder {
        public final View mView;
        public final DraweeView userAvatar;
        public final TextView userName;
        public final TextView localName;
        public final TextView reply;
        public final TextView zan;
        public final TextView allText;
        public final TextView activeName;
        public final TextView deleteFeed;
        public final TextView content;
        public final TextView time;
        public final LinearLayout zanAvatars;

        public HolderTypeText(final View view) {
            super(view);
            mView = view;
            userAvatar = (DraweeView) view.findViewById(R.id.user_avatar);
            userName = (TextView) view.findViewById(R.id.user_name);
            localName = (TextView) view.findViewById(R.id.local_name);
            reply = (TextView) view.findViewById(R.id.reply);
            zan = (TextView) view.findViewById(R.id.zan);
            deleteFeed = (TextView) view.findViewById(R.id.delete_feed);
            activeName = (TextView) view.findViewById(R.id.active_name);
            allText = (TextView) view.findViewById(R.id.all_text);
            time = (TextView) view.findViewById(R.id.time);
            content = (TextView) view.findViewById(R.id.content);
            zanAvatars = (LinearLayout) view.findViewById(R.id.zan_avatars);
        }
    }

    /**
     * The link layout adds the share card views to the text row fields.
     */
    public class HolderTypeLink extends HolderTypeText {
        public final DraweeView sharePic;
        public final LinearLayout shareLayout;
        public final TextView boardName;
        public final TextView shareTitle;

        public HolderTypeLink(View view) {
            super(view);
            sharePic = (DraweeView) view.findViewById(R.id.share_pic);
            shareLayout = (LinearLayout) view.findViewById(R.id.share_layout);
            boardName = (TextView) view.findViewById(R.id.board_name);
            shareTitle = (TextView) view.findViewById(R.id.share_title);
        }
    }

    /**
     * The image layout adds the preview picture and the image count badge.
     */
    public class HolderTypeImage extends HolderTypeText {
        public final DraweeView onePic;
        public final TextView picNum;

        public HolderTypeImage(View view) {
            super(view);
            onePic = (DraweeView) view.findViewById(R.id.one_pic);
            picNum = (TextView) view.findViewById(R.id.pic_num);
        }
    }


    @Override
    public int getItemCount() {
        // Returns 1 when there are no posts, so the empty-state row has a slot; otherwise returns
        // the post count.
        return feedResult == null || feedResult.list == null || feedResult.list.size() <= 0 ? 1 : feedResult.list.size();
    }


}
