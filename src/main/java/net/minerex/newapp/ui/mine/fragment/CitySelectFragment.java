/*
 * Provides a two-level picker for a province and then a city, using codes from CityCodeUtils, and
 * returns the chosen code to the host activity as the "cityCode" extra with RESULT_OK. Both levels
 * share one RecyclerView. CityCodeAdapter shows codes by their names; tapping a province that has
 * cities swaps in a city adapter and shows the province header via showProvince, and tapping the
 * header calls hideProvince. The step field records the current level and is read by the click
 * handler to choose between drilling down and finishing. The instance built with a province code
 * starts at city level and highlights the currently selected city.
 */
package net.minerex.newapp.ui.mine.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.CityCodeUtils;
import net.minerex.newapp.ui.base.BaseFragment;

public class CitySelectFragment extends BaseFragment {
    /**
     * These values are stored in step; step stays 0 until a factory or onCreateView sets it.
     */
    private static final int STEP_SELECT_PROVINCE = 1;
    private static final int STEP_SELECT_CITY = 2;
    private View rootView;
    private RecyclerView recycleView;
    private TextView provinceName;
    private List<String> provinceList;
    private List<String> cityList;
    private CityCodeAdapter adapter;
    /**
     * This is the display name of XiciApp.mSelectCityCode, used to highlight the matching row.
     * Only the city-level path sets it, so the province-level instance highlights nothing.
     */
    private String cityName;
    private int step = 0;

    public static CitySelectFragment newInstance() {
        CitySelectFragment fragment = new CitySelectFragment();
        // Lists are set on fields, not in arguments; onCreateView refills them after recreation.
        // Each factory fills only the list its starting step uses.
        fragment.provinceList = CityCodeUtils.getProvinceList();
        fragment.step = STEP_SELECT_PROVINCE;
        return fragment;
    }

    /**
     * The province code is also put into arguments, because the fields are lost on recreation and
     * onCreateView rebuilds the city list from it.
     */
    public static CitySelectFragment newInstance(String provinceCode) {
        CitySelectFragment fragment = new CitySelectFragment();
        fragment.cityList = CityCodeUtils.getCityList(provinceCode);
        fragment.step = STEP_SELECT_CITY;
        Bundle args = new Bundle();
        args.putString("provinceCode", provinceCode);
        fragment.setArguments(args);
        fragment.cityName = CityCodeUtils.getCodeName(XiciApp.mSelectCityCode);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_city_select, null);
        recycleView = (RecyclerView) rootView.findViewById(R.id.recycler_list);
        provinceName = (TextView) rootView.findViewById(R.id.province_name);
        provinceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideProvince();
            }
        });
        recycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (provinceList == null && cityList == null) {
            // Only the province-code factory sets arguments, so their presence decides which level
            // to restore.
            if (getArguments() != null) {
                cityList = CityCodeUtils.getCityList(getArguments().getString("provinceCode"));
                step = STEP_SELECT_CITY;
                cityName = CityCodeUtils.getCodeName(XiciApp.mSelectCityCode);
            } else {
                provinceList = CityCodeUtils.getProvinceList();
                step = STEP_SELECT_PROVINCE;
            }
        }
        // The city adapter is used only when step is city level and the list exists; otherwise the
        // province list is shown.
        if (step == STEP_SELECT_CITY && cityList != null) {
            adapter = new CityCodeAdapter(cityList);
        } else {
            adapter = new CityCodeAdapter(provinceList);
        }
        recycleView.setAdapter(adapter);
        return rootView;
    }

    /**
     * This only updates step and the header. The caller must already have installed the city
     * adapter, as the click handler does just before calling it.
     */
    private void showProvince(String name) {
        step = STEP_SELECT_CITY;
        provinceName.setText(name);
        provinceName.setVisibility(View.VISIBLE);
    }

    /**
     * Returns to province level by building a fresh adapter from provinceList.
     */
    private void hideProvince() {
        step = STEP_SELECT_PROVINCE;
        provinceName.setVisibility(View.GONE);
        adapter = new CityCodeAdapter(provinceList);
        recycleView.setAdapter(adapter);
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        public final View view;
        public final TextView itemName;
        public final ImageView iconSelect;

        public ItemHolder(View itemView) {
            super(itemView);
            view = itemView;
            itemName = (TextView) itemView.findViewById(R.id.item_name);
            iconSelect = (ImageView) itemView.findViewById(R.id.icon_select);
        }
    }

    /**
     * Holds a list of codes and resolves each display name at bind time.
     */
    class CityCodeAdapter extends RecyclerView.Adapter<ItemHolder> {
        List<String> list;

        public CityCodeAdapter(List<String> list) {
            this.list = list;
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city_code, parent, false);
            return new ItemHolder(view);
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            final String code = list.get(position);

            final String name = CityCodeUtils.getCodeName(code);
            holder.itemName.setText(name);
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The children of the tapped code are fetched on every tap, and the list is
                    // used only when drilling down from province level.
                    cityList = CityCodeUtils.getCityList(code);

                    // At province level, a province whose city list is non-empty drills down,
                    // while one with an empty list is returned as the final choice. At city level,
                    // every tap returns the tapped code.
                    if (step == STEP_SELECT_PROVINCE && cityList.size() != 0) {

                        adapter = new CityCodeAdapter(cityList);
                        recycleView.setAdapter(adapter);
                        showProvince(name);
                    } else {
                        Intent in = new Intent();
                        in.putExtra("cityCode", code);
                        getActivity().setResult(Activity.RESULT_OK, in);
                        getActivity().finish();
                    }
                }
            });

            // The highlight compares names, not codes, and a null or empty cityName highlights
            // nothing. Both branches set the color and the icon because holders are reused for
            // other rows.
            if (!TextUtils.isEmpty(cityName) && cityName.equals(name)) {
                holder.itemName.setTextColor(getResources().getColor(R.color.primary_color));
                holder.iconSelect.setVisibility(View.VISIBLE);
            } else {
                holder.itemName.setTextColor(getResources().getColor(R.color.text_color_black));
                holder.iconSelect.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }
}
