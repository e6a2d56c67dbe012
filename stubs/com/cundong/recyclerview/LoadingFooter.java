package com.cundong.recyclerview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for the cundong RecyclerView helpers' list footer: a progress circle and a line of text
 * showing the paging state (Loading "加载中...", TheEnd "没有更多了", NetWorkError "网络错误,点击重试");
 * Normal shows nothing in its space, UnShow hides the footer.
 */
public class LoadingFooter extends LinearLayout {

    public enum State {
        Normal, TheEnd, Loading, NetWorkError, UnShow
    }

    private final ProgressBar progress;
    private final TextView text;
    private State state = State.Normal;

    public LoadingFooter(Context context) {
        this(context, null);
    }

    public LoadingFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progress);
        text = new TextView(context);
        text.setTextColor(Color.GRAY);
        text.setPadding(16, 0, 0, 0);
        addView(text);
        setState(State.Normal);
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
        setVisibility(state == State.UnShow ? GONE : VISIBLE);
        progress.setVisibility(state == State.Loading ? VISIBLE : GONE);
        switch (state) {
            case Loading:
                text.setText("加载中...");
                break;
            case TheEnd:
                text.setText("没有更多了");
                break;
            case NetWorkError:
                text.setText("网络错误,点击重试");
                break;
            default:
                text.setText("");
                break;
        }
    }
}
