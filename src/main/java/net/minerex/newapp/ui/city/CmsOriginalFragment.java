/*
 * Lists the posts of one channel from the channel list, paging with both a server cursor and the
 * publish time of the last post shown. When no list is in memory, a cached copy of the channel's
 * latest response is shown first and then a fresh first page is requested. Each response is set or
 * appended to the adapter. allList is then re-read from the adapter so a recreated view can be
 * refilled.
 */
package net.minerex.newapp.ui.city;

import android.os.Bundle;

import com.orhanobut.hawk.Hawk;

import java.util.List;

import net.minerex.newapp.data.pojo.CmsOriginal;
import net.minerex.newapp.data.pojo.CmsPost;
import net.minerex.newapp.data.pojo.CmsTag;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.adapter.HuTongKouRecycleViewAdapter;
import net.minerex.newapp.ui.base.BaseRecycleFragment;

import org.apache.http.Header;

public class CmsOriginalFragment extends BaseRecycleFragment {
    private String next = "";
    private String CACHE_NAME;
    /**
     * Last parsed response, from the cache or the network.
     */
    private CmsTag.CmsTagResult mResult;
    /**
     * The adapter's accumulated posts; null until the first successful load.
     */
    private List<CmsPost> allList;
    /**
     * Index of this fragment's channel in cmsOriginal.Channels.
     */
    private int position;
    private CmsOriginal.CmsOriginalResult cmsOriginal;

    /**
     * The channel index also goes into the arguments, because the fields are lost when the system
     * recreates the fragment and onCreate restores them from there.
     */
    public static CmsOriginalFragment newInstance(int position, CmsOriginal.CmsOriginalResult cmsOriginal) {
        CmsOriginalFragment fragment = new CmsOriginalFragment();
        fragment.position = position;
        fragment.cmsOriginal = cmsOriginal;
        fragment.CACHE_NAME = "original_list_" + position; // one cache per channel
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored through the default constructor: the channel comes back from the arguments and
        // the channel list from the same Hawk entry that CmsOriginalActivity reads.
        if (cmsOriginal == null) {
            position = getArguments().getInt("position");
            cmsOriginal = Hawk.get("CmsOriginal");
            CACHE_NAME = "original_list_" + position;
        }
    }

    @Override
    protected void buildListAdapter() {
        mAdapter = new HuTongKouRecycleViewAdapter(getActivity(), position, cmsOriginal);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A kept instance refills from its list with no request; otherwise the cached response is
        // shown and a first load starts.
        if (allList != null) {
            ((HuTongKouRecycleViewAdapter) mAdapter).setData(allList);
        } else {
            try {
                mResult = CmsTag.parse(getTemp(CACHE_NAME));
                if (mResult != null) {
                    ((HuTongKouRecycleViewAdapter) mAdapter).setData(mResult.result);
                }
            } catch (XiciException e) {
                e.printStackTrace();
            } finally {
                // Only the spinner is posted to the view, while loadfirst is called straight away.
                mSwipeLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeLayout.setRefreshing(true);
                    }
                });
                // Because it sits in finally, the load starts even when the cached text fails to
                // parse.
                loadfirst();
            }

        }
    }

    @Override
    protected void loadfirst() {
        // Clearing the cursor, together with the empty publish time sent for a first load, makes
        // the request start at the top.
        next = "";
        getIndexData(true);
    }

    @Override
    protected void loadnext() {
        getIndexData(false);
    }

    private void getIndexData(final boolean isFirst) {
        // Sends the cursor, the channel id, the tag id as text and the publish time of the last
        // post held. The time is empty on a first load or while the list is null or empty; with
        // three posts held, a next load sends the third post's published_at.
        ApiCityClient.get_cms_channel(getContext(), next, cmsOriginal.Channels.get(position).id, cmsOriginal.Channels.get(position).tag_id + "",
                isFirst || allList == null || allList.size() <= 0 ? "" : allList.get(allList.size() - 1).published_at, new XiciResponseHandler() {
                    @Override
                    public void onSuccess(String arg0) {
                        super.onSuccess(arg0);
                        try {
                            mResult = CmsTag.parse(arg0);
                            if (mResult != null) {
                                // Every successful page is saved, later ones included, so the
                                // cache holds the last response received.
                                saveTemp(arg0, CACHE_NAME);
                                next = mResult.next;
                                if (isFirst) {

                                    ((HuTongKouRecycleViewAdapter) mAdapter).setData(mResult.result);
                                } else {

                                    ((HuTongKouRecycleViewAdapter) mAdapter).addData(mResult.result);
                                }
                                // Re-read after each set or add so allList follows the adapter's
                                // data.
                                allList = ((HuTongKouRecycleViewAdapter) mAdapter).getData();
                                // Another page is reported only when the cursor came back
                                // non-empty.
                                onFinishRequest(isFirst, false, !next.equals(""));

                            } else {

                                // A null parse is reported with true in the second argument, the
                                // same as a parse exception.
                                onFinishRequest(isFirst, true, true);
                            }
                        } catch (XiciException e) {

                            onFinishRequest(isFirst, true, true);
                        }
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        super.onFailure(i, headers, s, throwable);
                        onFailureRequest(i, headers, s, throwable);
                    }
                });
    }

}
