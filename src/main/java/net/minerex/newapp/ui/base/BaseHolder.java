/*
 * Keeps the row's root view in mView so subclasses and adapters can reach it directly.
 */
package net.minerex.newapp.ui.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseHolder extends RecyclerView.ViewHolder {
    public final View mView;

    public BaseHolder(final View view) {
        super(view);
        mView = view;
    }
}
