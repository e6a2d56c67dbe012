/*
 * Runs the app's main screen: a four-tab fragment layout, a side drawer with a profile header and
 * a menu that follows login state, and background location with reverse geocoding. onCreate either
 * hands off to the welcome screen and finishes, or builds the views, sets up Hawk storage, fetches
 * activity categories, registers for EventBus events, routes any link or shortcut intent and
 * starts location. onResume rebuilds the menu and header on every return. Location fixes go from
 * the listener to reverse geocoding, whose first result slows the scan period and may offer a city
 * switch.
 */
package net.minerex.newapp.ui.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatImageView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.facebook.drawee.view.DraweeView;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.HawkBuilder;
import com.orhanobut.hawk.LogLevel;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.ActivityCategory;
import net.minerex.newapp.data.pojo.Board;
import net.minerex.newapp.data.pojo.CityCodeUtils;
import net.minerex.newapp.data.pojo.CityUser;
import net.minerex.newapp.data.pojo.ControlTab;
import net.minerex.newapp.data.pojo.SlideMenuItem;
import net.minerex.newapp.data.pojo.TabEntity;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.service.LoadUserPIngService;
import net.minerex.newapp.support.set.SettingUtil;
import net.minerex.newapp.support.util.DateUtils;
import net.minerex.newapp.support.util.FrescoImgUtils;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.support.widget.materialdesign.utils.Utils;
import net.minerex.newapp.ui.attention.FollowListActivity;
import net.minerex.newapp.ui.base.BaseActivity;
import net.minerex.newapp.ui.city.CityActivityDetailActivity;
import net.minerex.newapp.ui.city.FeedDetailActivity;
import net.minerex.newapp.ui.city.MainFragment;
import net.minerex.newapp.ui.login.SplashActivity;
import net.minerex.newapp.ui.login.WelcomeActivity;
import net.minerex.newapp.ui.login2.RegisterActivity;
import net.minerex.newapp.ui.mine.FavDocActivity;
import net.minerex.newapp.ui.mine.MineDetailActivity;
import net.minerex.newapp.ui.mine.MineFeedsActivity;
import net.minerex.newapp.ui.mine.MineHuodongActivity;
import net.minerex.newapp.ui.mine.MineSettingActivity;
import net.minerex.newapp.ui.mine.MineThreadActivity;
import net.minerex.newapp.ui.thread.FloorListActivity;
import net.minerex.newapp.ui.thread.ThreadListActivity;

import org.apache.http.Header;

/**
 * Serves as the click listener for the drawer header's avatar and, while logged out, its name. It
 * also receives the geocoder results for requests made from InitMap and from MyLocationListenner.
 */
public class NewMainActivity extends BaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener {

    /**
     * Created in initViews, each with the drawer passed in; mainFragment and circleWithBarFragment
     * are also told when the selected city changes.
     */
    private MainFragment mainFragment;
    private CircleFragment circleWithBarFragment;
    private CityFragment cityFragment;
    private ActiveFragment activeFragment;

    /**
     * Values for mainState: ACTIVE in onResume, PAUSE in onPause and NULL in onDestroy. The field
     * is public static, so its value can be read without an instance.
     */
    public static final int STATE_NULL = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_PAUSE = 2;

    //APP生命周期状态
    public static int mainState = STATE_NULL;
    public static boolean isFirstStartAPP = false;
    /**
     * Runs mExitTask in onback to close the double-back exit window after EXIT_LIFECYCLE ms.
     */
    private static Handler sHandler = new Handler();

    /**
     * Request code for MineDetailActivity, matched again in onActivityResult.
     */
    public static final int EDIT_MINE_INFO = 10;
    public static final int NEW_FEED_SHOW = 11;

    private DrawerLayout drawer;
    private ListView slideMenu;
    /**
     * Rows shown below the header in slideMenu, rebuilt by initSlideMenu. The header takes list
     * position 0, so a clicked position p maps to menuItems[p - 1].
     */
    private List<SlideMenuItem> menuItems;
    private SliderMenuAdapter menuAdapter;

    //我的部分
    private View headView;
    /**
     * Header views, found in initViews and filled by onResume and showMineInfo.
     */
    private TextView mName, mJoinTime, mTips;
    private DraweeView mAvatar;
    private RelativeLayout headViewbg;

    private FragmentManager fragmentManager;
    private AppCompatImageView guidePic;
    private CommonTabLayout mTabLayout;

    /**
     * Parallel arrays: index i gives the title, selected icon and unselected icon of tab i. The
     * order must match the order in which initViews adds fragments to mFragments.
     */
    private String[] mTitles = {"首页", "同城", "进版", "活动"};
    private int[] mIconSelectIds = {R.drawable.tab_home_on, R.drawable.tab_city_on, R.drawable.tab_board_on,
            R.drawable.tab_active_on};
    private int[] mIconUnselectIds = {R.drawable.tab_home, R.drawable.tab_city, R.drawable.tab_board,
            R.drawable.tab_active};
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private ArrayList<Fragment> mFragments = new ArrayList<>();

