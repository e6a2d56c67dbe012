package net.minerex.newapp.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.minerex.newapp.ScreenTestBase;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the activities and topics tests: the texts a screen shows, and tapping one. */
public abstract class ActivitiesTestBase extends ScreenTestBase {

    /** The shown texts under a view, in order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out, null);
        return out;
    }

    /** The shown view whose text is the given one, or null. */
    protected static TextView find(View root, String text) {
        List<TextView> hit = new ArrayList<>();
        collect(root, new ArrayList<String>(), new Object[]{text, hit});
        return hit.isEmpty() ? null : hit.get(0);
    }

    /** Taps the list row that shows the given text. */
    protected static void clickRow(View root, String text) {
        View v = find(root, text);
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    @SuppressWarnings("unchecked")
    private static void collect(View v, List<String> out, Object[] look) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            String t = ((TextView) v).getText().toString();
            out.add(t);
            if (look != null && t.equals(look[0])) {
                ((List<TextView>) look[1]).add((TextView) v);
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out, look);
            }
        }
    }
}
