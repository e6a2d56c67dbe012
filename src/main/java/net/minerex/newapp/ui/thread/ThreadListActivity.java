package net.minerex.newapp.ui.thread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.Board;
import net.minerex.newapp.ui.base.BaseActionBarActivity;
import net.minerex.newapp.ui.base.BaseListViewFragment;
import net.minerex.newapp.ui.find.SquareFragment;

/**
 * A board's page: its list (SquareFragment in board mode, which also wires board_fab to post in
 * the board), titled with the board's name. A successful post reloads the list.
 */
public class ThreadListActivity extends BaseActionBarActivity {

    private static final int REQUEST_POST = 1;

    /** position is the list's index (also its loader id). */
    public static Intent getIntent(Context context, Board board, int position) {
        Intent intent = new Intent(context, ThreadListActivity.class);
        intent.putExtra("board", board);
        intent.putExtra("position", position);
        return intent;
    }

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.forum_thread_list;
    }

    @Override
    protected int getTitleToolBar() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Board board = (Board) getIntent().getSerializableExtra("board");
        String name = board.boardName == null ? "" : board.boardName;
        getSupportActionBar().setTitle(name);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container,
                    SquareFragment.newInstance_board(getIntent().getIntExtra("position", 0),
                            String.valueOf(board.boardUrl), name),
                    SquareFragment.class.getName()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting needs an account: guests get no post button.
        findViewById(R.id.board_fab).setVisibility(XiciApp.islogined() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_POST && resultCode == Activity.RESULT_OK) {
            Fragment list = getSupportFragmentManager().findFragmentById(R.id.container);
            if (list instanceof BaseListViewFragment) {
                ((BaseListViewFragment) list).onRefresh();
            }
        }
    }
}
