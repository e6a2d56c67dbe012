package net.minerex.newapp.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.Board;
import net.minerex.newapp.ui.adapter.BoardAdapter;
import net.minerex.newapp.ui.base.BaseActionBarActivity;
import net.minerex.newapp.ui.mine.fragment.UserBoardFragment;
import net.minerex.newapp.ui.thread.DocPutActivity;

/**
 * 快速发帖: lists the signed-in user's boards; tapping one opens DocPutActivity to post in it. The
 * screen closes once the post has been sent.
 */
public class MineBoardsActivity extends BaseActionBarActivity {

    private static final int REQUEST_POST = 1;

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.activity_main;
    }

    @Override
    protected int getTitleToolBar() {
        return R.string.mine_boards_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            PostBoardFragment fragment = new PostBoardFragment();
            // User id 0 = the signed-in account.
            fragment.setArguments(UserBoardFragment.newinstance(0).getArguments());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment, PostBoardFragment.class.getName())
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_POST && resultCode == RESULT_OK) {
            finish();
        }
    }

    /** The user's boards, where a tap starts a new thread in the board instead of opening it. */
    public static class PostBoardFragment extends UserBoardFragment {
        @Override
        protected void listViewItemClick(AdapterView l, View v, int position, long id) {
            Board board = ((BoardAdapter) mAdapter).getItem(position);
            DocPutActivity.start(getActivity(), board.boardUrl, board.boardName, REQUEST_POST);
        }
    }
}
