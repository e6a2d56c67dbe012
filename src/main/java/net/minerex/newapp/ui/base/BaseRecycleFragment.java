/*
 * Provides a base fragment for a pull-to-refresh RecyclerView list with endless paging. Subclasses
 * supply the adapter through buildListAdapter, which is wrapped in a header-and-footer adapter,
 * and fetch data in loadfirst and loadnext. The swipe gesture triggers loadfirst and scrolling
 * near the end triggers loadnext. The isLoading and hasMore flags are shared between these
 * triggers and the request callbacks: they stop swipe and scroll from starting a load while one is
 * pending, and stop paging once no page is left. Each load must end with onFinishRequest or
 * onFailureRequest, which clear isLoading, set the footer and stop the refresh spinner.
 */
package net.minerex.newapp.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cundong.recyclerview.EndlessRecyclerOnScrollListener;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.cundong.recyclerview.LoadingFooter;
import com.cundong.recyclerview.RecyclerViewStateUtils;
import com.orhanobut.hawk.Hawk;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.XiciResult;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.widget.IndexHeader;
import net.minerex.newapp.support.widget.materialdesign.utils.Utils;

import org.apache.http.Header;

public abstract class BaseRecycleFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener
{

    public static final String SAVENAME = "RycycleListCache";
    public SwipeRefreshLayout mSwipeLayout;
    public RecyclerView mListView;
    public IndexHeader mIndexHeader;
    public OnScorllYListener Ylistener;
    public View view;
    protected RecyclerView.Adapter mAdapter;
    /**
     * False until a request or setHasMore reports more pages, so scrolling loads nothing before
     * the first page has been answered.
     */
    private boolean hasMore = false;
    /**
     * Set when a swipe or scroll load starts, and cleared by either request callback or by a
     * rebuilt view; while it is true, onRefresh and onLoadNextPage start nothing.
     */
    private boolean isLoading = false;
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;
    /**
     * When false, the load callbacks leave the footer alone, so it stays in the UnShow state set
     * by setShowBottom.
     */
    private boolean showBottom = true;
    /**
     * Footer state captured in onDestroyView and reapplied in onViewCreated, so a rebuilt view
     * shows the same footer.
     */
    private LoadingFooter.State state;
    private LinearLayoutManager layoutManager;
    private int lastVisibleItem;
    /**
     * Taken from the inflated view and cast to Activity on every footer update, so the fragment
     * must be hosted where that cast holds.
     */
    private Context context;
    /**
     * Attached only to the network-error footer, so tapping it retries the next page; it calls
     * loadnext without consulting isLoading or hasMore.
     */
    private View.OnClickListener mFooterClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // loading more
            RecyclerViewStateUtils.setFooterViewState((Activity) context, mListView, LoadingFooter.State.Loading,
                null
            );
            loadnext();
        }
    };
    private EndlessRecyclerOnScrollListener mOnScrollListener = new EndlessRecyclerOnScrollListener()
    {
        // Running sum of vertical deltas since the listener was built, which gives the list's
        // scroll offset: scrolling down 30 and then up 10 reports 20.
        int totalDy = 0;

        @Override
        public void onScrolled(RecyclerView recyclerView,int dx,int dy)
        {
            super.onScrolled(recyclerView,dx,dy);
            totalDy += dy;
            lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            onScrollY(totalDy);
            if ( Ylistener != null )
                Ylistener.onScrollY(totalDy);
        }

        @Override
        public void onLoadNextPage(View view)
        {
            super.onLoadNextPage(view);
            // Skips the request while one is pending and once the last page has been reached, so
            // repeated end-of-list events do not stack requests.
            if ( !isLoading && hasMore )
            {
                isLoading = true;
                if ( showBottom )
                    RecyclerViewStateUtils.setFooterViewState(
                        (Activity) context,mListView,LoadingFooter.State.Loading,
                        null
                    );
                loadnext();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    )
    {
        // getLayout may be overridden, but the layout must still contain swipe_container and
        // recycle_list, which are looked up next.
        view = inflater.inflate(getLayout(),container,false);
        mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        mSwipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary_color));
        mListView = (RecyclerView) view.findViewById(R.id.recycle_list);
        context = view.getContext();
        layoutManager = new LinearLayoutManager(context);
        mListView.setLayoutManager(layoutManager);
        RecyclerView.ItemAnimator animator = mListView.getItemAnimator();
        // A zero change duration stops rebound rows from animating when the data is refreshed.
        animator.setChangeDuration(0);
        mListView.setItemAnimator(animator);
        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Guarded because the swipe layout is only set once onCreateView has run.
        if ( mSwipeLayout != null )
        {
            mSwipeLayout.setRefreshing(false);
            mSwipeLayout.destroyDrawingCache();
            mSwipeLayout.clearAnimation();
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        mSwipeLayout.setRefreshing(false);
        // Saved so that onViewCreated can restore the footer when the fragment's view is rebuilt.
        state = RecyclerViewStateUtils.getFooterViewState(mListView);
    }

    public void setRefreshEnabled(boolean enable)
    {
        mSwipeLayout.setEnabled(enable);
    }

    protected int getLayout()
    {
        return R.layout.fragment_base_recycle;
    }

    @Override
    public void onViewCreated(View view,@Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view,savedInstanceState);
        mSwipeLayout.setOnRefreshListener(this);

        mListView.addOnScrollListener(mOnScrollListener);
        mIndexHeader = new IndexHeader(getContext());

        // buildListAdapter must assign mAdapter before the wrapper is built on the next line; the
        // list shows the wrapper, and notifyDataSetChanged refreshes the wrapper.
        buildListAdapter();
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mAdapter);
        mListView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        if ( state != null )
            RecyclerViewStateUtils.setFooterViewState(getActivity(),mListView,state,null);
        // Cleared so that a load still pending when the previous view was destroyed cannot block
        // swipe and scroll loading on the new view.
        isLoading = false;
    }

    public void setOnScorllYListener(OnScorllYListener listener)
    {
        Ylistener = listener;
    }

    private void notifyDataSetChanged()
    {
        mHeaderAndFooterRecyclerViewAdapter.notifyDataSetChanged();
    }

    public void setShowBottom(boolean showBottom)
    {
        this.showBottom = showBottom;
        if ( !showBottom )
            RecyclerViewStateUtils.setFooterViewState(
                (Activity) context,mListView,LoadingFooter.State.UnShow,
                null
            );
        else
            RecyclerViewStateUtils.setFooterViewState(
                (Activity) context,mListView,LoadingFooter.State.Normal,
                null
            );
    }

    protected abstract void buildListAdapter();

    protected abstract void loadfirst();

    protected abstract void loadnext();

    /**
     * Hook for subclasses, called with the running offset just before the external listener.
     */
    public void onScrollY(int y)
    {
    }

    protected void onFinishRequest(boolean isRefreshFromTop,boolean error,boolean morePage)
    {
        isLoading = false;
        hasMore = morePage;
        if ( showBottom )
        {
            // The three footer updates run in order and the last matching one wins. An error shows
            // the retry footer even when morePage is false, no more pages shows TheEnd, and
            // otherwise Normal stays.
            RecyclerViewStateUtils.setFooterViewState(
                (Activity) context,mListView,LoadingFooter.State.Normal,
                null
            );
            if ( !morePage )
                RecyclerViewStateUtils.setFooterViewState(
                    (Activity) context,mListView,LoadingFooter.State.TheEnd,
                    null
                );
            if ( error ) // network error
                RecyclerViewStateUtils.setFooterViewState(
                    (Activity) context,mListView,LoadingFooter.State.NetWorkError,
                    mFooterClick
                );
        }
        notifyDataSetChanged();
        mSwipeLayout.setRefreshing(false);
    }

    @Override
    protected void onFailureRequest(int statusCode,Header[] headers,String error,Throwable throwable)
    {
        isLoading = false;
        notifyDataSetChanged();
        mSwipeLayout.setRefreshing(false);
        // Cleared so scrolling stops paging after a failure; only the retry footer or a swipe
        // refresh starts loading again.
        hasMore = false;
        if ( showBottom )
        {
            RecyclerViewStateUtils.setFooterViewState(
                (Activity) context,mListView,LoadingFooter.State.NetWorkError,
                mFooterClick
            );
        }
        // Toasts and token renewal happen only when the device has a network; otherwise no message
        // is shown.
        if ( Utils.checkNetWork(getActivity()) ) // 网络没问题
        {
            if ( statusCode == 417 ) //token error
            {
                getcitytoken();
            }
            else
            {
                // 检查数据
                try
                {
                    // Parses the error body. A non-empty msg is shown as it is, while an empty msg
                    // or a parse failure falls back to the generic city_api_error text.
                    XiciResult result = XiciResult.city_fail(error);
                    if ( !TextUtils.isEmpty(result.msg) )
                        UIUtil.showToast(getContext(),result.msg);
                    else
                        UIUtil.showToast(getContext(),R.string.city_api_error);
                }
                catch ( XiciException e )
                {
                    UIUtil.showToast(getContext(),R.string.city_api_error);
                    e.printStackTrace();
                }
            }
        }
    }

    protected RecyclerView.Adapter getAdapter()
    {
        return mAdapter;
    }

    @Override
    public void onRefresh()
    {
        if ( !isLoading )
        {
            // A swipe during a pending load is refused, and its spinner is stopped at once instead
            // of starting a second request.
            loadfirst();
            isLoading = true;
        }
        else
        {
            mSwipeLayout.setRefreshing(false);
        }
    }

    public RecyclerView getListView()
    {
        return mListView;
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    public void setRefreshing(boolean refreshing)
    {
        mSwipeLayout.setRefreshing(refreshing);
    }

    @Override
    public void getcitytoken()
    {
        XiciApp.getCityToken();
    }

    public void saveTemp(String getListStr,String typeName)
    {
        try
        {
            // A null typeName throws here and is caught below, so nothing is saved; an empty one
            // is skipped. Keys are prefixed, so typeName news is stored under type_news.
            if ( !typeName.equals("") )
            {
                Hawk.put("type_" + typeName,getListStr);
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    public String getTemp(String typeName)
    {
        try
        {
            // Uses the same type_ prefix as saveTemp, and returns an empty string when nothing is
            // cached or reading fails.
            String listStr = Hawk.get("type_" + typeName,"");
            return listStr;
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        return "";
    }

    public boolean isHasMore()
    {
        return hasMore;
    }

    /**
     * Sets paging state without a request, and updates the footer the same way as onFinishRequest
     * except for the error case.
     */
    public void setHasMore(boolean hasMore)
    {
        this.hasMore = hasMore;
        if ( showBottom )
        {
            RecyclerViewStateUtils.setFooterViewState(
                (Activity) context,mListView,LoadingFooter.State.Normal,
                null
            );
            if ( !hasMore )
                RecyclerViewStateUtils.setFooterViewState(
                    (Activity) context,mListView,LoadingFooter.State.TheEnd,
                    null
                );
        }
    }

    /**
     * Receives the same running vertical offset that onScrollY gets.
     */
    public interface OnScorllYListener
    {
        void onScrollY(int distance);
    }
}
