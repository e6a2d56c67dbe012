/*
 * Renders another user's profile page as one RecyclerView list. Position 0 is a header built from
 * a CityUser, and the following positions show that user's feed entries from a Feed.FeedResult as
 * image, text or link rows, with an optional last row that opens the full feed list. Callers push
 * data in through setCityUser and setDate, which always notify, and addDate, which notifies only
 * when it appends; RecyclerView then comes back through getItemCount, getItemViewType,
 * onCreateViewHolder and onBindViewHolder. Row position p for p ≥ 1 maps to feedResult.list entry
 * p − 1 everywhere, including the like toggle in pointZanFeed. Most click handlers log a
 * MobclickAgent event, then start another activity, send a remark or like request through
 * ApiCityClient, or update the shared Feed objects in place and rebind the affected row.
 */
package net.minerex.newapp.ui.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import net.minerex.newapp.data.pojo.CityUser;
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
import net.minerex.newapp.ui.attention.OtherFollowListActivity;
import net.minerex.newapp.ui.base.BaseActivity;
import net.minerex.newapp.ui.base.BaseHolder;
import net.minerex.newapp.ui.base.EmptyHolder;
import net.minerex.newapp.ui.city.CityActivityDetailActivity;
import net.minerex.newapp.ui.city.FeedDetailActivity;
import net.minerex.newapp.ui.image.ImageViewActivity;
import net.minerex.newapp.ui.mine.OtherBoardActivity;
import net.minerex.newapp.ui.mine.OtherFeedActivity;
import net.minerex.newapp.ui.mine.OtherThreadActivity;
import net.minerex.newapp.ui.mine.UserProfileActivity;
import net.minerex.newapp.ui.thread.FloorListActivity;
import net.minerex.newapp.ui.web.NewWebViewActivity;

import org.apache.http.Header;

/**
 * Holds the profile owner and the loaded feed page as mutable state. The header listener, the like
 * handlers and the remark dialog all read or write these same objects, so a change made by one
 * handler shows up in the next bind of any row.
 */
public class OtherProfileAdapter extends RecyclerView.Adapter<BaseHolder> {
    private CityUser cityUser;
    /**
     * Used for startActivity and system services. pointZanFeed casts it to BaseActivity to open
     * login, so that path requires the adapter to be created with a BaseActivity.
     */
    private Context context;
    private Feed.FeedResult feedResult;
    private HeadItemOnClickListener headItemOnClickListener;
    /**
     * Screen width in pixels, read once in the constructor. Image rows cap their picture at this
     * width minus 20dp.
     */
    private int maxWidth;
    private ClipboardManager myClipboard;
    /**
     * Decides whether the placeholder row is visible when it is bound. It starts false, and only
     * showEmpty() changes it, always to true.
     */
    private boolean showEmpty = false;
    /**
     * When true, getItemCount reserves one extra last position for the footer that opens the full
     * feed list.
     */
    private boolean showMore = false;
    /**
     * Side length in pixels for like avatars, shared by all rows. showLikeAvatars refreshes it
     * from any row whose avatar strip has been laid out and otherwise reuses the last value, which
     * starts at 0.
     */
    int realWidth = 0;

    /**
     * Opens the detail page for one feed. The view id only selects which analytics event is logged
     * first, so the same listener serves the row, the reply counter, the content text, the expand
     * link and the extra like slot.
     */
    class DetailOnClickListener implements View.OnClickListener {
        Feed feed;

        public DetailOnClickListener(Feed feed) {
            this.feed = feed;
        }

        @Override
        public void onClick(View v) {
            // all_text and avatar_me log their own events; any other id logs nothing before the
            // detail page opens.
            switch (v.getId()) {
                case R.id.all_text:
                    MobclickAgent.onEvent(OtherProfileAdapter.this.context, "v3_onecity_content_more_text");
                    break;
                case R.id.avatar_me:
                    MobclickAgent.onEvent(OtherProfileAdapter.this.context, "v3_onecity_content_more_likes");
                    break;
            }
            FeedDetailActivity.start(OtherProfileAdapter.this.context, this.feed);
        }
    }

    /**
     * Opens the profile of a feed author or of someone who liked a feed. Author clicks on the
     * avatar or name are logged under a different event from like-avatar clicks.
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
                    MobclickAgent.onEvent(OtherProfileAdapter.this.context, "v3_onecity_content_author");
                    break;
                default:
                    MobclickAgent.onEvent(OtherProfileAdapter.this.context, "v3_onecity_content_likes_author");
                    break;
            }
            // The id is compared as text, so "" + userId must match cityUser.user_id exactly.
            // Clicking the owner of this profile page logs the event but opens nothing.
            if (!OtherProfileAdapter.this.cityUser.user_id.equals("" + this.userId)) {
                UserProfileActivity.start(OtherProfileAdapter.this.context, this.userName, this.userId);
            }
        }
    }

    /**
     * Shared by the five header counters and the footer button. Each opens a list about the
     * profile owner, passing user_id and a display name that prefers nick_name over screen_name.
     */
    class HeadItemOnClickListener implements View.OnClickListener {
        HeadItemOnClickListener() {
        }

