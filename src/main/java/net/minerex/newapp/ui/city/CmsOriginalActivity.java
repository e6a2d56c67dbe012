/*
 * Hosts one channel fragment at a time for the channel list stored in Hawk under "CmsOriginal".
 * Channel 0 is shown on first creation, and each channel becomes a menu entry whose id is its
 * index. Picking an entry logs an analytics event with the channel name and swaps in that
 * channel's fragment. With nothing stored, no fragment and no channel entries are added.
 */
package net.minerex.newapp.ui.city;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.orhanobut.hawk.Hawk;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.CmsOriginal;
import net.minerex.newapp.ui.base.BaseActionBarActivity;

public class CmsOriginalActivity extends BaseActionBarActivity {

    private CmsOriginal.CmsOriginalResult cmsOriginalResult;

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.activity_cms_original;
    }

    @Override
    protected int getTitleToolBar() {
        return R.string.cms_original;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hawk returns null when the key was never stored.
        cmsOriginalResult = Hawk.get("CmsOriginal");
        // A restored screen keeps the channel fragment that the system brings back.
        if (cmsOriginalResult != null && savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, CmsOriginalFragment.newInstance(0, cmsOriginalResult));
            ft.commit();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        if (cmsOriginalResult != null) {
            // Group 0 and an item id equal to the list index let onOptionsItemSelected map a tap
            // straight back to its channel; for example, the third channel gets id 2.
            for (int i = 0; i < cmsOriginalResult.Channels.size(); i++) {
                menu.addSubMenu(0, i, 0, cmsOriginalResult.Channels.get(i).name);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button is checked first so its id is never read as a channel index.
        if (item.getItemId() == android.R.id.home) {
            onfinish();
        } else if (item.getGroupId() == 0) {
            HashMap<String, String> map = new HashMap<>();
            map.put("频道", cmsOriginalResult.Channels.get(item.getItemId()).name);
            // The event carries the chosen channel's name and is recorded before the fragment is
            // swapped.
            MobclickAgent.onEvent(this, "v2_index_content", map);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, CmsOriginalFragment.newInstance(item.getItemId(), cmsOriginalResult));
            ft.commit();
        }
        return super.onOptionsItemSelected(item);
    }
}
