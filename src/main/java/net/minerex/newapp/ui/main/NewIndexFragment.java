/*
 * Shows the home feed as a list backed by a local database cursor: fetched pages are written
 * through IndexDao, and the list refreshes from a cursor loader rather than from the response.
 * onActivityCreated creates the DAO, starts loader 0 and requests the banner. The loader's first
 * result calls loadfirst, so the first fetch starts only after the stored rows are on screen. Each
 * page is parsed and bulk-inserted on a background task, then onFinishRequest reports whether more
 * pages exist and page advances. Item taps log an analytics event and open either a native thread
 * screen or a web page.
 */
package net.minerex.newapp.ui.main;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.dao.IndexDao;
import net.minerex.newapp.data.pojo.Banner;
import net.minerex.newapp.data.pojo.Index;
import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.TaskUtils;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.adapter.IndexCursorAdapter;
import net.minerex.newapp.ui.base.BaseListViewFragment;
import net.minerex.newapp.ui.thread.FloorListActivity;
import net.minerex.newapp.ui.web.NewWebViewActivity;

public class NewIndexFragment extends BaseListViewFragment implements LoaderManager.LoaderCallbacks<Cursor>{


    private ArrayList<Index> mList=new ArrayList<>();
    private String mLink_url;
    private String mPic_url;
    private RadioGroup radio;

    FragmentTransaction transaction;
    private NewIndexFragment getNewIndexFragment(){
        NewIndexFragment newIndexFragment = (NewIndexFragment) getChildFragmentManager().findFragmentByTag(NewIndexFragment.class.getName());
        if(newIndexFragment==null)
            newIndexFragment=new NewIndexFragment();
        return newIndexFragment;
    }

    private ActiviesFragment ActiviesFragment(){
        ActiviesFragment activiesFragment = (ActiviesFragment) getChildFragmentManager().findFragmentByTag(ActiviesFragment.class.getName());
        if(activiesFragment==null)
            activiesFragment=new ActiviesFragment();
        return  activiesFragment;
    }

