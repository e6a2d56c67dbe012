/*
 * Hosts three feed tabs (topic, follow, nearby) in one child container and decides which one is
 * shown from a stored per-user AccountSelect row whose value is "1", "2" or "3". actionBundle is
 * the central dispatcher: it reads that value and then swaps the child fragment, starts its first
 * load, or updates the header tab icons and title. onResume compares the current login state with
 * lastIsLogined, and the AccountSelect event re-reads the row; both then re-run setHead and
 * setFragment. A header panel holding the three tab buttons is expanded and collapsed by height
 * animations, and isFirst records whether it is collapsed. The popup menu, message dot and drawer
 * button round out the toolbar.
 */
package net.minerex.newapp.ui.main;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zxing.android.CaptureActivity;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.List;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.CityNoticePing;
import net.minerex.newapp.data.pojo.Follow;
import net.minerex.newapp.data.pojo.UserPing;
import net.minerex.newapp.db.DataAccessProxy;
import net.minerex.newapp.model.AccountSelect;
import net.minerex.newapp.support.interface_class.TopBarGestureListener;
import net.minerex.newapp.support.set.SettingUtil;
import net.minerex.newapp.support.widget.materialdesign.utils.Utils;
import net.minerex.newapp.ui.base.BaseFragment;
import net.minerex.newapp.ui.base.BaseRecycleFragment;
import net.minerex.newapp.ui.board.BoardSearchActivity;
import net.minerex.newapp.ui.city.CityCircleListFragment;
import net.minerex.newapp.ui.city.CityFollowFragment;
import net.minerex.newapp.ui.city.CityTopicFragment;
import net.minerex.newapp.ui.city.WriteFeedTextActivity;
import net.minerex.newapp.ui.mine.CitySelectActivity;
import net.minerex.newapp.ui.mine.MineMessageActivity;
import net.minerex.newapp.ui.picpicker.PhotoGalleryActivity;

public class CityFragment extends BaseFragment implements View.OnClickListener,View.OnTouchListener,BaseRecycleFragment.OnScorllYListener {

    /**
     * Action codes understood by actionBundle; each one is combined with the stored tab value 1, 2
     * or 3.
     */
    public static final int ACTION_SET_FRAGMENT = 1;
    public static final int ACTION_LOAD = 2;
    public static final int ACTION_SET_HEAD = 3;


