package net.minerex.newapp.ui.main;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.orhanobut.hawk.Hawk;
import com.umeng.analytics.MobclickAgent;
import com.zxing.android.CaptureActivity;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.Active;
import net.minerex.newapp.data.pojo.CityNoticePing;
import net.minerex.newapp.data.pojo.UserPing;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.set.SettingUtil;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.base.BaseFragment;
import net.minerex.newapp.ui.board.BoardSearchActivity;
import net.minerex.newapp.ui.find.ActiveListFragment;
import net.minerex.newapp.ui.mine.CitySelectActivity;
import net.minerex.newapp.ui.mine.MineMessageActivity;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity-square tab with a header bar and a ViewPager. Page 0 is the recommended list and each
 * category gets one page after it. Cached data is shown first, then replaced from the network.
 */
public class ActiveFragment extends BaseFragment implements View.OnClickListener {

    /**
     * A single instance is shared across calls. clearFragment drops it so the next newInstance
     * builds a fresh one.
     */
    private static ActiveFragment fragment = null;

    private ViewPager mainPager;
    private ArrayList<String> titles;
    private List<Fragment> fragmentList;
    private SlidingTabLayout tabLayout;
    private Active.RecommendActiveResult alldata;
    private View view;
    private DrawerLayout drawer;
    private ImageButton home;

    private ImageButton mSearch;
    private ImageButton mPlus;
    private PopupMenu mPopMenu;
    private ImageButton mMessage;
    private ImageView iconMessage;
    private TextView loginTxt;


    private String CACHE_NAME = "active_all_data";


    /**
     * The drawer is stored only when the instance is first created. Later calls return the
     * existing fragment and ignore the drawer argument.
     */
    public static ActiveFragment newInstance(DrawerLayout drawer) {
        if(fragment == null) {
            fragment = new ActiveFragment();
            fragment.drawer = drawer;
        }
        return fragment;
    }

