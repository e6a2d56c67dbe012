/*
 * Keeps one shared instance of a screen with a title bar above a child CmsFindFragment. The home
 * button opens a navigation drawer and the menu button starts CaptureActivity. newInstance returns
 * the cached instance until clearFragment drops it.
 */
package net.minerex.newapp.ui.city;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zxing.android.CaptureActivity;

import net.minerex.newapp.R;
import net.minerex.newapp.ui.base.BaseFragment;

/**
 * 发现的fragment
 * 包含一个cmsFindFragment
 */

public class FindWithBarFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Shared across calls, so while this instance is kept, a drawer passed to a later newInstance
     * is ignored.
     */
    private static FindWithBarFragment fragment;
    private DrawerLayout drawer;
    private TextView title;
    private ImageButton home;
    private ImageButton menu;
    private CmsFindFragment cmsFindFragment;
    public static FindWithBarFragment newInstance(DrawerLayout drawer) {
        if (fragment == null) {
            fragment = new FindWithBarFragment();
            fragment.drawer = drawer;
        }
        return fragment;
    }

    /**
     * Must be called before newInstance can build a fresh instance that takes a new drawer.
     */
    public static void clearFragment(){
        fragment = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_with_bar, container, false);
        home = (ImageButton) view.findViewById(R.id.home);
        menu = (ImageButton) view.findViewById(R.id.menu);
        title = (TextView) view.findViewById(R.id.title);
        menu.setOnClickListener(this);
        home.setOnClickListener(this);
        title.setText("发现");
        if (cmsFindFragment == null){
            cmsFindFragment = new CmsFindFragment();
        }
        // The child fragment is created once per instance and is placed into the content container
        // each time a view is created, replacing whatever was there.
        getChildFragmentManager().beginTransaction().replace(R.id.content, cmsFindFragment).commit();
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.home:
                // When no drawer was given, the view's ancestors are walked up to the first
                // DrawerLayout, which is kept for later clicks. If none is found, the click does
                // nothing.
                if (drawer == null) {
                    for (ViewParent p = v.getParent(); p != null; p = p.getParent()) {
                        if (p instanceof DrawerLayout) {
                            drawer = (DrawerLayout) p;
                            break;
                        }
                    }
                }
                if (drawer != null) {
                    drawer.openDrawer(Gravity.START);
                }
                break;
            case R.id.menu:
                startActivity(new Intent(getActivity(), CaptureActivity.class));
                break;
        }
    }
}