        @Override
        public void onClick(View v) {
            String userName;
            if (TextUtils.isEmpty(OtherProfileAdapter.this.cityUser.nick_name)) {
                userName = OtherProfileAdapter.this.cityUser.screen_name;
            } else {
                userName = OtherProfileAdapter.this.cityUser.nick_name;
            }
            Intent intent = new Intent();
            intent.putExtra("userId", OtherProfileAdapter.this.cityUser.user_id);
            intent.putExtra("userName", userName);
            // The default label sits in the middle, but Java matches by case value, not by order,
            // so unknown ids still just return. Each case logs its event first, then either opens
            // the target or, for every case except the feed one, shows a toast when the count is
            // zero.
            switch (v.getId()) {
                // The footer button shares this case with the feed counter; with feedsCount 0 both
                // do nothing beyond the analytics event.
                case R.id.other_feed:
                case R.id.board_findmore:
                    MobclickAgent.onEvent(OtherProfileAdapter.this.context, "v3_user_feeds");
                    if (OtherProfileAdapter.this.cityUser.feedsCount != 0) {
                        intent.setClass(OtherProfileAdapter.this.context, OtherFeedActivity.class);
                        OtherProfileAdapter.this.context.startActivity(intent);
                        return;
                    }
                    return;
                default:
                    return;
                case R.id.other_attention:
                    MobclickAgent.onEvent(OtherProfileAdapter.this.context, "v3_user_followings");
                    if (OtherProfileAdapter.this.cityUser.followingsCount != 0) {
                        // Follow lists get the record id cityUser.id rather than user_id, with
                        // mode 1 for followings and 2 for followers.
                        OtherFollowListActivity.start(OtherProfileAdapter.this.context, OtherProfileAdapter.this.cityUser.id, userName, 1);
                        return;
                    } else {
                        UIUtil.showToast(OtherProfileAdapter.this.context, "暂无更多关注");
                        return;
                    }
                case R.id.other_fans:
                    MobclickAgent.onEvent(OtherProfileAdapter.this.context, "v3_user_followers");
                    if (OtherProfileAdapter.this.cityUser.followersCount != 0) {
                        OtherFollowListActivity.start(OtherProfileAdapter.this.context, OtherProfileAdapter.this.cityUser.id, userName, 2);
                        return;
                    } else {
                        UIUtil.showToast(OtherProfileAdapter.this.context, "暂无更多粉丝");
                        return;
                    }
                case R.id.other_thread:
                    MobclickAgent.onEvent(OtherProfileAdapter.this.context, "v3_user_posts");
                    if (OtherProfileAdapter.this.cityUser.threadsCount != 0) {
                        intent.setClass(OtherProfileAdapter.this.context, OtherThreadActivity.class);
                        OtherProfileAdapter.this.context.startActivity(intent);
                        return;
                    } else {
                        UIUtil.showToast(OtherProfileAdapter.this.context, "暂无更多帖子");
                        return;
                    }
                case R.id.other_board:
                    MobclickAgent.onEvent(OtherProfileAdapter.this.context, "v3_user_boards");
                    if (OtherProfileAdapter.this.cityUser.boardsCount != 0) {
                        intent.setClass(OtherProfileAdapter.this.context, OtherBoardActivity.class);
                        OtherProfileAdapter.this.context.startActivity(intent);
                        return;
                    } else {
                        UIUtil.showToast(OtherProfileAdapter.this.context, "暂无更多讨论版");
                        return;
                    }
            }
        }
    }

    /**
     * Reads the screen width and the clipboard service once and creates the single header listener
     * that is reused on every header and footer bind.
     */
    public OtherProfileAdapter(Context context) {
        this.context = context;
        this.maxWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        this.myClipboard = (ClipboardManager) this.context.getSystemService("clipboard");
        this.headItemOnClickListener = new HeadItemOnClickListener();
    }

    /**
     * Replaces the whole page and redraws every row. It also switches showEmpty on, so from this
     * call on an empty result shows the placeholder text instead of a hidden row.
     */
    public void setDate(Feed.FeedResult feedResult) {
        this.feedResult = feedResult;
        showEmpty();
        notifyDataSetChanged();
    }

    /**
     * Does not notify, so the footer position appears or disappears only at the next change
     * notification, such as setDate or addDate.
     */
    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public Feed.FeedResult getDate() {
        return this.feedResult;
    }

    public void showEmpty() {
        this.showEmpty = true;
    }

    /**
     * Appends in place to the list already held, for paging. The new page is dropped when either
     * result or its list is null, which includes any call made before setDate.
     */
    public void addDate(Feed.FeedResult feedResult) {
        if (feedResult != null && feedResult.list != null && this.feedResult != null && this.feedResult.list != null) {
            this.feedResult.list.addAll(feedResult.list);
            notifyDataSetChanged();
        }
    }

    /**
     * Rebinding only position 0 is enough because the header is the only row drawn from cityUser.
     */
    public void setCityUser(CityUser cityUser) {
        this.cityUser = cityUser;
        notifyItemChanged(0);
    }

