/*
 * Checks that the app's ArrayAdapter notifies registered observers on add, addAll, remove and
 * clear but not on clearDontNotfy, and that getAll returns the very list the adapter was built on.
 * A small subclass supplies getView, returning convertView unchanged because no test draws rows.
 * observed() registers a DataSetObserver that bumps a shared counter, so each test reads its
 * notification count from that field.
 */
package net.minerex.newapp.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;

import net.minerex.newapp.AppTestBase;
import net.minerex.newapp.ui.adapter.ArrayAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * ui.adapter.ArrayAdapter: every change notifies the list, except clearDontNotfy.
 */
public class ArrayAdapterTest extends AppTestBase {

	private static class Items extends ArrayAdapter<String> {
		Items(Context context, ArrayList<String> items) {
			super(context, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return convertView;
		}
	}

	/**
	 * Counts onChanged calls from the observer that observed() registers. JUnit makes a new test
	 * instance per test method, so it starts at zero in each.
	 */
	private int changes;

	private Items observed(ArrayList<String> items) {
		Items adapter = new Items(RuntimeEnvironment.getApplication(), items);
		adapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes++;
			}
		});
		return adapter;
	}

	@Test
	public void changesNotifyExceptClearDontNotfy() {
		// Built on null, the adapter still reports zero items, and the adds that follow still
		// succeed.
		Items adapter = observed(null);
		assertEquals(0, adapter.getCount());

		adapter.add("a");
		adapter.addAll(Arrays.asList("b", "c"));
		// One add plus one addAll of two items give two notifications, not three, because addAll
		// notifies once per call.
		assertEquals(2, changes);
		assertEquals(3, adapter.getCount());
		assertEquals("b", adapter.getItem(1));

		adapter.clearDontNotfy();
		assertEquals(2, changes);
		assertEquals(0, adapter.getCount());

		adapter.addAll(Arrays.asList("d"));
		adapter.remove("d");
		adapter.clear();
		// addAll, remove and clear add three more to the earlier two, giving five. clear notifies
		// even though remove has already emptied the list.
		assertEquals(5, changes);
		assertEquals(0, adapter.getCount());
	}

	@Test
	public void getAllIsTheLiveList() {
		ArrayList<String> items = new ArrayList<>(Arrays.asList("x"));
		Items adapter = observed(items);
		// The same list object comes back, so an add through the adapter shows up in the caller's
		// list.
		assertSame(items, adapter.getAll());
		adapter.add("y");
		assertEquals(Arrays.asList("x", "y"), items);
	}
}
