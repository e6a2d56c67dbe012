package net.minerex.newapp.ui.thread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.Floor;
import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.DeviceUtil;
import net.minerex.newapp.support.util.ImageUtils;
import net.minerex.newapp.support.util.UMeng5Util;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.support.widget.emojicon.EmojiconHandler;
import net.minerex.newapp.ui.adapter.ArrayAdapter;
import net.minerex.newapp.ui.base.BaseListViewFragment;

/**
 * The floors of one thread, a page at a time from the server. A tap on a floor replies to its
 * author; reply() without a floor replies to the thread's author.
 */
public class FloorListFragment extends BaseListViewFragment {

    private static final int REQUEST_REPLY = 1;
    /** A picture in a floor's text: [img]url[/img]. */
    private static final Pattern IMG = Pattern.compile("\\[img\\](.*?)\\[/img\\]");

    private int bid;
    private long tid;
    private int startPage;
    private String bname = "";

    static FloorListFragment newInstance(int bid, long tid, int page) {
        FloorListFragment fragment = new FloorListFragment();
        Bundle b = new Bundle();
        b.putInt("bid", bid);
        b.putLong("tid", tid);
        b.putInt("page", Math.max(page, 1));
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected void buildListAdapter() {
        mAdapter = new FloorAdapter(getActivity());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bid = getArguments().getInt("bid");
        tid = getArguments().getLong("tid");
        startPage = getArguments().getInt("page");
        BaseListSetAdaper();
        if (first) {
            first = false;
            setEmptyText(getString(R.string.load_wait));
            mSwipeLayout.setRefreshing(true);
            loadfirst();
        }
    }

    @Override
    protected void loadfirst() {
        load(startPage);
    }

    @Override
    protected void loadnext() {
        load(page + 1);
    }

    private void load(final int pageToLoad) {
        final boolean fromTop = pageToLoad == startPage;
        ApiClient.doc_floors(getActivity(), bid, tid, pageToLoad, new XiciResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    Floor.FloorListResult result = Floor.parseList(content);
                    page = pageToLoad;
                    bid = result.bid != 0 ? result.bid : bid;
                    bname = result.bname == null ? "" : result.bname;
                    ActionBar actionBar = getActionBar();
                    if (actionBar != null && !TextUtils.isEmpty(result.title)) {
                        actionBar.setTitle(result.title);
                    }
                    FloorAdapter adapter = (FloorAdapter) mAdapter;
                    if (fromTop) {
                        adapter.clearDontNotfy();
                    }
                    adapter.addAll(result.list);
                    onFinishRequest(fromTop, false, pageToLoad < result.pages);
                } catch (XiciException e) {
                    OnApiException(e);
                    onFinishRequest(fromTop, true, false);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                onAPIFailure();
                onFinishRequest(fromTop, true, false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (getActivity() != null) {
                    setEmptyText(getString(R.string.forum_floor_none));
                    showEmptyifNeed();
                }
            }
        });
    }

    /** Shares the thread by its address; 同城圈 posts it to the city wall with its board. */
    void share(String title) {
        UMeng5Util.setFloorShare(getActivity(), title, title, "http://m.forum.example/d" + tid + ".htm", "", bid, bname, false);
    }

    @Override
    protected void listViewItemClick(AdapterView parent, View view, int position, long id) {
        reply(((FloorAdapter) mAdapter).getItem(position));
    }

    /** Opens the reply screen: to the given floor's author, or to the thread's author when null. */
    void reply(Floor floor) {
        if (!XiciApp.islogined()) {
            startLoginActivity(bid, bname);
            return;
        }
        boolean toAuthor = floor == null || floor.index <= 1;
        String pre = toAuthor ? getString(R.string.doc_reply_author)
                : getString(R.string.forum_reply_floor, floor.index, floor.username);
        long userid = floor == null ? 0 : floor.userid;
        startActivityForResult(DocReplyActivity.getIntent(getActivity(), bid, (int) tid, userid, pre, bname),
                REQUEST_REPLY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REPLY && resultCode == Activity.RESULT_OK) {
            mSwipeLayout.setRefreshing(true);
            onRefresh();
        }
    }

    private static class FloorAdapter extends ArrayAdapter<Floor> {
        FloorAdapter(Context context) {
            super(context, null);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.forum_floor_item, parent, false);
            }
            Floor floor = getItem(position);
            ((TextView) convertView.findViewById(R.id.forum_floor_user)).setText(floor.username);
            ((TextView) convertView.findViewById(R.id.forum_floor_index))
                    .setText(context.getString(R.string.forum_floor_index, floor.index));
            ((TextView) convertView.findViewById(R.id.forum_floor_time)).setText(floor.createtime);
            String text = floor.text == null ? "" : floor.text;
            LinearLayout images = (LinearLayout) convertView.findViewById(R.id.forum_floor_images);
            images.removeAllViews();
            Matcher m = IMG.matcher(text);
            while (m.find()) {
                ImageView image = new ImageView(context);
                image.setAdjustViewBounds(true);
                image.setPadding(0, DeviceUtil.dp2px(8), 0, 0);
                images.addView(image, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ImageUtils.displayWebImage(m.group(1), image);
            }
            ((TextView) convertView.findViewById(R.id.forum_floor_text))
                    .setText(EmojiconHandler.replaceFace(context, IMG.matcher(text).replaceAll("").trim()));
            return convertView;
        }
    }
}