    /**
     * Application-wide location client taken from XiciApp. myListener is registered on it in
     * InitMap and unregistered in onDestroy.
     */
    private LocationClient mLocClient;
    public MyLocationListenner myListener;
    /**
     * Created in InitMap; destroyed and set to null in onDestroy.
     */
    private GeoCoder mSearch = null;

    /**
     * Set after the first usable reverse-geocode result. From then on the scan period stays at
     * 30000 ms, and the city prompt is considered only once per instance.
     */
    private boolean longgerScanTime = false;

    /**
     * The update check runs before the welcome check, so it starts even when this activity
     * finishes at once. Hawk is built after initViews but before doGetActivitiesCategory and
     * InitMap, which both read or write through it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UmengUpdateAgent.setUpdateCheckConfig(false);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);
        //欢迎界面只启动一次
        if (!startWelcomeActivity()) {
            //标记欢迎界面已显示
            SettingUtil.setShowWelcome(true);
            setContentView(R.layout.activity_new_main);
            // Defaults to tab 0 on a fresh start. After recreation it is the tab index that
            // onSaveInstanceState stored.
            int start = 0;
            if (savedInstanceState != null) {
                start = savedInstanceState.getInt("CheckedRadioButtonId");
            }
            initViews(start);
            Hawk.init(this)
                    .setEncryptionMethod(HawkBuilder.EncryptionMethod.MEDIUM)
                    .setStorage(HawkBuilder.newSqliteStorage(this))
                    .setLogLevel(LogLevel.FULL)
                    .build();
            doGetActivitiesCategory();
            EventBus.getDefault().register(this);
            // Handles a link, board shortcut or exit action in the launching intent. The return
            // value is ignored here; onNewIntent routes later intents the same way.
            startThreadActivity(getIntent());

            //初始化定位
            InitMap();

            if (XiciApp.islogined()) {
                //删除用户头像缓存
                FrescoImgUtils.clearUriCache(FrescoImgUtils.getavatarurl(XiciApp.account.getUserid()));
            }

            // The push token is fetched only while the app-level token is still empty, so later
            // creations reuse the stored one.
            if (TextUtils.isEmpty(XiciApp.device_token)) {
                PushAgent mPushAgent = PushAgent.getInstance(getApplicationContext());
                mPushAgent.enable();
                XiciApp.device_token = UmengRegistrar.getRegistrationId(this);
                Log.i("devtag2", "Umeng Message device token: " + XiciApp.device_token);
            }
        }
    }

    /**
     * Restores the saved city code, builds the geocoder and registers myListener on the shared
     * location client, then configures and starts it. If XiciApp already holds coordinates from an
     * earlier fix, a reverse geocode is requested at once rather than waiting for the next fix.
     * The permission request comes last, with request code 0.
     */
    private void InitMap() {
        //从本地取出城市
        XiciApp.mSelectCityCode = (String) Hawk.get("selectCityCode");
        //1.初始化定位，配置
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);
        mLocClient = XiciApp.mLocationClient;
        myListener = new MyLocationListenner();
        //注册定位的监听器
        mLocClient.registerLocationListener(myListener);
        //配置定位属性
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);  //设置定位模式
        option.setCoorType("bd09ll");  //设置定位的坐标的类型百度
        // 3000 ms between fixes at first. onGetReverseGeoCodeResult raises this to 30000 ms after
        // its first usable result.
        int span = 3000;  //定位周期
        option.setScanSpan(span);
        option.setIsNeedAddress(true);  //定位位置的一些描述
        option.setOpenGps(false);  //不打开GPS
        option.setLocationNotify(false);  //不按GPS结果发出定位通知
        option.setIsNeedLocationDescribe(true);  //设置获得更详细的位置描述
        option.setIsNeedLocationPoiList(true);  //设置获得详细的兴趣点
        option.setIgnoreKillProcess(false);  //stop时杀死定位进程
        option.SetIgnoreCacheException(false);  //不忽略缓存异常
        option.setEnableSimulateGps(false);  //不使用模拟GPS
        mLocClient.setLocOption(option);  //配置生效
        //开启定位
        if (mLocClient.isStarted()) {
            mLocClient.requestLocation();
        } else {
            mLocClient.start();
        }
        if (!TextUtils.isEmpty(XiciApp.mLocalLatitude) && !TextUtils.isEmpty(XiciApp.mLocalLongitude)) {
            // The stored strings are parsed as Float, so only about seven significant digits
            // survive. For example, "32.0415370" becomes about 32.04154 before geocoding.
            LatLng ptCenter = new LatLng(Float.valueOf(XiciApp.mLocalLatitude), Float.valueOf(XiciApp.mLocalLongitude));
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
        }
        //未授予定位权限时申请定位和读取手机状态权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE}, 0);
        }
    }

    /**
     * Builds the four tab fragments, the tab bar, the drawer header and menu, then posts the
     * update check. The argument is a tab index as stored by onSaveInstanceState; a nonzero value
     * selects that tab.
     */
    private void initViews(int checkedRadioButtonId) {
        fragmentManager = getSupportFragmentManager();
        // Starts with an empty profile. showMineInfo and onResume treat a profile without an id as
        // not yet loaded.
        mineInfo = new CityUser();
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Opening the drawer only sends an analytics event.
                MobclickAgent.onEvent(NewMainActivity.this, "v3_my");
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });


        // Each fragment receives the drawer. The add order below fixes tab positions 0 to 3, which
        // must line up with mTitles.
        cityFragment = CityFragment.newInstance(drawer);
        mainFragment = MainFragment.newInstance(drawer);
        circleWithBarFragment = CircleFragment.newInstance(drawer);
        activeFragment = ActiveFragment.newInstance(drawer);

        mFragments.add(mainFragment);
        mFragments.add(cityFragment);
        mFragments.add(circleWithBarFragment);
        mFragments.add(activeFragment);

        //slideMenu
        slideMenu = (ListView) findViewById(R.id.menu_items);

        mTabLayout = ((CommonTabLayout) findViewById(R.id.tl_2));
        for (int i = 0; i < mTitles.length; i++) {
            mTabEntities.add(new TabEntity(mTitles[i], mIconSelectIds[i], mIconUnselectIds[i]));
        }
        // The tab layout is given the fragment list and the container id, so it switches fragments
        // itself when a tab is selected. The listener below only sends analytics.
        mTabLayout.setTabData(mTabEntities, this, R.id.main_fram, mFragments);
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Each position sends one analytics event. The boards tab at position 2 sends a
                // different event name when nobody is logged in.
                switch (position) {
                    case 0://首页
                        MobclickAgent.onEvent(NewMainActivity.this, "v3_index");
                        break;
                    case 1://同城
                        MobclickAgent.onEvent(NewMainActivity.this, "v3_onecity");
                        break;
                    case 2://进版
                        if (XiciApp.islogined()) {
                            MobclickAgent.onEvent(NewMainActivity.this, "v3_boards");
                        } else {
                            MobclickAgent.onEvent(NewMainActivity.this, "v3_boards_recommend");
                        }
                        break;
                    case 3://活动
                        MobclickAgent.onEvent(NewMainActivity.this, "v3_events");
                        break;
                }
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        // Tab 0 is already the default, so only other saved indexes need to be set.
        if (checkedRadioButtonId != 0) {
            mTabLayout.setCurrentTab(checkedRadioButtonId);
        }

        headView = View.inflate(this, R.layout.slide_menu_head, null);
        headViewbg = (RelativeLayout) headView.findViewById(R.id.head_view);
        mAvatar = (DraweeView) headView.findViewById(R.id.m_avatar);
        mName = (TextView) headView.findViewById(R.id.mine_name);
        mJoinTime = (TextView) headView.findViewById(R.id.mine_join_time);
        mTips = (TextView) headView.findViewById(R.id.mine_tips);
        menuItems = new ArrayList<>();

        mAvatar.setOnClickListener(this);

        /**
         * 设置加入headerview 一定要在前面！！！
         */
        slideMenu.addHeaderView(headView);
        slideMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawer.closeDrawer(Gravity.START);
                //position 0 为头部视图
                if (position > 0) {
                    // The item's menuId becomes the message code that menuHandler switches on. For
                    // example, when logged in, position 4 gives menuItems[3] with id 3, which
                    // opens the thread list. The message is delayed 250 ms after the drawer starts
                    // closing.
                    menuHandler.sendEmptyMessageDelayed(menuItems.get(position - 1).menuId, 250);
                }
            }
        });
        menuAdapter = new SliderMenuAdapter();
        slideMenu.setAdapter(menuAdapter);

        // Runs 50 ms later rather than inline. checkForUpdate can then flag the settings row for a
        // new version.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkForUpdate();
            }
        }, 50);
    }

    /**
     * Runs on every onResume, so the menu follows the current login state: seven rows when logged
     * in and three otherwise. The first constructor argument is the id used by menuHandler and
     * getView; settings uses id 10 in both lists.
     */
    private void initSlideMenu() {
        menuItems.clear();
        if (XiciApp.islogined()) {
            menuItems.add(new SlideMenuItem(0, "动态", R.drawable.my_icon_dt));
            menuItems.add(new SlideMenuItem(1, "关注", R.drawable.my_icon_gz));
            menuItems.add(new SlideMenuItem(2, "粉丝", R.drawable.my_icon_fs));
            menuItems.add(new SlideMenuItem(3, "帖子", R.drawable.my_icon_tz));
            menuItems.add(new SlideMenuItem(4, "活动", R.drawable.my_icon_hd));
            menuItems.add(new SlideMenuItem(5, "收藏", R.drawable.my_icon_sc));
            menuItems.add(new SlideMenuItem(10, "设置", R.drawable.my_icon_sz));
        } else {
            menuItems.add(new SlideMenuItem(7, "登录", R.drawable.my_icon_dl));
            menuItems.add(new SlideMenuItem(8, "注册", R.drawable.my_icon_zc));
            menuItems.add(new SlideMenuItem(10, "设置", R.drawable.my_icon_sz));
        }
        menuAdapter.notifyDataSetChanged();
    }

    private void checkForUpdate() {
        // Only status 0 is handled: it sets needUpdate, so the settings row shows a badge.
        // forceUpdate runs a check with the automatic popup on, in addition to the update call in
        // onCreate.
        UmengUpdateAgent.setUpdateAutoPopup(true);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                    case 0:
                        menuAdapter.needUpdate = true;
                        menuAdapter.notifyDataSetChanged();
                        break;
                }
            }
        });
        UmengUpdateAgent.forceUpdate(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the same key that onCreate reads back.
        outState.putInt("CheckedRadioButtonId", mTabLayout.getCurrentTab());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(android.view.View v) {
        // Any click while logged out opens login. When logged in, only the avatar does anything:
        // it opens the profile editor, whose result comes back through onActivityResult with
        // EDIT_MINE_INFO.
        if (!XiciApp.islogined()) {
            startLoginActivity(0, "");
        } else {
            switch (v.getId()) {
                case R.id.m_avatar:
                    MobclickAgent.onEvent(this, "v3_my_profile");
                    Intent intent = new Intent(this, MineDetailActivity.class);
                    intent.putExtra("mine_info", mineInfo);
                    startActivityForResult(intent, EDIT_MINE_INFO);
                    break;
            }
        }
    }

    /**
     * Returns true only after it has opened the welcome screen and finished this activity.
     * onCreate then skips all setup.
     */
    private boolean startWelcomeActivity() {
        boolean isFinished = false;
        if (!(SettingUtil.getShowWelcome())) {
            Intent welcomeIntent = new Intent(this, WelcomeActivity.class);
            startActivity(welcomeIntent);
            finish();
            isFinished = true;
        }
        return isFinished;
    }

    /**
     * Opens the splash screen and finishes when nobody is logged in, and returns whether it did
     * so.
     */
    private boolean startLandscapeActivity() {
        boolean isFinished = false;
        if (!XiciApp.islogined()) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
            isFinished = true;
        }
        return isFinished;
    }

    /**
     * Routes three kinds of intent. A custom-scheme link takes two passes. On the first pass, the
     * intent is parked in XiciApp, this activity finishes, and the splash screen opens 1.5 s later
     * unless it is already running. On the next pass, with canConttinue set, the URL opens a
     * board, thread, feed or activity. A board shortcut opens that board, and the exit action just
     * finishes. Returns true for a second-pass link or a board shortcut.
     */
    private boolean startThreadActivity(Intent intent) {
        boolean isFinished = false;
        String strscheme = intent.getScheme();
        if (TextUtils.equals(strscheme, "xicihutongapp")) {
            String url = intent.getDataString();
            if (!XiciApp.canConttinue) {
                XiciApp.canConttinue = true;
                XiciApp.tempIntent = intent;
                finish();
                // The 1500 ms wait runs on a separate thread, so the main thread is not blocked.
                // The splash is started from this finished activity's context.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1500);
                            if (!XiciApp.splashIsRun) {
                                startActivity(new Intent(NewMainActivity.this, SplashActivity.class));
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } else {
                XiciApp.canConttinue = false;
                XiciApp.tempIntent = null;
                String type = "";
                try {
                    String head = url.substring(0, url.lastIndexOf("net/") + 4);
                    type = url.substring(head.length(), head.length() + 1);
                } catch (Exception e) {
                }
                /**
                 * 匹配版块的ID
                 */
                String bid, tid;
                // For a board URL whose path is /b followed by digits, group 2 holds those digits;
                // a path of /b1234 gives board 1234. matches() requires the whole URL to fit the
                // pattern.
                Pattern p = Pattern.compile("https?://(.*?).xici.net/b(\\d+)/?(.*)?");
                Matcher m = p.matcher(url);
                m.find();
                if (m.matches()) {
                    bid = m.group(2);
                    Board board = new Board();
                    board.boardUrl = Integer.parseInt(bid);
                    Intent board_intent = ThreadListActivity.getIntent(this, board, 0);
                    board_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(board_intent);
                }
                /**
                 * 匹配帖子ID
                 */
                Pattern p2 = Pattern.compile("https?://(.*?).xici.net/d(\\d+).htm/?(.*)?");
                // Thread links have a path of /d<digits>.htm. Group 2 is parsed as a long, so
                // /d123456.htm opens the floor list of thread 123456.
                Matcher m2 = p2.matcher(url);
                m2.find();
                if (m2.matches()) {
                    tid = m2.group(2);
                    net.minerex.newapp.data.pojo.Thread thread = new net.minerex.newapp.data.pojo.Thread();
                    thread.tid = Long.parseLong(tid);
                    Intent thread_intent = FloorListActivity.getIntent(this, 0, thread, 0);
                    thread_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(thread_intent);
                }
                if (!TextUtils.equals(type, "b")) {
                    String type_feed = url.substring(url.indexOf("/"), url.lastIndexOf("/"));
                    type_feed = type_feed.substring(type_feed.lastIndexOf("/") + 1, type_feed.length());
                    if (TextUtils.equals(type_feed, "feed")) {
                        String feedid = url.substring(url.lastIndexOf("/") + 1, url.length());
                        FeedDetailActivity.start(this, feedid);
                    }
                    if (TextUtils.equals(type_feed, "activity")) {
                        String aid = url.substring(url.lastIndexOf("/") + 1, url.length());
                        CityActivityDetailActivity.start(this, aid);
                    }
                }
                isFinished = true;
            }
        } else if ("net.minerex.newapp.board.shortcut".equals(intent.getAction())) {
            // The board name and id come from extras; the id is 0 when the extra is missing.
            Board board = new Board();
            board.boardName = intent.getStringExtra("boardname");
            board.boardUrl = intent.getIntExtra("boardid", 0);
            Intent board_intent = ThreadListActivity.getIntent(this, board, 0);
            board_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(board_intent);
            isFinished = true;
        } else if ("net.minerex.newapp.home.exit".equals(intent.getAction())) {
            // The exit action finishes this activity but leaves isFinished false.
            finish();
        }
        return isFinished;
    }

    //msgCount
    private int msgCount = 0;

    /**
     * Profile shown in the header. getCityUser and the editor's result replace it, and onResume
     * resets it to empty when logged out. onClick passes it to MineDetailActivity.
     */
    private CityUser mineInfo;

    /**
     * Receives drawer clicks as delayed messages whose what is the item's menuId. Each case sends
     * one analytics event and then opens a screen; the ids match those set in initSlideMenu.
     */
    private Handler menuHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    //我的动态
                    MobclickAgent.onEvent(NewMainActivity.this, "v3_my_feeds");
                    startActivity(new Intent(NewMainActivity.this, MineFeedsActivity.class));
                    break;
                case 1:
                    //我的关注
                    MobclickAgent.onEvent(NewMainActivity.this, "v3_my_followings");
                    // The two follow-list calls differ only in their last argument: 1 for the
                    // follows row and 2 for the followers row.
                    FollowListActivity.start(NewMainActivity.this, "", "", 1);
                    break;
                case 2:
                    //我的粉丝
                    MobclickAgent.onEvent(NewMainActivity.this, "v3_my_followers");
                    FollowListActivity.start(NewMainActivity.this, "", "", 2);
                    break;
                case 3:
                    //我的帖子
                    MobclickAgent.onEvent(NewMainActivity.this, "v3_my_posts");
                    startActivity(new Intent(NewMainActivity.this, MineThreadActivity.class));
                    break;
                case 4:
                    //我的活动
                    MobclickAgent.onEvent(NewMainActivity.this, "v3_my_events");
                    startActivity(new Intent(NewMainActivity.this, MineHuodongActivity.class));
                    break;
                case 5:
                    //我的收藏
                    MobclickAgent.onEvent(NewMainActivity.this, "v3_my_stars");
                    startActivity(new Intent(NewMainActivity.this, FavDocActivity.class));
                    break;
                case 7:
                    MobclickAgent.onEvent(NewMainActivity.this, "v3_my_login");
                    startLoginActivity(0, "");
                    break;
                case 8:
                    MobclickAgent.onEvent(NewMainActivity.this, "v3_my_signup");
                    startActivity(new Intent(NewMainActivity.this, RegisterActivity.class));
                    break;
                case 10:
                    MobclickAgent.onEvent(NewMainActivity.this, "v3_my_settings");
                    startActivity(new Intent(NewMainActivity.this, MineSettingActivity.class));
                    break;
            }
        }
    };

    /**
     * Adapter over menuItems. Positions here leave out the header, because ListView offsets them
     * itself. needUpdate is set only by the update listener in checkForUpdate.
     */
    class SliderMenuAdapter extends BaseAdapter {
        private boolean needUpdate = false;

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the menuId, not the list position.
            return menuItems.get(position).menuId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, so no divider or badge state carries over
            // from a previous row.
            View view = View.inflate(NewMainActivity.this, R.layout.menu_item_layout, null);
            SlideMenuItem menuItem = menuItems.get(position);
            initMenu(view, menuItem.menuName, menuItem.menuIconId);
            //部分添加线
            if (menuItem.menuId == 2 || menuItem.menuId == 5
                    || menuItem.menuId == 8) {
                view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            }
            //Update
            if (menuItem.menuId == 10 && needUpdate) {
                ((TextView) view.findViewById(R.id.msg_num)).setText("新版本");
                view.findViewById(R.id.msg_num).setVisibility(View.VISIBLE);
            }
            return view;
        }

        private void initMenu(View view, String name, int resId) {
            TextView textName = ((TextView) view.findViewById(R.id.menu_name));
            textName.setText(name);
            ImageView avtar = ((ImageView) view.findViewById(R.id.menu_icon));
            avtar.setImageResource(resId);
        }

    }

    /**
     * Loads the profile from the server. When it parses to a non-null profile, the header is
     * refreshed and the account's userlevel and username are saved. An HTTP 417 failure calls
     * getcitytoken; other failures only reach the base handler.
     */
    private void getCityUser() {
        ApiCityClient.get_city_user(this, new XiciResponseHandler() {
            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                try {
                    mineInfo = CityUser.parse(arg0);
                    if (mineInfo != null) {
                        showMineInfo();
                        // A verified profile gives userlevel 1; any other gives 0.
                        XiciApp.account.userlevel = mineInfo.is_authentic ? 1 : 0;
                        XiciApp.account.username = mineInfo.screen_name;
                        XiciApp.getInstance().saveaccount();
                    }
                } catch (XiciException e) {
                    Log.e("devtag", e.getMessage(), e);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                super.onFailure(i, headers, s, throwable);
                if (i == 417) {
                    getcitytoken();
                }
            }
        });
    }

    /**
     * 1)edit minefrage 回调修改显示
     * 2)刷新用户信息
     * 3）修改城市
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Editor result: the returned profile is shown at once and then sent to the server. The
        // profile is reloaded from the server only after that edit succeeds, so the header shows
        // the local edits in the meantime.
        if (resultCode == RESULT_OK && requestCode == EDIT_MINE_INFO) {
            CityUser info = (CityUser) data.getSerializableExtra("mine_info");
            if (info != null) {
                mineInfo = info;
                showMineInfo();
                ApiCityClient.edit_mine_info(this, info, new XiciResponseHandler() {
                    @Override
                    public void onSuccess(String arg0) {
                        super.onSuccess(arg0);
                        getCityUser();
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        super.onFailure(i, headers, s, throwable);
                        onFailureRequest(i, headers, s, throwable);
                    }
                });
            }
        } else if (resultCode == RESULT_OK && requestCode == 100) {
            // Request code 100 only reloads the profile from the server.
            getCityUser();
        } else if (resultCode == RESULT_OK && requestCode == 101) {
            // The code is saved under the key InitMap reads, so the choice survives restarts. It
            // is then pushed to the two city-aware fragments.
            String cityCode = data.getStringExtra("cityCode");
            Hawk.put("selectCityCode", cityCode);
            XiciApp.mSelectCityCode = cityCode;
            mainFragment.checkData();
            circleWithBarFragment.cityChanged();
        }
    }

    /**
     * Fills the header when mineInfo has an id. The tips line joins city, birth decade and
     * constellation with " | " and then appends a gender icon as an image span. Any exception,
     * such as a birthday shorter than three characters, hides the tips line instead.
     */
    private void showMineInfo() {
        try {
            FrescoImgUtils.displayMineAvatar(mAvatar);
            if (mineInfo != null && mineInfo.id != null) {
                // The tips line stays hidden only when all four source fields are empty.
                if (TextUtils.isEmpty(mineInfo.gender) && TextUtils.isEmpty(mineInfo.cityName)
                        && TextUtils.isEmpty(mineInfo.birthday) && TextUtils.isEmpty(mineInfo.constellation))
                    mTips.setVisibility(View.GONE);
                else
                    mTips.setVisibility(View.VISIBLE);
                Bitmap b = null;
                int sexSize = Utils.dpToPx(13, getResources());
                // The four characters of "icon" are covered by the image span over 0 to 4, so only
                // the bitmap shows.
                SpannableString spanString = new SpannableString("icon");
                String tips = "";
                String age = "";
                String sConstellation = "";
                String sCityName = "";
                // A gender of neither value leaves b null, and then no icon is appended.
                if (TextUtils.isEmpty(mineInfo.gender)) {
                    b = null;
                } else {
                    if (mineInfo.gender.equals("男")) {
                        b = BitmapFactory.decodeResource(getResources(), R.drawable.sex_man);
                    } else if (mineInfo.gender.equals("女")) {
                        b = BitmapFactory.decodeResource(getResources(), R.drawable.sex_women);
                    } else {
                        b = null;
                    }
                }
                if (!TextUtils.isEmpty(mineInfo.cityName)) {
                    // The trailing city suffix character is dropped; "南京市" becomes "南京".
                    if (mineInfo.cityName.endsWith("市")) {
                        sCityName = mineInfo.cityName.substring(0, mineInfo.cityName.length() - 1);
                    } else {
                        sCityName = mineInfo.cityName;
                    }
                    tips += sCityName;
                }
                if (!TextUtils.isEmpty(mineInfo.birthday)) {
                    // The third character of the birthday is the decade digit. "1995-06-01" gives
                    // 9, so age becomes "90后"; "2003-01-01" gives 0, which maps to "00后".
                    int year = Integer.parseInt(mineInfo.birthday.substring(2, 3));
                    if (year == 0) {
                        age = "00后";
                    } else {
                        age = (year * 10) + "后";
                    }
                    // A separator is added only when a non-empty city was written before. Here the
                    // tips ending with that city means exactly that.
                    if ((tips.endsWith(sCityName) && !TextUtils.isEmpty(sCityName))) {
                        tips = tips + " | " + age;
                    } else {
                        tips += age;
                    }
                }
                if (!TextUtils.isEmpty(mineInfo.constellation)) {
                    if (mineInfo.constellation.endsWith("座")) {
                        sConstellation = mineInfo.constellation.substring(0, mineInfo.constellation.length() - 1);
                    } else {
                        sConstellation = mineInfo.constellation;
                    }
                    // A separator is added when a city or an age precedes. City "南京", birthday
                    // "1995-…" and constellation "天蝎座" give "南京 | 90后 | 天蝎".
                    if ((tips.endsWith(sCityName) && !TextUtils.isEmpty(sCityName)) || (tips.endsWith(age) && !TextUtils.isEmpty(age)))
                        tips = tips + " | " + sConstellation;
                    else
                        tips += sConstellation;
                }
                // The trailing space keeps the appended icon apart from the text.
                if (!TextUtils.isEmpty(tips))
                    mTips.setText(tips + " ");
                else
                    mTips.setText("");
                if (b != null) {
                    // The icon is scaled to 13 dp square to sit on the text line.
                    b = Bitmap.createScaledBitmap(b, sexSize, sexSize, true);
                    ImageSpan imgSpan = new ImageSpan(this, b);
                    spanString.setSpan(imgSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mTips.append(spanString);
                }
                // A non-empty description takes the place of the formatted join date.
                if (!TextUtils.isEmpty(mineInfo.description)) {
                    mJoinTime.setText("" + mineInfo.description);
                } else {
                    mJoinTime.setText(DateUtils.formatDateTime_JoinXici(mineInfo.joinedAt));
                }
                // The account's username is preferred, because getCityUser copies screen_name into
                // it and saves it.
                if (!TextUtils.isEmpty(XiciApp.getAccount().username)) {
                    mName.setText(XiciApp.getAccount().username);
                } else {
                    mName.setText(mineInfo.screen_name);
                }
            }
        } catch (Exception e) {
            mTips.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on every return to the screen. It rebuilds the menu, fetches a city token when the
     * check fails, and sets up the header for the guest or logged-in state. When logged in, it
     * starts the ping service and, 2 s later, loads the profile only if none with an id is held.
     */
    @Override
    public void onResume() {
        super.onResume();
        mainState = STATE_ACTIVE;
        initSlideMenu();
        if (!XiciApp.CheckCityToken())
            XiciApp.getCityToken();
        if (!XiciApp.islogined()) {
            mineInfo = new CityUser();
            msgCount = 0;
            menuAdapter.notifyDataSetChanged();
            mName.setText("匆匆过客");
            mJoinTime.setText("点击头像登录，开启更多功能");
            // The name is clickable only for guests, where onClick opens login. The logged-in
            // branch removes the listener.
            mName.setOnClickListener(this);
            headViewbg.setBackground(getResources().getDrawable(R.drawable.hebg));
            mAvatar.setImageResource(R.drawable.avatar_default_circle);
            findViewById(R.id.edit_icon).setVisibility(View.GONE);
            mTips.setVisibility(View.GONE);
        } else {
            startService(new Intent(this, LoadUserPIngService.class));
            mName.setText(XiciApp.getAccount().username);
            mName.setOnClickListener(null);
            mJoinTime.setText("");
            headViewbg.setBackground(getResources().getDrawable(R.drawable.mybg));
            findViewById(R.id.edit_icon).setVisibility(View.VISIBLE);
            showMineInfo();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mineInfo == null || mineInfo.id == null)
                            getCityUser();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 2000);
        }
    }

    /**
     * Fetches the activity filter lists and caches the four lists in Hawk under four keys. A
     * failed request or a parse error leaves any earlier cached values in place.
     */
    private void doGetActivitiesCategory() {
        ApiClient.getActivitrEnums(this, new XiciResponseHandler() {
            @Override
            public void onSuccess(String arg0) {
                super.onSuccess(arg0);
                try {
                    ActivityCategory.ActivitiesCategoryResult result = ActivityCategory.parse(arg0);
                    if (result != null) {
                        Hawk.put("hdfl", result.fl_list);
                        Hawk.put("hdsj", result.sj_list);
                        Hawk.put("hdzt", result.zt_list);
                        Hawk.put("hdpx", result.px_list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable arg0) {
                super.onFailure(arg0);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        mainState = STATE_PAUSE;
    }

    @Override
    protected void onDestroy() {
        // The null checks cover the case where onCreate finished early for the welcome screen and
        // InitMap never ran. The listener is unregistered before the shared client is stopped.
        mainState = STATE_NULL;
        //关闭地图
        if (mLocClient != null) {
            mLocClient.unRegisterLocationListener(myListener);
            mLocClient.stop();
        }
        if (mSearch != null) {
            mSearch.destroy();
            mSearch = null;
        }
        // The last known coordinates are stored so they survive after this instance.
        Hawk.put("local_lat", XiciApp.mLocalLatitude);
        Hawk.put("local_lng", XiciApp.mLocalLongitude);
        CityFragment.clearFragment();
        MainFragment.clearFragment();
        ActiveFragment.clearFragment();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus delivers ControlTab on the main thread. The selected tab switches to event.index
     * 200 ms later.
     */
    public void onEventMainThread(final ControlTab event) {
        mTabLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTabLayout.setCurrentTab(event.index);
            }
        }, 200);
    }

    @Override
    public boolean onKeyDown(int key, android.view.KeyEvent event) {
        // Only the first event of a held back key goes to onback. If onback returns false, the
        // default handling takes over.
        if (key == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return onback() || super.onKeyDown(key, event);
        }
        return super.onKeyDown(key, event);
    }

    /**
     * Length of the exit window in milliseconds.
     */
    private static final int EXIT_LIFECYCLE = 3000;
    private boolean mInExitLifecycle = false;

    private Runnable mExitTask = new Runnable() {
        @Override
        public void run() {
            mInExitLifecycle = false;
        }
    };

    /**
     * The first press closes an open drawer, or else shows a toast and opens the 3 s window. A
     * press inside the window returns false, so the default back handling runs. Closing the drawer
     * does not open the window.
     */
    private boolean onback() {
        boolean handled = true;
        if (mInExitLifecycle) {
            handled = false;
        } else if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            UIUtil.showToast(this, R.string.hit_again_to_exit);
            mInExitLifecycle = true;
            sHandler.postDelayed(mExitTask, EXIT_LIFECYCLE);
        }
        return handled;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Routes link, shortcut or exit intents that reach the existing instance.
        startThreadActivity(intent);
    }

    /***
     *建立定位监听器
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A coordinate equal to Double.MIN_VALUE is stored as "0". Reverse geocoding runs only
            // when neither coordinate is "0", once per valid fix: every 3 s at first and every 30
            // s later.
            if (location != null) {
                if (location.getLatitude() != Double.MIN_VALUE) {
                    XiciApp.mLocalLatitude = String.valueOf(location.getLatitude());
                } else {
                    XiciApp.mLocalLatitude = "0";
                }
                if (location.getLongitude() != Double.MIN_VALUE) {
                    XiciApp.mLocalLongitude = String.valueOf(location.getLongitude());
                } else {
                    XiciApp.mLocalLongitude = "0";
                }
                if (!XiciApp.mLocalLongitude.equals("0") && !XiciApp.mLocalLatitude.equals("0")) {
                    LatLng ptCenter = new LatLng(Float.valueOf(XiciApp.mLocalLatitude), Float.valueOf(XiciApp.mLocalLongitude));
                    mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
                }
            }
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
        // Forward-geocode results are only logged; no forward request is made in this class.
        if (geoCodeResult == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {//地址解析没有结果时
            Log.i("onGetGeoCode", "抱歉，未能找到结果");
        } else {//地址解析有结果时
            String strInfo = String.format("纬度：%f 经度：%f",
                    geoCodeResult.getLocation().latitude, geoCodeResult.getLocation().longitude);
            Log.i("onGetGeoCode", strInfo);
        }
    }

    /**
     * 反地理编码查询结果回调函数
     *
     * @param result 反地理编码查询结果
     */
    @Override
    public void onGetReverseGeoCodeResult(final ReverseGeoCodeResult result) {
        try {
            // An empty POI list counts as no result. A null POI list or a null address detail
            // throws a NullPointerException, which is caught and printed below.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || result.getPoiList().size() == 0) {//获取反地理编码结果没有时
                Log.i("onGetReverse", "抱歉，未能找到结果");
            } else {//获取反地理编码结果有时
                //获取poiList
                XiciApp.poiInfos = result.getPoiList();
                XiciApp.mCity = result.getAddressDetail().city;  //拿着当前的城市
                // Runs once per instance: it slows the scan period to 30000 ms and may ask whether
                // to switch city.
                if (!longgerScanTime) {
                    //延长定位周期
                    longgerScanTime = true;
                    LocationClientOption option = mLocClient.getLocOption();
                    option.setScanSpan(30000);
                    mLocClient.setLocOption(option);
                    // The prompt appears only when no city has been chosen yet and the fix is in
                    // the province named here but not in the city named here. The dialog cannot be
                    // cancelled, so a button must be pressed.
                    if (TextUtils.isEmpty(XiciApp.mSelectCityCode) && result.getAddressDetail().province.equals("江苏省") && !XiciApp.mCity.equals("南京市")) {
                        new MaterialDialog.Builder(this)
                                .title("提示")
                                .content("当前城市定位在" + XiciApp.mCity + "，是否切换城市")
                                .positiveText(R.string.ok)
                                .negativeText(R.string.cancel)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        // The city name from the fix is converted to a code, saved
                                        // and pushed to the fragments, just like request 101 in
                                        // onActivityResult.
                                        String cityCode = CityCodeUtils.getCode(XiciApp.mCity);
                                        Hawk.put("selectCityCode", cityCode);
                                        XiciApp.mSelectCityCode = cityCode;
                                        mainFragment.checkData();
                                        circleWithBarFragment.cityChanged();
                                    }

                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        super.onNegative(dialog);
                                        // The fixed code is written to storage only;
                                        // XiciApp.mSelectCityCode stays empty for this session.
                                        Hawk.put("selectCityCode", "142320100");
                                    }
                                })
                                .cancelable(false)
                                .show();
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }
}
