/*
 * Shows a single-choice list of addresses and returns the picked one to the host activity as its
 * result. onActivityCreated fills a list with a fixed first entry followed by the address of each
 * entry in XiciApp.poiInfos. It then highlights the index passed in the arguments and wires a
 * click handler. That handler records the choice, sets RESULT_OK with the row text and index, and
 * finishes the activity. LocationAdapter draws each row and tracks which one is highlighted in its
 * own sparse array.
 */
package net.minerex.newapp.ui.lbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.ui.base.BaseFragment;

public class LbsSelectFragment extends BaseFragment {

    private ListView location_List;

    /**
     * Index to highlight. It is read from the "extras_position" argument, and getInt yields 0 when
     * that key is absent.
     */
    private int mSelectPoint = 0;

    public static LbsSelectFragment newInstance(Bundle b) {
        LbsSelectFragment fragment = new LbsSelectFragment();
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.location, container, false);
        location_List = (ListView) view.findViewById(R.id.my_location_list);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mSelectPoint = getArguments().getInt("extras_position");
        // Added before the addresses, so this entry is always position 0 and address i from
        // poiInfos lands at position i + 1. For example, two POIs give three rows.
        mlist.add("不显示位置");
        location_List.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                locationAdapter.setSelectedItem(position);
                locationAdapter.notifyDataSetChanged();
                MobclickAgent.onEvent(getActivity(), "v3_onecity_add_location");
                Intent intent = new Intent();
                // The result carries the row text under "location" and its list index under
                // "position". The index counts the fixed first row, so picking the first address
                // returns 1.
                intent.putExtra("location", locationAdapter.getItem(position));
                intent.putExtra("position", position);
                getActivity().setResult(Activity.RESULT_OK, intent);
                // The item is read before the list is cleared, so the lookup above stays valid.
                // The adapter holds this same list object, so the refresh below sees it empty.
                mlist.clear();
                locationAdapter.notifyDataSetChanged();
                getActivity().finish();

            }
        });

        for (int i = 0; i < XiciApp.poiInfos.size(); i++) {
            mlist.add(XiciApp.poiInfos.get(i).address);
        }
        // The adapter stores a reference to mlist rather than a copy, so later changes to mlist
        // show after notifyDataSetChanged.
        locationAdapter = new LocationAdapter(getActivity(), mlist);
        locationAdapter.setSelectedItem(mSelectPoint);
        location_List.setAdapter(locationAdapter);
        location_List.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    private List<String> mlist = new ArrayList<String>();
    LocationAdapter locationAdapter;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each row shows an address. The highlighted row gets a visible check icon and blue text, and
     * every other row gets a hidden icon and black text.
     */
    class LocationAdapter extends BaseAdapter {
        Context context;
        List<String> mlist;
        /**
         * Last index passed to setSelectedItem, or -1 before the first call.
         */
        int old = -1;
        boolean isSingle = true;
        /**
         * Maps row index to highlighted flag; indexes never put here read as false.
         */
        SparseBooleanArray selected;

        public LocationAdapter(Context context, List<String> list) {
            this.context = context;
            this.mlist = list;
            selected = new SparseBooleanArray();
        }

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public String getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows can only be told apart by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Views handed back by the list are reused, with their child views cached in a
            // ViewHolder tag to avoid repeated findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.location_list_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.textView = (TextView) convertView.findViewById(R.id.location_list_title);
                viewHolder.imgSelect = (ImageView) convertView.findViewById(R.id.icon_select);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Log.d("selected position == " + position, "hashCode == " + convertView.hashCode());
            convertView.setBackgroundResource(R.color.white);
            // Both branches set visibility and colour because a recycled row may still show the
            // state of the row it last drew.
            if (selected.get(position)) {
                viewHolder.imgSelect.setVisibility(View.VISIBLE);
                viewHolder.textView.setTextColor(getResources().getColor(R.color.new_blue_bg));
            } else {
                viewHolder.imgSelect.setVisibility(View.GONE);
                viewHolder.textView.setTextColor(getResources().getColor(R.color.new_black_text));
            }

            viewHolder.textView.setText(mlist.get(position));

            return convertView;
        }

        /**
         * Unsets the previous index before setting the new one, so at most one entry is true. For
         * example, setSelectedItem(2) then setSelectedItem(0) goes from {2:true} to {2:false,
         * 0:true} with old = 0. The first call skips the unset because old is still -1.
         */
        public void setSelectedItem(int selected) {
            isSingle = old == -1 ? false : true;
            if (isSingle) {
                this.selected.put(old, false);
            }
            this.selected.put(selected, true);
            old = selected;
        }

        class ViewHolder {
            public TextView textView;
            public ImageView imgSelect;
        }

    }

}
