/*
 * Shows a fixed discovery menu of five entries, each a LinearLayout in the new_find layout.
 * onCreateView finds each entry and registers this fragment as its click listener, and onClick
 * maps the clicked view's id to the activity it starts. Beyond the view references the fragment
 * holds no state.
 */
package net.minerex.newapp.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zxing.android.CaptureActivity;

import net.minerex.newapp.R;
import net.minerex.newapp.ui.base.BaseFragment;
import net.minerex.newapp.ui.find.ActivitesSquareActivity;
import net.minerex.newapp.ui.find.RecommendActivity;
import net.minerex.newapp.ui.find.RecommendAppActivity;
import net.minerex.newapp.ui.find.SpecialActivity;

public class FindFragment extends BaseFragment implements View.OnClickListener {

    LinearLayout layoutActivitesSquare;
    LinearLayout layoutRecommend;
    LinearLayout layoutSpecial;
    LinearLayout layoutSao;
    LinearLayout layoutRecomemndApp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.new_find, container, false);
        layoutActivitesSquare = (LinearLayout) rootView.findViewById(R.id.find_huodong);
        layoutActivitesSquare.setOnClickListener(this);
        layoutSpecial = (LinearLayout) rootView.findViewById(R.id.zhuanti);
        layoutSpecial.setOnClickListener(this);
        layoutRecommend = (LinearLayout) rootView.findViewById(R.id.advice);
        layoutRecommend.setOnClickListener(this);
        layoutSao = (LinearLayout) rootView.findViewById(R.id.find_sao);
        layoutSao.setOnClickListener(this);
        layoutRecomemndApp = (LinearLayout) rootView.findViewById(R.id.app_advice);
        layoutRecomemndApp.setOnClickListener(this);
        return rootView;
    }

    /**
     * Each case matches an id bound in onCreateView, and clicks with any other id do nothing. A
     * new entry therefore needs both a binding and a case here; each case only starts its activity
     * with no extras.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_advice:
                startActivity(new Intent(getActivity(), RecommendAppActivity.class));
                break;
            case R.id.find_sao:
                startActivity(new Intent(getActivity(), CaptureActivity.class));
                break;
            case R.id.find_huodong:
                startActivity(new Intent(getActivity(), ActivitesSquareActivity.class));
                break;
            case R.id.zhuanti:
                startActivity(new Intent(getActivity(), SpecialActivity.class));
                break;
            case R.id.advice:
                startActivity(new Intent(getActivity(), RecommendActivity.class));
                break;
        }

    }
}
