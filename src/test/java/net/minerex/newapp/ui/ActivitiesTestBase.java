package net.minerex.newapp.ui;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import net.minerex.newapp.ScreenTestBase;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the activities and topics tests: what a screen shows, its list rows, tapping them. */
public abstract class ActivitiesTestBase extends ScreenTestBase {

    protected static View content(Activity a) {
        return a.findViewById(android.R.id.content);
    }

    /** The shown views with a text under a view, in order. */
    private static List<TextView> shown(View v, List<TextView> out) {
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                out.add((TextView) v);
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                shown(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /** The first shown view whose text is the given one, or null. */
    protected static TextView find(View root, String text) {
        for (TextView v : shown(root, new ArrayList<TextView>())) {
            if (v.getText().toString().equals(text)) {
                return v;
            }
        }
        return null;
    }

    /**
     * The row that a RecyclerView under root holds with the given text, made by its adapter as
     * scrolling to it would: a list lays out only the rows that fit the screen. Null if none.
     */
    protected static View item(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof RecyclerView) {
            RecyclerView.Adapter adapter = ((RecyclerView) root).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = adapter.onCreateViewHolder((RecyclerView) root, adapter.getItemViewType(i));
                adapter.onBindViewHolder(holder, i);
                if (find(holder.itemView, text) != null) {
                    return holder.itemView;
                }
            }
        }
        for (int i = 0; root instanceof ViewGroup && !(root instanceof RecyclerView) && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = item(((ViewGroup) root).getChildAt(i), text);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    /** The list row (RecyclerView or ListView) that shows the given text. */
    protected static View row(View root, String text) {
        View v = find(root, text);
        while (!(v.getParent() instanceof RecyclerView || v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the list row that shows the given text. */
    protected static void clickRow(View root, String text) {
        View v = row(root, text);
        if (v.getParent() instanceof ListView) {
            ListView list = (ListView) v.getParent();
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
    }
}
