package net.minerex.newapp.ui.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.support.util.FrescoImgUtils;
import net.minerex.newapp.ui.web.NewWebViewActivity;

/**
 * Paged ListView with pull-to-refresh and an empty hint. Subclasses build mAdapter, load the first
 * page in loadfirst and further pages in loadnext, and end every request with
 * {@link #onFinishRequest(boolean, boolean, boolean)}; the next page is asked for when the list is
 * scrolled to its end and the last answer said there is more.
 */
public abstract class BaseListViewFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    protected BaseAdapter mAdapter;
    protected SwipeRefreshLayout mSwipeLayout;
    protected Button empty_button;
    /** True until the subclass has started its first load. */
    protected boolean first = true;
    protected int page = 1;
    protected int pagesize = 20;

    private ListView mListView;
    private View mEmptyLayout;
    private TextView mEmptyText;
    private View mFooter;
    private boolean footerShown = false;
    private boolean hasMore = false;
    private boolean loading = false;

    protected abstract void buildListAdapter();

    protected abstract void loadfirst();

    protected abstract void loadnext();

    /** position counts list items only, header rows excluded. */
    protected abstract void listViewItemClick(AdapterView parent, View view, int position, long id);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_list, container, false);
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary_color));
        mSwipeLayout.setOnRefreshListener(this);
        mListView = (ListView) view.findViewById(android.R.id.list);
        mEmptyLayout = view.findViewById(R.id.empty_layout);
        mEmptyText = (TextView) view.findViewById(R.id.empty_text);
        empty_button = (Button) view.findViewById(R.id.empty_btn);
        mFooter = inflater.inflate(R.layout.list_footer_base, mListView, false);
        footerShown = false;
        mListView.setOnScrollListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (isPositionBetweenHeaderViewAndFooterView(position)) {
                    listViewItemClick(parent, v, position - mListView.getHeaderViewsCount(), id);
                }
            }
        });
        // Kept when only the view is rebuilt (back stack), so its rows come back with it.
        if (mAdapter == null) {
            buildListAdapter();
        }
        return view;
    }

    /** Puts mAdapter on the list; headers should be added before. */
    public void BaseListSetAdaper() {
        mListView.setAdapter(mAdapter);
    }

    public ListView getListView() {
        return mListView;
    }

    public void setEmptyText(String text) {
        mEmptyText.setText(text);
    }

    /** Shows the empty hint while the adapter has no rows, hides it otherwise. */
    public void showEmptyifNeed() {
        if (mEmptyLayout == null) {
            return;
        }
        boolean empty = mAdapter == null || mAdapter.getCount() == 0;
        mEmptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /** Adds a banner header showing imgUrl that opens link; it can be closed for this run of the app. */
    public void AddHeader(String imgUrl, final String link) {
        if (getActivity() == null) {
            return;
        }
        final View header = LayoutInflater.from(getActivity()).inflate(R.layout.list_header_banner, mListView, false);
        FrescoImgUtils.displayBigRectImage(imgUrl, (DraweeView) header.findViewById(R.id.banner));
        header.findViewById(R.id.banner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(link)) {
                    NewWebViewActivity.start(getActivity(), link, "");
                }
            }
        });
        header.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XiciApp.closeheadvad = true;
                mListView.removeHeaderView(header);
            }
        });
        mListView.addHeaderView(header, null, false);
    }

    /** True when the list position is a row of mAdapter, not a header or footer. */
    public boolean isPositionBetweenHeaderViewAndFooterView(int position) {
        int row = position - mListView.getHeaderViewsCount();
        return mAdapter != null && row >= 0 && row < mAdapter.getCount();
    }

    /**
     * Ends a request: stops the refresh spinner, and remembers whether another page can be loaded
     * (showing the "load more" footer while it can).
     */
    protected void onFinishRequest(boolean fromTop, boolean error, boolean hasMore) {
        loading = false;
        this.hasMore = hasMore && !error;
        if (mSwipeLayout != null) {
            mSwipeLayout.setRefreshing(false);
        }
        if (mListView == null) {
            return;
        }
        if (this.hasMore && !footerShown) {
            mListView.addFooterView(mFooter, null, false);
        } else if (!this.hasMore && footerShown) {
            mListView.removeFooterView(mFooter);
        }
        footerShown = this.hasMore;
    }

    @Override
    public void onRefresh() {
        loading = true;
        loadfirst();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean atEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        if (atEnd && hasMore && !loading && mAdapter != null && mAdapter.getCount() > 0) {
            loading = true;
            loadnext();
        }
    }
}
