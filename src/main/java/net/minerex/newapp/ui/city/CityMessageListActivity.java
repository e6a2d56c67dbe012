/*
 * Hosts the push message list fragment and asks the server to reset the unread message count each
 * time it is created. Once the reset succeeds, a clear event is posted.
 */
package net.minerex.newapp.ui.city;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.CityNoticePing;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.base.BaseActionBarActivity;

/**
 * 消息推送列表
 */
public class CityMessageListActivity extends BaseActionBarActivity {
    private FrameLayout frameLayout;
    @Override
    protected int setLayoutResourceIdentifier() {
        // This layout supplies the container that the fragment is placed in.
        return R.layout.follow_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a fresh start adds the fragment; after recreation the fragment manager restores it.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, new CityPushMessageFragment(), CityPushMessageFragment.class.getName());
            frameLayout=(FrameLayout) findViewById(R.id.container);
            frameLayout.setBackgroundColor(getResources().getColor(R.color.white));
            ft.commit();
        }
        // Runs on every creation, recreation included, unlike the fragment setup above.
        clearMessageNum();

    }
    private void clearMessageNum(){
        ApiCityClient.delete_message_num(this, new XiciResponseHandler() {
            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                // The clear event is posted only after the server confirms the reset.
                CityNoticePing.postClearEvent();
            }
        });
    }
    @Override
    protected int getTitleToolBar() {
        return R.string.message_push;
    }
}