    public static void clearFragment(){
        fragment = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_active, container, false);
        initHead();
        mainPager = (ViewPager) view.findViewById(R.id.main_pager);
        tabLayout = (SlidingTabLayout)view.findViewById(R.id.category_strip);
        // Keeps up to five pages on each side of the current one alive, so category pages are not
        // rebuilt while swiping.
        mainPager.setOffscreenPageLimit(5);
        try {
            // The cached reply is parsed first so the pager appears before the network answers.
            // When nothing is cached the empty default is parsed, and any parse failure is only
            // logged.
            alldata = Active.parseRcommendResult(Hawk.get(CACHE_NAME, ""));
            if (alldata != null) {
                initPager();
            }
        } catch (XiciException e) {
            e.printStackTrace();
        }
        // The network refresh always runs, whether or not the cache produced a pager.
        getRecommendActiveList();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This registration is paired with the unregister in onDestroy. It lets CityNoticePing
        // events reach onEventMainThread.
        EventBus.getDefault().register(this);
    }

    /**
     * Rebuilds titles and fragmentList in step so index i matches in both. With three categories
     * there are four pages: the recommended list, then the categories at positions 1 to 3. Nothing
     * happens before the pager view exists.
     */
    private void initPager() {
        if (mainPager != null) {
            titles = new ArrayList<>();
            fragmentList = new ArrayList<>();
            titles.add("推荐");
            fragmentList.add(ActiveListFragment.newInstance(alldata.activeList));
            for (int i = 0; i < alldata.activeCategoryList.size(); i++) {
                titles.add(alldata.activeCategoryList.get(i).name);
                fragmentList.add(ActiveListFragment.newInstance(alldata.activeCategoryList.get(i).id));
            }
            // The adapter is created once. It reads titles and fragmentList through the fields on
            // each call, so a later rebuild only needs notifyDataSetChanged.
            if (mainPager.getAdapter() == null) {
                mainPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
                    @Override
                    public CharSequence getPageTitle(int position) {
                        return titles.get(position);
                    }

                    @Override
                    public int getCount() {
                        return titles.size();
                    }

                    @Override
                    public Fragment getItem(int position) {
                        return fragmentList.get(position);
                    }

                });
                // The tab strip is bound only together with the first adapter.
                tabLayout.setViewPager(mainPager);
            } else {
                mainPager.getAdapter().notifyDataSetChanged();
            }
        }
    }

    private void getRecommendActiveList() {
        ApiCityClient.get_recommend_active_list(getActivity(), "", new XiciResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    Active.RecommendActiveResult newData = Active.parseRcommendResult(content);
                    if (newData != null) {
                        // The reply is cached only after it parses, so an unparseable reply never
                        // overwrites the stored copy.
                        Hawk.put(CACHE_NAME,content);
                        // Pages are rebuilt only when categoryString differs. With the same
                        // categories, alldata and the current pages stay as they are and only the
                        // cache is refreshed.
                        if (alldata == null || !alldata.categoryString.equals(newData.categoryString)) {
                            alldata = newData;
                            initPager();
                        }
                    }
                } catch (XiciException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                onFailureRequest(statusCode, headers, responseString, throwable);
            }
        });
    }

    private void getActiveSignUrl() {
        ApiCityClient.get_active_sign_url(getActivity(), "apn5dsn0", new XiciResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                onFailureRequest(statusCode, headers, responseString, throwable);
            }
        });
    }

    private void getActiveDetail() {
        ApiCityClient.get_active_detail(getActivity(), "apn5dsn0", new XiciResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    Active active = Active.parseActive(jsonObject.optJSONObject("data"));
                    UIUtil.showToast(getActivity(),active.title);
                } catch (XiciException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                onFailureRequest(statusCode, headers, responseString, throwable);
            }
        });
    }


    /**
     * Needs the inflated view, so it must run after inflate in onCreateView. It wires every header
     * button to onClick.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initHead() {
        ((TextView) (view.findViewById(R.id.title))).setText("活动广场");
        home = (ImageButton) view.findViewById(R.id.home);
        iconMessage = (ImageView)view.findViewById(R.id.message_icon);
        mMessage = (ImageButton) view.findViewById(R.id.mMessage);
        mSearch = (ImageButton) view.findViewById(R.id.mSearch);
        mPlus = (ImageButton) view.findViewById(R.id.mPlus);
        loginTxt = (TextView) view.findViewById(R.id.login_txt);
        loginTxt.setOnClickListener(this);
        mMessage.setOnClickListener(this);
        mPlus.setOnClickListener(this);
        mSearch.setOnClickListener(this);
        home.setOnClickListener(this);
        mPopMenu = new PopupMenu(getActivity(), mPlus);
        mPopMenu.getMenuInflater().inflate(R.menu.menu_main, mPopMenu.getMenu());
        mPopMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                switch (id) {
                    case R.id.action_sao:
                        MobclickAgent.onEvent(getActivity(), "v3_qr_scan");
                        startActivity(new Intent(getActivity(), CaptureActivity.class));
                        break;
                    case R.id.action_new_msg:
                        MobclickAgent.onEvent(getActivity(), "v3_new_dm");
                        startActivity(new Intent("net.minerex.newapp.ui.mine.mailwrite.new"));
                        break;
                    case R.id.action_select_city:
                        MobclickAgent.onEvent(getActivity(), "v3_change_city");
                        CitySelectActivity.start(getActivity());
                        break;
                    default:
                        break;
                }
                // Every item, including unknown ids, is reported as handled.
                return true;
            }
        });
        /*使menu 弹出时显示menu的icon*/
        try {
            Field field = mPopMenu.getClass().getDeclaredField("mPopup");
            field.setAccessible(true);
            MenuPopupHelper mHelper = (MenuPopupHelper) field.get(mPopMenu);
            mHelper.setForceShowIcon(true);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home:
                // Uses the drawer passed to the first newInstance call.
                drawer.openDrawer(Gravity.START);
                break;
            case R.id.login_txt:
                MobclickAgent.onEvent(getActivity(),"v3_toolbar_login");
                startLoginActivity(0,"");
                break;
            case R.id.mMessage:
                MobclickAgent.onEvent(getActivity(),"v3_msg");
                startActivity(new Intent(getActivity(), MineMessageActivity.class));
                break;
            case R.id.mSearch:
                MobclickAgent.onEvent(getActivity(),"v3_search");
                startActivity(new Intent(getActivity(), BoardSearchActivity.class));
                break;
            case R.id.mPlus:
                mPopMenu.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluated on every resume so the header reflects a login made in another screen. When
        // logged in, iconMessage is left for setUnReadNumber to decide.
        if (!XiciApp.islogined()) {
            mMessage.setVisibility(View.GONE);
            mSearch.setVisibility(View.GONE);
            mPlus.setVisibility(View.GONE);
            loginTxt.setVisibility(View.VISIBLE);
            iconMessage.setVisibility(View.GONE);
        } else {
            mMessage.setVisibility(View.VISIBLE);
            mSearch.setVisibility(View.VISIBLE);
            mPlus.setVisibility(View.VISIBLE);
            loginTxt.setVisibility(View.GONE);
        }
    }

    private void setUnReadNumber() {
        UserPing userPing = SettingUtil.getAccountMessageCount(getAccountId());
        int unReadCount = SettingUtil.getAccountCityNoticeCount(getAccountId());
        // The badge shows if atme, flyme, newmail or the city notice count is above zero. Without
        // a userPing it stays hidden even when unReadCount is positive.
        if (userPing!= null && ((userPing.atme > 0)
                || (userPing.flyme > 0) || (userPing.newmail > 0) || unReadCount>0)) {
            iconMessage.setVisibility(View.VISIBLE);
        } else {
            iconMessage.setVisibility(View.GONE);
        }
    }

    /**
     * EventBus delivers here on the main thread, so views can be updated directly.
     */
    public void onEventMainThread(CityNoticePing change_feed) {
        setUnReadNumber();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
