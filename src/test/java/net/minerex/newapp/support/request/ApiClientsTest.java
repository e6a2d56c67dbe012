/*
 * Runs the forum and city API clients against an in-process StubServer and parses the bodies they
 * deliver with the pojo parsers. The server starts once per class, ApiClient is pointed at its
 * port, and a fresh city token is fetched before each test. Responses arrive through handler
 * callbacks on the main looper, which Robolectric runs only when idled. So idleUntil keeps idling
 * it until a condition holds or time runs out, and await waits on an Answer's done flag.
 */
package net.minerex.newapp.support.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;

import com.orhanobut.hawk.Hawk;

import net.minerex.newapp.AppTestBase;
import net.minerex.newapp.app.XiciApp;
import net.minerex.newapp.data.pojo.CheckUserName;
import net.minerex.newapp.data.pojo.SplashPic;
import net.minerex.newapp.data.pojo.User;
import net.minerex.newapp.data.pojo.XiciResult;
import net.minerex.newapp.support.util.XiciResponseHandler;

import org.apache.http.Header;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import server.StubServer;

/**
 * Both API clients against the replacement server, started in-process on a free port.
 */
public class ApiClientsTest extends AppTestBase {

	private static StubServer server;

	/** What a handler was told; filled on the main looper. */
	private static class Answer extends XiciResponseHandler {
		/**
		 * Set last in both callbacks, so once await sees it, status and body are already filled.
		 */
		boolean done;
		int status;
		String body;

		@Override
		public void onSuccess(String content) {
			status = 200;
			body = content;
			done = true;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
			status = statusCode;
			body = responseBody;
			// A 417 means the city token was refused; a new one is requested here so the token
			// test can watch the stored value change.
			if (statusCode == 417) {
				XiciApp.getCityToken();
			}
			super.onFailure(statusCode, headers, responseBody, error);
			done = true;
		}
	}

	@BeforeClass
	public static void startServer() {
		// Port 0 lets the server take any free port, read back through port().
		server = StubServer.start(0);
		ApiClient.setHost("http://127.0.0.1:" + server.port());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void validCityToken() {
		// With a condition that never holds this just idles the main looper for 200 ms, running
		// work still queued from an earlier test.
		idleUntil(() -> false, 200);
		// An empty stored token makes getCityToken fetch a new one; the test then waits up to 10 s
		// for CheckCityToken to accept it.
		Hawk.put("city_token", "");
		XiciApp.getCityToken();
		idleUntil(XiciApp::CheckCityToken, 10000);
	}

	private static void idleUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		// Returns on timeout without failing, so callers assert the condition themselves, as await
		// does.
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				java.lang.Thread.sleep(10);
			} catch (InterruptedException e) {
				fail();
			}
		}
	}

	private static Answer await(Answer answer) {
		idleUntil(() -> answer.done, 10000);
		assertTrue("no answer", answer.done);
		return answer;
	}

	@Test
	public void cityCallIsParsed() throws Exception {
		Answer a = await(answer(h -> ApiCityClient.get_check_username(RuntimeEnvironment.getApplication(), "南京小明", h)));
		assertEquals(200, a.status);
		assertEquals(1, CheckUserName.parse(a.body).registered);
	}

	@Test
	public void unknownCityTokenGetsANewOne() {
		Hawk.put("city_token", "unknown");
		Answer a = await(answer(h -> ApiCityClient.get_check_username(RuntimeEnvironment.getApplication(), "南京小明", h)));
		assertEquals(417, a.status);
		// The default "unknown" makes a missing token count as unchanged.
		idleUntil(() -> !"unknown".equals(Hawk.get("city_token", "unknown")), 10000);
		String token = Hawk.get("city_token", "");
		assertFalse(TextUtils.isEmpty(token));
		assertFalse("unknown".equals(token));
	}

	@Test
	public void cityErrorReachesOnFailureWithTheServersMessage() throws Exception {
		Answer a = await(answer(h -> ApiCityClient.post_login(RuntimeEnvironment.getApplication(), "南京小明", "wrong", "", h)));
		assertEquals(400, a.status);
		assertEquals("用户名或密码错误", XiciResult.city_fail(a.body).msg);
		// A body that is not JSON yields an empty message rather than an exception.
		assertEquals("", XiciResult.city_fail("not json").msg);
	}

	@Test
	public void forumCallsAreParsed() throws Exception {
		Answer splash = await(answer(h -> ApiClient.getSplashPic(RuntimeEnvironment.getApplication(), h)));
		SplashPic pic = SplashPic.parse(splash.body);
		assertNotNull(pic);
		assertFalse(TextUtils.isEmpty(pic.img_url));

		Answer login = await(answer(h -> ApiClient.login(RuntimeEnvironment.getApplication(), "南京小明", "wrong", 1, h)));
		// The wrong-password answer still reaches the handler as a body, and the error shows only
		// when User.parse throws.
		try {
			User.parse(login.body);
			fail("a wrong password must fail");
		} catch (XiciException e) {
			assertFalse(TextUtils.isEmpty(e.getMsg()));
		}
		Answer ok = await(answer(h -> ApiClient.login(RuntimeEnvironment.getApplication(), "南京小明", "test1234", 1, h)));
		User.UserResult user = User.parse(ok.body);
		assertEquals("南京小明", user.user.userName);
		assertFalse(TextUtils.isEmpty(user.accesstoken));
	}

	private interface Call {
		void send(XiciResponseHandler h);
	}

	private static Answer answer(Call call) {
		Answer a = new Answer();
		call.send(a);
		return a;
	}
}
