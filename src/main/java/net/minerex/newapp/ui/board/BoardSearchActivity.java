package net.minerex.newapp.ui.board;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.Board;
import net.minerex.newapp.data.pojo.Circle;
import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.StringUtil;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.adapter.CircleSearchAdapter;
import net.minerex.newapp.ui.base.BaseActionBarActivity;

/**
 * Board search: a keyword field in the toolbar, the boards found below; a tap opens the board.
 */
public class BoardSearchActivity extends BaseActionBarActivity {

    private EditText searchEdit;
    private TextView emptyText;
    private CircleSearchAdapter adapter;

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.forum_list_screen;
    }

    @Override
    protected int getTitleToolBar() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchEdit = (EditText) findViewById(R.id.forum_search_edit);
        searchEdit.setVisibility(View.VISIBLE);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    search(v.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        emptyText = (TextView) findViewById(R.id.forum_empty);
        ListView list = (ListView) findViewById(R.id.forum_list);
        list.setEmptyView(emptyText);
        adapter = new CircleSearchAdapter(this, null);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Circle circle = adapter.getItem(position);
                Board board = new Board();
                board.boardUrl = circle.id;
                board.boardName = StringUtil.fromhtml(circle.bd_name_no_highlight).toString();
                XiciApp.InToBoard(BoardSearchActivity.this, board, 0);
            }
        });
        searchEdit.requestFocus();
    }

    private void search(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            UIUtil.showToast(this, R.string.forum_search_empty);
            return;
        }
        hideKeyboard();
        emptyText.setText(R.string.load_wait);
        adapter.clear();
        ApiClient.search_board(this, keyword, new XiciResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    List<Circle> circles = Circle.parse(content);
                    if (circles != null) {
                        adapter.addAll(circles);
                    }
                } catch (XiciException e) {
                    UIUtil.showToast(BoardSearchActivity.this, e.getMsg());
                }
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                UIUtil.showToast(BoardSearchActivity.this, R.string.networkerror);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                emptyText.setText(R.string.forum_search_none);
            }
        });
    }
}
