package net.minerex.newapp.ui.thread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.CmsPost;
import net.minerex.newapp.data.pojo.Thread;
import net.minerex.newapp.ui.base.BaseActionBarActivity;

/**
 * Reads a thread: its floors (FloorListFragment) and a bar to reply to the author. bid may be 0
 * when only the thread is known; the server's answer gives the board.
 */
public class FloorListActivity extends BaseActionBarActivity implements View.OnClickListener {

    private static final int MENU_SHARE = 1;

    private FloorListFragment fragment;

    /** page: the first page to show (0 or 1 for the start). */
    public static void start(Context context, int bid, Thread thread, int page) {
        Intent intent = getIntent(context, bid, thread, page);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static Intent getIntent(Context context, int bid, Thread thread, int page) {
        Intent intent = new Intent(context, FloorListActivity.class);
        intent.putExtra("bid", bid);
        intent.putExtra("thread", thread);
        intent.putExtra("page", page);
        return intent;
    }

    /** A portal post that is a thread: its id is the thread id. */
    public static Intent getIntent(Context context, CmsPost post) {
        Thread thread = new Thread();
        try {
            thread.tid = Long.parseLong(post.id);
        } catch (NumberFormatException e) {
            thread.tid = 0;
        }
        thread.title = post.title;
        return getIntent(context, post.board == null ? 0 : post.board.id, thread, 0);
    }

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.forum_floor_list;
    }

    @Override
    protected int getTitleToolBar() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Thread thread = (Thread) getIntent().getSerializableExtra("thread");
        if (thread.title != null) {
            getSupportActionBar().setTitle(thread.title);
        }
        findViewById(R.id.forum_floor_reply).setOnClickListener(this);
        fragment = (FloorListFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment == null) {
            fragment = FloorListFragment.newInstance(getIntent().getIntExtra("bid", 0), thread.tid,
                    getIntent().getIntExtra("page", 0));
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, "分享");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != MENU_SHARE) {
            return super.onOptionsItemSelected(item);
        }
        fragment.share(String.valueOf(getSupportActionBar().getTitle()));
        return true;
    }

    @Override
    public void onClick(View v) {
        fragment.reply(null);
    }
}
