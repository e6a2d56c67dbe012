/*
 * Feeds a RecyclerView with a list of Follow entries. When mType is 1 it adds a trailing footer
 * row, and when there is no data it shows a single empty-state row instead. Data comes in through
 * setDate or setData, which replace the list, and addDate, which appends and works only once a
 * list is set; each of these refreshes the whole list. Binding fills in the name, remark tag,
 * avatar, summary and a relation icon, and the icon's drawable id is also stored as the button
 * tag. Tapping that icon opens one of three MaterialDialog menus, chosen from mType and the tag.
 * Menu actions change the shared result list and the holder views at once, then call
 * ApiCityClient; of these calls, only a failed add_follow puts local state back.
 */
package net.minerex.newapp.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.drawee.view.DraweeView;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.Follow;
import net.minerex.newapp.data.pojo.XiciResult;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.FrescoImgUtils;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.attention.TarentoActivity;
import net.minerex.newapp.ui.base.BaseHolder;
import net.minerex.newapp.ui.base.EmptyHolder;
import net.minerex.newapp.ui.mine.AppMailItemActivity;
import net.minerex.newapp.ui.mine.UserProfileActivity;

import org.apache.http.Header;

public class FollowRecycleViewAdapter extends RecyclerView.Adapter<BaseHolder> {

    private Context context;
    private int maxWidth;
    /**
     * Selects the list mode. A value of 1 adds the footer row, the empty-state button and the
     * remark/message/unfollow menu. Any other value uses the two menus chosen by the relation
     * icon's tag.
     */
    private int mType;
    /**
     * Shared backing list. Row positions index straight into result.list, and dialog callbacks
     * later read it using the position captured at bind time.
     */
    private Follow.FollowResult result;
    /**
     * Holds the menu dialog shown most recently so its cancel items can dismiss it. Each
     * show*Dialog call overwrites it.
     */
    private MaterialDialog mSelectDialog;
    private CoordinatorLayout mCoordinatorLayout;
    /**
     * Until showEmpty() is called, the empty-state row is bound but set to GONE, so an empty list
     * shows nothing until the caller asks for the empty message.
     */
    private boolean showEmpty = false;

    public FollowRecycleViewAdapter(Context context, int mType, CoordinatorLayout coordinatorLayout) {
        this.context = context;
        // Screen width in pixels, read once at construction.
        maxWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.mType = mType;
        mCoordinatorLayout = coordinatorLayout;
    }

    /**
     * Switches the empty row from hidden to visible. It only has a visible effect while result
     * holds no items.
     */
    public void showEmpty() {
        showEmpty = true;
        notifyDataSetChanged();
    }

    /**
     * Appends a page to the current list. Null input is ignored, and so is a call made before any
     * list was set, so the first page must go through setDate or setData. Duplicate entries are
     * not filtered out.
     */
    public void addDate(Follow.FollowResult result) {
        if (result == null || result.list == null) {
            return;
        }
        if (this.result == null || this.result.list == null) {
            return;
        }
        this.result.list.addAll(result.list);
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole result object and rebinds every row. Null is accepted and produces the
     * empty row. setData does the same thing.
     */
    public void setDate(Follow.FollowResult followResult) {
        result = followResult;
        notifyDataSetChanged();
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        BaseHolder holder;
        // Type 0 is the footer row and type 1 is a follow entry. Every other type gets a holder
        // built by EmptyHolder.buildEmptyHolder.
        switch (viewType) {
            case 0://显示footer
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_footer, parent, false);
                holder = new HolderFollowFooterItem(view);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_list_item, parent, false);
                holder = new HolderFollowItem(view);
                break;
            default:
                holder = EmptyHolder.buildEmptyHolder(parent);
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 5 items and mType 1, positions 0 to 4 return 1 and position 5 returns 0,
        // the footer. With any other mType, getItemCount stops at 5, so position 5 is never asked
        // for. With no items, every position gets EmptyHolder.EMPTY_TYPE_CODE.
        int viewType = 1;
        if (result != null && result.list != null && result.list.size() > 0) {
            if (position == result.list.size() && mType == 1) {
                viewType = 0;
            }
        } else {
            viewType = EmptyHolder.EMPTY_TYPE_CODE;
        }
        return viewType;
    }


    public void setData(Follow.FollowResult followResult) {
        result = followResult;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra row for mType 1 is the footer, which matches the position == size check in
        // getItemViewType. For example, 5 items give 6 rows in mode 1 and 5 rows otherwise. A null
        // or empty list still reports 1 so the empty-state row can be shown.
        if (result != null && result.list != null && result.list.size() > 0)
            return mType == 1 ? result.list.size() + 1 : result.list.size();
        else
            return 1;
    }

