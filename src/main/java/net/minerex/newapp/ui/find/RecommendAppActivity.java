/*
 * Lists the recommended apps in a ListView backed by an inner ArrayAdapter, filled by one
 * getRecommendApp request made at creation. The empty view first shows the wait text. Once the
 * request ends, whether it succeeded or failed, the empty view switches to the no-apps text, so
 * that text appears only after loading. Tapping a row opens the item's link_url in
 * NewWebViewActivity, titled with its name.
 */
package net.minerex.newapp.ui.find;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.RecommendApp;
import net.minerex.newapp.data.pojo.RecommendAppItem;
import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.ImageUtils;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.adapter.ArrayAdapter;
import net.minerex.newapp.ui.base.BaseActionBarActivity;
import net.minerex.newapp.ui.web.NewWebViewActivity;

/**
 * The recommended apps (getRecommendApp, read by RecommendApp.parse); a tap opens the app's link.
 */
public class RecommendAppActivity extends BaseActionBarActivity {

    private AppAdapter adapter;
    private TextView emptyText;

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.forum_list_screen;
    }

    @Override
    protected int getTitleToolBar() {
        return R.string.forum_recommend_app;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = (ListView) findViewById(R.id.forum_list);
        emptyText = (TextView) findViewById(R.id.forum_empty);
        emptyText.setText(R.string.load_wait);
        // The list has no rows until the response arrives, so the wait text is what the user sees
        // first.
        list.setEmptyView(emptyText);
        adapter = new AppAdapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes the adapter directly to get the item whose link is
                // opened.
                RecommendAppItem item = adapter.getItem(position);
                NewWebViewActivity.start(RecommendAppActivity.this, item.link_url, item.name);
            }
        });
        ApiClient.getRecommendApp(this, new XiciResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    // Cleared before the parsed apps are added, so the list holds exactly what the
                    // last response returned.
                    adapter.clear();
                    adapter.addAll(RecommendApp.parse(content).recommendApplist);
                } catch (XiciException e) {
                    UIUtil.showToast(RecommendAppActivity.this, e.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                UIUtil.showToast(RecommendAppActivity.this, R.string.networkerror);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Reached after both success and failure, so "loading" is never left showing once
                // the request is over.
                emptyText.setText(R.string.forum_empty_app);
            }
        });
    }

    private class AppAdapter extends ArrayAdapter<RecommendAppItem> {
        AppAdapter() {
            // The adapter starts with an empty list; mInflater, used in getView, comes from the
            // base ArrayAdapter.
            super(RecommendAppActivity.this, new ArrayList<RecommendAppItem>());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; the name, summary and icon are set for every row, so no
            // earlier item's content stays visible.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.forum_recommend_app_item, parent, false);
            }
            RecommendAppItem item = getItem(position);
            ((TextView) convertView.findViewById(R.id.forum_app_name)).setText(item.name);
            ((TextView) convertView.findViewById(R.id.forum_app_summy)).setText(item.summy);
            ImageUtils.displayWebImage(item.pic_url, (ImageView) convertView.findViewById(R.id.forum_app_icon));
            return convertView;
        }
    }
}
