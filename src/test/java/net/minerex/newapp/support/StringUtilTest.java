/*
 * Checks the password rule of checkPsw and the user-name rule of checkUserName, which also tells
 * the user through a toast why a name was refused; ShadowToast reads that toast back.
 */
package net.minerex.newapp.support;

import android.app.Application;
import android.content.Context;


import net.minerex.newapp.support.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StringUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void passwordNeedsLengthAndTwoKindsOfCharacters() {
        assertTrue(StringUtil.checkPsw("abc123"));
        assertTrue(StringUtil.checkPsw("123456!"));
        // Rejected: digits only, only 5 characters, a space, 33 characters, and null, which must
        // give false without throwing.
        assertFalse(StringUtil.checkPsw("123456"));
        assertFalse(StringUtil.checkPsw("a1b2c"));
        assertFalse(StringUtil.checkPsw("abc 123"));
        assertFalse(StringUtil.checkPsw("a1234567890123456789012345678901x"));
        assertFalse(StringUtil.checkPsw(null));
    }

    @Test
    public void goodUserNamePassesWithoutToast() {
        assertTrue(StringUtil.checkUserName(context, "小明abc"));
        assertTrue(StringUtil.checkUserName(context, "user_01"));
        // A null latest toast shows that accepting a name shows no toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badUserNameFailsWithToast() {
        // Each refusal replaces the latest toast, so the three messages are checked one after the
        // other: length, all digits, then characters outside the allowed set.
        assertFalse(StringUtil.checkUserName(context, "ab1"));
        assertEquals("用户名长度为4-20个字符，一个汉字算两个字符", ShadowToast.getTextOfLatestToast());
        assertFalse(StringUtil.checkUserName(context, "12345"));
        assertEquals("用户名不能全为数字", ShadowToast.getTextOfLatestToast());
        assertFalse(StringUtil.checkUserName(context, "bad name!"));
        assertEquals("用户名只能包含中文、英文、数字和下划线", ShadowToast.getTextOfLatestToast());
    }
}
