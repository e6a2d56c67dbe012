package net.minerex.newapp.ui.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import net.minerex.newapp.R;
import net.minerex.newapp.ui.base.BaseActionBarActivity;
import net.minerex.newapp.ui.mine.fragment.MyFeedsListFragment;

/**
 * 我的动态: hosts MyFeedsListFragment. The fragment reports through the handler whether the list
 * came back empty (1) or not (0); the toolbar subtitle then says "还没有动态" or nothing.
 */
public class MineFeedsActivity extends BaseActionBarActivity {

    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setSubtitle(msg.what == 1 ? getString(R.string.mine_feeds_none) : null);
            }
            return true;
        }
    });

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.activity_main;
    }

    @Override
    protected int getTitleToolBar() {
        return R.string.mine_feeds_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is a field of the fragment, not an argument, so a restored fragment has none:
        // a new one replaces it at once, before it loads.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, MyFeedsListFragment.newInstance(handler), MyFeedsListFragment.class.getName())
                .commitNow();
    }
}
