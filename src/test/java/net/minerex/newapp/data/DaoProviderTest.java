/*
 * Drives the Activities, Board and Thread DAOs through their content providers, registered under
 * Robolectric with a plain Application rather than XiciApp, and checks DataAccessProxy's insert,
 * query, update and count. Reads go back through the resolver or through each DAO's own cursor
 * loader and fromCursor.
 */
package net.minerex.newapp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minerex.newapp.data.contentprovider.ActivitiesContentProvider;
import net.minerex.newapp.data.contentprovider.BoardContentProvider;
import net.minerex.newapp.data.contentprovider.ThreadContentProvider;
import net.minerex.newapp.data.dao.ActivitiesDao;
import net.minerex.newapp.data.dao.BoardDao;
import net.minerex.newapp.data.dao.ThreadDao;
import net.minerex.newapp.data.database.DbHelper;
import net.minerex.newapp.data.pojo.Activities;
import net.minerex.newapp.data.pojo.Board;
import net.minerex.newapp.data.pojo.Thread;
import net.minerex.newapp.db.DataAccessProxy;
import net.minerex.newapp.model.AccountSelect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The DAOs through their real content providers: append 0 replaces the DAO's scope, 1 adds to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DaoProviderTest {

	private static final String PREFIX = "net.minerex.newapp.data.contentprovider.";

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// The database helper is a shared static; clearing it before the providers are set up
		// keeps an earlier test's helper out of this one.
		DbHelper.instance = null;
		// Each provider is registered under its authority so that the DAOs' resolver calls reach
		// it.
		Robolectric.setupContentProvider(ActivitiesContentProvider.class, PREFIX + "activitiescontentprovider");
		Robolectric.setupContentProvider(BoardContentProvider.class, PREFIX + "boardcontentprovider");
		Robolectric.setupContentProvider(ThreadContentProvider.class, PREFIX + "threadcontentprovider");
	}

	@After
	public void tearDown() {
		// The helper may still be null here when a test never touched a provider, as in the
		// DataAccessProxy test.
		if (DbHelper.instance != null) {
			DbHelper.instance.close();
			DbHelper.instance = null;
		}
	}

	@Test
	public void activitiesAppendAddsAndReplaceClears() {
		ActivitiesDao dao = new ActivitiesDao(context);
		// Trace: append 0 stores a, b; append 1 adds c, giving a, b, c; then append 0 with d
		// leaves only d.
		dao.bulkInsert(Arrays.asList(activities("a"), activities("b")), 0);
		dao.bulkInsert(Arrays.asList(activities("c")), 1);
		assertEquals(Arrays.asList("a", "b", "c"), activityTitles());

		dao.bulkInsert(Arrays.asList(activities("d")), 0);
		assertEquals(Arrays.asList("d"), activityTitles());
	}

	@Test
	public void boardsAreReplacedPerAccountAndType() {
		BoardDao dao = new BoardDao(context);
		// Account 7 gets 一 and 二, account 8 gets 三, and the append 1 call adds 四 to account 7. The
		// later replace with 五 clears only account 7, so account 8 keeps 三.
		dao.bulkInsert(Arrays.asList(board(1, "一"), board(2, "二")), 7, 0, 1);
		dao.bulkInsert(Arrays.asList(board(3, "三")), 8, 0, 1);
		dao.bulkInsert(Arrays.asList(board(4, "四")), 7, 1, 1);
		assertEquals(Arrays.asList("一", "二", "四"), boardNames(dao, 7));

		dao.bulkInsert(Arrays.asList(board(5, "五")), 7, 0, 1);
		assertEquals(Arrays.asList("五"), boardNames(dao, 7));
		assertEquals(Arrays.asList("三"), boardNames(dao, 8));
		assertEquals(5, dao.getBoardsByAccountid(7).get(0).boardUrl);

		// An empty list with append 0 still clears the account's boards, leaving it with none.
		dao.bulkInsert(new ArrayList<Board>(), 7, 0, 1);
		assertEquals(0, dao.getBoardsByAccountid(7).size());
	}

	@Test
	public void threadsAreReplacedPerAccountAndBoard() {
		ThreadDao dao = new ThreadDao(context);
		// Board 0 of account 7 gets t1 and t2, board 9 gets t3, and the append call adds t4 to
		// board 0. Replacing board 0 with t5 leaves board 9's t3 alone.
		dao.bulkInsert(Arrays.asList(thread(1, "t1"), thread(2, "t2")), 7, 0, 0, 0);
		dao.bulkInsert(Arrays.asList(thread(3, "t3")), 7, 9, 0, 0);
		dao.bulkInsert(Arrays.asList(thread(4, "t4")), 7, 0, 0, 1);
		assertEquals(Arrays.asList("t1", "t2", "t4"), threadTitles(dao, 7, 0));

		dao.bulkInsert(Arrays.asList(thread(5, "t5")), 7, 0, 0, 0);
		assertEquals(Arrays.asList("t5"), threadTitles(dao, 7, 0));
		assertEquals(Arrays.asList("t3"), threadTitles(dao, 7, 9));

		dao.deleteALl();
		assertEquals(0, threadTitles(dao, 7, 9).size());
	}

	@Test
	public void dataAccessProxyInsertsQueriesAndUpdates() {
		// The proxy works on its own database file, given by name and version.
		DataAccessProxy proxy = new DataAccessProxy(context, "accountselect_test.db", 2);
		String where = "select * from AccountSelect where userid=? and type=?";
		// With no matching row the query gives null, not an empty list.
		assertNull(proxy.query(AccountSelect.class, where, new String[] { "7", "city" }));

		AccountSelect select = new AccountSelect();
		select.setUserid("7");
		select.setType("city");
		select.setValue("1");
		proxy.insert(select);
		List<AccountSelect> list = proxy.query(AccountSelect.class, where, new String[] { "7", "city" });
		assertEquals(1, list.size());
		assertEquals("1", list.get(0).getValue());

		AccountSelect stored = list.get(0);
		stored.setValue("3");
		proxy.update(stored);
		assertEquals("3", proxy.load(AccountSelect.class, "where userid=?", new String[] { "7" }).get(0).getValue());
		// A count of one shows that update changed the stored row instead of adding a second.
		assertEquals(1, proxy.getCount(AccountSelect.class, null, null));
		proxy.release();
	}

	private List<String> activityTitles() {
		List<String> titles = new ArrayList<String>();
		// Null projection, selection and order read every row of the provider.
		Cursor c = context.getContentResolver().query(ActivitiesContentProvider.CONTENT_URI, null, null, null, null);
		while (c.moveToNext()) {
			titles.add(c.getString(c.getColumnIndexOrThrow("title")));
		}
		c.close();
		return titles;
	}

	/** Reads back through the DAO's own loader, as FavDocFragment does. */
	private List<String> boardNames(BoardDao dao, long accountId) {
		List<String> names = new ArrayList<String>();
		// loadInBackground runs the loader's query on the test thread, so the cursor is ready at
		// once.
		Cursor c = dao.getCursorLoader(accountId, 1).loadInBackground();
		while (c.moveToNext()) {
			names.add(dao.fromCursor(c).boardName);
		}
		c.close();
		return names;
	}

	private List<String> threadTitles(ThreadDao dao, long accountId, int boardId) {
		List<String> titles = new ArrayList<String>();
		Cursor c = dao.getCursorLoader(accountId, boardId).loadInBackground();
		while (c.moveToNext()) {
			titles.add(dao.fromCursor(c).title);
		}
		c.close();
		return titles;
	}

	private static Activities activities(String title) {
		Activities a = new Activities();
		a.title = title;
		return a;
	}

	private static Board board(int url, String name) {
		Board b = new Board();
		b.boardUrl = url;
		b.boardName = name;
		return b;
	}

	private static Thread thread(long tid, String title) {
		Thread t = new Thread();
		t.tid = tid;
		t.title = title;
		return t;
	}
}
