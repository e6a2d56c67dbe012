/*
 * Hosts one of three account-editing fragments, chosen by the reset_type extra that start passes
 * in, and titles the action bar to match. An unknown type closes the activity at once.
 */
package net.minerex.newapp.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import net.minerex.newapp.R;
import net.minerex.newapp.ui.base.BaseActionBarActivity;
import net.minerex.newapp.ui.base.BaseActivity;

public class ResetMineInfoActivity extends BaseActionBarActivity{

	/**
	 * context must be a BaseActivity or the cast throws. The type doubles as the request code, so
	 * the caller's onActivityResult learns which edit finished.
	 */
	public static void start(Context context, int reset_type) {
		Intent intent = new Intent(context, ResetMineInfoActivity.class);
		intent.putExtra("reset_type", reset_type);
        ((BaseActivity) context).startActivityForResult(intent, reset_type);
	}
	
	public static final int SET_PASSWORD = 17;
	public static final int RESET_USERNAME = 18;
	public static final int RESET_PASSWORD = 19;

	@Override
	protected int setLayoutResourceIdentifier() {
		return R.layout.activity_main;
	}

	@Override
	protected int getTitleToolBar() {
		return R.string.empty;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives 0, which matches no case and reaches finish().
		int reset_type = getIntent().getIntExtra("reset_type", 0);	
		switch(reset_type) {
			case SET_PASSWORD:
				getSupportActionBar().setTitle(R.string.set_password);
				// Allowing state loss keeps the commit from throwing if the activity state was
				// already saved.
				getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, SetPasswordFragment.newInstance())
					.commitAllowingStateLoss();
				break;
			case RESET_USERNAME:
				getSupportActionBar().setTitle(R.string.reset_username);
				getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, SetUsernameFragment.newInstance())
					.commitAllowingStateLoss();
				break;
			case RESET_PASSWORD:
				getSupportActionBar().setTitle(R.string.reset_password);
				getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, ResetPasswordFragment.newInstance())
					.commitAllowingStateLoss();
				break;
			default:
				finish();
		}
	}
}