    @Override
    public void onBindViewHolder(final BaseHolder holder, final int position) {
        // The footer listener is set again on every bind. setOnClickListener keeps only one
        // listener, so the listeners do not pile up.
        if (holder instanceof HolderFollowFooterItem) {
            ((HolderFollowFooterItem) holder).footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, TarentoActivity.class));
                }
            });
        }
        // With no items, the single row is the empty-state holder. Its visibility follows
        // showEmpty, and its text and button follow mType.
        if (result == null || result.list == null || result.list.size() == 0) {
            if (holder instanceof EmptyHolder) {
                if (showEmpty) {
                    holder.mView.setVisibility(View.VISIBLE);
                    // Mode 1 shows a button that opens TarentoActivity; other modes show only the
                    // text.
                    if (mType == 1) {
                        ((EmptyHolder) holder).emptyText.setText("您还没有关注任何人~");
                        ((EmptyHolder) holder).emptyButton.setVisibility(View.VISIBLE);
                        ((EmptyHolder) holder).emptyButton.setText("关注达人");
                        ((EmptyHolder) holder).emptyButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                context.startActivity(new Intent(context, TarentoActivity.class));
                            }
                        });
                    } else {
                        ((EmptyHolder) holder).emptyText.setText("你还没有粉丝哦~");
                    }
                } else {
                    holder.mView.setVisibility(View.GONE);
                }
            }
        }
        // Only view type 1 builds a HolderFollowItem, and getItemViewType returns type 1 only for
        // positions below the list size, so position is a valid list index here.
        if (holder instanceof HolderFollowItem && result != null && result.list != null && result.list.size() > 0) {
            final Follow item = result.list.get(position);
            // A nickname replaces the screen name as the title, and the screen name then moves
            // into the tag in parentheses; without a nickname the tag is hidden. Example: nickname
            // "A" and screen_name "b" show as "A" with tag "(b)".
            if (TextUtils.isEmpty(item.nickname)) {
                (((HolderFollowItem) holder)).follow_name.setText(item.screen_name);
                ((HolderFollowItem) holder).follow_tag.setVisibility(View.GONE);
            } else {
                (((HolderFollowItem) holder)).follow_name.setText(item.nickname);
                ((HolderFollowItem) holder).follow_tag.setVisibility(View.VISIBLE);
                ((HolderFollowItem) holder).follow_tag.setText("(" + item.screen_name + ")");
            }
            FrescoImgUtils.displayAvatarUrl(item.avatar, (((HolderFollowItem) holder)).avatar);
            // Views are reused, so each branch sets visibility explicitly in both directions;
            // otherwise a recycled row could keep the previous row's state.
            if (TextUtils.isEmpty(item.description)) {
                (((HolderFollowItem) holder)).follow_summary.setVisibility(View.GONE);
            } else {
                (((HolderFollowItem) holder)).follow_summary.setVisibility(View.VISIBLE);
                (((HolderFollowItem) holder)).follow_summary.setText(item.description);
            }
            // is_mutual takes priority over is_follow. A mutual entry shows friend_hxgz; otherwise
            // a followed entry shows friend_ygz; otherwise the row shows friend_jgz. The drawable
            // id also goes into the tag, because the click handler reads the state back from
            // there.
            if (item.is_mutual == 1) {
                ((HolderFollowItem) holder).relation.setImageResource(R.drawable.friend_hxgz);
                (((HolderFollowItem) holder)).relation.setTag(R.drawable.friend_hxgz);
            } else if (item.is_follow == 1) {
                ((HolderFollowItem) holder).relation.setImageResource(R.drawable.friend_ygz);
                (((HolderFollowItem) holder)).relation.setTag(R.drawable.friend_ygz);
            } else {
                ((HolderFollowItem) holder).relation.setImageResource(R.drawable.friend_jgz);
                (((HolderFollowItem) holder)).relation.setTag(R.drawable.friend_jgz);
            }
            (((HolderFollowItem) holder)).linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // user_id is parsed as a long, so a non-numeric id throws
                    // NumberFormatException when the row is tapped.
                    UserProfileActivity.start(context, item.screen_name, Long.parseLong(item.user_id));
                }
            });
            ((HolderFollowItem) holder).relation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state is read from the tag rather than from item, because the dialogs
                    // change the tag and the icon directly.
                    int tag = getDrawableId(((HolderFollowItem) holder).relation);
                    // In mode 1 every state opens the same menu. Otherwise a mutual row opens the
                    // removal menu, a friend_jgz row opens the follow menu, and a friend_ygz row
                    // does nothing.
                    if (mType == 1) {
                        showDialog(item, position, holder);
                    } else {
                        if (tag == R.drawable.friend_hxgz) {
                            showRemoveFunDialog(item, position, holder);
                        } else if (tag == R.drawable.friend_jgz) {
                            showFunDialog(item, position, holder);
                        }
                    }
                }
            });
        }
    }

    /**
     * The cast fails if the tag is unset or is not an Integer. onBindViewHolder sets the tag
     * before it attaches the listener that calls this method.
     */
    private int getDrawableId(ImageButton relation) {
        return (Integer) relation.getTag();
    }

    /**
     * 取消关注
     *
     * @param user_id
     */
    private void removeFollow(String user_id) {
        // Callers change the list and the icon before this request is sent. Success does nothing
        // more, and failure is only passed to XiciApp.onFailureRequest, so the local change stays.
        ApiCityClient.remove_follow(context, user_id, new XiciResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                super.onFailure(statusCode, headers, responseString, error);
                XiciApp.onFailureRequest(statusCode, headers, responseString, error);
            }
        });
    }

    /**
     * 关注用户
     *
     * @param user_id
     */
    private void addFollow(final String user_id) {
        // The icon, tag and list entry are already set to mutual before this call. A failure is
        // reported and the entry set back.
        ApiCityClient.add_follow(context, user_id, new XiciResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                super.onFailure(statusCode, headers, responseString, error);
                XiciApp.onFailureRequest(statusCode, headers, responseString, error);
                // Matches entries by Follow.id, the same id that was sent to add_follow, and
                // clears is_mutual on every match. is_follow is left as it was, so the rebound row
                // shows friend_ygz or friend_jgz depending on that flag.
                if (result != null && result.list != null) {
                    for (Follow f : result.list) {
                        if (TextUtils.equals(f.id, user_id)) {
                            f.is_mutual = 0;
                        }
                    }
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 添加备注
     *
     * @param user_id
     * @param remark
     */
    private void addRemark(String user_id, String remark) {
        // The nickname is already written into the list before this call. On failure, the message
        // parsed by XiciResult.city_fail is shown as a toast and the local nickname stays. If
        // parsing the failure fails, the exception is only printed.
        ApiCityClient.add_remark(context, user_id, remark, new XiciResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                super.onFailure(statusCode, headers, responseString, error);
                try {
                    XiciResult result = XiciResult.city_fail(responseString);
                    UIUtil.showToast(context, result.msg);
                } catch (XiciException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showFunDialog(final Follow follow, final int position, final BaseHolder holder) {
        // Menu for a friend_jgz row outside mode 1. Item 0 switches the row to mutual at once and
        // sends addFollow. Item 1 opens AppMailItemActivity for this user. Item 2, and any other
        // index, just dismisses the menu.
        mSelectDialog = new MaterialDialog.Builder(context)
                .items(R.array.add_follow_array)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        switch (which) {
                            case 0:
                                ((HolderFollowItem) holder).relation.setImageResource(R.drawable.friend_hxgz);
                                (((HolderFollowItem) holder)).relation.setTag(R.drawable.friend_hxgz);
                                // The model is updated as well as the view, so the row stays
                                // mutual the next time it is rebound.
                                result.list.get(position).is_mutual = 1;
                                addFollow(follow.id);
                                break;
                            case 1:
                                AppMailItemActivity.start(context, Long.parseLong(follow.user_id), follow.screen_name);

                                break;
                            case 2:
                                if (mSelectDialog != null) {
                                    mSelectDialog.dismiss();
                                }
                                break;
                            default:
                                if (mSelectDialog != null) {
                                    mSelectDialog.dismiss();
                                }
                                break;

                        }
                    }
                })
                .show();
    }

    private void showRemoveFunDialog(final Follow follow, final int position, final BaseHolder holder) {
        // Menu for a mutual row outside mode 1. Item 0 asks for confirmation through a Snackbar,
        // and only its action clears both flags, sets the icon and tag to friend_jgz, refreshes
        // and calls removeFollow. The entry stays in the list.
        mSelectDialog = new MaterialDialog.Builder(context)
                .items(R.array.remove_follow_array)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        switch (which) {
                            case 0:
                                String showname;
                                // The confirmation text uses the nickname when there is one and
                                // falls back to the screen name.
                                if (!TextUtils.isEmpty(follow.nickname)) {
                                    showname = follow.nickname;
                                } else {
                                    showname = follow.screen_name;
                                }
                                Snackbar.make(mCoordinatorLayout, "不再关注" + showname + "了?", Snackbar.LENGTH_LONG).setAction("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        follow.is_mutual = 0;
                                        follow.is_follow = 0;
                                        ((HolderFollowItem) holder).relation.setTag(R.drawable.friend_jgz);
                                        ((HolderFollowItem) holder).relation.setImageResource(R.drawable.friend_jgz);
                                        notifyDataSetChanged();
                                        removeFollow(follow.id);
                                    }
                                }).show();
                                break;
                            case 1:
                                AppMailItemActivity.start(context, Long.parseLong(follow.user_id), follow.screen_name);
                                break;
                            case 2:
                                if (mSelectDialog != null) {
                                    mSelectDialog.dismiss();
                                }
                                break;
                            default:
                                if (mSelectDialog != null) {
                                    mSelectDialog.dismiss();
                                }
                                break;

                        }
                    }
                })
                .show();
    }


    private void showDialog(final Follow follow, final int position, final BaseHolder holder) {
        // Mode 1 menu with four items: 0 edits the remark, 1 opens AppMailItemActivity, 2
        // unfollows after Snackbar confirmation, and 3 or any other index dismisses the menu.
        mSelectDialog = new MaterialDialog.Builder(context)
                .items(R.array.follow_array)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        switch (which) {
                            case 0:
                                // The remark input is prefilled with the current nickname and
                                // limited to 10 characters.
                                new MaterialDialog.Builder(context)
                                        .title(R.string.add_remark)
                                        .inputType(8289)
                                        .inputMaxLength(10)
                                        .positiveText(R.string.ok)
                                        .negativeText(R.string.cancel)
                                        .callback(new MaterialDialog.ButtonCallback() {
                                            @Override
                                            public void onNegative(MaterialDialog dialog) {
                                                super.onNegative(dialog);
                                                // The keyboard is hidden on both cancel and confirm,
                                                // so it does not stay up after the dialog closes.
                                                hideSoftInput(dialog.getInputEditText());
                                            }
                                        })
                                        .input("添加用户备注", follow.nickname, new MaterialDialog.InputCallback() {
                                            @Override
                                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                                // Confirm writes the nickname into the list first so
                                                // the row shows it at once, then sends add_remark
                                                // with Follow.id.
                                                result.list.get(position).nickname = input.toString();
                                                notifyDataSetChanged();
                                                addRemark(follow.id, input.toString());
                                                hideSoftInput(dialog.getInputEditText());
                                            }
                                        })
                                        .show();
                                break;
                            case 1:
                                AppMailItemActivity.start(context, Long.parseLong(follow.user_id), follow.screen_name);
                                break;
                            case 2:
                                String showname;
                                if (!TextUtils.isEmpty(follow.nickname)) {
                                    showname = follow.nickname;
                                } else {
                                    showname = follow.screen_name;
                                }
                                Snackbar.make(mCoordinatorLayout, "不再关注 " + showname + "了?", Snackbar.LENGTH_LONG).setAction("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Unlike the other removal menu, this one drops the entry
                                        // from the list through remove(Object), then sends the
                                        // request and refreshes. Removing the last entry turns the
                                        // list into the single empty-state row.
                                        result.list.remove(follow);
                                        removeFollow(follow.id);
                                        notifyDataSetChanged();
                                    }
                                }).show();
                                break;
                            case 3:
                                if (mSelectDialog != null) {
                                    mSelectDialog.dismiss();
                                }
                                break;
                            default:
                                if (mSelectDialog != null) {
                                    mSelectDialog.dismiss();
                                }
                                break;

                        }
                    }
                })
                .show();
    }

    /**
     * editText is the dialog's input field. Its window token tells the input method which window's
     * keyboard to close.
     */
    private void hideSoftInput(EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }


    /**
     * The footer is hidden when mType is not 1, although getItemViewType only returns this type in
     * mode 1.
     */
    public class HolderFollowFooterItem extends BaseHolder {
        private final LinearLayout footer;

        public HolderFollowFooterItem(View itemView) {
            super(itemView);
            footer = (LinearLayout) itemView.findViewById(R.id.bottom_button);
            if (mType != 1) {
                footer.setVisibility(View.GONE);
            }
        }
    }

    public class HolderFollowItem extends BaseHolder {
        private final DraweeView avatar;
        private final TextView follow_name;
        private final TextView follow_summary;
        private final TextView follow_tag;
        /**
         * Its tag holds the drawable id of the current icon and serves as the row's follow state
         * when a click is handled.
         */
        private ImageButton relation;

        private LinearLayout linearLayout;

        public HolderFollowItem(View itemView) {
            super(itemView);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.follow_view);
            follow_name = (TextView) itemView.findViewById(R.id.follow_name);
            follow_summary = (TextView) itemView.findViewById(R.id.follow_summary);
            follow_tag = (TextView) itemView.findViewById(R.id.follow_tag);
            avatar = (DraweeView) itemView.findViewById(R.id.follow_avatar);
            relation = (ImageButton) itemView.findViewById(R.id.relation);
        }
    }
}