    /**
     * View types 1 to 3 are feed rows, 4 is the profile header and 5 the footer. Any other type,
     * including EmptyHolder.EMPTY_TYPE_CODE, gets the shared empty placeholder.
     */
    @Override
    public BaseHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case 1:
                return new HolderTypeImage(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.city_circle_list_item_type1, viewGroup, false));
            case 2:
                return new HolderTypeText(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.city_circle_list_item_type2, viewGroup, false));
            case 3:
                return new HolderTypeLink(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.city_circle_list_item_type3, viewGroup, false));
            case 4:
                return new ProfileHeadHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_user_profile_head, viewGroup, false));
            case 5:
                return new FootHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.board_fragment_footer2, viewGroup, false));
            default:
                return EmptyHolder.buildEmptyHolder(viewGroup);
        }
    }

    /**
     * Checks run header first, then footer, then feed type. With three feeds and showMore on,
     * positions 0, 1–3 and 4 give 4, the feed types and 5. With an empty list and showMore on,
     * position 1 is the last position and so becomes the footer rather than the placeholder.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 4;
        }
        if (this.showMore && position == getItemCount() - 1) {
            return 5;
        }
        // Feed type strings other than "image", "text" and "link" fall through to the placeholder
        // type, as does every position past the header when there is no data.
        if (this.feedResult != null && this.feedResult.list != null && this.feedResult.list.size() > 0) {
            if (this.feedResult.list.get(position - 1).type.equals("image")) {
                return 1;
            }
            if (this.feedResult.list.get(position - 1).type.equals("text")) {
                return 2;
            }
            if (this.feedResult.list.get(position - 1).type.equals("link")) {
                return 3;
            }
        }
        return EmptyHolder.EMPTY_TYPE_CODE;
    }

    /**
     * Empty or missing data still yields two rows: the header and one placeholder or footer.
     * Otherwise the count is the header plus one row per feed, plus one more when showMore is set;
     * five feeds give 6, or 7 with showMore.
     */
    @Override
    public int getItemCount() {
        if (this.feedResult == null || this.feedResult.list == null || this.feedResult.list.size() <= 0) {
            return 2;
        }
        if (!this.showMore) {
            return this.feedResult.list.size() + 1;
        }
        return this.feedResult.list.size() + 2;
    }

    /**
     * Sends the remark for the given user. A success needs no further work because the caller has
     * already written the new name into cityUser; failures are handed to XiciApp.onFailureRequest.
     */
    private void addRemark(String userId, String scName) {
        ApiCityClient.add_remark(this.context, userId, scName, new XiciResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String serverRes, Throwable throwable) {
                super.onFailure(statusCode, headers, serverRes, throwable);
                XiciApp.onFailureRequest(statusCode, headers, serverRes, throwable);
            }
        });
    }

    /**
     * Fills the header from cityUser. The whole body runs in one try block, so a null cityUser, a
     * non-numeric user_id or birthday, or any other exception ends binding at that point and hides
     * the tags and join-time lines.
     */
    private void showMineInfo(ProfileHeadHolder holder) {
        try {
            FrescoImgUtils.displayAvatarUrl(this.cityUser.avatar, holder.head_avatar);
            if (TextUtils.isEmpty(this.cityUser.nick_name)) {
                holder.user_name.setText(this.cityUser.screen_name);
            } else {
                holder.user_name.setText(this.cityUser.nick_name);
            }
            // On the viewer's own profile there is no edit icon and the own background is used. On
            // someone else's profile the edit icon appears only for a logged-in viewer.
            if (Long.parseLong(this.cityUser.user_id) == XiciApp.getAccountId()) {
                holder.mView.findViewById(R.id.edit_icon).setVisibility(View.GONE);
                holder.head_view.setBackgroundResource(R.drawable.new_mine_bg);
            } else {
                if (XiciApp.islogined()) {
                    holder.mView.findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
                } else {
                    holder.mView.findViewById(R.id.edit_icon).setVisibility(View.GONE);
                }
                holder.head_view.setBackgroundResource(R.drawable.new_other_bg);
            }
            // Tapping the avatar offers a remark only to a logged-in viewer looking at someone
            // else's profile. A viewer who does not follow the user gets a toast instead, and a
            // logged-out or own-profile tap does nothing.
            holder.head_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (XiciApp.islogined() && !OtherProfileAdapter.this.cityUser.user_id.equals(XiciApp.getAccountId() + "")) {
                        MobclickAgent.onEvent(OtherProfileAdapter.this.context, "v3_user_remark");
                        if (OtherProfileAdapter.this.cityUser.is_following) {
                            // Remark input is limited to 10 characters and pre-filled with the
                            // current nick_name, and the dialog cannot be dismissed by tapping
                            // outside. The cancel path hides the keyboard, which would otherwise
                            // stay open.
                            new MaterialDialog.Builder(OtherProfileAdapter.this.context).title(R.string.add_remark).inputType(8289).inputMaxLength(10).positiveText(R.string.ok).negativeText(R.string.cancel).cancelable(false).callback(new MaterialDialog.ButtonCallback() {
                                @Override
                                public void onNegative(MaterialDialog dialog) {
                                    super.onNegative(dialog);
                                    OtherProfileAdapter.this.hideSoftInput(dialog.getInputEditText());
                                }
                            }).input("添加用户备注", OtherProfileAdapter.this.cityUser.nick_name, new MaterialDialog.InputCallback() {
                                @Override
                                public void onInput(MaterialDialog dialog, CharSequence input) {
                                    // The name is written locally before the request is sent, so
                                    // the full rebind shows it at once whatever the server
                                    // answers.
                                    OtherProfileAdapter.this.cityUser.nick_name = input.toString();
                                    OtherProfileAdapter.this.notifyDataSetChanged();
                                    OtherProfileAdapter.this.addRemark(OtherProfileAdapter.this.cityUser.id, input.toString());
                                    OtherProfileAdapter.this.hideSoftInput(dialog.getInputEditText());
                                }
                            }).show();
                        } else {
                            UIUtil.showToast(OtherProfileAdapter.this.context, "您还没有关注TA呢~");
                        }
                    }
                }
            });
            holder.feed_num.setText("" + this.cityUser.feedsCount);
            holder.attention_num.setText("" + this.cityUser.followingsCount);
            holder.fans_num.setText("" + this.cityUser.followersCount);
            holder.thread_num.setText("" + this.cityUser.threadsCount);
            holder.board_num.setText("" + this.cityUser.boardsCount);
            // The listener reads cityUser when clicked, not when attached, so it always uses the
            // current profile owner.
            holder.mView.findViewById(R.id.other_feed).setOnClickListener(this.headItemOnClickListener);
            holder.mView.findViewById(R.id.other_attention).setOnClickListener(this.headItemOnClickListener);
            holder.mView.findViewById(R.id.other_fans).setOnClickListener(this.headItemOnClickListener);
            holder.mView.findViewById(R.id.other_thread).setOnClickListener(this.headItemOnClickListener);
            holder.mView.findViewById(R.id.other_board).setOnClickListener(this.headItemOnClickListener);
            if (this.cityUser != null) {
                if (TextUtils.isEmpty(this.cityUser.gender) && TextUtils.isEmpty(this.cityUser.cityName) && TextUtils.isEmpty(this.cityUser.birthday) && TextUtils.isEmpty(this.cityUser.constellation)) {
                    holder.user_tips.setVisibility(View.GONE);
                } else {
                    holder.user_tips.setVisibility(View.VISIBLE);
                }
                // Tags are built as city, age and constellation joined by " | ", followed by a
                // gender icon. The icon is an ImageSpan laid over the placeholder text "icon" and
                // sized 13dp square.
                int sexSize = Utils.dpToPx(13.0f, this.context.getResources());
                SpannableString spannableString = new SpannableString("icon");
                Bitmap bitmap = null;
                String tips = "";
                String tips_age = "";
                if (TextUtils.isEmpty(this.cityUser.gender)) {
                    bitmap = null;
                } else if (this.cityUser.gender.equals("男")) {
                    bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.sex_man);
                } else if (this.cityUser.gender.equals("女")) {
                    bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.sex_women);
                }
                String tips_city = "";
                if (!TextUtils.isEmpty(this.cityUser.cityName)) {
                    // A trailing 市 is removed, so "南京市" shows as "南京".
                    if (this.cityUser.cityName.endsWith("市")) {
                        tips_city = this.cityUser.cityName.substring(0, this.cityUser.cityName.length() - 1);
                    } else {
                        tips_city = this.cityUser.cityName;
                    }
                    tips = tips_city;
                }
                if (!TextUtils.isEmpty(this.cityUser.birthday)) {
                    // third digit of the birth year gives the decade
                    int decade = Integer.parseInt(this.cityUser.birthday.substring(2, 3));
                    // For example, "1994-05-01" gives 9 and so "90后". "2003-01-01" gives 0 and is
                    // written "00后", because 0 * 10 would only give "0".
                    if (decade == 0) {
                        tips_age = "00后";
                    } else {
                        tips_age = (decade * 10) + "后";
                    }
                    if (tips.endsWith(tips_city) && !TextUtils.isEmpty(tips_city)) {
                        tips = tips + " | " + tips_age;
                    } else {
                        tips = tips_age;
                    }
                }
                if (!TextUtils.isEmpty(this.cityUser.constellation)) {
                    String tips_xingzuo = "";
                    if (this.cityUser.constellation.endsWith("座")) {
                        tips_xingzuo = this.cityUser.constellation.substring(0, this.cityUser.constellation.length() - 1);
                    } else {
                        tips_xingzuo = this.cityUser.constellation;
                    }
                    // With all three parts present the result is, for example, "南京 | 90后 | 天秤"
                    // from "南京市", a 1994 birthday and "天秤座".
                    if ((tips.endsWith(tips_city) && !TextUtils.isEmpty(tips_age)) || (tips.endsWith(tips_age) && !TextUtils.isEmpty(tips_age))) {
                        tips = tips + " | " + tips_xingzuo;
                    } else {
                        tips = tips_xingzuo;
                    }
                }
                holder.user_tips.setText(tips);
                // A trailing space separates the text from the icon appended next; with no text
                // the icon stands alone.
                if (!TextUtils.isEmpty(tips)) {
                    holder.user_tips.setText(tips + " ");
                } else {
                    holder.user_tips.setText("");
                }
                if (bitmap != null) {
                    ImageSpan imgSpan = new ImageSpan(this.context, Bitmap.createScaledBitmap(bitmap, sexSize, sexSize, true));
                    spannableString.setSpan(imgSpan, 0, "icon".length(), 33);
                    holder.user_tips.append(spannableString);
                }
                // Final visibility follows the resulting text, so a gender icon alone is enough to
                // show the line.
                if (!TextUtils.isEmpty(holder.user_tips.getText().toString())) {
                    holder.user_tips.setVisibility(View.VISIBLE);
                } else {
                    holder.user_tips.setVisibility(View.GONE);
                }
                // The description, when present, takes the join-time line's place; otherwise the
                // formatted joinedAt date is shown.
                if (!TextUtils.isEmpty(this.cityUser.description)) {
                    holder.user_join_time.setText(this.cityUser.description + "");
                } else {
                    holder.user_join_time.setText(DateUtils.formatDateTime_JoinXici(this.cityUser.joinedAt));
                }
            }
        } catch (Exception e) {
            // Only these two lines are hidden. Views already filled before the exception keep
            // their values.
            holder.user_tips.setVisibility(View.GONE);
            holder.user_join_time.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the keyboard opened for the dialog's input field. If the input service is null,
     * nothing happens.
     */
    private void hideSoftInput(EditText editText) {
        InputMethodManager imm = (InputMethodManager) this.context.getSystemService("input_method");
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Rows are dispatched by holder class. HolderTypeImage and HolderTypeLink extend
     * HolderTypeText, so all three feed types take the text branch for the shared parts and then
     * add their own views at its end.
     */
    @Override
    public void onBindViewHolder(BaseHolder holder, final int position) {
        if (holder instanceof ProfileHeadHolder) {
            showMineInfo((ProfileHeadHolder) holder);
        } else if (holder instanceof EmptyHolder) {
            // Before showEmpty is set, the placeholder is bound as a hidden row, so with showMore
            // off an empty profile shows just the header until setDate has run.
            if (this.showEmpty) {
                holder.mView.setVisibility(View.VISIBLE);
                ((EmptyHolder) holder).emptyText.setText("这里静悄悄的，什么也没有");
            } else {
                holder.mView.setVisibility(View.GONE);
            }
        } else if (holder instanceof FootHolder) {
            // The footer button goes through the header listener's board_findmore case, which
            // opens the full feed list when feedsCount is nonzero.
            holder.mView.findViewById(R.id.board_findmore).setOnClickListener(this.headItemOnClickListener);
            ((FootHolder) holder).more_text.setText("查看TA的更多动态");
        } else if (holder instanceof HolderTypeText) {
            // Position minus one skips the header row.
            final Feed feed = this.feedResult.list.get(position - 1);
            holder.mView.setOnClickListener(new DetailOnClickListener(feed));
            ((HolderTypeText) holder).reply.setOnClickListener(new DetailOnClickListener(feed));
            ((HolderTypeText) holder).content.setMaxLines(5);
            if (TextUtils.isEmpty(feed.nickname)) {
                ((HolderTypeText) holder).userName.setText(feed.screen_name);
            } else {
                ((HolderTypeText) holder).userName.setText(feed.nickname);
            }
            ((HolderTypeText) holder).time.setText(DateUtils.formatDateTime_CmsTime(feed.created_at));
            ((HolderTypeText) holder).localName.setText(feed.geo);
            ((HolderTypeText) holder).reply.setText(feed.comments_count == 0 ? " 评论" : " " + feed.comments_count);
            ((HolderTypeText) holder).zan.setText(feed.likes_count == 0 ? " 赞" : " " + feed.likes_count);
            ((HolderTypeText) holder).userName.setOnClickListener(new UserOnClickListener(Long.parseLong(feed.userid), feed.screen_name));
            ((HolderTypeText) holder).userAvatar.setOnClickListener(new UserOnClickListener(Long.parseLong(feed.userid), feed.screen_name));
            ((HolderTypeText) holder).zanAvatars.removeAllViews();
            ((HolderTypeText) holder).zanAvatars.setTag(feed);
            // Each bind clears the like avatars and tags the strip with its feed. The avatars are
            // drawn in a posted runnable because showLikeAvatars needs the strip's laid-out
            // height. The tag check drops that work if the holder has meanwhile been rebound to
            // another feed.
            if (feed.likeuser_list != null && feed.likeuser_list.size() > 0) {
                ((HolderTypeText) holder).zanAvatars.post(new Runnable() {
                    @Override
                    public void run() {
                        if (((HolderTypeText) holder).zanAvatars.getTag() == feed) {
                            OtherProfileAdapter.this.showLikeAvatars(((HolderTypeText) holder).zanAvatars, feed);
                        }
                    }
                });
            }
            // The location is shown unless geo is empty or equals the "不显示位置" value.
            if (!feed.geo.equals("") && !feed.geo.equals("不显示位置")) {
                ((HolderTypeText) holder).localName.setVisibility(View.VISIBLE);
            } else {
                ((HolderTypeText) holder).localName.setVisibility(View.GONE);
            }
            // Content is built from an optional clickable topic tag "#title# " followed by the
            // UbbInfo segments of feed.text. Link segments become clickable spans that open the
            // web view; the rest is plain text.
            if (TextUtils.isEmpty(feed.text) && TextUtils.isEmpty(feed.feed_activity_title)) {
                ((HolderTypeText) holder).content.setVisibility(View.GONE);
            } else {
                ((HolderTypeText) holder).content.setVisibility(View.VISIBLE);
                ((HolderTypeText) holder).content.setOnClickListener(new DetailOnClickListener(feed));
                ((HolderTypeText) holder).content.setMovementMethod(LinkMethod.getInstance());
                // ClickableSpan taps are only delivered when the TextView has a link-handling
                // movement method, which is why one is installed just above before the spans are
                // appended.
                final UbbInfo.UbbInfoBundle ubbInfoBundle = UbbInfo.getUbbInfos(this.context, feed.text);
                ((HolderTypeText) holder).content.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // A long press copies the raw feed.text, without the topic tag. Returning
                        // true consumes the long press.
                        ClipData clipData = ClipData.newPlainText("text", feed.text);
                        OtherProfileAdapter.this.myClipboard.setPrimaryClip(clipData);
                        UIUtil.showToast(OtherProfileAdapter.this.context, "已经复制文本到剪切板~");
                        return true;
                    }
                });
                ((HolderTypeText) holder).content.setText("");
                // The text was cleared just above because holders are recycled and every part
                // below is appended, which would otherwise add to the previous feed's text.
                if (feed.feed_activity_title != null && !feed.feed_activity_title.equals("")) {
                    String topic = "#" + feed.feed_activity_title + "# ";
                    SpannableString spannableString = new SpannableString(topic);
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            MobclickAgent.onEvent(OtherProfileAdapter.this.context, "v3_onecity_content_topic");
                            CityActivityDetailActivity.start(OtherProfileAdapter.this.context, feed.feed_activity_id);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setColor(ContextCompat.getColor(OtherProfileAdapter.this.context, R.color.primary_color));
                            ds.setUnderlineText(false);
                        }
                    };
                    // The span covers the whole tag, including both # marks and the trailing
                    // space.
                    spannableString.setSpan(clickableSpan, 0, topic.length(), 33);
                    ((HolderTypeText) holder).content.append(spannableString);
                }
                for (int index = 0; index < ubbInfoBundle.ubbInfos.size(); index++) {
                    final UbbInfo ubbInfo = ubbInfoBundle.ubbInfos.get(index);
                    if (ubbInfo.isLink) {
                        SpannableString spannableString2 = new SpannableString(ubbInfo.title);
                        ClickableSpan clickableSpan2 = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                NewWebViewActivity.start(OtherProfileAdapter.this.context, ubbInfo.url, ubbInfo.title);
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(ContextCompat.getColor(OtherProfileAdapter.this.context, R.color.primary_color));
                                ds.setUnderlineText(false);
                            }
                        };
                        spannableString2.setSpan(clickableSpan2, 0, ubbInfo.title.length(), 33);
                        ((HolderTypeText) holder).content.append(spannableString2);
                    } else {
                        ((HolderTypeText) holder).content.append(ubbInfo.title);
                    }
                }
            }
            FrescoImgUtils.displayAvatarUrl(feed.avatar, ((HolderTypeText) holder).userAvatar);
            // The like icon reflects you_liked == 1. pointZanFeed flips that flag, and the rebind
            // it requests calls this again.
            setZanImage(((HolderTypeText) holder).zan, feed.you_liked == 1);
            ((HolderTypeText) holder).zan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured at bind time; minus one turns it back into
                    // the list index.
                    OtherProfileAdapter.this.pointZanFeed(position - 1);
                }
            });
            // This profile never offers deletion: on every bind the feed's you_created flag is
            // reset and the delete control is hidden.
            feed.you_created = 0;
            ((HolderTypeText) holder).deleteFeed.setVisibility(View.GONE);
            // show_all_text: 0 not measured yet, 1 text exceeds five lines, 2 text fits
            if (feed.show_all_text == 0) {
                // The line count is only known after layout, so the check runs in a posted
                // runnable and stores the result on the feed. Later binds of the same feed use the
                // stored 1 or 2 and skip measuring. The zanAvatars tag is the guard that the
                // holder still shows this feed.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (((HolderTypeText) holder).zanAvatars.getTag() != feed) {
                            return;
                        }
                        if (((HolderTypeText) holder).content.getLineCount() > 5) {
                            ((HolderTypeText) holder).allText.setVisibility(View.VISIBLE);
                            ((HolderTypeText) holder).allText.setOnClickListener(new DetailOnClickListener(feed));
                            feed.show_all_text = 1;
                            return;
                        }
                        feed.show_all_text = 2;
                        ((HolderTypeText) holder).allText.setVisibility(View.GONE);
                    }
                });
            } else if (feed.show_all_text == 1) {
                ((HolderTypeText) holder).allText.setVisibility(View.VISIBLE);
                ((HolderTypeText) holder).allText.setOnClickListener(new DetailOnClickListener(feed));
            } else {
                ((HolderTypeText) holder).allText.setVisibility(View.GONE);
            }
            // Image rows show one picture, chosen by feed.getSingleShowImage and sized from its
            // stored dimensions.
            if (holder instanceof HolderTypeImage) {
                if (feed.imagelist == null || feed.imagelist.size() == 0) {
                    ((HolderTypeImage) holder).picNum.setVisibility(View.GONE);
                    ((HolderTypeImage) holder).onePic.setVisibility(View.GONE);
                } else {
                    ((HolderTypeImage) holder).onePic.setVisibility(View.VISIBLE);
                    FeedImages img = feed.getSingleShowImage();
                    // The size starts at half the stored dimensions, converted from dp, and the
                    // width is then capped at screen width minus 20dp with the aspect ratio kept.
                    // An 800×600 image on a 1080px-wide screen at 3 pixels per dp gives 1200×900;
                    // the 1020 cap sets the width to 1020 and the height to 600/800 × 1020 = 765.
                    int img_w = Utils.dpToPx(img.width / 2, this.context.getResources());
                    int img_h = Utils.dpToPx(img.height / 2, this.context.getResources());
                    if (img_w > this.maxWidth - Utils.dpToPx(20.0f, this.context.getResources())) {
                        img_w = this.maxWidth - Utils.dpToPx(20.0f, this.context.getResources());
                        img_h = (int) ((float) img.height / img.width * img_w);
                    }
                    // The height is capped at the same limit on its own, without changing the
                    // width.
                    if (img_h > this.maxWidth - Utils.dpToPx(20.0f, this.context.getResources())) {
                        img_h = this.maxWidth - Utils.dpToPx(20.0f, this.context.getResources());
                    }
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(img_w, img_h);
                    ((HolderTypeImage) holder).onePic.setLayoutParams(layoutParams);
                    FrescoImgUtils.displayBigRectImage(img.url, ((HolderTypeImage) holder).onePic, img_w, img_h);
                    if (feed.imagelist.size() > 1) {
                        RelativeLayout.LayoutParams picNumlp = (RelativeLayout.LayoutParams) ((HolderTypeImage) holder).picNum.getLayoutParams();
                        // The count badge's left margin is the image width minus 50dp, which puts
                        // it 50dp left of the picture's right edge. It is shown only for more than
                        // one image, as the count followed by 图.
                        picNumlp.setMargins(img_w - Utils.dpToPx(50.0f, this.context.getResources()), 0, 0, 0);
                        ((HolderTypeImage) holder).picNum.setLayoutParams(picNumlp);
                        ((HolderTypeImage) holder).picNum.setVisibility(View.VISIBLE);
                        ((HolderTypeImage) holder).picNum.setText(feed.imagelist.size() + "图");
                    } else {
                        ((HolderTypeImage) holder).picNum.setVisibility(View.GONE);
                    }
                    ((HolderTypeImage) holder).onePic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MobclickAgent.onEvent(OtherProfileAdapter.this.context, "v3_onecity_content_photoview");
                            // The viewer receives every image URL of the feed and opens at the
                            // first, whichever image is shown on the card.
                            ArrayList<String> urls = new ArrayList<>();
                            for (int m = 0; m < feed.imagelist.size(); m++) {
                                urls.add(feed.imagelist.get(m).url);
                            }
                            OtherProfileAdapter.this.context.startActivity(ImageViewActivity.getIntent(OtherProfileAdapter.this.context, urls, 0));
                        }
                    });
                }
            } else if (holder instanceof HolderTypeLink) {
                // The board name is left blank for links posted to the board named 同城圈; the tap
                // handler is still attached.
                if (TextUtils.equals(feed.link_board_name, "同城圈")) {
                    ((HolderTypeLink) holder).boardName.setText("");
                } else {
                    ((HolderTypeLink) holder).boardName.setText(feed.link_board_name);
                }
                ((HolderTypeLink) holder).localName.setVisibility(View.GONE);
                ((HolderTypeLink) holder).shareTitle.setText(feed.link_title);
                FrescoImgUtils.displayRectImage(feed.link_image, ((HolderTypeLink) holder).sharePic);
                ((HolderTypeLink) holder).boardName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(OtherProfileAdapter.this.context, "v3_onecity_content_board");
                        Board board = new Board();
                        // link_board_id must be an integer string, since Integer.parseInt throws
                        // on anything else.
                        board.boardUrl = Integer.parseInt(feed.link_board_id);
                        board.boardName = feed.link_board_name;
                        XiciApp.InToBoard(OtherProfileAdapter.this.context, board, 0);
                    }
                });
                ((HolderTypeLink) holder).shareLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(OtherProfileAdapter.this.context, "v3_onecity_content_link");
                        // link_type 1 opens the thread's floor list by id, 2 opens the activity
                        // detail, and any other value opens link_url in the web view.
                        if (feed.link_type == 1) {
                            net.minerex.newapp.data.pojo.Thread thread = new net.minerex.newapp.data.pojo.Thread();
                            thread.tid = Long.parseLong(feed.link_id);
                            thread.title = feed.link_title;
                            Intent thread_intent = FloorListActivity.getIntent(OtherProfileAdapter.this.context, 0, thread, 0);
                            thread_intent.setFlags(67108864);
                            OtherProfileAdapter.this.context.startActivity(thread_intent);
                        } else if (feed.link_type == 2) {
                            CityActivityDetailActivity.start(OtherProfileAdapter.this.context, feed.link_id);
                        } else {
                            NewWebViewActivity.start(OtherProfileAdapter.this.context, feed.link_url, feed.link_title);
                        }
                    }
                });
            }
        }
    }

    /**
     * Toggles the current user's like on feed index feedpos. The change is applied to the Feed
     * object and the row is redrawn before the request is sent. The local state stays as set
     * whatever the server replies; failures are only passed to XiciApp.onFailureRequest.
     */
    private void pointZanFeed(int feedpos) {
        // Logged-out users are sent to login, which requires the adapter's context to be a
        // BaseActivity.
        if (!XiciApp.islogined()) {
            ((BaseActivity) this.context).startLoginActivity(0, "");
        } else if (this.feedResult.list.get(feedpos).you_liked == 0) {
            MobclickAgent.onEvent(this.context, "v3_onecity_content_add_like");
            this.feedResult.list.get(feedpos).likes_count++;
            this.feedResult.list.get(feedpos).you_liked = 1;
            LikeUser likeUser = new LikeUser();
            likeUser.screen_name = XiciApp.getAccount().username;
            likeUser.user_id = String.valueOf(XiciApp.getAccount().getUserid());
            likeUser.avatar = FrescoImgUtils.getavatarurl(XiciApp.getAccount().getUserid());
            if (this.feedResult.list.get(feedpos).likeuser_list == null) {
                this.feedResult.list.get(feedpos).likeuser_list = new ArrayList<>();
            }
            // The new entry goes to the end of the list, which showLikeAvatars draws first because
            // it walks the list from the end.
            this.feedResult.list.get(feedpos).likeuser_list.add(likeUser);
            // feedpos + 1 is the row position because the header occupies position 0.
            notifyItemChanged(feedpos + 1);
            ApiCityClient.add_city_feeds_like(this.context, this.feedResult.list.get(feedpos).id, new XiciResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    super.onSuccess(response);
                    try {
                        // The reply is parsed only for its XiciException, which is printed; the
                        // parsed value is not used.
                        FeedDetail.parse(response);
                    } catch (XiciException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String serverRes, Throwable throwable) {
                    super.onFailure(statusCode, headers, serverRes, throwable);
                    XiciApp.onFailureRequest(statusCode, headers, serverRes, throwable);
                }
            });
        } else {
            this.feedResult.list.get(feedpos).you_liked = 0;
            this.feedResult.list.get(feedpos).likes_count--;
            // Removes only the first entry whose user_id matches the current account. If none
            // matches, the list is left as it is.
            int i = 0;
            List<LikeUser> likeUsers = this.feedResult.list.get(feedpos).likeuser_list;
            while (true) {
                if (i >= likeUsers.size()) {
                    break;
                } else if (Long.parseLong(likeUsers.get(i).user_id) == XiciApp.getAccount().getUserid()) {
                    this.feedResult.list.get(feedpos).likeuser_list.remove(i);
                    break;
                } else {
                    i++;
                }
            }
            notifyItemChanged(feedpos + 1);
            ApiCityClient.delete_city_feeds_like(this.context, this.feedResult.list.get(feedpos).id, new XiciResponseHandler() {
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
                public void onFailure(int statusCode, Header[] headers, String serverRes, Throwable throwable) {
                    super.onFailure(statusCode, headers, serverRes, throwable);
                    XiciApp.onFailureRequest(statusCode, headers, serverRes, throwable);
                }
            });
        }
    }

    /**
     * Sets the left compound drawable to the filled or the empty praise icon, at the drawable's
     * own size.
     */
    private void setZanImage(TextView zanImage, boolean youLiked) {
        Drawable zan;
        if (youLiked) {
            zan = this.context.getResources().getDrawable(R.drawable.icon_praise_on);
        } else {
            zan = this.context.getResources().getDrawable(R.drawable.icon_praise);
        }
        zanImage.setCompoundDrawablesWithIntrinsicBounds(zan, null, null, null);
    }

    /**
     * Draws at most five liked-user avatars, newest first, as square views inside the strip.
     */
    private void showLikeAvatars(LinearLayout zanAvatars, Feed feed) {
        if (zanAvatars.getChildCount() != 0) {
            zanAvatars.removeAllViews();
        }
        // The side length is the strip height minus 20 pixels when that is positive, otherwise the
        // value kept from an earlier row. For example, a 100px strip gives 80px avatars, each with
        // a 15px left margin.
        this.realWidth = zanAvatars.getHeight() + (-20) > 0 ? zanAvatars.getHeight() - 20 : this.realWidth;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(this.realWidth, this.realWidth);
        layoutParams.setMargins(15, 0, 0, 0);
        // The loop runs min(size, 5) times, so with three likers three avatars are drawn.
        for (int i = 0; i < (feed.likeuser_list.size() < 5 ? feed.likeuser_list.size() : 5); i++) {
            // Indexing from the end shows the most recent likers first, matching the append in
            // pointZanFeed.
            LikeUser likeUser = feed.likeuser_list.get((feed.likeuser_list.size() - 1) - i);
            DraweeView draweeView = new DraweeView<>(this.context);
            draweeView.setLayoutParams(layoutParams);
            zanAvatars.addView(draweeView);
            // When likes_count exceeds 5, the fifth slot becomes a "more" button with the
            // avatar_me id and a fixed resource image, and it opens the feed detail. For example,
            // 8 likes give four avatars plus the button, while exactly 5 give five avatars.
            if (i != 4 || feed.likes_count <= 5) {
                FrescoImgUtils.displayAvatarUrl(likeUser.avatar, draweeView);
                draweeView.setOnClickListener(new UserOnClickListener(Long.parseLong(likeUser.user_id), likeUser.screen_name));
            } else {
                draweeView.setId(R.id.avatar_me);
                FrescoImgUtils.displayAvatarUrl("res://net.minerex.newapp/2130837883", draweeView);
                draweeView.setOnClickListener(new DetailOnClickListener(feed));
            }
        }
    }

    /**
     * Image row: the text row's views plus the single picture and its image-count badge.
     */
    public class HolderTypeImage extends HolderTypeText {
        public final DraweeView onePic;
        public final TextView picNum;

        public HolderTypeImage(View view) {
            super(view);
            this.onePic = (DraweeView) view.findViewById(R.id.one_pic);
            this.picNum = (TextView) view.findViewById(R.id.pic_num);
        }
    }

    /**
     * Views shared by all feed rows. Image and link holders extend this class, so their layouts
     * are searched for the same ids.
     */
    public class HolderTypeText extends BaseHolder {
        public final TextView activeName;
        public final TextView allText;
        public final TextView content;
        public final TextView deleteFeed;
        public final TextView localName;
        public final View mView;
        public final TextView reply;
        public final TextView time;
        public final DraweeView userAvatar;
        public final TextView userName;
        public final TextView zan;
        public final LinearLayout zanAvatars;

        public HolderTypeText(View view) {
            super(view);
            this.mView = view;
            this.userAvatar = (DraweeView) view.findViewById(R.id.user_avatar);
            this.userName = (TextView) view.findViewById(R.id.user_name);
            this.localName = (TextView) view.findViewById(R.id.local_name);
            this.reply = (TextView) view.findViewById(R.id.reply);
            this.zan = (TextView) view.findViewById(R.id.zan);
            this.deleteFeed = (TextView) view.findViewById(R.id.delete_feed);
            this.activeName = (TextView) view.findViewById(R.id.active_name);
            this.allText = (TextView) view.findViewById(R.id.all_text);
            this.time = (TextView) view.findViewById(R.id.time);
            this.content = (TextView) view.findViewById(R.id.content);
            this.zanAvatars = (LinearLayout) view.findViewById(R.id.zan_avatars);
        }
    }

    /**
     * Link row: the text row's views plus the shared-link card with its board name, picture and
     * title.
     */
    public class HolderTypeLink extends HolderTypeText {
        public final TextView boardName;
        public final DraweeView sharePic;
        public final LinearLayout shareLayout;
        public final TextView shareTitle;

        public HolderTypeLink(View view) {
            super(view);
            this.sharePic = (DraweeView) view.findViewById(R.id.share_pic);
            this.shareLayout = (LinearLayout) view.findViewById(R.id.share_layout);
            this.boardName = (TextView) view.findViewById(R.id.board_name);
            this.shareTitle = (TextView) view.findViewById(R.id.share_title);
        }
    }

    /**
     * Footer row holding the "more" label.
     */
    public class FootHolder extends BaseHolder {
        public final TextView more_text;

        public FootHolder(View view) {
            super(view);
            this.more_text = (TextView) view.findViewById(R.id.more_text);
        }
    }

    /**
     * Header row for the profile owner's avatar, name, counters, tags and join line.
     */
    public class ProfileHeadHolder extends BaseHolder {
        public final TextView attention_num;
        public final TextView board_num;
        public final RelativeLayout head_view;
        public final DraweeView head_avatar;
        /**
         * These initializers run after super(view) returns, so itemView is already set when they
         * look up their views.
         */
        public final TextView fans_num = (TextView) itemView.findViewById(R.id.fans_num);
        public final TextView user_name = (TextView) itemView.findViewById(R.id.mine_name);
        public final TextView feed_num = (TextView) itemView.findViewById(R.id.feed_num);
        public final TextView thread_num = (TextView) itemView.findViewById(R.id.thread_num);
        public final TextView user_tips = (TextView) itemView.findViewById(R.id.mine_tips);
        public final TextView user_join_time = (TextView) itemView.findViewById(R.id.mine_join_time);

        public ProfileHeadHolder(View view) {
            super(view);
            this.head_view = (RelativeLayout) itemView.findViewById(R.id.head_view);
            this.head_avatar = (DraweeView) itemView.findViewById(R.id.m_avatar);
            this.attention_num = (TextView) itemView.findViewById(R.id.attention_num);
            this.board_num = (TextView) itemView.findViewById(R.id.board_num);
        }
    }
}