    /**
     * Shared instance that newInstance hands out until clearFragment sets it back to null.
     */
    private static CityFragment fragment;
    private ImageButton home,mMessage,mSearch,mPlus;
    private TextView menu_tcq1,menu_tcq2,menu_tcq3,loginTxt;
    private PopupMenu mPopMenu;
    /**
     * mArrow toggles mPanel, the strip of tab buttons whose height animates between 0 and 120dp.
     */
    private ImageButton mArrow;private LinearLayout mPanel;private View mView;
    private CityTopicFragment topicFragment;
    private CityCircleListFragment nearlyFragment;
    private CityFollowFragment followFragment;
    /**
     * Key for the AccountSelect userid column: 0 while logged out, so every logged-out session
     * shares the row stored under "0".
     */
    private long cityUserId = 0;
    /**
     * True while the tab panel is collapsed; arrow_down sets it to false and arrow_up sets it back
     * to true.
     */
    private boolean isFirst = true;
    /**
     * Assigned only by ACTION_SET_FRAGMENT; setFragment dereferences it, so a fragment must have
     * been set once before setFragment is called.
     */
    private BaseRecycleFragment currentFragment;
    /**
     * Only element 0 is read; its value picks the tab: 1 is topic, 2 is follow, 3 is nearby.
     */
    private List<AccountSelect> mSelectlist;
    private DataAccessProxy mProxy;
    /**
     * Value stored in the type column, so these rows stay apart from other selections kept in the
     * same table.
     */
    private String mSelectType="menu_tcq";
    private TextView txtTitle;
    private DrawerLayout drawer;
    private AppBarLayout appBarLayout;
    private FloatingActionButton fabWrite;
    private ImageView iconMessage;
    private Follow.FollowResult mFollwResult;
    /**
     * Login state seen by the previous onResume runnable; it starts false, so the first logged-in
     * resume rebuilds the tab and reloads it.
     */
    boolean lastIsLogined=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens the local database by file name and schema version 2; every AccountSelect read and
        // write goes through this proxy.
        mProxy = new DataAccessProxy(getActivity(), "xici_new.db", 2) ;
        // cityUserId must be set before getAccountSelect, because that query is keyed by it.
        if (XiciApp.islogined())
            cityUserId = XiciApp.getAccountId();
        mSelectlist = getAccountSelect();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_citycircle_topic, container, false);
        initHead();
        mArrow= (ImageButton)mView.findViewById(R.id.city_circle_arrow);
        mArrow.setVisibility(View.VISIBLE);
        mArrow.setOnClickListener(this);
        mPanel= (LinearLayout)mView.findViewById(R.id.city_circle_panel);
        fabWrite = (FloatingActionButton) mView.findViewById(R.id.fab_write);
        appBarLayout = (AppBarLayout) mView.findViewById(R.id.app_bar);
        // Touches on the app bar are passed to gd, the detector that setGd rebuilds for the
        // current list.
        appBarLayout.setOnTouchListener(this);
        txtTitle = (TextView) mView.findViewById(R.id.title);
        txtTitle.setOnClickListener(this);
        fabWrite.setOnClickListener(this);
        // A long press opens the text-only writer through the activity with request code 11, so
        // the activity, not this fragment, receives the result; a plain click opens the photo
        // picker instead.
        fabWrite.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(! XiciApp.islogined()) {
                    startLoginActivity(0, "");
                }else {
                    Intent intent = new Intent(getActivity(), WriteFeedTextActivity.class);
                    getActivity().startActivityForResult(intent,11);
                }
                return true;
            }
        });
        menu_tcq1 = (TextView) mView.findViewById(R.id.txt_city_circle);
        menu_tcq1.setOnClickListener(this);
        menu_tcq2 = (TextView) mView.findViewById(R.id.txt_friend);
        menu_tcq2.setOnClickListener(this);
        menu_tcq3 = (TextView) mView.findViewById(R.id.txt_nearby);
        menu_tcq3.setOnClickListener(this);
        return mView;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initHead() {
        ((TextView) mView.findViewById(R.id.title)).setText("同城圈");
        home = (ImageButton) mView.findViewById(R.id.home);
        iconMessage = (ImageView) mView.findViewById(R.id.message_icon);
        mMessage = (ImageButton) mView.findViewById(R.id.mMessage);
        mSearch = (ImageButton) mView.findViewById(R.id.mSearch);
        mPlus = (ImageButton) mView.findViewById(R.id.mPlus);
        loginTxt = (TextView) mView.findViewById(R.id.login_txt);
        loginTxt.setOnClickListener(this);
        mMessage.setOnClickListener(this);
        mPlus.setOnClickListener(this);
        mSearch.setOnClickListener(this);
        home.setOnClickListener(this);
        // Anchored to mPlus; it is shown only when mPlus is clicked.
        mPopMenu = new PopupMenu(getActivity(), mPlus);
        mPopMenu.getMenuInflater().inflate(R.menu.menu_main, mPopMenu.getMenu());
        mPopMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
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
                }
                return true;
            }
        });

        // Force the popup menu to show item icons via the hidden helper
        try {
            // Reads the support PopupMenu's private mPopup field; if that field is missing or
            // inaccessible, the exception is printed and the menu still works, only without icons.
            Field field = mPopMenu.getClass().getDeclaredField("mPopup");
            field.setAccessible(true);
            MenuPopupHelper mHelper = (MenuPopupHelper) field.get(mPopMenu);
            mHelper.setForceShowIcon(true);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers the two onEventMainThread handlers; onDestroy unregisters them.
        EventBus.getDefault().register(this);
        // The child fragments must exist before actionBundle runs, because ACTION_SET_FRAGMENT
        // attaches them and calls methods on them.
        topicFragment = CityTopicFragment.newInstance();
        nearlyFragment = CityCircleListFragment.newInstance("geo");
        followFragment = CityFollowFragment.newInstance();
        setHead();
        actionBundle(ACTION_SET_FRAGMENT);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Collapses the tab panel whenever the fragment leaves the screen, so it reopens
        // collapsed.
        arrow_up();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged out: the message, search and plus buttons and the unread dot are hidden and only
        // the login text is shown; the tab reset waits 200 ms.
        if(!XiciApp.islogined()){
            mMessage.setVisibility(View.GONE);
            mSearch.setVisibility(View.GONE);
            mPlus.setVisibility(View.GONE);
            loginTxt.setVisibility(View.VISIBLE);
            iconMessage.setVisibility(View.GONE);
            mView.postDelayed(new Runnable() {
                public void run() {
                    cityUserId = 0;
                    // Runs only on a logged-in to logged-out transition. The row for userid 0 is
                    // reloaded and its value is forced to "1" in memory only (no mProxy.update),
                    // so the topic tab is shown, because the follow tab click requires login.
                    if(lastIsLogined){
                        lastIsLogined = false;
                        mSelectlist = getAccountSelect();
                        mSelectlist.get(0).setValue("1");
                        arrow_up();
                        setMenu_tcq1();
                        setFragment(true);
                    }
                }
            }, 200);
        }else {
            mMessage.setVisibility(View.VISIBLE);
            mSearch.setVisibility(View.VISIBLE);
            mPlus.setVisibility(View.VISIBLE);
            loginTxt.setVisibility(View.GONE);
            mView.postDelayed(new Runnable() {
                public void run() {
                    // Runs only on a logged-out to logged-in transition. The account's own row is
                    // reloaded and the tab is rebuilt with a reload; on later resumes only the
                    // header icons are refreshed.
                    cityUserId = XiciApp.getAccountId();
                    if(!lastIsLogined){
                        lastIsLogined = true;
                        mSelectlist = getAccountSelect();
                        setHead();
                        setFragment(true);
                    }else {
                        setHead();
                    }
                }
            }, 200);
        }
    }

    /**
     * The event's own fields are ignored; the selection is re-read from the database, then the
     * header and fragment are rebuilt and reloaded on the next main-thread pass.
     */
    public void onEventMainThread(AccountSelect event) {
        mSelectlist = getAccountSelect();
        mView.post(new Runnable() {
            @Override
            public void run() {
                setHead();
                setFragment(true);
            }
        });
    }

    /**
     * Looks up the row for (cityUserId, mSelectType). If the query gives null or no rows, it
     * inserts a default row with value "1" and queries again, so a user seen for the first time
     * starts on the topic tab.
     */
    private List<AccountSelect> getAccountSelect() {
        List<AccountSelect> list = mProxy.query(AccountSelect.class,
                "select * from AccountSelect where userid=? and type=?",
                new String[]{String.valueOf(cityUserId), mSelectType});
        if (list == null || list.size() <= 0) {
            AccountSelect accountSelect = new AccountSelect();
            accountSelect.setUserid(String.valueOf(cityUserId));
            accountSelect.setType(mSelectType);
            accountSelect.setValue("1");
            mProxy.insert(accountSelect);
            list = mProxy.query(AccountSelect.class,
                    "select * from AccountSelect where userid=? and type=?",
                    new String[]{String.valueOf(cityUserId), mSelectType});
        }
        return list;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Resets the flag so a recreated view starts with the panel treated as collapsed.
        isFirst = true;
    }

    /**
     * Returns the shared instance; the drawer is stored only when a new instance is created, so on
     * later calls the argument is ignored until clearFragment runs.
     */
    public static CityFragment newInstance(DrawerLayout drawer) {
        if (fragment == null){
            fragment = new CityFragment();
            fragment.drawer = drawer;
        }
        return fragment;
    }

    public static void clearFragment(){
        fragment = null;
    }

    /**
     * Shows the message dot when any of atme, flyme, newmail or the city notice count is above
     * zero. For example atme=0, flyme=0, newmail=0 and notices=2 shows it. If userPing is null the
     * dot stays hidden, whatever the notice count.
     */
    private void setUnReadNumber() {
        UserPing userPing = SettingUtil.getAccountMessageCount(getAccountId());
        int unReadCount = SettingUtil.getAccountCityNoticeCount(getAccountId());
        if (userPing != null && (userPing.atme > 0 || userPing.flyme > 0 || userPing.newmail > 0 || unReadCount > 0)) {
            iconMessage.setVisibility(View.VISIBLE);
        } else {
            iconMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Any CityNoticePing event only re-evaluates the unread dot; the event's contents are not
     * read.
     */
    public void onEventMainThread(CityNoticePing change_feed) {
        setUnReadNumber();
    }





    /**
     * Each tab click first writes its value (1, 2 or 3) to the stored row, then updates the
     * header, collapses the panel and swaps the fragment without a reload (setFragment(false)).
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home:
                drawer.openDrawer(Gravity.START);
                break;
            case R.id.title:
                // Clicks on the title and on the arrow both toggle the panel, using isFirst to
                // choose the direction.
                if(isFirst){
                    arrow_down();
                }else {
                    arrow_up();
                }
                break;
            case R.id.fab_write:
                if (!XiciApp.islogined()) {
                    startLoginActivity(0, "");
                } else {
                    Intent intent = PhotoGalleryActivity.getIntentToWriteFeed(getActivity());
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.login_txt:
                MobclickAgent.onEvent(getActivity(), "v3_toolbar_login");
                startLoginActivity(0, "");
                break;
            case R.id.txt_city_circle:
                if(mSelectlist!=null&&mSelectlist.size()>0){
                    AccountSelect accountSelect = mSelectlist.get(0);
                    accountSelect.setValue("1");
                    mProxy.update(accountSelect);
                }
                setMenu_tcq1();
                arrow_up();
                setFragment(false);
                break;
            case R.id.txt_friend:
                // The follow tab requires login; a logged-out user is sent to login and the stored
                // choice is left unchanged.
                if(XiciApp.islogined()){
                    if (mSelectlist != null && mSelectlist.size() > 0) {
                        AccountSelect accountSelect = mSelectlist.get(0);
                        accountSelect.setValue("2");
                        mProxy.update(accountSelect);
                    }
                    setMenu_tcq2();
                    arrow_up();
                    setFragment(false);
                }else {
                    startLoginActivity(0, "");
                }
                break;
            case R.id.txt_nearby:
                if (mSelectlist != null && mSelectlist.size() > 0) {
                    AccountSelect accountSelect = mSelectlist.get(0);
                    accountSelect.setValue("3");
                    mProxy.update(accountSelect);
                }
                setMenu_tcq3();
                arrow_up();
                setFragment(false);
                break;
            case R.id.city_circle_arrow:
                if(isFirst){
                    arrow_down();
                }else {
                    arrow_up();
                }
                break;
            case R.id.mMessage:
                MobclickAgent.onEvent(getActivity(), "v3_msg");
                startActivity(new Intent(getActivity(), MineMessageActivity.class));
                break;
            case R.id.mSearch:
                MobclickAgent.onEvent(getActivity(), "v3_search");
                startActivity(new Intent(getActivity(), BoardSearchActivity.class));
                break;
            case R.id.mPlus:
                mPopMenu.show();
                break;
        }
    }

    /**
     * Expands the panel by animating its height from 0 to 120dp over 200 ms; the icon switches to
     * the upward arrow, which collapses it again.
     */
    private void arrow_down() {
        mArrow.setImageResource(R.drawable.arrow_upward_bar);
        isFirst = false;
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mPanel.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofFloat(0, Utils.dpToPx(120, getResources()));
        animator.setTarget(mPanel);
        animator.setDuration(200).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is a Float in pixels and is rounded to the int height that
                // LayoutParams needs; the params object is changed in place and set again to
                // trigger a relayout.
                params.height = Math.round((float) animation.getAnimatedValue());
                mPanel.setLayoutParams(params);
            }
        });
    }

    /**
     * Mirror of arrow_down: height from 120dp to 0 over 200 ms. It always starts from the full
     * height, even when the panel is already collapsed.
     */
    private void arrow_up() {
        mArrow.setImageResource(R.drawable.arrow_downward_bar);
        isFirst = true;
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mPanel.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofFloat( Utils.dpToPx(120, getResources()),0);
        animator.setTarget(mPanel);
        animator.setDuration(200).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                params.height = Math.round((float) animation.getAnimatedValue());
                mPanel.setLayoutParams(params);
            }
        });
    }

    /**
     * Rebuilt by setGd on every fragment switch, so app bar gestures act on the list that is
     * currently shown.
     */
    GestureDetector gd;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gd.onTouchEvent(event);
    }

    /**
     * Marks the first tab with its "_on" icon and resets the other two. setBounds is required
     * because setCompoundDrawables uses the drawable's own bounds and does not size it.
     */
    private void setMenu_tcq1() {
        try {
            Drawable drawableOn3 = getResources().getDrawable(R.drawable.tcd_ic_tcq_on);
            drawableOn3.setBounds(0, 0, drawableOn3.getMinimumWidth(), drawableOn3.getMinimumHeight());
            menu_tcq1.setCompoundDrawables(null, drawableOn3, null, null);
            Drawable drawable2 = getResources().getDrawable(R.drawable.tcd_ic_pyq);
            drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
            menu_tcq2.setCompoundDrawables(null, drawable2, null, null);
            Drawable drawable3 = getResources().getDrawable(R.drawable.tcd_ic_fj);
            drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
            menu_tcq3.setCompoundDrawables(null, drawable3, null, null);
            txtTitle.setText("同城圈");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same scheme as setMenu_tcq1, with the second (follow) tab highlighted and its title set.
     */
    private void setMenu_tcq2() {
        try {
            Drawable drawableOn3 = getResources().getDrawable(R.drawable.tcd_ic_tcq);
            drawableOn3.setBounds(0, 0, drawableOn3.getMinimumWidth(), drawableOn3.getMinimumHeight());
            menu_tcq1.setCompoundDrawables(null, drawableOn3, null, null);
            Drawable drawable2 = getResources().getDrawable(R.drawable.tcd_ic_pyq_on);
            drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
            menu_tcq2.setCompoundDrawables(null, drawable2, null, null);
            Drawable drawable3 = getResources().getDrawable(R.drawable.tcd_ic_fj);
            drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
            menu_tcq3.setCompoundDrawables(null, drawable3, null, null);
            txtTitle.setText("好友圈");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same scheme as setMenu_tcq1, with the third (nearby) tab highlighted and its title set.
     */
    private void setMenu_tcq3() {
        try {
            Drawable drawableOn3 = getResources().getDrawable(R.drawable.tcd_ic_tcq);
            drawableOn3.setBounds(0, 0, drawableOn3.getMinimumWidth(), drawableOn3.getMinimumHeight());
            menu_tcq1.setCompoundDrawables(null, drawableOn3, null, null);
            Drawable drawable2 = getResources().getDrawable(R.drawable.tcd_ic_pyq);
            drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
            menu_tcq2.setCompoundDrawables(null, drawable2, null, null);
            Drawable drawable3 = getResources().getDrawable(R.drawable.tcd_ic_fj_on);
            drawable3.setBounds(0, 0, drawable3.getMinimumWidth(), drawable3.getMinimumHeight());
            menu_tcq3.setCompoundDrawables(null, drawable3, null, null);
            txtTitle.setText("附近动态");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Updates the tab icons and title to match the stored selection, without touching the child
     * fragment.
     */
    private void setHead() {
        actionBundle(ACTION_SET_HEAD);
    }

    /**
     * Builds the detector on a later main-thread pass rather than at once; it wraps whatever
     * fragment.getListView() returns when the runnable runs.
     */
    private void setGd(final BaseRecycleFragment fragment) {
        mView.post(new Runnable() {
            @Override
            public void run() {
                gd = new GestureDetector(getActivity(), new TopBarGestureListener(fragment.getListView()));
            }
        });
    }

    /**
     * If the current list is showing its refresh spinner, the spinner is stopped and the swap
     * waits 250 ms instead of 10. For example, switching tabs during a pull-to-refresh delays the
     * replace by 250 ms. Reloading happens only when isRefresh is true.
     */
    private void setFragment(final boolean isRefresh) {
        int delay = 10;
        if (currentFragment.mSwipeLayout.isRefreshing()) {
            currentFragment.mSwipeLayout.setRefreshing(false);
            delay = 250;
        }
        mView.postDelayed(new Runnable() {
            public void run() {
                actionBundle(ACTION_SET_FRAGMENT);
                if (isRefresh) {
                    actionBundle(ACTION_LOAD);
                }
            }
        }, delay);
    }

    /**
     * Does nothing when the selection list is null or empty, or when the value is outside 1..3.
     * The value is parsed with Integer.parseInt, so a non-numeric value throws
     * NumberFormatException.
     */
    private void actionBundle(int actionCode) {
        if (mSelectlist != null && mSelectlist.size() > 0) {
            int getValue = Integer.parseInt(mSelectlist.get(0).getValue());
            switch (actionCode) {
                case ACTION_SET_FRAGMENT:
                    switch (getValue) {
                        case 1:
                            currentFragment = topicFragment;
                            // commitAllowingStateLoss lets this replace run from delayed runnables
                            // even after the state has been saved, without throwing; a transaction
                            // made then can be lost if the state is restored.
                            getChildFragmentManager().beginTransaction().replace(R.id.content, topicFragment).commitAllowingStateLoss();
                            // Registering as the scroll listener lets onScrollY collapse the panel
                            // when this list scrolls.
                            topicFragment.setOnScorllYListener(this);
                            setGd(topicFragment);
                            break;
                        case 2:
                            currentFragment = followFragment;
                            getChildFragmentManager().beginTransaction().replace(R.id.content, followFragment).commitAllowingStateLoss();
                            followFragment.setOnScorllYListener(this);
                            setGd(followFragment);
                            break;
                        case 3:
                            currentFragment = nearlyFragment;
                            getChildFragmentManager().beginTransaction().replace(R.id.content, nearlyFragment).commitAllowingStateLoss();
                            nearlyFragment.setOnScorllYListener(this);
                            setGd(nearlyFragment);
                            break;
                    }
                    break;
                case ACTION_LOAD:
                    switch (getValue) {
                        case 1:
                            // loadfirst is called on the chosen fragment directly, so ACTION_LOAD
                            // must follow ACTION_SET_FRAGMENT, as it does in setFragment.
                            topicFragment.loadfirst();
                            break;
                        case 2:
                            followFragment.loadfirst();
                            break;
                        case 3:
                            nearlyFragment.loadfirst();
                            break;
                    }
                    break;
                case ACTION_SET_HEAD:
                    switch (getValue) {
                        case 1:
                            setMenu_tcq1();
                            break;
                        case 2:
                            setMenu_tcq2();
                            break;
                        case 3:
                            setMenu_tcq3();
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Any vertical scroll in the current list collapses the panel if it is expanded; when it is
     * already collapsed nothing happens, which avoids a repeated collapse animation.
     */
    @Override
    public void onScrollY(int y) {
        if(!isFirst)
        arrow_up();
    }
}
