/*
 * Drives BaseListViewFragment's paging by hand. A subclass fills the list with three fixed rows
 * and counts calls to loadfirst and loadnext instead of fetching anything. Each test attaches it
 * to a bare activity and calls onRefresh or onFinishRequest to play a request's start and end. It
 * fakes reaching the end of the list through onScroll. The footer count then shows whether the
 * fragment expects another page.
 */
package net.minerex.newapp.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Arrays;

import net.minerex.newapp.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Paging of BaseListViewFragment: the next page is asked for at the end of the list only while the
 * last answer said there is more, and never while a request is running.
 */
public class BaseListViewFragmentTest extends AppTestBase {

	/** Counts the loads the base class asks for. */
	public static class PagedFragment extends BaseListViewFragment {
		int firstLoads;
		int nextLoads;

		@Override
		protected void buildListAdapter() {
			mAdapter = new android.widget.ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
					new ArrayList<>(Arrays.asList("a", "b", "c")));
		}

		@Override
		protected void loadfirst() {
			firstLoads++;
		}

		@Override
		protected void loadnext() {
			nextLoads++;
		}

		@Override
		protected void listViewItemClick(AdapterView parent, View view, int position, long id) {
		}
	}

	private PagedFragment start() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		PagedFragment fragment = new PagedFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		// commitNow runs the transaction at once, so the fragment's views exist before
		// BaseListSetAdaper attaches mAdapter.
		fragment.BaseListSetAdaper();
		return fragment;
	}

	private void scrollToEnd(PagedFragment f) {
		int total = f.getListView().getCount();
		// First visible row 0 with visible count equal to total count puts the last row on screen.
		// With three rows and no footer this is onScroll(list, 0, 3, 3), and getCount includes a
		// footer once one is added.
		f.onScroll(f.getListView(), 0, total, total);
	}

	@Test
	public void startsOnFirstPage() {
		PagedFragment f = start();
		assertTrue(f.first);
		assertEquals(1, f.page);
	}

	@Test
	public void nextPageOnlyWhileThereIsMore() {
		PagedFragment f = start();
		f.onRefresh();
		assertEquals(1, f.firstLoads);
		scrollToEnd(f);
		// A refresh alone counts one first load, but until a request has finished, reaching the
		// end asks for nothing.
		assertEquals(0, f.nextLoads);

		f.onFinishRequest(true, false, true);
		// After this finish the footer appears and reaching the end may ask for the next page.
		assertEquals(1, f.getListView().getFooterViewsCount());
		scrollToEnd(f);
		scrollToEnd(f);
		// The second scroll comes while that next-page request is still running, so only one
		// loadnext is counted.
		assertEquals(1, f.nextLoads);

		f.onFinishRequest(false, false, false);
		// A finish with all flags false removes the footer, and further scrolling to the end loads
		// nothing more.
		assertEquals(0, f.getListView().getFooterViewsCount());
		scrollToEnd(f);
		assertEquals(1, f.nextLoads);
	}

	@Test
	public void errorStopsPaging() {
		PagedFragment f = start();
		// Even with the first and third flags set as in the paging case, a finish with the second
		// flag set leaves no footer and no next-page load.
		f.onFinishRequest(true, true, true);
		scrollToEnd(f);
		assertEquals(0, f.nextLoads);
		assertEquals(0, f.getListView().getFooterViewsCount());
	}
}
