/*
 * Lists the current account's saved drafts from the Reservoir disk cache, newest first, and lets
 * the user reopen or delete them. Each load reads the whole list stored under "docput_list_" plus
 * the account id and refills the adapter; loadfirst, loadnext and onResume all take this same
 * path. A tap reopens the draft in the editor that matches its type. A long press asks for
 * confirmation, then deletes the entry's own cache key, writes the shortened list back and
 * reloads. draftItemlist holds the list from the latest load, and a delete edits that list.
 */
package net.minerex.newapp.ui.mine.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.anupcowkur.reservoir.Reservoir;

import java.util.ArrayList;
import java.util.Collections;

import net.minerex.newapp.R;
import net.minerex.newapp.data.pojo.DraftItem;
import net.minerex.newapp.data.pojo.DraftItemList;
import net.minerex.newapp.ui.adapter.DraftAdapter;
import net.minerex.newapp.ui.base.BaseListViewFragment;
import net.minerex.newapp.ui.thread.DocPutActivity;
import net.minerex.newapp.ui.thread.DocReplyActivity;

public class MineDraftFragment extends BaseListViewFragment implements
		AdapterView.OnItemLongClickListener {
	/**
	 * Cache key of the draft picked by the latest long press; the confirm callback deletes this
	 * key.
	 */
	private String cachekey = "";
	private String cachekey_list = "";
	DraftItemList draftItemlist=null;
	@Override
	protected void buildListAdapter() {
		mAdapter = new DraftAdapter(getActivity(), null);
	}

	@Override
	protected void listViewItemClick(AdapterView parent, View view,
			int position, long id) {
		final DraftItem item = ((DraftAdapter) mAdapter).getItem(position);
		// Type 3 opens the new-post editor and type 4 the reply editor with request code 4; any
		// other type does nothing on tap.
		if (item.deafttype == 3) {
			DocPutActivity.start(getActivity(), item.bid, item.bname, 1);
		}
		if (item.deafttype == 4) {
			startActivityForResult(DocReplyActivity.getIntent(getActivity(), item.bid,
					item.tid, 0, item.title, item.bname), 4);
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		final DraftItem item = ((DraftAdapter) mAdapter).getItem(position);
		// Example: a type 4 draft with bid 12 and tid 345 for account 7 gives "docview_12_345_7";
		// any other type gives "docput_12_7".
		if (item.deafttype == 4) {
			cachekey = "docview_" + item.bid + "_" + item.tid+"_"+getAccountId();
		} else {
			cachekey = "docput_" + item.bid+"_"+getAccountId();
		}
		new MaterialDialog.Builder(getActivity())
		.content("是否删除此草稿")
		.positiveText(R.string.ok)
		.negativeText(R.string.cancel)
		.callback(new MaterialDialog.ButtonCallback() {
			@Override
			public void onPositive(MaterialDialog dialog) {
				// The shown list copies references, so the pressed item is the same object held in
				// draftItemlist and remove finds it.
				draftItemlist.listDraftItem.remove(item);
				try {
					Reservoir.delete(cachekey);
					Reservoir.put(cachekey_list,draftItemlist);
				} catch (Exception e) {
					e.printStackTrace();
				}
				loadfirst();
			}
			@Override
			public void onNegative(MaterialDialog dialog) {
			}
		}).show();

		// Returning true consumes the press so a normal item click does not also fire.
		return true;
	}

	@Override
	protected void loadfirst() {
		doGetUserDraft();
	}

	@Override
	protected void loadnext() {
		doGetUserDraft();
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The delete writes the list back to this key, so it must match the key doGetUserDraft
		// reads.
		cachekey_list = "docput_list_"+getAccountId();
		setEmptyText("发布失败的帖子自动存为草稿~");
		BaseListSetAdaper();
		getListView().setOnItemLongClickListener(this);
		if (first) {
			loadfirst();
			first = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		doGetUserDraft();
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
	}

	private void doGetUserDraft() {
		String cachekey_list = "docput_list_"+getAccountId();
		// If reading the stored list throws, an empty list is used, so the adapter still clears
		// and the empty text shows.
		try {
			draftItemlist = Reservoir.get(cachekey_list, DraftItemList.class);
		} catch (Exception e) {
			e.printStackTrace();
			draftItemlist = new DraftItemList();
			draftItemlist.listDraftItem = new ArrayList<DraftItem>();
		}
		((DraftAdapter) mAdapter).clearDontNotfy();
		// The adapter shows a reversed copy, newest first; the stored list keeps its order, since a
		// delete writes draftItemlist back.
		ArrayList<DraftItem> shown = new ArrayList<DraftItem>(draftItemlist.listDraftItem);
		Collections.reverse(shown);
		((DraftAdapter) mAdapter).addAll(shown);
		if (draftItemlist.listDraftItem.size() <= 0) {
			showEmptyifNeed();
		}
		onFinishRequest(page == 1, false, false);
	}
}
