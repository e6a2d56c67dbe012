/*
 * Hosts TarentoListFragment in frame_content of the torento layout, with the toolbar title taken
 * from R.string.tarento. The fragment is added only on a fresh start, because after recreation the
 * fragment manager restores the existing instance and another replace would build it again.
 */
package net.minerex.newapp.ui.attention;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import de.greenrobot.event.EventBus;

import java.util.List;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.ControlTab;
import net.minerex.newapp.data.pojo.Feed;
import net.minerex.newapp.db.DataAccessProxy;
import net.minerex.newapp.model.AccountSelect;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.base.BaseActionBarActivity;

import org.apache.http.Header;

public class TarentoActivity extends BaseActionBarActivity {
    private DataAccessProxy mProxy;
    private long cityUserId = 0;
    private String mSelectType = "menu_tcq";
    private List<AccountSelect> mSelectlist;

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.torento;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens the local database xici_new.db at version 2 through DataAccessProxy, the same name
        // and version the list fragment uses.
        mProxy = new DataAccessProxy(TarentoActivity.this, "xici_new.db", 2);
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // The fragment is tagged with its class name so findFragmentByTag can locate it later.
            ft.replace(R.id.frame_content, new TarentoListFragment(), TarentoListFragment.class.getName());
            ft.commit();
        }
    }

    @Override
    protected int getTitleToolBar() {
        return R.string.tarento;
    }

    /**
     * Requests the current user's follow feeds from an empty cursor. A missing or empty list posts
     * ControlTab(1) on the default EventBus, a parse error is only printed, and a network failure
     * goes to the base handler alone.
     */
    private void getData() {
        ApiCityClient.get_my_follow_feeds(TarentoActivity.this, "", new XiciResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    Feed.FeedResult result = Feed.parse(response);
                    if (result != null && result.list != null && result.list.size() > 0) {
                    } else {
                        EventBus.getDefault().post(new ControlTab(1));
                    }
                } catch (XiciException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }


}
