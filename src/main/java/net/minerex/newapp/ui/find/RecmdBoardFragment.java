/*
 * Loads the recommended boards of the selected city page by page into a
 * RecoBoardRecycleViewAdapter, through the base class's refresh and load-more hooks. The server's
 * cursor is kept in next. loadfirst clears it and replaces the data, and loadnext sends it and
 * appends. An empty cursor tells the base class there are no more pages. reload lets a parent
 * screen start a first-page load with the spinner showing.
 */
package net.minerex.newapp.ui.find;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.RecoCmsBoard;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.adapter.RecoBoardRecycleViewAdapter;
import net.minerex.newapp.ui.base.BaseRecycleFragment;

import org.apache.http.Header;

/**
 * The recommended boards of the selected city (get_cms_board), paged by the next cursor. A tap
 * opens the board (the adapter does it).
 */
public class RecmdBoardFragment extends BaseRecycleFragment {

    /**
     * "" asks for the first page; it is also the value after a response whose cursor was null.
     */
    private String next = "";

    @Override
    protected void buildListAdapter() {
        mAdapter = new RecoBoardRecycleViewAdapter(getActivity());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first page is requested as soon as the host activity exists.
        reload();
    }

    /** Shows the spinner and loads the first page again, e.g. after the city changed. */
    public void reload() {
        // Without a view there is no spinner to show, so the call does nothing; onActivityCreated
        // calls reload once the view exists.
        if (mSwipeLayout == null) {
            return;
        }
        // Posted to the layout's message queue so the spinner is switched on after the view is
        // attached, and the load starts together with it.
        mSwipeLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeLayout.setRefreshing(true);
                loadfirst();
            }
        });
    }

    @Override
    protected void loadfirst() {
        next = "";
        load(true);
    }

    @Override
    protected void loadnext() {
        load(false);
    }

    private void load(final boolean isFirst) {
        // When no city is selected, a fixed default city code is sent instead of an empty one.
        String cityCode = TextUtils.isEmpty(XiciApp.mSelectCityCode) ? "142320100" : XiciApp.mSelectCityCode;
        ApiCityClient.get_cms_board(getActivity(), next, cityCode, new XiciResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    RecoCmsBoard.RecoCmsBoardResult result = RecoCmsBoard.parse(response);
                    // A null cursor is stored as "", so the equals check below cannot hit null.
                    next = result.next == null ? "" : result.next;
                    if (isFirst) {
                        ((RecoBoardRecycleViewAdapter) mAdapter).setData(result);
                    } else {
                        ((RecoBoardRecycleViewAdapter) mAdapter).addData(result);
                    }
                    // More pages remain exactly when the cursor is non-empty; for example, a last
                    // page with next null reports false.
                    onFinishRequest(isFirst, false, !next.equals(""));
                } catch (XiciException e) {
                    // A response that fails to parse is reported as an error with no further
                    // pages.
                    onFinishRequest(isFirst, true, false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
                super.onFailure(statusCode, headers, body, error);
                onFailureRequest(statusCode, headers, body, error);
            }

            @Override
            public void onFinish() {
                // onFinish runs after success and after failure, so showEmpty is called after
                // every request.
                super.onFinish();
                ((RecoBoardRecycleViewAdapter) mAdapter).showEmpty();
            }
        });
    }
}
