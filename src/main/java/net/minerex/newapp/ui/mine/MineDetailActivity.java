package net.minerex.newapp.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import net.minerex.newapp.R;
import net.minerex.newapp.ui.base.BaseActionBarActivity;
import net.minerex.newapp.ui.mine.fragment.MineDetailFragment;

/**
 * 个人资料: hosts MineDetailFragment (which reads the "mine_info" extra itself). On leaving it hands
 * the edited CityUser back as "mine_info" with RESULT_OK; the caller saves it on the server.
 */
public class MineDetailActivity extends BaseActionBarActivity {

    @Override
    protected int setLayoutResourceIdentifier() {
        return R.layout.activity_main;
    }

    @Override
    protected int getTitleToolBar() {
        return R.string.mine_detail_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, MineDetailFragment.newInstance(), MineDetailFragment.class.getName())
                    .commit();
        }
    }

    private MineDetailFragment getFragment() {
        return (MineDetailFragment) getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The fragment starts the city picker (101) and ResetMineInfoActivity (17-19) through this
     * activity, so those results arrive here with no fragment index in the upper 16 bits and are
     * passed on. Its own requests (gallery, camera, clip 2, authentication 102) reach it through super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getFragment();
        if (fragment != null && (requestCode >> 16) == 0) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** The fragment asks for camera and storage permissions on the activity: pass the answer on. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = getFragment();
        if (fragment != null && (requestCode >> 16) == 0) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onfinish() {
        MineDetailFragment fragment = getFragment();
        if (fragment != null && fragment.cityUser != null) {
            Intent data = new Intent();
            data.putExtra("mine_info", fragment.cityUser);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
