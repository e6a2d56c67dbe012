/*
 * Shows one channel of a portal feed as a paged list, and at position 0 also carries slider images
 * and an inserted recommended-board entry. newInstance fixes the position, the shared portal data
 * and a per-position cache name. onActivityCreated then either restores the list kept in memory or
 * shows the cached page and posts a refresh. Position 0 refreshes by fetching the portal first and
 * then the channel page, while other positions fetch the channel page directly; later pages are
 * appended after dropping duplicates of the list's tail.
 */
package net.minerex.newapp.ui.city;

import android.os.Bundle;
import android.text.TextUtils;

import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.List;

import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.CmsPortal;
import net.minerex.newapp.data.pojo.CmsPost;
import net.minerex.newapp.data.pojo.CmsTag;
import net.minerex.newapp.data.pojo.RecoCmsBoard;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.adapter.HuTongKouRecycleViewAdapter;
import net.minerex.newapp.ui.base.BaseRecycleFragment;

import org.apache.http.Header;

/**
 * @tips 胡同口不同 tab 的列表页面
 */
public class PortalListFragment extends BaseRecycleFragment {

    /**
     * Index into allData.Channels that picks the channel to request; 0 also switches on the
     * slider, the blank leading post and the board insertion.
     */
    private int position;
    private CmsPortal.CmsPortalResult allData;
    private RecoCmsBoard.RecoCmsBoardResult recoCmsBoardResult;
    private List<CmsPost> Slides;
    /**
     * Copy of the adapter's list reference taken after each successful page; non-null means a load
     * already finished, so a recreated view restores it instead of reloading.
     */
    private List<CmsPost> allList;
    private CmsTag.CmsTagResult mResult;
    /**
     * Per-position cache key, e.g. position 3 gives "hutongkou_list_3", so each channel keeps its
     * own cached first page.
     */
    private String CACHE_NAME;

