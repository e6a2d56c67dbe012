/*
 * The boards tab with its header buttons. The drawer is held in a field set by newInstance, and
 * the home button does nothing when it is null. onResume compares the current login state with
 * shownFor and swaps the child list only when it differs, so an unchanged state keeps the existing
 * list. cityChanged reaches into the child list to reload the recommended boards for the new city.
 */
package net.minerex.newapp.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.ui.base.BaseFragment;
import net.minerex.newapp.ui.board.BoardSearchActivity;
import net.minerex.newapp.ui.find.RecmdBoardFragment;
import net.minerex.newapp.ui.mine.fragment.UserBoardFragment;

/**
 * The boards tab (进版) with the drawer header: a logged-in user sees the boards they joined, a
 * guest the recommended boards of the selected city. The list is rebuilt when the login changes.
 */
public class CircleFragment extends BaseFragment implements View.OnClickListener {

    private DrawerLayout drawer;
    private TextView loginTxt;
    /** The login state the shown list was built for: -1 none yet, 0 guest, 1 logged in. */
    private int shownFor = -1;

    public static CircleFragment newInstance(DrawerLayout drawer) {
        CircleFragment fragment = new CircleFragment();
        fragment.drawer = drawer;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.forum_circle, container, false);
        view.findViewById(R.id.home).setOnClickListener(this);
        view.findViewById(R.id.mSearch).setOnClickListener(this);
        loginTxt = (TextView) view.findViewById(R.id.login_txt);
        loginTxt.setOnClickListener(this);
        // Reset for every new view so the next onResume places a list into the new container.
        shownFor = -1;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        int state = XiciApp.islogined() ? 1 : 0;
        loginTxt.setVisibility(state == 1 ? View.GONE : View.VISIBLE);
        // For example, a guest logs in elsewhere and returns: state 1 differs from shownFor 0, so
        // the list switches to the user's boards. Returning with the same state keeps the current
        // list.
        if (state != shownFor) {
            shownFor = state;
            Fragment list = state == 1 ? UserBoardFragment.newinstance(0) : new RecmdBoardFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.forum_circle_content, list).commit();
        }
    }

    /** The selected city changed: the recommended boards are loaded again for it. */
    public void cityChanged() {
        // When the fragment is not added there is no child list to reach.
        if (!isAdded()) {
            return;
        }
        Fragment list = getChildFragmentManager().findFragmentById(R.id.forum_circle_content);
        // When the logged-in list is shown, the child is not a RecmdBoardFragment, so a city
        // change does nothing.
        if (list instanceof RecmdBoardFragment) {
            ((RecmdBoardFragment) list).reload();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home:
                if (drawer != null) {
                    drawer.openDrawer(Gravity.START);
                }
                break;
            case R.id.mSearch:
                MobclickAgent.onEvent(getActivity(), "v3_search");
                startActivity(new Intent(getActivity(), BoardSearchActivity.class));
                break;
            case R.id.login_txt:
                MobclickAgent.onEvent(getActivity(), "v3_toolbar_login");
                startLoginActivity(0, "");
                break;
            default:
                break;
        }
    }
}
