/*
 * Shows another user's profile header and their most recent feed posts in one list, with a toolbar
 * that fades in as the header scrolls away. On start it builds a partial user from the "username"
 * and "userid" arguments so the header can draw at once. It then fetches the full profile and,
 * once that parses, the first page of that user's feeds. When the viewer is logged in and the
 * profile is not their own, an options menu offers private mail and follow/unfollow; the toggle
 * reads the follow item's title, and mUser's flags and follower count are updated to match. Paging
 * and pull-to-refresh are not used.
 */
package net.minerex.newapp.ui.mine.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.CityUser;
import net.minerex.newapp.data.pojo.Feed;
import net.minerex.newapp.support.request.ApiCityClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.DecriptTool;
import net.minerex.newapp.support.util.FrescoImgUtils;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.support.widget.materialdesign.utils.Utils;
import net.minerex.newapp.ui.adapter.OtherProfileAdapter;
import net.minerex.newapp.ui.base.BaseActionBarActivity;
import net.minerex.newapp.ui.base.BaseRecycleFragment;
import net.minerex.newapp.ui.mine.AppMailItemActivity;

import org.apache.http.Header;

public class OtherProfileFragment extends BaseRecycleFragment {
    /**
     * Name from the arguments; it is the toolbar title until the full profile arrives and the name
     * passed to the mail screen.
     */
    private String username;
    private long userId;
    private Feed.FeedResult result;
    /**
     * Header height in pixels (225dp); scroll offsets below it fade the toolbar, and at or past it
     * the toolbar is opaque.
     */
    private int topHeight = 0;
    private ActionBar toolBar;
    /**
     * Assigned in onPrepareOptionsMenu; it stays null while the menu is not inflated, as when
     * logged out or on one's own profile.
     */
    private MenuItem mGuanzhuItem;
    private CityUser mUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    public static OtherProfileFragment newInstance(Bundle bundle) {
        OtherProfileFragment f = new OtherProfileFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected void buildListAdapter() {
        mAdapter = new OtherProfileAdapter(getActivity());
    }

    @Override
    protected void loadfirst() {

    }

    @Override
    protected void loadnext() {

    }

    @Override
    public void onScrollY(int y) {
        Log.i("OtherProfileFragment","onScrollY: "+y);
        // Example: topHeight 600 and y 300 give (300/600)*255 = 127.5, cast to 127, so the color
        // is 0x7F229EE3, a half-transparent blue; from 128 up the product passes Integer.MAX_VALUE
        // and wraps negative, which still holds the same ARGB bits.
        int color = (int) ((0.0f+y)/topHeight*255);
        // scroll progress becomes the alpha byte over the toolbar color
        color = 0x1000000 * color+0x229EE3;

        // The title stays blank while the toolbar is still translucent.
        if(y < topHeight){
            toolBar.setBackgroundDrawable(new ColorDrawable(color));



            toolBar.setTitle("");
        }else{
            toolBar.setBackgroundDrawable(new ColorDrawable(0xff229EE3));
           // Before the profile loads, the argument name is shown; once it has loaded, nick_name
           // is used, or screen_name when nick_name is empty.
           if(mUser !=null){
               toolBar.setTitle(TextUtils.isEmpty(mUser.nick_name) ?mUser.screen_name : mUser.nick_name);
           }else{
               toolBar.setTitle(username);
           }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        username = getArguments().getString("username");
        userId = getArguments().getLong("userid",0);
        // Must be set before any onScrollY call, since topHeight divides the scroll offset.
        topHeight = Utils.dpToPx(225,getActivity().getResources());

        setRefreshEnabled(false);
        // The host activity must be a BaseActionBarActivity; the action bar is kept for onScrollY.
        toolBar = ((BaseActionBarActivity) getActivity()).getSupportActionBar();


        // A partial user with only id and screen name lets the header render before the network
        // answer.
        CityUser cityUser = new CityUser();
        cityUser.user_id = userId + "";
        cityUser.screen_name = username;
        ((OtherProfileAdapter)mAdapter).setCityUser(cityUser);
        getUserInfo();
    }

    private void getUserInfo(){
        ApiCityClient.get_other_Info(getActivity(), userId+"", new XiciResponseHandler(){
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                  mUser = CityUser.parse(response);
                    if (!TextUtils.isEmpty(mUser.avatar)) {
                        FrescoImgUtils.clearUriCache(mUser.avatarS);
                        FrescoImgUtils.clearUriCache(mUser.avatar);
                        FrescoImgUtils.clearUriCache(mUser.avatarL);
                    }
                    if (XiciApp.islogined()) {
                        // 其他用户   判断是否为自己
                        // The answer can come before the menu is first prepared; the item is
                        // then null here and onPrepareOptionsMenu sets its title.
                        if (userId != XiciApp.getAccountId() && mGuanzhuItem != null) {
                            if (mUser.is_following || mUser.is_mutual) {
                                mGuanzhuItem.setTitle("已关注");
                            } else {
                                mGuanzhuItem.setTitle("+关注");
                            }
                        }
                    }

                    ((OtherProfileAdapter) mAdapter).setCityUser(mUser);
                    // The feeds are fetched only after the profile has parsed.
                    if(mUser !=null){
                        getNearlyFeed();
                    }


                } catch (XiciException e) {
                    e.printStackTrace();
                    // getView guards against the fragment's view being gone when the answer
                    // arrives.
                    if (getView() != null) {
                        Snackbar.make(view, e.getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                }

            }
            @Override
            public void onFailure(final int statusCode, Header[] headers,
                                  String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Status 417 triggers getcitytoken(); the profile request itself is not repeated
                // here.
                if(statusCode == 417){
                    getcitytoken();
                }
            }
        });

    }



    private void getNearlyFeed(){
        ((OtherProfileAdapter)mAdapter).setShowMore(false);
        // Only the first page is requested, with an empty cursor; a non-empty next turns the
        // "more" entry on.
        ApiCityClient.get_other_feeds(getContext(), userId+"",  ""  ,new XiciResponseHandler(){
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    result = Feed.parse(response);
                    if(result !=null){

                        if(!TextUtils.isEmpty(result.next)){
                            ((OtherProfileAdapter) mAdapter).setShowMore(true);
                        }
                        ((OtherProfileAdapter) mAdapter).setDate(result);
                    }
                } catch (XiciException e) {
                    if (getView() != null) {
                        Snackbar.make(view, e.getMessage(), Snackbar.LENGTH_LONG).show();
                    }
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                if (statusCode == 417) {
                    getcitytoken();
                }
            }
        });
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (XiciApp.islogined()) {
            // Mail and follow items exist only for a logged-in viewer on someone else's profile.
            if (userId != XiciApp.getAccountId())
                inflater.inflate(R.menu.menu_other_profile, menu);// 只能看到关注 和私信
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        mGuanzhuItem = menu.findItem(R.id.action_guanzhu);
        // Follow and unfollow keep mUser.is_following in step with the title.
        if (mGuanzhuItem != null && mUser != null) {
            mGuanzhuItem.setTitle(mUser.is_following ? "已关注" : "+关注");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_mail:
                MobclickAgent.onEvent(getActivity(), "v3_user_dm");
                AppMailItemActivity.start(getActivity(), userId, username);
                break;
            case R.id.action_guanzhu:
                // Without the fetched profile and its user_id there is nothing to follow yet, so
                // the base class handles the tap.
                if (this.mUser == null || TextUtils.isEmpty(mUser.user_id)) {
                    return super.onOptionsItemSelected(item);
                }
                // The item title is the state the toggle reads: "已关注" means currently following
                // and leads to an unfollow.
                if (TextUtils.equals(mGuanzhuItem.getTitle(), "已关注")) {
                    // Unfollowing needs a tap on the Snackbar action; if the action is not tapped,
                    // nothing changes.
                    Snackbar.make(view, "确认取消关注吗?", Snackbar.LENGTH_LONG).setAction("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mGuanzhuItem.setTitle("+关注");
                            // Both follow and unfollow send the SHA-1 of the user id, not the raw
                            // id.
                            String guanzhuSHA = DecriptTool.SHA1(mUser.user_id);
                            removeFollow(guanzhuSHA);
                            // Local state changes right away, without waiting for the server's
                            // answer.
                            OtherProfileFragment.this.mUser.is_following = false;
                            OtherProfileFragment.this.mUser.followersCount --;
                            ((OtherProfileAdapter) mAdapter).setCityUser(OtherProfileFragment.this.mUser);
                        }
                    }).show();
                } else {
                    MobclickAgent.onEvent(getActivity(), "v3_user_follow");
                    // Following takes effect at once with no confirmation; the title, flag and
                    // follower count are set before the request answers.
                    mGuanzhuItem.setTitle("已关注");
                    addFollow(DecriptTool.SHA1(mUser.user_id));

                    mUser.is_following = true;
                    mUser.followersCount ++;
                    ((OtherProfileAdapter) mAdapter).setCityUser(mUser);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    //取消关注请求
    private void removeFollow(String guanzhuId) {
        // Success needs no extra work; failures go to the base class's onFailureRequest.
        ApiCityClient.remove_follow(getContext(), guanzhuId, new XiciResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);}

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                onFailureRequest(statusCode, headers, responseString, throwable);
            }
        });
    }

    private void addFollow(String guanzhuId) {
        // As in removeFollow, only failures get handling beyond the base handler.
        ApiCityClient.add_follow(getContext(), guanzhuId, new XiciResponseHandler() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                onFailureRequest(statusCode, headers, responseString, throwable);
            }
        });
    }
}
