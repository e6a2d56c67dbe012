package net.minerex.newapp.ui.city;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.orhanobut.hawk.Hawk;
import com.umeng.analytics.MobclickAgent;
import com.zxing.android.CaptureActivity;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.CityNoticePing;
import net.minerex.newapp.data.pojo.CmsOriginal;
import net.minerex.newapp.data.pojo.CmsPortal;
import net.minerex.newapp.data.pojo.UserPing;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.set.SettingUtil;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.base.BaseFragment;
import net.minerex.newapp.ui.board.BoardSearchActivity;
import net.minerex.newapp.ui.mine.CitySelectActivity;
import net.minerex.newapp.ui.mine.MineMessageActivity;

import org.apache.http.Header;

/**
 * 主 板块
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    /**
     * Single shared instance. It is created on the first newInstance call and reused until
     * clearFragment resets it.
     */
    private static MainFragment fragment;

    /**
     * logined and first control onResume. checkData runs on the first resume, and after that only
     * when the login state has changed since the last check.
     */
    boolean logined = false;
    boolean first = true;
    private static List<PortalListFragment> fragmentList;
    private ViewPager mainPager;
    private SlidingTabLayout tabLayout;
    private static ArrayList<String> titles;

    private LinearLayout emptyView;
    private DrawerLayout drawer;
    private Button emptyButton;
    private ImageButton home;
    private ImageView iconMessage;
    private TextView loginTxt;

    private ImageButton mMessage;
    private ImageButton mPlus;
    private ImageButton mSearch;
    private PopupMenu mPopMenu;

    /**
     * Stays null until channel data is parsed from the Hawk cache or the network.
     */
    private CmsPortal.CmsPortalResult alldata; // 加载所有板块数据
    /**
     * Keeps getData to one portal request at a time; onFinish clears it.
     */
    boolean isGettingData = false;

    /**
     * Returns the cached instance when one exists. The drawer argument is ignored on later calls,
     * so the home button opens the drawer from the first call.
     */
    public static MainFragment newInstance(DrawerLayout drawer) {
        if (null == MainFragment.fragment) {
            MainFragment.fragment = new MainFragment();
            MainFragment.fragment.drawer = drawer;
        }
        return MainFragment.fragment;
    }

    /**
     * Drops the shared fragment and page list, so the next newInstance builds a fresh fragment
     * with the new drawer.
     */
    public static void clearFragment(){
        MainFragment.fragment = null;
        fragmentList = null;
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_main, container, false);
        mainPager = (ViewPager)view.findViewById(R.id.main_pager);
        tabLayout = (SlidingTabLayout)view.findViewById(R.id.category_strip);
        emptyView = (LinearLayout) view.findViewById(R.id.empty_layout);
        // Starts visible with a loading text. checkData and the request callbacks change it later.
        emptyView.setVisibility(View.VISIBLE);
        ((TextView)view.findViewById(R.id.empty_text)).setText("加载胡同口数据中...");
        emptyButton = (Button) view.findViewById(R.id.empty_btn);
        emptyButton.setText("重新加载");
        emptyButton.setOnClickListener(this);
        initHead();

        return view;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initHead() {
        TextView titleTxt = (TextView)view.findViewById(R.id.title);
        titleTxt.setText("西祠胡同");
        // The retry button stays hidden until a portal request fails before anything has been
        // parsed.
        emptyButton.setVisibility(View.GONE);

        home = (ImageButton)view.findViewById(R.id.home);
        iconMessage = (ImageView)view.findViewById(R.id.message_icon);

        mMessage = (ImageButton)view.findViewById(R.id.mMessage);
        mSearch = (ImageButton)view.findViewById(R.id.mSearch);
        mPlus = (ImageButton)view.findViewById(R.id.mPlus);
        loginTxt = (TextView)view.findViewById(R.id.login_txt);
        loginTxt.setOnClickListener(this);

        mMessage.setOnClickListener(this);
        mPlus.setOnClickListener(this);
        mSearch.setOnClickListener(this);

        home.setOnClickListener(this);

        // 创建 PopupMenu
        mPopMenu = new PopupMenu(getActivity(), mPlus);
        mPopMenu.getMenuInflater().inflate(R.menu.menu_main, mPopMenu.getMenu());
        mPopMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                switch (id) {

                    case R.id.action_sao: {
                        MobclickAgent.onEvent(getActivity(), "v3_qr_scan");
                        startActivity(new Intent(getActivity(), CaptureActivity.class));
                        break;
                    }

                    case R.id.action_new_msg: {
                        MobclickAgent.onEvent(getActivity(), "v3_new_dm");
                        startActivity(new Intent("net.minerex.newapp.ui.mine.mailwrite.new"));
                        break;
                    }

                    case R.id.action_select_city: {
                        MobclickAgent.onEvent(getActivity(), "v3_change_city");
                        CitySelectActivity.start(getActivity());
                    }

                    default:
                        break;
                }
                return true;
            }
        });

        // 设置显示图片
        try {
            // PopupMenu has no public switch for item icons, so its private "mPopup" helper is
            // read by reflection and told to show them. If the field is not found, the exception
            // is printed and the menu shows without icons.
            Field field = mPopMenu.getClass().getDeclaredField("mPopup");
            field.setAccessible(true);
            MenuPopupHelper mHelper = (MenuPopupHelper) field.get(mPopMenu);
            mHelper.setForceShowIcon(true);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the titles and pages from alldata, one tab per channel, with page i built from
     * channel index i. alldata must be non-null here. Does nothing until the view has been
     * created.
     */
    private void initPager() {
        if (mainPager == null) return;
        titles = new ArrayList<>();
        fragmentList = new ArrayList<>();
        for (int i = 0; i < alldata.Channels.size(); i++) {
            titles.add(alldata.Channels.get(i).name);
            fragmentList.add(PortalListFragment.newInstance(i, alldata));
        }
        // The adapter reads the static titles and fragmentList that were just replaced, so its
        // count and pages match the current alldata.
        mainPager.setAdapter(new FragmentPagerAdapter(MainFragment.this.getChildFragmentManager()) {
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
                Log.i("zhonghf", "getItem  Fragment的位置: " + position);
                return fragmentList.get(position);
            }
        });
        // The tab strip takes its titles from the pager's adapter, so it is bound after
        // setAdapter.
        tabLayout.setViewPager(mainPager);
        mainPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Analytics only. Any failure here, such as a position outside the channel list,
                // is printed so page switching goes on.
                try {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("频道", alldata.Channels.get(position).name);
                    MobclickAgent.onEvent(getActivity(), "v3_index_channel", map);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * With no selected city code, or the code 142320100, the channel tabs are used. Any other city
     * gets one PortalSingleFragment page, with the tabs and empty view hidden.
     */
    public void checkData() {
        ((TextView)view.findViewById(R.id.empty_text)).setText("页面加载中...");
        if (TextUtils.isEmpty(XiciApp.mSelectCityCode) || XiciApp.mSelectCityCode.equals("142320100")) {
            emptyView.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);

            // With no channels in memory, the JSON cached under "cms_channel" is shown first and a
            // fetch always follows. A failed parse leaves alldata null, so the network result
            // rebuilds the pager.
            if(alldata == null || alldata.Channels.size() == 0){
                try {
                    alldata = CmsPortal.parse(Hawk.get("cms_channel", ""));
                    initPager();
                } catch (Exception e) {
                    alldata = null;
                    e.printStackTrace();
                }
                // 获取网络数据
                getData();
            }else{
                initPager();
            }
        } else {
            emptyView.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            // This single-page adapter adds its fragment to the child manager itself. destroyItem
            // is empty, so the page is never removed. commitAllowingStateLoss lets the add go
            // through even after state has been saved.
            mainPager.setAdapter(new PagerAdapter() {
                int COUNT = 1;
                @Override
                public int getCount() {
                    return COUNT;
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    // Pages are fragments, matched to views by their root view.
                    return ((Fragment) object).getView() == view;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    Fragment fragment = PortalSingleFragment.newInstance();
                    getChildFragmentManager()
                            .beginTransaction()
                            .add(container.getId(), fragment)
                            .commitAllowingStateLoss();
                    return fragment;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Message, search and plus are for logged-in users only; guests see the login text. The
        // unread dot is hidden for guests, while for logged-in users it is left to
        // setUnReadNumber.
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

        // Reloads only on the first resume or after a login or logout, not on every resume.
        if (first || logined != XiciApp.islogined()) {
            first = false;
            logined = XiciApp.islogined();
            checkData();
        }
    }

    /**
     * 红点显示
     */
    public void onEventMainThread(CityNoticePing change_feed)
    {
        // 设置未读消息红点
        setUnReadNumber();
    }

    /**
     * 设置未读消息红点
     */
    private void setUnReadNumber() {
        // Reached through the CityNoticePing event, which greenrobot EventBus delivers on the main
        // thread, so the view is changed directly.
        UserPing userPing = SettingUtil.getAccountMessageCount(getAccountId());
        int unReadCount = SettingUtil.getAccountCityNoticeCount(getAccountId());
        // The dot shows when any counter in the stored UserPing or the city notice count is above
        // zero. With no stored UserPing the dot stays hidden, even if the notice count is
        // positive.
        if ((userPing != null) && (userPing.atme > 0 || userPing.flyme > 0 || userPing.newmail > 0 || unReadCount > 0)) {
            iconMessage.setVisibility(View.VISIBLE);
        } else {
            iconMessage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home:{
                // This is the drawer passed to the first newInstance call.
                drawer.openDrawer(Gravity.START);
                break;
            }
            case R.id.empty_btn:{
                // Retry reruns the whole check, which fetches again only when no channels are in
                // memory.
                checkData();
                break;
            }
            case R.id.login_txt: {
                MobclickAgent.onEvent(getActivity(), "v3_toolbar_login");
                startLoginActivity(0, "");
                break;
            }
            case R.id.mMessage: {
                MobclickAgent.onEvent(getActivity(), "v3_msg");
                startActivity(new Intent(getActivity(), MineMessageActivity.class));
                break;
            }
            case R.id.mSearch: {
                MobclickAgent.onEvent(getActivity(), "v3_search");
                startActivity(new Intent(getActivity(), BoardSearchActivity.class));
                break;
            }
            case R.id.mPlus: {
                mPopMenu.show();
                break;
            }
            default:
                break;
        }
    }

    /**
     *  获取服务器侧的频道数据
     */
    private void getData() {
        // Calls made while a request is pending are dropped.
        if (isGettingData) {
            return;
        }
        isGettingData = true;
        ApiCityClient.get_portal(getContext(), new XiciResponseHandler() {
            // Belongs to this request only. It stays null until a response parses, and onFailure
            // uses that to decide whether to offer retry.
            CmsPortal.CmsPortalResult newCmsResult;

            @Override
            public void onFinish() {
                super.onFinish();
                isGettingData = false;
            }

            @Override
            public void onSuccess(String responseString) {
                super.onSuccess(responseString);
                if (emptyButton != null) {
                    emptyButton.setVisibility(View.GONE);
                }
                try {
                    newCmsResult = CmsPortal.parse(responseString);
                    // The raw response is cached only after it parses. The pager is rebuilt only
                    // when channelString differs from the one shown, so unchanged channels keep
                    // their current pages.
                    if (null != newCmsResult) {
                        // 保存频道信息
                        Hawk.put("cms_channel", responseString);
                        // 若板块目录对不上，刷新页面
                        if (alldata == null || !alldata.channelString.equals(newCmsResult.channelString)) {
                            alldata = newCmsResult;
                            // 初始化页面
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
                // Retry is offered only if this request produced no parsed result.
                if (newCmsResult == null) { // 若未加载，显示重新加载按钮
                    if (emptyView != null) {
                        ((TextView)view.findViewById(R.id.empty_text)).setText("页面加载失败");
                        emptyButton.setVisibility(View.VISIBLE);
                    }
                }
                onFailureRequest(statusCode, headers, responseString, throwable);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with unregister in onDestroy; events arrive only between the two calls.
        EventBus.getDefault().register(this);
    }

    /**
     *  获取 CmsOriginal 数据并缓存
     */

    private void getOriginalInfo() {
        // Caches the parsed result under "CmsOriginal", replacing any earlier entry. A parse
        // failure leaves the old entry in place.
        ApiCityClient.get_original(getActivity(), new XiciResponseHandler() {
            CmsOriginal.CmsOriginalResult mResult;
            @Override
            public void onSuccess(String responseString) {
                super.onSuccess(responseString);
                try {
                    mResult = CmsOriginal.parse(responseString);
                    if (mResult != null) {
                        if (Hawk.get("CmsOriginal") != null) {
                            Hawk.remove("CmsOriginal");
                        }
                        Hawk.put("CmsOriginal", mResult);
                    }
                } catch (XiciException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
            }
        });
    }
}
