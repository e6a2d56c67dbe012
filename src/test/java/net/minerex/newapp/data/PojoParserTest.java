package net.minerex.newapp.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import net.minerex.newapp.data.pojo.Activities;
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

	private static final String ERROR = "{\"info\":{\"code\":1,\"msg\":\"x\"}}";

	@Test
	public void specialParsesGoodAnswer() throws XiciException {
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
			Special.parse("not json");
			fail();
		} catch (XiciException e) {
			assertEquals(XiciException.CODE_EXCEPTION_JSON, e.getCode());
		}
	}
}
