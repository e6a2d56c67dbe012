package com.cundong.recyclerview;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stand-in for the cundong RecyclerView helpers' footer control: puts a LoadingFooter at the end of
 * a list whose adapter is a HeaderAndFooterRecyclerViewAdapter and sets its state; in the
 * NetWorkError state a tap on the footer goes to the given listener.
 */
public final class RecyclerViewStateUtils {

    private RecyclerViewStateUtils() {
    }

    public static void setFooterViewState(Activity instance, RecyclerView recyclerView, LoadingFooter.State state,
                                          View.OnClickListener errorListener) {
        if (recyclerView == null || !(recyclerView.getAdapter() instanceof HeaderAndFooterRecyclerViewAdapter)
                || (instance != null && instance.isFinishing())) {
            return;
        }
        HeaderAndFooterRecyclerViewAdapter adapter = (HeaderAndFooterRecyclerViewAdapter) recyclerView.getAdapter();
        LoadingFooter footer;
        if (adapter.getFooterView() instanceof LoadingFooter) {
            footer = (LoadingFooter) adapter.getFooterView();
        } else {
            Context context = instance != null ? instance : recyclerView.getContext();
            footer = new LoadingFooter(context);
            adapter.addFooterView(footer);
        }
        footer.setState(state);
        boolean retry = state == LoadingFooter.State.NetWorkError && errorListener != null;
        footer.setOnClickListener(retry ? errorListener : null);
        footer.setClickable(retry);
    }

    /** The footer's state, Normal when the list has none. */
    public static LoadingFooter.State getFooterViewState(RecyclerView recyclerView) {
        if (recyclerView != null && recyclerView.getAdapter() instanceof HeaderAndFooterRecyclerViewAdapter) {
            View footer = ((HeaderAndFooterRecyclerViewAdapter) recyclerView.getAdapter()).getFooterView();
            if (footer instanceof LoadingFooter) {
                return ((LoadingFooter) footer).getState();
            }
        }
        return LoadingFooter.State.Normal;
    }
}
