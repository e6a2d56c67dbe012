package net.minerex.newapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List adapter over a live list of items; subclasses write getView. Changes notify the list view,
 * except {@link #clearDontNotfy()}, meant to be followed by an addAll that notifies once.
 */
public abstract class ArrayAdapter<T> extends BaseAdapter {

    protected List<T> mObjects;
    protected Context context;
    protected LayoutInflater mInflater;

    /** objects is used as is (not copied); null starts empty. */
    public ArrayAdapter(Context context, List<T> objects) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mObjects = objects != null ? objects : new ArrayList<T>();
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public T getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** The live list behind the adapter; call notifyDataSetChanged after changing it. */
    public List<T> getAll() {
        return mObjects;
    }

    public void add(T object) {
        mObjects.add(object);
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> objects) {
        if (objects != null) {
            mObjects.addAll(objects);
        }
        notifyDataSetChanged();
    }

    public void remove(T object) {
        mObjects.remove(object);
        notifyDataSetChanged();
    }

    public void clear() {
        mObjects.clear();
        notifyDataSetChanged();
    }

    public void clearDontNotfy() {
        mObjects.clear();
    }
}