    public static PortalListFragment newInstance(int i,CmsPortal.CmsPortalResult data){
        PortalListFragment fragment =new PortalListFragment();
        fragment.position=i;
        fragment.allData=data;
        fragment.CACHE_NAME="hutongkou_list_"+i;
        // For position 0 the cursor comes from the portal data, and a blank post is put at the
        // front of the passed-in result list itself, since allData is the same object the caller
        // holds.
        if (i==0){
            fragment.next= data.next;
            fragment.allData.result.add(0,new CmsPost());
        }
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void buildListAdapter() {
        mAdapter = new HuTongKouRecycleViewAdapter(getActivity(),position,allData);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A list from an earlier load means only the view was rebuilt, so the adapter is refilled
        // from memory and no request is made.
        if (allList!=null){
            if (position==0 && recoCmsBoardResult!=null && recoCmsBoardResult.list!=null&&recoCmsBoardResult.list.size()>0){
                ((HuTongKouRecycleViewAdapter) mAdapter).setCmsBoards(recoCmsBoardResult.list,allList);
                if (Slides!=null){
                    ((HuTongKouRecycleViewAdapter) mAdapter).setSliderImages(Slides);
                }
            }else {
                ((HuTongKouRecycleViewAdapter) mAdapter).setData(allList);
            }
            // More pages are offered only while the server cursor is non-empty.
            setHasMore(!next.equals(""));
            ((HuTongKouRecycleViewAdapter) mAdapter).showEmpty();
            return;
        }

        // The return for position 0 still runs the finally block, so every path past this point
        // posts a refresh; position 0 just skips the cached channel page.
        try {
            if (position==0){
                setHasMore(!next.equals(""));
                return;
            }

            mResult= CmsTag.parse(getTemp(CACHE_NAME));
            if (mResult!=null){
                ((HuTongKouRecycleViewAdapter) mAdapter).setData(mResult.result);
            }
        } catch (XiciException e) {
            e.printStackTrace();
        }
        finally {
            // Posted to the swipe layout so the refresh indicator and the first load start after
            // onActivityCreated has returned.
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
        // Clearing the cursor makes the following request fetch the first page again.
        next="";
        if (position==0){
            getSliderImage();
        }else {
            getIndexData(true);
        }
    }

    @Override
    protected void loadnext() {
        getIndexData(false);
    }


    /**
     * Fetches the portal, shows its slides, stores the raw response in Hawk under "cms_channel",
     * then chains to the first channel page, so a position 0 refresh is two requests in a row; a
     * parse error ends the refresh without the channel request.
     */
    private void getSliderImage(){
        ApiCityClient.get_portal(getContext(), new XiciResponseHandler(){
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    CmsPortal.CmsPortalResult alldata=CmsPortal.parse(response);
                    if (alldata!=null){
                        Slides=alldata.Slides;
                        ((HuTongKouRecycleViewAdapter) mAdapter).setSliderImages(Slides);
                        Hawk.put("cms_channel",response);
                    }
                    getIndexData(true);
                } catch (XiciException e) {
                    e.printStackTrace();
                    onFinishRequest(true,false,false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
                super.onFailure(statusCode, headers, responseBody, throwable);
                onFailureRequest(statusCode, headers, responseBody, throwable);
            }

        });
    }

    private void getIndexData(final boolean isFirst) {
        // Without channel data no channel id can be chosen, so getcitytoken is called and no page
        // is requested.
        if (allData==null||allData.Channels==null){
            getcitytoken();
            return;
        }
        // The last argument is the last loaded post's published_at when appending, and empty for a
        // first page or an empty list; e.g. appending to 20 posts sends
        // allList.get(19).published_at.
        ApiCityClient.get_cms_channel(getContext(),next,allData.Channels.get(position).id,""+allData.Channels.get(position).tag_id, !(allList!=null&&allList.size()>0) || isFirst ?"":allList.get(allList.size()-1).published_at, new XiciResponseHandler(){
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    mResult= CmsTag.parse(response);
                    if (mResult!=null){
                        // The cursor is read from a static field on CmsTagResult, not from the
                        // parsed mResult instance.
                        next= CmsTag.CmsTagResult.next;
                        if (isFirst){
                            saveTemp(response,CACHE_NAME);
                            // Position 0 gets the same blank leading post as in newInstance, then
                            // asks for recommended boards to insert.
                            if (PortalListFragment.this.position==0 &&mResult!=null&&mResult.result!=null){
                                mResult.result.add(0,new CmsPost());
                                getRecommendBoard();
                            }
                            ((HuTongKouRecycleViewAdapter) mAdapter).setData(mResult.result);
                        }else {
                            try{
                                //去掉与列表末尾最多十条重复的内容
                                List<CmsPost> needRemove=new ArrayList<CmsPost>();
                                // With 25 posts i runs from 24 down to 15; the scan stops at the
                                // first tail post that matches nothing while needRemove is still
                                // empty, so if the newest post is not repeated no earlier ones are
                                // checked.
                                for (int i = allList.size()-1;i>=Math.max(0,allList.size()-10);i--){
                                    String cmsPostId=allList.get(i).id;
                                    for (int temp =0;temp<mResult.result.size();temp++){
                                        CmsPost cmsPostGet = mResult.result.get(temp);
                                        if (TextUtils.equals(cmsPostId,cmsPostGet.id)){
                                            needRemove.add(cmsPostGet);
                                        }
                                    }
                                    if (needRemove.size()==0){
                                        break;
                                    }
                                }
                                if (needRemove.size()!=0){
                                    mResult.result.removeAll(needRemove);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }finally {
                                ((HuTongKouRecycleViewAdapter) mAdapter).addData(mResult.result);
                            }
                        }
                        // The field is refreshed from the adapter so the next dedup, the
                        // published_at argument and a view restore all see the merged list.
                        allList=((HuTongKouRecycleViewAdapter) mAdapter).getData();
                        onFinishRequest(isFirst,false,!next.equals(""));
                    }else {
                        onFinishRequest(isFirst,true,false);
                    }
                } catch (XiciException e) {
                    onFinishRequest(isFirst,true,false);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
                super.onFailure(statusCode, headers, responseBody, throwable);
                onFailureRequest(statusCode, headers, responseBody, throwable);
            }

            @Override
            public void onFinish() {
                // showEmpty runs after every request, whether it succeeded or failed.
                super.onFinish();
                ((HuTongKouRecycleViewAdapter) mAdapter).showEmpty();
            }
        });
    }

    /**
     * Fetches recommended boards for the selected city, using a fixed code when none is selected,
     * and inserts a type-13 marker post into the adapter's own list.
     */
    private void getRecommendBoard(){
        String citycode=XiciApp.mSelectCityCode;
        if (TextUtils.isEmpty(citycode)){
            citycode="142320100";
        }
        ApiCityClient.get_cms_board(getActivity(),"", citycode, new XiciResponseHandler(){
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    recoCmsBoardResult=RecoCmsBoard.parse(response);
                    if (recoCmsBoardResult!=null && recoCmsBoardResult.list!=null && recoCmsBoardResult.list.size() > 0){
                        CmsPost cmsPost=new CmsPost();
                        cmsPost.type=13;
                        allList=((HuTongKouRecycleViewAdapter) mAdapter).getData();
                        // inIndex is 2 to 9: Math.random()*8 stays below 8, so the cast gives 0 to
                        // 7 before adding 2. With 5 posts and inIndex 7 the marker is appended at
                        // index 5.
                        int inIndex=(int)(Math.random()*8)+2;
                        if (allList.size()<inIndex){
                            allList.add(allList.size(),cmsPost);
                        }else {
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