    private IndexDao indexDao;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText("");
        // Created before initLoader because onCreateLoader reads it.
        indexDao =new IndexDao(XiciApp.getContext());
        getLoaderManager().initLoader(0,null,this);
        // The banner request runs alongside the loader and does not wait for it.
        GetBanner();
    }

    /**
     * With a non-empty list and XiciApp.closeheadvad false, the first banner becomes the list
     * header, its link suffixed with ?xiciapp=1. BaseListSetAdaper runs for any non-null result,
     * always after the header is added.
     */
    private void GetBanner(){
        ApiClient.get_banner(getActivity(), "home", new XiciResponseHandler() {
            @Override
            public void onSuccess(String content) {

                super.onSuccess(content);
                try {
                    Banner.BannerResult result=Banner.parse(content);
                    if(result!=null){
                        if(result.list.size()>0&& !XiciApp.closeheadvad){
                            MobclickAgent.onEvent(getActivity(),"v2_index_banner");
                            AddHeader(result.list.get(0).pic_url,result.list.get(0).link_url+"?xiciapp=1");
                        }
                        BaseListSetAdaper();

                    }
                    else
                    {
                        onFinishRequest();
                    }
                } catch (XiciException e) {
                    OnApiException(e);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                // A banner failure stops the refresh spinner and ends the request as failed for
                // the current page.
                mSwipeLayout.setRefreshing(false);
                onAPIFailure();
                onFinishRequest(page==1,true,false);
            }
        });
    }

    @Override
    protected void loadfirst() {
        // Pull-to-refresh restarts from page 1; loadnext keeps whatever page the last full
        // response advanced to.
        page=1;
        GetHomePage();
    }

    @Override
    protected void loadnext() {
        GetHomePage();
    }
    @Override
    protected void listViewItemClick(AdapterView parent, View view, int position, long id) {
        Index index=((IndexCursorAdapter)mAdapter).getIndexItem(position);
        // Type 4 items ignore taps entirely, with no analytics event.
        if(index.getType()==4)
            return;
        String url=index.getLink_url();
        //友盟统计文章点击
        HashMap<String,String> map=new HashMap<>();
        map.put("URL", index.getLink_url());
        map.put("推送日期", index.getUpdatetime());
        map.put("标题", index.getTitle());
        map.put("类型", String.valueOf(index.getType()));
        MobclickAgent.onEvent(getActivity(),"v2_index_content",map);

        // Thread links open natively. The tid is the text between the prefix and ".htm", e.g.
        // ".../d12345.htm" gives 12345. A URL without ".htm" after the prefix, or with non-digits
        // before it, opens in the web view instead.
        if(url.startsWith("http://www.forum.example/d")){
            // Only tid and title are set; the other thread fields keep their defaults.
            net.minerex.newapp.data.pojo.Thread thread=new net.minerex.newapp.data.pojo.Thread();
            try {
                thread.tid= Long.parseLong((String)url.subSequence("http://www.forum.example/d".length(),url.indexOf(".htm")));
            } catch (IndexOutOfBoundsException | NumberFormatException e) {
                NewWebViewActivity.start(getActivity(),url+"?xiciapp=1",index.getTitle());
                return;
            }
            thread.title=index.getTitle();
            FloorListActivity.start(getActivity(),1446230,thread, 0);
        }
        else{

            // Type 3 items log an extra ad event before opening in the web view like any other
            // non-thread link.
            if(index.getType()==3)
                MobclickAgent.onEvent(getActivity(),"v2_index_ad");
            NewWebViewActivity.start(getActivity(),url+"?xiciapp=1",index.getTitle());
        }
    }

    @Override
    protected void buildListAdapter() {
        // Starts with no cursor; rows arrive only through onLoadFinished.
        mAdapter =new IndexCursorAdapter(getActivity(),null);
    }

    private void GetHomePage(){
        ApiClient.get_homepage(getActivity(), page, new XiciResponseHandler() {
            @Override
            public void onSuccess(String content) {

                super.onSuccess(content);
                mSwipeLayout.setRefreshing(false);
                try {
                    // The current page number is passed to the parser along with the body.
                    final Index.IndexResult result=Index.parseAnd(content,page);
                    if(result!=null){
                        TaskUtils.executeAsyncTask(new AsyncTask<Object,Object,Object>(){
                            @Override
                            protected Object doInBackground(Object... params) {
                                // Page 1 or below inserts with mode 0 and later pages with mode 1;
                                // the list then updates from the loader, not from this result.
                                if(page<=1)
                                    indexDao.bulkInsert(result.indexlists,0);
                                else
                                    indexDao.bulkInsert(result.indexlists,1);
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Object value) {
                                super.onPostExecute(value);
                                // For example, a page of 20 or more rows reports more to load and
                                // moves page from 1 to 2, while 19 rows report the end and leave
                                // page unchanged.
                                onFinishRequest(page==1,false,result.indexlists.size()>=20);
                                if(result.indexlists.size()>=20)
                                page++;
                            }
                        });
                    }
                    else{
                        // A null parse ends the request with the same flags as a network failure.
                        onFinishRequest(page==1,true,false);
                    }
                } catch (XiciException e) {
                    OnApiException(e);
                    onFinishRequest(page==1,true,false);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                onAPIFailure();
                onFinishRequest(page==1,true,false);
            }
        });
    }




    /**
     * Makes only the loader's first delivery start the network fetch; later deliveries just swap
     * the cursor and update the empty view.
     */
    protected boolean first=true;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The DAO supplies the loader, so the query and its refresh behaviour are defined there.
        return indexDao.getCursorLoader();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        ((IndexCursorAdapter)mAdapter).swapCursor(cursor);
        if(first){
            first=false;
            loadfirst();
        }

        // Runs after every swap, so the empty view follows the database contents rather than the
        // last response.
        showEmptyifNeed();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        ((IndexCursorAdapter)mAdapter).swapCursor(null);
    }


}
