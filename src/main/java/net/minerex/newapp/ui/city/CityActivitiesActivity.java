package net.minerex.newapp.ui.city;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.CityActivity;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.adapter.CityActivityAdapter;
import net.minerex.newapp.ui.base.BaseActionBarActivity;
import net.minerex.newapp.ui.base.BaseRecycleFragment;

import org.apache.http.Header;

/**
 * 同城话题: every current topic of the city square, as MineCityActivityFragment lists the user's
 * own; the toolbar action starts a new topic.
 */
public class CityActivitiesActivity extends BaseActionBarActivity {

    private static final int MENU_ADD = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new CityActivitiesFragment()).commit();
        }
    }

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.activity_main;
    }

    @Override
    protected int getTitleToolBar() {
        return R.string.city_activities_title;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_ADD, Menu.NONE, "发起").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != MENU_ADD) {
            return super.onOptionsItemSelected(item);
        }
        if (XiciApp.islogined()) {
            startActivity(new Intent(this, AddCityActivity.class));
        } else {
            startLoginActivity(0, "");
        }
        return true;
    }

    /** The topic list: get_city_square shown through CityActivityAdapter. */
    public static class CityActivitiesFragment extends BaseRecycleFragment {
        @Override
        protected void buildListAdapter() {
            mAdapter = new CityActivityAdapter(getActivity());
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            mSwipeLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeLayout.setRefreshing(true);
                    loadfirst();
                }
            });
        }

        /** The square comes as one list, so there is no further page. */
        @Override
        protected void loadnext() {
            onFinishRequest(false, false, false);
        }

        @Override
        protected void loadfirst() {
            ApiCityClient.get_city_square(getContext(), new XiciResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    try {
                        ((CityActivityAdapter) mAdapter).setDate(CityActivity.parse(content));
                        onFinishRequest(true, false, false);
                    } catch (XiciException e) {
                        onFinishRequest(true, true, false);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
                    super.onFailure(statusCode, headers, body, error);
                    onFailureRequest(statusCode, headers, body, error);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    ((CityActivityAdapter) mAdapter).showEmpty();
                }
            });
        }
    }
}
