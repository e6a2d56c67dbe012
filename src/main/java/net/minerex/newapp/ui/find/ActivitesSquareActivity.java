/*
 * Shows one pager tab per activity category, each a SquareFragment built from its position alone.
 * On create it uses the category list cached under "hdfl" and sends a request only when that list
 * is missing or empty. After a successful parse it caches all four lists and builds the tabs. The
 * fragments call back through the iActivitySquare methods for their category key and a per-tab
 * flag. Both methods return a default for positions past the current list, so they answer even
 * before the tabs exist.
 */
package net.minerex.newapp.ui.find;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.orhanobut.hawk.Hawk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.ActivityCategory;
import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.UIUtil;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.base.BaseActionBarActivity;

/**
 * The activity square: one SquareFragment tab per activity category ("hdfl" in Hawk, fetched with
 * getActivitrEnums when not cached). Holds each tab's key and its "not loaded yet" flag.
 */
public class ActivitesSquareActivity extends BaseActionBarActivity implements SquareFragment.iActivitySquare {

    private List<ActivityCategory> categories = new ArrayList<>();
    /**
     * Starts empty, so until showTabs sizes it getFirst answers true and setFirst ignores writes.
     */
    private boolean[] firsts = new boolean[0];

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.forum_square;
    }

    @Override
    protected int getTitleToolBar() {
        return R.string.forum_square;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<ActivityCategory> cached = Hawk.get("hdfl");
        if (cached != null && !cached.isEmpty()) {
            showTabs(cached);
        } else {
            ApiClient.getActivitrEnums(this, new XiciResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    try {
                        ActivityCategory.ActivitiesCategoryResult result = ActivityCategory.parse(content);
                        // The time, state and order lists are stored alongside the categories.
                        // Only "hdfl" is checked on the next visit, so the other three are written
                        // again only when the category list is missing.
                        Hawk.put("hdfl", result.fl_list);
                        Hawk.put("hdsj", result.sj_list);
                        Hawk.put("hdzt", result.zt_list);
                        Hawk.put("hdpx", result.px_list);
                        showTabs(result.fl_list);
                    } catch (XiciException e) {
                        UIUtil.showToast(ActivitesSquareActivity.this, e.getMsg());
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    super.onFailure(error);
                    UIUtil.showToast(ActivitesSquareActivity.this, R.string.networkerror);
                }
            });
        }
    }

    private void showTabs(List<ActivityCategory> list) {
        // The response can arrive after the activity has begun finishing; the pager is then not
        // built at all.
        if (isFinishing()) {
            return;
        }
        categories = list;
        // One flag per category, all set to true: three categories give {true, true, true},
        // matching what getFirst reports for positions outside the array.
        firsts = new boolean[list.size()];
        Arrays.fill(firsts, true);
        ViewPager pager = (ViewPager) findViewById(R.id.forum_square_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The fragment gets only its position and reads its category key back through
                // getKey.
                return SquareFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return categories.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Each tab's title is the category's value, at the same index the fragment uses
                // for getKey.
                return categories.get(position).value;
            }
        });
        ((SlidingTabLayout) findViewById(R.id.forum_square_tabs)).setViewPager(pager);
    }

    /** No time filter is chosen here: all activities. */
    @Override
    public String gethdsj() {
        return "";
    }

    /** No state filter is chosen here: all activities. */
    @Override
    public String gethdzt() {
        return "";
    }

    /** The default order; each tab's menu picks its own. */
    @Override
    public String gethdpx() {
        return "";
    }

    @Override
    public String getKey(int pos) {
        // Out-of-range positions give "" instead of throwing; before showTabs the list is empty,
        // so getKey(0) returns "".
        return pos < categories.size() ? categories.get(pos).key : "";
    }

    @Override
    public void setFirst(int pos, boolean f) {
        if (pos < firsts.length) {
            firsts[pos] = f;
        }
    }

    @Override
    public boolean getFirst(int pos) {
        // Positions past the array count as true, which is the same state every tab starts in.
        return pos >= firsts.length || firsts[pos];
    }
}
