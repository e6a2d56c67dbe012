/*
 * Shows a two-tab home screen: a radio group switches between a NewIndexFragment and an
 * ActiviesFragment, which are held as child fragments in the container view. A switch hides the
 * previous child and then shows or adds the chosen one, rather than replacing it. The selected
 * radio id lives in currentid, is written to the saved state, and is read back in onRestoreState,
 * which also rebuilds curFragmentTag so the next switch can find and hide the child left from
 * before. onActivityCreated shows the remembered tab, and onResume shows the floating button only
 * to logged-in users.
 */
package net.minerex.newapp.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;

import net.minerex.newapp.R;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.Banner;
import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.base.StatedFragment;
import net.minerex.newapp.ui.find.RecommendActivity;
import net.minerex.newapp.ui.mine.MineBoardsActivity;

public class NewHomeFragment extends StatedFragment implements View.OnClickListener{

	private RadioGroup radio;
	private FloatingActionButton flaoatButton;
	/**
	 * Static, so it is shared by every instance; within this class it is only ever set to false,
	 * by the banner handler.
	 */
	public static boolean has_AD=false;
	/**
	 * Tag of the child currently shown; while it is null, replaceContent has nothing to hide.
	 */
	private String curFragmentTag;

	/**
	 * The arguments Bundle is attached empty, and no value is read from it here.
	 */
	public static NewHomeFragment newInstance(){
		NewHomeFragment indexFragment =new NewHomeFragment();
		Bundle args=new Bundle();
		indexFragment.setArguments(args);
		return indexFragment;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view =inflater.inflate(R.layout.new_index_list_fragment,container,false);
		flaoatButton=(FloatingActionButton)view.findViewById(R.id.fab);
		radio = (RadioGroup)view.findViewById(R.id.index_radio);
		// Each tab change swaps the visible child; the first tab is shown from onActivityCreated,
		// not from this listener.
		radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				replaceContent(checkedId);
			}
		});
		return view;
	}

	/**
	 * Requests the "home" banner list. A non-empty list while XiciApp.closeheadvad is false only
	 * logs an analytics event, and any other parsed result clears has_AD. A null parse also ends
	 * the request, parse errors go to OnApiException and network failures go to onAPIFailure.
	 */
	private void GetBanner(){
		ApiClient.get_banner(getActivity(), "home", new XiciResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					Banner.BannerResult result=Banner.parse(content);
					if(result!=null){
						if(result.list.size()>0&& !XiciApp.closeheadvad){
							MobclickAgent.onEvent(getActivity(),"v2_index_banner");
						}
						else
							has_AD=false;

					}
					else
					{
						has_AD=false;
						onFinishRequest();
					}
				} catch (XiciException e) {
					OnApiException(e);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				onAPIFailure();
			}
		});
	}


	/**
	 * Reuses the child already added under the tag that replaceContent gives the left tab, the
	 * simple name of NewHomeFragment, or else creates a new unattached one for replaceContent to
	 * add.
	 */
	private NewIndexFragment getNewIndexFragment(){
		NewIndexFragment newIndexFragment = (NewIndexFragment) getChildFragmentManager().findFragmentByTag(NewHomeFragment.class.getSimpleName());
		if(newIndexFragment==null)
			newIndexFragment =new NewIndexFragment();
		return newIndexFragment;
	}

	private ActiviesFragment getActiviesFragment(){
		ActiviesFragment activiesFragment = (ActiviesFragment) getChildFragmentManager().findFragmentByTag(ActiviesFragment.class.getSimpleName());
		if(activiesFragment==null)
			activiesFragment =new ActiviesFragment();
		return activiesFragment;
	}

	/**
	 * Starts on the left tab and is overwritten by every switch and every restore.
	 */
	private int currentid =R.id.radio_left_btn;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Shows the tab held in currentid: the left one on a fresh start, or the saved one if
		// onRestoreState has already set it.
		replaceContent(currentid);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume so the button follows a login or logout made elsewhere; the
		// click listener is attached only when the button is visible.
		if(XiciApp.islogined()){
			flaoatButton.setVisibility(View.VISIBLE);
			flaoatButton.setOnClickListener(this);
		}
		else{
			flaoatButton.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.fab:
			{
				// Login is checked again at tap time, so a logged-out tap opens RecommendActivity
				// instead of the user's boards.
				if(XiciApp.islogined()){
					MobclickAgent.onEvent(getActivity(),"v2_quickdoc");
					startActivity(new Intent(getActivity(), MineBoardsActivity.class));
				}
				else
				{
					startActivity(new Intent(getActivity(), RecommendActivity.class));
				}
			}
			break;
		}
	}

	private  void replaceContent(int selectedId){
		Fragment frmt = null;
		String tag = null;
		// the tab fragments live in this fragment's child manager, where the getters look them up
		FragmentManager frmtManager = getChildFragmentManager();
		FragmentTransaction tr = frmtManager.beginTransaction();


		// Hiding rather than removing keeps the old child's views and state for when its tab is
		// chosen again.
		if(curFragmentTag != null) {
			Fragment currentFragment = frmtManager.findFragmentByTag(curFragmentTag);
			if(currentFragment != null) {
				tr.hide(currentFragment);
			}
		}
		currentid=selectedId;
		// For example, choosing the right tab sets the tag to ActiviesFragment's simple name and
		// looks up or creates that child.
		switch (selectedId) {
			case R.id.radio_left_btn:
				tag = NewHomeFragment.class.getSimpleName();
				frmt = getNewIndexFragment();
				break;
			case R.id.radio_right_btn:
				tag = ActiviesFragment.class.getSimpleName();
				frmt = getActiviesFragment();
				break;
		}
		// An attached child is only shown; a new one is added to the container under its tag so
		// that the getters and the next hide can find it.
		if (frmt != null && frmt.isAdded()) {
			tr.show(frmt);

		} else {
			tr.add(R.id.hutongkou_container, frmt, tag);
		}

		// Allowing state loss lets a switch commit even after the state has been saved, but that
		// transaction may then be missing after a restore.
		tr.commitAllowingStateLoss();
		curFragmentTag = tag;
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		// A missing key falls back to the left tab; the tag is rebuilt from the id because only
		// the id is saved.
		currentid=savedInstanceState.getInt("currentid",R.id.radio_left_btn);
		switch (currentid) {
			case R.id.radio_left_btn:
				curFragmentTag=NewHomeFragment.class.getSimpleName();
				break;
			case R.id.radio_right_btn:
				curFragmentTag=ActiviesFragment.class.getSimpleName();
				break;
		}
	}

	@Override
	protected void onSaveState(Bundle outState) {
		outState.putInt("currentid",currentid);
	}
}
