package net.minerex.newapp.ui.mine.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.CityNoticePing;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.city.CityPushMessageFragment;

/**
 * 我的消息: the user's push messages as CityPushMessageFragment lists them, with its 清空 action in
 * the toolbar. Opening it clears the unread count on the server and then in the badges.
 */
public class MessageFragment extends CityPushMessageFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApiCityClient.delete_message_num(getActivity(), new XiciResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                CityNoticePing.postClearEvent();
            }
        });
    }

    /** The parent handles action_clear (confirm, then clear on the server) but adds no item for it. */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.add(Menu.NONE, R.id.action_clear, Menu.NONE, R.string.message_clear)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    /** Nothing opens over the list, so the back key is left to the activity. */
    public boolean onkeyback() {
        return false;
    }

    /** Messages are read from the server each time: there is no draft or local copy to keep. */
    public void saveCache() {
    }
}
