/*
 * Shows one paged post feed for the selected city, putting a blank leading post and a
 * recommended-board marker on each first page. On creation it either restores the in-memory list
 * or shows the cached first page and posts a refresh. loadfirst resets the cursor and loadnext
 * appends, dropping posts that repeat the tail of the list. allList mirrors the adapter's data
 * after each parsed page and is what a recreated view restores from.
 */
package net.minerex.newapp.ui.city;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.CmsPortal;
import net.minerex.newapp.data.pojo.CmsPost;
import net.minerex.newapp.data.pojo.RecoCmsBoard;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.adapter.HuTongKouRecycleViewAdapter;
import net.minerex.newapp.ui.base.BaseRecycleFragment;

import org.apache.http.Header;

public class PortalSingleFragment extends BaseRecycleFragment {

    /**
     * Fixed key, so one cached first page is kept whatever city is selected.
     */
    private String CACHE_NAME;
    private CmsPortal.CmsSingleResult singleResult;
    private List<CmsPost> allList;

    public static PortalSingleFragment newInstance(){
        PortalSingleFragment fragment =new PortalSingleFragment();
        fragment.CACHE_NAME="hutongkou_single";
        return fragment;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Rows are redrawn from the current adapter data on every resume.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void buildListAdapter() {
        mAdapter = new HuTongKouRecycleViewAdapter(getActivity(),0,singleResult);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the view was rebuilt, so the adapter is refilled from memory without a refresh.
        if (allList!=null){
            ((HuTongKouRecycleViewAdapter) mAdapter).setData(allList);
            return;
        }
        try {
            singleResult=CmsPortal.parseSingle(getTemp(CACHE_NAME));
            if (singleResult!=null) {
                // The cached result gets the same blank leading post as a fresh first page, so
                // both lay out alike.
                singleResult.result.add(0, new CmsPost());
                ((HuTongKouRecycleViewAdapter) mAdapter).setCmsSingleData(singleResult);
            }
        } catch (XiciException e) {
            e.printStackTrace();
        } finally {
            mSwipeLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeLayout.setRefreshing(true);
                    loadfirst();

                }
            });
        }
    }

    private String next ="";
    @Override
    protected void loadfirst() {
        next="";
        getData(true);
    }

    @Override
    protected void loadnext() {
        getData(false);
    }

    private void getData(final boolean isFirst){
        // The selected city code is passed as it is here, while getRecommendBoard falls back to a
        // fixed code when it is empty.
        ApiCityClient.get_portal_single(getActivity(), next, XiciApp.mSelectCityCode, new XiciResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    singleResult=CmsPortal.parseSingle(response);
                    if (singleResult!=null){
                        // Only the first page overwrites the cache. A restart therefore shows
                        // the first page.
                        if (isFirst){
                            saveTemp(response,CACHE_NAME);
                        }
                        // The cursor is read from a static field on CmsSingleResult, not from the
                        // parsed instance.
                        next= CmsPortal.CmsSingleResult.next;
                        if (isFirst){
                            singleResult.result.add(0,new CmsPost());
                            ((HuTongKouRecycleViewAdapter) mAdapter).setCmsSingleData(singleResult);
                            getRecommendBoard();
                        }else {
                            try{
                            //去掉与列表末尾最多十条重复的内容
                                List<CmsPost> needRemove=new ArrayList<CmsPost>();
                                // Same ten-post tail window as the list fragment; i>=0 covers
                                // short lists, e.g. with 4 posts i runs 3 down to 0.
                                for (int i = allList.size()-1;i>=0 && i>=allList.size()-10;i--){
                                    String cmsPostId=allList.get(i).id;
                                    for (int temp =0;temp<singleResult.result.size();temp++){
                                        CmsPost cmsPostGet = singleResult.result.get(temp);
                                        if (TextUtils.equals(cmsPostId,cmsPostGet.id)){
                                            needRemove.add(cmsPostGet);
                                        }
                                    }
                                    if (needRemove.size()==0){
                                        break;
                                    }
                                }
                                if (needRemove.size()!=0){
                                    singleResult.result.removeAll(needRemove);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }finally {
                                ((HuTongKouRecycleViewAdapter) mAdapter).addData(singleResult.result);
                            }
                        }
                        // Re-read so the next dedup and a view restore work on the adapter's
                        // merged list.
                        allList=((HuTongKouRecycleViewAdapter) mAdapter).getData();
                        onFinishRequest(isFirst,false,!next.equals(""));
                    }else {
                        // A null parse result passes true as the last argument, where the success
                        // path derives it from the cursor.
                        onFinishRequest(isFirst,false,true);
                    }
                } catch (XiciException e) {

                    // A parse error passes true for both trailing flags.
                    onFinishRequest(isFirst,true,true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
                super.onFailure(statusCode, headers, responseBody, throwable);
                onFailureRequest(statusCode, headers, responseBody, throwable);
                // A failure on the first page replaces the list with just the blank leading
                // post.
                if (isFirst){
                    List<CmsPost> list=new ArrayList<CmsPost>();
                    list.add(0,new CmsPost());
                    ((HuTongKouRecycleViewAdapter) mAdapter).setData(list);
                }
            }

            @Override
            public void onFinish() {
                // showEmpty runs after every request, success or failure.
                super.onFinish();
                ((HuTongKouRecycleViewAdapter) mAdapter).showEmpty();
            }
        });
    }

    private void getRecommendBoard(){
        // An empty selection falls back to a fixed code so a board request is still made.
        String citycode=XiciApp.mSelectCityCode;
        if (TextUtils.isEmpty(citycode)){
            citycode="142320100";
        }
        ApiCityClient.get_cms_board(getActivity(),"", citycode, new XiciResponseHandler(){
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    RecoCmsBoard.RecoCmsBoardResult recoCmsBoardResult=RecoCmsBoard.parse(response);
                    if (recoCmsBoardResult!=null && recoCmsBoardResult.list!=null&&recoCmsBoardResult.list.size()>0){
                        CmsPost cmsPost=new CmsPost();
                        cmsPost.type=13;
                        // inIndex is 2 to 9; when the list is shorter than that the type-13 marker
                        // is appended at the end instead.
                        int inIndex=(int)(Math.random()*8)+2;
                        if (allList.size()<inIndex){
                            allList.add(allList.size(),cmsPost);
                        }else{
                            allList.add(inIndex,cmsPost);
                        }
                        ((HuTongKouRecycleViewAdapter) mAdapter).setCmsBoards(recoCmsBoardResult.list, allList);
                    }
                } catch (XiciException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
                super.onFailure(statusCode, headers, responseBody, throwable);
                onFailureRequest(statusCode, headers, responseBody, throwable);
            }
        });
    }

}
