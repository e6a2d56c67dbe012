/*
 * Feeds hand-written JSON answers to the pojo parsers and checks the fields they read back. An
 * error answer carries a nonzero info code, and text that is not JSON at all is also an error. In
 * both cases the parsers must throw a XiciException with the server's code and message instead of
 * returning a result. Two tests parse a second page after the first to show that a parsed result
 * keeps its own list and cursor, and others check that empty or null optional parts still parse.
 */
package net.minerex.newapp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import net.minerex.newapp.data.pojo.Activities;
import net.minerex.newapp.data.pojo.CmsOriginal;
import net.minerex.newapp.data.pojo.FeedComments;
import net.minerex.newapp.data.pojo.MyUser;
import net.minerex.newapp.data.pojo.Special;
import net.minerex.newapp.support.request.XiciException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The forum API's parsers on a good answer and on an error answer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PojoParserTest {

	/**
	 * An answer with info code 1 and message "x"; the error tests expect exactly these two values
	 * back on the exception.
	 */
	private static final String ERROR = "{\"info\":{\"code\":1,\"msg\":\"x\"}}";

	@Test
	public void specialParsesGoodAnswer() throws XiciException {
		// The items sit under info.result.data; only title, type and url are checked, and the
		// other keys just have to be accepted.
		Special.SpecialResult result = Special.parse("{\"info\":{\"code\":0,\"msg\":\"\",\"result\":{\"data\":["
				+ "{\"type\":2,\"title\":\"专题\",\"summy\":\"s\",\"url\":\"u\",\"docid\":\"d\",\"img\":\"i\"}]}}}");
		assertEquals(1, result.lists.size());
		assertEquals("专题", result.lists.get(0).title);
		assertEquals(2, result.lists.get(0).type);
		assertEquals("u", result.lists.get(0).url);
	}

	@Test
	public void specialThrowsServerMessage() {
		try {
			Special.parse(ERROR);
			// Reached only if parse returns; fail throws an AssertionError, which the
			// XiciException catch below does not swallow.
			fail();
		} catch (XiciException e) {
			assertEquals("x", e.getMsg());
			assertEquals(1, e.getCode());
		}
	}

	@Test
	public void activitiesThrowsServerMessage() {
		try {
			Activities.parse(ERROR);
			fail();
		} catch (XiciException e) {
			assertEquals("x", e.getMsg());
		}
	}

	@Test
	public void brokenAnswerIsJsonError() {
		try {
			// Unparseable text must come out as a XiciException with the JSON error code, not as a
			// raw parser exception.
			Special.parse("not json");
			fail();
		} catch (XiciException e) {
			assertEquals(XiciException.CODE_EXCEPTION_JSON, e.getCode());
		}
	}

	@Test
	public void cmsOriginalListsPostWithoutImages() throws XiciException {
		// The post has empty label, user and board objects and no image data, yet it must still be
		// listed.
		CmsOriginal.CmsOriginalResult result = CmsOriginal.parse("{\"data\":{\"channels\":[],\"channel\":{\"next\":\"\",\"data\":["
				+ "{\"id\":\"p1\",\"title\":\"文字\",\"label\":{},\"user\":{},\"board\":{},"
				+ "\"description\":\"d\",\"views_count\":1,\"published_at\":\"t\"}]}}}");
		assertEquals(1, result.result.size());
		assertEquals("文字", result.result.get(0).title);
	}

	@Test
	public void cmsOriginalPagesKeepTheirOwnCursor() throws XiciException {
		CmsOriginal.CmsOriginalResult first = CmsOriginal.parse("{\"data\":{\"channels\":[],\"channel\":{\"next\":\"2\",\"data\":[]}}}");
		// If the parser kept the cursor in shared state, this second page would overwrite it and
		// first.next would read empty instead of "2".
		CmsOriginal.parse("{\"data\":{\"channels\":[],\"channel\":{\"next\":\"\",\"data\":[]}}}");
		assertEquals("2", first.next);
	}

	@Test
	public void feedCommentPagesKeepTheirOwnComments() throws XiciException {
		FeedComments.FeedCommentResult first = FeedComments.parse(comments("c1", "2"));
		FeedComments.parse(comments("c2", ""));
		assertEquals(1, first.comment_list.size());
		assertEquals("c1", first.comment_list.get(0).text);
		assertEquals("2", first.next);
	}

	@Test
	public void myUserWithoutCityOrReferrerParses() throws XiciException {
		MyUser user = MyUser.parse("{\"data\":{\"id\":\"7\",\"screen_name\":\"u7\",\"avatar\":{\"s\":\"\"},"
				+ "\"profile\":{\"gender\":\"m\",\"city\":null}}}");
		assertEquals("u7", user.screen_name);
		assertEquals("m", user.gender);
	}

	private static String comments(String text, String next) {
		return "{\"next\":\"" + next + "\",\"data\":[{\"id\":\"1\",\"text\":\"" + text
				+ "\",\"user\":{\"id\":\"7\",\"avatar\":{\"s\":\"\"}},\"to_user\":null}]}";
	}
}
