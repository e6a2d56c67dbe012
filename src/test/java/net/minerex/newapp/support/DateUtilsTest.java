/*
 * Checks DateUtils' date comparison, countdown split and display formats, using fixed strings and,
 * for relative times, strings computed back from the current clock.
 */
package net.minerex.newapp.support;

import android.app.Application;

import net.minerex.newapp.support.util.DateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateUtilsTest {

    /**
     * Formats the moment ms milliseconds ago in the full server pattern; the pattern drops
     * milliseconds, so the parsed time can read up to a second later than the real one.
     */
    private static String ago(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(System.currentTimeMillis() - ms));
    }

    @Test
    public void compareDateReadsBothServerFormats() {
        // compare_date answers 1, -1 or 0; it must accept an unpadded month and a form without
        // seconds, which compares as if the seconds were zero.
        assertEquals(1, DateUtils.compare_date("2016-06-18 10:00:00", "2016-6-18 00:00:00"));
        assertEquals(-1, DateUtils.compare_date("2016-06-18 09:59", "2016-06-18 09:59:30"));
        assertEquals(0, DateUtils.compare_date("2016-06-18 10:00", "2016-06-18 10:00:00"));
        assertEquals(1, DateUtils.compare_date(DateUtils.getNowTime(), "2016-06-18 10:00"));
    }

    @Test
    public void limitTimeSplitsIntoDaysHoursMinutesSeconds() {
        // Worked case: from 2016-06-18 10:00:00 to 2016-06-20 12:30:15 is 2 days, 2 h, 30 min and
        // 15 s; the later time goes first, and a reversed pair yields zeros, never negative
        // values.
        assertArrayEquals(new long[]{2, 2, 30, 15},
                DateUtils.returnLimtTime("2016-06-20 12:30:15", "2016-06-18 10:00:00"));
        assertArrayEquals(new long[]{0, 0, 0, 0},
                DateUtils.returnLimtTime("2016-06-18 10:00:00", "2016-06-20 12:30:15"));
    }

    @Test
    public void cmsTimeIsRelative() {
        assertEquals("刚刚", DateUtils.formatDateTime_CmsTime(ago(20 * 1000)));
        // The extra 5 s margin keeps the elapsed time above the whole-minute or whole-hour
        // boundary despite the dropped milliseconds.
        assertEquals("5分钟前", DateUtils.formatDateTime_CmsTime(ago(5 * 60 * 1000 + 5000)));
        assertEquals("3小时前", DateUtils.formatDateTime_CmsTime(ago(3 * 3600 * 1000 + 5000)));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        String start = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(yesterday.getTime()) + " 00:00:01";
        assertEquals("昨天 00:00", DateUtils.formatDateTime_CmsTime(start));
        assertEquals("2016-06-18", DateUtils.formatDateTime_CmsTime("2016-06-18 10:00"));
    }

    @Test
    public void pickerAndShowFormats() {
        assertEquals("2016-06-08", DateUtils.formatDateForPutActivity(2016, 6, 8));
        assertEquals("09:05", DateUtils.formatTimeForPutActivity(9, 5));
        assertEquals("2016年6月18日 周六", DateUtils.formateDateForShow(2016, 6, 18, Calendar.SATURDAY));
        assertEquals("2016-06-18 加入", DateUtils.formatDateTime_JoinXici("2016-06-18 10:00:00"));
    }
}
