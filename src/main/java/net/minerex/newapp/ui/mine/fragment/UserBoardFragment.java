/*
 * Shows, in a list, the boards a user has favorited, fetched from the server by that user's id.
 * The id comes from the fragment arguments, and zero means the signed-in account.
 * onActivityCreated sets up the adapter and starts the first load once. First load, next load and
 * retry all send the same request, and each parsed response replaces the adapter contents. An
 * optional LoadCompleteListener is told how many boards arrived.
 */
package net.minerex.newapp.ui.mine.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.dao.BoardDao;
import net.minerex.newapp.data.pojo.Board;
import net.minerex.newapp.support.interface_class.LoadCompleteListener;
import net.minerex.newapp.support.request.ApiClient;
import net.minerex.newapp.support.request.XiciException;
import net.minerex.newapp.support.util.XiciResponseHandler;
import net.minerex.newapp.ui.adapter.BoardAdapter;
import net.minerex.newapp.ui.base.BaseListViewFragment;

public class UserBoardFragment extends BaseListViewFragment {
	private long userid ;
	private LoadCompleteListener loadCompleteListener;
	/**
	 * Puts the id in the arguments under "userid", where onActivityCreated reads it back; passing
	 * 0 selects the signed-in account.
	 */
	public static UserBoardFragment newinstance(long userid){
		UserBoardFragment fragment = new UserBoardFragment();
		Bundle bundle = new Bundle();
		bundle.putLong("userid", userid);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	public void setLoadCompleteListener(LoadCompleteListener loadCompleteListener) {
		this.loadCompleteListener = loadCompleteListener;
	}
 
	@Override
	protected void buildListAdapter() {
		mAdapter = new BoardAdapter(this.getActivity(),null,null);
	}
	@Override
	protected void listViewItemClick(AdapterView l, View v, int position, long id) {
		Board board = ((BoardAdapter)mAdapter).getItem(position);
		XiciApp.InToBoard(getActivity(), board, 0);
	}
	
	@Override
	protected void loadfirst(){
		// doGetUserFavList sends the same arguments on every call, so loadnext repeats the first
		// request.
		doGetUserFavList();
	}
	@Override
	protected void loadnext() {
		doGetUserFavList();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		userid = getArguments().getLong("userid");
		// An id of 0 means no user was given, so the list falls back to the signed-in account.
		if(userid==0){
			userid = getAccountId();
		}
		setEmptyText("亲，这里什么都没有哦！");
		showEmptyifNeed();
    	// For another user's list, the adapter also gets the boards stored locally for the
    	// signed-in account; for one's own list it gets none. The first flag limits the automatic
    	// load to one run.
    	if(userid!=getAccountId()){
    		mBoardDao = new BoardDao(this.getActivity().getApplicationContext());
    		mAdapter = new BoardAdapter(this.getActivity(),null,mBoardDao.getBoardsByAccountid(getAccountId()));
    		BaseListSetAdaper();
    		if(first){
    			loadfirst();
    			first = false;
    		}
    		
    	}else{
    		mBoardDao = new BoardDao(this.getActivity().getApplicationContext());
    		mAdapter = new BoardAdapter(this.getActivity(),null);
    		BaseListSetAdaper();
    		if(first){
    			loadfirst();
    			first = false;
    		}
    	}
	}	
	
 	private BoardDao mBoardDao;
	
	private void doGetUserFavList(){
		ApiClient.other_user_fav_list(getActivity(),userid, "0", "", 1,new  XiciResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					List<Board> result = Board.parse(content);
					// The listener is told the count before the adapter changes, and gets 0 when
					// parsing returns null.
					if(loadCompleteListener!=null){
						loadCompleteListener.loadCompleter(result == null ? 0 : result.size());
					}
					// clearDontNotfy followed by addAll replaces the old rows, so a repeated
					// request does not duplicate boards.
					if(result !=null){
						((BoardAdapter)mAdapter).clearDontNotfy();
						((BoardAdapter)mAdapter).addAll(result);
						showEmptyifNeed();
					}else{
						onFinishRequest(page == 1,true, false);
					}
					onFinishRequest(page == 1,false,false);
				} catch (XiciException e) {
					// A parse error is handled like a network failure in onFailure: it is
					// reported, and then the request finishes with the second flag set to true.
					OnApiException(e);
					onFinishRequest(page == 1,true, false);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				onAPIFailure();
				onFinishRequest(page == 1,true, false);
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}

	@Override
	protected void onFinishRequest() {
		super.onFinishRequest();
		showEmptyifNeed();
	}
	@Override
	protected void onFinishException(int action) {
		super.onFinishException(action);
		// Passes the failed action on to onFinishRequest(int).
		onFinishRequest(action);
	}
	
	@Override
	protected void  onRequestAgain(int action){
		super.onRequestAgain(action);
			doGetUserFavList();
	}

	
	
	private List<Board> getSameWithme(List<Board> list){
		List<Board> result = new ArrayList<Board>();
		List<Board> myBoards = mBoardDao.getBoardsByAccountid(getAccountId());
		if(list !=null && list.size()>0){
			if(myBoards!=null && myBoards.size()>0){
				for(Board b:list){
					for(Board myb:myBoards){
						if(b.boardUrl == myb.boardUrl){
							result.add(b);
							break;
						}
					}
				}
			}
		}
		return result;
	}
	
	
}
