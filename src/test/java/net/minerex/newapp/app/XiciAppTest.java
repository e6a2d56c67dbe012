/*
 * Checks that XiciApp's static login state comes back after a simulated process restart. Each test
 * sets XiciApp.account, stores it with saveaccount, then calls restart, which clears the static
 * and reruns the Application's onCreate. The account can then only reappear from what saveaccount
 * wrote.
 */
package net.minerex.newapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import net.minerex.newapp.AppTestBase;
import net.minerex.newapp.data.pojo.Account;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The login is kept across a restart of the app, and logging out forgets it.
 */
public class XiciAppTest extends AppTestBase {

	private XiciApp app() {
		return (XiciApp) RuntimeEnvironment.getApplication();
	}

	/** What a new process would see: empty statics, then the app's own start. */
	private void restart() {
		XiciApp.account = null;
		// The static is nulled first, so an account seen after onCreate must have been loaded from
		// storage, not left over in memory.
		app().onCreate();
	}

	@Test
	public void savedLoginSurvivesRestart() {
		Account account = new Account();
		account.username = "tester";
		account.accesstoken = "token-1";
		account.userid = 42;
		XiciApp.account = account;
		XiciApp.getInstance().saveaccount();

		restart();

		assertTrue(XiciApp.islogined());
		assertEquals(42, XiciApp.getAccountId());
		assertEquals("tester", XiciApp.getAccount().username);
		assertEquals("token-1", XiciApp.account.accesstoken);
	}

	@Test
	public void logoutForgetsAccount() {
		Account account = new Account();
		account.userid = 7;
		XiciApp.account = account;
		XiciApp.getInstance().saveaccount();

		XiciApp.logoutAccount();
		assertFalse(XiciApp.islogined());
		assertEquals(0, XiciApp.getAccountId());

		// After the restart, any saved copy would reload, so a null account shows that
		// logoutAccount also dropped the stored copy.
		restart();
		assertNull(XiciApp.getAccount());
		assertEquals(0, XiciApp.getAccountId());
	}

	@Test
	public void startsWithDefaultCityAndNoFix() {
		assertEquals("142320100", XiciApp.mSelectCityCode);
		assertEquals("0", XiciApp.mLocalLatitude);
		assertEquals("0", XiciApp.mLocalLongitude);
	}
}
